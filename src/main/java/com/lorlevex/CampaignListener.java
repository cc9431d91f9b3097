package com.lorlevex;

/**
 * Told when the campaigns or the network change. The receivers call refresh(); the widgets answer
 * it as checkVisibility or refreshVisibility.
 */
public interface CampaignListener {
	default void refresh() {
		checkVisibility();
		refreshVisibility();
	}

	default void checkVisibility() {
	}

	default void refreshVisibility() {
	}
}
