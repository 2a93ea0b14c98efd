/*
 * Registers a new user with the Parse backend and then signs them in. The sign-up button reads the
 * form and trims the text. It strips a leading "88" or "+88" from the phone number and validates
 * the fields. It then checks that no existing user has this email as their username. After that
 * the chain runs three asynchronous Parse calls in order: the query, signupUser, then loginUser.
 * Only when login succeeds does the app save the profile and the login credentials and open the
 * main menu. The birth date comes from a date picker dialog and is kept as d/m/y text in the date
 * field.
 */
package com.ralnonor.smartliving.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.dialog.CustomProgressDialog;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.utility.Age;
import com.ralnonor.smartliving.utility.CheckInternetConnectivity;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.utility.SessionManager;
import com.ralnonor.smartliving.utility.StringUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SignUpActivity extends ParentActivity {
	
	private static final String TAG = SignUpActivity.class.getSimpleName();

	public static String phone = "";

	// UI references
	private EditText activity_register_et_full_name;
	private EditText activity_register_et_cell_phone;
	private EditText activity_register_et_email;
	private EditText activity_register_et_password;
	private EditText activity_register_et_retype_password;
	private Button activity_register_btn_register, activity_register_btn_set_birthdate;
	private TextView activity_register_tv_link_to_login_screen;
	private Spinner activity_register_sp_gender;

	// for date picker
	private int year = 1990;
	private int month = 1;
	private int day = 1;

	// for gender picker
	String[] gender_array = {"Male", "Female", "Other"};

	/**
	 * Index into gender_array, written by the spinner listener and read when the form is
	 * submitted; it starts at 0 ("Male").
	 */
	int position = 0;
	/**
	 * Birth date text in d/m/y form, written only by showDate. It stays empty until a date is
	 * picked, so the required-field check fails until then.
	 */
	String date = "";

	private Context context;

	//******** Activity's Activation Method Starts ********

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		// Hide soft keyboard
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		context = getApplicationContext();
		
		// Get tracker.
        Tracker t = ((AppController) getApplication()).getTracker(
            AppController.TrackerName.APP_TRACKER);
        
        // Set screen name.
        t.setScreenName("SignUpActivity");
        
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        
        // initialize
        activity_register_et_full_name = (EditText) findViewById(R.id.activity_register_et_full_name);
        activity_register_btn_set_birthdate = (Button) findViewById(R.id.activity_register_btn_set_birthdate);
        activity_register_et_cell_phone = (EditText) findViewById(R.id.activity_register_et_cell_phone);
        activity_register_et_email = (EditText) findViewById(R.id.activity_register_et_email);
        activity_register_et_password = (EditText) findViewById(R.id.activity_register_et_password);
        activity_register_et_retype_password = (EditText) findViewById(R.id.activity_register_et_retype_password);
        activity_register_btn_register = (Button) findViewById(R.id.activity_register_btn_register);
        activity_register_tv_link_to_login_screen = (TextView) findViewById(R.id.activity_register_tv_link_to_login_screen);
        activity_register_sp_gender = (Spinner) findViewById(R.id.activity_register_sp_gender);

        // Gender Spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.textview, gender_array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity_register_sp_gender.setAdapter(adapter);
        activity_register_sp_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			// getChildAt(0) is the view showing the current selection; it is recolored black each
			// time the selection changes.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.rgb(0, 0, 0));
				position = activity_register_sp_gender.getSelectedItemPosition();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});

        // Sign Up button click event
        activity_register_btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            	// Connectivity is checked before any field is read, so offline taps only show the
            	// network dialog.
            	if (!CheckInternetConnectivity.networkEnable(getApplicationContext(),
        				CheckInternetConnectivity.NetworkSet.NETWORK_ALL)) {

        			// custom dialog
        			mNotificationDialog = new NotificationDialog(
        					SignUpActivity.this,
        					getResources().getString(R.string.network_error),
        					getResources().getString(R.string.please_connect_to_the_internet),
        					"Ok");
        			mNotificationDialog.show();

        		} else {

        			String name = activity_register_et_full_name.getText().toString().trim();
        			final String email = activity_register_et_email.getText().toString().trim();
        			String phone = activity_register_et_cell_phone.getText().toString().trim();
        			final String withoutPlusPhoneNo;
        			final String withPlusPhoneNo;
        			// Removes a country prefix before the length check. For example,
        			// "+8801712345678" matches "+88" and becomes "01712345678", and
        			// "8801712345678" matches "88" and becomes the same. Input shorter than three
        			// characters makes substring throw; the empty catch keeps the phone unchanged,
        			// so the later checks still reject it.
        			try {
        				withoutPlusPhoneNo = phone;
        				String phone_pre = withoutPlusPhoneNo.substring(0, 2);
        				withPlusPhoneNo = withoutPlusPhoneNo.substring(0, 3);

        				if (phone_pre.equals("88")) {
        					// Strip the "88" country code
        					phone = withoutPlusPhoneNo.substring(2, withoutPlusPhoneNo.length());
        				} else if (withPlusPhoneNo.equals("+88")) {
        					// Strip the "+88" country code
        					phone = withoutPlusPhoneNo.substring(3, withoutPlusPhoneNo.length());
        				}
        			} catch (Exception e) {}

        			final String password = activity_register_et_password.getText().toString().trim();
        			final String retype_password = activity_register_et_retype_password.getText().toString().trim();
        			// Always one of the three array entries, because position comes from the
        			// spinner backed by the same array.
        			final String gender = gender_array[position];
        			String bDay = date;

        			// Every field is required, and the birth date counts as empty until the picker
        			// has been used.
        			if (StringUtils.isNullOrEmpty(name)
        					|| StringUtils.isNullOrEmpty(phone)
        					|| StringUtils.isNullOrEmpty(gender)
        					|| StringUtils.isNullOrEmpty(bDay)
        					|| StringUtils.isNullOrEmpty(email)
        					|| StringUtils.isNullOrEmpty(password)
        					|| StringUtils.isNullOrEmpty(retype_password)) {

        				// custom dialog
        				mNotificationDialog = new NotificationDialog(
        						SignUpActivity.this, "Error", getResources().getString(
        								R.string.empty_info_error_text), "Ok");
        				mNotificationDialog.show();
        			} else {

        				// Checks run in this order: email format, phone length of 7 to 11 after
        				// prefix removal, password length of at least 6, then password match. Only
        				// the first failure is shown.
        				if (!CommonUtils.validateEmail(email)) {
        					// custom dialog
        					mNotificationDialog = new NotificationDialog(
        							SignUpActivity.this, "Error",
        							getResources().getString(R.string.email_validity_error_text_2), "Ok");
        					mNotificationDialog.show();
        				} else if (phone.length() < 7 || phone.length() > 11) {
        					// custom dialog
        					mNotificationDialog = new NotificationDialog(
        							SignUpActivity.this, "Error", getResources().getString(
        									R.string.phone_validity_error_text), "Ok");
        					mNotificationDialog.show();
        				} else if (password.length() < 6) {
        					// custom dialog
        					mNotificationDialog = new NotificationDialog(
        							SignUpActivity.this, "Error", getResources().getString(
        									R.string.password_length_error_text), "Ok");
        					mNotificationDialog.show();
        				} else if (!password.equals(retype_password)) {
        					// custom dialog
        					mNotificationDialog = new NotificationDialog(
        							SignUpActivity.this, "Error", getResources().getString(
        									R.string.password_mismatch), "Ok");
        					mNotificationDialog.show();
        				} else {

        					// The same progress dialog stays open through the query, the sign-up
        					// and the login. Each failure path dismisses it, and so does
        					// loginUser's callback.
        					mCustomProgressDialog = new CustomProgressDialog(
                					SignUpActivity.this, "Checking email...");
                			mCustomProgressDialog.show();

	        				// The user object is built before the query so the query callback can
	        				// pass it to signupUser. The email serves as both username and email,
	        				// and notification_flag starts false.
	        				final ParseUser user = new ParseUser();
	        				user.setUsername(email);
	        				user.setPassword(password);
	        				user.put("username", email);
	        				user.put("fullName", name);
	        				user.put("phoneNo", phone);
	        				user.put("gender", gender);
	        				user.put("birthDate", date);
	        				user.put("email", email);
	        				user.put("notification_flag", false);

	        				// Check whether the email is already registered
	        				ParseQuery<ParseUser> query = ParseUser.getQuery();
	        				// Uniqueness is tested on username, which was set to the email above.
	        				query.whereEqualTo("username", email);
	        				query.findInBackground(new FindCallback<ParseUser>() {
	        					public void done(List<ParseUser> objects, ParseException e) {
	        						if(e == null) {
	        							// Any existing match stops the flow with an error, and no
	        							// sign-up is attempted.
	        							if (objects.size() > 0) {
	        								mCustomProgressDialog.dismiss();
	        								mNotificationDialog = new NotificationDialog(
	        										SignUpActivity.this, "Error", "Your email was "
	        												+ "registered already. Please use another "
	        												+ "email.", "Ok");
	        								mNotificationDialog.show();
	        							} else {
	        								// signupUser returns at once because its work runs in
	        								// the background, so the message change below shows
	        								// while sign-up is in progress.
	        								signupUser(user, email, password);
	        								mCustomProgressDialog.setMessage("Signing Up...");
	        							}
	        						} else {
	        							// The query itself failed; its message is shown and the
	        							// flow ends.
	        							mCustomProgressDialog.dismiss();
	        							// custom dialog
	        							mNotificationDialog = new NotificationDialog(
	        									SignUpActivity.this, "Error", e.getMessage(), "Ok");
	        							mNotificationDialog.show();
	        						}
	        					}
	        				});
        				}

        			}
        		}
            }
        });
		
        // Link to Login Screen
        activity_register_tv_link_to_login_screen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The login screen replaces this one, because finish() removes sign-up from the
                // back stack.
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                finish();
            }
        });

	}

	//******** Activity's Activation Method Ends ********

	//******** Helper Methods Starts ********

	private void signupUser(ParseUser user, final String email, final String password) {

		// Registration Code Runs Here
		user.signUpInBackground(new SignUpCallback() {
			// On success the flow moves straight to login with the same credentials. On failure it
			// shows Parse's error message and ends with the progress dialog dismissed.
			public void done(ParseException e) {
				if (e == null) {	// signup successful

					loginUser(email, password);

				} else {	// signup failed

					mCustomProgressDialog.dismiss();

					// custom dialog
					mNotificationDialog = new NotificationDialog(
							SignUpActivity.this, "Error", e.getMessage(), "Ok");
					mNotificationDialog.show();
				}
			}
		});
	}

	/**
	 * Logs in with the credentials just registered and closes the progress dialog whatever the
	 * outcome. A non-null user is treated as success: it saves the profile and the credentials,
	 * sets the result for the caller and moves to the main menu. Otherwise it shows the error
	 * message.
	 */
	private void loginUser(final String email, final String pass) {

		ParseUser.logInInBackground(email, pass,
				new LogInCallback() {

					@Override
					public void done(ParseUser user, ParseException e) {

						mCustomProgressDialog.dismiss();

						if (user != null) {	// login successful

							// Any NullPointerException while gathering or saving the profile skips
							// the save silently, and the flow still continues to the main menu.
							try {
								// gather user info
	        					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	        					Date dateOfBirth = null;
	        					try {
	        						// Parsing with dd/MM/yyyy also accepts the unpadded form
	        						// written by showDate, for example "5/3/1990". If parsing
	        						// fails, dateOfBirth stays null.
	        						dateOfBirth = sdf.parse(user.getString("birthDate"));
	        					} catch (java.text.ParseException e1) {
	        						e1.printStackTrace();
	        					}
	        					Age age = LoginActivity.calculateAge(dateOfBirth);

	        					CommonUtils.saveUserInfoToSharedPreferance(SignUpActivity.this,
	        							false, true,
	        							user.getObjectId(),
	        							user.getString("username"), user.getString("fullName"),
	        							user.getString("email"), user.getString("phoneNo"),
	        							user.getString("gender"), user.getString("birthDate"),
	        							user.getString("userAddress"),
	        							user.getBoolean("notification_flag"),
	        							age.toString());
							} catch (NullPointerException ex) {}

							// Stores the email and password under the session keys
							// LOGIN_EMAIL_OR_PHONE and LOGIN_PASSWORD.
							try {
								// set email/password
								SessionManager.setStringSetting(SignUpActivity.this,
										"LOGIN_EMAIL_OR_PHONE", email);
								SessionManager.setStringSetting(SignUpActivity.this,
										"LOGIN_PASSWORD", pass);
							} catch (NullPointerException ex) {}

        					// set result back to the calling activity
        					Intent returnIntent = new Intent();
        					// The result is set before finish() so that a caller waiting for it
        					// receives RESULT_OK with this extra.
        					returnIntent.putExtra("EXTRA_IS_BACK_FROM_SIGN_UP", false);
        					setResult(RESULT_OK, returnIntent);

							// Opens the main menu with EXTRA_IS_FROM_SIGN_UP set. finish() then
							// removes sign-up, so Back from the menu does not come back here.
							Intent intent = new Intent(SignUpActivity.this,
									MainMenuActivity.class);
							intent.putExtra("EXTRA_IS_FROM_SIGN_UP", true);
							startActivity(intent);
							overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
							finish();
						} else {	// login failed
							// custom dialog
							mNotificationDialog = new NotificationDialog(SignUpActivity.this,
									"Error", e.getMessage(),
									"Ok");
							mNotificationDialog.show();
						}
					}
				});

	}

	//******** Helper Methods Ends ********

	public void setDate(View view) {

		// Hides any keyboard left open by the text fields before the picker appears.
		InputMethodManager imm = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity_register_btn_set_birthdate.getWindowToken(), 0);

		// The id 999 must match the one in onCreateDialog. Activity builds the dialog through
		// onCreateDialog the first time and reuses it on later calls.
		showDialog(999);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other id gets no dialog.
		if (id == 999) {
			return new DatePickerDialog(this, myDateListener, year, month, day);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener myDateListener
	= new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker arg0,
				int arg1, int arg2, int arg3) {

			// DatePicker reports months starting from 0, so 1 is added. For example, picking 5
			// March 1990 gives arg2 = 2 and showDate(1990, 3, 5).
			showDate(arg1, (arg2+1), arg3);
		}
	};

	private void showDate(int y1, int m1, int d1) {
		// Builds unpadded d/m/y text, for example "5/3/1990". The same string fills the button
		// label and the date field read on submit.
		date = d1 + "/" + m1 + "/" + y1;
		activity_register_btn_set_birthdate.setText(date);
	}

	@Override
	protected void onDestroy() {

		// Releases drawables under the root layout before the normal teardown, then asks the VM to
		// collect garbage.
		CommonUtils.unbindDrawables(findViewById(R.id.activity_register_lv_1));
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Returns a value from min to max, both included. For min 1 and max 6, nextInt(6) gives 0 to 5
	 * and adding 1 gives 1 to 6.
	 */
	public static int randInt(int min, int max) {
		
	    // NOTE: Usually this should be a field rather than a method
	    // variable so that it is not re-seeded every call.
	    Random rand = new Random();
	
	    // nextInt is normally exclusive of the top value,
	    // so add 1 to make it inclusive
	    int randomNum = rand.nextInt((max - min) + 1) + min;
	
	    return randomNum;
	}

	@Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so that analytics can measure time on screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        System.gc();
    }
	
}
