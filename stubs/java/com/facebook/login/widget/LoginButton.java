/*
 * Stand-in for the Facebook sign-in service (not the Facebook SDK): only the members that the app
 * calls. Profile.setCurrentProfile tells who is signed in.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

/**
 * A click signs in with the service: the registered callback gets onSuccess when the user is
 * signed in (a profile or an access token is set) and onCancel when not.
 */
public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        if (callback == null)
            return;
        if (Profile.getCurrentProfile() == null && AccessToken.getCurrentAccessToken() == null) {
            callback.onCancel();
            return;
        }
        if (AccessToken.getCurrentAccessToken() == null)
            AccessToken.setCurrentAccessToken(new AccessToken(Profile.getCurrentProfile().getId()));
        callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
    }
}
