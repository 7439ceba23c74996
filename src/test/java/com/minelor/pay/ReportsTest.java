/*
 * Checks what the game reports to crash and conversion services at start and after a resume, by
 * reading each service's log lines through the harness. A per-test hook rewrites the package
 * metadata's TChannel entry for one test only. The other tests therefore run on the default
 * channel, and the AdWords conversion lines must then be absent.
 */
package com.minelor.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.platformsdk.AnalyticsUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;

/** Jobs 41 (crash reporting at start) and 42 (AdWords conversions on the google_cn_android channel). */
public class ReportsTest extends PayHarness {
    @Rule
    public TestName name = new TestName();

    @Override
    protected void beforeStart() {
        // The hook is picked by test method name, so only a method whose name contains "GoogleCn"
        // gets the patched channel; the rest keep "gplay", as noConversionsOnOtherChannels
        // asserts.
        if (name.getMethodName().contains("GoogleCn")) {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(pkg).applicationInfo;
            // The metadata is rebuilt as a new Bundle holding the old entries before TChannel is
            // added, so existing keys survive the edit.
            app.metaData = new Bundle(app.metaData);
            app.metaData.putString("TChannel", "google_cn_android");
        }
    }

    @Test
    public void crashReportersGetTheUdidAtStart() {
        String udid = AnalyticsUtils.getUDID();
        // The UDID is a 32-character string, and the same value must reach both crash reporters
        // below.
        assertEquals(32, udid.length());
        assertLogged("Bugly", "setUserId(" + udid + ")");
        assertLogged("Bugly", "initCrashReport(YOUR_BUGLY_APP_ID, debug=false, null, userId=" + udid + ")");
        assertLogged("Crashlytics", "Fabric{package=" + game.getPackageName() + ", kits=[Crashlytics, CrashlyticsNdk]");
        assertLogged("Crashlytics", "setUserIdentifier(userIdentifier=" + udid + ")");
    }

    @Test
    public void conversionsOnGoogleCnChannel() {
        assertEquals("google_cn_android", CommonUtils.getChannel());
        assertLogged("AdWords", "AdWordsConversionReporter.reportWithConversionId(conversionId=YOUR_CONVERSION_ID, label=YOUR_CONVERSION_LABEL,"
                + " value=0.00, repeatable=false)");
        assertLogged("AdWords", "AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(conversionId=0.00)");
        // A pause and resume makes the usage reporting start again, so the count below is 2: one
        // call from the start and one from the resume.
        controller.pause().resume();
        assertEquals(2, logs("AdWords").stream().filter(m -> m.equals("AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(conversionId=0.00)")).count());
        // The reporter's arguments come out as label=container-1 and value=purchase with
        // repeatable=false, under a conversion id placeholder different from the start-up one.
        CommonUtils.adwordsReporter("container-1", "purchase", false);
        assertLogged("AdWords", "AdWordsConversionReporter.reportWithConversionId(conversionId=YOUR_ADWORDS_CONVERSION_ID, label=container-1,"
                + " value=purchase, repeatable=false)");
    }

    @Test
    public void noConversionsOnOtherChannels() {
        assertEquals("gplay", CommonUtils.getChannel());
        controller.pause().resume();
        // On "gplay" neither the start-up conversion, the resume, nor this explicit report may log
        // anything matching the google_cn_android lines.
        CommonUtils.adwordsReporter("container-1", "purchase", false);
        // (The AdWords analytics plugin, job 40, reports on every channel under its own conversion id.)
        assertTrue(logs("AdWords").toString(), logs("AdWords").stream().noneMatch(m -> m.contains("YOUR_CONVERSION_ID")
                || m.contains("conversionId=0.00") || m.contains("container-1")));
    }
}
