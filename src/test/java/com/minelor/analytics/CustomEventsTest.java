/*
 * Checks that custom events and user facts set through EventTracker reach each SDK in the form its
 * plugin builds, by matching the SDKs' log lines. Events with parameters, without them and with a
 * value are traced across every tag. The kinesis_ events here go only to a recorder that stores
 * each record as a file under the game's AmazonKinesis directory. Two tests depend on background
 * work: one polls for the submit line, the other runs the task on the calling thread.
 */
package com.minelor.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.minelor.platformsdk.AnalyticsManager;
import com.minelor.platformsdk.EventTracker;
import com.minelor.platformsdk.plugins.AnalyticsAmazon;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

/** Job 39: custom events and user facts reach every configured SDK (Adjust, Umeng, InMobi: their own tests). */
public class CustomEventsTest extends AnalyticsHarness {
    @Test
    public void customEventReachesEverySdkAsItsPluginBuildsIt() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("category", "shop");
        params.put("label", "gold");
        params.put("level", 7);
        EventTracker.trackEvent("open_chest", params);
        EventTracker.trackEvent("tutorial_done");
        // Each row is a tag followed by parts that one of its lines must hold together. The rows
        // show each plugin's mapping: GoogleAnalytics puts the name in ea, category in ec and
        // label in el; Tapjoy passes category first; Tapjoy and Tune keep only level in their
        // maps.
        String[][] expected = {
                {"AppsFlyer", "trackEvent(open_chest, {", "label=gold", "level=7"},
                {"Flurry", "logEvent(open_chest, {", "label=gold", "level=7"},
                {"Firebase", "logEvent(open_chest, {", "label=gold", "level=7"},
                {"FacebookSdk", "logEvent(open_chest, Bundle[", "label=gold", "level=7"},
                {"GoogleAnalytics", "ea=open_chest", "ec=shop", "el=gold", "level=7"},
                {"TalkingData", "onEvent(open_chest, {", "label=gold", "level=7"},
                {"TeaAgent", "onEventV3(open_chest, {", "\"label\":\"gold\"", "\"level\":7"},
                {"AdWords", "AdWordsRemarketingReporter.reportWithConversionId(conversionId=YOUR_ADWORDS_CONVERSION_ID, values={", "label=gold"},
                {"Tapjoy", "trackEvent(shop, open_chest, , , {level=7})"},
                {"Tune", "measureEvent(TuneEvent{open_chest, {level=7}})"},
                {"AmazonAnalytics", "recordEvent(AnalyticsEvent{open_chest "},
                {"AppsFlyer", "trackEvent(tutorial_done, {}"},
                {"Flurry", "logEvent(tutorial_done, null, timed=false)"},
                {"Firebase", "logEvent(tutorial_done, null)"},
                {"FacebookSdk", "logEvent(tutorial_done)"},
                {"GoogleAnalytics", "ea=tutorial_done}"},
                {"TalkingData", "onEvent(tutorial_done, null)"},
                {"TeaAgent", "onEventV3(tutorial_done, {})"},
                {"Tapjoy", "trackEvent(tutorial_done)"},
                {"Tune", "measureEvent(TuneEvent{tutorial_done, {}})"},
                {"AmazonAnalytics", "createEvent(tutorial_done)"},
        };
        // copyOfRange drops the tag, so the rest of the row becomes the parts.
        for (String[] sdk : expected) {
            assertLogged(sdk[0], Arrays.copyOfRange(sdk, 1, sdk.length));
        }
    }

    @Test
    public void userFactsReachTheSdksThatKeepThemAndLaterEvents() {
        EventTracker.setUserID("player42");
        EventTracker.setLevel(8);
        EventTracker.setGender("f");
        EventTracker.setAge(27);
        EventTracker.setServerID("s3");
        // EUR also becomes the currency of later purchases, as the order-9 lines below show.
        EventTracker.setCurrency("EUR");
        assertLogged("Tune", "setUserId(player42)");
        assertLogged("Tapjoy", "setUserID(player42)");
        assertLogged("Firebase", "setUserId(player42)");
        assertLogged("TalkingData", "setAccount(player42)");
        // Each TalkingData fact line names the account player42 that setUserID set above.
        for (String fact : new String[] {"setLevel(8)", "setGender(FEMALE)", "setAge(27)", "setGameServer(s3)"}) {
            assertLogged("TalkingData", "account player42 " + fact);
        }
        // Flurry receives the gender "f" as 0, while TalkingData and Tune receive FEMALE.
        assertLogged("Flurry", "setGender(0)");
        assertLogged("Flurry", "setAge(27)");
        assertLogged("Tune", "setGender(FEMALE)");
        assertLogged("Tune", "setAge(27)");
        assertLogged("AppsFlyer", "setCurrencyCode(currency=EUR)");
        EventTracker.trackEndPay("order-9", "gems", 2.0, 1, "receipt-9", true);
        // The purchase carries each fact set above as a user_ or server_ parameter, and the
        // currency as event_attribute2.
        assertLogged("Flurry", "logEvent(_Purchase, {", "user_id=player42", "user_level=8", "user_gender=f", "user_age=27",
                "server_id=s3", "event_attribute2=EUR");
        // Tapjoy's amount is 2.0 times the quantity 1, now in EUR.
        assertLogged("Tapjoy", "trackPurchase(order-9, EUR, 2.0, null)");
        assertLogged("AppsFlyer", "af_purchase", "af_currency=EUR");
    }

    @Test
    public void kinesisEventIsKeptAsAKinesisRecordOnly() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("zone", "north");
        EventTracker.trackEvent("kinesis_login", params);
        // The submit fails (no Kinesis service), so the record stays on disk.
        await("the Kinesis submit", () -> logs("Kinesis").stream().anyMatch(m -> m.startsWith("submitAllRecords(): 1 records")));
        // The stream's directory ends in "_login" for kinesis_login, just as kinesis_level below
        // is stored under "_level".
        File stream = new File(game.getDir("AmazonKinesis", Context.MODE_PRIVATE), "YOUR_KINESIS_STREAM_login");
        File[] records = stream.listFiles();
        assertEquals(1, records.length);
        // The record holds only the parameter's value, "north", not its key.
        assertEquals("north", new String(Files.readAllBytes(records[0].toPath()), StandardCharsets.UTF_8));
        // None of the other tags may see the event, so it went to Kinesis alone.
        for (String tag : new String[] {"AppsFlyer", "Flurry", "Firebase", "FacebookSdk", "GoogleAnalytics",
                "TalkingData", "TeaAgent", "AdWords", "Tapjoy", "Tune", "AmazonAnalytics"}) {
            notSent(tag, "kinesis_login");
        }
    }

    @Test
    public void eventsWithoutParamsReachTheSdks() {
        EventTracker.trackEvent("tgts_track_achieved_level");
        assertLogged("Firebase", "logEvent(tgts_track_achieved_level, null)");
        // With null params and the value 42.0, GoogleAnalytics shows ev=42 and Flurry receives an
        // empty map.
        EventTracker.trackEvent("level_time", null, 42.0);
        assertLogged("GoogleAnalytics", "ea=level_time", "ev=42");
        assertLogged("Flurry", "logEvent(level_time, {}");
        assertLogged("AmazonAnalytics", "recordEvent(AnalyticsEvent{level_time ");
    }

    @Test
    public void kinesisKeepsANumberAndIsSkippedWhereItIsNotSetUp() throws Exception {
        // The background task runs on the calling thread, so what escapes it reaches the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", 7);
        EventTracker.trackEvent("kinesis_level", params);
        File stream = new File(game.getDir("AmazonKinesis", Context.MODE_PRIVATE), "YOUR_KINESIS_STREAM_level");
        File[] records = stream.listFiles();
        // The number 7 is stored as the text "7".
        assertEquals("7", new String(Files.readAllBytes(records[0].toPath()), StandardCharsets.UTF_8));

        // This plugin gets only an AppID, so it has no Kinesis set up. Putting it in the shared
        // map under the loaded plugin's key makes the next event go through it.
        AnalyticsAmazon noKinesis = new AnalyticsAmazon();
        noKinesis.setInfo(new JSONObject("{\"AppID\":\"YOUR_AMAZON_APP_ID\"}"));
        noKinesis.onCreate(game);
        AnalyticsManager.getInstance().getAnalytics().put("AnalyticsAmazon", noKinesis);
        EventTracker.trackEvent("kinesis_level", params);
        // Still one file, because the replacing plugin records nothing for kinesis_level.
        assertEquals(1, stream.listFiles().length);
    }
}
