/*
 * Sends events and purchases to Amazon Mobile Analytics and writes kinesis_-prefixed custom events
 * to Amazon Kinesis streams. onCreate creates the analytics manager from AppID and CognitoID and,
 * when both KinesisPoolId and KinesisRegion are set, a Kinesis recorder that stores records in a
 * private app directory. onResume and onPause resume and pause the analytics session, and pausing
 * also flushes queued events. trackEvent records events and submits some at once based on a
 * running counter, while trackCustomEvent writes the joined parameter values to a stream named
 * from KinesisResource and the event suffix on a background task.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization.CustomMonetizationEventBuilder;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.minelor.platformsdk.AnalyticsBase;
import com.minelor.platformsdk.AnalyticsUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

public class AnalyticsAmazon extends AnalyticsBase
{
	/**
	 * Null until onCreate succeeds; onResume and onPause skip work while it is null, and the track
	 * methods fall into their catch blocks.
	 */
	private MobileAnalyticsManager analytics = null;
	/**
	 * Running count of tracked events, used by trackEvent to decide when to submit immediately.
	 */
	private long submitFrequency = 0;

	/**
	 * Stays null unless both Kinesis settings are present and the region name is valid.
	 */
	private KinesisRecorder kinesisRecorder = null;

	private String kinesisResource;
	private String kinesisPartitionKey;

	@Override
	public void onCreate(Activity activity)
	{
		super.onCreate(activity);
	
		try
		{
			ILog("onCreate() keys " + getInfo());

			String appId = getInfo().optString("AppID");
			String cognitoId = getInfo().optString("CognitoID");
			
			//
			//	Amazon Mobile Analytics
			//
			// Initialize the AWS Mobile Analytics manager, passing in the app ID
			analytics = MobileAnalyticsManager.getOrCreateInstance(activity.getApplicationContext(), appId, cognitoId);

			
			//
			// Kinesis analytics
			// 
			Log.d("TGTS","onCreate: Initialize Amazon Kinesis.");
			String KinesisPoolId = getInfo().optString("KinesisPoolId");
			String KinesisRegionName = getInfo().optString("KinesisRegion");
			// optString returns an empty string for absent keys, so the isEmpty checks are what
			// skip Kinesis setup when either setting is missing.
			if (KinesisPoolId != null && !KinesisPoolId.isEmpty() && KinesisRegionName != null && !KinesisRegionName.isEmpty()) {
				// Regions.fromName throws IllegalArgumentException for an unknown name; the
				// matching handler below prints the trace and leaves kinesisRecorder null.
				Regions KinesisRegion = Regions.fromName(KinesisRegionName);
				CognitoCachingCredentialsProvider cognitoProvider = new CognitoCachingCredentialsProvider(getActivity().getApplicationContext(), KinesisPoolId, KinesisRegion);
				// getDir creates the directory when needed, and MODE_PRIVATE keeps the stored
				// records private to this app.
				File directory = getActivity().getDir("AmazonKinesis", Context.MODE_PRIVATE);
				kinesisRecorder = new KinesisRecorder(directory, KinesisRegion, cognitoProvider);
				kinesisResource = getInfo().optString("KinesisResource");
			}
		}
		catch (InitializationException ex)
		{
			ELog("Failed to initialize AWS", ex);
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		if (analytics != null)
			analytics.getSessionClient().resumeSession();
	}

	@Override
	public void onPause()
	{
		if (analytics != null)
		{
			analytics.getSessionClient().pauseSession();
			analytics.getEventClient().submitEvents();
		}
	}

	@Override
	public void setUserID(String value)
	{
		super.setUserID(value);
		_userID = value;
	}

	@Override
	public void trackEvent(String event, HashMap<String, Object> values)
	{
		ILog("trackEvent(" + event + "," + values + ")");
		
		try
		{
			AnalyticsEvent AWSevent = analytics.getEventClient().createEvent(event);
			
			if(values != null && !values.isEmpty())
			{
				// Values are converted to strings first because event attributes take string
				// values.
				Map<String, String> stringMap = AnalyticsUtils.convertToStringMap(values);
			    for (Iterator<Entry<String, String>> it = stringMap.entrySet().iterator(); it.hasNext(); ) 
			    {
			    	Entry<String, String> entry = it.next();
			    	AWSevent.withAttribute(entry.getKey(), entry.getValue());
			    }
			}
		
			// The counter is read before it is incremented, so submission happens on the 1st, 6th,
			// 11th call and so on (counter 0, 5, 10).
			analytics.getEventClient().recordEvent(AWSevent);
			
			// submit every fifth event to the server right away
			if (submitFrequency++ % 5 == 0)
				analytics.getEventClient().submitEvents();
		
		}
		catch (Exception e)
		{
			ELog("trackEvent failed", e);
		}
	}

	@Override
	public void trackPurchase(String name, String type, double price, int quantity, String purchaseID)
	{
		ILog("trackPurchase(" + name + "," + type + "," + price + "," + quantity + "," + purchaseID + ")");
		
		try
		{
			EventClient eventClient = analytics.getEventClient();
			CustomMonetizationEventBuilder builder = CustomMonetizationEventBuilder.create(eventClient);
			
			// set the store
			builder.withStore(AnalyticsUtils.getMarketType());
			
			// set product id
			builder.withProductId(name);
			
			// set pricing
			builder.withItemPrice(price);
			// Price is sent per item with quantity separately, not as a line total.
			builder.withQuantity((double)quantity);
			builder.withCurrency(getCurrency());
			
			// save the monetization event
			eventClient.recordEvent(builder.build());
			
			// submit to the server immediately
			eventClient.submitEvents();
		}
		catch (Exception e)
		{
			ELog("trackPurchase failed", e);
		}
	}

	@Override
	public void trackCustomEvent(final String event, final HashMap<String, Object> values) {
		Log.i("TGTS","trackCustomEvent: Track Kinesis event '"+event+"'");
		// Any event without the kinesis_ prefix is logged and dropped.
		if (!event.startsWith("kinesis_")) {
			Log.w("TGTS","prefix error");
			return;
		}
		// Without a Kinesis pool id and region there is no recorder to keep the event.
		if (kinesisRecorder == null) {
			return;
		}
		// substring(8) strips the eight-character kinesis_ prefix, e.g. kinesis_login becomes
		// login and is written to the stream KinesisResource + "_login".
		final String eventName=event.substring(8);
		// Saving and submitting run on an AsyncTask so the recorder's disk and network work stays
		// off the calling thread; client failures are only printed.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					String kinesisStream = kinesisResource + "_" + eventName;
					String record = list2StringWithSeparator(values, "|");
					kinesisRecorder.saveRecord(record, kinesisStream);
					kinesisRecorder.submitAllRecords();
				} catch (AmazonClientException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Joins the map's values in its key iteration order and drops the keys, e.g. values 1 and 2
	 * give "1|2" or "2|1"; null values appear as "null" and an empty map gives an empty string.
	 * Trimming one character assumes a one-character separator.
	 */
	private String list2StringWithSeparator(HashMap<String, Object> strs,String separator) {
		StringBuilder result=new StringBuilder("");
		for(String key:strs.keySet()){
			result.append(strs.get(key));
			result.append(separator);
		}
		String res=result.toString();
		// strip the trailing separator, if any
		if (res.length() > 0) {
			res=res.substring(0,res.length()-1);
		}
		return res;
	}
	private String createRandomNumber() {
		String letter = "0123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 10; i++) {
			int number = random.nextInt(letter.length() - 1);
			sb.append(letter.charAt(number));
		}
		return sb.toString();
	}

	@Override
	public String getVersion() {

		// A fixed string, not read from the SDK.
		return "AmazonMobileAnalytics3.10.1";
	}
}
