package com.minelor.platformsdk.plugins;

/**
 * Handed in by the game through EventTracker.setAdjustAttributionCallback; gets each attribution
 * Adjust reports.
 */
public interface AdjustAttributionCallback {
	void onAttributionCallback(String trackerToken, String trackerName, String network, String campaign,
			String adgroup, String creative, String clickLabel, String adid);
}
