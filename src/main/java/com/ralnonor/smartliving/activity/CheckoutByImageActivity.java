/*
 * Collects a recipient's name, phone and address for an order that carries a prescription photo,
 * prefilling the fields from SessionManager settings. Submitting checks connectivity and field
 * lengths, then saveOrderedMedicineIntoDb chains Parse calls in the background: it reads the
 * newest tblOrder row, saves a new tblOrder row, encodes the photo and saves a tblImageOrder row
 * under the same order number, then copies the address to the user and opens SubmitActivity.
 * Static flags and JSON arrays on TakePhotoActivity and OrderMedicineActivity, plus the
 * KEY_IMAGE_PATH setting, are shared state that this screen resets when an order succeeds or the
 * user goes home. The progress and notification dialogs are inherited fields, and every failing
 * branch dismisses the progress dialog before it shows an error.
 */
package com.ralnonor.smartliving.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.dialog.CustomProgressDialog;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.utility.CheckInternetConnectivity;
import com.ralnonor.smartliving.utility.SessionManager;
import com.ralnonor.smartliving.utility.StringUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class CheckoutByImageActivity extends ParentActivity {
	
	// Debugging
	private static final String TAG = CheckoutByImageActivity.class
			.getSimpleName();
	
	/**
	 * Holds the ParseFile built for the latest submission; it is replaced each time an order's
	 * image is encoded.
	 */
	private ParseFile file;
	/**
	 * Kept as a field so the nested callbacks can read the orderId fetched by the first query;
	 * both new rows store this value plus one.
	 */
	private int orderedId = 0;
	
	public Button activity_checkout_btn_submit_order;
	private ImageView activity_checkout_home_btn;
	
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		context = getApplicationContext();
		// get the google analytics tracker
		Tracker tracker = ((AppController) getApplication())
				.getTracker(AppController.TrackerName.APP_TRACKER);
		// The screen name sent to analytics is the class's simple name.
		tracker.setScreenName(TAG);
		tracker.send(new HitBuilders.AppViewBuilder().build());

		final EditText activity_checkout_et_full_name = (EditText) findViewById(R.id.activity_checkout_et_full_name);
		final EditText activity_checkout_et_address = (EditText) findViewById(R.id.activity_checkout_et_address);
		final EditText activity_checkout_et_cell_phone = (EditText) findViewById(R.id.activity_checkout_et_cell_phone);
		
		activity_checkout_btn_submit_order = (Button) findViewById(R.id.activity_checkout_btn_submit_order);
		activity_checkout_home_btn = (ImageView) findViewById(R.id.activity_checkout_home_btn);
		
		activity_checkout_et_full_name.setText(SessionManager.getStringSetting(CheckoutByImageActivity.this, "LOGIN_USER_FULL_NAME"));
		activity_checkout_et_cell_phone.setText(SessionManager.getStringSetting(CheckoutByImageActivity.this, "LOGIN_USER_PHONE_NO"));
		try {
			// Reads the address last used for an image order, a key kept separate from
			// LOGIN_USER_ADDRESS_TEXT; a successful order writes both keys.
			activity_checkout_et_address.setText(SessionManager.getStringSetting(CheckoutByImageActivity.this, "LOGIN_USER_ADDRESS_IMAGE"));
		} catch (Exception e) {
			
		}
		
		
		//Home Page
		activity_checkout_home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap installs the handler below and runs it at once.
				activity_checkout_home_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CheckoutByImageActivity.this,MainMenuActivity.class);
						// CLEAR_TOP reuses an existing MainMenuActivity and removes the activities
						// stacked above it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if(intent!=null){
							// Going home abandons the order: the photo flag, the stored image path
							// and the four item arrays are reset so the next order starts empty.
							TakePhotoActivity.isImageSet = false;
							SessionManager.setStringSetting(CheckoutByImageActivity.this, "KEY_IMAGE_PATH", null);
							OrderMedicineActivity.jArrName = new JSONArray();
							OrderMedicineActivity.jArrQty = new JSONArray();
							OrderMedicineActivity.jArrType = new JSONArray();
							OrderMedicineActivity.jArrSerial = new JSONArray();
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
						}

					}
				});
				v.performClick();
			}
		});
		
		//Submit Order
		activity_checkout_btn_submit_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a connection only the network error is shown and nothing is validated or
				// sent.
				if (!CheckInternetConnectivity.networkEnable(getApplicationContext(), CheckInternetConnectivity.NetworkSet.NETWORK_ALL)) {
					mNotificationDialog = new NotificationDialog(CheckoutByImageActivity.this, getResources().getString(
						R.string.network_error), getResources().getString(R.string.please_connect_to_the_internet),
						"Ok");
					mNotificationDialog.show();
				} else {
					// The progress dialog opens before validation, so each rejecting branch below
					// must dismiss it itself.
					mCustomProgressDialog = new CustomProgressDialog(CheckoutByImageActivity.this, "Checking your input...");
					mCustomProgressDialog.show();
					if (StringUtils.isNullOrEmpty(activity_checkout_et_full_name.getText().toString())) {
						mCustomProgressDialog.dismiss();
						mNotificationDialog = new NotificationDialog(CheckoutByImageActivity.this, "Error", getResources().getString(
							R.string.full_name_blank_error_text), "Ok");
						mNotificationDialog.show();
					} else if (activity_checkout_et_full_name.getText().toString().length() < 3) {
						mCustomProgressDialog.dismiss();
						mNotificationDialog = new NotificationDialog(CheckoutByImageActivity.this, "Error", getResources().getString(
							R.string.full_name_validity_error_text), "Ok");
						mNotificationDialog.show();						
					} else if (activity_checkout_et_cell_phone.getText().toString().length() < 7 || activity_checkout_et_cell_phone.getText().toString().length() > 11) {
						mCustomProgressDialog.dismiss();
						mNotificationDialog = new NotificationDialog(CheckoutByImageActivity.this, "Error", getResources().getString(
							R.string.phone_validity_error_text), "Ok");
						mNotificationDialog.show();						
					} else if (activity_checkout_et_address.getText().toString().length() < 10) {
						mCustomProgressDialog.dismiss();
						mNotificationDialog = new NotificationDialog(CheckoutByImageActivity.this, "Error", getResources().getString(
							R.string.address_length_error_text), "Ok");
						mNotificationDialog.show();						
					} else if (!StringUtils.isNullOrEmpty(activity_checkout_et_full_name.getText().toString())
							&& !StringUtils.isNullOrEmpty(activity_checkout_et_address.getText().toString())
							&& !StringUtils.isNullOrEmpty(activity_checkout_et_cell_phone.getText().toString())) {

						// The same progress dialog stays open with a new message; the Parse
						// callbacks dismiss it.
						mCustomProgressDialog.setMessage("Sending your order please wait...");	
						// The address is remembered before any network call, so it is prefilled
						// again even if the order fails.
						SessionManager.setStringSetting(CheckoutByImageActivity.this, "LOGIN_USER_ADDRESS_IMAGE", activity_checkout_et_address.getText().toString());
						
						OrderMedicineActivity.isInputByImage = false;
						saveOrderedMedicineIntoDb(
								activity_checkout_et_full_name.getText()
								.toString(),
								activity_checkout_et_cell_phone.getText()
								.toString(),
								activity_checkout_et_address.getText()
								.toString());

					}else{
						mCustomProgressDialog.dismiss();
						mNotificationDialog = new NotificationDialog(CheckoutByImageActivity.this, "Error", getResources().getString(R.string.error_credentials), "Ok");
						mNotificationDialog.show();
						
						Intent intent = new Intent(CheckoutByImageActivity.this, OrderMedicineActivity.class);
						if(intent!=null){
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
						}
					}
					
				}

			}
		});
		
	}
	
	/**
	 * Gives the new order the newest tblOrder orderId plus one; if the newest is 41, the order and
	 * its image row both get 42. On an empty table a blank order stands in, so the first order gets
	 * 1.
	 */
	private void saveOrderedMedicineIntoDb(final String recipientFullName, final String recipientPhoneNo, final String recipientAddress) {

		// The same user id goes into the order row, the image row and the image file name.
		final String userId = SessionManager.getStringSetting(
				CheckoutByImageActivity.this, "LOGIN_USER_ID");

		final ParseQuery<ParseObject> query = ParseQuery.getQuery("tblOrder");
		// A limit of one with descending createdAt returns only the most recently created order.
		query.setLimit(1);
		query.orderByDescending("createdAt");
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(final List<ParseObject> orders, ParseException e) {
				if (e == null) {
					for (final ParseObject order : orders.isEmpty()
							? Collections.singletonList(new ParseObject("tblOrder")) : orders) {
						orderedId = order.getInt("orderId");
						final ParseObject userOrder = new ParseObject("tblOrder");
						
						userOrder.put("userId", userId);
						userOrder.put("uId", ParseUser.getCurrentUser());
						userOrder.put("orderId", orderedId + 1);
						userOrder.put("recipientFullName", recipientFullName);
						userOrder.put("recipientPhoneNo", recipientPhoneNo);
						userOrder.put("recipientAddress", recipientAddress);
						// Area and city come from static fields on OrderHeaderActivity rather than
						// from this screen's inputs.
						userOrder.put("recipientArea", OrderHeaderActivity.area);
						userOrder.put("recipientCity", OrderHeaderActivity.city);						
						userOrder.put("isDelivered", false);
						

						// The image row is built only after the order row saves; if this save
						// fails, no tblImageOrder row is written and the error message is shown.
						userOrder.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {
								if (e == null) {
									// Get the image from sdcard or resource
									Bitmap bi = null;
									// With no stored image path, the app's launcher icon is
									// decoded in place of a photo.
									final String imagePath = SessionManager.getStringSetting(CheckoutByImageActivity.this, "KEY_IMAGE_PATH");
									if (!StringUtils.isNullOrEmpty(imagePath)) {
										BitmapFactory.Options options = new BitmapFactory.Options();
										// No sample size is set, so the photo is decoded at full
										// resolution.
										options.inJustDecodeBounds = false;
										bi =  BitmapFactory.decodeFile(imagePath, options);
									} else {
										bi = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
									}
									// A photo removed or unreadable since it was chosen decodes to null;
									// the user is asked for it again.
									if (bi == null) {
										mCustomProgressDialog.dismiss();
										mNotificationDialog = new NotificationDialog(CheckoutByImageActivity.this, "Error", getResources().getString(
											R.string.prescription_image_error_text), "Ok");
										mNotificationDialog.show();
										return;
									}
									ByteArrayOutputStream stream = new ByteArrayOutputStream();

									// PNG is lossless, so Android ignores the quality hint of 20
									// and the whole bitmap is encoded.
									bi.compress(Bitmap.CompressFormat.PNG, 20, stream);
									byte[] image = stream.toByteArray();
									// Create the ParseFile
									file = new ParseFile(userId + "_prescription" + ".png",image);
									// Upload the image into Parse Cloud
									file.saveInBackground();

									final ParseObject imgUpload = new ParseObject("tblImageOrder");

									imgUpload.put("userId", userId);
									imgUpload.put("uId", ParseUser.getCurrentUser());
									// Reusing orderedId + 1 ties this image row to the tblOrder
									// row saved just before it.
									imgUpload.put("orderId", orderedId + 1);
									imgUpload.put("userPrescriptionImage", file);

									// Save the image order
									imgUpload.saveInBackground(new SaveCallback() {

										@Override
										public void done(ParseException e) {
											if (e == null) {
												// The dialog closes as soon as the image row is
												// saved; the user lookup below runs on its own and
												// is not awaited before SubmitActivity opens.
												mCustomProgressDialog.dismiss();
												
												final String username = SessionManager.getStringSetting(CheckoutByImageActivity.this, "LOGIN_USER_NAME");
												
												Log.d("UserName", username);
												
												// Finds the account by the stored login name so the
												// order address can be copied to its userAddress
												// column.
												final ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
												query.whereEqualTo("username", username);
												query.findInBackground(new FindCallback<ParseObject>() {
													public void done(final List<ParseObject> users, ParseException e) {
														// The stored login name may match no user once it was changed
														// elsewhere.
														if (e == null && !users.isEmpty()) {
															ParseObject person = users.get(0);
															// An empty address never overwrites the stored one,
															// though validation has already required at least 10
															// characters.
															if(!recipientAddress.equals("")){
																person.put("userAddress", recipientAddress);
																person.saveInBackground();
															}
														}
													}
												});
												
												// Both address keys get the same value, so either
												// one prefills this address next time.
												SessionManager.setStringSetting(CheckoutByImageActivity.this, "LOGIN_USER_ADDRESS_TEXT", recipientAddress);
												SessionManager.setStringSetting(CheckoutByImageActivity.this, "LOGIN_USER_ADDRESS_IMAGE", recipientAddress);
												

												
												// Clearing the photo flag and path keeps a later
												// order from reusing this prescription image.
												TakePhotoActivity.isImageSet = false;
												SessionManager.setStringSetting(CheckoutByImageActivity.this, "KEY_IMAGE_PATH", null);
												
												// Unlike the home button, this path does not call
												// finish, so the checkout screen stays on the back
												// stack beneath SubmitActivity.
												Intent intent = new Intent(CheckoutByImageActivity.this, SubmitActivity.class);
												if (intent != null) {
													startActivity(intent);
													overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
												}
											} else {
												mCustomProgressDialog.dismiss();
												mNotificationDialog = new NotificationDialog(CheckoutByImageActivity.this, "Error", e.getMessage(), "Ok");
												mNotificationDialog.show();
											}
										}
									});

								} else {
									mCustomProgressDialog.dismiss();
									mNotificationDialog = new NotificationDialog(CheckoutByImageActivity.this, "Error", e.getMessage(), "Ok");
									mNotificationDialog.show();
								}
							}
						});
					}
				} else {
					// When the latest-order query fails, nothing is saved and the Parse error
					// message is shown to the user.
					Log.d("Not retrieve", "Error: " + e.getMessage());
					mCustomProgressDialog.dismiss();
					mNotificationDialog = new NotificationDialog(CheckoutByImageActivity.this, "Error", e.getMessage(), "Ok");
					mNotificationDialog.show();
				}
			}
		});
	}

	/** Reports the start of an activity. The reporting should occur in
	 * Activity#onStart(). */
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	 * Reports the stop of an activity. The reporting should occur
	 * in Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		System.gc();
	}
    
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Leaving by back clears only the photo flag; the stored image path and the item arrays
		// are left as they are.
		TakePhotoActivity.isImageSet = false;
	}

}
