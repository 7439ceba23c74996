/*
 * Forwards the analytics base's calls to the Umeng game agent. onCreate reads AppKey and ChannelID
 * from getInfo(), applies any pending debug flag, then initializes the agent and starts it in the
 * game scenario. Lifecycle hooks, sign-in, events and purchases then each map to one agent call,
 * and event maps are first converted to string-valued maps through AnalyticsUtils. The debug flag
 * is shared state: if set before initialization it is only stored and applied in onCreate, and
 * afterwards it goes straight to the agent.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.minelor.platformsdk.AnalyticsBase;
import com.minelor.platformsdk.AnalyticsUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class AnalyticsUmeng extends AnalyticsBase {

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        ILog("onCreate() keys " + getInfo());
        String app_key = getInfo().optString("AppKey");
        String channelID = getInfo().optString("ChannelID");
        if (_debugMode) {
            UMGameAgent.setDebugMode(true);
        }
        // init runs before startWithConfigure, which receives the key and channel read above.
        UMGameAgent.init(activity);
        UMGameAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(activity, app_key, channelID, MobclickAgent.EScenarioType.E_UM_GAME));
    }

    @Override
    public void onResume() {
        UMGameAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        UMGameAgent.onPause(getActivity());
    }

    @Override
    public void setUserID(String uuid) {
        ILog("setUserID (" + uuid + ")");
        // The ID is kept in the base field as well as sent to the agent as a profile sign-in.
        _userID = uuid;
        UMGameAgent.onProfileSignIn(uuid);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        _debugMode = isDebug;
        // Before initialization the agent is not touched; onCreate picks up the stored flag
        // instead.
        if (_initialized) {
            UMGameAgent.setDebugMode(isDebug);
        }
    }

    @Override
    public void trackEvent(String eventName) {
        ILog("trackEvent(" + eventName + ")");
        UMGameAgent.onEvent(getActivity(), eventName);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> map) {
        ILog("trackEvent(" + eventName + "," + map + ")");
        HashMap<String, String> stringMap = AnalyticsUtils.convertToStringMap(map);
        UMGameAgent.onEvent(getActivity(), eventName, stringMap);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> map, double duration) {
        ILog("trackEvent(" + eventName + "," + map + "," + duration + ")");
        HashMap<String, String> stringMap = AnalyticsUtils.convertToStringMap(map);
        // The cast truncates toward zero, so a duration of 2.9 is sent as 2 and 0.5 as 0.
        UMGameAgent.onEventValue(getActivity(), eventName, stringMap, (int) duration);
    }

    @Override
    public void onDestroy(){
        ILog("umeng on destroy");
        UMGameAgent.onKillProcess(getActivity());
    }

    @Override
    public void trackPurchase(String id,String itemName,double price,int quantity,String transactionID){
        ILog("trackPurchase(" + id + "," + itemName + "," +price+ "," + quantity +","+transactionID + ")");
        // Only the total is reported, for example 3 × 0.99 = 2.97. The id, item name and transaction
        // ID are logged but never sent.
        UMGameAgent.pay(quantity*price,0.0,1);
    }

    @Override
    public String getVersion() {
        return "UMeng6.0.1";
    }
}
