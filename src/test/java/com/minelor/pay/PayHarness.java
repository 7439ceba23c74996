/*
 * Finds activity intents the game started, on top of the shared game harness, so the pay and
 * support tests can check what the game asked Android to open.
 */
package com.minelor.pay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.minelor.GameHarness;

import org.robolectric.RuntimeEnvironment;

/** The game harness, plus the activities the game started. */
abstract class PayHarness extends GameHarness {
    /** The next started activity intent whose action or class is what; others before it are skipped. */
    static Intent started(String what) {
        // Each getNextStartedActivity call removes one intent from the application's started
        // queue, so skipped intents are consumed and later calls never see them again.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        // Null means the queue ran dry without a match, which tests use to prove nothing was
        // started.
        return null;
    }
}
