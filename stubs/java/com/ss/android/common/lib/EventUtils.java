/* Stand-in for the TeaAgent (AppLog) SDK predefined events: each becomes an event with its values, reported through AppLogNewUtils. */
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventUtils {
    private EventUtils() {
    }

    private static void report(String event, Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            Log.w("TeaAgent", event + ": " + e);
        }
        AppLogNewUtils.onEventV3(event, params);
    }

    public static void setRegister(String method, boolean success) {
        report("register", "method", method, "is_success", success);
    }

    public static void setLogin(String method, boolean success) {
        report("login", "method", method, "is_success", success);
    }

    public static void setUpdateLevel(int level) {
        report("update_level", "level", level);
    }

    public static void setPurchase(String category, String id, String brand, int quantity,
            String channel, String type, boolean success, int amount) {
        report("purchase", "category", category, "id", id, "brand", brand, "quantity", quantity,
                "channel", channel, "type", type, "is_success", success, "amount", amount);
    }
}
