/*
 * Grants one-time puzzle achievements. Each public method reads a per-achievement boolean setting
 * that defaults to true. While that setting is still true, the method posts a story to the user's
 * Facebook feed through publishStoryOnMyFeed and then stores false under the same key, so later
 * calls skip the post. The games-client unlock or increment still runs on every call. The two
 * incrementa methods also keep a counter, both as a plain setting and inside a Gson-serialized
 * AchievementPuzzleStore shared with the application, and post their story once that counter
 * reaches 5. Any exception inside a method ends it silently.
 */
package it.qualador.five5colors.utils;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.google.gson.Gson;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementPuzzleChecker {

	private FiveColorsApplication application;
	/**
	 * Shared instance obtained from the application; the incrementa methods change its fields and
	 * write it back to the settings as JSON.
	 */
	private AchievementPuzzleStore achievement;
	/**
	 * Permission the active Facebook session must already hold before a feed post is attempted.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	public AchievementPuzzleChecker(FiveColorsApplication application) {
		this.application = application;
		achievement = application.getAchievementPuzzleStore();
	}

	public int salvaTutto(){
		return 0;
	}

	/**
	 * easy, normal, hard, smarter, loseAllLives, refillAllLives and perfect share one pattern: the
	 * achievement id string doubles as the settings key of its post-once flag. If reading the
	 * settings, posting or unlocking throws, the remaining steps are skipped. That includes
	 * clearing the flag when the post throws.
	 */
	public void easy(){
		try{
			if(application.getSettings().getBoolean(application.getString(R.string.achievement_easy_puzzle), true)){
				publishStoryOnMyFeed(application.getString(R.string.ac_easy_puzzle), application.getString(R.string.ac_easy_puzzle_desc), application.getString(R.string.ac_easy_puzzle_img));
				application.putBoolean(application.getString(R.string.achievement_easy_puzzle), false);
			}
			application.getGamesClient().unlockAchievement(application.getString(R.string.achievement_easy_puzzle));
		}catch(Exception e){

		}
	}

	public void normal(){
		try{
			if(application.getSettings().getBoolean(application.getString(R.string.achievement_normal_puzzle), true)){
				publishStoryOnMyFeed(application.getString(R.string.ac_normal_puzzle), application.getString(R.string.ac_normal_puzzle_desc), application.getString(R.string.ac_normal_puzzle_img));
				application.putBoolean(application.getString(R.string.achievement_normal_puzzle), false);
			}
			application.getGamesClient().unlockAchievement(application.getString(R.string.achievement_normal_puzzle));
		}catch(Exception e){

		}
	}

	public void hard(){
		try{
			if(application.getSettings().getBoolean(application.getString(R.string.achievement_hard_puzzle), true)){
				publishStoryOnMyFeed(application.getString(R.string.ac_hard_puzzle), application.getString(R.string.ac_hard_puzzle_desc), application.getString(R.string.ac_hard_puzzle_img));
				application.putBoolean(application.getString(R.string.achievement_hard_puzzle), false);
			}
			application.getGamesClient().unlockAchievement(application.getString(R.string.achievement_hard_puzzle));
		}catch(Exception e){

		}
	}

	public void smarter(){
		try{
			if(application.getSettings().getBoolean(application.getString(R.string.achievement_smarter_puzzle), true)){
				publishStoryOnMyFeed(application.getString(R.string.ac_smarter_puzzle), application.getString(R.string.ac_smarter_puzzle_desc), application.getString(R.string.ac_smarter_puzzle_img));
				application.putBoolean(application.getString(R.string.achievement_smarter_puzzle), false);
			}
			application.getGamesClient().unlockAchievement(application.getString(R.string.achievement_smarter_puzzle));
		}catch(Exception e){

		}
	}

	public void loseAllLives(){
		try{
			if(application.getSettings().getBoolean(application.getString(R.string.achievement_lose_lives), true)){
				publishStoryOnMyFeed(application.getString(R.string.ac_loselives), application.getString(R.string.ac_loselives_desc), application.getString(R.string.ac_loselives_img));
				application.putBoolean(application.getString(R.string.achievement_lose_lives), false);
			}
			application.getGamesClient().unlockAchievement(application.getString(R.string.achievement_lose_lives));
		}catch(Exception e){

		}
	}

	public void refillAllLives(){
		try{
			if(application.getSettings().getBoolean(application.getString(R.string.achievement_refill_lives), true)){
				publishStoryOnMyFeed(application.getString(R.string.ac_refilllives), application.getString(R.string.ac_refilllives_desc), application.getString(R.string.ac_refilllives_img));
				application.putBoolean(application.getString(R.string.achievement_refill_lives), false);
			}
			application.getGamesClient().unlockAchievement(application.getString(R.string.achievement_refill_lives));
		}catch(Exception e){

		}
	}

	public void perfect(){
		try{
			if(application.getSettings().getBoolean(application.getString(R.string.achievement_perfect_puzzle), true)){
				publishStoryOnMyFeed(application.getString(R.string.ac_perfect_puzzle), application.getString(R.string.ac_perfect_puzzle_desc), application.getString(R.string.ac_perfect_puzzle_img));
				application.putBoolean(application.getString(R.string.achievement_perfect_puzzle), false);
			}
			application.getGamesClient().unlockAchievement(application.getString(R.string.achievement_perfect_puzzle));
		}catch(Exception e){

		}
	}

	/**
	 * Acts only when the score is prime. For example, 13 posts the story the first time and
	 * unlocks the achievement, while 15 does neither.
	 */
	public void prime(long punteggio){
		try{
			if(isPrime(punteggio)){
				if(application.getSettings().getBoolean(application.getString(R.string.achievement_prime_puzzle), true)){
					publishStoryOnMyFeed(application.getString(R.string.ac_prime_puzzle), application.getString(R.string.ac_prime_puzzle_desc), application.getString(R.string.ac_prime_puzzle_img));
					application.putBoolean(application.getString(R.string.achievement_prime_puzzle), false);
				}
				application.getGamesClient().unlockAchievement(application.getString(R.string.achievement_prime_puzzle));
			}
		}catch(Exception e){
		}
	}

	public void incrementaAsk4Lives(){
		try{
			achievement.setAsk4Lives(true);
			// The count is re-read from settings rather than from the store, so the store's value
			// becomes stored+1. For example, a stored 4 becomes 5 and meets the threshold below.
			achievement.setAsk4LivesVal(application.getSettings().getInt("askLives", 0)+1);
			application.getEditor().putInt("askLives", achievement.getAsk4LivesVal());
			// The plain counter and the JSON copy stay pending on the editor until the commit
			// further down.
			application.getEditor().putString("ACHIEVEMENTS_PUZZLE", new Gson().toJson(achievement));
			// Below 5 the call only persists the count. At 5 or more, the story is posted only
			// while its post-once flag is still true.
			if(achievement.getAsk4LivesVal() >= 5 && application.getSettings().getBoolean(application.getString(R.string.achievement_ask_lives), true)){
				publishStoryOnMyFeed(application.getString(R.string.ac_ask_life), application.getString(R.string.ac_ask_life_desc), application.getString(R.string.ac_ask_life_img));
				application.putBoolean(application.getString(R.string.achievement_ask_lives), false);
			}
			// Saved before the games client call, which throws when the client is not connected.
			application.getEditor().commit();
			// Games-client progress rises by 1 per call, separately from the local counter.
			application.getGamesClient().incrementAchievement(application.getString(R.string.achievement_ask_lives), 1);
		}catch(Exception e){

		}

	}

	/**
	 * Same flow as incrementaAsk4Lives, using the donateLives key, the donate store fields and the
	 * donate achievement id.
	 */
	public void incrementaDonateLives(){
		try{
			achievement.setDonateLives(true);
			achievement.setDonateLivesVal(application.getSettings().getInt("donateLives", 0)+1);
			application.getEditor().putInt("donateLives", achievement.getDonateLivesVal());
			application.getEditor().putString("ACHIEVEMENTS_PUZZLE", new Gson().toJson(achievement));
			if(achievement.getDonateLivesVal() >= 5 && application.getSettings().getBoolean(application.getString(R.string.achievement_donate_lives), true)){
				publishStoryOnMyFeed(application.getString(R.string.ac_life_giver), application.getString(R.string.ac_life_giver_desc), application.getString(R.string.ac_life_giver_img));
				application.putBoolean(application.getString(R.string.achievement_donate_lives), false);
			}
			application.getEditor().commit();
			application.getGamesClient().incrementAchievement(application.getString(R.string.achievement_donate_lives), 1);
		}catch(Exception e){

		}
	}

	/**
	 * Uses trial division by odd numbers up to the square root, and 2 is the only even value
	 * accepted. For 21 the loop tests 3 and returns false. For 23 it tests 3, stops once 5*5
	 * exceeds 23, and returns true. Values below 2, including negatives, return false.
	 */
	boolean isPrime (long n) {
		if ( n < 2 ) return false;
		if ( n % 2 == 0 ) return n == 2;
		for (int i = 3; i*i <= n; i+=2) {
			if (n % i == 0) return false;
		}
		return true;
	}

	//CONDIVISIONE DEI RISULTATI//
	/**
	 * Posts an unlocked achievement story on the user's Facebook feed.
	 */
	public void publishStoryOnMyFeed(String nome, String description, String picture) { 
	    Session session = Session.getActiveSession();
	    String imageUrl = "";
	    // An empty picture name selects a fixed default icon. Otherwise the name is appended to
	    // AchievementChallengeChecker.SERVER_ACHIEVEMENTS.
	    if(picture.length()==0)
	    	imageUrl = "http://game-assets.example/icona.png";
	    else
	    	imageUrl = AchievementChallengeChecker.SERVER_ACHIEVEMENTS + picture;
	    
	    // The permission check runs only when a session is active; without publish_actions the
	    // method returns before posting. With no active session the request is still built and
	    // sent with a null session.
	    if (session != null){

	        // Check for publish permissions    
	        List<String> permissions = session.getPermissions();
	        if (!isSubsetOf(PERMISSIONS, permissions)) {
	            return;
	        }
	    }

	    Bundle postParams = new Bundle();
	    // The post title is a fixed localized string, and the achievement name goes in the
	    // caption.
	    postParams.putString("name", application.getString(R.string.ac_achievement_sbloccato));
	    postParams.putString("caption", nome);
	    postParams.putString("description", description);
	    postParams.putString("link", application.getString(R.string.fb_link));
	    postParams.putString("picture", imageUrl);
    	
	    // If the response carries no graph object, the chained call throws NullPointerException,
	    // which is caught here.
	    Request.Callback callback= new Request.Callback() {
	        public void onCompleted(Response response) {
	        	try{
	            JSONObject graphResponse = response
	                                       .getGraphObject()
	                                       .getInnerJSONObject();
	            try {
	                graphResponse.getString("id");
	            } catch (JSONException e) {
	            }
	            response.getError();
	        	}catch(NullPointerException e){
	        		
	        	}
	        }
	    };

	    Request request = new Request(session, "me/feed", postParams, 
	                          HttpMethod.POST, callback);

	    // RequestAsyncTask sends the POST off the calling thread, so this method returns before
	    // the callback runs.
	    RequestAsyncTask task = new RequestAsyncTask(request);
	    task.execute();
	}
	
	/**
	 * Returns true when every element of subset is in superset; an empty subset yields true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}

}
