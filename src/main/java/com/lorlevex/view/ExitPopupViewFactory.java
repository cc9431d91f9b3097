/*
 * Builds the popup entirely in code, as a vertical, centred LinearLayout holding a message and two
 * buttons. Their clicks go to YesClickListener and NoClickListener, both given the same activity.
 */
package com.lorlevex.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the exit or notification popup: a question, then "Yes" (the inbox) and "No".
 */
public final class ExitPopupViewFactory {

	public static LinearLayout createPopup(Activity activity, String bgColor, boolean isExit) {
		LinearLayout popup = new LinearLayout(activity);
		popup.setOrientation(LinearLayout.VERTICAL);
		popup.setGravity(Gravity.CENTER);
		// bgColor must be a string that Color.parseColor accepts, such as #RRGGBB; otherwise that
		// call throws IllegalArgumentException.
		popup.setBackgroundColor(Color.parseColor(bgColor));
		TextView message = new TextView(activity);
		// isExit only changes the wording; the buttons and their listeners are the same in both
		// cases.
		message.setText(isExit ? "Before you go: more free apps?" : "More free apps?");
		message.setTextColor(Color.WHITE);
		popup.addView(message);
		Button yes = new Button(activity);
		yes.setText("Yes");
		yes.setOnClickListener(new YesClickListener(activity));
		popup.addView(yes);
		Button no = new Button(activity);
		no.setText("No");
		no.setOnClickListener(new NoClickListener(activity));
		popup.addView(no);
		return popup;
	}
}
