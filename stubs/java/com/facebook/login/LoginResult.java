/*
 * Stand-in for the Facebook sign-in service (not the Facebook SDK): only the members that the app
 * calls. Profile.setCurrentProfile tells who is signed in.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
