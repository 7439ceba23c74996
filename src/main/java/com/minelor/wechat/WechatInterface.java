/*
 * Signs players in with WeChat OAuth and reports the outcome to native code. initialize must run
 * first: it stores the activity and registers the shared IWXAPI. login sends an auth request on
 * the UI thread. WeChat's callback activity then passes the result intent to handleNewIntent. On
 * success, the auth code is traded for an access token, user info is fetched, and the result goes
 * to native handleWechatResult. At the same time, refreshToken starts a timer that keeps renewing
 * the token and reports each renewal through handleTokenRefresh. HTTP calls run in JsonFetchTask,
 * and native callbacks are queued on the GL thread.
 */
package com.minelor.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.minelor.brutalage.gplay.me.R;
import com.minelor.engine.utils.common.CommonUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatInterface {

    private static final String TAG = "WechatInterface";

    /**
     * These strings are passed to native code as the action. ACTION_LOGIN also travels as the auth
     * state, so a failed auth echoes it back.
     */
    private static final String ACTION_LOGIN = "ACTION_LOGIN";
    private static final String ACTION_LOGOUT = "ACTION_LOGOUT";

    /**
     * Codes sent to handleWechatResult. On an auth failure, the SDK's raw errCode is passed
     * instead.
     */
    private static final int ERROR_NO_ERROR = 0;
    private static final int ERROR_SERVICE_NOT_AVAILABLE = 1;
    private static final int ERROR_OTHER_ERROR = 2;

    private static IWXAPI wxApi;
    private static Activity mainActivity;

    /**
     * The stored activity is used later for UI-thread posting, resource lookups and the refresh
     * timer, even after WeChat's callback activity has closed.
     */
    public static void initialize(Activity activity) {
        WechatInterface.mainActivity = activity;
        Context context = activity.getApplicationContext();
        String appId = context.getResources().getString(R.string.WXAppID);
        WechatInterface.wxApi = WXAPIFactory.createWXAPI(context, appId);
        if (!WechatInterface.wxApi.registerApp(appId)) {
            Log.d(TAG, "wechat register app failed!");
        }
    }

    public static void login() {
        // When WeChat is unavailable, the failure is reported at once on the caller's thread and
        // is not queued on the GL thread.
        if (!checkWechatServiceAvailable()) {
            Log.d(TAG, "wechat app not installed or too old to support open API!");
            handleWechatResult(ACTION_LOGIN, ERROR_SERVICE_NOT_AVAILABLE, null);
        }
        else {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loginInner();
                }
            });
        }
    }

    private static void loginInner() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns this state in SendAuth.Resp, and the failure path hands it back to native
        // code.
        req.state = ACTION_LOGIN;
        wxApi.sendReq(req);
    }

    private static boolean checkWechatServiceAvailable() {
        return wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
    }

    public static void handleNewIntent(final Activity wxActivity, Intent intent) {
        // If initialize never ran, the callback activity is just closed and the intent is dropped.
        if (WechatInterface.wxApi == null) {
            if (wxActivity != null) {
                try {
                    wxActivity.finish();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            return;
        }
        WechatInterface.wxApi.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                //do nothing
            }

            @Override
            public void onResp(BaseResp baseResp) {
                // Only auth responses are handled, and only they close wxActivity.
                if (baseResp instanceof SendAuth.Resp) {
                    final SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                    if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
                        CommonUtils.queueOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                // Passes WeChat's own errCode, not one of the ERROR_ constants.
                                handleWechatResult(authResp.state, baseResp.errCode, null);
                            }
                        });
                    }
                    else {
                        // The success result reaches native code later, only after two HTTP round
                        // trips finish.
                        getAccessToken(authResp.code);
                    }
                    // Closes the callback activity right away. The network callbacks that follow
                    // use mainActivity, not wxActivity.
                    wxActivity.finish();
                }
            }
        });
    }


    /**
     * Trades the one-time auth code for tokens, reading appid and secret from string resources.
     */
    private static void getAccessToken(String code) {
        try {
            String appId = mainActivity.getApplicationContext().getResources().getString(R.string.WXAppID);
            String appKey = mainActivity.getApplicationContext().getResources().getString(R.string.WXAppKey);
            URL url = new URL(String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", appId, appKey, code));
            new JsonFetchTask(new JSONResponseHandler() {
                @Override
                public void OnJSONResponse(JSONObject json) {
                    // A null json means the network or parse step in JsonFetchTask failed, and an
                    // errcode key means the API refused the request. Both cases report
                    // ERROR_OTHER_ERROR.
                    if (json == null || json.has("errcode")) {
                        CommonUtils.queueOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                handleWechatResult(ACTION_LOGIN, ERROR_OTHER_ERROR, null);
                            }
                        });
                    }
                    else {
                        try {
                            String openId = json.getString("openid");
                            String accessToken = json.getString("access_token");
                            // One response starts two independent chains: the user-info fetch that
                            // finishes login, and the repeating token refresh.
                            getUserInfo(accessToken, openId);
                            // Refreshes 30 seconds early; for example, an expires_in of 7200
                            // schedules the refresh after 7170 s.
                            refreshToken(json.getString("refresh_token"), json.getInt("expires_in") - 30);
                        }
                        catch (JSONException e) {
                            // If a field is missing, the chain stops here and only a stack trace
                            // is printed.
                            e.printStackTrace();
                        }
                    }
                }
            }).execute(url);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private static void getUserInfo(String accessToken, String openId) {
        try {
            URL url = new URL(String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId));
            new JsonFetchTask(new JSONResponseHandler() {
                @Override
                public void OnJSONResponse(JSONObject json) {
                    if (json == null || json.has("errcode")) {
                        CommonUtils.queueOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                handleWechatResult(ACTION_LOGIN, ERROR_OTHER_ERROR, null);
                            }
                        });
                    }
                    else {
                        try {
                            // Native code reads this array by position: access token, openid,
                            // nickname, then avatar URL.
                            final String[] results = new String[] {accessToken, openId, json.getString("nickname"), json.getString("headimgurl")};
                            CommonUtils.queueOnGlThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleWechatResult(ACTION_LOGIN, ERROR_NO_ERROR, results);
                                }
                            });
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).execute(url);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread via the decor view. The delay is seconds times 1000; for example,
     * 7170 becomes 7,170,000 ms. A negative delay runs as soon as possible.
     */
    private static void refreshToken(final String refreshToken, int timeInSeconds) {
        mainActivity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every refresh callback reports an empty request id.
                    final String requestId = "";
                    String appId = mainActivity.getApplicationContext().getResources().getString(R.string.WXAppID);
                    URL url = new URL(String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s", appId, refreshToken));
                    new JsonFetchTask(new JSONResponseHandler() {
                        @Override
                        public void OnJSONResponse(JSONObject json) {
                            if (json == null || json.has("errcode")) {
                                CommonUtils.queueOnGlThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failed refresh reports -1 with an empty token. No new
                                        // refresh is scheduled, so the chain ends.
                                        handleTokenRefresh(requestId, -1, "");
                                    }
                                });
                            }
                            else {
                                try {
                                    String token = json.getString("refresh_token");
                                    int expiresInSeconds = json.getInt("expires_in");
                                    final String new_token = json.getString("access_token");
                                    // Each success schedules the next refresh with the new refresh
                                    // token, so renewal keeps going while every call succeeds.
                                    refreshToken(token, expiresInSeconds - 30);
                                    CommonUtils.queueOnGlThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleTokenRefresh(requestId, ERROR_NO_ERROR, new_token);
                                        }
                                    });
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).execute(url);
                }
                catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }, timeInSeconds * 1000);
    }

    private interface JSONResponseHandler {
        void OnJSONResponse(JSONObject json);
    }

    /**
     * Fetches one URL's JSON in the background and hands it to the handler in onPostExecute on the
     * main thread. Only urls[0] is used.
     */
    private static class JsonFetchTask extends AsyncTask<URL, Void, JSONObject> {

        private JsonFetchTask(JSONResponseHandler handler) {
            this.handler = handler;
        }

        private JSONResponseHandler handler;

        @Override
        protected JSONObject doInBackground(URL... urls) {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection)urls[0].openConnection();
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder responseBuilder = new StringBuilder();
                String line;
                // readLine drops line breaks. Joining the lines without them still gives valid
                // JSON text.
                while ((line = bufferedReader.readLine()) != null) {
                    responseBuilder.append(line);
                }
                // A body that isn't a JSON object makes this throw JSONException, and an HTTP
                // error status makes getInputStream throw IOException. Both give null.
                return new JSONObject(responseBuilder.toString());
            }
            catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            finally {
                if (urlConnection != null) {
                    // The finally block disconnects on every path, including the returns above.
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            handler.OnJSONResponse(json);
        }
    }

    /**
     * Native code implements these, and they are called on the GL thread, except the early failure
     * report in login.
     */
    private native static void handleWechatResult(String action, int errCode, String[] results);
    private native static void handleTokenRefresh(String request_id, int errCode, String access_token);
}
