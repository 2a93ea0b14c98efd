/*
 * Stand-in for the Facebook sign-in service (not the Facebook SDK): only the members that the app
 * calls. Profile.setCurrentProfile tells who is signed in.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
