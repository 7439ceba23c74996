/* Stand-in for the TalkingData game analytics charge reports: keeps charge requests until they succeed and logs both. */
package com.tendcloud.tenddata;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class TDGAVirtualCurrency {
    private static final Map<String, String> pending = new HashMap<>();

    private TDGAVirtualCurrency() {
    }

    public static synchronized void onChargeRequest(String orderId, String iapId, double amount, String currencyType,
            double virtualCurrencyAmount, String paymentType) {
        String request = "{iapId=" + iapId + ", amount=" + amount + ", currency=" + currencyType
                + ", virtualCurrency=" + virtualCurrencyAmount + ", paymentType=" + paymentType + "}";
        // Charges are only held in memory and logged, never reported to TalkingData as the real
        // SDK does.
        pending.put(orderId, request);
        Log.i(TalkingDataGA.TAG, "onChargeRequest(" + orderId + ", " + request + ")");
    }

    /** Completes the request made under this order id. */
    public static synchronized void onChargeSuccess(String orderId) {
        String request = pending.remove(orderId);
        Log.i(TalkingDataGA.TAG, "onChargeSuccess(" + orderId + ") "
                + (request == null ? "no charge request under this order id" : request));
    }
}
