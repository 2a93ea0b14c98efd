/*
 * Shows the logged-in user's profile from the stored session values, lets the user edit name,
 * phone, address, gender and birth date, and writes the edits back to the Parse "_User" row. On
 * Update the typed values are trimmed, a leading 88 or +88 is cut from the phone, and all five
 * values must be non-empty. Then three chained background calls run: find the user by the stored
 * login name, save the changed fields, and re-read the row to refresh the session store. The birth
 * date text comes from the session at start, or from the date picker through showDate.
 */
package com.ralnonor.smartliving.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.dialog.CustomProgressDialog;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.utility.CheckInternetConnectivity;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.utility.SessionManager;
import com.ralnonor.smartliving.utility.StringUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyProfileActivity extends ParentActivity {

	private static final String TAG = MyProfileActivity.class.getSimpleName();
	
	private EditText activity_my_profile_et_full_name,
			activity_my_profile_et_cell_phone,
			activity_my_profile_et_address,
			activity_my_profile_et_email;
	private Spinner activity_my_profile_sp_gender;
	private Button activity_my_profile_btn_set_birthdate,
	activity_my_profile_btn_my_profile_update_text;
	
	private ImageView activity_my_profile_home_btn;

	/**
	 * Index into gender_array of the spinner's current choice, kept up to date by the
	 * item-selected listener and read when Update is pressed.
	 */
	int position = 0;
	/**
	 * Start values for the date picker dialog; showDate's parameters shadow these names, so
	 * choosing a date does not change them.
	 */
	private int year =1990;
	private int month = 1;
	private int day = 1;

	/**
	 * Birth date text shown on the date button and sent to Parse, in day/month/year order; starts
	 * as the session value and is replaced by each picker selection.
	 */
	String date = "";
	/**
	 * Spinner entries; their order fixes the indexes 0, 1 and 2 used when the stored gender is
	 * matched in onCreate.
	 */
	String[] gender_array = { "Male", "Female", "Other" };

	/**
	 * Held as a field because the Parse callback reads it after onClick has returned; each Update
	 * press overwrites it.
	 */
	String phone = "" ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myprofile);

		// Google Analytic
		// Get tracker.
		Tracker t = ((AppController) this.getApplication())
				.getTracker(AppController.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("MyProfileActivity");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		// Locate XML File Views and Buttons in activity_myprofile.xml
		activity_my_profile_et_full_name = (EditText) findViewById(R.id.activity_my_profile_et_full_name);
		activity_my_profile_et_cell_phone = (EditText) findViewById(R.id.activity_my_profile_et_cell_phone);
		activity_my_profile_et_address = (EditText) findViewById(R.id.activity_my_profile_et_address);
		activity_my_profile_et_email = (EditText) findViewById(R.id.activity_my_profile_et_email);
		activity_my_profile_btn_set_birthdate = (Button) findViewById(R.id.activity_my_profile_btn_set_birthdate);

		activity_my_profile_sp_gender = (Spinner) findViewById(R.id.activity_my_profile_sp_gender);

		activity_my_profile_btn_my_profile_update_text = (Button) findViewById(R.id.activity_my_profile_btn_my_profile_update_text);

		activity_my_profile_home_btn = (ImageView) findViewById(R.id.activity_my_profile_home_btn);

		// Fill the widgets with the stored session data
		activity_my_profile_et_full_name.setText(SessionManager.getStringSetting(
				MyProfileActivity.this, "LOGIN_USER_FULL_NAME"));
		activity_my_profile_et_cell_phone.setText(SessionManager.getStringSetting(
				MyProfileActivity.this, "LOGIN_USER_PHONE_NO"));
		activity_my_profile_et_email.setText(SessionManager.getStringSetting(
				MyProfileActivity.this, "LOGIN_USER_EMAIL"));
		
		activity_my_profile_et_address.setText(SessionManager.getStringSetting(
				MyProfileActivity.this, "LOGIN_USER_ADDRESS_TEXT"));
		
		date = SessionManager.getStringSetting(MyProfileActivity.this,
				"LOGIN_USER_BIRTH_DATE");
		
		activity_my_profile_btn_set_birthdate.setText(date);
		
		String gender = SessionManager.getStringSetting(MyProfileActivity.this,
				 "LOGIN_USER_GENDER");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.textview, gender_array);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		activity_my_profile_sp_gender.setAdapter(adapter);

		// Any stored value other than exactly "Male" or "Female", including an empty one, selects
		// "Other".
		if (gender.equals("Male")) {
			activity_my_profile_sp_gender.setSelection(0);
		} else if (gender.equals("Female")) {
			activity_my_profile_sp_gender.setSelection(1);
		} else {
			activity_my_profile_sp_gender.setSelection(2);
		}

		// Locate the Home Button in activity_myprofile.xml
		// Capture button clicks
		activity_my_profile_home_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Go to Home
				Intent intent = new Intent(MyProfileActivity.this,
						MainMenuActivity.class);

				// Clear the activities above the main menu
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (intent != null) {
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.trans_right_in,
							R.anim.trans_right_out);
				}
			}
		});

	
		activity_my_profile_sp_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    // On each selection, recolours the closed spinner's shown row (child 0) to black and
		    // records the chosen index in position.
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int selectItemPosition, long id) {
		        ((TextView) parent.getChildAt(0)).setTextColor(Color.rgb(0, 0, 0));
		        position = activity_my_profile_sp_gender.getSelectedItemPosition();
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {

		    }

		});
		
		// When Profile Update button is clicked
		activity_my_profile_btn_my_profile_update_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				boolean checknet_result = CheckInternetConnectivity.networkEnable(
						getApplicationContext(),
						CheckInternetConnectivity.NetworkSet.NETWORK_ALL);

				if (!checknet_result) {
					mNotificationDialog = new NotificationDialog(
							MyProfileActivity.this,
							getResources().getString(R.string.network_error),
							getResources()
									.getString(
											R.string.please_connect_to_the_internet),
							"Ok");
					mNotificationDialog.show();
				} else {

					// Retrieve from EditText into String
					final String fullName = activity_my_profile_et_full_name

					.getText().toString().trim();

					final String address = activity_my_profile_et_address
					
					.getText().toString().trim();
					

					phone = activity_my_profile_et_cell_phone

					.getText().toString().trim();
					
					// Copy of the trimmed input used for the prefix tests, so phone can be
					// reassigned with the stripped result.
					String phone_field = phone;
					
					// Strip a leading "88" or "+88" country code
					try
					{
						// Both prefixes are read before either test. Input shorter than three
						// characters makes substring(0,3) throw, the empty catch swallows it and
						// phone keeps the trimmed text as typed. Example: "+880123" fails the "88"
						// test, matches "+88" and becomes "0123", while "880123" becomes "0123".
						String phone_pre = phone_field.substring(0,2);
						String phone_plus_pre = phone_field.substring(0,3);
						
						if(phone_pre.equals("88")){
							phone = phone_field.substring(2, phone_field.length()); 
						}
						else if(phone_plus_pre.equals("+88")){
							phone = phone_field.substring(3, phone_field.length());
						}
						else{
							phone = phone_field;
						}
						
					}
					catch(Exception e){
					
					}
					// Maps the spinner index recorded by the selection listener back to its label.
					final String gender = gender_array[position];
					if (date.equals(null)) {
						date = activity_my_profile_btn_set_birthdate
								.getText().toString();
					}
					
					// Final copy used by the validation below; the later put reads the date field
					// itself.
					final String birthDate = date;
				
					// Validation
					if (StringUtils.isNullOrEmpty(fullName)
							|| StringUtils.isNullOrEmpty(phone)
							|| StringUtils.isNullOrEmpty(address)
							|| StringUtils.isNullOrEmpty(gender)
							|| StringUtils.isNullOrEmpty(birthDate)) {
						// Any of the five values empty after trimming stops here with this dialog
						// and no network call.
						mNotificationDialog = new NotificationDialog(
								MyProfileActivity.this,
								"Error","" +
										getResources().getString(R.string.empty_info_error_text),
										"Ok");
						mNotificationDialog.show();
					} else {

						// Save new user data into Parse Data Storage

						// Show a progress dialog

						mCustomProgressDialog = new CustomProgressDialog(
								MyProfileActivity.this, "Updating Info...");
						// Stays up through the find and the save; each outcome below dismisses it.
						mCustomProgressDialog.show();

						// The stored login name keys the find below, and the save callback uses it
						// again to re-read the same row.
						final String username = SessionManager.getStringSetting(MyProfileActivity.this,
								 		 "LOGIN_USER_NAME");
								Log.d("UserName",username);
								// First of three chained background calls: the find, the save and
								// the re-read each start from the previous call's callback.
								ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
								query.whereEqualTo("username", username);
								query.findInBackground(new FindCallback<ParseObject>() {
								public void done(List<ParseObject> objects, ParseException e) {
								// The stored login name may match no user once it was changed
								// elsewhere; then the error below is shown.
								if (e == null && !objects.isEmpty()) {
							    // Only the first matching row is updated.
							    ParseObject update_person = objects.get(0);
							    	
							    	if (!fullName.equals(""))
							    	{
							    		update_person.put("fullName", fullName);
							    	} 
							    	if (!phone.equals(""))
							    	{
							    		update_person.put("phoneNo", phone);
							    	}
							    	
							    	if (!gender.equals(""))
							    	{
							    		update_person.put("gender", gender);
							    	}
							    	
							    	if (!date.equals(""))
							    	{
							    		update_person.put("birthDate", date);
							    	}
							    	if (!address.equals(""))
							    	{
							    		update_person.put("userAddress", address);
							    	}
									// A failed save dismisses the progress dialog, shows Parse's
									// message and returns; a successful one goes on to re-read the
									// row.
									update_person.saveInBackground(new SaveCallback() {
									public void done(ParseException e) {
									if (e != null) {
										mCustomProgressDialog.dismiss();
										mNotificationDialog = new NotificationDialog(MyProfileActivity.this, "Error", e.getMessage(), "Ok");
										mNotificationDialog.show();
										return;
									}
									
							    	/* Update session data, once the row is saved*/
							    	ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
							    	query.whereEqualTo("username", username);
							    	// Re-reads the saved row by login name, so the session store
							    	// gets the values as Parse now holds them rather than the
							    	// local text.
							    	query.getFirstInBackground(new GetCallback<ParseObject>() {

										public void done(ParseObject session_user, com.parse.ParseException exception) {
											
												// When the re-read fails, no row arrives, and the
												// session store is left as it was with no dialog.
												if (session_user != null) 
												{
													try
													{
														// Same day/month/year order as the text showDate
														// writes.
														SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
														Date dob = null;
														try {
															// A missing or unparseable date leaves dob null,
															// and the age is then stored empty.
															dob = sdf.parse(session_user.getString("birthDate"));
														} catch (java.text.ParseException | NullPointerException e) {
															e.printStackTrace();
														}
														
														// The age is computed by LoginActivity.calculateAge
														// from the parsed date and stored as text; it is
														// empty when no date could be parsed.
														String age = dob == null ? "" : LoginActivity.calculateAge(dob).toString();
														
														CommonUtils.saveUserInfoToSharedPreferance(MyProfileActivity.this,
									    							  false,
									    							  true,
									    							  session_user.getObjectId(),
									    							  session_user.getString("username"),
									    							  session_user.getString("fullName"),
									    							  session_user.getString("email"),
									    							  session_user.getString("phoneNo"),
									    							  session_user.getString("gender"),
									    							  session_user.getString("birthDate"),
									    							  session_user.getString("userAddress"),
									    							  session_user.getBoolean("notification_flag"),
									    							  age);
													}
													catch(NullPointerException e)
													{
													
													}
											      
												}
											}
							    	});
									// Dismissed once the save has finished and the re-read is
									// started, not when the re-read finishes.
									mCustomProgressDialog.dismiss();
									}
									});
								} else {
							    	// Reached on a find error or when no user has the stored name;
							    	// both show the same message.
							    	mCustomProgressDialog.dismiss();
							    	mNotificationDialog = new NotificationDialog(
							    							MyProfileActivity.this,
							    							"Error",
							    							getResources().getString(R.string.empty_into_parse),
							    							"Ok");
							    	mNotificationDialog.show();
								}
								}
							});
					

					}
				}
			}
		});

	}

	/**
	 * Hides the soft keyboard from the date button's window so it doesn't cover the picker, then
	 * requests dialog 999, which onCreateDialog builds.
	 */
	public void activity_my_profile_setDate(View view) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity_my_profile_btn_set_birthdate
						.getWindowToken(), 0);
		showDialog(999);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 999 is handled; any other id gets null.
		if (id == 999) {
			// The picker opens on the year, month and day fields.
			return new DatePickerDialog(this, myDateListener, year, month, day);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {

		// Example: choosing 5 March 1990 arrives as (1990, 2, 5) and is shown as "5/3/1990".
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// The picker's month is zero-based
			showDate(selectedYear, selectedMonth + 1, selectedDay);
		}
	};

	private void showDate(int year, int month, int day) {
		
		// No zero padding is added; the Update handler sends this exact text as birthDate.
		date = day + "/" + month + "/" + year;
		activity_my_profile_btn_set_birthdate.setText(date);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Google Analytic
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	 * Reports the stop to Analytics to pair with onStart, then asks for garbage collection.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Google Analytic
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		System.gc();
	}

}
