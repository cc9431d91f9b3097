package it.qualador.five5colors;

import android.support.v4.app.FragmentActivity;

public class SfideActivity extends FragmentActivity {
	public static boolean inFront;
}
