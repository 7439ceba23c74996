/* Stand-in for the Facebook SDK's LoginResult: the token a successful log-in produced. */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * There is no getAccessToken here, unlike the SDK's LoginResult.
 */
public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> requestedPermissions;

    LoginResult(AccessToken accessToken, Set<String> requestedPermissions) {
        this.accessToken = accessToken;
        this.requestedPermissions = requestedPermissions;
    }

    @Override
    public String toString() {
        return "{LoginResult token:" + accessToken + " requested:" + requestedPermissions + "}";
    }
}
