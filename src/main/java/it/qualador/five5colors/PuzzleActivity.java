package it.qualador.five5colors;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

public class PuzzleActivity extends FragmentActivity {
	public static int numeroVite;
	public static TextView numeroViteTv;
}
