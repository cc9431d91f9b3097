package it.qualador.five5colors.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView of the end-of-game dialogs, inflated from XML; the code sets its typeface and text.
 */
public class MagicTextView extends TextView {

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
