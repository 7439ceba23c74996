/*
 * Exercises push registration and messages, remote config, Google sign-in and Play Games calls,
 * checking what reaches the engine and the logs. A Play services package is installed before each
 * test unless the test's name contains "WithoutPlayServices", so one test can check that push and
 * sign-in stay idle without it. Engine calls go through asEngine and answers are awaited as engine
 * lines. Sign-in state persists across calls, so the game tests run signIn() first. Fetched remote
 * config values are static and are reset after every test.
 */
package com.minelor.social;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.minelor.GameHarness;
import com.minelor.engine.google.fcm.FCMListenerService;
import com.minelor.engine.google.fcm.FCMRegistrationIntentService;
import com.minelor.engine.utils.firebase.FireBaseUtils;
import com.minelor.engine.utils.sdk.GoogleGameSupport;
import com.minelor.engine.utils.sdk.GooglePlusClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 22-25: push, remote config, Google sign-in, Play Games. */
public class GoogleTest extends GameHarness {
    /**
     * Prefix of every sign-in result line; callers append the code and the quoted payload.
     */
    private static final String LOGIN = "GooglePlusClient.handleGooglePlayResult(\"GOOGLEPLUS_LOGIN\", ";
    /**
     * Gives beforeStart the running test's method name.
     */
    @Rule
    public final TestName name = new TestName();

    @Override
    protected void beforeStart() {
        // Tests named WithoutPlayServices skip this step, so the game starts as if Play services
        // were missing.
        if (!name.getMethodName().contains("WithoutPlayServices")) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(app().getPackageManager()).installPackage(gms);
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs after each test so that values fetched in one test do not carry into the next.
     */
    @After
    public void noFetchedValues() {
        FirebaseRemoteConfig.setFetchedValuesForTest(null);
    }

    private void addAccount(String name) {
        // Only accounts of type com.google are added, the kind the sign-in tests expect to be
        // picked up.
        shadowOf(AccountManager.get(app())).addAccount(new Account(name, "com.google"));
    }

    /**
     * At start the game launched the registration service and registered for RegistrationSuccess;
     * running that service by hand must broadcast the token exactly once and send the same
     * non-empty token to the engine with true.
     */
    @Test
    public void pushTokenReachesTheEngineAndFcmUtils() throws Exception {
        Intent service = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(FCMRegistrationIntentService.class.getName(), service.getComponent().getClassName());
        assertLogged("SupportLib", "IntentFilter[RegistrationSuccess]");
        final List<String> tokens = new ArrayList<>();
        LocalBroadcastManager.getInstance(game).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tokens.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("RegistrationSuccess"));

        // handleIntent runs the service's work on the test thread, with the intent the game itself
        // started.
        Robolectric.buildIntentService(FCMRegistrationIntentService.class, service).create().handleIntent();
        String line = awaitEngine("CommonUtils.sendGCMTokenToGS(");
        assertEquals(1, tokens.size());
        assertEquals("CommonUtils.sendGCMTokenToGS(\"" + tokens.get(0) + "\", true)", line);
        assertTrue(tokens.get(0).length() > 0);
    }

    /**
     * Without Play services no service is started and FCMUtils logs the reason; even with an
     * account present, sign-in sends no result and never connects.
     */
    @Test
    public void signInAndPushWithoutPlayServicesDoNothing() throws Exception {
        assertNull(shadowOf(game.getApplication()).getNextStartedService());
        assertLogged("FCMUtils", "do not find available GooglePlayServices");
        addAccount("player@example.com");
        asEngine(() -> GooglePlusClient.SigninGooglePlusJNI(0));
        drainGlThread();
        assertFalse(String.valueOf(engineLog()), String.valueOf(engineLog()).contains("handleGooglePlayResult"));
        assertFalse(logs("PlayServices").contains("connect()"));
    }

    /**
     * Base64 without line breaks, then URL-encoded: the form the listener reads from the message
     * and url extras.
     */
    private static String encode(String text) throws Exception {
        String base64 = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return URLEncoder.encode(base64, "UTF-8");
    }

    private void receive(Intent message) {
        // startCommand(0, 1) passes no flags and start id 1, delivering the intent as a started
        // service.
        Robolectric.buildService(FCMListenerService.class, message).create().startCommand(0, 1);
        idle();
    }

