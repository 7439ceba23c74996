/*
 * Static facade that a game calls to report analytics: lifecycle hooks, user profile fields,
 * logins, items, purchases, timed events and per-scene performance statistics. Built-in events are
 * assembled as key/value maps and passed to trackStandardEvent. That method sends each backend
 * listed by the AnalyticsManager singleton its own copy of the map, enriched by getActualParams,
 * provided the backend allows standard events. Each copy carries a fresh event id, the per-process
 * session id, a sequence number, device and build flags, and every profile value stored through
 * the setters in USER_INFO. Custom trackEvent overloads and configuration setters go straight to
 * the manager. All state is static and process-wide; onCreate sets up the helpers and the manager
 * before the start-session event, and scene sampling advances only as update is called each frame.
 */
package com.minelor.platformsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.minelor.platformsdk.plugins.AdjustAttributionCallback;
import com.minelor.platformsdk.plugins.AdjustDeeplinkResponseCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

@SuppressLint("UseValueOf")
public class EventTracker {

    public static final int LevelError = 1;
    public static final int LogLevelNone = 0;
    public static final int LogLevelWarn = 2;
    public static final int LogLevelInfo = 3;
    public static final int LogLevelDebug = 4;
    public static final int LogLevelVerbose = 5;
    public static final String TGTSRegistrationMethodMinelor = "Minelor";
    public static final String TGTSRegistrationMethodFacebook = "Facebook";
    public static final String TGTSRegistrationMethodTwitter = "Twitter";
    public static final String TGTSRegistrationMethodQQ = "QQ";
    public static final String TGTSRegistrationMethodGooglePlay = "GooglePlay";
    public static final String TGTSRegistrationMethodGameCenter = "GameCenter";
    public static final String TGTSRegistrationMethodWechat = "Wechat";
    public static final String TGTSRegistrationMethodWeibo = "Weibo";
    private static final String CLASS_NAME = "EventTracker";
    private static final String TAG = "EventTracker";

    // user information keys
    private static final String kCustomerUID = "customer_uid";
    private static final String kServerID = "server_id";
    private static final String kServerSubID = "server_sub_id";
    private static final String kUserID = "user_id";
    private static final String kUserLanguage = "user_language";
    private static final String kUserLevel = "user_level";
    private static final String kUserGender = "user_gender";
    private static final String kUserAge = "user_age";
    private static final String kVipLevel = "vip_level";
    private static final String kUserName = "user_name";
    private static final String kFacebookID = "facebook_id";
    private static final String kTwitterID = "twitter_id";
    private static final String kGooglePlusID = "googleplus_id";
    private static final String kWeiboID = "weibo_id";
    private static final String kWeixinID = "weixin_id";
    private static final String kQQID = "qq_id";
    private static final String kUserAttribute1 = "user_attribute1";
    private static final String kUserAttribute2 = "user_attribute2";
    private static final String kUserAttribute3 = "user_attribute3";
    private static final String kUserAttribute4 = "user_attribute4";
    private static final String kUserAttribute5 = "user_attribute5";
    private static final String kUserRegisterDate = "user_register_date";
    private static final String kIPAddress = "ip";
    /**
     * Generated once, when the class is loaded, so every event from this process shares one
     * session id until the process restarts.
     */
    private static String sessionID = UUID.randomUUID().toString();
    /**
     * Sequence number stamped on each outgoing copy of a standard event. It is incremented once
     * per enabled backend per event, so two backends receive different numbers for the same event.
     */
    private static volatile int eventSID = 0;
    /**
     * Stays null until the first onPause, and nothing resets it afterwards. From then on, every
     * onResume sends the foreground event.
     */
    private static Date dateOfEnterBackground = null;
    /**
     * Sampling interval in seconds handed to each SceneMonitor when it is created. The default is
     * 30, and setTrackInSceneInterval keeps it at 10 or above.
     */
    private static double inSceneInterval = 30.0D;
    /**
     * Open scenes keyed by scene name. An entry exists only between a successful trackBeginScene
     * and the matching trackEndScene. update samples every monitor held here.
     */
    private static HashMap<String, SceneMonitor> samples = new HashMap<>();
    /**
     * Whitelist of parameter keys that asTGTSParameters lets through. The static block fills it.
     */
    private static HashSet<String> TGTSEventParameterKeySet = new HashSet();
    private static FpsCounter frameRateCounter;
    /**
     * Start time in epoch milliseconds for each timed event name, written by trackTimedEventBegin
     * and read by trackTimedEventEnd.
     */
    private static HashMap<String, Long> _timedEventDates;
    /**
     * Profile values set through the public setters. They are merged into every standard event by
     * getEventInformations, so a value set here appears on all later events.
     */
    private static HashMap<String, Object> USER_INFO;
    private static long beginLoginTimeStamp;

