/*
 * Checks that the manifest's launcher activity is LoginActivity and that the login screen shows
 * its email and password fields, its buttons and links, and a Facebook button with its label.
 * Finally, ParseUser.getCurrentUser() is called, and it must answer null without throwing.
 */
package com.ralnonor.smartliving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;
import com.ralnonor.smartliving.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher starts the login screen with Parse initialised. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        // The package name is written out here, so the app's id is checked too.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralnonor.smartliving");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        for (int id : new int[] { R.id.activity_login_et_email, R.id.activity_login_et_password,
                R.id.activity_login_btn_login, R.id.login_button, R.id.activity_login_tv_forgot_pass,
                R.id.activity_login_tv_back_to_registration }) {
            View view = login.findViewById(id);
            // isShown is true only if the view and all its ancestors are visible; a missing id
            // gives a NullPointerException instead.
            assertTrue(view.isShown());
        }
        assertEquals("Log in with Facebook", ((TextView) login.findViewById(R.id.login_button)).getText().toString());
        // Parse is initialised: a query can be made without an exception
        assertEquals(null, ParseUser.getCurrentUser());
    }
}
