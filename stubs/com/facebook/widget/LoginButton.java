// Stand-in for the Facebook SDK 3.x LoginButton: its click logs in with the local account (LocalAccount).
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.LocalAccount;

public class LoginButton extends Button {
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLoginListener();
	}

	/** Puts the login click back (the app replaces it with its own and calls this before performClick). */
	public void setLoginListener() {
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LocalAccount.login();
			}
		});
	}

	/** The button asks for no permission of its own. */
	public void clearPermissions() {
	}
}
