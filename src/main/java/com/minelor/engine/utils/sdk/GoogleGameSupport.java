/*
 * Bridges native game code to Google Play Games achievements and leaderboards. Native callers use
 * the static JNI methods, which post work to the UI thread, where the lazily created singleton
 * checks that the shared GoogleApiClient is connected before unlocking, submitting a score or
 * opening a screen. GooglePlusClient.createClient must first supply that client and the activity
 * through setApiClient and setActivity. While the client is missing or disconnected, each action
 * does nothing and reports nothing. Outcomes go back through dispatchPlayResult, which queues the
 * native GooglePlusClient.handleGooglePlayResult on the GL thread.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

public class GoogleGameSupport {
    /**
     * Set by GooglePlusClient.createClient; every action is skipped while this is null or not
     * connected.
     */
    private GoogleApiClient apiClient = null;
    private static String logTag = "TFF-GoogleGameSupport";
    public static GoogleGameSupport instance = null;
    /**
     * Needed only to launch the achievement and leaderboard screens; when it is null the display
     * methods log and return.
     */
    private Activity activity = null;

    public void setApiClient(GoogleApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Lazy singleton without locking; the JNI entry points reach it on the UI thread. The native
     * initJNI runs only on the first creation.
     */
    public static GoogleGameSupport getInstance() {
        if (instance == null) {
            instance = new GoogleGameSupport();
            instance.initialize();
        }
        return instance;
    }

    private void initialize() {
        GoogleGameSupport.initJNI();
    }

    /**
     * The unlock call is not awaited, so code 0 with the id is reported as soon as the call
     * returns without throwing.
     */
    public void unlockAchievement(String id) {
        DebugUtil.LogDebug(logTag, "phy unlockAchievements: " + id);
        if (apiClient != null && apiClient.isConnected()) {
            try {
                Games.Achievements.unlock(apiClient, id);
                dispatchPlayResult("GP_GAME_ACHIEVEMENTS", 0, id);
            } catch (SecurityException e) {
                DebugUtil.LogDebug(logTag, "phy unlockAchievements exception:");
                apiClient.disconnect();
                dispatchPlayResult("GP_GAME", 5, "");
            } catch (Exception e) {
                DebugUtil.LogDebug(logTag, "phy unlockAchievements exception ingnore:");
            }
        }
    }

    /**
     * The score arrives as a decimal string and is parsed before anything else: "1200" becomes
     * 1200L, while "12.5" or "" throws, and the method returns with nothing submitted or reported.
     */
    public void updateLeaderboardsData(String id, String stringpower) {
        long power = 0;
        try {
            power = Long.parseLong(stringpower);
        } catch (Exception e) {
            DebugUtil.LogException(logTag, e);
            return;
        }
        DebugUtil.LogDebug(logTag, "phy updateLeaderboardsData: " + id + "|| power: " + stringpower);
        DebugUtil.LogDebug(logTag, "phy updateLeaderboardsData: after convert-> " + power);

        if (apiClient != null && apiClient.isConnected()) {
            try {
                Games.Leaderboards.submitScore(apiClient, id, power);
                // Reports the original string rather than the parsed value, so "007" is reported
                // as "007" although 7 was submitted.
                dispatchPlayResult("GP_GAME_LEADERBOARD", 0, stringpower);
            } catch (SecurityException e) {
                DebugUtil.LogDebug(logTag, "phy updateLeaderboardsData exception:");
                apiClient.disconnect();
                dispatchPlayResult("GP_GAME", 5, "");
            } catch (Exception e) {
                DebugUtil.LogDebug(logTag, "phy updateLeaderboardsData exception ingnore:");
            }
        }
    }

    public void displayAchievements() {
        DebugUtil.LogDebug(logTag, "phy displayAchievements");
        if (apiClient != null && apiClient.isConnected()) {
            // The screen is started from this activity with request code 9005;
            // GooglePlusClient.onActivityResult acts only on 9001, so this result is not handled
            // there.
            if (activity == null) {
                DebugUtil.LogDebug(logTag, "Activity == null,Set Activity First!");
            } else {
                try {
                    activity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), 9005);
                } catch (SecurityException e) {
                    DebugUtil.LogException(logTag, e);
                    apiClient.disconnect();
                    dispatchPlayResult("GP_GAME", 5, "");
                } catch (Exception e) {
                    DebugUtil.LogException(logTag, e);
                    DebugUtil.LogDebug(logTag, "phy displayAchievements exception ingnore:");
                }
            }
        }

    }

    public void displayLeaderboard(String id) {
        DebugUtil.LogDebug(logTag, "phy displayLeaderboard ID" + id);
        if (apiClient != null && apiClient.isConnected()) {
            if (activity == null) {
                DebugUtil.LogDebug(logTag, "this.activity == null");
            } else {
                try {
                    // Opens the screen for the given leaderboard id with request code 9006, which
                    // GooglePlusClient.onActivityResult does not act on.
                    activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, id), 9006);
                } catch (SecurityException e) {
                    DebugUtil.LogDebug(logTag, "phy displayLeaderboard exception:");
                    apiClient.disconnect();
                    dispatchPlayResult("GP_GAME", 5, "");
                } catch (Exception e) {
                    DebugUtil.LogDebug(logTag, "phy displayLeaderboard exception ingnore:");
                }
            }
        }
    }

    /**
     * Static so any caller can report; arg carries the achievement id or score string, or "" for
     * GP_GAME errors.
     */
    public static void dispatchPlayResult(final String action, final int error, final String arg) {
        CommonUtils.queueOnGlThread(new Runnable() {

            public void run() {
                GooglePlusClient.handleGooglePlayResult(action, error, arg);
            }
        });
    }

    private static native void initJNI();

    /**
     * Native entry point: hops to the UI thread, where getInstance creates the singleton on first
     * use.
     */
    public static void unlockAchievementsJNI(final String id) {
        Runnable unlockrun = new Runnable() {

            public void run() {
                getInstance().unlockAchievement(id);
            }
        };
        CommonUtils.runOnUiThread(unlockrun);
    }

    /**
     * Same UI-thread hop; the score string is passed through unparsed.
     */
    public static void updateLeaderboardsDataJNI(final String id, final String stringpower) {
        Runnable updateLeaderboardsRun = new Runnable() {

            public void run() {
                getInstance().updateLeaderboardsData(id, stringpower);
            }
        };
        CommonUtils.runOnUiThread(updateLeaderboardsRun);
    }

    public static void displayAchievementsJNI() {
        Runnable displayAchievementsRun = new Runnable() {

            public void run() {
                getInstance().displayAchievements();
            }
        };
        CommonUtils.runOnUiThread(displayAchievementsRun);
    }

    /**
     * Same UI-thread hop, carrying the leaderboard id.
     */
    public static void displayLeaderboardJNI(final String id) {
        Runnable displayLeaderboardRun = new Runnable() {

            public void run() {
                getInstance().displayLeaderboard(id);
            }
        };
        CommonUtils.runOnUiThread(displayLeaderboardRun);
    }

}
