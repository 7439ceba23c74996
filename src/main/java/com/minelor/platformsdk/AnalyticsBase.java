/*
 * Provides a base for analytics providers: it keeps tracking switches, user attributes, device
 * identifiers and the host Activity, and gives every tracking and lifecycle hook a default body
 * that only logs that the provider does not implement it. Configuration normally arrives through
 * setInfo, whose JSON options set the three tracking switches, debug mode and log level, and the
 * leveled log helpers read those last two values on every call. onCreate stores the Activity and
 * marks the instance initialized, so isInitialized stays false until it runs. The convenience
 * overloads of trackEvent and of the timed-event methods funnel into the two-argument forms, so a
 * subclass can override just those.
 */
package com.minelor.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class AnalyticsBase {

    /**
     * Levels are ordered so that a larger number lets more through: each helper logs when
     * _logLevel is at least its own level, so None (0) silences even ELog, which needs Error (1).
     */
    public final static int LogLevelVerbose = 5;
    public final static int LogLevelDebug = 4;
    public final static int LogLevelInfo = 3;
    public final static int LogLevelWarn = 2;
    public final static int LogLevelError = 1;
    public final static int LogLevelNone = 0;

    /**
     * Set to true only by onCreate; nothing in this class resets it.
     */
    protected boolean _initialized = false;

    protected String _channel;
    protected String _bundleID;
    protected Activity _activity = null;

    protected boolean _debugMode = false;
    protected String _currency = "USD";
    protected JSONObject _info;

    /**
     * The default of Debug (4) lets DLog, ILog, WLog and ELog through in debug mode but keeps VLog
     * silent, because VLog needs Verbose (5).
     */
    protected int _logLevel = LogLevelDebug;

    /**
     * These defaults survive setInfo when it finds no _TrackOption: purchases are tracked, while
     * standard and customer events are not, except in the AnalyticsAmazon branch.
     */
    protected boolean _trackPurchaseEnabled = true;
    protected boolean _trackStandardEventEnabled = false;
    protected boolean _trackCustomerEventEnabled = false;

    // 用户ID
    protected String _userID = "";
    // 用户性别
    protected String _gender = "m";
    // 用户年龄
    protected int _age = 0;
    // 用户Level
    protected int _level = 0;
    // push token
    protected String _pushToken = "";

    protected String android_imei_data = "";
    protected String android_id_data = "";


    //统一一个TAG
    protected final String TAG = "TGTS";

    public Activity getActivity()
    {
        return this._activity;
    }

    public void setActivity(Activity activity)
    {
        this._activity = activity;
    }

    public void setInfo(JSONObject info)
    {
        this._info = info;

        if (info != null)
        {
            // Any value type is accepted because a non-string option is read through toString. The
            // flags below are plain substring tests, so "TP,TC" turns purchases and customer
            // events on and standard events off.
            Object trackOption = info.opt("_TrackOption");
            String strTrackOptions = (trackOption == null ? null : trackOption.toString());
            // getName is the runtime simple class name, so this branch applies only to a subclass
            // named exactly AnalyticsAmazon. It always enables standard and customer events, and
            // it disables purchase tracking only when an option string is present without TP.
            if (getName().equals("AnalyticsAmazon")) {
                this._trackPurchaseEnabled = (strTrackOptions == null || strTrackOptions.contains("TP"));
                this._trackStandardEventEnabled = true;
                this._trackCustomerEventEnabled = true;
            }
            else {
                // Without an option string the current switches are kept, so the defaults or
                // earlier setter calls stay in force.
                if (strTrackOptions != null) {
                    this._trackPurchaseEnabled = strTrackOptions.contains("TP");
                    this._trackStandardEventEnabled = strTrackOptions.contains("TS");
                    this._trackCustomerEventEnabled = strTrackOptions.contains("TC");
                }
            }

            // Passing the current value as the fallback leaves debug mode and log level unchanged
            // when the keys are missing or can't be coerced.
            boolean debugMode = info.optBoolean("_Debug", this._debugMode);
            if (debugMode != this._debugMode)
                this._debugMode = debugMode;

            int logLevel = info.optInt("_LogLevel", this._logLevel);
            if (logLevel != this._logLevel)
                this._logLevel = logLevel;

        }
    }

    public JSONObject getInfo()
    {
        return this._info;
    }

    public String getChannel()
    {
        return this._channel;
    }

    public void setChannel(String channel)
    {
        this._channel = channel;
    }

    public String getBundleID()
    {
        return this._bundleID;
    }

    public boolean isInitialized()
    {
        return _initialized;
    }

    public boolean isTrackPurchaseEnabled()
    {
        return _trackPurchaseEnabled;
    }

    public void setTrackPurchaseEnabled(boolean trackPurchaseEnabled)
    {
        _trackPurchaseEnabled = trackPurchaseEnabled;
    }

    public boolean isTrackStandardEventEnabled()
    {
        return _trackStandardEventEnabled;
    }

    public void setTrackStandardEventEnabled(boolean trackStandardEventEnabled)
    {
        _trackStandardEventEnabled = trackStandardEventEnabled;
    }

    public boolean isTrackCustomerEventEnabled()
    {
        return _trackCustomerEventEnabled;
    }

    public void setTrackCustomerEventEnabled(boolean trackCustomerEventEnabled)
    {
        _trackCustomerEventEnabled = trackCustomerEventEnabled;
    }

    /**
     * 设置用户ID
     * @param userID 用户ID
     */
    public void setUserID(String userID) {
        // The base setters only record the value for the matching getter and log at verbose level,
        // so nothing reaches a provider unless a subclass overrides them.
        VLog("does not implement setUserID(String:)");
        _userID = userID;
    }

    /**
     * 获取用户ID
     * @return 用户ID
     */
    public String getUserID() {
        return _userID;
    }

    /**
     * 获取用户性别
     * @return String 用户性别 M/F
     */
    public String getGender() {
        return _gender;
    }

    /**
     * 设置用户性别
     * @param gender M/F
     */
    public void setGender(String gender) {
        VLog("does not implement setGender(String:)");
        _gender = gender;
    }

    /**
     * 设置用户年龄
     * @param age 用户年龄
     */
    public void setAge(int age) {
        VLog("does not implement setAge(int:)");
        _age = age;
    }

    /**
     * 获取用户年龄
     * @return int 用户年龄
     */
    public int getAge() {
        return _age;
    }

    /**
     * 设置用户Level类别
     * @param level  用户Level类别
     */
    public void setLevel(int level) {
        VLog("does not implement setUserLevel(int:)");
        _level = level;
    }

    /**
     * 获取用户Level
     * @return int 用户Level
     */
    public int getLevel() {
        return _level;
    }

    /**
     * Set current player is existing user or not
     * @param isExistingUser boolean
     */
    public void setExistingUser(boolean isExistingUser) {
        // Unlike the other user setters, this one stores nothing and only logs.
        VLog("does not implement setExistingUser(boolean:)");
    }

    public void setDebugMode(boolean debugMode) {
        VLog("does not implement setDebugMode(boolean:)");
        _debugMode = debugMode;

    }

    public boolean isDebugMode() {
        return _debugMode;
    }

    public void setCurrency(String currency) {
        _currency = currency;
    }

    public String getCurrency() {
        return _currency;
    }

    public void setLogLevel(int logLevel) {
        VLog("does not implement setLogLevel(int:)");
        _logLevel = logLevel;
    }

    public int getLogLevel() {
        return _logLevel;
    }

    /**
     * Returns the concrete subclass name at runtime. That name prefixes every log line and selects
     * the Amazon branch in setInfo.
     */
    public String getName() {
        return this.getClass().getSimpleName();
    }

    public String getVersion() {
        return "unknown";
    }

    public void setRegister(String registrationMethod, boolean success) {
        VLog("Should implement this funciton in subclass");
    }


    /**
     * A subclass override that skips super.onCreate leaves getActivity null and isInitialized
     * false unless it sets those protected fields itself.
     */
    public void onCreate(Activity activity) {
        setActivity(activity);
        _initialized = true;
    }

    public void onStart() {
        VLog("does not implement onStart()");
    }

    public void onStop() {
        VLog("does not implement onStop()");
    }

    public void onResume() {
        VLog("does not implement onResume()");
    }

    public void onPause() {
        VLog("does not implement onPause()");
    }

    public boolean onBackPressed() {
        VLog("does not implement onBackPressed()");
        return false;
    }

    public void onDestroy() {
        VLog("does not implement onDestroy()");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs directly through Log.d under the provider name instead of through DLog, so this
        // message appears regardless of debug mode and log level.
        Log.d(getName(), getName() + " does not implement onActivityResult(requestCode:int, resultCode:int, data:Intent)");
    }

    public void trackEvent(String eventName) {
        // Passes a null parameter map, so overrides of the two-argument form must accept null.
        trackEvent(eventName, null);
    }

    public void trackEvent(String eventName, HashMap<String, Object> paramMap) {
        DLog("does not implement logEvent(String:" + eventName + ", Hashtable:" + paramMap + ")");
    }

    /**
     * valueToSum is dropped and the call is forwarded, so through dynamic dispatch a subclass that
     * overrides only the two-argument trackEvent also receives these calls.
     */
    public void trackEvent(String eventName, HashMap<String, Object> paramMap, double valueToSum) {
        DLog("does not implement logEvent(String:" + eventName + ", Hashtable:" + paramMap + ", double:" + valueToSum + ") discard valueToSum");
        trackEvent(eventName, paramMap);
    }


    public void trackTimedEventBegin(String eventName) {
        // As with trackEvent, the one-argument form forwards a null map, and the same holds for
        // trackTimedEventEnd.
        trackTimedEventBegin(eventName, null);
    }

    public void trackTimedEventBegin(String eventName, HashMap<String, Object> paramMap) {
        DLog("does not implement logTimedEventBegin(String:" + eventName + ", Hashtable:" + paramMap + ")");
    }

    public void trackTimedEventEnd(String eventName) {
        trackTimedEventEnd(eventName, null);
    }

    public void trackTimedEventEnd(String eventName, HashMap<String, Object> paramMap) {
        DLog("does not implement logTimedEventEnd(String:" + eventName + ", Hashtable:" + paramMap + ")");
    }

    public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID) {
        DLog("does not implement logPurchase(productID:String, productName:String, unitPrice:double, quantity:int, transactionID:String)");
    }

    public void trackError(String eventName, String message, Throwable exception) {
        DLog("does not implement logError(eventName:String, message:String, excpetion:Throwable)");
    }

    public void trackCustomEvent(String eventName, HashMap<String, Object> parameters) {
        DLog("does not implement trackCustomEvent. eventName is [" + eventName + "], params is [" + parameters + "].");
    }

    public String getUID(String key)
    {
        DLog("does not implement getUID");
        // Returns an empty string when the provider supplies no identifier.
        return "";
    }

    public String getCustomerUID(String key)
    {
        DLog("does not implement getCustomerUID");
        return "";
    }

    public void setCustomerUID(String key, String customerId)
    {
        DLog("does not implement setCustomerUID");
    }

    /**
     * 设置服务器ID
     * @param zoneID
     */
    public void setServerID(String zoneID)
    {
        DLog("does not implement setServerID");
    }

    /**
     * 配置push token
     */
    public void setPushToken(String token) {
        _pushToken = token;
    }

    public String getPushToken() {
        return _pushToken;
    }


    public void  setAndroidImeiData(String data)
    {
        android_imei_data = data;
    }

    public void setAndroidIDData(String data)
    {
        android_id_data = data;
    }

    public String getAndroidImeiData()
    {
        return android_imei_data;
    }

    public String getAndroidIdData()
    {
        return android_id_data;
    }

    /**
     * Always logged at info level through AnalyticsLogger, ignoring _debugMode and _logLevel,
     * unlike the helpers below.
     */
    protected void ALog(String message) {
        AnalyticsLogger.logInfo("[" + getName() + "] " + message);
    }


    protected void VLog(String message)
    {
        // Both conditions must hold: debug mode must be on and the level must be at least Verbose
        // (5).
        if(_logLevel >= LogLevelVerbose && _debugMode)
            Log.v(TAG, "[" + getName() + "] " + message);
    }

    protected void DLog(String message)
    {
        if(_logLevel >= LogLevelDebug && _debugMode)
            Log.d(TAG, "[" + getName() + "] " + message);
    }

    protected void ILog(String message)
    {
        if(_logLevel >= LogLevelInfo && _debugMode)
            Log.i(TAG, "[" + getName() + "] " + message);
    }

    protected void WLog(String message)
    {
        if(_logLevel >= LogLevelWarn && _debugMode)
            Log.w(TAG, "[" + getName() + "] " + message);
    }

    protected void ELog(String message)
    {
        if(_logLevel >= LogLevelError && _debugMode)
            Log.e(TAG, "[" + getName() + "] " + message);
    }

    protected void ELog(String message, Exception exception)
    {
        if(_logLevel >= LogLevelError && _debugMode)
            Log.e(TAG, "[" + getName() + "] " + message, exception);
    }

    /**
     * Builds an ID from the current GMT time as a 17-digit yyyyMMddHHmmssSSS stamp plus a random
     * number from 0 to 999999. For example, Math.random() of 0.4321 gives seed 432100 and the ID
     * <stamp>_432100, or iap_<stamp>_432100 with the prefix iap. Creating a new SimpleDateFormat
     * on each call avoids sharing that non-thread-safe class between callers.
     */
    protected static String generateRandomTransactionID(String prefix) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        timeFormat.setTimeZone(TimeZone.getTimeZone("Etc/GMT+0"));
        String transID = timeFormat.format(new Date());
        int seed = (int) (Math.random() * 1E06);
        // A null or empty prefix is left off entirely, so the ID never starts with an underscore.
        if (prefix == null || prefix.length() == 0) {
            transID += "_" + String.valueOf(seed);
        } else {
            transID = prefix + "_" + transID + "_" + String.valueOf(seed);
        }
        return transID;
    }
    protected void setUserProperty(String property, String value){
        DLog("does not implement setCustomerUID");
    }

}
