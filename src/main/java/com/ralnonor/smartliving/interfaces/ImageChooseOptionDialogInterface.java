/*
 * Callback with a single method, run when the default option is clicked.
 */
package com.ralnonor.smartliving.interfaces;

public interface ImageChooseOptionDialogInterface {

    void onDefaultOptionClicked();
}
