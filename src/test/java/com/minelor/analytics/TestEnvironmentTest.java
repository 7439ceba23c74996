/*
 * Runs the game in the "test" environment, chosen after the harness reset and before start, and
 * checks that only plugins named in the test table load and set up.
 */
package com.minelor.analytics;

import static org.junit.Assert.assertEquals;

import com.minelor.platformsdk.AnalyticsManager;
import com.minelor.platformsdk.EventTracker;

import org.junit.Test;

import java.util.Collections;

/** The "test" environment, set before the game starts, loads plugins by the test table's names. */
public class TestEnvironmentTest extends AnalyticsHarness {
    @Override
    protected void beforeStart() throws Exception {
        // The reset runs first and sets the manager's environment to "product", so the test
        // environment is chosen after it.
        super.beforeStart();
        EventTracker.setProductEnv("test");
    }

    @Test
    public void testEnvironmentLoadsOnlyTheKeysItsTableNames() {
        // keys.json names the production SDKs; of those only REYUN is in the test table too.
        assertEquals(Collections.singleton("AnalyticsReYun"), AnalyticsManager.getInstance().getAnalytics().keySet());
        // Adjust is in keys.json but not in the test table, so its key is logged as disabled.
        assertLogged("TGTS", "ENV[test], key[Adjust] disable");
        assertLogged("ReYun", "initWithKeyAndChannelId(YOUR_REYUN_APP_KEY, _default_)");
        notSent("Flurry", "init(");
    }
}
