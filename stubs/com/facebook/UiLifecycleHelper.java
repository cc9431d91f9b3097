// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: makes and keeps the active Session, and gives it the screen's callback while the screen is resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.attiva();
	}

	public void onResume() {
		Session sessione = Session.attiva();
		if (callback != null && !sessione.callbacks.contains(callback))
			sessione.callbacks.add(callback);
	}

	public void onPause() {
		Session.attiva().callbacks.remove(callback);
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
