/*
 * Holds four process-wide static values that start as DEFAULT or ENABLED and keep the last value
 * written until the process ends. Each value can be written two ways: an overloaded setState
 * chosen by the argument's enum type, or a named setter. Both ways write the same field, so
 * callers may use either. The activity state is read back through getState rather than a named
 * getter.
 */
package com.lorlevex;

/**
 * The SDK's shared states: which of its screens is up, and whether an ad, the inbox and the popup
 * may be opened.
 */
public final class InboxManager {
	private static ActivityState activityState = ActivityState.DEFAULT;
	private static AdState adState = AdState.ENABLED;
	private static InboxState inboxState = InboxState.ENABLED;
	private static PopupState popupState = PopupState.ENABLED;

	public static ActivityState getState() {
		return activityState;
	}

	/**
	 * The overloads differ only by enum type, so a bare null argument would be ambiguous at
	 * compile time and needs a cast.
	 */
	public static void setState(ActivityState state) {
		activityState = state;
	}

	public static void setState(AdState state) {
		adState = state;
	}

	public static void setState(InboxState state) {
		inboxState = state;
	}

	public static void setState(PopupState state) {
		popupState = state;
	}

	public static void setActivityState(ActivityState state) {
		activityState = state;
	}

	public static AdState getAdState() {
		return adState;
	}

	public static void setAdState(AdState state) {
		adState = state;
	}

	public static InboxState getInboxState() {
		return inboxState;
	}

	public static void setInboxState(InboxState state) {
		inboxState = state;
	}

	public static PopupState getPopupState() {
		return popupState;
	}

	public static void setPopupState(PopupState state) {
		popupState = state;
	}
}
