/*
 * Checks that loading keys.json registers every plugin and that each SDK logs its set-up call. It
 * then follows three of them further: Umeng's report of counted events, InMobi's stored age and
 * gender, and the tree built by the plist handler. The Umeng check depends on debug logging and on
 * a sign-in that sends the report, so it waits twice using the harness's polling loop. InMobi's
 * values and the plist handler's result are read from private fields by reflection.
 */
package com.minelor.analytics;

import static org.junit.Assert.assertEquals;

import com.minelor.platformsdk.AnalyticsManager;
import com.minelor.platformsdk.EventTracker;
import com.minelor.platformsdk.PlistParser;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

/** Job 40: each SDK plugin loads from assets/keys.json and its SDK gets its calls (Adjust: AdjustTest). */
public class SdkPluginsTest extends AnalyticsHarness {
    @Test
    public void everyPluginLoadsFromKeysJsonAndSetsUpItsSdk() {
        // Both sides are sorted sets, so load order does not matter, but an extra or missing
        // plugin fails.
        assertEquals(new TreeSet<>(Arrays.asList("AnalyticsAdjust", "AnalyticsAdwords", "AnalyticsAmazon",
                "AnalyticsAppsflyer", "AnalyticsBugly", "AnalyticsFacebook", "AnalyticsFireBase", "AnalyticsFlurry",
                "AnalyticsGoogle", "AnalyticsInmobi", "AnalyticsReYun", "AnalyticsTalkingdata", "AnalyticsTapjoy",
                "AnalyticsTeaAgent", "AnalyticsTune", "AnalyticsUmeng")),
                new TreeSet<>(AnalyticsManager.getInstance().getAnalytics().keySet()));
        // Each row is a tag followed by the parts of one line. Some parts stop at a prefix where
        // the rest of the line, such as a uid or a version, can differ between runs.
        String[][] setUp = {
                {"AppsFlyer", "startTracking(devKey=YOUR_APPSFLYER_DEV_KEY, uid="},
                {"FacebookSdk", "activateApp(" + game.getPackageName() + ")"},
                {"Firebase", "logEvent(_StartSession, {"},
                {"Flurry", "init(YOUR_FLURRY_API_KEY)"},
                {"Flurry", "onStartSession(", " session "},
                {"GoogleAnalytics", "newTracker(YOUR_TRACKING_ID)"},
                {"Tune", "init(YOUR_ADVERTISER_ID, YOUR_CONVERSION_KEY)"},
                {"Tune", "measureSession() advertiserId=YOUR_ADVERTISER_ID", "androidId=5e1f2a3b4c5d6e7f"},
                {"Tapjoy", "connect(YOUR_TAPJOY_SDK_KEY, {TJC_OPTION_ENABLE_LOGGING=false})"},
                {"AmazonAnalytics", "getOrCreateInstance(YOUR_AMAZON_APP_ID, us-east-1:00000000-"},
                {"AmazonAnalytics", "resumeSession()"},
                {"Kinesis", "KinesisRecorder(", "app_AmazonKinesis, US_EAST_1)"},
                {"TalkingData", "init(YOUR_TALKINGDATA_APP_ID, gplay)"},
                {"AdWords", "AdWordsConversionReporter.reportWithConversionId(conversionId=YOUR_ADWORDS_CONVERSION_ID, label=YOUR_INSTALL_LABEL,"
                        + " value=0.00, repeatable=false)"},
                {"AdWords", "AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(conversionId=YOUR_ADWORDS_CONVERSION_ID)"},
                {"Bugly", "initCrashReport(YOUR_BUGLY_APP_ID, debug=false, UserStrategy{channel=gplay, version=",
                        "package=" + game.getPackageName()},
                {"TeaAgent", "init(TeaConfig{aid=0, appName=YOUR_TEAAGENT_APP_NAME, channel=gplay})"},
                {"ReYun", "initWithKeyAndChannelId(YOUR_REYUN_APP_KEY, _default_)"},
        };
        for (String[] sdk : setUp) {
            assertLogged(sdk[0], Arrays.copyOfRange(sdk, 1, sdk.length));
        }
    }

    @Test
    public void umengCountsTheGamesEvents() throws Exception {
        // A random marker keeps this test's achievement apart from those counted by earlier tests
        // in the same JVM.
        String marker = "umeng-" + UUID.randomUUID();
        EventTracker.setDebugMode(true);
        // Signing a new player in makes Umeng send what it counted; in debug mode it logs it, but no
        // more than 100 lines of a report. What the earlier tests in this JVM counted is sent first,
        // so that this test's report is short; a second sign-in of the same player sends nothing.
        int before = logs("MobclickAgent").size();
        EventTracker.setUserID("player-earlier-" + marker);
        // seen[0] is the last count of lines, and seen[1] is how many polls in a row that count
        // has stayed the same.
        int[] seen = {before, 0};
        await("Umeng's report of the earlier events", () -> {
            int now = logs("MobclickAgent").size();
            seen[1] = now == seen[0] ? seen[1] + 1 : 0;
            seen[0] = now;
            // The wait ends once the report has started, meaning the count is above before, and
            // the count has then stayed still for 25 polls.
            return now > before && seen[1] >= 25;
        });
        EventTracker.trackAchievement(marker);
        // A second, different player id makes Umeng send a report that should hold the marker.
        EventTracker.setUserID("player-" + marker);
        // The pattern matches an object whose id is _Achievement and whose event_attribute is the
        // marker, without crossing a closing brace. The lines are joined first, so an object split
        // across log lines still matches.
        Pattern counted = Pattern.compile("\\{\"id\":\"_Achievement\"[^}]*\"event_attribute\":\"" + marker + "\"");
        await("Umeng's report of " + marker, () -> counted.matcher(String.join("", logs("MobclickAgent"))).find());
    }

    @Test
    public void inMobiKeepsThePlayersAgeAndGender() throws Exception {
        EventTracker.setAge(27);
        EventTracker.setGender("f");
        // InMobi's publisher-provided user info (obfuscated), kept until the SDK is initialised.
        Class<?> userInfo = Class.forName("com.inmobi.commons.core.utilities.b.g");
        assertEquals(27, field(userInfo, "a"));
        assertEquals("f", field(userInfo, "i"));
    }

    /** The plist handler the loader makes keeps whole texts, arrays in arrays and booleans in arrays. */
    @Test
    public void plistParserBuildsTheWholeTree() throws Exception {
        // The entities &amp; and &lt; must be decoded in both keys and strings. Each element's
        // text must also be kept whole even if SAX delivers it in several chunks.
        String plist = "<plist><dict><key>Tom &amp; Jerry</key><string>cat &amp; mouse</string><key>list</key>"
                + "<array><string>a &lt; b</string><array><string>x</string></array><true/></array></dict></plist>";
        PlistParser parser = new PlistParser();
        SAXParserFactory.newInstance().newSAXParser().parse(
                new ByteArrayInputStream(plist.getBytes(StandardCharsets.UTF_8)), parser);
        HashMap<String, Object> expected = new HashMap<>();
        expected.put("Tom & Jerry", "cat & mouse");
        // The inner array becomes a nested list, and <true/> becomes a Boolean inside the outer
        // list.
        expected.put("list", Arrays.asList("a < b", Arrays.asList("x"), true));
        // After parsing, currentValue holds the root dict.
        Field root = PlistParser.class.getDeclaredField("currentValue");
        root.setAccessible(true);
        assertEquals(expected, root.get(parser));
    }

    /**
     * Passing null to get reads the field as a static.
     */
    private static Object field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
