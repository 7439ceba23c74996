/* Stand-in for the Facebook SDK's LoginBehavior: how a log-in should be shown. */
package com.facebook.login;

/**
 * Only one of the SDK's several log-in behaviours.
 */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
