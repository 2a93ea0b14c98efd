package com.ralnonor.smartliving.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.adapter.RxAdapter;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.model.RxListModel;
import com.ralnonor.smartliving.utility.CheckInternetConnectivity;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.utility.SessionManager;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the logged-in user's medicine reminders from "tblUserReminder". They come from Parse when
 * online and from the local datastore otherwise.
 */
public class MyRxScheduleListShowActivity extends ParentActivity {
    private static final String TAG = MyRxScheduleListShowActivity.class.getSimpleName();
    /**
     * Static, so every instance shares the last user id read in onCreate.
     */
    public static String userId = "";
    private ListView activity_my_rx_schedule_listview;
    private ImageView activity_my_rx_schedule_home_btn;
    public ImageView activity_my_rx_schedule_add_reminder_layout;
    RxAdapter adapter;
    /**
     * Replaced with a new list on every load and handed to a new adapter in onPostExecute.
     */
    private List<RxListModel> rxListModel = null;
    List<ParseObject> ob;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the layout file
        setContentView(R.layout.activity_my_rx_schedule);
        // Get tracker.
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("MyRxScheduleListShowActivity");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        // Initialized the  View and wire up corrosponding object
        activity_my_rx_schedule_home_btn = (ImageView) findViewById(R.id.activity_my_rx_schedule_home_btn);
        activity_my_rx_schedule_add_reminder_layout = (ImageView) findViewById(R.id.activity_my_rx_schedule_add_reminder_layout);
        activity_my_rx_schedule_listview = (ListView) findViewById(R.id.activity_my_rx_schedule_listview);

