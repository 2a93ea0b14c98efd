/*
 * Shared keys and codes for picking an image: request codes 0 for the gallery and 1 for the
 * camera, plus intent extra keys and file names.
 */
package com.ralnonor.smartliving.utility;

public class ImagePickerConstants {

    public static final int REQUEST_FOR_GALARY_PHOTO = 0;
    public static final int REQUEST_FOR_TAKE_PHOTO = 1;

    public static final String KEY_IMAGE_PATH = "KEY_IMAGE_PATH";     //return user selected image path
     public static final String ICON_NAME = "icon_defalut.png";   //icon
    public static final String APP_IMAGE_FOLDER = ".imadepickerdemo";

    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
}
