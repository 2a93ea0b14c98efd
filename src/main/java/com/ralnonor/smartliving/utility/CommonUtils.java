/*
 * Static helpers used across screens: checking e-mail text, releasing a view tree's drawables,
 * swapping an expandable list's adapter without losing the user's place, starting a camera capture
 * into a file, and writing the logged in user's details. The camera helper and the user saver
 * share state with other screens only through SessionManager's preferences.
 */
package com.ralnonor.smartliving.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens.
 */
public class CommonUtils {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	public static boolean validateEmail(String email) {
		// Null gives false instead of throwing, and matches needs the whole string to fit, so
		// surrounding spaces fail.
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	/**
	 * Frees the drawables of a view tree. A null view is ignored.
	 */
	public static void unbindDrawables(View view) {
		if (view == null)
			return;
		// Dropping the callback stops the drawable pointing back at its view.
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				unbindDrawables(group.getChildAt(i));
			// AdapterView throws UnsupportedOperationException from removeAllViews, so its
			// children are unbound but left attached.
			if (!(view instanceof AdapterView))
				group.removeAllViews();
		}
	}

	/**
	 * Swaps in a list's reloaded adapter, keeping the expanded groups and the first visible row
	 * where they stood. Reloads re-read from the first entry, so groups keep their indexes.
	 */
	public static void setAdapterKeepingPlace(ExpandableListView list, ExpandableListAdapter adapter) {
		// The first row's position and pixel offset are read before the swap; a row scrolled 30
		// pixels above the top gives top -30, which setSelectionFromTop restores.
		int position = list.getFirstVisiblePosition();
		View first = list.getChildAt(0);
		int top = first == null ? 0 : first.getTop();
		List<Integer> expanded = new ArrayList<Integer>();
		// Reads the old adapter, so the list must already have one; otherwise
		// getExpandableListAdapter returns null and this throws.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
			if (list.isGroupExpanded(g))
				expanded.add(g);
		list.setAdapter(adapter);
		// Groups beyond the new count are skipped: with 0 and 5 expanded and a reload of 3 groups,
		// only group 0 opens again.
		for (int g : expanded)
			if (g < adapter.getGroupCount())
				list.expandGroup(g);
		list.setSelectionFromTop(position, top);
	}

	/**
	 * Asks the camera for a picture saved in the app's image folder, and keeps that file's path
	 * under KEY_IMAGE_PATH for the result.
	 */
	public static void dispatchTakePictureIntent(Activity activity) {
		File folder = new File(Environment.getExternalStorageDirectory(), SmartLivingConstants.APP_IMAGE_FOLDER);
		folder.mkdirs();
		// The current time in milliseconds keeps names distinct between calls at least a
		// millisecond apart.
		File image = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
		// Saved before launching because the capture result may carry no path when EXTRA_OUTPUT is
		// set, and preferences survive the activity being recreated while the camera runs.
		SessionManager.setStringSetting(activity, ImagePickerConstants.KEY_IMAGE_PATH, image.getAbsolutePath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
		activity.startActivityForResult(intent, SmartLivingConstants.REQUEST_FOR_TAKE_PHOTO);
	}

	/**
	 * Each value is committed separately, one key at a time rather than in a single edit, and a
	 * null string removes its key as setStringSetting does.
	 */
	public static void saveUserInfoToSharedPreferance(Context context, boolean isLogInViaFacebook,
			boolean isLogInViaEmail, String objectId, String userName, String fullName, String email,
			String phoneNo, String gender, String birthDate, String userAddress, boolean notificationFlag,
			String age) {
		SessionManager.setBooleanSetting(context, SmartLivingConstants.KEY_IS_LOG_IN_VAI_FACEBOOK, isLogInViaFacebook);
		SessionManager.setBooleanSetting(context, SmartLivingConstants.KEY_IS_LOG_IN_VAI_EMAIL, isLogInViaEmail);
		SessionManager.setStringSetting(context, SmartLivingConstants.LOGIN_USER_ID, objectId);
		SessionManager.setStringSetting(context, SmartLivingConstants.LOGIN_USER_NAME, userName);
		SessionManager.setStringSetting(context, SmartLivingConstants.LOGIN_USER_FULL_NAME, fullName);
		SessionManager.setStringSetting(context, SmartLivingConstants.LOGIN_USER_EMAIL, email);
		SessionManager.setStringSetting(context, SmartLivingConstants.LOGIN_USER_PHONE_NO, phoneNo);
		SessionManager.setStringSetting(context, SmartLivingConstants.LOGIN_USER_GENDER, gender);
		SessionManager.setStringSetting(context, SmartLivingConstants.LOGIN_USER_BIRTH_DATE, birthDate);
		SessionManager.setStringSetting(context, SmartLivingConstants.LOGIN_USER_ADDRESS_TEXT, userAddress);
		SessionManager.setStringSetting(context, SmartLivingConstants.LOGIN_USER_ADDRESS_IMAGE, userAddress);
		SessionManager.setBooleanSetting(context, SmartLivingConstants.LOGIN_USER_NOTIFICATION_FLAG, notificationFlag);
		SessionManager.setStringSetting(context, SmartLivingConstants.LOGIN_USER_AGE, age);
	}
}
