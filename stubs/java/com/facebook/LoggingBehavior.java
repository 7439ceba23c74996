/* Stand-in for the Facebook SDK's LoggingBehavior: the behaviours the app turns on in debug mode. */
package com.facebook;

/**
 * Only three of the SDK's many logging behaviours.
 */
public enum LoggingBehavior {
    APP_EVENTS,
    REQUESTS,
    DEVELOPER_ERRORS
}
