/*
 * Connects analytics calls to the Tune SDK. onCreate initializes it with "AdvertiserID" and
 * "ConversionKey" from the info JSON. It then sets device identifiers: the customer UID from
 * AnalyticsManager, the Android ID, and the Wi-Fi MAC address when one can be read. onResume
 * records the activity's referral sources and measures a session, and the user setters pass
 * through to Tune.getInstance(). trackEvent maps known param keys onto a TuneEvent and discards
 * the rest, while trackPurchase builds a single-item "purchase" event with revenue and currency.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.minelor.platformsdk.AnalyticsBase;
import com.minelor.platformsdk.AnalyticsManager;
import com.minelor.platformsdk.AnalyticsUtils;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;
import com.tune.TuneGender;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AnalyticsTune extends AnalyticsBase {

    @Override
    public String getVersion() {
        return "Tune4.0.3";
    }

    @Override
    public void onCreate(Activity context) {
        super.onCreate(context);
        ILog(getName() + " onCreate() keys " + getInfo());

        try {
            // An exception from init or any identifier setter goes to the outer catch. That catch
            // logs it and skips the rest of the setup.
            Tune.init(context, getInfo().optString("AdvertiserID"), getInfo().optString("ConversionKey"));

            Tune.getInstance().setDeviceId(AnalyticsManager.getInstance().getCustomerUID(""));
            Tune.getInstance().setAndroidId(AnalyticsUtils.getAndroidId());

            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Tune.getInstance().setAndroidId(androidID);

            Tune.getInstance().setDeviceId(AnalyticsManager.getInstance().getCustomerUID(""));

            // A null WifiManager or connection info raises a NullPointerException. It is caught
            // and printed here, so it is not logged as an init failure; any other exception
            // reaches the outer catch.
            try {
                WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String mac = manager.getConnectionInfo().getMacAddress();
                Tune.getInstance().setMacAddress(mac);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            ELog("Init Tune failed", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        // Capture referral sources from the activity
        Tune.getInstance().setReferralSources(getActivity());
        // The referral sources are set first, so they are already in place when the session is
        // measured on each resume.
        Tune.getInstance().measureSession();
    }

    @Override
    public void setUserID(String userID) {
        Tune.getInstance().setUserId(userID);
    }

    @Override
    public void setExistingUser(boolean isExisting) {
        Tune.getInstance().setExistingUser(isExisting);
    }

    @Override
    public void setAge(int age) {
        _age = age;
        Tune.getInstance().setAge(age);
    }

    @Override
    public void setGender(String gender)
    {
        _gender = gender;

        // Only "m" and "f" reach Tune. Any other value is logged, but it is still stored in
        // _gender.
        if(_gender.equals("m")) {
            Tune.getInstance().setGender(TuneGender.MALE);
        } else if(_gender.equals("f")) {
            Tune.getInstance().setGender(TuneGender.FEMALE);
        } else {
            Log.d(getName(), "setGender(" + gender + ") Wrong gender value");
        }
    }

    @Override
    public void setDebugMode(boolean mode) {
        _debugMode = mode;
        // Before initialization, the mode is only stored in _debugMode.
        if (_initialized) {
            Tune.getInstance().setDebugMode(mode);
        }
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        ILog("trackEvent(" + eventName + "," + params + ")");
        try {
            TuneEvent event = new TuneEvent(eventName);

            // With null params, the event is measured with only its name.
            if (params != null) {
                Iterator<Entry<String, Object>> iter = params.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Object> pair = iter.next();
                    Object value = pair.getValue();
                    String key = pair.getKey();
                    // Each recognized key sets one TuneEvent field. Numeric keys need a Number and
                    // date keys a Date; otherwise the cast throws and the catch below drops the
                    // whole event. For example, {revenue: 4.99, level: 7} sets revenue to 4.99 and
                    // level to 7.
                    if (key.equals("revenue")) {
                        event.withRevenue(((Number)value).doubleValue());
                    } else if (key.equals("receipt")) {
                        // The signature is read under the key spelled "receipt_sigature", and an
                        // empty string is used when it is absent. That key then also reaches the
                        // unsupported branch below, which logs it.
                        String receiptSignature = params.get("receipt_sigature") == null ? "" : params.get("receipt_sigature").toString();
                        event.withReceipt(value.toString(), receiptSignature);
                    } else if (key.equals("level")) {
                        event.withLevel(((Number)value).intValue());
                    } else if (key.equals("quantity")) {
                        event.withQuantity(((Number)value).intValue());
                    } else if (key.equals("rating")) {
                        event.withRating(((Number) value).intValue());
                    } else if (key.equals("content_id")) {
                        event.withContentId(value.toString());
                    } else if (key.equals("content_type")) {
                        event.withContentType(value.toString());
                    } else if (key.equals("currency")) {
                        event.withCurrencyCode(value.toString());
                    } else if (key.equals("search_string")) {
                        event.withSearchString(value.toString());
                    } else if (key.equals("advertiser_id")) {
                        event.withAdvertiserRefId(value.toString());
                    } else if (key.equals("date1")) {
                        event.withDate1((Date)value);
                    } else if (key.equals("date2")) {
                        event.withDate2((Date)value);
                    } else if (key.equals("attribute1") || key.equals("parameter1")) {
                        event.withAttribute1(value.toString());
                    } else if (key.equals("attribute2") || key.equals("parameter2")) {
                        event.withAttribute2(value.toString());
                    } else if (key.equals("attribute3") || key.equals("parameter3")) {
                        event.withAttribute3(value.toString());
                    } else if (key.equals("attribute4") || key.equals("parameter4")) {
                        event.withAttribute4(value.toString());
                    } else if (key.equals("attribute5") || key.equals("parameter5")) {
                        event.withAttribute5(value.toString());
                    } else {
                        // An unrecognized key is logged and ignored, and the event is still
                        // measured with the other fields.
                        DLog(getName() + " Param(" + key + "," + value.toString() + ") is not support, discard");
                    }
                }
            }

            Tune.getInstance().measureEvent(event);
        } catch (Exception e) {
            ELog("trackEvent failed", e);
        }
    }

    @Override
    public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID) {
        ILog("trackPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity +
                "," + transactionID + ")");

        try {
            TuneEventItem item = new TuneEventItem(productID);
            // Item revenue and event revenue are both quantity × unitPrice, e.g. 2 × 0.99 = 1.98.
            // The item also keeps the unit price and quantity on their own.
            item.revenue = quantity * unitPrice;
            item.unitPrice = unitPrice;
            item.quantity = quantity;
            List<TuneEventItem> itemList = new ArrayList<>();
            itemList.add(item);
            TuneEvent event = new TuneEvent("purchase");
            event.withEventItems(itemList);

            double totalRevenue = quantity * unitPrice;
            String currencyType = getCurrency();
            event.withRevenue(totalRevenue);
            // The currency code comes from getCurrency(), so the event total and the item use the
            // same configured currency.
            event.withCurrencyCode(currencyType);

            // The caller's transaction ID, which may be null, is passed as the advertiser
            // reference ID without checks.
            event.withAdvertiserRefId(transactionID);
            Tune.getInstance().measureEvent(event);
        } catch (Exception e) {
            ELog("trackPurchase failed", e);
        }
    }
}
