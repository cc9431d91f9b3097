package com.lorlevex.manager;

import android.content.Context;

import com.lorlevex.LorleVex;
import com.lorlevex.widget.LorleVexButton;

/**
 * The text of a slide tab: the campaigns on offer, words split at commas.
 */
public final class SlideManager {
	private static SlideManager instance;
	private Context context;

	private SlideManager(Context context) {
		this.context = context;
	}

	public static SlideManager getInstance(Context context) {
		if (instance == null) {
			instance = new SlideManager(context);
		}
		return instance;
	}

	/**
	 * Empty when there is no campaign, outside test mode.
	 */
	public final String getStatusText(LorleVexButton button) {
		int campaigns = LorleVex.getInstance(context).getOrientation();
		if (campaigns > 0) {
			return "Free apps," + campaigns + " new";
		}
		return button.isTestMode() ? "Free apps" : "";
	}
}
