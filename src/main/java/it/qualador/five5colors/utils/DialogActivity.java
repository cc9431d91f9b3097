package it.qualador.five5colors.utils;

import android.app.Activity;

public class DialogActivity extends Activity {

}
