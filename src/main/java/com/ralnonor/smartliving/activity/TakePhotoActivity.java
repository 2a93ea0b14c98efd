/*
 * Lets the user supply an image either from the camera or through ImagePickerActivity. The first
 * source is chosen at creation from OrderMedicineActivity.action. Gallery results store their path
 * in preferences under KEY_IMAGE_PATH, and setImage reads that key to show the image or a default
 * icon. The static isImageSet flag records whether an image was set; Back clears both the flag and
 * the stored path. Proceed clicks OrderMedicineActivity's proceed view and closes this screen.
 */
package com.ralnonor.smartliving.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.dialog.CustomProgressDialog;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.utility.SessionManager;
import com.ralnonor.smartliving.utility.SmartLivingConstants;
import com.ralnonor.smartliving.utility.StringUtils;
import com.android.volley.toolbox.NetworkImageView;
import com.parse.ParseFile;

public class TakePhotoActivity extends ParentActivity {
	private NetworkImageView mProfileImageView;
	private boolean mIsProfileImageChanged = false;

	public static ParseFile file;

	CustomProgressDialog mCustomProgressDialog = null;

	int serverResponseCode = 0;
	ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_take_photo);

		mProfileImageView = (NetworkImageView) findViewById(R.id.activity_take_photo_title_iv);

		try {
			// Start an activity for getting an image from the camera (1) or
			// gallery (2)
			Intent intent = null;
			// Action 1 opens the camera and action 2 opens the image picker. With any other value
			// nothing is launched, and the user uses the on-screen buttons instead.
			if (OrderMedicineActivity.action == 1) {
				CommonUtils.dispatchTakePictureIntent(this);	
			} else if (OrderMedicineActivity.action == 2){
				intent = new Intent(this, ImagePickerActivity.class);
				if (intent != null) {
					startActivityForResult(intent, SmartLivingConstants.REQUEST_FOR_GALARY_PHOTO);
					overridePendingTransition(R.anim.trans_bottom_in, R.anim.trans_bottom_out);
				}
			}
		} catch (Exception ex) {
			// A failure while launching either source is shown as a long toast.
			Toast.makeText(getApplicationContext(),
					ex.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	public void onClickItem(View v) {
		
		switch (v.getId()) {
		
		case R.id.activity_take_photo_take_picture_iv:
			
			CommonUtils.dispatchTakePictureIntent(this);
			
			break;
			
		case R.id.activity_take_photo_use_camera_roll_iv:
			
			final Intent intent = new Intent(this, ImagePickerActivity.class);
			if (intent != null) {
				startActivityForResult(intent, SmartLivingConstants.REQUEST_FOR_GALARY_PHOTO);
				overridePendingTransition(R.anim.trans_bottom_in, R.anim.trans_bottom_out);
			}
			
			break;

		case R.id.activity_take_photo_proceed:
			
			// Triggers the proceed handler of the order screen through its static view, then
			// closes this screen.
			OrderMedicineActivity.activity_order_medicine_tv_proceed.performClick();
			finish();
			break;
		}

	}

	/**
	 * Shared static flag: set true when setImage finds a stored path, and reset in onBackPressed.
	 */
	public static Boolean isImageSet = false;

	@Override
	protected void onDestroy() {

		CommonUtils.unbindDrawables(findViewById(R.id.activity_take_photo_llv_1));
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the current image as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The picker returns the image path in EXTRA_IMAGE_PATH. It is stored before setImage
			// runs because setImage reads it back from preferences.
			case SmartLivingConstants.REQUEST_FOR_GALARY_PHOTO:
				if (data != null) {
					// Save the image path to preferences
					SessionManager.setStringSetting(
							TakePhotoActivity.this,
							"KEY_IMAGE_PATH",
							data.getStringExtra("EXTRA_IMAGE_PATH"));

					setImage();
				}
				break;
			// This branch stores nothing, so setImage shows whatever path KEY_IMAGE_PATH already
			// holds.
			case SmartLivingConstants.REQUEST_FOR_TAKE_PHOTO:

				setImage();

				break;
			}
		}
	}

	private void setImage() {
		
		String path = SessionManager.getStringSetting(TakePhotoActivity.this,
				"KEY_IMAGE_PATH");
		// A null or empty path means no image yet, so the default icon is shown.
		if (!StringUtils.isNullOrEmpty(path)) {

			isImageSet = true;

			// Display the selected image
			// setBackground needs Android 4.1; this works on every version the app supports.
			mProfileImageView.setBackgroundDrawable(new BitmapDrawable(getResources(), path));

		} else {

			// No image has been set so far. Display the default image
			mProfileImageView.setBackgroundResource(R.drawable.ic_launcher);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The settings item is consumed but does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Clears the stored path and the flag before the normal back handling, so the next setImage
	 * call shows the default icon until a new image is chosen.
	 */
	@Override
	public void onBackPressed() {

		// set image path to null
		SessionManager.setStringSetting(
				TakePhotoActivity.this,
				"KEY_IMAGE_PATH",
				null);
		isImageSet = false;
		super.onBackPressed();
		
	}
}
