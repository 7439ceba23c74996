/*
 * Drives the engine-facing Facebook calls, plays the player's part on each sign-in, invite,
 * request and share screen, and checks the result line the engine receives. Each test calls an
 * interface method through asEngine, takes the screen the game started with screen(), answers it
 * with answer(), and waits for a handleFacebookResult line built by fb(). Login state lives in the
 * SDK's LoginManager across calls, so tests that need a session run signIn() first, and later
 * steps see the permissions it granted. Code 0 marks success and 1 a cancel; other codes appear
 * where a call lacks a login, arguments, a permission or a working Graph service.
 */
package com.minelor.social;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.minelor.GameHarness;
import com.minelor.facebook.FacebookAppEventLogger;
import com.minelor.facebook.FacebookInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

/** Jobs 26-30: the engine calls FacebookInterface; the player answers the sign-in and dialog screens. */
public class FacebookTest extends GameHarness {
    /**
     * Token expiry in milliseconds; the interface reports it in seconds, 2000000000000 / 1000 =
     * 2000000000, which still fits in an int.
     */
    private static final long EXPIRES_MS = 2000000000000L;

    @Override
    protected void beforeStart() {
        LoginManager.getInstance().logOut(); // the SDK keeps its token for the process
    }

    /**
     * Builds a result line up to its last argument, and callers append the rest:
     * fb("FACEBOOK_LOGIN", 0) + "null)" yields
     * FacebookInterface.handleFacebookResult("FACEBOOK_LOGIN", 0, null).
     */
    private static String fb(String action, int error) {
        return "FacebookInterface.handleFacebookResult(\"" + action + "\", " + error + ", ";
    }

    /** The screen the game started for a result, which must be of this action. */
    private IntentForResult screen(String action) {
        // Taking the next started-for-result activity removes it from the shadow's queue, so
        // successive calls see successive screens, and a later null proves that no further screen
        // was started.
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull("no screen started for " + action, started);
        assertEquals(action, started.intent.getAction());
        return started;
    }

    /** The player leaves the screen with this result, which the activity receives. */
    private void answer(IntentForResult screen, int resultCode, Intent data) {
        // The result is matched to the screen by its intent; idle() then runs so that the
        // activity's handling reaches the engine before the caller waits.
        shadowOf(game).receiveResult(screen.intent, resultCode, data);
        idle();
    }

