/*
 * Receives push messages through GCM, decodes each JSON payload into a RispostaServer and
 * dispatches on its numeric code to handlers. A handler either sends a local broadcast to
 * whichever game screen is in front or posts a system notification. Handlers read the shared
 * FiveColorsApplication for the signed-in user, settings, played rounds and stored files, and the
 * static inFront flags of the activities pick the route. Challenge-accepted, random-challenge and
 * some round-complete messages also start a RoundTimer chain. That chain posts a warning
 * notification after 585 minutes, then a final notification and an AbbandonaPartitaTask request 15
 * minutes later, unless the round is recorded as played first. Incoming chat lines are filtered
 * against a blocked list and kept per sender in a capped history file.
 */
package it.qualador.five5colors;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.qualador.five5colors.chat.ChatActivity;
import it.qualador.five5colors.chat.OneComment;
import it.qualador.five5colors.mymodels.Partita;
import it.qualador.five5colors.mymodels.Punteggio;
import it.qualador.five5colors.mymodels.Richiesta;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.DialogActivity;
import it.qualador.five5colors.utils.DialogSfidaActivity;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Set again from getApplication() at the start of onMessage; every handler and each RoundTimer
	 * read this field for the user, settings, round lists and file storage.
	 */
	FiveColorsApplication application=(FiveColorsApplication) getApplication(); 
	/**
	 * Action strings for local broadcasts, and a receiver must register with the same string to
	 * get the update. UPDATE_SFIDE is sent while SfideActivity is in front, UPDATE_PARTITA while
	 * PartitaActivity is, and UPDATE_CHAT while ChatActivity or PartitaActivity is.
	 */
	public final static String UPDATE_PARTITA="it.qualador.fivecolors.GCMIntentService.REQUEST_PARTITE";
	public final static String UPDATE_SFIDE="it.qualador.fivecolors.GCMIntentService.REQUEST_PROCESSED";
	public final static String UPDATE_CHAT="it.qualador.fivecolors.GCMIntentService.REQUEST_CHAT";
	
	/**
	 * Notification ids, also used as PendingIntent request codes. Posting again under one id
	 * replaces the earlier notice: 200 is shared by plain and random challenges, and 201 by
	 * round-complete, challenge-accepted and timer notices.
	 */
	public final static int NOTIFICA_SFIDA=200;
	public final static int NOTIFICA_FINE_ROUND=201;
	public final static int NOTIFICA_FINE_PARITA=202;
	public final static int NOTIFICA_VITA=203;
	
	/**
	 * Both delays are in minutes, as each schedule call passes TimeUnit.MINUTES. A warning fires
	 * after 585 minutes and the closing step 15 minutes later, so a match is abandoned 600
	 * minutes, ten hours, after its timer is first scheduled.
	 */
	public static final long DELAY_AVVERTIMENTO = 585l;
  public static final long DELAY_CHIUSURA = 15l;
  
  /**
   * checkDevice and checkManifest run first and throw when the device or the manifest cannot
   * support GCM, so registration is requested only after both pass. The registration id then
   * arrives later in onRegistered.
   */
  public static void register(Context mContext){
		//GCM
				GCMRegistrar.checkDevice(mContext);
				GCMRegistrar.checkManifest(mContext);

				GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
	}
  
  /**
   * The outcome arrives later through onUnregistered, which does nothing here.
   */
  public static void unregister(Context mContext){
  	//GCM
			GCMRegistrar.unregister(mContext);
  }
	public GCMIntentService(){
		super("YOUR_GCM_SENDER_ID");
	}
	/**
	 * Errors from registration or delivery are received here and ignored.
	 */
	@Override
	public void onError(Context context, String errorId) {
	}

	@Override
	public void onMessage(Context context, Intent intent) {
	   // Refreshed before dispatch because every handler below reads this field.
	   application=(FiveColorsApplication) getApplication(); 
		String messaggio = intent.getStringExtra("message");
		RispostaServer rispostaServer=new Gson().fromJson(messaggio, RispostaServer.class);
		Utente utente=application.getUtente();
		// No message is handled while no user is signed in, and a code not listed below falls
		// through the switch with no effect.
		if(utente!=null)	
			switch (rispostaServer.getCodice()) {
			
					case 2://Fine Round
						
						Log.e("RoundCompletato","RoundCompletato");
						// Routes the score update and may start the timer for the next round.
						lanciaNotificaDiFineRound(rispostaServer);
						break;
						case 1001:
							lanciaNotificaDiSfidaAccettata(rispostaServer);
						break;
				  case 1002:
				  	Log.e("Arbitro chiama","Fine partita");
						lanciaNotificaDiFinePartita(rispostaServer);
				    break;
				  case 1004:
			    	// With popups on, the challenge opens at once in a dialog activity instead of
			    	// a notification. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
			    	// service context.
			    	if(FiveColorsApplication.showPopup){
				    Intent i=new Intent(context, DialogSfidaActivity.class);
				    
				    // The raw extra data goes to the dialog as is; the notification path parses
				    // the same data as a Richiesta.
				    i.putExtra("richiesta",new Gson().fromJson(messaggio, RispostaServer.class).getExtraData());
				    i.putExtra("GOTO_SFIDE",true);
	   		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   		    
		   		  startActivity(i);
			    }else{
			     
						lanciaNotificaDiSfida(rispostaServer);
			    }
			    
			        break;				  
					case 206:
						
						lanciaNotificaDiVita(rispostaServer);
							
						break;
				  case 1005:
				  	// Only the notification path below schedules the RoundTimer for the first
				  	// round, while the dialog path just passes the match JSON under "partita".
				  	if(FiveColorsApplication.showPopup){
				  		Intent i=new Intent(context, DialogActivity.class);
				  		i.putExtra("partita", new Gson().fromJson(messaggio, RispostaServer.class).getExtraData());	
				  		i.putExtra("messaggio", getString(R.string.pronto_a_giocare));
				  		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					   		    
						   		 startActivity(i);
				  	}else
				  		lanciaNotificaDiSfidaCasuale(rispostaServer);
					break;
				  case 5002:
				  	
				  	// The last case, so no break is needed.
				  	gestisciMessaggio(rispostaServer);
				  	
				}		
		
		
	}
	//Notifica di timer che scade
	private void notificaTimer(String avversario,boolean avvertimento){
		  	Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	      NotificationCompat.Builder mBuilder =
	        	  new NotificationCompat.Builder(application.getApplicationContext())
	        	  	
	        	      .setSmallIcon(R.drawable.ic_launcher)
	        	      .setContentTitle(getString(R.string.app_name)).setAutoCancel(true)
	        	      .setSound(alarmSound).setLights(Color.BLUE, 500, 500);
	        	
	        // avvertimento picks the warning text, and false picks the text for a match being
	        // abandoned; the opponent's name is appended to either.
	        if(avvertimento)
	        mBuilder.setContentText(getResources().getString(R.string.timer_avvertimento)+" "+avversario);
	        else
	  	  		mBuilder.setContentText(getResources().getString(R.string.timer_avviso_tavolino)+" "+avversario);
			        Intent resultIntent;
			        // A tap opens MainActivity at the challenge list when a user is signed in,
			        // otherwise at login.
			        if(application.getUtente()!=null){
						     resultIntent= new Intent(application.getApplicationContext(), MainActivity.class);
							        resultIntent.putExtra("GOTO_SFIDE", true);
						}else{
							 resultIntent= new Intent(application.getApplicationContext(), MainActivity.class);
						        resultIntent.putExtra("GOTO_LOGIN", true); 
						}
			        
			        TaskStackBuilder stackBuilder = TaskStackBuilder.create(application.getApplicationContext());
			        stackBuilder.addNextIntent(resultIntent);
			        // Extras take no part in PendingIntent matching, so each notification's request
			        // code is its id: only a notification that replaces this one replaces its
			        // PendingIntent. FLAG_CANCEL_CURRENT replaces it, so a tap carries these extras.
			        PendingIntent resultPendingIntent =
			                stackBuilder.getPendingIntent(
			                    GCMIntentService.NOTIFICA_FINE_ROUND,
			                    PendingIntent.FLAG_CANCEL_CURRENT
			                );
	        
			        mBuilder.setContentIntent(resultPendingIntent);
  			NotificationManager mNotificationManager;
  			mNotificationManager =
  			            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
  			// Posted under the round-complete id, so a timer notice replaces a pending round
  			// notice and the reverse.
  			mNotificationManager.notify(GCMIntentService.NOTIFICA_FINE_ROUND, mBuilder.build());
	}
	//Sfida accettata
	private void lanciaNotificaDiSfidaAccettata(RispostaServer risposta) {
			// The match JSON in extra data supplies the players, the match id and the round list
			// for the timer.
			Partita p=new Gson().fromJson(risposta.getExtraData(), Partita.class);
			
			ScheduledExecutorService worker = 
				      Executors.newSingleThreadScheduledExecutor();

				    
				// The opponent is whichever player is not the signed-in user: if player1 matches
				// the user's nick, player2 is taken.
				String avversario=(p.getPlayer1().equals(application.getUtente().getNick()))?p.getPlayer2():p.getPlayer1();;
				    // The timer targets the first round in the list; if the user plays it within
				    // 585 minutes, the check in RoundTimer.run stops the chain.
				    worker.schedule(new RoundTimer(p.getListaRound().get(0),p.getId(),avversario,RoundTimer.AVVERTIMENTO), DELAY_AVVERTIMENTO, TimeUnit.MINUTES);
				    // After shutdown the timer still runs; the thread then ends.
				    worker.shutdown();
				   
				  // The message field carries the name shown in the notice, and when it equals the
				  // user's own nick no broadcast or notice follows, though the timer above is
				  // already scheduled.
				  if(this.application.getUtente()!=null && !this.application.getUtente().getNick().equals(risposta.getMessaggio())){
					  
		  // With the challenge list in front, it gets the match JSON by local broadcast; otherwise
		  // a notice is posted unless the game scene is in front or NOTIFICHE_ROUNDS, default on,
		  // is off.
		  if(SfideActivity.inFront){
			  
				LocalBroadcastManager broadcaster;
				broadcaster = LocalBroadcastManager.getInstance(this);
				Intent intent = new Intent(UPDATE_SFIDE);
				intent.putExtra("messaggio",1);
				intent.putExtra("risposta",  risposta.getExtraData());
						
				broadcaster.sendBroadcast(intent);
						
			}else{
				if(!CocosActivity.inFront&&application.getSettings().getBoolean("NOTIFICHE_ROUNDS", true)){
					 Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			        NotificationCompat.Builder mBuilder =
			        	  new NotificationCompat.Builder(this)
			        	  	
			        	      .setSmallIcon(R.drawable.ic_launcher)
			        	      .setContentTitle(getString(R.string.app_name)).setAutoCancel(true)
			        	      .setSound(alarmSound).setLights(Color.BLUE, 500, 500)
			        	      .setContentText(risposta.getMessaggio()+" "+getString(R.string.n_richiesta_accettata));

			        		        Intent resultIntent;
			        		        if(application.getUtente()!=null){
			        					     resultIntent= new Intent(this, MainActivity.class);
			        						        resultIntent.putExtra("GOTO_SFIDE", true);
			        					}else{
			        						 resultIntent= new Intent(this, MainActivity.class);
			        					        resultIntent.putExtra("GOTO_LOGIN", true); 
			        					}
			        		        
			        		        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			        		        stackBuilder.addNextIntent(resultIntent);
			        		        PendingIntent resultPendingIntent =
			        		                stackBuilder.getPendingIntent(
			        		                    GCMIntentService.NOTIFICA_FINE_ROUND,
			        		                    PendingIntent.FLAG_CANCEL_CURRENT
			        		                );
			                mBuilder.setContentIntent(resultPendingIntent);
			      			NotificationManager mNotificationManager;
			      			mNotificationManager =
			      			            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
			      			// Shares the round-complete id, so it replaces any notice already
			      			// posted under it.
			      			mNotificationManager.notify(GCMIntentService.NOTIFICA_FINE_ROUND, mBuilder.build());
			      			
				}
			}
  			
				  }
	}
	
	//Messaggio in Arrivo	
	private void gestisciMessaggio(RispostaServer rispostaServer) {
		// Blocked senders are stored as a JSON list of nicks in the "bloccati_5c" file.
		Type listType = new TypeToken<LinkedList<String>>(){}.getType();
		LinkedList<String> utentiBloccati;
		try{
			
		
		// Any exception here, such as a failed read or a null parse result that makes the loop
		// throw, replaces the list with an empty one and writes it back, so later reads find a
		// valid file.
		utentiBloccati= new Gson().fromJson(application.readFromFile("bloccati_5c"),listType);
		for(String u:utentiBloccati){
			Log.e("bloccato", "-"+u);
		}
		}catch(Exception e){
			utentiBloccati= new LinkedList<String>();
			application.writeToFile(new Gson().toJson(utentiBloccati), "bloccati_5c");
		}
		// The chat line is JSON inside the message field, not the extra data.
		OneComment oc=new Gson().fromJson(rispostaServer.getMessaggio(),OneComment.class);
		// Lines from a blocked sender are dropped: nothing is stored or broadcast.
		if(!utentiBloccati.contains(oc.getMittente())){
		
		
		listType = new TypeToken<LinkedList<OneComment>>(){}.getType();
		LinkedList<OneComment> listaMessaggi;
		try {
			// History is kept in a file named after the sender, one file per correspondent.
			listaMessaggi = new Gson().fromJson(application.readFromFile(oc.getMittente()+""), listType);
		} catch (IOException e) {
			
			listaMessaggi= new LinkedList<OneComment>();
		}
		
		
		// A null parse result also starts a fresh list, so the append below always has a list to
		// work on.
		if(listaMessaggi==null)
			listaMessaggi= new LinkedList<OneComment>();
		
		
		listaMessaggi.add(oc);
		
		// One line is added per call, so dropping the single oldest entry caps the list at 50: a
		// 51st line removes the first.
		if(listaMessaggi.size()>50)
			listaMessaggi.removeFirst();
		
		String messaggi = new Gson().toJson(listaMessaggi);
		application.writeToFile(messaggi, oc.getMittente()+"");
		
		
		// The whole RispostaServer is re-serialized for the open chat or match screen; with
		// neither in front the line is only stored and no notice is shown.
		if(ChatActivity.inFront){
			LocalBroadcastManager broadcaster;
			broadcaster = LocalBroadcastManager.getInstance(this);
			Intent intent = new Intent(UPDATE_CHAT);
			intent.putExtra("messaggio",1);
			intent.putExtra("risposta",  new Gson().toJson(rispostaServer));
					
			broadcaster.sendBroadcast(intent);
		}else{
			if(PartitaActivity.inFront){
				LocalBroadcastManager broadcaster;
				broadcaster = LocalBroadcastManager.getInstance(this);
				Intent intent = new Intent(UPDATE_CHAT);
				intent.putExtra("messaggio",1);
				intent.putExtra("risposta",  new Gson().toJson(rispostaServer));
						
				broadcaster.sendBroadcast(intent);
			}
		}
	}
}
	//Vita ricevuta da un altro giocatore
	private void lanciaNotificaDiVita(RispostaServer rispostaServer) {
		// The message field holds the sender's name shown in the text.
		String mittente=rispostaServer.getMessaggio();
		
		        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		        // A green LED sets this notification apart from the blue of the others. The light
		        // blinks 500 ms on and 500 ms off.
		        NotificationCompat.Builder mBuilder =
		        	  new NotificationCompat.Builder(this)
		        	  	
		        	      .setSmallIcon(R.drawable.ic_launcher)
		        	      .setContentTitle(getString(R.string.app_name)).setAutoCancel(true)
		        	      .setSound(alarmSound).setLights(Color.GREEN, 500, 500)
		        	      .setContentText(mittente+" "+getString(R.string.ma_vita_ricevuta));

		        		        Intent resultIntent;
				        		
				        		// One millisecond time is committed to preferences under TIMESTAMP
				        		// and put on the tap intent below, so both carry the same value.
				        		long	timeStamp=new Date().getTime();
				            application.getEditor().putLong("TIMESTAMP",timeStamp);
				            application.getEditor().commit();
				            
		        		        // DAI_VITA is set whether or not a user is signed in, and the
		        		        // logged-out case adds GOTO_LOGIN. No setting or foreground check
		        		        // gates this notice.
		        		        if(application.getUtente()!=null){		
		        					     resultIntent= new Intent(this, MainActivity.class);
		        					     
		       					        resultIntent.putExtra("DAI_VITA", true);
		       					     
		        					}else{
		        						 resultIntent= new Intent(this, MainActivity.class);
		        						 resultIntent.putExtra("DAI_VITA", true);
		        					        resultIntent.putExtra("GOTO_LOGIN", true); 
		        					}

		        		        	resultIntent.putExtra("TIMESTAMP",timeStamp);
		        		        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		        		        stackBuilder.addNextIntent(resultIntent);
		        		        PendingIntent resultPendingIntent =
		        		                stackBuilder.getPendingIntent(
		        		                    GCMIntentService.NOTIFICA_VITA,
		        		                    PendingIntent.FLAG_CANCEL_CURRENT
		        		                );
		                mBuilder.setContentIntent(resultPendingIntent);
		      			NotificationManager mNotificationManager;
		      			mNotificationManager =
		      			            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
		      			mNotificationManager.notify(GCMIntentService.NOTIFICA_VITA, mBuilder.build());
		
	}
	//Notifica di sfida
	private void lanciaNotificaDiSfida(RispostaServer risposta){
		// Extra data is a challenge request, and its source player id names the challenger in the
		// text.
		Richiesta r=new Gson().fromJson(risposta.getExtraData(),Richiesta.class);
		        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		        NotificationCompat.Builder mBuilder =
		        	  new NotificationCompat.Builder(this)
		        	  	
		        	      .setSmallIcon(R.drawable.ic_launcher)
		        	      .setContentTitle(getString(R.string.app_name)).setAutoCancel(true)
		        	      .setSound(alarmSound).setLights(Color.BLUE, 500, 500)
		        	      .setContentText(r.getIdPlayerSRC()+" "+getString(R.string.vuole_giocare));

		        		        Intent resultIntent;
		        		        if(application.getUtente()!=null){
		        					     resultIntent= new Intent(this, MainActivity.class);
		        						        resultIntent.putExtra("GOTO_SFIDE", true);
		        					}else{
		        						 resultIntent= new Intent(this, MainActivity.class);
		        					        resultIntent.putExtra("GOTO_LOGIN", true); 
		        					}

		        		        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		        		        stackBuilder.addNextIntent(resultIntent);
		        		        PendingIntent resultPendingIntent =
		        		                stackBuilder.getPendingIntent(
		        		                    GCMIntentService.NOTIFICA_SFIDA,
		        		                    PendingIntent.FLAG_CANCEL_CURRENT
		        		                );
		                mBuilder.setContentIntent(resultPendingIntent);
		      			NotificationManager mNotificationManager;
		      			mNotificationManager =
		      			            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
		      			// This uses the same id as the random-challenge notification, so the newer
		      			// of the two replaces the other. The NOTIFICHE_RICHIESTE setting defaults to on.
		      			if(application.getSettings().getBoolean("NOTIFICHE_RICHIESTE", true))
		      			mNotificationManager.notify(GCMIntentService.NOTIFICA_SFIDA, mBuilder.build());
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
//Se hanno completato un round lo notificio
	private void lanciaNotificaDiFineRound(RispostaServer risposta){
		// The score in extra data names the finished round and the player who finished it, while
		// the match JSON comes in the message field.
		Punteggio punteggio=new Gson().fromJson(risposta.getExtraData(), Punteggio.class);
	Long idRound=null;
	
	// Any failure in this block only skips the timer; the broadcast or notice below still runs.
	try{
		 Partita partita=new Gson().fromJson(risposta.getMessaggio(), Partita.class);
		
		  // The opponent's round is recorded first, so the check below depends on whether the user
		  // has also played it.
		  application.addRoundAvversario(punteggio.getIdRound());
		
		// The next round follows the finished one: for rounds [a, b, c] with b finished, index 1
		// gives c. After the last round, get throws and the timer is skipped; a round not in the
		// list gives -1, and so the first round.
		int currentRoundIndex = partita.getListaRound().indexOf(punteggio.getIdRound());
		
		 idRound=partita.getListaRound().get(currentRoundIndex+1);
	
		 // The next round's timer starts only once both players have played this round.
		 if(application.getRoundGiocati().contains(punteggio.getIdRound())&&application.getRoundAvversario().contains(punteggio.getIdRound())){
					 
					 ScheduledExecutorService worker = 
						      Executors.newSingleThreadScheduledExecutor();
					 String avversario=(partita.getPlayer1().equals(application.getUtente().getNick()))?partita.getPlayer2():partita.getPlayer1();
					 worker.schedule(new RoundTimer(idRound,partita.getId(),avversario,RoundTimer.AVVERTIMENTO), DELAY_AVVERTIMENTO, TimeUnit.MINUTES);
					 worker.shutdown();
				 
			 }
		
	}
	catch(Exception e){
	}
		
		//lancio broadcast
  if(SfideActivity.inFront){
   
		// The challenge list takes priority over the match screen, and each receives the score
		// JSON.
		LocalBroadcastManager broadcaster;
		broadcaster = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent(UPDATE_SFIDE);
		intent.putExtra("messaggio",1);
		intent.putExtra("risposta",  risposta.getExtraData());
				
		broadcaster.sendBroadcast(intent);
				
	}else{
		if(PartitaActivity.inFront){
			LocalBroadcastManager broadcaster;
			broadcaster = LocalBroadcastManager.getInstance(this);
			Intent intent = new Intent(UPDATE_PARTITA);
			intent.putExtra("messaggio",1);
			intent.putExtra("risposta",  risposta.getExtraData());
					
			broadcaster.sendBroadcast(intent);
		}else{	
			// Nothing is shown while the game scene is in front, and NOTIFICHE_ROUNDS defaults to
			// on.
			if(!CocosActivity.inFront&&application.getSettings().getBoolean("NOTIFICHE_ROUNDS", true)){
			        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			        NotificationCompat.Builder mBuilder =
			        	  new NotificationCompat.Builder(this)
			        	  	
			        	      .setSmallIcon(R.drawable.ic_launcher)
			        	      .setContentTitle(getString(R.string.app_name)).setAutoCancel(true)
			        	      .setSound(alarmSound).setLights(Color.BLUE, 500, 500)
			        	      .setContentText(punteggio.getIdPlayer()+" "+getString(R.string.n_round_completato));

			        		        Intent resultIntent;
			        		        if(application.getUtente()!=null){
			        					     resultIntent= new Intent(this, MainActivity.class);
			        						        resultIntent.putExtra("GOTO_SFIDE", true);
			        					}else{
			        						 resultIntent= new Intent(this, MainActivity.class);
			        					        resultIntent.putExtra("GOTO_LOGIN", true); 
			        					}
			        		        
			        		        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			        		        stackBuilder.addNextIntent(resultIntent);
			        		        PendingIntent resultPendingIntent =
			        		                stackBuilder.getPendingIntent(
			        		                    GCMIntentService.NOTIFICA_FINE_ROUND,
			        		                    PendingIntent.FLAG_CANCEL_CURRENT
			        		                );
			                mBuilder.setContentIntent(resultPendingIntent);
			      			NotificationManager mNotificationManager;
			      			mNotificationManager =
			      			            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
			      			mNotificationManager.notify(GCMIntentService.NOTIFICA_FINE_ROUND, mBuilder.build());
			}
	}	
		
		
}
}
	//Notifica di fine partita
	private void lanciaNotificaDiFinePartita(RispostaServer risposta){
		// Extra data holds the opponent as a user record, and its nick fills the formatted text.
		Utente avversario=new Gson().fromJson(risposta.getExtraData(), Utente.class);
		 
		if(SfideActivity.inFront){
			LocalBroadcastManager broadcaster;
			broadcaster = LocalBroadcastManager.getInstance(this);
			Intent intent = new Intent(UPDATE_SFIDE);
			// The challenge list gets code 2 with no payload, while the match screen gets code 1,
			// also with no payload.
			intent.putExtra("messaggio",2);
			
			broadcaster.sendBroadcast(intent);
			
			
		}else{
			if(PartitaActivity.inFront){
				LocalBroadcastManager broadcaster;
				broadcaster = LocalBroadcastManager.getInstance(this);
				Intent intent = new Intent(UPDATE_PARTITA);
				intent.putExtra("messaggio",1);
					
				broadcaster.sendBroadcast(intent);
			}else{
			// Gated by NOTIFICHE_PARTITE, which defaults to on.
			if(!CocosActivity.inFront&&application.getSettings().getBoolean("NOTIFICHE_PARTITE", true)){
			String player=avversario.getNick();
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	        NotificationCompat.Builder mBuilder =
	        	  new NotificationCompat.Builder(this)
	        	  	.setSmallIcon(R.drawable.ic_launcher)
	        	      .setContentTitle(getString(R.string.app_name)).setAutoCancel(true)
	        	      .setSound(alarmSound).setLights(Color.BLUE, 500, 500)
	        	      .setContentText(String.format(getString(R.string.n_partita_terminata), player));

	        		        Intent resultIntent;
	        		        if(application.getUtente()!=null){
	        					     resultIntent= new Intent(this, MainActivity.class);
	        					     
	        					        // A tap opens the completed-challenges list.
	        					        resultIntent.putExtra("GOTO_SFIDE_COMPLETATE", true);
	        					     
	        					}else{
	        						 resultIntent= new Intent(this, MainActivity.class);
	        					        resultIntent.putExtra("GOTO_LOGIN", true); 
	        					}
	        		        
	        		        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
	        		        stackBuilder.addNextIntent(resultIntent);
	        		        PendingIntent resultPendingIntent =
	        		                stackBuilder.getPendingIntent(
	        		                    GCMIntentService.NOTIFICA_FINE_PARITA,
	        		                    PendingIntent.FLAG_CANCEL_CURRENT
	        		                );
	                mBuilder.setContentIntent(resultPendingIntent);
	      			NotificationManager mNotificationManager;
	      			mNotificationManager =
	      			            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
	      			mNotificationManager.notify(GCMIntentService.NOTIFICA_FINE_PARITA, mBuilder.build());
			}
		}
	}
}
	
	//Notifica di sfidaCasuale
	private void lanciaNotificaDiSfidaCasuale(RispostaServer risposta){
		// The match JSON gives the opponent and the first round, as in the challenge-accepted
		// handler.
		Partita p=new Gson().fromJson(risposta.getExtraData(), Partita.class);
		

		ScheduledExecutorService worker = 
			      Executors.newSingleThreadScheduledExecutor();
			  
			String avversario=(p.getPlayer1().equals(application.getUtente().getNick()))?p.getPlayer2():p.getPlayer1();;
			
			    worker.schedule(new RoundTimer(p.getListaRound().get(0),p.getId(),avversario,RoundTimer.AVVERTIMENTO), DELAY_AVVERTIMENTO, TimeUnit.MINUTES);
			    worker.shutdown();
			    
	Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	Utente utente=application.getUtente();
	 NotificationCompat.Builder mBuilder =
       	  new NotificationCompat.Builder(this)
       	      .setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
       	      .setSound(alarmSound).setLights(Color.BLUE, 500, 500)
       	      .setContentTitle(getString(R.string.app_name))
       	      .setContentText(((p.getPlayer1().equals(utente.getNick()))?p.getPlayer2():p.getPlayer1())+" "+getString(R.string.pronto_a_giocare));

       		        // A tap always targets the challenge list, with no login branch; onMessage
       		        // only dispatches here when a user is signed in.
       		        Intent resultIntent= new Intent(this, MainActivity.class);
       		        resultIntent.putExtra("GOTO_SFIDE", true);
					
       		        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
       		        stackBuilder.addNextIntent(resultIntent);
       		        // FLAG_UPDATE_CURRENT keeps any existing PendingIntent with the same request
       		        // code and replaces its extras with these.
       		        PendingIntent resultPendingIntent =
       		                stackBuilder.getPendingIntent(
       		                    GCMIntentService.NOTIFICA_SFIDA,
       		                    PendingIntent.FLAG_UPDATE_CURRENT
       		                );
       		        
               mBuilder.setContentIntent(resultPendingIntent);
     			NotificationManager mNotificationManager;
     			mNotificationManager =
     			            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
     			// No setting gates this notice, unlike the plain challenge notice under the same
     			// id.
     			mNotificationManager.notify(GCMIntentService.NOTIFICA_SFIDA, mBuilder.build());
	}
	//Se ti riesci a registrare
	  @Override
	    public void onRegistered(Context context, String registration) {
	        // The registration id is only logged.
	        Log.e("Registration",registration);
	    }
	  //Richiesta di abbandonare la partita per time out del round
	public  class AbbandonaPartitaTask extends AsyncTask<Long, Integer,RispostaServer> {
			  
	 	/**
	 	 * Set from the first argument, and only partite[0] is read.
	 	 */
	 	Long idPartita;
	 	@Override
		  protected RispostaServer doInBackground( Long... partite ) 
		  {
	 		idPartita=partite[0];
			RispostaServer risposta;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
				  
	     // The form fields are a fixed act code, the match id and the signed-in user's nick.
	     params.add(new BasicNameValuePair("act", "22"));
	     params.add(new BasicNameValuePair("id", idPartita+""));
			   	params.add(new BasicNameValuePair("nick", application.getUtente().getNick()));
			   	
				   
					try {
				    	// On success the abandonment is recorded as an analytics event and the
				    	// server reply is returned.
				    	risposta = RestClient.doPostEccezione("http://game-server.example/partita", params, RispostaServer.class);
				    	FiveColorsApplication.tracciaEvento("Challenge", "Abbandono", "Time out", 1l);
						  return risposta;    	
						}catch ( IOException e ) 
						{
						  // A network failure yields a reply with code -1, and cancel(false) marks
						  // the task cancelled without interrupting its thread.
						  risposta = new RispostaServer(-1);
						  cancel( false);    	    	
						  e.printStackTrace();
						}
					return risposta;		  
				  }	
		}
	/**
	 * One step of a round deadline chain: a warning step schedules a closing step, and a closing
	 * step ends the chain.
	 */
	public class RoundTimer implements Runnable {
		private Long idRound;
		private boolean avvertimento;
	    public static final boolean AVVERTIMENTO=true;
	    public static final boolean NON_AVVERTIMENTO=false;
		private Long idPartita;
		private String avversario;
	    public RoundTimer(Long idRound,Long idPartita,String avversario,boolean avvertimento) {
			
	        this.idRound = idRound;
	        this.avversario=avversario;
	        this.avvertimento=avvertimento;
	        this.idPartita=idPartita;
	        
	    }
	    @Override
	    public void run() {
	    	// A round found in the played list stops the chain with no notice, and a null played
	    	// list also skips both steps.
	    	if(application.getRoundGiocati()!=null&& !application.getRoundGiocati().contains(idRound)){
	        
		  if(avvertimento){
	           //Avviso l'utente e programmo la chiusura della partita
		        	   		notificaTimer(avversario,true);
		        	   	
		                // Each step gets its own single-thread executor, which ends once the
		                // scheduled step has run.
		                ScheduledExecutorService worker = 
					      Executors.newSingleThreadScheduledExecutor();
		                
					    // The closing step keeps the same round, match and opponent, so the played
					    // check runs again 15 minutes later.
					    worker.schedule(new RoundTimer(idRound,idPartita,avversario,NON_AVVERTIMENTO),DELAY_CHIUSURA, TimeUnit.MINUTES);
					    worker.shutdown();
					    
		   }else{
	           //Round non giocato in tempo: la partita viene abbandonata
			   					notificaTimer(avversario,false);
		        	    	  // The closing step asks the server to abandon the match by its id.
		        	    	  new GCMIntentService.AbbandonaPartitaTask().execute(idPartita);
					    }
	    	}
 	   }
	}
}
