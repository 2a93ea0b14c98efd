/*
 * Collects a recipient's name, phone and address for a text-based medicine order, validates them,
 * and saves the order to Parse. onCreate prefills the fields from SessionManager and sets two
 * listeners. Home clears the static order arrays held by OrderMedicineActivity and Test1, then
 * opens MainMenuActivity. Submit checks connectivity and input, then calls
 * saveOrderedMedicineIntoDb, which chains background calls: it reads the newest tblOrder row,
 * saves a new order numbered one higher, saves one row per medicine from OrderMedicineActivity's
 * static arrays, and opens SubmitActivity. City and area come from static fields of
 * OrderHeaderActivity.
 */
package com.ralnonor.smartliving.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.dialog.CustomProgressDialog;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.interfaces.tblOrderedMedicine;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity is used to submit a text based order to remote database.
 */
public class CheckoutByTextActivity extends ParentActivity {
    /**
     * Holds class name.
     */
    private static final String TAG = CheckoutByTextActivity.class
            .getSimpleName();
    /**
     * Cast all property objects of this activity.
     */
    private ImageView activity_checkout_home_btn;
    /**
     * Every branch of the click handler below makes it clickable again.
     */
    public Button activity_checkout_btn_submit_order;
    /**
     * Use of temporal objects.
     */
    JSONObject jsonOrderObj = null;
    /**
     * Rebuilt on each valid submit. Element 0 holds the date, name, city, area, address and phone,
     * and element 1 wraps jsonTempArray under the key "data".
     */
    JSONArray jsonOrderdData = new JSONArray();
    /**
     * Replaced with a new array on each valid submit, before it is wrapped in jsonOrderdData.
     */
    JSONArray jsonTempArray = new JSONArray();
    /**
     * Declaring global variables.
     */
    private int orderedId = 0;
    /**
     * Read from the session in onCreate and written as userId on the new order and on each
     * medicine row, beside a pointer to the current ParseUser.
     */
    String userId="";

