/*
 * Reports conversions through Google's AdWords conversion tracking library. onCreate reads
 * ConversionID, PurchaseIsRepeat and the EventTokens map from the plugin info in that order,
 * reports the InstallEvent conversion and enables automated usage reporting; a missing key stops
 * the sequence at that point. trackEvent sends a remarketing report when parameters are given and
 * otherwise a conversion described by the event's EventTokens entry. trackPurchase reports an
 * in-app purchase by product ID with the stored repeat flag.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.content.Context;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.ads.conversiontracking.IAPConversionReporter;
import com.minelor.platformsdk.AnalyticsBase;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsAdwords extends AnalyticsBase
{
	/**
	 * Read in onCreate and used by the install, event and remarketing reports.
	 */
	private String conversionId;
	private boolean purchaseIsRepeat;
	private JSONObject eventMap;

    @Override
    public void onCreate(Activity activity)
    {
        super.onCreate(activity);
        try 
        {
        	ILog("onCreate() keys " + getInfo());
        	
        	JSONObject adwordsInfo = _info;
            
            // getString and getBoolean throw on a missing key and the catch below skips everything
            // after it, e.g. without PurchaseIsRepeat, eventMap stays null and no install
            // conversion is reported.
            conversionId = adwordsInfo.getString("ConversionID");
           
            purchaseIsRepeat = adwordsInfo.getBoolean("PurchaseIsRepeat");

            eventMap = adwordsInfo.getJSONObject("EventTokens");
            
            // report the install conversion
            {
            	JSONObject installEvent = eventMap.getJSONObject("InstallEvent");
            	 String label = installEvent.getString("Label");
                 String value = installEvent.getString("Value");
                 boolean isRepeat = installEvent.getBoolean("IsRepeat");
                 
                 AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(), conversionId, label, value, isRepeat);
                 // Automated usage reporting is enabled only after the install conversion has been
                 // reported.
                 AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(activity.getApplicationContext(),conversionId);
            }
        } 
        catch (JSONException e) 
        {
			ELog("Intialize Adwords failed!", e);
		}
    }
    
    @Override
    public void trackEvent(String event, HashMap<String, Object> values)
    {
    	ILog("trackEvent(" + event + "," + values + ")");
    	try
    	{
    		// Any non-null map, even an empty one, takes the remarketing path, and the event name
    		// is not sent there.
    		if(values != null) 
    		{
    			// build other event
    			AdWordsRemarketingReporter.reportWithConversionId(_activity.getApplicationContext(), conversionId, values);
      		}
    		else if (eventMap != null)
    		{
				// Each event needs its own EventTokens entry with Label, Value and IsRepeat; a
				// missing entry or field throws and the event is logged as failed.
				String label = eventMap.getJSONObject(event).getString("Label");
				String value = eventMap.getJSONObject(event).getString("Value");
				boolean isRepeat = eventMap.getJSONObject(event).getBoolean("IsRepeat");
				        
				AdWordsConversionReporter.reportWithConversionId(_activity.getApplicationContext(), conversionId, label, value, isRepeat);
			}
        } 
    	catch (JSONException e)
        {
			ELog("Track event failed", e);
		}
    }
    
    @Override
    public void trackPurchase(String productIdentifier, String type,double unitPrice, int quantity, String transactionIdentifier)
    {
    	ILog("trackPurchase(" + productIdentifier + "," + type + "," + unitPrice + "," + quantity + "," + transactionIdentifier + ")");
    	 // Revenue is the line total formatted with %f in the English locale, giving a dot
    	 // separator and six decimals, e.g. 2.5 × 2 gives "5.000000".
    	 IAPConversionReporter.reportWithProductId(_activity.getApplicationContext(), productIdentifier, String.format(Locale.ENGLISH, "%f", unitPrice * quantity), purchaseIsRepeat);
    }

    /**
     * Reports a purchase with caller-chosen revenue text and repeat flag, bypassing the total and
     * PurchaseIsRepeat used by trackPurchase.
     */
    public void reportWithProduct(Context context, String productIdentifier, String revenue, boolean isRepeat) {
        IAPConversionReporter.reportWithProductId(context, productIdentifier, revenue, isRepeat);
    }
}
