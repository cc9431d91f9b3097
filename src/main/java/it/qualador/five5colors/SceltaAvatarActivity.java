package it.qualador.five5colors;

import android.app.Activity;

public class SceltaAvatarActivity extends Activity {

}