        // Must be set before the task starts, because doInBackground filters by it.
        userId = SessionManager.getStringSetting(MyRxScheduleListShowActivity.this, "LOGIN_USER_ID");
        // Load the reminders in the background
        new RemoteDataTask().execute();
		/*
		 * Click Listener For the Home Button
		 * 
		 * It Indicates That User want to Go to Previews Screen From the Current Screen Finish MyRxScheduleListShowActivity
		 * and Go to MainMenuActivity
		 */
        activity_my_rx_schedule_home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent homeIntent = new Intent(MyRxScheduleListShowActivity.this, MainMenuActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (homeIntent != null) {
                    startActivity(homeIntent);
                    finish();
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }// if ends
            }// onClick ends
        });// Home Btn click listener ends
		/*
		 * Click Listener For the Add Reminder Button It Indicates That User Add New Reminder Now
		 */
        activity_my_rx_schedule_add_reminder_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent addIntent = new Intent(MyRxScheduleListShowActivity.this, MyRxScheduleAddActivity.class);
                // To remove the current and all other view up to intented
                addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Unlike the home button, this does not finish the screen. The list is loaded only
                // in onCreate, so coming back shows the earlier list unless the activity is
                // recreated.
                if (addIntent != null) {
                    startActivity(addIntent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }// if ends
            }// onClick ends
        });// Add Reminder Click Listner ends

    }// Parent Class ( OnCreate ) ends
    @Override
    protected void onDestroy() {
        // Uinbind the view from memory
        CommonUtils.unbindDrawables(findViewById(R.id.activity_my_rx_schedule_layout));
        // Views are unbound before super.onDestroy, while they can still be found by id.
        super.onDestroy();
        // Call the Garbage Collector
        System.gc();
    }
    @Override
    public void onBackPressed() {
        // It will finish the current activity
        super.onBackPressed();
        // *************************
        finish();
    }
    /*
	 * ************ Start Google Analytics Code Here ************
	 */
    @Override
    protected void onStart() {
        super.onStart();
        // Get an Analytics tracker to report app starts & uncaught exceptions etc.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }// onStart Ends
    @Override
    protected void onStop() {
        // Stop Google Analytics Tracking
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Call TheGarbage Collector
        System.gc();
    }// onStop ends
    /**
     * This Async Task loads the user's reminders from Parse (online or from the local datastore)
     * and shows them in the ListView
     */
    private class RemoteDataTask extends AsyncTask<Void, Void, Void> {
        // The online query's failure, shown once the list is set
        ParseException error;
        // What to do before background task
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        // This Method is used to execute the Parse queries at Background
        @Override
        protected Void doInBackground(Void... arg0) {

            // create the arrayList itemModel Object
            rxListModel = new ArrayList<RxListModel>();
            // This outer catch covers the offline query; the online branch catches its own
            // ParseException. Either way onPostExecute gets the records added before the error.
            try {
                // Check Internet Connectivity
                if (!CheckInternetConnectivity.networkEnable(getApplicationContext(),
                        CheckInternetConnectivity.NetworkSet.NETWORK_ALL)) {
                    // Use this query to find the objects for the current user
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("tblUserReminder");
                    // userId is the id of the current user, fetched from sessions
                    query.whereEqualTo("userId", userId);
                    // Implementing localDatastore::
                    query.fromLocalDatastore();
                    // No sort order is set offline, so records come back in datastore order, while
                    // the online branch sorts by createdAt.
                    List<ParseObject> reminders = query.find();
                    // An empty result leaves rxListModel empty, and the adapter shows no rows.
                    if (reminders.size() > 0) {
                        for (ParseObject data : reminders) {
                            // ********************
                            RxListModel rxList = new RxListModel();
                            rxList.setMedicineName((String) data.get("medicineName"));
                            rxList.setStartDate((String) data.get("startDate"));
                            rxList.setEndDate((String) data.get("endDate"));
                            rxList.setMedicineDose1((String) data.get("medicineDose1"));
                            rxList.setMedicineDose2((String) data.get("medicineDose2"));
                            rxList.setMedicineDose3((String) data.get("medicineDose3"));
                            rxList.setMedicineDose4((String) data.get("medicineDose4"));
                            rxList.setNoteName((String) data.get("note"));
                            rxListModel.add(rxList);
                        }// For Reminders End
                    }// If Condition Check the LIst Size Of Object
                } // If Condition Check The Network Connectivity
                else {
                    // The network call below blocks, which is acceptable off the UI thread. The
                    // fetched records replace the pinned "tblUserReminder" copy that the offline
                    // branch reads. The unpin ends before the pin starts, the pin returns at once,
                    // and the list is built from ob.
                    try {
                        // Query the reminders of the current user
                        ParseQuery<ParseObject> query = new ParseQuery<>("tblUserReminder");
                        query.whereEqualTo("userId", userId);
                        // Oldest reminders first.
                        query.orderByAscending("createdAt");
                        // returns a List<ParseObject> using ParseQuery.find() method
                        ob = query.find();
                        // Unpin old records, then pin in Async
                        ParseObject.unpinAll("tblUserReminder");
                        // Pin the fetched records to the local datastore
                        ParseObject.pinAllInBackground("tblUserReminder", ob);
                        // used to retrive Data from the Object
                        for (ParseObject data : ob) {
                            RxListModel rxList = new RxListModel();
                            rxList.setMedicineName((String) data.get("medicineName"));
                            rxList.setStartDate((String) data.get("startDate"));
                            rxList.setEndDate((String) data.get("endDate"));
                            rxList.setMedicineDose1((String) data.get("medicineDose1"));
                            rxList.setMedicineDose2((String) data.get("medicineDose2"));
                            rxList.setMedicineDose3((String) data.get("medicineDose3"));
                            rxList.setMedicineDose4((String) data.get("medicineDose4"));
                            rxList.setNoteName((String) data.get("note"));
                            rxListModel.add(rxList);
                        }// For Object Ends
                    } catch (ParseException e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                        error = e;
                    }
                }
            } catch (ParseException e1) {
                Log.e("Error", e1.getMessage());
                e1.printStackTrace();
            }
            return null;
        }// DoInBackground ends

        /**
         * Runs on the UI thread. A new adapter is set each time, so the view shows the list built
         * in the last load.
         */
        @Override
        protected void onPostExecute(Void result) {
            // adapter is reset so that a new adapter is loaded, otherwise arrayList
            // is not reloaded with the new ArrayList loaded in background
            adapter = new RxAdapter(MyRxScheduleListShowActivity.this, rxListModel);
            activity_my_rx_schedule_listview.setAdapter(adapter);
            if (error != null) {
                mNotificationDialog = new NotificationDialog(MyRxScheduleListShowActivity.this, "Error", error.getMessage(), "Ok");
                mNotificationDialog.show();
            }
            // ********************
        }// On PostExecute end

    }// Asynctask ends

}// Acivity ends
