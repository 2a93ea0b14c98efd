/*
 * Signs a user in either with an email and password checked against Parse, or through the Facebook
 * login button, and then opens MainMenuActivity. The email path validates the fields, calls
 * ParseUser.logInInBackground and, on success, stores the user's profile fields and a computed age
 * through CommonUtils before switching screens. The Facebook path runs from mFacebookCallback into
 * parseSignupandLogin, which looks up a Parse user whose username is the Facebook profile id and
 * then either signs that user up or logs in, through signupUser and loginUser. Both paths share
 * the progress and notification dialog fields, opening a progress dialog before each background
 * call and dismissing it in the callback. The forgot-password link asks Parse to send a reset
 * email to the typed address, and the registration link switches to SignUpActivity.
 */
package com.ralnonor.smartliving.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SignUpCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * This class handles all the Login operation(Normal and Facebook)
 * 
 * @category Activity
 * 
 */

public class LoginActivity extends ParentActivity
{
	private static final String TAG = LoginActivity.class.getSimpleName();
	
	private EditText activity_login_et_email, activity_login_et_password;
	private Button activity_login_btn_login;
	private TextView activity_login_tv_back_to_registration,
			activity_login_tv_forgot_pass;

	private AccessTokenTracker mTokenTracker;
	private ProfileTracker mProfileTracker;
	/**
	 * Receives the outcome of the Facebook login screen through onActivityResult and passes it to
	 * mFacebookCallback, which the LoginButton registers against it.
	 */
	private CallbackManager mCallbackManager;
	private LoginButton mButtonLogin;

	/**
	 * Set by parseSignupandLogin: email is built from the Facebook profile id, and password is the
	 * profile id itself. The Parse callbacks read password from this field, not from a local
	 * variable.
	 */
	String email = "";
	String password = "";

