/*
 * Lets the user send free-text feedback, stored as a tblFeedback row in Parse with the id, email
 * and phone that SessionManager holds. The send button trims the text, rejects empty input with an
 * error dialog, and passes the rest to postFeedback. postFeedback saves at once when online or
 * queues the save when offline, then shows a thank-you dialog without waiting for the result.
 * Other taps close the screen or open the website in a browser. onDestroy releases the layout's
 * drawables and any progress dialog.
 */
package com.ralnonor.smartliving.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * This activity is used to send feedback to the Application Developer.
 */
public class ContactActivity extends ParentActivity {
    /**
     * Holds class name.
     */
    private static final String TAG = ContactActivity.class
            .getSimpleName();
    /**
     * Cast all property objects of this activity.
     */
    private ImageView activity_contact_home_btn;
    private EditText activity_contact_et_feedback;
    private Button activity_contact_btn_send_feedback;
    private TextView activity_contact_website;
    /**
     * Declaring global variables.
     */

    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // Application context.
        context = getApplicationContext();
        // Get tracker.
        Tracker t = ((AppController) getApplication())
                .getTracker(AppController.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("ContactActivity");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        activity_contact_et_feedback = (EditText) findViewById(R.id.activity_contact_et_feedback);
        activity_contact_btn_send_feedback = (Button) findViewById(R.id.activity_contact_btn_send_feedback);
        activity_contact_website = (TextView) findViewById(R.id.activity_contact_website);
        activity_contact_home_btn = (ImageView) findViewById(R.id.activity_contact_home_btn);
        /**
         * Performing click event for back navigation.
         */
        activity_contact_home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to whatever activity is below this one on the back stack, without
                // starting a new one.
                finish();
                // Updating overview transition effect.
                overridePendingTransition(R.anim.trans_right_in,
                        R.anim.trans_right_out);
            }
        });

        activity_contact_website.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = "http://www.pharmacy-site.example";
                // ACTION_VIEW with an http address lets the system pick an app, normally a
                // browser, to open the page.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        activity_contact_btn_send_feedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Trimming first means text made only of spaces or line breaks is caught by the
                // empty check.
                String feedback = activity_contact_et_feedback.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(feedback)) {
                    // Instantiating notification dialog.
                    mNotificationDialog = new NotificationDialog(
                            ContactActivity.this,
                            "Error",
                            getResources().getString(
                                    R.string.empty_info_error_text), "Ok");
                    // Show notification dialog.
                    mNotificationDialog.show();
                } else {
                    postFeedback(feedback);
                }
            }
        });
    }

    /**
     * Posting user feedback to Application Developer
     */

    private void postFeedback(String feedback) {

        // Instantiating progress dialog.
        mCustomProgressDialog = new CustomProgressDialog(this,
                "Sending your feedback please wait...");
        // Showing progress dialog.
        mCustomProgressDialog.show();

        // Built fresh on each send, so two sends create two separate rows.
        ParseObject feedbackObject = new ParseObject("tblFeedback");

        // The session values are copied as stored; only the feedback itself is the trimmed text.
        feedbackObject.put("userId", SessionManager.getStringSetting(ContactActivity.this, "LOGIN_USER_ID"));
        feedbackObject.put("uId", ParseUser.getCurrentUser());
        feedbackObject.put("userEmail", SessionManager.getStringSetting(ContactActivity.this, "LOGIN_USER_EMAIL"));
        feedbackObject.put("userPhoneNo", SessionManager.getStringSetting(ContactActivity.this, "LOGIN_USER_PHONE_NO"));
        // The progress dialog is closed right after this, before any save begins, so it does not
        // follow the upload.
        feedbackObject.put("userFeedback", feedback);

        // Closing progress dialog.
        mCustomProgressDialog.dismiss();

        // With no network, saveEventually queues the object and sends it once a connection is
        // back. Otherwise saveInBackground tries at once, and an error it meets is shown over the
        // thank-you dialog.
        if (!CheckInternetConnectivity.networkEnable(
                getApplicationContext(), CheckInternetConnectivity.NetworkSet.NETWORK_ALL)) {
            feedbackObject.saveEventually();
        } else {
            feedbackObject.saveInBackground(new SaveCallback() {
                public void done(ParseException e) {
                    if (e != null) {
                        mNotificationDialog = new NotificationDialog(ContactActivity.this, "Error", e.getMessage(), "Ok");
                        mNotificationDialog.show();
                    }
                }
            });
        }
        // Instantiating notification dialog.
        mNotificationDialog = new NotificationDialog(this, "Thank You.",
                getResources().getString(R.string.thank_feedback_text),
                "Ok");
        // Showing notification dialog.
        mNotificationDialog.show();

    }

    /**
     * Google analytics setup method overrides
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        System.gc();
    }

    /**
     * This will free up memory space.
     */
    @Override
    public void onDestroy() {

        // The root layout is passed to CommonUtils.unbindDrawables while the view tree still
        // exists, before super.onDestroy runs.
        CommonUtils
                .unbindDrawables(findViewById(R.id.activity_contact_rl1));

        super.onDestroy();
        System.gc();
        // Dismissing a dialog that is still showing as the activity ends avoids Android's
        // leaked-window error, and the field is then cleared.
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }

    }

}
