/*
 * Tracks challenge achievements and reports them as posts on the user's Facebook feed and to the
 * games client's achievements. Each incrementa method marks one category active in the
 * application's store and bumps its counter from a SharedPreferences value. salvaTutto serializes
 * the store with Gson, posts at most one tier per active category, steps the matching games-client
 * achievements, then resets and saves the store again. The one-off methods post once while a
 * boolean preference stays true and unlock on every call. All posts go through
 * publishStoryOnMyFeed.
 */
package it.qualador.five5colors.utils;

import android.content.SharedPreferences;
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

/**
 * The active flags and counter values in the store are what salvaTutto reads, so the incrementa
 * methods must run before it for a game's progress to count.
 */
public class AchievementChallengeChecker {

    /**
     * Base path for achievement images: publishStoryOnMyFeed appends the image name it is given to
     * this value to build the picture URL.
     */
    public static String SERVER_ACHIEVEMENTS = "http://game-server.example/achievements/";

    /**
     * Permissions the active Facebook session must already hold before a story is posted;
     * isSubsetOf checks every entry against the session's granted list.
     */
    private static final List<String> PERMISSIONS = Arrays
            .asList("publish_actions");

    /**
     * Store of the current game's challenge progress, taken from the application; salvaTutto
     * serializes it and the incrementa methods set its flags and values.
     */
    private AchievementsChallengeStore achievements;
    private FiveColorsApplication application;

    /*
     * Questa classe si occupa di tutti quegli achievement che vengono soddisfatti
     * in seguito all'aggiunta/modifica di un particolare valore che può essere lo
     * stesso per tutta la sessione oppure ciclico.
     * L'obiettivo è quello di tenere in memoria solo e solamente quello e reinizializzarlo
     * una volta terminata la partita controllando se ho soddisfatto qualche achievement
     */

    public AchievementChallengeChecker(FiveColorsApplication application) {
        this.application = application;
        // The store is fetched once here, so every later read and write in this class goes to the
        // object returned at construction time.
        this.achievements = application
                .getAchievementsChallenge();
    }

