/*
 * Forwards the app's analytics calls to the Adjust SDK. onCreate reads AppToken, TrackerToken and
 * EventTokens from the plugin info JSON, builds an AdjustConfig whose environment (sandbox or
 * production) follows debug mode, registers result listeners and starts the SDK. onResume and
 * onPause then drive Adjust's session tracking. trackEvent and trackPurchase look up an event
 * token by name and attach the customer UID and user ID as callback parameters, while
 * setCustomerUID and setUserID attach the same values at session level. Attribution and deeplink
 * results reach the app through the callbacks registered with the two setters.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.minelor.platformsdk.AnalyticsBase;
import com.minelor.platformsdk.AnalyticsManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsAdjust extends AnalyticsBase {
	
    /**
     * These values are passed together to AdjustConfig.setAppSecret in onCreate as the secret's id
     * and its four info parts.
     */
    private final static long SECRET_ID = 2;
    private final static long SECRET_INFO1 = 2001484504;
    private final static long SECRET_INFO2 = 443718953;
    private final static long SECRET_INFO3 = 1754123825;
    private final static long SECRET_INFO4 = 1409567753;
	
	/**
	 * Set through setAttributionCallback; while it is null, attribution changes are only logged.
	 */
	private AdjustAttributionCallback mAttributionCallback;
	private AdjustDeeplinkResponseCallback mDeeplinkResponseCallback;

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
		// Any exception during setup is logged and swallowed, so a failure here leaves
		// Adjust.onCreate uncalled without stopping the host.
		try {
			ILog("onCreate() keys" + getInfo());
			// optString yields an empty string when the key is absent, so a missing AppToken
			// reaches AdjustConfig instead of failing here.
			String appToken = getInfo().optString("AppToken");
			String env = isDebugMode() ? AdjustConfig.ENVIRONMENT_SANDBOX :  AdjustConfig.ENVIRONMENT_PRODUCTION;
			AdjustConfig config = new AdjustConfig(activity.getApplicationContext(), appToken, env);
			config.setAppSecret(SECRET_ID, SECRET_INFO1, SECRET_INFO2, SECRET_INFO3, SECRET_INFO4);
			config.setEventBufferingEnabled(true);
			// SDK logging is set only for debug builds, mapped from the plugin's own log level;
			// production keeps the SDK default.
			if (isDebugMode()) {
				config.setLogLevel(getAdjustLogLevel());
			}

			config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
				@Override
				public void onAttributionChanged(AdjustAttribution attribution) {
					DLog("attribution: " + attribution.toString());
					if (mAttributionCallback != null) {
						mAttributionCallback.onAttributionCallback(attribution.trackerToken, attribution.trackerName,
								attribution.network, attribution.campaign, attribution.adgroup, attribution.creative,
								attribution.clickLabel, attribution.adid);
					}
				}
			});

			config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
				@Override
				public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
					DLog("success event tracking: " + eventSuccessResponseData.toString());
				}
			});

			config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
				@Override
				public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
					DLog("failed event tracking: " + eventFailureResponseData.toString());
				}
			});

			config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
				@Override
				public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
					DLog("success session tracking: " + sessionSuccessResponseData.toString());
				}
			});

			config.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
				@Override
				public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
					DLog("failed session tracking: " + sessionFailureResponseData.toString());
				}
			});

			config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
				@Override
				public boolean launchReceivedDeeplink(Uri deeplink) {
					DLog("deeplink to open: " + deeplink);
						if (mDeeplinkResponseCallback != null) {
							return mDeeplinkResponseCallback.onDeeplinkResponseCallback(deeplink);
						}
					return false;
				}
			});

			String trackerToken = getInfo().optString("TrackerToken");
			Log.d("TGTS", "onCreate: trackerToken is ["+trackerToken+"].");
			// As with AppToken, an absent TrackerToken becomes an empty string here.
			config.setDefaultTracker(trackerToken);
			// Called after every setter so the config is complete when handed to the SDK.
			Adjust.onCreate(config);
		} catch (Exception e) {
			ELog("Initialize adjust failed", e);
		}
	}

	@Override
	public void onResume() {
		// onResume and onPause must be called from the host activity's matching lifecycle
		// callbacks for Adjust to see sessions start and stop.
		Adjust.onResume();
	}

	@Override
	public void onPause() {
		Adjust.onPause();
	}
	
	/**
	 * Maps the plugin's log level onto Adjust's one to one; any level not listed falls to ASSERT,
	 * the highest Adjust level.
	 */
	private LogLevel getAdjustLogLevel() {
		LogLevel logLevel;
		switch (getLogLevel()) {
		case LogLevelDebug:
			logLevel = LogLevel.DEBUG;
			break;
		case LogLevelVerbose:
			logLevel = LogLevel.VERBOSE;
			break;
		case LogLevelInfo:
			logLevel = LogLevel.INFO;
			break;
		case LogLevelWarn:
			logLevel = LogLevel.WARN;
			break;
		case LogLevelError:
			logLevel = LogLevel.ERROR;
			break;
		default:
			logLevel = LogLevel.ASSERT;
			break;
		}
		return logLevel;
	}

	@Override
	public void trackEvent(String event, HashMap<String, Object> values) {
		ILog("trackEvent(" + event + "," + values + ")");
		try {
			// getJSONObject and getString throw when EventTokens is missing or has no entry for
			// this event name, so an unmapped event is logged as failed and never sent.
			JSONObject eventTokens = getInfo().getJSONObject("EventTokens");
			String token = eventTokens.getString(event);
			AdjustEvent adjustEvent = new AdjustEvent(token);
			String uid = AnalyticsManager.getInstance().getCustomerUID("");
			// Callback parameters are added only for non-empty values, so a blank UID or user ID
			// is left off the event rather than sent empty.
			if (null != uid && !uid.equals("")) {
				adjustEvent.addCallbackParameter("open_udid", uid);
			}
			String userId = getUserID();
			if (null != userId && !userId.equals("")) {
				adjustEvent.addCallbackParameter("user_id", userId);
			}
			Adjust.trackEvent(adjustEvent);
		} catch (JSONException e) {
			ELog("Track event failed", e);
		}
	}

	@Override
	public void trackPurchase(String name, String type, double price,
			int quantity, String purchaseID) {
		ILog("trackPurchase(" + name + "," + type + "," + price + "," + quantity + "," + purchaseID + ")");
		try {
			JSONObject eventTokens = getInfo().getJSONObject("EventTokens");
			String token = eventTokens.getString("IAP");
			AdjustEvent adjustEvent = new AdjustEvent(token);
			// Revenue is the line total in the plugin's currency, e.g. price 2.5 with quantity 2
			// gives 5.0.
			adjustEvent.setRevenue(price * quantity, getCurrency());
			adjustEvent.setOrderId(purchaseID);
			String uid = AnalyticsManager.getInstance().getCustomerUID("");
			if (null != uid && !uid.equals("")) {
				adjustEvent.addCallbackParameter("open_udid", uid);
			}
			String userId = getUserID();
			if (null != userId && !userId.equals("")) {
				adjustEvent.addCallbackParameter("user_id", userId);
			}
			Adjust.trackEvent(adjustEvent);
		} catch (JSONException e) {
			ELog("Track purchase failed", e);
		}
	}
	
	/**
	 * A null callback is ignored rather than clearing the field, so once set a callback cannot be
	 * removed through this method.
	 */
	public void setAttributionCallback(AdjustAttributionCallback callback) {
		if (callback == null) {
			ILog("callback is null");
		} else {
			mAttributionCallback = callback;
		}
	}
	
	public void setDeeplinkResponseCallback(AdjustDeeplinkResponseCallback callback) {
		if (callback == null) {
			ILog("callback is null");
		} else {
			mDeeplinkResponseCallback = callback;
		}
	}

	@Override
	public void setCustomerUID(String kind, String uid) {
		// kind is ignored; a non-empty uid is added as a session callback parameter under
		// open_udid.
		if (null != uid && !uid.equals("")) {
			Adjust.addSessionCallbackParameter("open_udid", uid);
		}
	}

	@Override
	public void setUserID(String value){
		VLog("does not implement setUserID(String:)");
		super.setUserID(value);
		
		// After the base class stores the value, a non-empty one is also added as a session
		// callback parameter under user_id.
		if (null != value && !value.equals("")) {
			Adjust.addSessionCallbackParameter("user_id", value);
		}
		
	}
	
	@Override
	public void setPushToken(String token) {
		super.setPushToken(token);
		if (null != token && !token.equals("")) {
			Log.d("TGTS", "setPushToken: "+getActivity().toString());
			Log.d("TGTS", "setPushToken: "+getActivity().getApplicationContext().toString());
			// Adjust receives the application context rather than the activity itself.
			Adjust.setPushToken(token, getActivity().getApplicationContext());
		}
	}

	@Override
	public String getUID(String key) {
		// key is ignored; the result is always Adjust's device ID.
		return Adjust.getAdid();
	}
}