    static {
        // Keys event_value to event_value10 and event_attribute to event_attribute5 make up the
        // complete accepted set.
        TGTSEventParameterKeySet.add("event_value");
        TGTSEventParameterKeySet.add("event_value1");
        TGTSEventParameterKeySet.add("event_value2");
        TGTSEventParameterKeySet.add("event_value3");
        TGTSEventParameterKeySet.add("event_value4");
        TGTSEventParameterKeySet.add("event_value5");
        TGTSEventParameterKeySet.add("event_value6");
        TGTSEventParameterKeySet.add("event_value7");
        TGTSEventParameterKeySet.add("event_value8");
        TGTSEventParameterKeySet.add("event_value9");
        TGTSEventParameterKeySet.add("event_value10");
        TGTSEventParameterKeySet.add("event_attribute");
        TGTSEventParameterKeySet.add("event_attribute1");
        TGTSEventParameterKeySet.add("event_attribute2");
        TGTSEventParameterKeySet.add("event_attribute3");
        TGTSEventParameterKeySet.add("event_attribute4");
        TGTSEventParameterKeySet.add("event_attribute5");

        // A single frame counter is shared by update and by every SceneMonitor built in
        // trackBeginScene, so all scenes see the same frame count.
        frameRateCounter = new FpsCounter();
        _timedEventDates = new HashMap<>();
        USER_INFO = new HashMap<>();
        beginLoginTimeStamp = 0L;
    }

    public static void setExistingUser(boolean value) {
        AnalyticsManager.getInstance().setExistingUser(value);
    }

    public static void setIPAddress(String ip) {
        setObjectIntoUserInfo(kIPAddress, ip);
    }

    /**
     * The id is kept in USER_INFO so it travels on standard events, and it is also forwarded to
     * the manager for its own backends.
     */
    public static void setUserID(String userID) {
        setObjectIntoUserInfo(kUserID, userID);
        AnalyticsManager.getInstance().setUserID(userID);
    }

    public static void setUserRegisterDate(String date) {
        setObjectIntoUserInfo(kUserRegisterDate, date);
    }

    public static void setUserName(String userName) {
        setObjectIntoUserInfo(kUserName, userName);
    }

    public static void setUserLanguage(String userLanguage) {
        setObjectIntoUserInfo(kUserLanguage, userLanguage);
    }

    public static void setLevel(int level) {
        setObjectIntoUserInfo(kUserLevel, level);
        AnalyticsManager.getInstance().setLevel(level);
    }

    public static void setGender(String gender) {
        setObjectIntoUserInfo(kUserGender, gender);
        AnalyticsManager.getInstance().setGender(gender);
    }

    public static void setAge(int age) {
        setObjectIntoUserInfo(kUserAge, age);
        AnalyticsManager.getInstance().setAge(age);
    }

    public static void setVipLevel(int vipLevel) {
        // Unlike level, gender and age, the VIP level is kept only locally and is not forwarded to
        // the manager.
        setObjectIntoUserInfo(kVipLevel, vipLevel);
    }

    public static void setServerID(String serverID) {
        setObjectIntoUserInfo(kServerID, serverID);
        AnalyticsManager.getInstance().setServerID(serverID);
    }

    public static void setServerSubID(String serverSubID) {
        setObjectIntoUserInfo(kServerSubID, serverSubID);
    }

    public static void setFacebookID(String facebookID) {
        setObjectIntoUserInfo(kFacebookID, facebookID);
    }

    public static void setTwitterID(String twitterID) {
        setObjectIntoUserInfo(kTwitterID, twitterID);
    }

    public static void setGooglePlusID(String googlePlusID) {
        setObjectIntoUserInfo(kGooglePlusID, googlePlusID);
    }

    public static void setWeiboID(String weiboID) {
        setObjectIntoUserInfo(kWeiboID, weiboID);
    }

    public static void setWeixinID(String weixinID) {
        setObjectIntoUserInfo(kWeixinID, weixinID);
    }

    public static void setQQID(String qqID) {
        setObjectIntoUserInfo(kQQID, qqID);
    }

    public static void setUserAttribute1(String userAttribute1) {
        setObjectIntoUserInfo(kUserAttribute1, userAttribute1);
    }

    public static void setUserAttribute2(String userAttribute2) {
        setObjectIntoUserInfo(kUserAttribute2, userAttribute2);
    }

