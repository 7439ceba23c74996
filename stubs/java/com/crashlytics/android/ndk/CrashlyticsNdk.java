/* Stand-in for the Crashlytics NDK kit: a Fabric kit with no calls of its own. */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
