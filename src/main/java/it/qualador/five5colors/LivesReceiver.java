/*
 * Adds one life per broadcast while fewer than five are stored. It saves the new count, plus a
 * next refill time five minutes ahead, in the default shared preferences that LivesActivity reads.
 * When the count reaches five it cancels the refill alarm. Unless the user turned notifications
 * off, it then posts a notification that opens MainActivity. Any PuzzleActivity counter on screen
 * is updated through its static fields.
 */
package it.qualador.five5colors;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

/**
 * Gestisce le vite dell'applicazione, sia quando regnerare (ogni 5 minuti), sia i bonus vite
 * giornalieri
 *
 */
public class LivesReceiver extends BroadcastReceiver {
	public static final String DAI_VITA = "DAI_VITA";
	public static final String DAI_ACHIEVEMENT_VITE = "DAI_VITA_GIORNALIERA";

	/**
	 * Reassigned on every broadcast from the given context, so no state carries over between
	 * calls.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;

	@Override
	public void onReceive(Context context, Intent intent) {
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		int numeroVite = settings.getInt("numero_vite", 5);
		// At five lives or more the broadcast changes nothing.
		if(numeroVite < 5)
		{
			editor = settings.edit();
			numeroVite = numeroVite + 1;
			editor.putInt("numero_vite", numeroVite);
			if(PuzzleActivity.numeroViteTv != null)
			{
				PuzzleActivity.numeroViteTv.setText(""+numeroVite);
				PuzzleActivity.numeroVite = numeroVite;
			}
			// For example, 3 stored lives become 4 and attesa_vita is set to now plus 300000 ms.
			long prossimiCinqueMinuti = System.currentTimeMillis() + (1000 * 60 * 5);
			editor.putLong("attesa_vita", prossimiCinqueMinuti);
			// commit writes the new count and deadline together before returning.
			editor.commit();
			
			if(numeroVite == 5)
			{
				// BISOGNA DARE LA NOTIFICA SUL CELLULARE COME ALL'AVVIO DI UN NUOVO GIORNO
				AlarmManager alarmManagerstop = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// Uses the same request code and intent as the alarm, so FLAG_UPDATE_CURRENT
				// yields a matching PendingIntent that the alarm manager can cancel.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, FiveColorsApplication.CODICE_VITE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				alarmManagerstop.cancel(pendingIntent);
				// so that startServizioVite sees no refill pending and starts the next one
				pendingIntent.cancel();
				
				boolean notificaVite = settings.getBoolean(LivesActivity.NOTIFICA_SET_VITE, true);
				if(notificaVite)
				{
					Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					NotificationCompat.Builder mBuilder =
							new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true)
					.setSound(alarmSound)
					.setLights(Color.GREEN, 500, 500)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.ma_vita_notifica));
					
					Intent resultIntent = new Intent(context, MainActivity.class);
					// The extra marks this launch of MainActivity as coming from the full-lives
					// notification.
					resultIntent.putExtra(LivesReceiver.DAI_ACHIEVEMENT_VITE, true);
					
					TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
					stackBuilder.addNextIntent(resultIntent);
					PendingIntent resultPendingIntent =
							stackBuilder.getPendingIntent(
									0,
									PendingIntent.FLAG_UPDATE_CURRENT
									);
					mBuilder.setContentIntent(resultPendingIntent);
					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationManager.notify(132, mBuilder.build());
				}
			}
		}
	}
}
