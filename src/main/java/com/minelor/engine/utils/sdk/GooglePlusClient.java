/*
 * Manages sign-in to Google Play services, with Plus profile and Games access, for the native game
 * and reports outcomes back to it. createClient builds the GoogleApiClient with this object as its
 * callbacks and hands the same client and activity to GoogleGameSupport, so it must run before
 * sign-in or any game call. signIn connects; a failed connection starts a resolution activity with
 * request code 9001, whose result the host activity must pass to onActivityResult, which
 * reconnects or reports cancellation. On connect, fetchAccountInfo reads the current person on a
 * background thread and sends a "^"-joined payload to native handleGooglePlayResult on the GL
 * thread. isResolving and shouldResolve allow at most one resolution at a time, and none after the
 * user answers or the client connects.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

public class GooglePlusClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static String logTag = "TFF-GoogleClient";
    private Activity activity = null;
    private GoogleApiClient apiClient = null;
    public static GooglePlusClient instance = null;
    // True while a resolution activity for a failed connection has been started
    private boolean isResolving = false;
    // Whether a failed connection should still be resolved through the resolution activity
    private boolean shouldResolve = true;
    /**
     * Set to true only on the GL thread after account info is fetched; cleared by signOut; read by
     * GetIsLoginedJNI.
     */
    private boolean isLoggedIn = false;
    /**
     * Token from the last successful fetch; empty until then, and signOut leaves it unchanged.
     */
    private String userToken = "";
    /**
     * Chosen by each signIn. ENUM_NOCALLLUA_POPMSG shows error dialogs when services are
     * unavailable or a failure has no resolution, and suppresses the code 5 report when fetching
     * account info fails.
     */
    private SdkEnums.LoginPromptMode loginMode = SdkEnums.LoginPromptMode.ENUM_DONOTING;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Lazy singleton without locking; callers reach it from the UI thread, the GL thread and the
     * background task.
     */
    public static GooglePlusClient getInstance() {
        if (instance == null) {
            instance = new GooglePlusClient();
        }
        return instance;
    }

    /**
     * Builds the client but does not connect it; signIn does that.
     */
    public void createClient(Activity activity) {
        setActivity(activity);
        apiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Plus.API)
            .addScope(Plus.SCOPE_PLUS_PROFILE)
            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
            .build();
        GoogleGameSupport.getInstance().setActivity(activity);
        GoogleGameSupport.getInstance().setApiClient(apiClient);

        initJNI();
    }

    public void signIn(int arg) {
        DebugUtil.LogInfo(logTag, "login with arg =" + arg);
        // arg is an ordinal of LoginPromptMode: 0 gives ENUM_DONOTING, 1 gives
        // ENUM_NOCALLLUA_POPMSG, and any other value throws ArrayIndexOutOfBoundsException. It is
        // stored before checkPlayServices so that check already uses the new mode.
        loginMode = SdkEnums.LoginPromptMode.values()[arg];
        if (!checkPlayServices()) {
            return;
        }

        // Already connected: no new connect, but account info is fetched again so native code
        // still receives a login result.
        if (checkLogin()) {
            DebugUtil.LogInfo(logTag, "already login");
            fetchAccountInfo();
            return;
        }

        if (apiClient != null) {
            DebugUtil.LogInfo(logTag, "start connect to GoogleApiClient");
            // Resets the flags so this attempt may start one resolution even if an earlier attempt
            // ended with shouldResolve false.
            shouldResolve = true;
            isResolving = false;
            apiClient.connect();
        }
    }

    public void signOut() {
        // Acts only while connected; the default account is cleared while the client is still
        // connected, then it disconnects.
        if (checkLogin()) {
            Plus.AccountApi.clearDefaultAccount(apiClient);
            apiClient.disconnect();
            isLoggedIn = false;
        }
    }

    /**
     * Returns false for any status other than SUCCESS; only in ENUM_NOCALLLUA_POPMSG mode is the
     * Play services error dialog shown, with request code 0.
     */
    public boolean checkPlayServices() {
        DebugUtil.LogInfo(logTag, "GOOGLE_PLAY_SERVICES_PACKAGE=" + GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
        DebugUtil.LogInfo(logTag, "GOOGLE_PLAY_SERVICES_VERSION_CODE=" + GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        DebugUtil.LogInfo(logTag, "GOOGLE_PLAY_STORE_PACKAGE=" + GooglePlayServicesUtil.GOOGLE_PLAY_STORE_PACKAGE);
        boolean available = true;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (status == ConnectionResult.SUCCESS) {
            DebugUtil.LogInfo(logTag, "google play service is available on this device!");
        } else {
            if (loginMode == SdkEnums.LoginPromptMode.ENUM_NOCALLLUA_POPMSG) {
                GooglePlayServicesUtil
                    .getErrorDialog(status, getActivity(), 0)
                    .show();
            }

            DebugUtil.LogInfo(logTag, "google play service is not available on this device!");
            available = false;
        }
        return available;
    }

    /**
     * Login here means only that the client is connected; isLoggedIn is not consulted.
     */
    private boolean checkLogin() {
        if (apiClient != null && apiClient.isConnected()) {
            DebugUtil.LogInfo(logTag, " checkLogin -----> true ");
            return true;
        } else {
            DebugUtil.LogInfo(logTag, " checkLogin -----> false ");
            return false;
        }
    }

    /**
     * Logging only; it changes no state.
     */
    public void logLoginOnStart() {
        if (!checkLogin()) {
            DebugUtil.LogInfo(logTag, " onStart checkLogin false ");
        } else {
            DebugUtil.LogInfo(logTag, " onStart checkLogin true ");
        }
    }

    public void logLoginOnStop() {
        if (!checkLogin()) {
            DebugUtil.LogInfo(logTag, " onStop checkLogin false ");
        } else {
            DebugUtil.LogInfo(logTag, " onStop checkLogin true ");
        }
    }

    /**
     * Must be forwarded from the host activity. Only 9001 is handled: RESULT_OK reconnects;
     * RESULT_CANCELED sets shouldResolve false and reports code 1 without reconnecting; any other
     * result also sets shouldResolve false but reconnects, so a second failure is logged instead
     * of starting another resolution.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugUtil.LogDebug(logTag, "onActivityResult requestCode(" + requestCode + ") resultCode(" + resultCode + ") data:" + data);
        DebugUtil.LogDebug(logTag, "mGoogleApiClient isConnected = " + apiClient.isConnected());
        if (requestCode == 9001) {
            boolean handled = false;
            if (resultCode == Activity.RESULT_OK) {
                handled = true;
            } else {
                shouldResolve = false;
                if (resultCode == Activity.RESULT_CANCELED) {
                    // Show cancel by user
                    DebugUtil.LogDebug(logTag, "User Cancel Connect !!!");
                    notifyLoginResult("GOOGLEPLUS_LOGIN", 1, "");
                } else {
                    handled = true;
                }
            }
            // Reconnect unless the user cancelled the resolution
            if (handled) {
                isResolving = false;
                // Connects only when idle, so a connect already in progress is not started twice.
                if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                    apiClient.connect();
                }
            }
        }
    }

    /**
     * Called by the client when a connect fails. Nothing is attempted while a resolution is
     * running or after shouldResolve was cleared.
     */
    public void onConnectionFailed(ConnectionResult connectionResult) {
        DebugUtil.LogInfo(logTag, "onConnectionFailed:" + connectionResult);

        if (!isResolving && shouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    DebugUtil.LogInfo(logTag, "connectionResult startResolutionForResult errorCode=" + connectionResult.getErrorCode());

                    if (connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
                        connectionResult.startResolutionForResult(this.getActivity(), 9001);
                        // isResolving is set only after the resolution activity starts, so a send
                        // failure leaves it false.
                        isResolving = true;
                    } else {
                        connectionResult.startResolutionForResult(this.getActivity(), 9001);
                        isResolving = true;
                    }
                } catch (IntentSender.SendIntentException e) {
                    DebugUtil.LogException(logTag, e);
                    DebugUtil.LogInfo(logTag, "startResolutionForResult SendIntentException:" + e.getMessage());
                    isResolving = false;
                    apiClient.connect();
                }
            } else {
                // Without a resolution, only ENUM_NOCALLLUA_POPMSG mode shows a dialog; in neither
                // mode is a result reported to native code.
                if (loginMode == SdkEnums.LoginPromptMode.ENUM_NOCALLLUA_POPMSG) {
                    // Show the localized error dialog
                    GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this.getActivity(), 0, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }).show();
                }
            }
        } else {
            DebugUtil.LogDebug(logTag, "mIsResolving = true && mShouldResolve= false --> Must show signed out ui!!");
        }
    }

    public void onConnected(Bundle connectionHint) {
        DebugUtil.LogInfo(logTag, "onConnected:" + connectionHint);
        // Cleared so later failures on this client do not start a resolution until the next signIn
        // resets it.
        shouldResolve = false;
        fetchAccountInfo();
    }

    /**
     * Only logged; the flags and isLoggedIn stay as they were.
     */
    public void onConnectionSuspended(int cause) {
        DebugUtil.LogInfo(logTag, "onConnectionSuspended!!!!");
    }


    /**
     * Runs on an AsyncTask background thread. The payload is accountName^token^userID^userName, so
     * a person with id 42 and name Player gives "none^none_token^42^Player".
     */
    private void fetchAccountInfo() {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                String payload = "";
                try {
                    String accountName = "none";
                    DebugUtil.LogInfo(logTag, "Google account: " + accountName);

                    String scopes = "https://www.googleapis.com/auth/plus.me";
                    scopes = String.format("oauth2:%s", scopes);
                    String token = "none_token";

                    DebugUtil.LogInfo(logTag, "scope: " + scopes);

                    // If getCurrentPerson returns null, getId throws, and the catch below handles
                    // it as a failed login.
                    String userID = Plus.PeopleApi.getCurrentPerson(apiClient).getId();
                    DebugUtil.LogInfo(logTag, "Google user: " + userID);

                    String userName = Plus.PeopleApi.getCurrentPerson(apiClient).getDisplayName();
                    DebugUtil.LogInfo(logTag, "Google name: " + userName);

                    DebugUtil.LogInfo(logTag, "Google token: " + token);

                    payload += accountName;
                    payload += "^";
                    payload += token;
                    payload += "^";
                    payload += userID;
                    payload += "^";
                    payload += userName;

                    GooglePlusClient.this.userToken = token;
                    // isLoggedIn is written on the GL thread, where native handlers run, while
                    // userToken is written here on the background thread.
                    CommonUtils.queueOnGlThread(new Runnable() {
                        @Override
                        public void run() {
                            GooglePlusClient.getInstance().isLoggedIn = true;
                        }
                    });
                    notifyLoginResult("GOOGLEPLUS_LOGIN", 0, payload);
                } catch (Exception e) {

                    DebugUtil.LogInfo(logTag, "getAccessTokenAndID Exception:" + e.getMessage());
                    // In ENUM_NOCALLLUA_POPMSG mode a failure is only logged; otherwise code 5 is
                    // reported.
                    if (loginMode != SdkEnums.LoginPromptMode.ENUM_NOCALLLUA_POPMSG) {
                        notifyLoginResult("GOOGLEPLUS_LOGIN", 5, "");
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Static so the background task can report; the log line reads loginMode through getInstance,
     * which creates the singleton if needed.
     */
    public static void notifyLoginResult(final String action, final int error, final String arg) {
        DebugUtil.LogInfo(logTag, "action == " + action + " error=" + error + " arg == " + arg + " m_LoginEnum == " + getInstance().loginMode);
        CommonUtils.queueOnGlThread(new Runnable() {
            @Override
            public void run() {
                handleGooglePlayResult(action, error, arg);
            }
        });
    }

    /**
     * Native entry point: signIn runs on the UI thread, where the connection callbacks and dialogs
     * need it.
     */
    public static void SigninGooglePlusJNI(final int arg) {
        Runnable signinrun = new Runnable() {
            public void run() {
                GooglePlusClient.getInstance().signIn(arg);
            }
        };
        CommonUtils.runOnUiThread(signinrun);
    }

    public static void SignoutGooglePlusJNI() {
        Runnable signoutrun = new Runnable() {
            public void run() {
                GooglePlusClient.getInstance().signOut();
            }
        };
        CommonUtils.runOnUiThread(signoutrun);
    }

    /**
     * Read directly on the caller's thread, not posted anywhere.
     */
    public static boolean GetIsLoginedJNI() {
        return GooglePlusClient.getInstance().isLoggedIn;
    }

    public static String GetUserToken() {
        return GooglePlusClient.getInstance().userToken;
    }

    /**
     * Native receiver for every result from this class and GoogleGameSupport, keyed by action:
     * GOOGLEPLUS_LOGIN, GP_GAME, GP_GAME_ACHIEVEMENTS or GP_GAME_LEADERBOARD.
     */
    public static native void handleGooglePlayResult(String action, int error, String arg);

    private static native void initJNI();

}
