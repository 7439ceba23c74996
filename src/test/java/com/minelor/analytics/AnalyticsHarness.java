/*
 * Gives analytics tests a started game whose process-wide analytics state is cleared around each
 * test. Before start and after the game ends, the manager's plugin map is emptied, environment and
 * currency go back to "product" and "USD", and EventTracker's private USER_INFO map is cleared, so
 * each game start reloads plugins from keys.json. Helpers look up a loaded plugin, assert that no
 * line under a log tag holds all given parts, and pump the main thread while polling a condition.
 */
package com.minelor.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.minelor.GameHarness;
import com.minelor.platformsdk.AnalyticsBase;
import com.minelor.platformsdk.AnalyticsManager;
import com.minelor.platformsdk.EventTracker;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The started game with its analytics loaded from keys.json afresh, as in a new process: the
 * manager and the user facts are process-wide, so they are forgotten before and after each test.
 */
abstract class AnalyticsHarness extends GameHarness {
    @Override
    protected void beforeStart() throws Exception {
        forgetAnalytics();
    }

    @After
    @Override
    public void endGame() {
        // The game is ended first, so its plugins are forgotten only after it stops.
        super.endGame();
        forgetAnalytics();
    }

    private static void forgetAnalytics() {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        manager.getAnalytics().clear();
        manager.setEnvironment("product");
        manager.setCurrency("USD");
        try {
            // USER_INFO is reached by reflection. If the field cannot be found or read, the test
            // fails with an AssertionError instead of keeping the facts set by an earlier test.
            Field userInfo = EventTracker.class.getDeclaredField("USER_INFO");
            userInfo.setAccessible(true);
            ((Map<?, ?>) userInfo.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static AnalyticsBase plugin(String name) {
        return AnalyticsManager.getInstance().getAnalytics().get(name);
    }

    static void notSent(String tag, String... parts) {
        for (String message : logs(tag)) {
            // A line fails only if it holds every part, so a line with just some of the parts
            // passes.
            assertFalse(tag + " was told " + message, holdsAll(message, parts));
        }
    }

    /** Runs the main thread until done holds, for up to 10 s. */
    void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // idle lets queued main-thread work run, so callbacks posted there can make done true
            // between the 20 ms sleeps.
            idle();
            Thread.sleep(20);
        }
    }
}
