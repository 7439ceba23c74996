/*
 * Checks the rules that decide which SDK plugins get which calls, by making EventTracker calls and
 * matching the lines the SDK classes log under their tags. Tests either rewrite a loaded plugin's
 * options with setInfo or change the player's register date, and then compare what each tag
 * received. One test round-trips text through the password-based AES helpers in AnalyticsUtils.
 */
package com.minelor.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minelor.platformsdk.AnalyticsUtils;
import com.minelor.platformsdk.EventTracker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/** The rules the analytics jobs rest on: per-SDK gating, Amazon's filter, register-date gating, password encryption. */
public class AnalyticsRulesTest extends AnalyticsHarness {
    /**
     * Each plugin takes its _TrackOption as the loader hands it its keys.json entry (setInfo):
     * TP purchases, TS standard events, TC custom events. Amazon always takes events, and
     * purchases unless an option leaves out TP.
     */
    @Test
    public void trackOptionGatesEachKindOfCallPerSdk() throws Exception {
        // Flurry is limited to TS, Tapjoy to TP and Amazon to TC. Each option replaces whatever
        // keys.json gave the plugin at load.
        plugin("AnalyticsFlurry").setInfo(new JSONObject("{\"_TrackOption\":\"TS\"}"));
        plugin("AnalyticsTapjoy").setInfo(new JSONObject("{\"_TrackOption\":\"TP\"}"));
        plugin("AnalyticsAmazon").setInfo(new JSONObject("{\"_TrackOption\":\"TC\"}"));
        // This drops the startup lines, so notSent judges only the three calls below.
        ShadowLog.clear();
        EventTracker.trackAchievement("gated");
        EventTracker.trackEvent("gated_custom", new HashMap<String, Object>());
        // Tapjoy's expected amount of 3.0 is the price 1.5 times the quantity 2, in the reset
        // currency USD.
        EventTracker.trackEndPay("order-5", "gems", 1.5, 2, "receipt-5", true);
        assertLogged("Flurry", "logEvent(_Achievement, {");
        notSent("Flurry", "gated_custom");
        notSent("Flurry", "logEvent(purchase,");
        notSent("Tapjoy", "_Achievement");
        notSent("Tapjoy", "gated_custom");
        assertLogged("Tapjoy", "trackPurchase(order-5, USD, 3.0, null)");
        assertLogged("AmazonAnalytics", "recordEvent(AnalyticsEvent{_Achievement ");
        assertLogged("AmazonAnalytics", "recordEvent(AnalyticsEvent{gated_custom ");
        // With TC, Amazon still records both events but not the purchase.
        notSent("AmazonAnalytics", "AnalyticsEvent{purchase ");

        // An empty option gives Amazon purchases back, so the next payment shows up with its
        // product id.
        plugin("AnalyticsAmazon").setInfo(new JSONObject("{}"));
        EventTracker.trackEndPay("order-6", "gems", 1.5, 2, "receipt-6", true);
        assertLogged("AmazonAnalytics", "AnalyticsEvent{purchase ", "productId=order-6");
    }

    @Test
    public void amazonGetsOnlyEventValuesAndAttributesOfACustomEvent() {
        // Amazon keeps the event_value entries that read as numbers ("12", "-3.5", 4) and
        // event_attribute. It drops "many" and the unrelated key zone, while Flurry gets every
        // entry.
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_value", "12");
        params.put("event_value1", "-3.5");
        params.put("event_value2", "many");
        params.put("event_value3", 4);
        params.put("event_attribute", "north");
        params.put("zone", "x");
        EventTracker.trackEvent("filtered", params);
        String amazon = assertLogged("AmazonAnalytics", "recordEvent(AnalyticsEvent{filtered ", "event_value=12",
                "event_value1=-3.5", "event_value3=4", "event_attribute=north");
        notSent("AmazonAnalytics", "event_value2=many");
        notSent("AmazonAnalytics", "zone=x");
        assertLogged("Flurry", "logEvent(filtered, {", "event_value2=many", "zone=x");
    }

    @Test
    public void amazonKeepsASingleDigitEventValueOnly() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("event_value", "7");
        params.put("event_value1", "1x2");
        EventTracker.trackEvent("digit", params);
        assertLogged("AmazonAnalytics", "recordEvent(AnalyticsEvent{digit ", "event_value=7");
        // "1x2" is not a number, so it is dropped; the single digit "7" is kept.
        notSent("AmazonAnalytics", "event_value1=1x2");
    }

    /** A text encrypted with a password reads back with it, and its equal blocks do not show. */
    @Test
    public void passwordEncryptedTextHidesRepeatsAndReadsBack() throws Exception {
        // The text is two identical 16-byte blocks. If blocks were encrypted on their own, the
        // output would hold two equal cipher blocks and a set.add below would return false.
        String text = "0123456789abcdef0123456789abcdef";
        byte[] sealed = AnalyticsUtils.aesEncryptToBytes(text, "player42");
        Set<String> blocks = new HashSet<>();
        // Only whole 16-byte blocks are compared, and each must be new to the set.
        for (int i = 0; i + 16 <= sealed.length; i += 16) {
            assertTrue(blocks.add(Arrays.toString(Arrays.copyOfRange(sealed, i, i + 16))));
        }
        // The same password must return the exact original text.
        assertEquals(text, AnalyticsUtils.aesDecryptByBytes(sealed, "player42"));
    }

    /**
     * Facebook and Firebase report only new players: registered within 15 days of this install's
     * first open. Other SDKs have no such rule.
     */
    @Test
    public void facebookAndFirebaseSkipPlayersRegisteredLongBeforeThisInstall() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The register date is written in UTC in the expected format, so the player counts as
        // registered now.
        EventTracker.setUserRegisterDate(utc.format(new Date()));
        EventTracker.trackAchievement("new_player");
        assertLogged("FacebookSdk", "logEvent(_Achievement, Bundle[", "event_attribute=new_player");
        assertLogged("Firebase", "logEvent(_Achievement, {", "event_attribute=new_player");

        // A date long before this install makes the player old. Facebook and Firebase then drop
        // both the achievement and the purchase, while Flurry still logs both.
        EventTracker.setUserRegisterDate("2001-01-01 00:00:00");
        EventTracker.trackAchievement("old_player");
        EventTracker.trackEndPay("order-7", "gems", 1.5, 2, "receipt-7", true);
        for (String tag : new String[] {"FacebookSdk", "Firebase"}) {
            notSent(tag, "old_player");
            notSent(tag, "receipt-7");
        }
        assertLogged("Flurry", "logEvent(_Achievement, {", "event_attribute=old_player");
        assertLogged("Flurry", "logEvent(purchase, {", "transactionID=receipt-7");
    }
}
