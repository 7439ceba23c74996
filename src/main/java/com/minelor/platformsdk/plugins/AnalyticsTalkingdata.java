/*
 * Reports analytics to TalkingData Game Analytics. onCreate initializes the SDK with "AppID" and
 * "ChannelID" from the info JSON, with "GP" as the default channel. The resume and pause hooks
 * forward the held activity. Age, gender, level and server go to the TDGAAccount cached in
 * _GAAccount. getGAAccount creates that account lazily from the user ID, or from the device ID
 * when no user ID is set, and setUserID replaces or clears it. A purchase sends a charge request
 * at once and the matching charge success about five seconds later from a timer thread.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.minelor.platformsdk.AnalyticsBase;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AnalyticsTalkingdata extends AnalyticsBase {
    /**
     * Cached account. It is null until first needed, and setUserID sets it back to null when given
     * a null or empty ID.
     */
    TDGAAccount _GAAccount;

    private TDGAAccount getGAAccount() {
        if (_GAAccount != null) {
            return _GAAccount;
        }

        // With no user ID set, the device ID is used as the account ID. A later setUserID with a
        // non-empty ID replaces this account.
        if (_userID == null || _userID.length() == 0) {
            _GAAccount = TDGAAccount.setAccount(TalkingDataGA.getDeviceId());
        } else {
            _GAAccount = TDGAAccount.setAccount(getUserID());
        }
        return _GAAccount;
    }

    @Override
    public void onCreate(Activity context) {
        super.onCreate(context);
        ILog("onCreate() keys " + getInfo().toString());
        String appID = getInfo().optString("AppID");
        String channelID = getInfo().optString("ChannelID");
        if (channelID.isEmpty())
            channelID = "GP";
        TalkingDataGA.init(context.getApplicationContext(), appID, channelID);
    }

    @Override
    public void onResume() {
        TalkingDataGA.onResume(getActivity());
    }

    @Override
    public void onPause() {
        TalkingDataGA.onPause(getActivity());
    }

    @Override
    public void setUserID(String userID) {
        _userID = userID;

        DLog("logEvent( setUserID " + userID + ")");
        if (userID != null && userID.length() != 0) {
            _GAAccount = TDGAAccount.setAccount(userID);
        } else {
            _GAAccount = null;
        }
    }

    @Override
    public void setAge(int age) {
        _age = age;
        getGAAccount().setAge(age);
    }

    @Override
    public void setGender(String gender) {
        _gender = gender;
        // Any value other than "m" or "f" maps to UNKNOW, while _gender keeps the raw string.
        TDGAAccount.Gender genderType;
        if (gender.equals("m")){
            genderType = TDGAAccount.Gender.MALE;
        } else if (gender.equals("f")) {
            genderType = TDGAAccount.Gender.FEMALE;
        } else {
            genderType = TDGAAccount.Gender.UNKNOW;
        }
        getGAAccount().setGender(genderType);
    }

    @Override
    public void setLevel(int level) {
        _level = level;
        getGAAccount().setLevel(level);
    }

    @Override
    public void setServerID(String serverID) {
        DLog("logEvent( setServerID " + serverID + ")");
        getGAAccount().setGameServer(serverID);
    }

    @Override
    public void setCustomerUID(String customerKey, String customerUID) {
        /* Intentionally empty. */
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        ILog("logEvent(" + eventName + "," + params + ")");
        TalkingDataGA.onEvent(eventName, params);
    }

    /**
     * Schedules TDGAVirtualCurrency.onChargeSuccess for orderId after delaySeconds; for example,
     * 5.0 becomes a 5000 ms delay. Each call creates its own Timer, and the task cancels that
     * timer after it runs, so the timer's thread can end.
     */
    private void onChargeSuccessAfterDelay(String orderId, double delaySeconds) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            private String _transactionID;
            @Override
            public void run() {
                TDGAVirtualCurrency.onChargeSuccess(_transactionID);
                timer.cancel();
            }
            // Sets the transaction ID field before the task is scheduled and returns the same
            // task, so it can be chained inside the schedule call.
            private TimerTask init(String transactionID) {
                _transactionID = transactionID;
                return this;
            }
        }.init(orderId), (long)(delaySeconds * 1000));
    }

    @Override
    public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID) {
        ILog("logPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity + "," + transactionID + ")");
        String orderId = "";
        try {
            // A missing transaction ID is replaced by one generated from the user ID. The charge
            // request and the delayed success then share that one order ID.
            if (transactionID == null || transactionID.length() == 0) {
                orderId = AnalyticsBase.generateRandomTransactionID(getUserID());
            } else {
                orderId = transactionID;
            }

            // Total is quantity times unitPrice, e.g. 2 × 4.99 = 9.98, sent in the currency from
            // getCurrency().
            final double totalAmount = quantity * unitPrice;
            final String currencyType = getCurrency();

            TDGAVirtualCurrency.onChargeRequest(orderId, productID, totalAmount, currencyType, 0, "GooglePlay");
            onChargeSuccessAfterDelay(orderId, 5.0);
        } catch (Exception e) {
            ELog("logPurchase failed", e);
        }
    }

    @Override
    public String getVersion() {
        return "Talkingdata3.2.12";
    }
}
