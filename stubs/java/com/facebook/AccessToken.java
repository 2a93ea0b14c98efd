/*
 * Stand-in for the Facebook sign-in service (not the Facebook SDK): only the members that the app
 * calls. Profile.setCurrentProfile tells who is signed in.
 */
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = currentAccessToken;
        currentAccessToken = accessToken;
        AccessTokenTracker.notifyChanged(old, accessToken);
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
