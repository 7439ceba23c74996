/*
 * Bridges native game code to the Facebook SDK. Each public static entry point checks login or
 * permission state, then usually hops to the UI thread through GameAppInfo's main activity and
 * starts a login, a Graph API request or a dialog. Every outcome is reported back through the
 * native handleFacebookResult as an action tag, an error code and a payload, which is often the
 * raw JSON response text. One CallbackManager is shared by all login and dialog flows. The host
 * must call GameAppInfo.setMainActivity before use and forward onActivityResult to
 * handleActivityResult, or those callbacks never fire.
 */
package com.minelor.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookInterface {
    private static final String TAG="FBInterface";
    /**
     * Codes passed as the int argument of handleFacebookResult, from 0 for success to 5 for a
     * missing permission; the native side must use the same numbering.
     */
    private static int FB_ERROR_NO_ERROR = 0;
    private static int FB_ERROR_USER_CANCELLED = 1;
    private static int FB_ERROR_NEED_LOGIN = 2;
    private static int FB_ERROR_PARAMS_ERROR = 3;
    private static int FB_ERROR_OTHER_ERROR = 4;
    private static int FB_ERROR_PERMISSION_DENIED=5;

    /**
     * Action tags that tell the native side which request a result belongs to. FB_SHARE_LINKS is
     * different: it is the only content type shareInner accepts, not a result tag.
     */
    private static final String FB_LOGIN = "FACEBOOK_LOGIN";
    private static final String FB_SWITCHUSER = "FACEBOOK_SWITCHUSER";
    private static final String FB_LOGOUT = "FACEBOOK_LOGOUT";
    private static final String FB_GET_USER_INFO = "FACEBOOK_GET_USER_INFO";
    private static final String FB_GET_INVITABLE_FRIENDS = "FACEBOOK_GET_INVITABLE_FRIENDS";
    private static final String FB_INVITE_FRIENDS = "FACEBOOK_INVITE_FRIENDS";
    private static final String FB_GET_FRIENDS_IN_GAME = "FACEBOOK_GET_FRIENDS_IN_GAME";
    private static final String FB_SEND_GAME_REQUEST = "FACEBOOK_SEND_GAME_REQUEST";
    private static final String FB_SHARE = "FACEBOOK_SHARE";
    private static final String FB_SHARE_LINKS = "links";
    private static final String FB_GRANT_PERMISSION = "FACEBOOK_GRANT_PERMISSION";


    /**
     * Graph path queried by getInvitableFriendsInner, relative to the current user.
     */
    private static final String INVITABLE_FRIENDS = "/me/invitable_friends";

    /**
     * Shared by the login, invite, game request and share flows. The SDK delivers their results
     * through onActivityResult, which reaches this manager only via handleActivityResult.
     */
    private static final CallbackManager callback_manager = CallbackManager.Factory.create();



    public static void initFacebookSdk() {
        if(!FacebookSdk.isInitialized()) {
        }
    }

    /**
     * With a token already present, success is reported at once on the calling thread and no UI is
     * shown. Otherwise login runs on the UI thread because it launches an activity or dialog.
     */
    public static void login() {
        if(checkLogin()) {
            Log.d(TAG, "already login");
            handleFacebookResult(FB_LOGIN, FB_ERROR_NO_ERROR, null);
        } else {
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    loginInner(GameAppInfo.getMainActivity());

                }
            });
        }
    }

    /**
     * NATIVE_WITH_FALLBACK prefers the installed Facebook app and falls back to web login. Each
     * outcome reports FB_LOGIN with a null payload, so the caller must read the token afterwards
     * with getAccessToken.
     */
    private static void loginInner(Activity main_activity) {
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);

        LoginManager.getInstance().registerCallback(callback_manager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "login facebook ok!");
                handleFacebookResult(FB_LOGIN, FB_ERROR_NO_ERROR, null);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "login facebook cancelled!");
                handleFacebookResult(FB_LOGIN, FB_ERROR_USER_CANCELLED, null);
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "login face book error:" + exception.toString());
                handleFacebookResult(FB_LOGIN, FB_ERROR_OTHER_ERROR, null);
            }
        });

        // Only "email" is requested at login; user_friends and publish scopes are asked for later
        // by getFriendsInGame and grantPermission.
        List<String> default_permissions = new ArrayList<String>();
        default_permissions.add("email");
        LoginManager.getInstance().logInWithReadPermissions(main_activity, default_permissions);
    }

    /**
     * Runs synchronously on the calling thread and reports nothing to native code in either
     * branch.
     */
    public static void logout() {
        if(!checkLogin()) {
            Log.d(TAG, "already logout!");
            return;
        } else {
            LoginManager.getInstance().logOut();
        }
    }

    public static void switchuser() {
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                switchuserInner(GameAppInfo.getMainActivity());

            }
        });
    }

    /**
     * Logging out first drops the current token, so the login flow starts without the previous
     * session. Results are tagged FB_SWITCHUSER instead of FB_LOGIN, which lets the native side
     * tell the two flows apart.
     */
    private static void switchuserInner(Activity main_activity) {
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);

        LoginManager.getInstance().registerCallback(callback_manager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "login facebook ok!");
                handleFacebookResult(FB_SWITCHUSER, FB_ERROR_NO_ERROR, null);
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "login facebook cancelled!");
                handleFacebookResult(FB_SWITCHUSER, FB_ERROR_USER_CANCELLED, null);
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "login face book error:" + exception.toString());
                handleFacebookResult(FB_SWITCHUSER, FB_ERROR_OTHER_ERROR, null);
            }
        });

        List<String> default_permissions = new ArrayList<String>();
        default_permissions.add("email");
        LoginManager.getInstance().logInWithReadPermissions(main_activity, default_permissions);
    }

    /**
     * Without a token, FB_ERROR_NEED_LOGIN is reported synchronously and no request is made.
     */
    public static void getUserInfo() {
        if(!checkLogin()) {
            Log.d(TAG, "get uesr info need login!");
            handleFacebookResult(FB_GET_USER_INFO, FB_ERROR_NEED_LOGIN, null);
        }
        else {
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getUserInfoInner();
                }
            });
        }
    }

    /**
     * On success the payload is the raw response string, not the parsed JSONObject, so the native
     * side parses it again. The fields ask for id, name, email and a 160 by 160 picture.
     */
    private static void getUserInfoInner() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                FacebookRequestError error = response.getError();
                if(error != null) {
                    Log.d(TAG, "get user info error: " + error.toString());
                    handleFacebookResult(FB_GET_USER_INFO, FB_ERROR_OTHER_ERROR, null);
                }
                else {
                    Log.d(TAG, "get user info success: " + response.getRawResponse());
                    handleFacebookResult(FB_GET_USER_INFO, FB_ERROR_NO_ERROR, response.getRawResponse());
                }
            }
        });
        Bundle params = new Bundle();
        params.putString("fields", "id,name,picture.width(160).height(160),email");
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Returns null when logged out; otherwise the current token string.
     */
    public static String getAccessToken() {
        if(!checkLogin()) {
            return null;
        }
        return AccessToken.getCurrentAccessToken().getToken();
    }

    /**
     * Returns 0 when logged out or when reading the expiry throws, so 0 means there is no usable
     * expiry.
     */
    public static int getTokenExpiration() {
        int expired_at = 0;
        if(!checkLogin()) {
            return expired_at;
        }
        try {
            // seconds since epoch
            expired_at = (int)Math.min(AccessToken.getCurrentAccessToken().getExpires().getTime() / 1000, Integer.MAX_VALUE);
        }catch (Exception e) {

        }

        return expired_at;
    }

    public static void getInvitableFriends() {
        if(!checkLogin()) {
            Log.d(TAG, "need login");
            handleFacebookResult(FB_GET_INVITABLE_FRIENDS, FB_ERROR_NEED_LOGIN, null);
        } else {
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getInvitableFriendsInner();
                }
            });
        }
    }

    private static void getInvitableFriendsInner() {
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), INVITABLE_FRIENDS, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d(TAG, "invitable friends: " + response.getRawResponse());
                // The raw JSON is forwarded unchanged with FB_ERROR_NO_ERROR; a failed request is
                // FB_ERROR_OTHER_ERROR.
                if(response.getError() != null) {
                    handleFacebookResult(FB_GET_INVITABLE_FRIENDS, FB_ERROR_OTHER_ERROR, null);
                }
                else {
                    handleFacebookResult(FB_GET_INVITABLE_FRIENDS, FB_ERROR_NO_ERROR, response.getRawResponse());
                }
            }
        });
        Bundle params = new Bundle();
        // Asks for at most 100 entries in one response. No further pages are requested, so any
        // paging data reaches native code only inside the raw JSON.
        params.putString("limit", "100");
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Only app_link is checked; a null preview_image_url is passed on to the builder unchanged.
     */
    public static void inviteFriends(final String app_link, final String preview_image_url) {
        if(app_link == null) {
            handleFacebookResult(FB_INVITE_FRIENDS, FB_ERROR_PARAMS_ERROR, null);
        } else {
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    inviteFriendsInner(app_link, preview_image_url);
                }
            });
        }
    }

    private static void inviteFriendsInner(String app_link, String preview_image_url) {
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(app_link)
                    .setPreviewImageUrl(preview_image_url)
                    .build();

            AppInviteDialog invite_dialog = new AppInviteDialog(GameAppInfo.getMainActivity());
            invite_dialog.registerCallback(callback_manager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {

                    Log.d(TAG, "invite success: " + result.getData().toString());
                    // The payload here is the result Bundle itself, not a JSON string as in the
                    // Graph request paths.
                    handleFacebookResult(FB_INVITE_FRIENDS,FB_ERROR_NO_ERROR, result.getData());
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d(TAG, "invite failed: " + e.toString());
                    handleFacebookResult(FB_INVITE_FRIENDS, FB_ERROR_OTHER_ERROR, null);
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "invite cancelled!");
                    handleFacebookResult(FB_INVITE_FRIENDS, FB_ERROR_USER_CANCELLED, null);
                }
            });
            invite_dialog.show(content);
        }
    }

    /**
     * Has no login check of its own. checkPermission returns false when logged out, so the
     * permission login below also signs the user in.
     */
    public static void getFriendsInGame() {
        GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getFriendsInGameInner();
            }
        });
    }

    private static void getFriendsInGameInner() {
        // With user_friends already granted, the friends query runs directly. Otherwise a login
        // that requests it runs first, and the query starts from that login's success callback.
        if(checkPermission("user_friends")) {
            getFriendsInGameInnerWithoutPermissionCheck();
        }
        else {
            // Success does not report anything itself; only the friends query that follows reports
            // under FB_GET_FRIENDS_IN_GAME.
            LoginManager.getInstance().registerCallback(callback_manager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d(TAG, "login facebook ok!");
                    getFriendsInGameInnerWithoutPermissionCheck();
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "login facebook cancelled!");
                    handleFacebookResult(FB_GET_FRIENDS_IN_GAME, FB_ERROR_USER_CANCELLED, null);
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d(TAG, "login face book error:" + exception.toString());
                    handleFacebookResult(FB_GET_FRIENDS_IN_GAME, FB_ERROR_OTHER_ERROR, null);
                }
            });
            List<String> permissions = new ArrayList<>();
            permissions.add("user_friends");
            LoginManager.getInstance().logInWithReadPermissions(GameAppInfo.getMainActivity(), permissions);
        }
    }

    private static void getFriendsInGameInnerWithoutPermissionCheck() {
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray array, GraphResponse response) {
                Log.d(TAG, "get friends respons: " + response.getRawResponse());

                if(response.getError() != null) {
                    handleFacebookResult(FB_GET_FRIENDS_IN_GAME, FB_ERROR_OTHER_ERROR, null);
                }
                else {
                    handleFacebookResult(FB_GET_FRIENDS_IN_GAME, FB_ERROR_NO_ERROR, response.getRawResponse());
                }
            }
        });
        // Asks for id, name, link and a 160 by 160 picture for each friend, at most 100 per
        // response; the raw JSON is forwarded unchanged.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,picture.width(160).height(160)");
        parameters.putString("limit", "100");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static void sendGameRequest(final String _user_id, final String _action, final String _object_id, final String _message, final String _title) {
        if(!checkLogin()) {
            Log.d(TAG, "need login");
        } else {
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendGameRequestInner(_user_id, _action, _object_id, _message, _title);
                }
            });
        }
    }

    private static void sendGameRequestInner(String user_id, String action, String object_id, String message, String title) {
        // The action is matched exactly and case-sensitively against "send", "askfor" and "turn";
        // any other string leaves action_type null. A null action throws on equals.
        GameRequestContent.ActionType action_type = null;
        if(action.equals("send")) {
            action_type = GameRequestContent.ActionType.SEND;
        }
        if(action.equals("askfor")) {
            action_type = GameRequestContent.ActionType.ASKFOR;
        }
        if(action.equals("turn")) {
            action_type = GameRequestContent.ActionType.TURN;
        }

        GameRequestContent content = null;
        // Without an action type, object_id is left out and a plain request is built; with one,
        // object_id is attached alongside it.
        if(action_type == null) {
            content = new GameRequestContent.Builder().setTo(user_id).setTitle(title).setMessage(message).build();

        } else {
            content = new GameRequestContent.Builder().setTo(user_id).setActionType(action_type).setObjectId(object_id).setTitle(title).setMessage(message).build();

        }
        GameRequestDialog request_dialog = new GameRequestDialog(GameAppInfo.getMainActivity());

        request_dialog.registerCallback(callback_manager, new FacebookCallback<GameRequestDialog.Result>() {

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.d(TAG, "send request success: " + result.getRequestId());
                // A success callback without a request id is reported as FB_ERROR_OTHER_ERROR.
                if(result.getRequestId() != null) {
                    handleFacebookResult(FB_SEND_GAME_REQUEST, FB_ERROR_NO_ERROR, result.getRequestId());

                } else {
                    handleFacebookResult(FB_SEND_GAME_REQUEST, FB_ERROR_OTHER_ERROR, null);

                }
            }

            @Override
            public void onError(FacebookException e) {
                Log.d(TAG, "send request error: " + e.toString());
                handleFacebookResult(FB_SEND_GAME_REQUEST, FB_ERROR_OTHER_ERROR, null);

            }

            @Override
            public void onCancel() {
                Log.d(TAG, "send request cancelled!");
                handleFacebookResult(FB_SEND_GAME_REQUEST, FB_ERROR_USER_CANCELLED, null);

            }
        });

        // When the dialog cannot show this content, a failure is reported at once and no UI
        // appears.
        if(request_dialog.canShow(content)) {
            request_dialog.show(content);
        } else {
            handleFacebookResult(FB_SEND_GAME_REQUEST, FB_ERROR_OTHER_ERROR, null);
        }
    }

    /**
     * _params must not be null, since getString is called on it before any other check.
     */
    public static void share(final String _content_type, final Bundle _params) {
        // SHOW_PREVIEW must be exactly "TRUE" to take the dialog path, which needs no publish
        // permission. Any other value, or none, posts straight to the feed and requires
        // publish_actions to already be granted.
        if("TRUE".equals(_params.getString("SHOW_PREVIEW")) || checkPermission("publish_actions")) {
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    shareInner(_content_type, _params);
                }
            });
        }
        else {
            handleFacebookResult(FB_SHARE, FB_ERROR_PERMISSION_DENIED, null);
        }
    }

    private static void shareInner(String content_type, Bundle params) {
        // Only the "links" content type is handled. This check runs on the UI thread, so the
        // parameter error is reported from there rather than from share.
        if(!content_type.equals(FB_SHARE_LINKS)) {
            Log.d(TAG, "param error!");
            handleFacebookResult(FB_SHARE, FB_ERROR_PARAMS_ERROR, null);
            return;
        }

        // The bundle keys are upper-case, and any missing key yields null.
        String title = params.getString("TITLE");
        String description = params.getString("DESCRIPTION");
        String url = params.getString("URL");
        String image = params.getString("IMAGE");
        String caption = params.getString("CAPTION");
        String message = params.getString("MESSAGE");
        if("TRUE".equals(params.getString("SHOW_PREVIEW"))) {
            ShareDialog dialog = new ShareDialog(GameAppInfo.getMainActivity());
            dialog.registerCallback(callback_manager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d(TAG, "share success\u00fd\u00fd " + result.getPostId());
                    // A successful dialog result with no post id is reported as a user cancel, not
                    // as success.
                    if(result.getPostId() != null) {
                        handleFacebookResult(FB_SHARE, FB_ERROR_NO_ERROR, result.getPostId());
                    }
                    else {
                        handleFacebookResult(FB_SHARE, FB_ERROR_USER_CANCELLED, null);
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d(TAG, "share failed: " + e.toString());
                    handleFacebookResult(FB_SHARE, FB_ERROR_OTHER_ERROR, null);
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "share cancelled!");
                    handleFacebookResult(FB_SHARE, FB_ERROR_USER_CANCELLED, null);
                }
            });
            // Any exception from building the link content or showing the dialog is caught here
            // and reported as FB_ERROR_OTHER_ERROR instead of escaping the UI-thread runnable.
            try {
                dialog.show(new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(description)
                        .setContentUrl(Uri.parse(url))
                        .setImageUrl(Uri.parse(image))
                        .build());
            }catch (Exception e) {
                Log.e(TAG, "share link failed:" + e.getMessage());
                handleFacebookResult(FB_SHARE, FB_ERROR_OTHER_ERROR, null);
            }
        } else {
            // The no-preview path posts straight to /me/feed with a Graph POST. It maps the
            // upper-case bundle keys onto Graph field names, and MESSAGE and CAPTION are used only
            // here.
            Bundle feed_params = new Bundle();
            feed_params.putString("picture", image);
            feed_params.putString("description", description);
            feed_params.putString("name", title);
            feed_params.putString("caption", caption);
            feed_params.putString("link", url);
            feed_params.putString("message", message);
            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/feed", feed_params, HttpMethod.POST, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // An error response that leaves the JSON null, or a response without "id",
                    // throws inside this block and is reported as FB_ERROR_OTHER_ERROR. On success
                    // the payload is the raw "id" value as an Object.
                    try {
                        JSONObject json = response.getJSONObject();
                        Log.d(TAG, json.toString());
                        handleFacebookResult(FB_SHARE, FB_ERROR_NO_ERROR, json.get("id"));
                    }catch (Exception e) {
                        handleFacebookResult(FB_SHARE, FB_ERROR_OTHER_ERROR, null);
                        e.printStackTrace();
                    }

                }
            });
            request.executeAsync();
        }
    }

    /**
     * Must be called from the host activity's onActivityResult. Without it, no login or dialog
     * flow registered on callback_manager ever reports back.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callback_manager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * "Logged in" means only that a current token exists; its expiry is not checked here.
     */
    public static boolean checkLogin() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Returns true only for an exact, case-sensitive match in the granted permission set, and
     * false when logged out.
     */
    public static boolean checkPermission(String scope_name) {
        if(checkLogin()) {
            Set<String> current_permissions = AccessToken.getCurrentAccessToken().getPermissions();
            for(String permission : current_permissions) {
                if(scope_name.equals(permission)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * An already granted scope reports success synchronously, with the scope name as the payload.
     */
    public static void grantPermission(final String _scope_name) {
        if(checkPermission(_scope_name)) {
            handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_NO_ERROR, _scope_name);
        } else {
            GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    grantPermissionInner(_scope_name);
                }
            });
        }
    }

    /**
     * Each outcome carries scope_name as its payload. Success also calls getUserInfo, so
     * FB_GRANT_PERMISSION arrives first and FB_GET_USER_INFO arrives later.
     */
    private static void grantPermissionInner(final String scope_name) {
        LoginManager.getInstance().registerCallback(callback_manager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "login facebook ok!");
                handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_NO_ERROR, scope_name);
                getUserInfo();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "login facebook cancelled!");
                handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_USER_CANCELLED, scope_name);
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "login face book error:" + exception.toString());
                handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_OTHER_ERROR, scope_name);
            }
        });
        List<String> permission_list = new ArrayList<>();
        permission_list.add(scope_name);

        // These three scopes are requested as read permissions and any other name as a publish
        // permission; share relies on this for publish_actions.
        if(scope_name.equals("public_profile") || scope_name.equals("user_friends") || scope_name.equals("email")) {
            LoginManager.getInstance().logInWithReadPermissions(GameAppInfo.getMainActivity(), permission_list);
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(GameAppInfo.getMainActivity(), permission_list);
        }
    }

    /**
     * Implemented in native code through JNI, and every result path ends here. It is called on
     * whichever thread reports: the calling thread for synchronous checks, otherwise the thread
     * running the SDK callback.
     */
    private static native void handleFacebookResult(String action, int error, Object result);
}