    /**
     * The data a successful login screen returns: token, a fixed user id, the granted permissions
     * and the expiry; the permissions listed here are what later permission checks find.
     */
    private static Intent signedIn(String token, String... permissions) {
        return new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token)
                .putExtra(LoginManager.EXTRA_USER_ID, "42")
                .putExtra(LoginManager.EXTRA_PERMISSIONS, permissions)
                .putExtra(LoginManager.EXTRA_EXPIRES, EXPIRES_MS);
    }

    /**
     * A full login round trip with the given permissions, ending with an empty engine log so that
     * the caller's waits cannot match this login's success line.
     */
    private void signIn(String... permissions) throws Exception {
        asEngine(FacebookInterface::login);
        answer(screen(LoginManager.ACTION_LOGIN), RESULT_OK, signedIn("tok1", permissions));
        awaitEngine(fb("FACEBOOK_LOGIN", 0) + "null)");
        clearEngineLog();
    }

    private void assertNoFacebookResult() throws Exception {
        // Draining the GL thread first lets any queued engine call be logged before the log is
        // scanned, so a missing line means none was sent.
        drainGlThread();
        for (String line : engineLog()) {
            assertTrue(line, !line.startsWith("FacebookInterface.handleFacebookResult("));
        }
    }

    /**
     * A first login shows a read-kind screen asking only for email; the token and its expiry in
     * seconds are then readable, and logout resets them to null and 0.
     */
    @Test
    public void loginGivesTokenAndExpiryThenLogoutForgetsThem() throws Exception {
        asEngine(FacebookInterface::login);
        IntentForResult login = screen(LoginManager.ACTION_LOGIN);
        assertEquals(Arrays.asList("email"), login.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        assertEquals("read", login.intent.getStringExtra(LoginManager.EXTRA_KIND));
        answer(login, RESULT_OK, signedIn("tok1", "email", "public_profile"));
        awaitEngine(fb("FACEBOOK_LOGIN", 0) + "null)");
        assertEquals("tok1", FacebookInterface.getAccessToken());
        assertEquals((int) (EXPIRES_MS / 1000), FacebookInterface.getTokenExpiration());

        // Already logged in: success at once, no screen.
        clearEngineLog();
        asEngine(FacebookInterface::login);
        awaitEngine(fb("FACEBOOK_LOGIN", 0) + "null)");
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        asEngine(FacebookInterface::logout);
        assertNull(FacebookInterface.getAccessToken());
        assertEquals(0, FacebookInterface.getTokenExpiration());
    }

    /**
     * A cancelled screen reports code 1, while an OK result carrying no token reports code 4 and
     * leaves no token stored.
     */
    @Test
    public void loginCancelledOrFailedReachesTheEngine() throws Exception {
        asEngine(FacebookInterface::login);
        answer(screen(LoginManager.ACTION_LOGIN), RESULT_CANCELED, null);
        awaitEngine(fb("FACEBOOK_LOGIN", 1) + "null)");

        asEngine(FacebookInterface::login);
        answer(screen(LoginManager.ACTION_LOGIN), RESULT_OK, new Intent()); // no token
        awaitEngine(fb("FACEBOOK_LOGIN", 4) + "null)");
        assertNull(FacebookInterface.getAccessToken());
    }

    /**
     * Switching user drops the current token before the login screen is answered, and the success
     * line carries the switch-user action rather than the login one.
     */
    @Test
    public void switchUserLogsOutAndSignsInAnother() throws Exception {
        signIn("email");
        asEngine(FacebookInterface::switchuser);
        IntentForResult login = screen(LoginManager.ACTION_LOGIN);
        assertNull(FacebookInterface.getAccessToken());
        answer(login, RESULT_OK, signedIn("tok2", "email"));
        awaitEngine(fb("FACEBOOK_SWITCHUSER", 0) + "null)");
        assertEquals("tok2", FacebookInterface.getAccessToken());
    }

    /**
     * Without a session the Graph queries report code 2 at once, but a game request produces
     * neither a result line nor a screen.
     */
    @Test
    public void queriesWithoutLoginAnswerNeedLogin() throws Exception {
        asEngine(FacebookInterface::getUserInfo);
        awaitEngine(fb("FACEBOOK_GET_USER_INFO", 2) + "null)");
        asEngine(FacebookInterface::getInvitableFriends);
        awaitEngine(fb("FACEBOOK_GET_INVITABLE_FRIENDS", 2) + "null)");
        clearEngineLog();
        asEngine(() -> FacebookInterface.sendGameRequest("7", "send", "o", "m", "t"));
        assertNoFacebookResult();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    /**
     * No Graph service runs here, so each query ends with code 4; the logged request shows which
     * fields and paths were asked for.
     */
    @Test
    public void graphQueriesAskTheGraphAndAnswerTheEngine() throws Exception {
        signIn("email");
        asEngine(FacebookInterface::getUserInfo);
        awaitEngine(fb("FACEBOOK_GET_USER_INFO", 4) + "null)"); // no Graph service here
        assertLogged("FacebookSdk", "executeAsync(GET me, Bundle[{fields=id,name,picture.width(160).height(160),email}])");
        asEngine(FacebookInterface::getInvitableFriends);
        awaitEngine(fb("FACEBOOK_GET_INVITABLE_FRIENDS", 4) + "null)");
        assertLogged("FacebookSdk", "executeAsync(GET /me/invitable_friends, Bundle[{limit=100}])");

        // Friends in game first asks for user_friends; a cancel is its answer.
        asEngine(FacebookInterface::getFriendsInGame);
        IntentForResult login = screen(LoginManager.ACTION_LOGIN);
        assertEquals(Arrays.asList("user_friends"), login.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        answer(login, RESULT_CANCELED, null);
        awaitEngine(fb("FACEBOOK_GET_FRIENDS_IN_GAME", 1) + "null)");
        // A cancelled permission screen stops the friends query from being sent at all.
        assertTrue(logs("FacebookSdk").toString(), !logs("FacebookSdk").toString().contains("GET me/friends"));

        // Granting user_friends on the screen lets the same call go on to query me/friends.
        asEngine(FacebookInterface::getFriendsInGame);
        answer(screen(LoginManager.ACTION_LOGIN), RESULT_OK, signedIn("tok1", "email", "user_friends"));
        awaitEngine(fb("FACEBOOK_GET_FRIENDS_IN_GAME", 4) + "null)");
        assertLogged("FacebookSdk", "GET me/friends");

        // With user_friends granted the query runs without a screen.
        clearEngineLog();
        asEngine(FacebookInterface::getFriendsInGame);
        awaitEngine(fb("FACEBOOK_GET_FRIENDS_IN_GAME", 4) + "null)");
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    /**
     * An invite needs an app link: a null link reports code 3 without a screen, while a given link
     * is passed to the dialog.
     */
    @Test
    public void appInviteResults() throws Exception {
        asEngine(() -> FacebookInterface.inviteFriends(null, "http://127.0.0.1/p.png"));
        awaitEngine(fb("FACEBOOK_INVITE_FRIENDS", 3) + "null)");

        asEngine(() -> FacebookInterface.inviteFriends("http://127.0.0.1/app", null));
        IntentForResult invite = screen(AppInviteDialog.ACTION_APP_INVITE);
        assertEquals("http://127.0.0.1/app", invite.intent.getStringExtra("applink_url"));
        answer(invite, RESULT_OK, new Intent().putExtra("didComplete", true));
        // awaitEngine returns the matched line, so this checks that the dialog's result extras
        // reach the engine as text.
        assertTrue(awaitEngine(fb("FACEBOOK_INVITE_FRIENDS", 0)).contains("didComplete=true"));

        asEngine(() -> FacebookInterface.inviteFriends("http://127.0.0.1/app", null));
        answer(screen(AppInviteDialog.ACTION_APP_INVITE), RESULT_CANCELED, null);
        awaitEngine(fb("FACEBOOK_INVITE_FRIENDS", 1) + "null)");
    }

    /**
     * The action name is upper-cased into the dialog's action type along with the object id, and
     * the request id from the answer is passed on quoted.
     */
    @Test
    public void gameRequestResults() throws Exception {
        signIn("email");
        asEngine(() -> FacebookInterface.sendGameRequest("7", "askfor", "life", "Help!", "Lives"));
        IntentForResult request = screen(GameRequestDialog.ACTION_GAME_REQUEST);
        assertEquals("ASKFOR", request.intent.getStringExtra("action_type"));
        assertEquals("life", request.intent.getStringExtra("object_id"));
        answer(request, RESULT_OK, new Intent().putExtra("request", "r99"));
        awaitEngine(fb("FACEBOOK_SEND_GAME_REQUEST", 0) + "\"r99\")");

        // An unknown action sends a plain request; success without a request id is a failure.
        asEngine(() -> FacebookInterface.sendGameRequest("7", "gift", "life", "Hi", "T"));
        request = screen(GameRequestDialog.ACTION_GAME_REQUEST);
        assertNull(request.intent.getStringExtra("action_type"));
        assertNull(request.intent.getStringExtra("object_id"));
        answer(request, RESULT_OK, new Intent());
        awaitEngine(fb("FACEBOOK_SEND_GAME_REQUEST", 4) + "null)");

        asEngine(() -> FacebookInterface.sendGameRequest("7", "send", "o", "m", "t"));
        answer(screen(GameRequestDialog.ACTION_GAME_REQUEST), RESULT_CANCELED, null);
        awaitEngine(fb("FACEBOOK_SEND_GAME_REQUEST", 1) + "null)");
    }

    /**
     * Share parameters as the share call reads them; SHOW_PREVIEW "TRUE" picks the share dialog,
     * and another value or none takes the feed path.
     */
    private static Bundle link(String preview) {
        Bundle params = new Bundle();
        params.putString("SHOW_PREVIEW", preview);
        params.putString("TITLE", "Title");
        params.putString("DESCRIPTION", "Text");
        params.putString("URL", "http://127.0.0.1/game");
        params.putString("IMAGE", "http://127.0.0.1/i.png");
        return params;
    }

    /**
     * On the dialog path a post id is passed on quoted, an OK result without one reports code 1
     * like a cancel, and a "photo" share type reports code 3 without a screen.
     */
    @Test
    public void shareThroughTheDialogOrTheFeed() throws Exception {
        asEngine(() -> FacebookInterface.share("links", link("TRUE")));
        IntentForResult share = screen(ShareDialog.ACTION_SHARE);
        assertEquals("http://127.0.0.1/game", share.intent.getStringExtra("url"));
        answer(share, RESULT_OK, new Intent().putExtra("post_id", "p1"));
        awaitEngine(fb("FACEBOOK_SHARE", 0) + "\"p1\")");

        asEngine(() -> FacebookInterface.share("links", link("TRUE")));
        answer(screen(ShareDialog.ACTION_SHARE), RESULT_OK, new Intent()); // no post id
        awaitEngine(fb("FACEBOOK_SHARE", 1) + "null)");

        asEngine(() -> FacebookInterface.share("photo", link("TRUE")));
        awaitEngine(fb("FACEBOOK_SHARE", 3) + "null)");

        // The feed needs publish_actions, then posts to /me/feed (no Graph here: an error).
        asEngine(() -> FacebookInterface.share("links", link("FALSE")));
        // Without a session holding publish_actions the feed share reports code 5.
        awaitEngine(fb("FACEBOOK_SHARE", 5) + "null)");
        signIn("publish_actions");
        asEngine(() -> FacebookInterface.share("links", link("FALSE")));
        awaitEngine(fb("FACEBOOK_SHARE", 4) + "null)");
        assertLogged("FacebookSdk", "executeAsync(POST /me/feed");
    }

    /**
     * A missing SHOW_PREVIEW key behaves like "FALSE": code 5 until publish_actions is granted,
     * then a POST to /me/feed.
     */
    @Test
    public void shareWithoutShowPreviewIsAFeedShare() throws Exception {
        Bundle params = link("TRUE");
        params.remove("SHOW_PREVIEW");
        asEngine(() -> FacebookInterface.share("links", params));
        awaitEngine(fb("FACEBOOK_SHARE", 5) + "null)");
        signIn("publish_actions");
        asEngine(() -> FacebookInterface.share("links", params));
        awaitEngine(fb("FACEBOOK_SHARE", 4) + "null)");
        assertLogged("FacebookSdk", "executeAsync(POST /me/feed");
    }

    /**
     * A permission already granted answers 0 with its name and no screen; a missing read
     * permission opens a read-kind screen, and once it is granted a user info query also runs,
     * failing here with code 4; publish permissions use a publish-kind screen.
     */
    @Test
    public void grantReadOrPublishPermissionThenUserInfo() throws Exception {
        signIn("email");
        asEngine(() -> FacebookInterface.grantPermission("email"));
        awaitEngine(fb("FACEBOOK_GRANT_PERMISSION", 0) + "\"email\")");
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        asEngine(() -> FacebookInterface.grantPermission("user_friends"));
        IntentForResult login = screen(LoginManager.ACTION_LOGIN);
        assertEquals("read", login.intent.getStringExtra(LoginManager.EXTRA_KIND));
        answer(login, RESULT_OK, signedIn("tok1", "email", "user_friends"));
        awaitEngine(fb("FACEBOOK_GRANT_PERMISSION", 0) + "\"user_friends\")");
        awaitEngine(fb("FACEBOOK_GET_USER_INFO", 4) + "null)");
        assertTrue(FacebookInterface.checkPermission("user_friends"));

        asEngine(() -> FacebookInterface.grantPermission("publish_actions"));
        login = screen(LoginManager.ACTION_LOGIN);
        assertEquals("publish", login.intent.getStringExtra(LoginManager.EXTRA_KIND));
        answer(login, RESULT_CANCELED, null);
        awaitEngine(fb("FACEBOOK_GRANT_PERMISSION", 1) + "\"publish_actions\")");
    }

    /**
     * logEvnet logs only the event name when no value is flagged, adds the value when the flag is
     * true, and with parameters logs the value as 0.0 together with the bundle.
     */
    @Test
    public void appEventsWithAndWithoutValueAndParameters() throws Exception {
        Bundle params = new Bundle();
        params.putString("level", "3");
        asEngine(() -> {
            FacebookAppEventLogger.logEvnet("tutorial", false, 0, null);
            FacebookAppEventLogger.logEvnet("buy", true, 2.5, null);
            FacebookAppEventLogger.logEvnet("quest", false, 0, params);
        });
        assertLogged("FacebookSdk", "logEvent(tutorial)");
        assertLogged("FacebookSdk", "logEvent(buy, 2.5)");
        assertLogged("FacebookSdk", "logEvent(quest, 0.0, Bundle[{level=3}])");
    }
}
