package it.qualador.five5colors.chat;

import android.app.Activity;

public class ChatActivity extends Activity {
	public static boolean inFront;
}