	/**
	 * Facebook callback interface implementation for facebook login information
	 * call back result
	 */
	private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>()
	{

		// The returned access token is not used directly. The profile comes from
		// Profile.getCurrentProfile(), and when that is null, parseSignupandLogin logs out of
		// Facebook and shows a retry message.
		@Override
		public void onSuccess(LoginResult loginResult)
		{
			Log.d("LoginActivity", "onSuccess");
			loginResult.getAccessToken();
			Profile profile = Profile.getCurrentProfile();
			parseSignupandLogin(profile);
		}

		// Cancel and error are only logged, so no dialog appears and the user stays on this
		// screen.
		@Override
		public void onCancel()
		{
			Log.d("LoginActivity", "onCancel");
		}

		@Override
		public void onError(FacebookException exception)
		{
			Log.d("LoginActivity", "onError " + exception);
		}
	};

	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured. Always followed by onStart().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Google Analytics
		Tracker t = ((AppController) this.getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
		t.setScreenName("LoginActivity");
		t.send(new HitBuilders.AppViewBuilder().build());

		activity_login_et_email = (EditText) findViewById(R.id.activity_login_et_email);
		activity_login_et_password = (EditText) findViewById(R.id.activity_login_et_password);
		activity_login_btn_login = (Button) findViewById(R.id.activity_login_btn_login);
		activity_login_tv_back_to_registration = (TextView) findViewById(R.id.activity_login_tv_back_to_registration);
		activity_login_tv_forgot_pass = (TextView) findViewById(R.id.activity_login_tv_forgot_pass);

		// FaceBook SDK initialization
		mCallbackManager = CallbackManager.Factory.create();

		// Both trackers must exist before startTracking is called on them below. They only log
		// changes and are stopped in onStop.
		setupTokenTracker();
		setupProfileTracker();

		mTokenTracker.startTracking();
		mProfileTracker.startTracking();

		mButtonLogin = (LoginButton) findViewById(R.id.login_button);
		mButtonLogin.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		// Only the user_friends read permission is requested, because the Parse account is built
		// from the profile id and name.
		mButtonLogin.setReadPermissions("user_friends");
		// This binding only fires if onActivityResult forwards results to mCallbackManager.
		mButtonLogin.registerCallback(mCallbackManager, mFacebookCallback);

		// setBackground exists only from API level 16, so older devices use setBackgroundDrawable
		// to apply the same Facebook button drawable.
		if (Build.VERSION.SDK_INT < 16)
		{
			mButtonLogin.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.login_facebook));
		}
		else
		{
			mButtonLogin.setBackground(getResources().getDrawable(
					R.drawable.login_facebook));
		}

		// Fills the fields with the last typed credentials. The check treats a stored value equal
		// to its own key name as never saved, and if either value is in that state, neither field
		// is filled.
		String emailOrPass = SessionManager.getStringSetting(this,
				"LOGIN_EMAIL_OR_PHONE");
		String password = SessionManager.getStringSetting(this,
				"LOGIN_PASSWORD");
		if (emailOrPass.equals("LOGIN_EMAIL_OR_PHONE")
				|| password.equals("LOGIN_PASSWORD"))
		{

		}
		else
		{
			activity_login_et_email.setText(emailOrPass);
			activity_login_et_password.setText(password);
		}

		activity_login_btn_login.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Without any network the click stops here with a dialog, before anything is saved
				// or validated.
				if (!CheckInternetConnectivity
						.networkEnable(getApplicationContext(), CheckInternetConnectivity.NetworkSet.NETWORK_ALL))
				{

					mNotificationDialog = new NotificationDialog(LoginActivity.this,
									getResources().getString(R.string.network_error),
									getResources().getString(R.string.please_connect_to_the_internet), "Ok");
					mNotificationDialog.show();
					return;
				}
				final String username = activity_login_et_email.getText().toString();
				final String userpassword = activity_login_et_password.getText().toString();

				// The typed values are saved before validation, so even empty or malformed input
				// replaces what onCreate fills in next time.
				SessionManager.setStringSetting(LoginActivity.this, "LOGIN_EMAIL_OR_PHONE", username);
				SessionManager.setStringSetting(LoginActivity.this, "LOGIN_PASSWORD", userpassword);

				// Checks run in this order: empty username, email format, then empty password.
				// Only the first failure is shown; for example, an empty username never reaches
				// validateEmail.
				if (StringUtils.isNullOrEmpty(username))
				{
					mNotificationDialog = new NotificationDialog(LoginActivity.this, "Error",
									getResources().getString(R.string.empty_user_name_error_text), "Ok");
					mNotificationDialog.show();
					
				}
				else if (!CommonUtils.validateEmail(username))
				{
					mNotificationDialog = new NotificationDialog(LoginActivity.this, "Error",
									getResources().getString(R.string.email_validity_error_text_1), "Ok");
					mNotificationDialog.show();

				}
				else if (StringUtils.isNullOrEmpty(userpassword))
				{
					mNotificationDialog = new NotificationDialog(LoginActivity.this, "Error",
									getResources().getString(R.string.empty_password_error_text), "Ok");
					mNotificationDialog.show();

				}
				else
				{
					mCustomProgressDialog = new CustomProgressDialog(LoginActivity.this, "Logging...");
					mCustomProgressDialog.show();

					// The typed email is passed to Parse as the username.
					ParseUser.logInInBackground(username, userpassword, new LogInCallback()
					{

						@Override
						public void done(ParseUser user, ParseException e)
						{
							// Dismissed first so the dialog closes on both success and failure.
							mCustomProgressDialog.dismiss();
							if (user != null)
							{

								try
								{
									// birthDate is stored as a dd/MM/yyyy string. A missing or
									// unparseable value leaves date null, so age is saved as an
									// empty string instead of stopping the login.
									SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
									Date date = null;
									try
									{
										date = sdf.parse(user.getString("birthDate"));
									}
									catch (java.text.ParseException | NullPointerException e1)
									{
										e1.printStackTrace();
									}
									String age = date == null ? "" : calculateAge(date).toString();

									// A NullPointerException while saving the profile is
									// swallowed, so the user still reaches the main menu even if
									// saving failed.
									CommonUtils.saveUserInfoToSharedPreferance(LoginActivity.this, false, true,
											user.getObjectId(),
											user.getString("username"),
											user.getString("fullName"),
											user.getString("email"),
											user.getString("phoneNo"),
											user.getString("gender"),
											user.getString("birthDate"),
											user.getString("userAddress"),
											user.getBoolean("notification_flag"), 
											age);
								}
								catch (NullPointerException e1)
								{

								}

								// finish removes the login screen, so Back from the main menu does
								// not return here.
								Intent intentMain = new Intent(LoginActivity.this, MainMenuActivity.class);
								if (intentMain != null)
								{
									startActivity(intentMain);
									finish();
									overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
								}
							}
							else
							{
								// A null user shows the same fixed message whatever the cause, and
								// e is not inspected.
								mNotificationDialog = new NotificationDialog(LoginActivity.this, "Error",
												getResources().getString(R.string.logging_error_text), "Ok");
								mNotificationDialog.show();
							}
						}
					});
				}
			}
		});

		activity_login_tv_forgot_pass.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Trimmed here, unlike the login path, and checked only for email format before
				// the reset request.
				String usernametxt = activity_login_et_email.getText().toString().trim();

				if (!CommonUtils.validateEmail(usernametxt))
				{
					mNotificationDialog = new NotificationDialog(LoginActivity.this, "Error",
									getResources().getString(R.string.email_validity_error_text_1), "Ok");
					mNotificationDialog.show();
					return;
				}
				else
				{
					mCustomProgressDialog = new CustomProgressDialog(LoginActivity.this, "Sending Email...");
					mCustomProgressDialog.show();

					ParseUser.requestPasswordResetInBackground(usernametxt, new RequestPasswordResetCallback()
					{
						public void done(ParseException e)
						{
							mCustomProgressDialog.dismiss();
							// Any non-null exception gets the no-account message, and its details
							// are not shown.
							if (e == null)
							{
								// An email was successfully sent with reset instructions.
								mNotificationDialog = new NotificationDialog(LoginActivity.this, 
												"Email Sent!",
												"An email will be sent to that address with instructions on how to reset your password.",
												"Ok");
								mNotificationDialog.show();
							}
							else
							{
								// Something went wrong. Look at the ParseException to see what's up.
								mNotificationDialog = new NotificationDialog(LoginActivity.this,
										"Error",
										"No account was found for the email address.", "Ok");
								mNotificationDialog.show();
							}
						}
					});
				}
			}
		});

		activity_login_tv_back_to_registration
				.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// finish closes the login screen, so SignUpActivity replaces it instead of
						// opening on top of it.
						Intent intentMain = new Intent(LoginActivity.this,	SignUpActivity.class);
						
						if (intentMain != null)
						{
							startActivity(intentMain);
							finish();
							overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
						}
					}
				});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Profile.getCurrentProfile();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result must be forwarded to mCallbackManager, or the Facebook login screen's
		// outcome never reaches mFacebookCallback.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Logs each token change; the tracker is started in onCreate and stopped in onStop.
	 */
	private void setupTokenTracker()
	{
		mTokenTracker = new AccessTokenTracker()
		{
			@Override
			protected void onCurrentAccessTokenChanged(
					AccessToken oldAccessToken, AccessToken currentAccessToken)
			{
				Log.d("AFC APP", "" + currentAccessToken);
			}
		};
	}

	/**
	 * Logs each profile change, with the same start and stop points as the token tracker.
	 */
	private void setupProfileTracker()
	{
		mProfileTracker = new ProfileTracker()
		{

			@Override
			protected void onCurrentProfileChanged(Profile oldProfile,
					Profile currentProfile)
			{
				Log.d("AFC APP", "" + currentProfile);
			}
		};
	}

	/**
	 * Maps a Facebook profile onto a Parse account whose username and password are both the
	 * profile id, and whose email is the id plus a fixed domain. For example, profile id 123
	 * becomes username 123 with password 123. A username query decides between login and sign-up,
	 * and the prepared ParseUser is only used when no match exists. The progress dialog opened
	 * here is dismissed by whichever callback ends the chain.
	 */
	private String parseSignupandLogin(Profile profile)
	{
		StringBuffer sbuffChar = new StringBuffer();
		if (profile != null)
		{
			mCustomProgressDialog = new CustomProgressDialog(
					LoginActivity.this, "Checking User...");
			mCustomProgressDialog.show();
			String profileId = sbuffChar.append(profile.getId()).toString();

			email = profileId + "@afcapp.com";
			password = profileId;
			final ParseUser user = new ParseUser();
			user.setUsername(profileId);
			user.setPassword(profileId);
			StringBuffer sbuff = new StringBuffer();
			user.put("fullName", sbuff.append(profile.getName()).toString());
			user.put("email", email);
			// New Facebook accounts start with notifications turned off.
			user.put("notification_flag", false);
			sbuffChar = new StringBuffer();

			ParseQuery<ParseUser> query = ParseUser.getQuery();
			query.whereEqualTo("username", profileId);
			query.findInBackground(new FindCallback<ParseUser>()
			{
				public void done(List<ParseUser> parseUsers,
						ParseException error)
				{

					if (error == null)
					{
						// Any match counts as an existing account, and the profile id serves as
						// both the username and the password for loginUser.
						if (parseUsers.size() > 0)
						{
							Log.d("Data0", "Existing user, logging in");
							loginUser(password, password);
							// The message changes after the background call has started, and the
							// dialog stays open until loginUser's callback dismisses it.
							mCustomProgressDialog.setMessage("Logging In...");
						}
						else
						{
							Log.d("Data1", "New user, signing up");
							signupUser(user, password, password);
							mCustomProgressDialog.setMessage("Logging In...");

						}

					}
					else
					{
						mCustomProgressDialog.dismiss();
						mNotificationDialog = new NotificationDialog(LoginActivity.this, "Error", 
										error.getMessage(), "Ok");
						mNotificationDialog.show();
					}
				}
			});
		}
		else
		{
			// With no profile, the Facebook session is logged out so that the next button press
			// starts a fresh login.
			callFacebookLogout();
			mNotificationDialog = new NotificationDialog(LoginActivity.this,
							"Error", "Please try again later.", "Ok");
			mNotificationDialog.show();
		}

		return sbuffChar.toString();
	}

	@Override
	protected void onDestroy()
	{
		// Drawables are unbound from the root layout before super.onDestroy tears the activity
		// down.
		CommonUtils.unbindDrawables(findViewById(R.id.activity_login_lv_2));
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * Signs up the prepared user and, on success, chains into loginUser with the same credentials.
	 * On failure it closes the dialog itself, because loginUser never runs.
	 */
	private void signupUser(final ParseUser user, final String userName,
			final String userPassword)
	{
		user.signUpInBackground(new SignUpCallback()
		{
			@Override
			public void done(ParseException error)
			{
				if (error == null)
				{
					loginUser(userName, userPassword);
				}
				else
				{
					mCustomProgressDialog.dismiss();
					mNotificationDialog = new NotificationDialog(LoginActivity.this, "Error", 
									error.getMessage(), "Ok");
					mNotificationDialog.show();
				}
			}
		});
	}

	/**
	 * Shared by the sign-up and existing-user branches of the Facebook flow. On success it stores
	 * the profile the same way the email path does, sets RESULT_OK with EXTRA_IS_BACK_FROM_SIGN_UP
	 * false for any caller that started this activity for a result, and opens MainMenuActivity
	 * with EXTRA_IS_FROM_SIGN_UP true.
	 */
	private void loginUser(final String username, final String password)
	{
		ParseUser.logInInBackground(username, password, new LogInCallback()
		{
			@Override
			public void done(ParseUser user, ParseException e)
			{
				mCustomProgressDialog.dismiss();
				if (user != null)
				{
					// login success
					try
					{
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
						Date date = null;
						try
						{
							date = sdf.parse(user.getString("birthDate"));
						}
						catch (java.text.ParseException | NullPointerException e1)
						{
							e1.printStackTrace();
						}
						String age = date == null ? "" : calculateAge(date).toString();

						CommonUtils.saveUserInfoToSharedPreferance(LoginActivity.this, false, true,
								user.getObjectId(),
								user.getString("username"),
								user.getString("fullName"),
								user.getString("email"),
								user.getString("phoneNo"),
								user.getString("gender"),
								user.getString("birthDate"),
								user.getString("userAddress"),
								user.getBoolean("notification_flag"),
								age);
					}
					catch (NullPointerException e1)
					{
						
					}

					Intent returnIntent = new Intent();
					returnIntent.putExtra(
							"EXTRA_IS_BACK_FROM_SIGN_UP",
							false);
					setResult(RESULT_OK, returnIntent);

					Intent intentMain = new Intent(LoginActivity.this,
							MainMenuActivity.class);
					intentMain.putExtra(
							"EXTRA_IS_FROM_SIGN_UP", true);
					// The result set above is delivered to the caller when this activity finishes.
					LoginActivity.this.finish();
					startActivity(intentMain);
					overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);
				}
				else
				{
					// Shows Parse's own error text, unlike the fixed message on the email path.
					mNotificationDialog = new NotificationDialog(LoginActivity.this, "Error", 
									e.getMessage(), "Ok");
					mNotificationDialog.show();
				}
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Splits the time from birthDate to now into whole years, months and leftover days, using the
	 * default Calendar. Example: born on day 20 of month 8, thirty calendar years before today's
	 * day 10 of month 3. Years 30 drops to 29 and months -5 becomes 7, then 6 because day 10 comes
	 * before day 20. Days borrow from the previous month: if it has 28 days, 28 - 20 + 10 = 18,
	 * giving Age(18, 6, 29).
	 */
	public static Age calculateAge(Date birthDate)
    {
        Calendar dob = Calendar.getInstance();
        dob.setTimeInMillis(birthDate.getTime());

        Calendar today = Calendar.getInstance();
        long curTime = System.currentTimeMillis();
        today.setTimeInMillis(curTime);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // The two +1 terms cancel, so this is the plain difference of Calendar's zero-based month
        // numbers.
        int months = (today.get(Calendar.MONTH) + 1) - (dob.get(Calendar.MONTH) + 1);
        int days = 0;

        if (months < 0)
        {
            age--;
            months += 12;

            if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
            {
                months--;
            }
        }
        else if (months == 0)
        {
            // Same month, but the birth day has not arrived yet, so a full year has not passed and
            // 11 whole months remain.
            if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
            {
                age--;
                months = 11;
            }
        }
        else if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
        {
            months--;
        }

        if (today.get(Calendar.DAY_OF_MONTH) > dob.get(Calendar.DAY_OF_MONTH))
        {
            days = today
                    .get(Calendar.DAY_OF_MONTH) - dob.get(Calendar.DAY_OF_MONTH);
        }
        else if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
        {
            // Read before today steps back a month, because the days are the rest of the previous
            // month after the birth day plus the days elapsed in this month, and getActualMaximum
            // must see the previous month's length.
            int today_day = today.get(Calendar.DAY_OF_MONTH);
            today.add(Calendar.MONTH, -1);
            days = today.getActualMaximum(Calendar.DAY_OF_MONTH)
                    - dob.get(Calendar.DAY_OF_MONTH) + today_day;
        }
        else
        {
            if (months == 12)
            {
                age++; months = 0;
            }
        }
        return new Age(days, months, age);
    }

	@Override
	protected void onStop()
	{
		super.onStop();
		// Stops the trackers that were started in onCreate.
		mTokenTracker.stopTracking();
		mProfileTracker.stopTracking();
		// Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		System.gc();
	}
	
	/**
	 * Static, so it clears LoginManager's Facebook login state without needing this activity;
	 * parseSignupandLogin calls it when no profile is available.
	 */
	public static void callFacebookLogout()
	{
		LoginManager.getInstance().logOut();
	}
}
