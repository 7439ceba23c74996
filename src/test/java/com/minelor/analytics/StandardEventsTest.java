/*
 * Checks that the tracker's standard events, activity, timed events, scenes and payments reach the
 * SDKs that take them, by matching log lines. Two tables drive the checks. SDKS gives each tag's
 * line format for a standard event name and the _BuyItem parameter it must carry. PURCHASES gives
 * each tag's purchase line and the parts tied to this order. Tests that count lines either clear
 * the log first or filter one tag's lines.
 */
package com.minelor.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minelor.platformsdk.EventTracker;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 38: the standard events reach every SDK that takes them (Adjust: AdjustTest; Umeng: SdkPluginsTest). */
public class StandardEventsTest extends AnalyticsHarness {
    /** A stand-in's tag, how it logs a standard event (%s: its name), and _BuyItem's parameter as its plugin passes it. */
    private static final String[][] SDKS = {
            {"AppsFlyer", "trackEvent(%s, {", "event_attribute=sword"},
            {"Flurry", "logEvent(%s, {", "event_attribute=sword"},
            {"Firebase", "logEvent(%s, {", "event_attribute=sword"},
            {"FacebookSdk", "logEvent(%s, Bundle[", "event_attribute=sword"},
            {"GoogleAnalytics", "ea=%s,", "event_attribute=sword"},
            {"TalkingData", "onEvent(%s, {", "event_attribute=sword"},
            {"TeaAgent", "onEventV3(%s, {", "\"event_attribute\":\"sword\""},
            {"AmazonAnalytics", "recordEvent(AnalyticsEvent{%s ", "event_attribute=sword"},
            {"AdWords", "event_name=%s", "event_attribute=sword"},
            {"Tapjoy", "trackEvent(, %s, , , {", "event_value1=150"},
            {"Tune", "measureEvent(TuneEvent{%s, {}})", ""},
    };

    /** How each SDK that takes purchases logs one (any), then what this one must carry. */
    private static final String[][] PURCHASES = {
            {"AppsFlyer", "trackEvent(af_purchase", "af_receipt_id=receipt-3"},
            {"Tune", "TuneEvent{purchase,", "advertiserRefId=receipt-3"},
            {"ReYun", "setPayment(", "receipt-3, GooglePlay, USD, 2.97"},
            {"AmazonAnalytics", "AnalyticsEvent{purchase ", "productId=order-3"},
            {"FacebookSdk", "logPurchase(", "fb_description=receipt-3"},
            {"AdWords", "IAPConversionReporter.reportWithProductId(", "productId=order-3, revenue=2.970000"},
            {"Firebase", "logEvent(ecommerce_purchase", "transaction_id=receipt-3"},
            {"Flurry", "logEvent(purchase,", "transactionID=receipt-3"},
            {"Tapjoy", "trackPurchase(", "order-3, USD, 2.9"},
            {"GoogleAnalytics", "pa=purchase", "ti=receipt-3"},
            {"TalkingData", "onChargeRequest(", "receipt-3, {iapId=order-3"},
            {"TeaAgent", "\"is_success\":true,\"amount\"", "\"brand\":\"order-3\""},
    };

    @Test
    public void sessionStartAndEachStandardEventReachEverySdk() {
        EventTracker.trackLogin(true, "google");
        EventTracker.trackRegistration("Facebook");
        EventTracker.trackAchievement("first_blood");
        EventTracker.trackAchievedLevel("hero", 12);
        // The item is a sword with quantity 2 and price 150. Tapjoy must show the price as
        // event_value1=150.
        EventTracker.trackBuyItem("sword", 2, 150L);
        EventTracker.trackUseItem("potion", 1, 4L);
        for (String[] sdk : SDKS) {
            for (String event : new String[] {"_StartSession", "_Achievement", "_AchievedLevel", "_UseItem"}) {
                assertLogged(sdk[0], String.format(sdk[1], event));
            }
            // Tune's part is empty, which every line holds, so only its event name is checked.
            assertLogged(sdk[0], String.format(sdk[1], "_BuyItem"), sdk[2]);
            // TeaAgent logs login and registration under its own names, which are checked below.
            if (!sdk[0].equals("TeaAgent")) {
                assertLogged(sdk[0], String.format(sdk[1], "_Login"));
                assertLogged(sdk[0], String.format(sdk[1], "_Registration"));
            }
        }
        // The session start carries device facts such as build_model and screen_width.
        assertLogged("Flurry", "logEvent(_StartSession, {", "build_model=", "screen_width=");
        assertLogged("TeaAgent", "onEventV3(login, {\"method\":\"google\",\"is_success\":true})");
        assertLogged("TeaAgent", "onEventV3(register, {\"method\":\"Facebook\",\"is_success\":true})");
        // ReYun logs numbered events. Which standard call produces each one is not checked here.
        assertLogged("ReYun", "setEvent(event_1)");
        assertLogged("ReYun", "setEvent(event_2)");
        assertLogged("ReYun", "setEvent(event_3)");
    }

