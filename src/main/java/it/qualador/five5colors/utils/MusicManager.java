/*
 * Keeps background music loops in static state shared by the whole process: a map from a
 * caller-chosen key to its MediaPlayer, plus current and previous keys, where -1 means none. start
 * plays a key and pauses whatever else is playing. pause stops every player but keeps them cached,
 * and release stops, frees and forgets them all. The key only names a slot: the track behind it is
 * picked at random the first time that key starts, then reused.
 */
package it.qualador.five5colors.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import it.qualador.five5colors.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Random;

public class MusicManager {
	
	private static final String TAG = "MusicManager";
	public static final int MUSIC_PREVIOUS = -1;
	
	/**
	 * Filled lazily by start and emptied only by release, so a key returns the same player, and
	 * track, on every later start.
	 */
	private static HashMap<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();
	
	private static int currentMusic = -1;
	private static int previousMusic = -1;
	
	public static float getMusicVolume(Context context) {
		return .7f;
	}
	
	public static void start(final Context context, final int music) {
		start(context, music, false);
	}
	
	public static void start(final Context context, int music, final boolean force) {
		
		// Without force, music that is already playing wins and the call is ignored; e.g.
		// start(ctx, 2) while key 5 plays does nothing, while start(ctx, 2, true) switches to 2.
		if (!force && currentMusic > -1) {
			return;
		}

		// MUSIC_PREVIOUS resolves to the last key recorded by a switch, pause or release.
		if (music == MUSIC_PREVIOUS) {
			Log.d(TAG, "Using previous music [" + previousMusic + "]");
			music = previousMusic;
		}
		
		// don't play the same music
		if (currentMusic == music) {
			return;
		}

		if (currentMusic != -1) {
			previousMusic = currentMusic;
			Log.d(TAG, "Previous music was [" + previousMusic + "]");
			// pause() also resets currentMusic to -1, which is why the new key is assigned right
			// after it.
			pause(); // stop the current one
		}
		currentMusic = music;
		
		Log.d(TAG, "Current music is now [" + currentMusic + "]");

		MediaPlayer mp = players.get(music);
		if (mp != null) {
			if (!mp.isPlaying()) {
				mp.start();
			}
			return;
		}

		if (mp == null) {
			// nextInt(6) returns 0 to 5, so casuale is 1 to 6; e.g. 0 becomes 1 and selects
			// loop_1.
			int casuale = new Random().nextInt(6)+1;
			switch(casuale)
			{
			case 1:
				mp = MediaPlayer.create(context, R.raw.loop_1);
				break;
			case 2:
				mp = MediaPlayer.create(context, R.raw.loop_2);
				break;
			case 3:
				mp = MediaPlayer.create(context, R.raw.loop_3);
				break;
			case 4:
				mp = MediaPlayer.create(context, R.raw.loop_4);
				break;
			case 5:
				mp = MediaPlayer.create(context, R.raw.loop_5);
				break;
			case 6:
				mp = MediaPlayer.create(context, R.raw.loop_6);
				break;
			case 7:
				mp = MediaPlayer.create(context, R.raw.loop_7);
				break;
			case 8:
				mp = MediaPlayer.create(context, R.raw.loop_8);
				break;
			case 9:
				mp = MediaPlayer.create(context, R.raw.loop_9);
				break;
			case 10:
				mp = MediaPlayer.create(context, R.raw.loop_10);
				break;
			case 11:
				mp = MediaPlayer.create(context, R.raw.loop_11);
				break;
			default:
				mp = MediaPlayer.create(context, R.raw.loop_1);
				break;
				
			}
			// The player is stored under the key before it is configured, so later starts of this
			// key reuse it instead of picking again.
			players.put(music, mp);
			float volume = getMusicVolume(context);
			Log.d(TAG, "Setting music volume to " + volume);
			if (mp != null) {
				try {
					mp.setVolume(volume, volume);
					mp.setLooping(true);
					mp.start();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

		}

	}
	
	public static void pause() {
		// Pauses every cached player, not only the current key, and ignores errors from any of
		// them.
		Collection<MediaPlayer> mps = players.values();
		try {
			for (MediaPlayer p : mps) {
				if (p != null && p.isPlaying()) {
					p.pause();
				}
			}
		} catch (Exception e) {
			// ignore
		}
		if (currentMusic != -1) {
			previousMusic = currentMusic;
			Log.d(TAG, "Previous music was [" + previousMusic + "]");
		}
		currentMusic = -1; // reset current music
		Log.d(TAG, "Current music is now [" + currentMusic + "]");

	}
	
	public static void updateVolumeFromPrefs(final Context context) {
		try {
			float volume = getMusicVolume(context);
			Log.d(TAG, "Setting music volume to " + volume);
			Collection<MediaPlayer> mps = players.values();
			for (MediaPlayer p : mps) {
				p.setVolume(volume, volume);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

	}
	
	public static void release() {
		Log.d(TAG, "Releasing media players");
		Collection<MediaPlayer> mps = players.values();
	
		// stop and release any media player
		try {
			for (MediaPlayer mp : mps) {
				if (mp != null) {
					if (mp.isPlaying()) {
						mp.stop();
					}
					mp.release();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		// The values view is backed by the map, so clearing it empties players and the next start
		// creates fresh players.
		mps.clear();
		if (currentMusic != -1) {
			previousMusic = currentMusic;
			Log.d(TAG, "Previous music was [" + previousMusic + "]");
		}
		currentMusic = -1;
		Log.d(TAG, "Current music is now [" + currentMusic + "]");
	
	}

}
