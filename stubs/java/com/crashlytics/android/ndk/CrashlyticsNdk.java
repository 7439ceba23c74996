/* Stand-in for the Crashlytics NDK kit: a Fabric kit with no calls of its own. */
package com.crashlytics.android.ndk;

import b.a.a.a.h;

public class CrashlyticsNdk extends h {
}
