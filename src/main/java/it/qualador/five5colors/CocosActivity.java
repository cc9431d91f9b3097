package it.qualador.five5colors;

import android.app.Activity;

public class CocosActivity extends Activity {
	public static boolean inFront;
}
