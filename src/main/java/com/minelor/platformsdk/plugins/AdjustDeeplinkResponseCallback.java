package com.minelor.platformsdk.plugins;

import android.net.Uri;

/**
 * Handed in by the game through EventTracker.setAdjustDeeplinkResponseCallback; decides whether
 * Adjust opens a deferred deep link.
 */
public interface AdjustDeeplinkResponseCallback {
	boolean onDeeplinkResponseCallback(Uri deeplink);
}
