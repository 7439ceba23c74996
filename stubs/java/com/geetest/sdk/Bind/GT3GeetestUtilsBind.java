/*
 * Stand-in for the GeeTest captcha SDK (GT3GeetestUtilsBind): makes the HTTP calls to the captcha and
 * validate URLs the game gives and reports their answers on the main thread; it shows no puzzle.
 */
package com.geetest.sdk.Bind;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class GT3GeetestUtilsBind {
    private static final String TAG = "GeeTest";
    /** Close code reported through gt3CloseDialog when the app closes the captcha. */
    private static final int CLOSE_BY_APP = 1;
    private static final int TIMEOUT_MS = 15000;

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Listener of the captcha in progress; null when none is open. */
    private GT3GeetestBindListener current;
    /** Recorded only: there is no dialog to touch. */
    private boolean dialogTouch = true;

    public GT3GeetestUtilsBind(Activity activity) {
        Log.i(TAG, "GT3GeetestUtilsBind(" + activity + ")");
    }

    /** Runs on the main thread like the real call; the HTTP calls go on a background thread. */
    public void getGeetest(Activity activity, final String captchaUrl, final String validateUrl, Object options,
            final GT3GeetestBindListener listener) {
        Log.i(TAG, "getGeetest(" + activity + ", " + captchaUrl + ", " + validateUrl + ", " + options + ")");
        current = listener;
        final String firstUrl = withQuery(captchaUrl, listener.gt3CaptchaApi1());
        final boolean custom = listener.gt3SetIsCustom();
        new Thread(() -> {
            final JSONObject first;
            try {
                first = new JSONObject(http(firstUrl, null));
            } catch (IOException | JSONException e) {
                reportError(listener, "captcha call failed: " + e.getMessage());
                return;
            }
            main.post(() -> {
                if (current != listener) {
                    return;
                }
                Log.i(TAG, "first result " + first);
                listener.gt3FirstResult(first);
                listener.gt3DialogReady();
                // No puzzle is shown: go straight on as if it was solved.
                JSONObject result = new JSONObject();
                try {
                    result.put("challenge", first.opt("challenge"));
                } catch (JSONException ignored) {
                }
                if (custom) {
                    listener.gt3GetDialogResult(true, result.toString());
                    return;
                }
                listener.gt3GetDialogResult(result.toString());
                validate(validateUrl, form(listener.gt3SecondResult()), listener);
            });
        }, "GeeTest-captcha").start();
    }

    private void validate(final String validateUrl, final String form, final GT3GeetestBindListener listener) {
        Log.i(TAG, "validate POST " + validateUrl + " " + form);
        new Thread(() -> {
            final String body;
            try {
                body = http(validateUrl, form);
            } catch (IOException e) {
                reportError(listener, "validate call failed: " + e.getMessage());
                return;
            }
            main.post(() -> {
                if (current == listener) {
                    Log.i(TAG, "validate result " + body);
                    listener.gt3DialogSuccessResult(body);
                }
            });
        }, "GeeTest-validate").start();
    }

    private void reportError(final GT3GeetestBindListener listener, final String message) {
        Log.w(TAG, message);
        main.post(() -> {
            if (current == listener) {
                listener.gt3DialogOnError(message);
            }
        });
    }

    public void gt3TestFinish() {
        Log.i(TAG, "gt3TestFinish()");
        current = null;
    }

    public void gt3TestClose() {
        Log.i(TAG, "gt3TestClose()");
        final GT3GeetestBindListener listener = current;
        current = null;
        if (listener != null) {
            main.post(() -> listener.gt3CloseDialog(CLOSE_BY_APP));
        }
    }

    public void setDialogTouch(boolean touch) {
        Log.i(TAG, "setDialogTouch(" + touch + ")");
        dialogTouch = touch;
    }

    private static String withQuery(String url, Map<String, String> params) {
        String query = form(params);
        return query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    /** Form-encodes params; entries with a null value are left out. */
    private static String form(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                try {
                    sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
        return sb.toString();
    }

    /** GET (form null) or form POST; the body of an HTTP 200 answer, else IOException. */
    private static String http(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            if (form != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = c.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            String body = bytes.toString("UTF-8");
            if (body.isEmpty()) {
                throw new IOException("empty answer from " + url);
            }
            return body;
        } finally {
            c.disconnect();
        }
    }
}
