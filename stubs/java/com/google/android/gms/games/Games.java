/* Stand-in for Google Play Games (Games): records (logs) achievements and scores and gives the screens' intents; no service here. */
package com.google.android.gms.games;

import android.accounts.Account;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
    private static final String TAG = "PlayServices";
    private static final String GMS_PACKAGE = "com.google.android.gms";

    public static final GoogleApiClient.Api API = new GoogleApiClient.Api("Games.API");
    public static final GoogleApiClient.Scope SCOPE_GAMES = new GoogleApiClient.Scope("https://www.googleapis.com/auth/games");

    static Account requireAccount(GoogleApiClient client) {
        Account account = client.getConnectedAccount();
        if (account == null) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        return account;
    }

    static Intent screen(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(GMS_PACKAGE);
        return intent;
    }

    public static final class Achievements {
        /**
         * Only logs the unlock; the real Play Games client sends it to the Games service for the
         * signed-in player.
         */
        public static void unlock(GoogleApiClient client, String id) {
            Account account = requireAccount(client);
            Log.i(TAG, "Achievements.unlock(" + account.name + ", " + id + ")");
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            requireAccount(client);
            Log.i(TAG, "Achievements.getAchievementsIntent()");
            return screen("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }

    public static final class Leaderboards {
        /**
         * Only logs the score; the real call submits it to the Games service leaderboard.
         */
        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Account account = requireAccount(client);
            Log.i(TAG, "Leaderboards.submitScore(" + account.name + ", " + leaderboardId + ", " + score + ")");
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            requireAccount(client);
            Log.i(TAG, "Leaderboards.getLeaderboardIntent(" + leaderboardId + ")");
            Intent intent = screen("com.google.android.gms.games.VIEW_LEADERBOARD");
            intent.putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
            return intent;
        }
    }
}
