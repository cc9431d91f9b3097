/*
 * Plays one sound resource on the music stream through a SoundPool of up to four streams. Loading
 * is asynchronous: the load listener sets isReady, and play waits for that flag on a background
 * thread before playing once. When audio was disabled at construction, play does nothing.
 */
package it.qualador.five5colors.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class Effect {

	private AudioManager am;
	private SoundPool sound;
	/**
	 * Volatile, so the polling thread in play sees the write made by the load listener.
	 */
	private volatile boolean isReady = false;
	private int soundID;
	private boolean audioEnabled;

	private static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
	private static final int PRIORITY = 1; // 0 is lowest
	private static final int MAX_STREAMS = 4;

	private float volume;

	public Effect(Context context, int effectID, boolean audioEnabled) {
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.audioEnabled = audioEnabled;

		volume = 1.0f;
		sound = new SoundPool(MAX_STREAMS, STREAM_TYPE, 0);
		soundID = sound.load(context, effectID, PRIORITY);
		sound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
										int status) {
				isReady = true;
			}
		});

	}

	public void play() {

		if (audioEnabled) {
			// Each call starts its own thread that checks every 100 ms until loading completes, so
			// a call made during loading is delayed, not dropped.
			new Thread(){
				@Override
				public void run() {
					super.run();
					while (!isReady) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					sound.play(soundID, volume, volume, PRIORITY, 0, 1f);
				}
			}.start();
		}
	}

	public void release() {
		sound.release();
	}
}
