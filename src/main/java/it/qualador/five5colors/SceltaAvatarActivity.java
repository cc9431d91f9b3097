/*
 * Builds one ImageView for each avatar number from 1 to Avatar.NUMERO_AVATAR and tags it with that
 * number. A tap stores the number in the application's user, calls aggiornaUtente and closes the
 * screen.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.qualador.five5colors.utils.Avatar;

/**
 * Lists the drawn avatars; the one tapped becomes the user's avatar.
 */
public class SceltaAvatarActivity extends Activity implements View.OnClickListener {
	private FiveColorsApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scelta_avatar);
		application = (FiveColorsApplication) getApplication();
		LinearLayout avatars = (LinearLayout) findViewById(R.id.linear_avatars);
		for (int i = 1; i <= Avatar.NUMERO_AVATAR; i++) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(Avatar.getAvatar(i, true));
			// The tag carries the 1-based avatar number that onClick reads back as an Integer.
			iv.setTag(i);
			iv.setOnClickListener(this);
			avatars.addView(iv);
		}
	}

	@Override
	public void onClick(View v) {
		application.getUtente().setAvatar((Integer) v.getTag());
		application.aggiornaUtente();
		finish();
	}
}
