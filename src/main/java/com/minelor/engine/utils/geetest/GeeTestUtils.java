/*
 * Runs a GeeTest captcha dialog and reports its outcome to native code on the GL thread. init
 * builds the captcha helper on the game activity and registers the native side. LoadUrl stores the
 * two server addresses and three identifiers, and GoValide then opens the dialog on the UI thread.
 * The listener sends udid, platform and cid with the second request, parses the server's answer,
 * and turns success, failure, error or closing into one of four native calls. GoValide reads the
 * static fields, so init and LoadUrl must both come before it.
 */
package com.minelor.engine.utils.geetest;

import android.util.Log;

import com.geetest.sdk.Bind.GT3GeetestBindListener;
import com.geetest.sdk.Bind.GT3GeetestUtilsBind;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeeTestUtils
{
    /**
     * Set only by LoadUrl and read when the dialog runs; GoValide refuses to start while either
     * address is null.
     */
    private static String captchaUrl = null;
    private static String validateUrl = null;
    private static String udid = null;
    private static String platform = null;
    private static String cid = null;

    /**
     * Created by init; GoValide logs and returns while it is null.
     */
    private static GT3GeetestUtilsBind geetestUtils = null;

    /**
     * 初始化极验工具并注册 JNI
     */
    public static void init()
    {
        geetestUtils = new GT3GeetestUtilsBind(GameActivity.instance);

        initJNI();
    }

    /**
     * Each call overwrites all five values, so the next GoValide uses whatever was stored last.
     */
    public static void LoadUrl(String captchaAPI, String validateAPI, String udid, String pf, String cid)
    {
        captchaUrl = captchaAPI;
        validateUrl = validateAPI;
        GeeTestUtils.udid = udid;
        GeeTestUtils.platform = pf;
        GeeTestUtils.cid = cid;

    }

    /**
     * The checks run on the calling thread and only log on failure, so native code gets no
     * callback in those cases.
     */
    public static void GoValide()
    {
        if (geetestUtils == null) {
            Log.d("GeeTestDebug", "Err GeeTest have not init!");
        } else if (captchaUrl == null || validateUrl == null) {
            Log.d("GeeTestDebug", "Err GeeTest have not dest url!");
        } else
        {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    geetestUtils.getGeetest(GameActivity.instance, captchaUrl, validateUrl, null, new GT3GeetestBindListener() {
                        @Override
                        public void gt3CloseDialog(int code) {
                            super.gt3CloseDialog(code);
                            // Passes the library's close code on to native code as a cancel.
                            onValidateClosed(code);
                        }

                        @Override
                        public void gt3DialogReady() {
                            super.gt3DialogReady();
                        }

                        @Override
                        public void gt3FirstResult(JSONObject jsonObject) {
                            super.gt3FirstResult(jsonObject);
                        }

                        @Override
                        public Map<String, String> gt3CaptchaApi1() {
                            return super.gt3CaptchaApi1();
                        }

                        @Override
                        public boolean gt3SetIsCustom() {
                            return super.gt3SetIsCustom();
                        }

                        @Override
                        public void gt3GeetestStatisticsJson(JSONObject jsonObject) {
                            super.gt3GeetestStatisticsJson(jsonObject);
                        }

                        @Override
                        public void gt3GetDialogResult(String result) {
                            super.gt3GetDialogResult(result);
                            Log.d("GeeTestDebug", "GetDialogResult-->" + result);
                        }

                        @Override
                        public void gt3GetDialogResult(boolean custom, String result) {
                            super.gt3GetDialogResult(custom, result);
                        }

                        // Extra parameters for the second request; the values are whatever LoadUrl
                        // last stored, including null if it was given null.
                        @Override
                        public Map<String, String> gt3SecondResult() {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("udid", GeeTestUtils.udid);
                            map.put("platform", GeeTestUtils.platform);
                            map.put("cid", GeeTestUtils.cid);
                            return map;
                        }

                        @Override
                        public void gt3DialogSuccessResult(String result) {
                            super.gt3DialogSuccessResult(result);
                            try {
                                // The answer must hold both msg and server_limit. A missing key
                                // throws JSONException and takes the error path below. For
                                // example, {"msg":"Success","server_limit":3} finishes the dialog
                                // and calls OnQalideSucces(3), while any other msg such as "Fail"
                                // closes it and calls OnQalideFailed.
                                JSONObject jsonObject = new JSONObject(result);
                                final String msg = jsonObject.getString("msg");
                                // Declared final so the runnable below can capture it.
                                final int serverLimit = jsonObject.getInt("server_limit");
                                if ("Success".equals(msg)) {
                                    geetestUtils.gt3TestFinish();
                                    try {
                                        // Native results are delivered on the GL thread rather
                                        // than the library's callback thread. An exception while
                                        // queuing is caught and ignored, and native code then
                                        // hears nothing.
                                        CommonUtils.queueOnGlThread(new Runnable() {
                                            public void run() {
                                                OnQalideSucces(serverLimit);
                                            }
                                        });
                                    } catch (Exception e) {
                                    }
                                } else {
                                    geetestUtils.gt3TestClose();
                                    try {
                                        CommonUtils.queueOnGlThread(new Runnable() {
                                            public void run() {
                                                OnQalideFailed();
                                            }
                                        });
                                    } catch (Exception e) {

                                    }
                                }
                            } catch (JSONException e) {
                                // An answer that cannot be read closes the dialog and reaches
                                // native code as an error.
                                e.printStackTrace();
                                geetestUtils.gt3TestClose();
                                gt3DialogOnError(e.getMessage());
                            }
                        }

                        @Override
                        public void gt3DialogOnError(String error) {
                            // Native code only learns that an error happened; the error text is
                            // not passed on.
                            try {
                                CommonUtils.queueOnGlThread(new Runnable() {
                                    public void run() {
                                        OnQalideError();
                                    }
                                });
                            } catch (Exception e) {

                            }

                        }
                    });
                    geetestUtils.setDialogTouch(false);
                }
            });
        }

    }

    /**
     * Called from gt3CloseDialog. It logs the code and hands it unchanged to OnQalideCancle on the
     * GL thread, and the runnable captures the parameter because it is effectively final.
     */
    private static void onValidateClosed(int code)
    {
        Log.d("GeeTestDebug", "OnCloseValide-->" + code);
        try {
            CommonUtils.queueOnGlThread(new Runnable() {
                public void run() {
                    OnQalideCancle(code);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * All four native callbacks are invoked only from runnables queued with queueOnGlThread.
     */
    public static native void OnQalideSucces(int serverLimit);
    public static native void OnQalideCancle(int closeCode);
    public static native void OnQalideFailed();
    public static native void OnQalideError();
    private static native void initJNI();
}
