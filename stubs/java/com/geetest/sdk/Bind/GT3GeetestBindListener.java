/* Stand-in for the GeeTest captcha SDK listener (GT3GeetestBindListener): what GT3GeetestUtilsBind reports. */
package com.geetest.sdk.Bind;

import org.json.JSONObject;

import java.util.Map;

public abstract class GT3GeetestBindListener {
    /** The captcha was closed; code 1: the app closed it (GT3GeetestUtilsBind.gt3TestClose). */
    public void gt3CloseDialog(int code) {
    }

    /** The captcha server answered and the captcha is ready. */
    public void gt3DialogReady() {
    }

    /** The captcha URL's JSON answer. */
    public void gt3FirstResult(JSONObject json) {
    }

    /** Extra query parameters for the captcha URL call; null for none. */
    public Map<String, String> gt3CaptchaApi1() {
        return null;
    }

    /** True when the app makes the validate call itself (it then gets gt3GetDialogResult(true, result)). */
    public boolean gt3SetIsCustom() {
        return false;
    }

    /** Not called by the stand-in: it shows no puzzle, so it has no statistics. */
    public void gt3GeetestStatisticsJson(JSONObject json) {
    }

    /** The captcha's result (JSON) before the validate call. */
    public void gt3GetDialogResult(String result) {
    }

    /** The captcha's result (JSON) when the app validates itself (custom is true). */
    public void gt3GetDialogResult(boolean custom, String result) {
    }

    /** Extra form parameters sent with the validate call. */
    public abstract Map<String, String> gt3SecondResult();

    /** The validate URL's answer body. */
    public void gt3DialogSuccessResult(String result) {
    }

    /** A network or server error in either call. */
    public abstract void gt3DialogOnError(String error);
}
