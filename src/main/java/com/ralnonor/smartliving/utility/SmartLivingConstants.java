/*
 * Collects fixed values as public static final fields so other code can refer to them by name
 * instead of repeating literals: string keys, default image file names, a folder name and small
 * integer codes. The fields share no state and need no call order; each is a compile-time constant
 * that Java copies into the classes that read it, so changing a value means rebuilding those
 * classes.
 */
package com.ralnonor.smartliving.utility;

/**
 * Contain Smart Living Application widely usages constant
 *  
 *
 */
public class SmartLivingConstants {
	
	//Global Constants
	public static final String LOGIN_USER_NOTIFICATION_FLAG = "LOGIN_USER_NOTIFICATION_FLAG";
	/**
	 * Each key string equals its own field name, so no two keys in this class can share the same
	 * text.
	 */
	public static final String EXTRA_IS_FROM_SIGN_UP = "EXTRA_IS_FROM_SIGN_UP";
	/**
	 * The value is a complete file name, including the .png extension, and is matched character
	 * for character.
	 */
	public static final String USER_ICON_NAME = "profile_icon_defalut.png";
	public static final String WALLPAPER_ICON_NAME = "walpaper_icon_defalut.png";
	// Application shared preference constants
	public static final String REGISTRATION_USER_UID = "REGISTRATION_USER_UID";
	public static final String REGISTRATION_USER_VALIDATION = "REGISTRATION_USER_VALIDATION";
	public static final String LOGIN_USER_FULL_NAME = "LOGIN_USER_FULL_NAME";
	public static final String LOGIN_USER_NAME = "LOGIN_USER_NAME";
	public static final String LOGIN_USER_EMAIL = "LOGIN_USER_EMAIL";
	public static final String LOGIN_USER_PHONE_NO = "LOGIN_USER_PHONE_NO";
	public static final String LOGIN_EMAIL_OR_PHONE = "LOGIN_EMAIL_OR_PHONE";
	public static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";
	public static final String LOGIN_USER_AGE = "LOGIN_USER_AGE";
	public static final String LOGIN_USER_BIRTH_DATE = "LOGIN_USER_BIRTH_DATE";
	public static final String LOGIN_USER_GENDER = "LOGIN_USER_GENDER";
	public static final String LOGIN_USER_ID = "LOGIN_USER_ID";
	public static final String LOGIN_USER_OBJECT_ID = "LOGIN_USER_OBJECT_ID";
	public static final String LOGIN_USER_ADDRESS_IMAGE = "LOGIN_USER_ADDRESS_IMAGE";
	public static final String LOGIN_USER_ADDRESS_TEXT = "LOGIN_USER_ADDRESS_TEXT";	
	public static final String LOGIN_USER_WALLPAPER_PATH = "LOGIN_USER_WALLPAPER_PATH";
	
	
	//File path constants
	public static final String KEY_IS_IMAGE_REQUESTED_FOR_PROFILE_PICTURE = "KEY_IS_IMAGE_REQUESTED_FOR_PROFILE_PICTURE";
	public static final String KEY_PROFILE_IMAGE_PATH = "KEY_PROFILE_IMAGE_PATH";
	public static final String KEY_WALLPAPER_IMAGE_PATH = "KEY_WALLPAPER_IMAGE_PATH";
	public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
	/**
	 * A leading dot makes this folder hidden on Unix-like file systems.
	 */
	public static final String APP_IMAGE_FOLDER = ".smartliving";


	//Request codes
	public static final int REQUEST_FOR_GALARY_PHOTO = 0;
	public static final int REQUEST_FOR_TAKE_PHOTO = 1;	
	public static final int REQUEST_FOR_CROP_PHOTO = 2;
	public static final int REQUEST_FOR_RESIZE_PHOTO = 3;
	public static final int REQUEST_FOR_GPS = 4;
	public static final int REQUEST_FOR_CLEAR_ALL_RUNNING_ACTIVITY = 5;	

	public static final int KEYBOARDSIZE = 150;
	
	/**
	 * These keys follow the same rule as the keys above: the key text is the field name exactly as
	 * spelled.
	 */
	public static final String KEY_IS_LOG_IN_VAI_EMAIL = "KEY_IS_LOG_IN_VAI_EMAIL";
	public static final String KEY_IS_LOG_IN_VAI_FACEBOOK = "KEY_IS_LOG_IN_VAI_FACEBOOK";
	public static final String EXTRA_IS_BACK_FROM_SIGN_UP = "EXTRA_IS_BACK_FROM_SIGN_UP";
}
