/* Stand-in for the Facebook SDK's FacebookException: why a log-in or dialog failed. */
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