    ///. salva tutti gli achievements e restituisce il numero di notifiche (sempre 0)
    public int salvaTutto() {
        // The store is written to SharedPreferences under ACHIEVEMENTS_CHALLENGE before any check,
        // so its flags and counters are saved even if a later step throws and the reset below is
        // skipped.
        SharedPreferences.Editor editor = application
                .getEditor();
        Gson gson = new Gson();
        String stringa = gson.toJson(achievements);
        editor.putString(
                "ACHIEVEMENTS_CHALLENGE",
                stringa);
        editor.commit();
        int numeroNotifiche = 0;

        //se non sono stati abbattuti questi achievements possono riguardare anche altri gruppi

        try {
            // Each category block runs only if an incrementa method marked it active. Inside, the
            // tiers are tested from highest to lowest with else-if, so one call posts at most one
            // story per category. Example: winStreakVal 27 with winStreak25 unset posts tier 2;
            // with winStreak25 already set and winStreak10 unset, it falls through and posts tier
            // 1.
            if (achievements.isWinStreak()) {
                // Every threshold also requires its preference flag to be false, so a tier already
                // posted is passed over and a lower unposted tier can still match.
                if (achievements.getWinStreakVal() >= 50
                        && !application.getSettings().getBoolean("winStreak50", false)) {
                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_win_3),
                            application
                                    .getString(R.string.ac_win_3_desc),
                            application
                                    .getString(R.string.ac_win_img3));
                    // Recording the flag after posting keeps the same tier from being posted again
                    // on later saves.
                    application
                            .putBoolean(
                                    "winStreak50", true);
                } else if (achievements.getWinStreakVal() >= 25
                        && !application.getSettings().getBoolean("winStreak25", false)) {

                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_win_2),
                            application
                                    .getString(R.string.ac_win_2_desc),
                            application
                                    .getString(R.string.ac_win_img2));
                    application
                            .putBoolean("winStreak25", true);
                } else if (achievements.getWinStreakVal() >= 10
                        && !application.getSettings().getBoolean(
                        "winStreak10", false)) {
                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_win_1),
                            application.getString(R.string.ac_win_1_desc),
                            application.getString(R.string.ac_win_img1));
                    application.putBoolean("winStreak10",
                            true);
                }

                // All three win-streak achievements are stepped by one on every save where the
                // category is active, whether or not a story was posted above.
                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_win_streak_1), 1);
                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_win_streak_2), 1);
                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_win_streak_3), 1);
            }

            // Same pattern as the win streak, with thresholds 50, 25 and 10 on the undefeated
            // counter and loseStreak preference flags.
            if (achievements.isUndefeatedStreak()) {
                if (achievements.getUndefeatedStreakVal() >= 50
                        && !application.getSettings().getBoolean(
                        "loseStreak50", false)) {
                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_lose_3),
                            application
                                    .getString(R.string.ac_lose_3_desc),
                            application
                                    .getString(R.string.ac_lose_img3));
                    application
                            .putBoolean("loseStreak50", true);
                } else if (achievements.getUndefeatedStreakVal() >= 25
                        && !application.getSettings().getBoolean(
                        "loseStreak25", false)) {

                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_lose_2),
                            application
                                    .getString(R.string.ac_lose_2_desc),
                            application
                                    .getString(R.string.ac_lose_img2));
                    application
                            .putBoolean("loseStreak25", true);
                } else if (achievements.getUndefeatedStreakVal() >= 10
                        && !application.getSettings().getBoolean(
                        "loseStreak10", false)) {
                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_lose_1),
                            application.getString(R.string.ac_lose_1_desc),
                            application.getString(R.string.ac_lose_img1));
                    application.putBoolean("loseStreak10",
                            true);

                }

                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_lose_streak_1), 1);
                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_lose_streak_2), 1);
                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_lose_streak_3), 1);
            }

            // Invite tiers use lower thresholds of 25, 10 and 5, flagged as fbInvite3, fbInvite2
            // and fbInvite1.
            if (achievements.isFacebookInvites()) {
                if (achievements.getFacebookInvitesVal() >= 25
                        && !application.getSettings().getBoolean(
                        "fbInvite3", false)) {
                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_fb_invite_3),
                            application
                                    .getString(R.string.ac_fb_invite_3_desc),
                            application
                                    .getString(R.string.ac_fb_invite_img_3));
                    application
                            .putBoolean("fbInvite3", true);
                } else if (achievements.getFacebookInvitesVal() >= 10
                        && !application.getSettings().getBoolean(
                        "fbInvite2", false)) {

                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_fb_invite_2),
                            application
                                    .getString(R.string.ac_fb_invite_2_desc),
                            application
                                    .getString(R.string.ac_fb_invite_img_2));
                    application
                            .putBoolean("fbInvite2", true);
                } else if (achievements.getFacebookInvitesVal() >= 5
                        && !application.getSettings().getBoolean(
                        "fbInvite1", false)) {
                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_fb_invite_1),
                            application
                                    .getString(R.string.ac_fb_invite_1_desc),
                            application
                                    .getString(R.string.ac_fb_invite_img_1));
                    application
                            .putBoolean("fbInvite1", true);

                }

                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_fb_invite_1), 1);
                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_fb_invite_2), 1);
                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_fb_invite_3), 1);
            }

            // Tie tiers are checked at 10, 5 and 3, each with the preference key written beside
            // it: tieStreak25 guards the 10 tier, tieStreak10 the 5 tier and tieStreak5 the 3
            // tier.
            if (achievements.isTieStreak()) {
                if (achievements.getTieStreakVal() >= 10
                        && !application.getSettings().getBoolean(
                        "tieStreak25", false)) {
                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_tie_3),
                            application.getString(R.string.ac_tie_3_desc),
                            application
                                    .getString(R.string.ac_tie_img3));
                    application
                            .putBoolean("tieStreak25", true);
                } else if (achievements.getTieStreakVal() >= 5
                        && !application.getSettings().getBoolean(
                        "tieStreak10", false)) {
                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_tie_2),
                            application.getString(R.string.ac_tie_2_desc),
                            application
                                    .getString(R.string.ac_tie_img2));
                    application
                            .putBoolean("tieStreak10", true);
                } else if (achievements.getTieStreakVal() >= 3
                        && !application.getSettings().getBoolean(
                        "tieStreak5", false)) {
                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_tie_1),
                            application.getString(R.string.ac_tie_1_desc),
                            application
                                    .getString(R.string.ac_tie_img1));
                    application
                            .putBoolean("tieStreak5", true);
                }

                // Unlike the other categories, the first tie achievement is unlocked outright
                // rather than incremented, while the second and third are stepped by one.
                application.getGamesClient().unlockAchievement(application.getString(R.string.achievement_tie_streak_1));
                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_tie_streak_2), 1);
                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_tie_streak_3), 1);
            }

            // Facebook match tiers are at 25, 10 and 5. The top tier's flag key is fbMaches25, and
            // any other code that reads that flag must use this exact string.
            if (achievements.isFacebookMatches()) {
                if (achievements.getFacebookMatchesVal() >= 25
                        && !application.getSettings().getBoolean(
                        "fbMaches25", false)) {
                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_fb_matches_3),
                            application
                                    .getString(R.string.ac_fb_matches_3_desc),
                            application
                                    .getString(R.string.ac_fb_matches_img3));
                    application
                            .putBoolean("fbMaches25", true);
                } else if (achievements.getFacebookMatchesVal() >= 10
                        && !application.getSettings().getBoolean(
                        "fbMatches10", false)) {
                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_fb_matches_2),
                            application
                                    .getString(R.string.ac_fb_matches_2_desc),
                            application
                                    .getString(R.string.ac_fb_matches_img2));
                    application
                            .putBoolean("fbMatches10", true);
                } else if (achievements.getFacebookMatchesVal() >= 5
                        && !application.getSettings().getBoolean(
                        "fbMatches5", false)) {
                    publishStoryOnMyFeed(application
                                    .getString(R.string.ac_fb_matches_1),
                            application
                                    .getString(R.string.ac_fb_matches_1_desc),
                            application
                                    .getString(R.string.ac_fb_matches_img1));
                    application
                            .putBoolean("fbMatches5", true);
                }

                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_fb_matches_1), 1);
                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_fb_matches_2), 1);
                application
                        .getGamesClient()
                        .incrementAchievement(application.getString(R.string.achievement_fb_matches_3), 1);
            }

            //tie_streak (3 1, 5 2, 10 3)

            achievements.reset();

            //aggiorno lo store di achievement
            gson = new Gson();
            // After reset the store is serialized again, overwriting the copy saved at the start,
            // so the next game begins from the reset state. If any call above threw, the catch
            // skips this step and the earlier copy remains.
            stringa = gson.toJson(achievements);
            editor.putString("ACHIEVEMENTS_CHALLENGE", stringa);
            editor.commit();
        } catch (Exception e) {

        }
        // Any exception from posting or from the games client is swallowed above, so the caller
        // cannot tell from the result whether anything was posted.
        return numeroNotifiche;
    }

    /**
     * Reads the saved winStreak counter, adds one and writes the result to both the store and
     * SharedPreferences, so the count persists between sessions. With no saved value, the first
     * call yields 1. The parameter, not the field, supplies the preferences, while the flag set
     * here marks the category for salvaTutto.
     */
    public void incrementaWinStreak(FiveColorsApplication application) {
        try {
            achievements.setWinStreak(true);
            achievements.setWinStreakVal(application.getSettings().getInt("winStreak", 0) + 1);
            application.getEditor().putInt("winStreak", achievements.getWinStreakVal());
            application.getEditor().commit();
        } catch (Exception e) {

        }
    }

    /**
     * Same as incrementaWinStreak, using the undefeatedStreak key; salvaTutto compares this value
     * against the loseStreak tiers.
     */
    public void incrementaLoseStreak(FiveColorsApplication application) {
        try {
            achievements.setUndefeatedStreak(true);
            achievements.setUndefeatedStreakVal(application.getSettings().getInt("undefeatedStreak", 0) + 1);
            application.getEditor().putInt("undefeatedStreak", achievements.getUndefeatedStreakVal());
            application.getEditor().commit();
        } catch (Exception e) {

        }
    }

    /**
     * Uses the application field instead of a parameter and counts under fbInvites; five calls
     * starting from no saved value reach 5, the first invite tier.
     */
    public void incrementaFbInvites() {
        try {
            achievements.setFacebookInvites(true);
            achievements.setFacebookInvitesVal(application.getSettings().getInt("fbInvites", 0) + 1);
            application.getEditor().putInt("fbInvites", achievements.getFacebookInvitesVal());
            application.getEditor().commit();
        } catch (Exception e) {

        }
    }

    /**
     * Counts under tieStreak; three calls starting from no saved value give 3, the lowest tie
     * tier.
     */
    public void incrementaTieStreak(FiveColorsApplication application) {
        try {
            achievements.setTieStreak(true);
            achievements.setTieStreakVal(application.getSettings().getInt("tieStreak", 0) + 1);
            application.getEditor().putInt("tieStreak", achievements.getTieStreakVal());
            application.getEditor().commit();
        } catch (Exception e) {

        }
    }

    /**
     * Counts under fbMatches, which salvaTutto checks at 5, 10 and 25.
     */
    public void incrementaFbMatches(FiveColorsApplication application) {
        try {
            achievements.setFacebookMatches(true);
            achievements.setFacebookMatchesVal(application.getSettings().getInt("fbMatches", 0) + 1);
            application.getEditor().putInt("fbMatches", achievements.getFacebookMatchesVal());
            application.getEditor().commit();
        } catch (Exception e) {

        }
    }

    /**
     * Posts the prime-challenge story only when the score is prime and its preference is still
     * true, then sets the preference false so the story goes out once. The games-client unlock
     * runs on every prime score. Example: 17 posts and unlocks, while 15 does nothing.
     */
    public void prime(long punteggio) {
        try {
            if (isPrime(punteggio)) {

                // The achievement id string also serves as the preference key, and an absent key
                // defaults to true, so a fresh install posts on its first prime score.
                if (application.getSettings().getBoolean(application.getString(R.string.achievement_prime_challenge), true) == true) {
                    publishStoryOnMyFeed(application.getString(R.string.ac_prime_challenge), application.getString(R.string.ac_prime_challenge_desc), application.getString(R.string.ac_prime_challenge_img));
                    application.putBoolean(application.getString(R.string.achievement_prime_challenge), false);
                }

                // The unlock sits outside the preference check, so it repeats on each prime score
                // even after the story has been posted.
                application.getGamesClient().unlockAchievement(application.getString(R.string.achievement_prime_challenge));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Trial division: rejects values below 2, settles even numbers at once, then tries odd
     * divisors up to the square root. Example: for 25, 3 fails and then 25 % 5 == 0 returns false;
     * for 29, 3 and 5 fail and 7 * 7 > 29 ends the loop with true.
     */
    boolean isPrime(long n) {
        if (n < 2)
            return false;
        // 2 is the only even prime, so this single test covers every even input and lets the loop
        // step by two.
        if (n % 2 == 0)
            return n == 2;
        for (int i = 3; i * i <= n; i += 2) {
            if (n % i == 0)
                return false; // n è divisibile per un qualche
            // numero compreso tra 3 ed n-1
        }
        return true;
    }

    /**
     * There is no condition on the game here; the caller decides when a triple perfect happened,
     * and this method posts once per preference flag and unlocks on every call.
     */
    public void triplePerfect() {
        try {
            if (application.getSettings().getBoolean(application.getString(R.string.achievement_triple_perfect), true) == true) {
                publishStoryOnMyFeed(application.getString(R.string.ac_triple_perfect), application.getString(R.string.ac_triple_perfect_desc), application.getString(R.string.ac_triple_perfect_img));
                application.putBoolean(application.getString(R.string.achievement_triple_perfect), false);
            }

            application.getGamesClient().unlockAchievement(application.getString(R.string.achievement_triple_perfect));
        } catch (Exception e) {

        }
    }

    /**
     * Same once-only post guarded by the achievement id used as a preference key, followed by an
     * unconditional unlock.
     */
    public void smarter() {
        try {
            if (application.getSettings().getBoolean(application.getString(R.string.achievement_smarter_challenge), true) == true) {
                publishStoryOnMyFeed(application.getString(R.string.ac_smarter_challenge), application.getString(R.string.ac_smarter_challenge_desc), application.getString(R.string.ac_smarter_challenge_img));
                application.putBoolean(application.getString(R.string.achievement_smarter_challenge), false);
            }

            application.getGamesClient().unlockAchievement(application.getString(R.string.achievement_smarter_challenge));
        } catch (Exception e) {

        }
    }

    /**
     * Same pattern as smarter: one post while the preference is true, and an unlock on every call.
     */
    public void championVsChampion() {
        try {
            if (application.getSettings().getBoolean(application.getString(R.string.achievement_champion_vs_champion), true) == true) {
                publishStoryOnMyFeed(application.getString(R.string.ac_champion_vs_champion), application.getString(R.string.ac_champion_vs_champion_desc), application.getString(R.string.ac_champion_vs_champion_img));
                application.putBoolean(application.getString(R.string.achievement_champion_vs_champion), false);
            }

            application.getGamesClient().unlockAchievement(application.getString(R.string.achievement_champion_vs_champion));
        } catch (Exception e) {

        }
    }

    /**
     * Hace la publicacion en el feed del usuario
     *
     * @param nome
     */
    public void publishStoryOnMyFeed(final String nome,
                                     final String description, String endPicture) {
        // The post goes through the active Facebook session and is sent asynchronously, so this
        // method returns before the request completes.
        Session session = Session.getActiveSession();
        // An empty image name falls back to the default icon; any other name is appended to
        // SERVER_ACHIEVEMENTS.
        final String pictureUrl = endPicture.length() == 0 ? "http://game-server.example/icona.png"
                : SERVER_ACHIEVEMENTS + endPicture;
        // The permission check runs only when a session exists; if publish_actions has not been
        // granted, the method returns without building a request.
        if (session != null) {

            List<String> permissions = session.getPermissions();
            if (!isSubsetOf(PERMISSIONS, permissions)) {
                return;
            }
        }

        // Feed fields: the fixed unlocked-achievement title as name, the achievement name as
        // caption, plus the description, the app link and the picture URL.
        Bundle postParams = new Bundle();
        postParams.putString(
                "name",
                application
                        .getString(R.string.ac_achievement_sbloccato));
        postParams.putString("caption", nome);
        postParams.putString("description", description);
        postParams.putString("link",
                application.getString(R.string.fb_link));
        postParams.putString("picture", pictureUrl);

        Request.Callback callback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                try {

                    // If the response carries no graph object, the resulting NullPointerException
                    // is caught below, so a failed post ends quietly inside the callback.
                    JSONObject graphResponse = response.getGraphObject()
                            .getInnerJSONObject();
                    try {
                        graphResponse.getString("id");
                    } catch (JSONException e) {

                    }

                    response.getError();

                } catch (NullPointerException e) {

                }
            }
        };

        // POSTs the parameters above to me/feed.
        Request request = new Request(session, "me/feed", postParams,
                HttpMethod.POST, callback);

        // RequestAsyncTask runs the request off the UI thread and passes the response to the
        // callback.
        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }

    /**
     * Returns false at the first entry of subset that is missing from superset; an empty subset
     * returns true. With PERMISSIONS holding only publish_actions, this reduces to a single
     * contains check on the granted list.
     */
    private boolean isSubsetOf(Collection<String> subset,
                               Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }


}
