/* Stand-in for Firebase Instance ID (InstanceIdResult): carries the instance token. */
package com.google.firebase.iid;

/**
 * The real InstanceIdResult is an interface that also has getId(); this class gives only the
 * token.
 */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
