package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import java.util.TreeSet;

/**
 * Stand-in for the cocos2d-x engine's game view (outside code, not rebuilt; its scenes are not
 * written). It keeps the game that the activity hands it and shows a plain placeholder; the engine
 * would play it and then call back the activity's end-of-game method, which a run or test calls in
 * its place (see README, "The game screen").
 */
public class Cocos2dxGLSurfaceView extends TextView {

	private Bundle gioco;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	/** Starts the game described by the bundle (the mode and its extras). */
	public void avvia(Bundle gioco) {
		this.gioco = gioco;
		StringBuilder testo = new StringBuilder();
		for (String chiave : new TreeSet<String>(gioco.keySet()))
			testo.append(chiave).append(": ").append(gioco.get(chiave)).append('\n');
		setText(testo);
	}

	public Bundle getGioco() {
		return gioco;
	}
}