    public static void setUserAttribute3(String userAttribute3) {
        setObjectIntoUserInfo(kUserAttribute3, userAttribute3);
    }

    public static void setUserAttribute4(String userAttribute4) {

        setObjectIntoUserInfo(kUserAttribute4, userAttribute4);
    }

    public static void setUserAttribute5(String userAttribute5) {
        setObjectIntoUserInfo(kUserAttribute5, userAttribute5);
    }

    public static boolean isDebugMode() {
        return AnalyticsManager.getInstance().isDebugMode();
    }

    /**
     * Both flags are set. The manager's flag is the one read when each event is stamped as
     * "_debug" or "_release".
     */
    public static void setDebugMode(boolean flag) {
        AnalyticsLogger.setDebugEnabled(flag);
        AnalyticsManager.getInstance().setDebugMode(flag);
    }

    public static void setCurrency(String currency) {
        AnalyticsManager.getInstance().setCurrency(currency);
    }

    public static int getLogLevel() {
        return AnalyticsManager.getInstance().getLogLevel();
    }

    public static void setLogLevel(int level) {
        AnalyticsManager.getInstance().setLogLevel(level);
    }

    public static String getPlatformName() {
        return "TGTS";
    }

    public static String getPlatformVersion() {
        return "1.1.1(1716:1721)";
    }

    public static void setPushToken(String pushToken) {
        AnalyticsManager.getInstance().setPushToken(pushToken);
    }

    public static void setRegister(String registration_method, boolean success) {
        AnalyticsManager.getInstance().setRegister(registration_method, success);
    }

    public static String getUserRegisterDate() {
        // Returns "" both when no date was stored and when the stored date is the empty string, so
        // callers never receive null.
        return USER_INFO.get("user_register_date") != null && !((String) USER_INFO.get("user_register_date")).equals("") ? (String) USER_INFO.get("user_register_date") : "";
    }

    public static void onCreate(Activity activity) {
        // Order matters here. The helpers are initialized and the manager is set up first, and
        // only then does trackStartSession send the device snapshot through the backends the
        // manager lists.
        AnalyticsUtils.sharedInstance().init(activity);
        AnalyticsManager.getInstance().onCreate(activity);
        AnalyticsLogger.logInfo("*************** " + EventTracker.getPlatformName() + " " + EventTracker.getPlatformVersion() + " Started!!! ***************");
        trackStartSession();
    }

    public static void onResume() {
        // The foreground event is sent only if a pause has been recorded. This keeps the first
        // resume after launch from reporting a return from background.
        if (dateOfEnterBackground != null) {
            trackEnterForeground();
        }
        AnalyticsManager.getInstance().onResume();
    }

    public static void onPause() {
        // The pause time is recorded before the background event and before the manager's onPause,
        // so a following onResume sees it.
        dateOfEnterBackground = new Date();
        trackEnterBackground();
        AnalyticsManager.getInstance().onPause();
    }

    public static void onStart() {
        AnalyticsManager.getInstance().onStart();
    }

    public static void onStop() {
        AnalyticsManager.getInstance().onStop();
    }

