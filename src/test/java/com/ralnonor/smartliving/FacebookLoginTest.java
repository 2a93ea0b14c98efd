/*
 * Logs in through the Facebook button on LoginActivity, with the Facebook SDK's profile and token
 * set by hand, and checks the resulting Parse _User rows and current user. The @Before step logs
 * out of Facebook so each test starts with no token. clickFacebookButton builds a fresh
 * LoginActivity, clicks its button and returns the activity.
 */
package com.ralnonor.smartliving;

import static com.ralnonor.smartliving.Server.dialogText;
import static com.ralnonor.smartliving.Server.find;
import static com.ralnonor.smartliving.Server.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.parse.ParseUser;
import com.ralnonor.smartliving.activity.LoginActivity;
import com.ralnonor.smartliving.activity.MainMenuActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Log in with the Facebook sign-in stand-in, against the Parse Server. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Before
    public void signedOutOfFacebook() {
        LoginManager.getInstance().logOut();
    }

    private static LoginActivity clickFacebookButton() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void profileIsSignedUpFirstAndLoggedInAfter() throws Exception {
        String id = Server.unique("fb");
        // The profile's id becomes the Parse username and its name the fullName; the email is the
        // id with a fixed domain appended.
        Profile.setCurrentProfile(new Profile(id, "Karim Ahmed"));

        nextScreen(clickFacebookButton(), MainMenuActivity.class);
        JSONArray rows = find("_User", new JSONObject().put("username", id));
        assertEquals(1, rows.length());
        assertEquals("Karim Ahmed", rows.getJSONObject(0).getString("fullName"));
        assertEquals(id + "@afcapp.com", rows.getJSONObject(0).getString("email"));
        assertEquals(id, ParseUser.getCurrentUser().getUsername());

        // After a Parse logout a second click must log the same user in again: still one row, and
        // the current user has the first run's objectId.
        ParseUser.logOut();
        nextScreen(clickFacebookButton(), MainMenuActivity.class);
        assertEquals(1, find("_User", new JSONObject().put("username", id)).length());
        assertEquals(rows.getJSONObject(0).getString("objectId"), ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void noProfileShowsTryAgainAndSignsOut() {
        // signed in to the service, but no profile was fetched
        AccessToken.setCurrentAccessToken(new AccessToken("t"));
        LoginActivity login = clickFacebookButton();
        // Without a profile the app shows the retry dialog, clears the access token, starts
        // nothing and leaves no Parse user.
        assertEquals("Error: Please try again later.", dialogText());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
    }
}
