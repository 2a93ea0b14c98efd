/*
 * Stand-in for the Facebook sign-in service (not the Facebook SDK): only the members that the app
 * calls. Profile.setCurrentProfile tells who is signed in.
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.Profile;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Signs the user out of the service: no token and no profile are left. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
