/* Stand-in for the Amazon mobile analytics initialization failure. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {
    private static final long serialVersionUID = 1L;

    public InitializationException(String message) {
        super(message);
    }
}