    /**
     * An empty message or a url alone shows nothing; a message has its tags stripped before
     * display, its url becomes the click target, and a message without a url opens the game's own
     * package.
     */
    @Test
    public void pushMessageShowsDecodedNotification() throws Exception {
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        receive(new Intent().putExtra("message", ""));
        receive(new Intent().putExtra("url", encode("http://127.0.0.1/x")));
        assertNull(shadowOf(manager).getNotification(10010));

        // "Ÿ>" is "xbg+", sent once URL-encoded and once with the '+' left raw.
        receive(new Intent().putExtra("message", encode("Build <b>done</b> Ÿ>"))
                .putExtra("url", encode("http://127.0.0.1/x")));
        Notification shown = shadowOf(manager).getNotification(10010);
        assertNotNull(shown);
        assertEquals("Build done Ÿ>", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("http://127.0.0.1/x", click.getDataString());

        // Plain Base64 of these bytes contains '+', which URL decoding would turn into a space, so
        // this checks that the listener still recovers the text.
        String raw = Base64.encodeToString("Ÿ>".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertTrue(raw.contains("+"));
        receive(new Intent().putExtra("message", raw));
        shown = shadowOf(manager).getNotification(10010);
        assertEquals("Ÿ>", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(game.getPackageName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getPackageName());
    }

    /**
     * The spend type reaches the engine as 0 when the fetch fails, 1 for a fetched "true" and 2
     * for "false"; clearing the log between calls keeps each wait on the newest answer.
     */
    @Test
    public void remoteConfigUserSpendTypeReachesTheEngine() throws Exception {
        asEngine(FireBaseUtils::GetUserSpendType); // no service: fetch fails
        awaitEngine("FireBaseUtils.OnGetUserSpendType(0)");
        clearEngineLog();
        FirebaseRemoteConfig.setFetchedValuesForTest(Collections.singletonMap("user_will_spend", "true"));
        asEngine(FireBaseUtils::GetUserSpendType);
        awaitEngine("FireBaseUtils.OnGetUserSpendType(1)");
        clearEngineLog();
        FirebaseRemoteConfig.setFetchedValuesForTest(Collections.singletonMap("user_will_spend", "false"));
        asEngine(FireBaseUtils::GetUserSpendType);
        awaitEngine("FireBaseUtils.OnGetUserSpendType(2)");
    }

    /**
     * The payload joins fields with '^': two fixed none values, then the account name and the part
     * of it before '@'.
     */
    private void signIn() throws Exception {
        addAccount("player@example.com");
        asEngine(() -> GooglePlusClient.SigninGooglePlusJNI(0));
        awaitEngine(LOGIN + "0, \"none^none_token^player@example.com^player\")");
        clearEngineLog();
    }

    /**
     * A repeat sign-in returns the same payload; after sign-out the default account is cleared and
     * Play Games calls are dropped with no engine line.
     */
    @Test
    public void signInWithAnAccountThenSignOut() throws Exception {
        signIn();
        assertTrue(GooglePlusClient.GetIsLoginedJNI());
        // Already signed in: the same payload again.
        asEngine(() -> GooglePlusClient.SigninGooglePlusJNI(0));
        awaitEngine(LOGIN + "0, \"none^none_token^player@example.com^player\")");

        asEngine(GooglePlusClient::SignoutGooglePlusJNI);
        assertLogged("PlayServices", "AccountApi.clearDefaultAccount()");
        assertFalse(GooglePlusClient.GetIsLoginedJNI());
        clearEngineLog();
        asEngine(() -> GoogleGameSupport.unlockAchievementsJNI("ach1")); // not connected: nothing
        drainGlThread();
        assertEquals(Collections.emptyList(), engineLog());
    }

    /**
     * With no account the game starts the add-account screen for a result; cancelling reports code
     * 1 with an empty payload, while adding an account before returning OK completes sign-in with
     * that account.
     */
    @Test
    public void signInWithoutAnAccountGoesThroughTheResolutionScreen() throws Exception {
        asEngine(() -> GooglePlusClient.SigninGooglePlusJNI(0));
        IntentForResult resolution = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, resolution.intent.getAction());
        assertEquals(9001, resolution.requestCode);
        shadowOf(game).receiveResult(resolution.intent, RESULT_CANCELED, null);
        awaitEngine(LOGIN + "1, \"\")");

        // A new sign-in shows the screen again; the player adds an account there.
        clearEngineLog();
        asEngine(() -> GooglePlusClient.SigninGooglePlusJNI(0));
        resolution = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(resolution);
        addAccount("someone@example.com");
        shadowOf(game).receiveResult(resolution.intent, RESULT_OK, null);
        awaitEngine(LOGIN + "0, \"none^none_token^someone@example.com^someone\")");
    }

    /**
     * Unlocks and score submits report their id or score back with code 0; a score that is not a
     * whole number is neither submitted nor reported, and the display calls open the Play Games
     * screens with their own request codes.
     */
    @Test
    public void achievementsAndLeaderboards() throws Exception {
        signIn();
        asEngine(() -> GoogleGameSupport.unlockAchievementsJNI("ach1"));
        awaitEngine("GooglePlusClient.handleGooglePlayResult(\"GP_GAME_ACHIEVEMENTS\", 0, \"ach1\")");
        assertLogged("PlayServices", "Achievements.unlock(player@example.com, ach1)");
        asEngine(() -> GoogleGameSupport.updateLeaderboardsDataJNI("lb1", "12345"));
        awaitEngine("GooglePlusClient.handleGooglePlayResult(\"GP_GAME_LEADERBOARD\", 0, \"12345\")");
        assertLogged("PlayServices", "Leaderboards.submitScore(player@example.com, lb1, 12345)");
        clearEngineLog();
        asEngine(() -> GoogleGameSupport.updateLeaderboardsDataJNI("lb1", "12.5")); // not a score
        drainGlThread();
        assertEquals(Collections.emptyList(), engineLog());
        // No truncated form of 12.5 may have been submitted.
        assertFalse(logs("PlayServices").toString().contains("lb1, 12)"));

        asEngine(GoogleGameSupport::displayAchievementsJNI);
        IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
        assertEquals(9005, screen.requestCode);
        asEngine(() -> GoogleGameSupport.displayLeaderboardJNI("lb1"));
        screen = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", screen.intent.getAction());
        assertEquals("lb1", screen.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        assertEquals(9006, screen.requestCode);
    }
}