    private Context context;
    private ParseFile file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_checkout);
        // Application context.
        context = getApplicationContext();
        // Get tracker.
        Tracker t = ((AppController) getApplication())
                .getTracker(AppController.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("CheckoutByTextActivity");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        // Read once here, so the user id in force when the screen opened is the one stored with
        // the order.
        userId = SessionManager.getStringSetting(this, "LOGIN_USER_ID");
        /**
         * Fetching property objects by their id.
         */
        final EditText activity_checkout_et_full_name = (EditText) findViewById(R.id.activity_checkout_et_full_name);
        final EditText activity_checkout_et_address = (EditText) findViewById(R.id.activity_checkout_et_address);
        final EditText activity_checkout_et_cell_phone = (EditText) findViewById(R.id.activity_checkout_et_cell_phone);
        activity_checkout_btn_submit_order = (Button) findViewById(R.id.activity_checkout_btn_submit_order);
        activity_checkout_home_btn = (ImageView) findViewById(R.id.activity_checkout_home_btn);
        // Filling text fields with logged in user information if available.
        activity_checkout_et_full_name
                .setText(SessionManager.getStringSetting(this, "LOGIN_USER_FULL_NAME"));

        // A prefilled phone number still has to pass the 7 to 11 character check on submit.
        activity_checkout_et_cell_phone
                .setText(SessionManager.getStringSetting(this, "LOGIN_USER_PHONE_NO"));
        // Any exception from reading the stored address is swallowed, leaving the field at its
        // layout default so the screen still opens.
        try {
            activity_checkout_et_address.setText(SessionManager.getStringSetting(this, "LOGIN_USER_ADDRESS_TEXT"));
        } catch (Exception e) {

        }
       /*
         * Home button performing click operation. When the home button is
         * clicked the main menu activity is launched.
         */
        activity_checkout_home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Main menu activity intent.
                Intent intent = new Intent(CheckoutByTextActivity.this,
                        MainMenuActivity.class);
                // If MainMenuActivity is already in the task, CLEAR_TOP removes the activities
                // above it instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (intent != null) {

                    /**
                     * Reset the image state and stored image path.
                     */
                    TakePhotoActivity.isImageSet = false;
                    // Clears the saved photo path together with the isImageSet flag above, so no
                    // earlier photo state carries into the next order.
                    SessionManager.setStringSetting(CheckoutByTextActivity.this,
                                    "KEY_IMAGE_PATH",
                                    null);
                    /**
                     * Reset arrays.
                     */
                    OrderMedicineActivity.jArrName = new JSONArray();
                    // New empty arrays drop the medicine list that saveOrderedMedicineIntoDb
                    // reads. These arrays are index-aligned: entry i of each one describes the
                    // same medicine.
                    OrderMedicineActivity.jArrQty = new JSONArray();
                    OrderMedicineActivity.jArrType = new JSONArray();
                    OrderMedicineActivity.jArrSerial = new JSONArray();
                    OrderMedicineActivity.jArrRemarks = new JSONArray();
                    /**
                     * Reset arrays.
                     */
                    Test1.jArrName = new JSONArray();
                    // Four of Test1's static arrays are replaced here; no remarks array of Test1
                    // is touched.
                    Test1.jArrQty = new JSONArray();
                    Test1.jArrType = new JSONArray();
                    Test1.jArrSerial = new JSONArray();

                    // Show main menu activity.
                    startActivity(intent);
                    // Finish current activity.
                    finish();
                    // Transition effect.
                    overridePendingTransition(R.anim.trans_right_in,
                            R.anim.trans_right_out);
                }
            }
        });
         /*
         * Submit order perform click event. When the submit button is clicked
         * and if all inputted information are valid then it will post the order
         * to remote server. Otherwise it will provide necessary information
		 * failure dialog.
		 */
        activity_checkout_btn_submit_order
                .setOnClickListener(new View.OnClickListener() {
                    // Checks run in this order and stop at the first failure: network, name,
                    // phone, address, then empty fields. Only when all of them pass is the order
                    // built and sent.
                    @Override
                    public void onClick(View view) {
                        // Make the button unclickable.
                        activity_checkout_btn_submit_order.setClickable(false);
                        // Checking whether internet is available.
                        if (!CheckInternetConnectivity
                                .networkEnable(
                                        getApplicationContext(),
                                        CheckInternetConnectivity.NetworkSet.NETWORK_ALL)) {
                            // Initializing Notification dialog.
                            mNotificationDialog = new NotificationDialog(
                                    CheckoutByTextActivity.this,
                                    getResources().getString(
                                            R.string.network_error),
                                    getResources()
                                            .getString(
                                                    R.string.please_connect_to_the_internet),
                                    "Ok");
                            // Showing the notification dialog.
                            mNotificationDialog.show();
                            // Making the button clickable.
                            activity_checkout_btn_submit_order.setClickable(true);
                        } else {
                            // Instantiating progress dialog.
                            mCustomProgressDialog = new CustomProgressDialog(
                                    CheckoutByTextActivity.this,
                                    "Checking your input...");
                            // Showing progress dialog.
                            mCustomProgressDialog.show();
                            // Lengths are counted on the raw text, spaces included. A name such as
                            // "Al" (2 characters) fails the three-character minimum. A phone of 6
                            // digits is too short and one of 12 is too long, while 7 through 11
                            // pass. An address needs at least 10 characters. Each failure
                            // dismisses the progress dialog before showing its own message.
                            if (activity_checkout_et_full_name.getText()
                                    .toString().length() == 0) {
                                // Close progress dialog.
                                mCustomProgressDialog.dismiss();
                                // Instantiating notification dialog.
                                mNotificationDialog = new NotificationDialog(
                                        CheckoutByTextActivity.this, "Error",
                                        getResources().getString(
                                                R.string.full_name_blank_error_text),
                                        "Ok");
                                // Show notification dialog.
                                mNotificationDialog.show();
                                // Button will be clickable.
                                activity_checkout_btn_submit_order.setClickable(true);
                            } else if (activity_checkout_et_full_name
                                    .getText().toString().length() < 3) {
                                // Close progress dialog.
                                mCustomProgressDialog.dismiss();
                                // Instantiating notification dialog.
                                mNotificationDialog = new NotificationDialog(
                                        CheckoutByTextActivity.this, "Error",
                                        getResources().getString(
                                                R.string.full_name_validity_error_text),
                                        "Ok");
                                // Show notification dialog.
                                mNotificationDialog.show();
                                // Button will be clickable.
                                activity_checkout_btn_submit_order.setClickable(true);
                            } else if (activity_checkout_et_cell_phone
                                    .getText().toString().length() < 7
                                    || activity_checkout_et_cell_phone
                                    .getText().toString().length() > 11) {
                                // Close progress dialog.
                                mCustomProgressDialog.dismiss();
                                // Instantiating notification dialog.
                                mNotificationDialog = new NotificationDialog(
                                        CheckoutByTextActivity.this, "Error",
                                        getResources().getString(
                                                R.string.phone_validity_error_text),
                                        "Ok");
                                // Show notification dialog.
                                mNotificationDialog.show();
                                // Button will be clickable.
                                activity_checkout_btn_submit_order.setClickable(true);
                            } else if (activity_checkout_et_address
                                    .getText().toString().length() < 10) {
                                // Close progress dialog.
                                mCustomProgressDialog.dismiss();
                                // Instantiating notification dialog.
                                mNotificationDialog = new NotificationDialog(
                                        CheckoutByTextActivity.this, "Error",
                                        getResources().getString(
                                                R.string.address_length_error_text),
                                        "Ok");
                                // Show notification dialog.
                                mNotificationDialog.show();
                                // Button will be clickable.
                                activity_checkout_btn_submit_order.setClickable(true);
                            } else if (StringUtils
                                    .isNullOrEmpty(activity_checkout_et_full_name
                                            .getText().toString())
                                    || StringUtils
                                    .isNullOrEmpty(activity_checkout_et_address
                                            .getText().toString())
                                    || StringUtils
                                    .isNullOrEmpty(activity_checkout_et_cell_phone
                                            .getText().toString())) {
                                // Close progress dialog.
                                mCustomProgressDialog.dismiss();
                                // Instantiating notification dialog.
                                mNotificationDialog = new NotificationDialog(
                                        CheckoutByTextActivity.this, "Error",
                                        getResources().getString(
                                                R.string.error_credentials),
                                        "Ok");
                                // Show notification dialog.
                                mNotificationDialog.show();
                                // Button will be clickable.
                                activity_checkout_btn_submit_order.setClickable(true);
                                // Launching Order activity.
                                Intent intent = new Intent(
                                        CheckoutByTextActivity.this,
                                        OrderMedicineActivity.class);
                                // On this branch the error dialog is shown, then the user is sent
                                // to OrderMedicineActivity and this screen is finished.
                                if (intent != null) {
                                    // Launching order medicine activity.
                                    startActivity(intent);
                                    // Finish current activity.
                                    finish();
                                    // Transition view.
                                    overridePendingTransition(
                                            R.anim.trans_right_in,
                                            R.anim.trans_right_out);
                                }
                            } else {
                                // Updating progress dialog message.
                                mCustomProgressDialog
                                        .setMessage("Sending your order please wait...");
                                /**
                                 * Saving user provided address into shared
                                 * preference for future reference.
                                 */
                                SessionManager
                                        .setStringSetting(
                                                CheckoutByTextActivity.this,
                                                "LOGIN_USER_ADDRESS_TEXT",
                                                activity_checkout_et_address
                                                        .getText()
                                                        .toString());
                                /**
                                 * Initializing objects.
                                 */
                                jsonOrderObj = null;
                                // Fresh arrays on each attempt, so a second submit after a failure
                                // does not append to the data of the earlier one.
                                jsonOrderdData = new JSONArray();
                                jsonTempArray = new JSONArray();
                                // Initializing Date instance.
                                String date = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss")
                                        .format(new Date());
                                // JSONObject.put declares a checked JSONException. That exception,
                                // and any other thrown here, including one raised while
                                // saveOrderedMedicineIntoDb starts its query, closes the progress
                                // dialog and shows the exception's message.
                                try {
                                    /**
                                     * Populating JSONObject with order details.
                                     */
                                    jsonOrderObj = new JSONObject();
                                    // Local time in 24-hour form: year-month-day, then
                                    // hours:minutes:seconds.
                                    jsonOrderObj.put("date", date);
                                    jsonOrderObj
                                            .put("username",
                                                    activity_checkout_et_full_name
                                                            .getText()
                                                            .toString());
                                    // City and area are taken from OrderHeaderActivity's static
                                    // fields. With org.json, passing a null value to put removes
                                    // the key instead of storing null.
                                    jsonOrderObj.put("city", OrderHeaderActivity.city);
                                    jsonOrderObj.put("area", OrderHeaderActivity.area);
                                    jsonOrderObj
                                            .put("address",
                                                    activity_checkout_et_address
                                                            .getText()
                                                            .toString());
                                    jsonOrderObj
                                            .put("phone",
                                                    activity_checkout_et_cell_phone
                                                            .getText()
                                                            .toString());
                                    // Adding JSONObject to specific array.
                                    if (jsonOrderObj != null) {
                                        // Element 0 of jsonOrderdData is this header object.
                                        jsonOrderdData.put(jsonOrderObj);
                                    }
                                    /**
                                     * Populating JSONObject with the medicine
                                     * data array.
                                     */
                                    jsonOrderObj = new JSONObject();
                                    // Element 1 is a second object that holds the medicine array
                                    // under "data".
                                    jsonOrderObj
                                            .put("data", jsonTempArray);
                                    // Adding JSONObject to specific array.
                                    if (jsonOrderObj != null) {
                                        jsonOrderdData.put(jsonOrderObj);
                                    }

                                    // The recipient values are passed exactly as typed, the same
                                    // text that passed validation. The call only starts background
                                    // work and returns at once, so the button below becomes
                                    // clickable again while the save is still running.
                                    saveOrderedMedicineIntoDb(activity_checkout_et_full_name.getText().toString(),
                                            activity_checkout_et_cell_phone.getText().toString(),activity_checkout_et_address.getText().toString());
                                    // Making the button clickable.
                                    activity_checkout_btn_submit_order.setClickable(true);
                                } catch (Exception e) {
                                    // Close progress dialog.
                                    mCustomProgressDialog.dismiss();
                                    // Instantiating notification dialog.
                                    mNotificationDialog = new NotificationDialog(
                                            CheckoutByTextActivity.this,
                                            "Error", e.getMessage(), "Ok");
                                    // Show notification dialog.
                                    mNotificationDialog.show();
                                    // Button will be clickable.
                                    activity_checkout_btn_submit_order
                                            .setClickable(true);
                                }
                            }
                        }
                    }
                });
    }


    /**
     * This method post medicine to remote server for storing.
     */
    private void saveOrderedMedicineIntoDb(final String recipientFullName,
                                           final String recipientPhoneNo,
                                           final String recipientAddress) {
        // Order query from parse backend.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("tblOrder");
        // limit.
        query.setLimit(1);
        // Order by
        query.orderByDescending("createdAt");
        // Fetches at most the newest tblOrder row by createdAt, and its orderId plus one numbers
        // the new order. For example, if the newest row has orderId 41, the new order and each of
        // its medicine rows get 42. This callback and every nested one run after onClick has
        // returned.
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> orders, ParseException e) {
                // On a query error the progress dialog is closed and the error shown.
                if (e == null) {
                    // Because of setLimit(1), this loop makes one pass. With no existing tblOrder
                    // rows a blank order stands in, so the first order gets orderId 1.
                    for (ParseObject order : orders.isEmpty()
                            ? Collections.singletonList(new ParseObject("tblOrder")) : orders) {
                        // Getting the latest order id.
                        orderedId = order.getInt("orderId");
                        // Creating the new order object.
                        ParseObject userOrder = new ParseObject("tblOrder");
                        // Stores both the session user id string and a pointer to the current
                        // ParseUser.
                        userOrder.put("userId", userId);
                        userOrder.put("uId", ParseUser.getCurrentUser());
                        // orderedId keeps the value read above, and the medicine callback reuses
                        // it, so the order and its medicines share one number.
                        userOrder.put("orderId", orderedId + 1);
                        userOrder.put("recipientFullName", recipientFullName);
                        userOrder.put("recipientPhoneNo", recipientPhoneNo);
                        userOrder.put("recipientAddress", recipientAddress);
                        userOrder.put("recipientArea",OrderHeaderActivity.area);
                        userOrder.put("recipientCity", OrderHeaderActivity.city);
                        // A new order always starts as not delivered.
                        userOrder.put("isDelivered", false);
                        // Medicine rows are built and saved only after the order itself has saved.
                        // If this save fails, its error is shown and no medicine rows are written.
                        userOrder.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    // len comes from the name array alone. The quantity, type and
                                    // remarks arrays are read at the same index i.
                                    int len;
                                    // Getting name array length.
                                    len = OrderMedicineActivity.jArrName.length();
                                    // Initializing array list.
                                    List<tblOrderedMedicine> parseObjectMedicineArrayList = new ArrayList<>();
                                    // Iterating to each and every element of array
                                    // list.
                                    for (int i = 0; i < len; i++) {
                                        // If another array is shorter than the name array, get(i)
                                        // throws, a toast shows the message and the loop stops.
                                        // For example, 3 names and 2 remarks keep medicines 0 and
                                        // 1 and skip the third.
                                        try {
                                            // Creating orderMedicine object.
                                            tblOrderedMedicine orderMedicine = new tblOrderedMedicine();
                                            // tblOrderedMedicine objects are passed to
                                            // ParseObject.saveAllInBackground below, so the class
                                            // is a ParseObject subclass; these setters fill its
                                            // fields.
                                            orderMedicine.setMedicineUserId(userId);
                                            orderMedicine.setMedicineUId(ParseUser.getCurrentUser());
                                            // toString turns each stored element into text,
                                            // whatever type it was stored as.
                                            orderMedicine.setMedicineName(OrderMedicineActivity.jArrName
                                                    .get(i).toString());
                                            orderMedicine.setMedicineQty(OrderMedicineActivity.jArrQty.get(i)
                                                    .toString());
                                            orderMedicine.setMedicineType(OrderMedicineActivity.jArrType
                                                    .get(i).toString());
                                            orderMedicine.setMedicineRemarks(OrderMedicineActivity.jArrRemarks
                                                    .get(i).toString());
                                            // The shared order number links each medicine row to
                                            // the tblOrder row saved above.
                                            orderMedicine
                                                    .setMedicineOrderId(orderedId + 1);
                                            // Adding to a array list.
                                            parseObjectMedicineArrayList.add(orderMedicine);
                                        } catch (Exception e1) {
                                            // Displaying toast message.
                                            Toast.makeText(getApplicationContext(),
                                                    e1.getMessage(), Toast.LENGTH_LONG)
                                                    .show();
                                            break;
                                        }
                                    }

                                    // Get user name to make sure that address is
                                    // same for next time
                                    final String username = SessionManager.getStringSetting(CheckoutByTextActivity.this, "LOGIN_USER_NAME");
                                    Log.d("UserName", username);
                                    // Looks up the _User row whose username equals the stored
                                    // login name. This query is not awaited: the medicine save
                                    // below starts at once, and SubmitActivity may open before the
                                    // address update completes.
                                    final ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
                                    query.whereEqualTo("username", username);
                                    query.findInBackground(new FindCallback<ParseObject>() {
                                        public void done(List<ParseObject> users, ParseException e) {
                                            // The stored login name matches no user once it was
                                            // changed elsewhere; then no account is updated.
                                            if (e == null && !users.isEmpty()) {
                                                // Only the first matching user gets the new address.
                                                final ParseObject user = users.get(0);
                                                    if (!recipientAddress.equals("")) {
                                                        user.put("userAddress", recipientAddress);
                                                        // Saved with no callback, so the outcome of this
                                                        // update is not reported.
                                                        user.saveInBackground();
                                                    }
                                            }
                                        }
                                    });

                                        // Both session address keys are set right away, before the
                                        // user record or the medicines finish saving. The same
                                        // address is written under LOGIN_USER_ADDRESS_TEXT and
                                        // LOGIN_USER_ADDRESS_IMAGE.
                                        SessionManager.setStringSetting(CheckoutByTextActivity.this, "LOGIN_USER_ADDRESS_TEXT", recipientAddress);
                                    SessionManager.setStringSetting(CheckoutByTextActivity.this,"LOGIN_USER_ADDRESS_IMAGE",recipientAddress);

                                    // Saving all ordered medicine into database.
                                    ParseObject.saveAllInBackground(parseObjectMedicineArrayList, new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            // Runs only if the whole medicine list saved. This
                                            // activity is not finished before SubmitActivity
                                            // opens, so it stays on the back stack.
                                            if (e == null) {
                                                // Close progress dialog.
                                                mCustomProgressDialog.dismiss();
                                                // Launching the submit order
                                                // activity.
                                                Intent intent = new Intent(
                                                        CheckoutByTextActivity.this,
                                                        SubmitActivity.class);
                                                if (intent != null) {
                                                    // Launching submit order
                                                    // activity.
                                                    startActivity(intent);
                                                    // Transition effect.
                                                    overridePendingTransition(
                                                            R.anim.trans_left_in,
                                                            R.anim.trans_left_out);
                                                }
                                            } else {
                                                // Close progress dialog.
                                                mCustomProgressDialog.dismiss();
                                                // Instantiating notification
                                                // dialog.
                                                mNotificationDialog = new NotificationDialog(
                                                        CheckoutByTextActivity.this,
                                                        "Error", e.getMessage(), "Ok");
                                                // Show notification dialog.
                                                mNotificationDialog.show();
                                            }
                                        }
                                    });

                                } else {
                                    // Close progress dialog.
                                    mCustomProgressDialog.dismiss();
                                    // Instantiating notification dialog.
                                    mNotificationDialog = new NotificationDialog(
                                            CheckoutByTextActivity.this,
                                            "Error", e.getMessage(), "Ok");
                                    // Show notification dialog.
                                    mNotificationDialog.show();
                                }

                            }
                        });
                    }

                } else {
                    // The tblOrder lookup failed. The error is logged, the progress dialog is
                    // closed, the message is shown, and nothing is saved.
                    Log.d("Not retentive", "Error: " + e.getMessage());
                    // Close progress dialog.
                    mCustomProgressDialog.dismiss();
                    // Instantiating notification dialog.
                    mNotificationDialog = new NotificationDialog(
                            CheckoutByTextActivity.this,
                            "Error", e.getMessage(), "Ok");
                    // Show notification dialog.
                    mNotificationDialog.show();
                }
            }
        });
    }

    /**
     * Google Analytics method overrides
     */
    @Override
    protected void onStart() {
        super.onStart();
        // reportActivityStart here and reportActivityStop in onStop mark the span during which
        // Analytics counts this screen as active.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // System.gc only asks the runtime to collect; it may do nothing.
        System.gc();
    }
}