    public static void onDestroy() {
        AnalyticsManager.getInstance().onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AnalyticsManager.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    public static void update()
    {
        // This must be called once per rendered frame. Frame counting and periodic scene sampling
        // both depend on it.
        frameRateCounter.recordFrame();
        // every 300 frames take one sample (memory / fps / etc.) in each active scene
        long frameCount = frameRateCounter.getFrameCount();
        // Fires when the count is a multiple of 300; for example, at frame 600 every open scene's
        // monitor takes one sample.
        if(0==frameCount%300) {
            for (Map.Entry<String, SceneMonitor> entry : samples.entrySet()) {
                SceneMonitor monitor = entry.getValue();
                monitor.sample();
            }
        }
    }

    /**
     * 登录事件
     *
     * @param success ：1/0
     * @param step    ：event_attribute
     */
    public static void trackLogin(boolean success, String step) {
        HashMap<String, Object> eventInfo = new HashMap();
        eventInfo.put("event_attribute", step);
        // The boolean is sent as the integer 1 or 0 under event_value.
        eventInfo.put("event_value", (success ? 1 : 0));
        trackStandardEvent("_Login", eventInfo);
    }

    /**
     * 注册事件
     *
     * @param step :event_attribute
     */
    public static void trackRegistration(String step) {
        HashMap<String, Object> eventInfo = new HashMap();
        eventInfo.put("event_attribute", step);
        trackStandardEvent("_Registration", eventInfo);
    }

    /**
     * 成就事件
     *
     * @param attribute :event_attribute
     */
    public static void trackAchievement(String attribute) {
        HashMap<String, Object> eventInfo = new HashMap();
        eventInfo.put("event_attribute", attribute);
        trackStandardEvent("_Achievement", eventInfo);
    }

    /**
     * 成就等级事件
     *
     * @param attribute :event_attribute
     * @param value     :等級
     */
    public static void trackAchievedLevel(String attribute, int value) {
        HashMap<String, Object> eventInfo = new HashMap();
        eventInfo.put("event_attribute", attribute);
        eventInfo.put("event_value", value);
        trackStandardEvent("_AchievedLevel", eventInfo);
    }

    /**
     * 購買道具
     *
     * @param attribute  :道具名稱
     * @param value      :道具数量
     * @param value1     :道具花费
     */
    public static void trackBuyItem(String attribute, int value, long value1) {
        HashMap<String, Object> eventInfo = new HashMap();
        eventInfo.put("event_attribute", attribute);
        eventInfo.put("event_value", value);
        // The cost is a long, unlike the int quantity in event_value.
        eventInfo.put("event_value1",value1);
        trackStandardEvent("_BuyItem", eventInfo);
    }
    /**
     * 使用道具
     *
     * @param value      :道具名稱
     * @param value1     :道具数量
     * @param value2     :剩余道具数量
     */
    public static void trackUseItem(String value, int value1, long value2) {
        HashMap<String, Object> eventInfo = new HashMap();
        eventInfo.put("event_attribute", value);
        // The item name goes to event_attribute, the used count to event_value, and the remaining
        // count to event_value1.
        eventInfo.put("event_value", value1);
        eventInfo.put("event_value1", value2);
        trackStandardEvent("_UseItem", eventInfo);
    }
    /**
     * 开始一个计时事件
     *
     * @param eventName ：事件名称
     */
    public static void trackTimedEventBegin(String eventName) {
        AnalyticsLogger.logDebug(String.format(Locale.ENGLISH, "Timed event \"%s\" begin at %s", eventName, new Date()));
        // Calling begin again with the same name overwrites the earlier start time, so only the
        // latest begin counts.
        _timedEventDates.put(eventName, System.currentTimeMillis());
    }

    /**
     * 结束一个计时事件
     *
     * @param eventName 事件的名称
     */
    public static void trackTimedEventEnd(String eventName) {
        // The start entry is not removed. A second end call for the same name therefore measures
        // from the same begin unless begin has been called again.
        Long beginDate = _timedEventDates.get(eventName);
        if (beginDate == null) {
            AnalyticsLogger.logError("trackTimedEventEnd failed! You need to invoke trackTimedEventBegin first!");
        } else {
            long elapsedTime = System.currentTimeMillis() - beginDate;
            HashMap<String, Object> eventInfo = new HashMap();
            // Milliseconds are converted to seconds as a string with three decimals; for example,
            // an elapsed 1234 ms is sent as "1.234".
            eventInfo.put("event_value", String.format(Locale.ENGLISH, "%.3f", elapsedTime / 1000.00));
            // The caller's event name becomes the standard event name, so timed events arrive as
            // their own event types rather than under a shared name.
            trackStandardEvent(eventName, eventInfo);
        }
    }

    /**
     * Synchronized so two threads switching scenes do not both end and begin at once. The other
     * scene methods are not synchronized.
     */
    public static synchronized void trackEnterScene(String sceneName){
        if(sceneName == null || sceneName.isEmpty()){
            AnalyticsLogger.logError("[EventTracker] SceneName can not be null or empty");
            return;
        }

        String current_scene = "";
        // Takes the first key in samples as the current scene. When scenes are opened only through
        // this method, at most one entry exists, so that key is the open scene.
        for (Map.Entry<String, SceneMonitor> entry : samples.entrySet()){
            current_scene = entry.getKey();
            break;
        }

        // If it's a different scene
        if (!current_scene.equals(sceneName)){
            // An empty current_scene means no scene is open, so there is nothing to end before the
            // new one begins.
            if(!current_scene.isEmpty())
                trackEndScene(current_scene);
            trackBeginScene(sceneName);
        }
        else{
            AnalyticsLogger.logDebugInfo("[EventTracker] Scene(" + current_scene + ") is already began, use different sceneName to begin a new scene");
        }
    }

    /**
     * 开始一个游戏场景的统计采样
     * @param sceneName 给场景起的一个名字，用来标识场景
     */
    public static void trackBeginScene(String sceneName) {
        // A name can be open only once. A second begin for an open scene logs and changes nothing.
        SceneMonitor monitor = samples.get(sceneName);
        if (monitor == null){
            //event_attribute 当前情景名称
            //event_value 开始时内存占用
            //event_step _begin
            HashMap<String,Object> eventInfo = new HashMap<>();
            eventInfo.put("event_attribute", sceneName);
            eventInfo.put("event_step", "_begin");
            eventInfo.put("event_value",AnalyticsUtils.getRunningAppMemoryMB());
            // The monitor is registered only if at least one backend accepted the begin event. If
            // none did, the scene stays closed, and a later trackEndScene for it only logs that
            // the scene cannot be found.
            if(trackStandardEvent("_SceneStat", eventInfo)) {
                // The interval is read now, so a later setTrackInSceneInterval affects only scenes
                // begun after it.
                monitor = new SceneMonitor(sceneName, inSceneInterval, frameRateCounter);
                samples.put(sceneName, monitor);

                AnalyticsLogger.logDebugInfo("[EventTracker] trackBeginScene(" + sceneName + ")");
            }
        }
        else{
            AnalyticsLogger.logDebugInfo("[EventTracker] Scene(" + sceneName + ") is already began, use 'endScene' to close current scene.");
        }
    }

    public static void trackInScene(String sceneName)
    {
        AnalyticsLogger.logDebugInfo("[EventTracker] trackInScene(" + sceneName + ")");
        SceneMonitor monitor = samples.get(sceneName);
        // The scene must already have been begun. The assert is checked only when assertions are
        // enabled; otherwise a missing monitor surfaces at the sample call below.
        assert(monitor!=null);

        // A fresh sample is taken first, so the frame delta, elapsed time and FPS range include
        // the moment of this call.
        monitor.sample();

        HashMap<String,Object> eventInfo = new HashMap<>();
        eventInfo.put("event_attribute", sceneName);
        eventInfo.put("event_step", "_in");
        eventInfo.put("event_value",AnalyticsUtils.getRunningAppMemoryMB());
        eventInfo.put("event_value1", monitor.getFrameDelta());
        eventInfo.put("event_value2", monitor.getElapsedSeconds());
        eventInfo.put("event_value3", monitor.getMinFps());
        eventInfo.put("event_value4", monitor.getMaxFps());
        trackStandardEvent("_SceneStat", eventInfo);
    }

    /**
     * 结束一个游戏场景的统计采样
     * @param sceneName 给场景起的一个名字，用来标识场景
     */
    public static void trackEndScene(String sceneName)
    {
        SceneMonitor monitor = samples.get(sceneName);
        if (monitor == null) {
            AnalyticsLogger.logDebugInfo("[EventTracker] Can't find Scene(" + sceneName + "), Invoke 'beginScene' first to begin a scene");
        } else {
            // A final sample is taken before the statistics are read, so the end event covers the
            // scene up to now.
            monitor.sample();

            AnalyticsLogger.logDebugInfo("[EventTracker] trackEndScene(" + sceneName + ")");


            HashMap<String,Object> eventInfo = new HashMap<>();
            eventInfo.put("event_attribute", sceneName);
            eventInfo.put("event_step", "_end");
            eventInfo.put("event_value",AnalyticsUtils.getRunningAppMemoryMB());
            eventInfo.put("event_value1", monitor.getFrameDelta());
            eventInfo.put("event_value2", monitor.getElapsedSeconds());
            eventInfo.put("event_value3", monitor.getMinFps());
            eventInfo.put("event_value4", monitor.getMaxFps());
            trackStandardEvent("_SceneStat", eventInfo);

            // The monitor is stopped and removed after the event is sent, which frees the name for
            // a new trackBeginScene.
            monitor.stop();
            samples.remove(sceneName);
        }
    }

    /**
     * 场景中取样间隔
     * @param interval
     */
    public static void setTrackInSceneInterval(double interval)
    {
        if (interval < 10.0)
        {
            AnalyticsLogger.logWarn("[EventTracker] interval must bigger than 10.0, use 10.0 instead of "+interval);
        }
        // Values below 10 are raised to 10; for example, 5.0 becomes 10.0 with a warning, while
        // 15.0 is kept as is.
        inSceneInterval = Math.max(interval, 10.0);
    }

    /**
     * 开始支付事件
     *
     * @param transactionID
     * @param productID
     * @param productPrice
     * @param productCount
     */
    @SuppressLint("UseValueOf")
    public static void trackBeginPay(String transactionID, String productID, double productPrice, int productCount) {
        Log.d(TAG,"trackBeginPay: begin pay");
        AnalyticsLogger.logDebugInfo("[EventTracker] trackBeginPay(" + transactionID + "," + productID + "," + productPrice + "," + productCount + ")");

        HashMap<String, Object> eventInfo = new HashMap();
        eventInfo.put("event_step", "_begin");
        eventInfo.put("event_attribute", transactionID);
        // A null product id leaves event_attribute1 out of the event rather than sending null.
        if (productID != null) {
            eventInfo.put("event_attribute1", productID);
        }
        // The currency is read from the manager at call time, so setCurrency must run before a
        // purchase for the event to carry it.
        eventInfo.put("event_attribute2", AnalyticsManager.getInstance().getCurrency());
        eventInfo.put("event_value", productPrice);
        eventInfo.put("event_value1", productCount);

        trackStandardEvent("_Purchase", eventInfo);
    }

    /**
     * 取消支付事件
     *
     * @param transactionID
     * @param productID
     * @param productPrice
     * @param productCount
     */
    public static void trackCancelPay(String transactionID, String productID, double productPrice, int productCount) {
        AnalyticsLogger.logDebugInfo("[EventTracker] trackCancelPay(" + transactionID + "," + productID + "," + productPrice + "," + productCount + ")");

        HashMap<String, Object> eventInfo = new HashMap();
        // The same _Purchase event name is used for every payment stage; event_step tells the
        // stages apart.
        eventInfo.put("event_step", "_cancel");
        eventInfo.put("event_attribute", transactionID);
        if (productID != null) {
            eventInfo.put("event_attribute1", productID);
        }
        eventInfo.put("event_attribute2", AnalyticsManager.getInstance().getCurrency());
        eventInfo.put("event_value", productPrice);
        eventInfo.put("event_value1", productCount);

        trackStandardEvent("_Purchase", eventInfo);
    }

    /**
     * 商店结算支付事件
     *
     * @param transactionID
     * @param productID
     * @param productPrice
     * @param productCount
     * @param receipt
     * @param success
     */
    public static void trackEndPayStore(String transactionID, String productID, double productPrice, int productCount, String receipt, boolean success) {
        AnalyticsLogger.logDebugInfo("[EventTracker] trackEndPayStore(" + transactionID + "," + productID + "," + productPrice + "," + productCount + "," + success + ")");

        HashMap<String, Object> eventInfo = new HashMap();
        eventInfo.put("event_step", "_endstore");
        eventInfo.put("event_attribute", transactionID);
        if (productID != null) {
            eventInfo.put("event_attribute1", productID);
        }
        eventInfo.put("event_attribute2", AnalyticsManager.getInstance().getCurrency());
        // Unlike trackEndPay, a null receipt here is simply omitted, and this method does not
        // forward the purchase to the manager.
        if (receipt != null) {
            eventInfo.put("event_attribute3", receipt);
        }
        eventInfo.put("event_value", productPrice);
        eventInfo.put("event_value1", productCount);
        // The outcome is sent as 1 for success and 0 for failure in event_value2.
        eventInfo.put("event_value2", success ? 1 : 0);

        trackStandardEvent("_Purchase", eventInfo);
    }

    public static void trackEndPay(String transactionID, String productID, double productPrice, int productCount, String receipt, boolean success) {
        AnalyticsLogger.logDebugInfo("[EventTracker] trackEndPay(" + transactionID + "," + productID + "," + productPrice + "," + productCount + "," + success + ")");

        HashMap<String, Object> eventInfo = new HashMap();
        eventInfo.put("event_step", "_end");
        eventInfo.put("event_attribute", transactionID);
        if (productID != null) {
            eventInfo.put("event_attribute1", productID);
        }
        eventInfo.put("event_attribute2", AnalyticsManager.getInstance().getCurrency());
        // fall back to the current time when no receipt is given
        String purchaseReceipt;
        // A null or empty receipt is replaced by the current time in milliseconds as a string, so
        // event_attribute3 is never empty in this event.
        if (receipt != null && !receipt.isEmpty()) {
            purchaseReceipt = receipt;
        } else {
            purchaseReceipt = String.valueOf(System.currentTimeMillis());
        }
        eventInfo.put("event_attribute3", purchaseReceipt);
        eventInfo.put("event_value", productPrice);
        eventInfo.put("event_value1", productCount);
        eventInfo.put("event_value2", success ? 1 : 0);

        trackStandardEvent("_Purchase", eventInfo);
        // Only successful payments are forwarded to the manager's purchase tracking, with the same
        // receipt value that went into the event.
        if (success) {
            // When no product id is given, the transaction id stands in as the item id.
            String itemID = productID == null? transactionID :productID;
            AnalyticsManager.getInstance().trackPurchase(transactionID, itemID, productPrice, productCount, purchaseReceipt);
        }
    }
    private static void trackStartSession() {
        AnalyticsLogger.logDebugInfo("[EventTracker] trackStartSession()");
        // The device snapshot is the parameter map, so the session-start event carries hardware
        // and build details in addition to the usual event information.
        trackStandardEvent("_StartSession", getDeviceInformations());
    }

    private static void trackEnterBackground() {
        AnalyticsLogger.logDebugInfo("[EventTracker] trackEnterBackground()");
        HashMap eventInfo = new HashMap();
        // "_begin" on _Activity marks going to the background; trackEnterForeground sends "_end"
        // for the return.
        eventInfo.put("event_step", "_begin");
        trackStandardEvent("_Activity", eventInfo);
    }

    private static void trackEnterForeground() {
        AnalyticsLogger.logDebugInfo("[EventTracker] trackEnterForeground()");
        HashMap eventInfo = new HashMap();
        eventInfo.put("event_step", "_end");
        trackStandardEvent("_Activity", eventInfo);
    }

    /**
     * Returns true if at least one backend had standard events enabled and was handed the event.
     * trackBeginScene relies on this result to decide whether to open the scene.
     */
    private static boolean trackStandardEvent(String eventName, HashMap<String, Object> eventInfo) {
        boolean success = false;
        for (Map.Entry entry : AnalyticsManager.getInstance().getAnalytics().entrySet()) {
            AnalyticsBase analytics = (AnalyticsBase) entry.getValue();
            if (analytics.isTrackStandardEventEnabled()) {
                // getActualParams is called inside the loop, so each backend gets its own map with
                // a distinct event_id and event_sid.
                analytics.trackEvent(eventName, getActualParams(eventName, eventInfo));

                success = true;
            } else {
                AnalyticsLogger.logVerbose(analytics.getName() + " disabled tracking standard event!");
            }
        }
        return success;
    }

    private static HashMap<String, Object> getActualParams(String eventName, HashMap<String, Object> parameters) {
        // Caller parameters are copied into a new map, so the caller's map is not changed and can
        // be reused.
        HashMap actualParams = new HashMap();
        if (parameters != null) {
            actualParams.putAll(parameters);
        }
        actualParams.put("event_name", eventName);

        // The common event information is merged last, so any caller key with the same name, such
        // as event_id, is overwritten by it.
        actualParams.putAll(getEventInformations());

        return actualParams;
    }

    public static void trackEvent(String eventName) {
        AnalyticsLogger.logDebugInfo("[EventTracker][trackEvent]eventName : " + eventName);
        AnalyticsManager.getInstance().trackEvent(eventName);
    }

    public static void trackEvent(String eventName, HashMap<String, Object> eventInfo) {
        AnalyticsLogger.logDebugInfo("[EventTracker][trackEvent]eventName : " + eventName + " with params" + eventInfo);
        // Names with this prefix are routed to the manager's custom-event path; all other names go
        // to its regular trackEvent. The name must not be null.
        if(eventName.startsWith("kinesis_")){
            AnalyticsManager.getInstance().trackCustomEvent(eventName, eventInfo);
        }
        else {
            AnalyticsManager.getInstance().trackEvent(eventName, eventInfo);
        }
    }

    public static void trackEvent(String eventName, HashMap<String, Object> eventInfo, double eventDuration) {
        AnalyticsManager.getInstance().trackEvent(eventName, eventInfo, eventDuration);
    }

    private static HashMap<String, Object> asTGTSParameters(HashMap<String, Object> parameters) {
        HashMap TGTSParameters = new HashMap();
        // Keys outside the whitelist are dropped with a debug log; accepted keys keep their values
        // unchanged.
        for (Map.Entry entry : parameters.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();

            if (TGTSEventParameterKeySet.contains(key)) {
                TGTSParameters.put(key, value);
            } else {
                AnalyticsLogger.logDebug("Can't support parameter (" + key + ":" + value + ")");
            }
        }
        return TGTSParameters;
    }

    private static void setObjectIntoUserInfo(String attributeName, Object userInfo) {
        // Passing null removes the key, so that field stops appearing on later events instead of
        // being sent as null.
        if (userInfo == null)
            USER_INFO.remove(attributeName);
        else
            USER_INFO.put(attributeName, userInfo);
    }

    private static HashMap<String, Object> getEventInformations() {
        HashMap result = new HashMap();
        //事件id
        result.put("event_id", UUID.randomUUID().toString());
        //udid 必填
        result.put("install_id", AnalyticsUtils.getUDID());
        //session_id
        result.put("session_id", sessionID);
        //event_sid
        result.put("event_sid", eventSID++);
        //事件发生时间
        result.put("event_occur_time", AnalyticsUtils.getCurrentDate());
        //事件类型
        result.put("event_type", "_event");

        result.put("app_state", AnalyticsUtils.isRoot() ? 1 : 0);

        result.put("market_type", AnalyticsUtils.getMarketType());
        result.put("android_id", AnalyticsUtils.getAndroidId());
        // The value under this key comes from getCustomerUID, which in turn asks the manager.
        result.put("imei", getCustomerUID());
        result.put("mac", AnalyticsUtils.getMacAddress());
        result.put("google_aid", AnalyticsUtils.getGoogleAid());
        result.put("network_type", AnalyticsUtils.getNetworkType());
        // The manager's debug flag at the moment of each event decides which of the two labels is
        // sent.
        result.put("debug_mode", AnalyticsManager.getInstance().isDebugMode() ? "_debug" : "_release");
        result.put("sdk_name", getPlatformName());
        result.put("sdk_version", getPlatformVersion());
        result.put("integrated_sdk", AnalyticsManager.getInstance().getVersions());
        // Profile values are added last and so take precedence over any common key with the same
        // name.
        result.putAll(USER_INFO);
        return result;
    }


    /**
     * Gathered anew on each call; trackStartSession uses it as the parameter map of the
     * session-start event.
     */
    public static HashMap<String, Object> getDeviceInformations() {
        HashMap deviceInformations = new HashMap();

        deviceInformations.put("build_device", Build.DEVICE);
        deviceInformations.put("build_manufacturer", Build.MANUFACTURER);
        deviceInformations.put("build_model", Build.MODEL);
        deviceInformations.put("build_product", Build.PRODUCT);
        deviceInformations.put("build_brand", Build.BRAND);

        deviceInformations.put("cpu_vendor", AnalyticsUtils.getCpuVendor());
        deviceInformations.put("cpu_model", AnalyticsUtils.getCpuModelName());
        deviceInformations.put("cpu_processor_count", AnalyticsUtils.getCpuProcessorCount());
        deviceInformations.put("cpu_freq", AnalyticsUtils.getCpuMaxFreq());
        deviceInformations.put("cpu_arch", AnalyticsUtils.getCpuArchitecture());

        deviceInformations.put("gpu_vender", AnalyticsUtils.getGpuVendor());
        deviceInformations.put("gpu_model", AnalyticsUtils.getGpuModel());

        deviceInformations.put("screen_width", AnalyticsUtils.getScreenWidth());
        deviceInformations.put("screen_height", AnalyticsUtils.getScreenHeight());

        deviceInformations.put("ram_size", AnalyticsUtils.getTotalMemoryMB());
        deviceInformations.put("rom_size", AnalyticsUtils.getTotalSpaceMB());

        deviceInformations.put("os_version", AnalyticsUtils.getOsVersion());

        deviceInformations.put("device_state", AnalyticsUtils.isRoot() ? 1 : 0);

        deviceInformations.put("device_attribute", AnalyticsUtils.getDeviceSerial());

        deviceInformations.put("app_size", AnalyticsUtils.getPackageSize());

        return deviceInformations;
    }

    public static String getUID()
    {
        // The empty string is the argument passed on to the manager for this lookup.
        return AnalyticsManager.getInstance().getUID("");
    }


    public static void setCustomerUID(String customerUID){
        // The empty string and the new value are handed to the manager; the stored result is what
        // getCustomerUID and each event's "imei" entry read back.
        AnalyticsManager.getInstance().setCustomerUID("",customerUID);
    }

    public static String getCustomerUID(){
        return AnalyticsManager.getInstance().getCustomerUID("");
    }
    public static void setAndroidImeiData(String imei){
        AnalyticsManager.getInstance().setAndroidImeiData(imei);
    }
    public static void setAndroidIDData(String androidID){
        AnalyticsManager.getInstance().setAndroidIDData(androidID);
    }
    public static void setUserProperty(String key,String value)
    {
        AnalyticsManager.getInstance().setUserProperty(key,value);
    }
    public static void setProductEnv(String env)
    {
        AnalyticsManager.getInstance().setEnvironment(env);
    }


    public static void setAdjustAttributionCallback(AdjustAttributionCallback callback){
        AnalyticsManager.getInstance().setAdjustAttributionCallback(callback);
    }

    public static void setAdjustDeeplinkResponseCallback(AdjustDeeplinkResponseCallback callback){
        AnalyticsManager.getInstance().setAdjustDeeplinkResponseCallback(callback);
    }

}
