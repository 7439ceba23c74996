/*
 * Passes analytics calls to the AppsFlyer SDK through its singleton. onCreate starts tracking with
 * AppsFlyerDevKey from the plugin info, and the setters forward currency, debug logging, customer
 * user ID and device identifiers. Both trackEvent overloads rename three tgts_track_ events to
 * AppsFlyer's standard names, and the two-argument form also rebuilds their parameters.
 * trackPurchase sends af_purchase with the line total.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.minelor.platformsdk.AnalyticsBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class AnalyticsAppsflyer extends AnalyticsBase
{
	private static HashMap<String, String> MAPPING = new HashMap<String, String>();
	static
	{
		MAPPING.put("level", "af_level");
		MAPPING.put("currency", "af_currency");
		MAPPING.put("search_string", "af_search_string");
		MAPPING.put("content_type", "af_content_type");
		MAPPING.put("content_id", "af_content_id");
		MAPPING.put("quantity", "af_quantity");
		MAPPING.put("revenue", "af_revenue");
		MAPPING.put("receipt", "af_receipt_id");
		MAPPING.put("rating", "af_rating_value");
		MAPPING.put("parameter1", "af_param_1");
		MAPPING.put("parameter2", "af_param_2");
		MAPPING.put("parameter3", "af_param_3");
		MAPPING.put("parameter4", "af_param_4");
		MAPPING.put("parameter5", "af_param_5");
	}

	@Override
	public void onCreate(Activity activity)
	{
		super.onCreate(activity);
		ILog("onCreate() keys " + getInfo());

		String devKey = getInfo().optString("AppsFlyerDevKey");
		AppsFlyerLib.getInstance().startTracking(activity.getApplication(), devKey);
	}

	@Override
	public void setUserID(String value)
	{
		super.setUserID(value);
	}

	@Override
	public void setDebugMode(boolean value)
	{
		// Sets the field directly instead of calling the base setter, then toggles SDK debug
		// logging.
		_debugMode = value;
		AppsFlyerLib.getInstance().setDebugLog(value);
	}

	@Override
	public void setCurrency(String currency)
	{
		super.setCurrency(currency);
		AppsFlyerLib.getInstance().setCurrencyCode(currency);
	}

	@Override
	public void trackEvent(String event) {
		ILog("trackEvent(" + event + ")");
		String eventName = GetStandardEvenName(event);
		HashMap<String, Object> value = new HashMap<String, Object>();
		// Sends the renamed or unchanged name with an empty parameter map.
		AppsFlyerLib.getInstance().trackEvent(getActivity(), eventName, value);
	}

	/**
	 * Returns the event unchanged unless it is one of the three renamed names, e.g.
	 * tgts_track_enter_game becomes af_login.
	 */
	private String GetStandardEvenName(String event){
		String eventName = event;

		if (eventName.equals("tgts_track_achieved_level")) {
			eventName = "af_level_achieved";
		}
		else if (eventName.equals("tgts_track_enter_game")) {
			eventName = "af_login";
		}
		else if (eventName.equals("tgts_track_tutorial_completion")){
			eventName = "af_tutorial_completion";
		}

		return eventName;
	}

	/**
	 * Copies every entry of values into ret; a null map adds nothing.
	 */
	private void Foreach(HashMap<String, Object> values, HashMap<String, Object> ret){
		if (values != null) {
			for (Iterator<Entry<String, Object>> it = values.entrySet().iterator(); it.hasNext(); ) {
				Entry<String, Object> entry = it.next();
				Object value = entry.getValue();
				ret.put(entry.getKey(), value);
			}
		}
	}

	/**
	 * The level event keeps only event_value and event_attribute as af_level and af_param_1,
	 * tutorial completion keeps only af_success, and any other event, login included, keeps all
	 * its values. E.g. tgts_track_achieved_level with event_value 5 and event_attribute boss sends
	 * af_level "5" and af_param_1 "boss".
	 */
	private HashMap<String, Object> GetStandParam(String event, HashMap<String, Object> values){
		HashMap<String, Object> ret = new HashMap<String, Object>();

		if (event.equals("tgts_track_achieved_level"))
		{
			ret.put("af_level", getHMStrValue(values,"event_value"));
			ret.put("af_param_1", getHMStrValue(values,"event_attribute"));
		}
		else if (event.equals("tgts_track_tutorial_completion")) {
			ret.put("af_success", "true");
		}
		else{
			Foreach(values, ret);
		}

		return ret;
	}

	private String convertApEvent(String event, HashMap<String, Object> values, HashMap<String, Object> param) {
		String eventname = event;

		if (event.equals("tgts_track_achieved_level")) {
			eventname = "af_level_achieved";
			param.put("af_level", getHMStrValue(values,"event_value"));
			param.put("af_param_1", getHMStrValue(values,"event_attribute"));
		}
		else if (event.equals("tgts_track_enter_game")) {
			eventname = "af_login";
		}
		else if (event.equals("tgts_track_tutorial_completion")) {
			eventname = "af_tutorial_completion";
			param.put("af_success", "true");
		}

		return eventname;
	}

	/**
	 * Returns the value's toString, or an empty string when the key is absent or maps to null.
	 */
	private String getHMStrValue(HashMap<String, Object> values, String key) {
		String value = "";
		Object obj = values.get(key);
		if (obj != null) {
			value = obj.toString();
		}

		return value;
	}

	@Override
	public void trackEvent(String event, HashMap<String, Object> values)
	{

		// Parameters are built from the original event name before renaming, because GetStandParam
		// matches the tgts_track_ names.
		HashMap<String, Object> paramMap = GetStandParam(event, values);
		String eventname = GetStandardEvenName(event);

		AppsFlyerLib.getInstance().trackEvent(getActivity(), eventname, paramMap);
	}

	@Override
	public void trackPurchase(String productIdentifier, String type, double revenue, int quantity, String transactionIdentifier)
	{
		ILog("trackPurchase(" + productIdentifier + "," + type + "," + revenue + "," + quantity + "," + transactionIdentifier + ")");
		try
		{
			Map<String, Object> values = new HashMap<String, Object>();
			// af_revenue is the line total as a Double, e.g. 2.5 × 2 gives 5.0.
			values.put("af_revenue", revenue * quantity);
			values.put("af_content_type", type);
			values.put("af_content_id", productIdentifier);
			values.put("af_currency", getCurrency());
			values.put("af_receipt_id", transactionIdentifier);

			AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_purchase", values);
		}
		catch (Exception e)
		{
			ELog("trackPurchase failed", e);
		}
	}

	@Override
	public String getVersion() {
		return AppsFlyerLib.getInstance().getSdkVersion();
	}

	@Override
	public String getUID(String kind) {
		// kind is ignored; the result is the SDK's own device UID.
		return AppsFlyerLib.getInstance().getAppsFlyerUID(getActivity().getApplicationContext());
	}

	@Override
	public String getCustomerUID(String kind) {
		// Always an empty string; the value passed to setCustomerUID is not read back here.
		return "";
	}

	@Override
	public void setCustomerUID(String kind, String value) {
		ILog("setCustomerUID(" + value + ")");
		AppsFlyerLib.getInstance().setCustomerUserId(value);
	}

	@Override
	public void setAndroidImeiData(String imei) {
		// Null or empty identifiers return before logging, so neither the base class nor the SDK
		// sees them.
		if (imei == null || imei.length() == 0) return;

		ILog("setAndroidImeiData(" + imei + ")");
		super.setAndroidImeiData(imei);
		AppsFlyerLib.getInstance().setImeiData(imei);
	}

	@Override
	public void setAndroidIDData(String androidID) {
		// Same empty check as setAndroidImeiData.
		if (androidID == null || androidID.length() == 0) return;

		ILog("setAndroidIDData(" + androidID + ")");
		super.setAndroidIDData(androidID);
		AppsFlyerLib.getInstance().setAndroidIdData(androidID);
	}

}