    @Test
    public void goingToTheBackgroundAndBackIsOneActivity() {
        // This drops the startup lines, so the _end check below cannot match an earlier activity.
        ShadowLog.clear();
        // Pausing logs the activity's _begin and resuming logs its _end, so one trip to the
        // background gives one pair.
        controller.pause();
        assertLogged("Firebase", "logEvent(_Activity, {", "event_step=_begin");
        notSent("Firebase", "event_step=_end");
        controller.resume();
        assertLogged("Firebase", "logEvent(_Activity, {", "event_step=_end");
    }

    @Test
    public void timedEventReportsTheSecondsBetweenBeginAndEnd() throws Exception {
        // A unique name ensures no earlier begin exists for it.
        String name = "boss_" + System.nanoTime();
        // An end with no begin only logs a failure under TGTS and sends nothing to the SDKs.
        EventTracker.trackTimedEventEnd(name);
        assertLogged("TGTS", "trackTimedEventEnd failed!");
        notSent("Flurry", name);
        EventTracker.trackTimedEventBegin(name);
        // A 120 ms sleep means the reported duration must be at least 0.120 s.
        Thread.sleep(120);
        EventTracker.trackTimedEventEnd(name);
        // The duration has exactly three decimals and is followed by a comma or a closing brace.
        Matcher seconds = Pattern.compile("event_value=(\\d+\\.\\d{3})[,}]").matcher(assertLogged("Flurry", "logEvent(" + name + ", {"));
        assertTrue(seconds.find());
        assertTrue(seconds.group(1), Double.parseDouble(seconds.group(1)) >= 0.12);
    }

    @Test
    public void sceneIsBegunSampledAndEnded() {
        // An empty name is refused and starts no scene, so the first _begin is lobby's.
        EventTracker.trackEnterScene("");
        assertLogged("TGTS", "SceneName can not be null or empty");
        EventTracker.trackEnterScene("lobby");
        // 300 updates are counted, so lobby's _in, and its _end when battle is entered, both
        // report event_value1=300.
        for (int frame = 0; frame < 300; frame++) {
            EventTracker.update();
        }
        EventTracker.trackInScene("lobby");
        // Entering battle ends lobby first, which puts lobby's _end before battle's _begin.
        EventTracker.trackEnterScene("battle");
        EventTracker.trackEndScene("battle");
        // A second end of an ended scene adds nothing, so exactly five lines are expected.
        // Battle's _end shows 0 because no updates ran during it.
        EventTracker.trackEndScene("battle");
        List<String> scenes = new ArrayList<>();
        for (String message : logs("Firebase")) {
            if (message.startsWith("logEvent(_SceneStat, {")) {
                scenes.add(message);
            }
        }
        String[][] expected = {{"lobby", "_begin", ""}, {"lobby", "_in", "event_value1=300,"},
                {"lobby", "_end", "event_value1=300,"}, {"battle", "_begin", ""}, {"battle", "_end", "event_value1=0,"}};
        assertEquals(scenes.toString(), expected.length, scenes.size());
        for (int i = 0; i < expected.length; i++) {
            // The trailing commas stop a part matching a longer value, so "lobby" cannot match a
            // longer name and 300 cannot match 3000.
            assertTrue(scenes.get(i), holdsAll(scenes.get(i), "event_attribute=" + expected[i][0] + ",",
                    "event_step=" + expected[i][1] + ",", expected[i][2]));
        }
    }

    @Test
    public void onlyASuccessfulPaymentIsTrackedAsAPurchase() {
        // Begin, cancel and a failed end all log _Purchase steps, but none of them may appear as a
        // purchase at any SDK.
        EventTracker.trackBeginPay("order-1", "gems", 0.99, 3);
        EventTracker.trackCancelPay("order-1", "gems", 0.99, 3);
        EventTracker.trackEndPay("order-2", "gems", 0.99, 3, "receipt-2", false);
        for (String step : new String[] {"_begin", "_cancel", "_end"}) {
            assertLogged("Firebase", "logEvent(_Purchase, {", "event_step=" + step + ",");
        }
        for (String[] purchase : PURCHASES) {
            notSent(purchase[0], purchase[1]);
        }
        EventTracker.trackEndPay("order-3", "gems", 0.99, 3, "receipt-3", true);
        for (String[] purchase : PURCHASES) {
            // For order-3, the price 0.99 times the quantity 3 gives revenue of 2.97, as ReYun and
            // AdWords show. Tapjoy's part stops at "2.9", so the exact digits printed for the
            // double product do not matter.
            assertLogged(purchase[0], purchase[1], purchase[2]);
        }
    }
}
