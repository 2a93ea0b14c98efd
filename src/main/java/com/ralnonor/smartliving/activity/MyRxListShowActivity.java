package com.ralnonor.smartliving.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.adapter.MyPrescriptionAdapter;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.model.HeaderObject;
import com.ralnonor.smartliving.model.ListItemType;
import com.ralnonor.smartliving.model.ListItemObject;
import com.ralnonor.smartliving.model.ListViewItem;
import com.ralnonor.smartliving.model.PrescriptionList;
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
 * Lists the logged-in user's prescriptions. Each prescription gets one numbered header, followed
 * by its medicines. Data comes from Parse when a network is available and from the local datastore
 * otherwise.
 */
public class MyRxListShowActivity extends ParentActivity {
    // A List to hold the fetched prescriptions
    public static List<PrescriptionList> prescriptionList = null;
    // Declaring Class Variable
    public static int totalPrescriptionNumber = 0;
    /**
     * These counters are static, so every instance shares them. totalPrescriptionNumber counts
     * distinct prescription ids. total first counts records that repeat the previous id, then
     * becomes the full row count in onPostExecute. Both go back to 0 when a load starts and after
     * a successful display.
     */
    public static int total = 0;
    /**
     * Prescription id of the last record read. It is 0 before the first record, so any positive id
     * counts as a new prescription.
     */
    public static int oldPrescriptionId = 0;
    public static int oldPrescriptionIdOnline = 0;
    /**
     * Row count of the last successful display, copied from total.
     */
    public static int totalNumberOfRow = 0;
    /**
     * Decleared All View
     */
    private ImageView activity_my_prescription_list_home_btn;
    private ImageView activity_my_prescription_list_add_prescription_layout;
    public ListView activity_my_prescription_list_listview;
    List<ParseObject> ob;
    // used to get the current user login id;
    String userId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Set the XML layout of this activity
         */
        setContentView(R.layout.activity_my_prescription_list);
        // Get tracker.
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("MyRxListShowActivity");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        // get the current user login id and set to the context id
        userId = SessionManager.getStringSetting(MyRxListShowActivity.this, "LOGIN_USER_ID");
        /**
         * Initialized All View for set the movements
         */
        activity_my_prescription_list_listview = (ListView) findViewById(R.id.activity_my_prescription_list_listview);
        activity_my_prescription_list_home_btn = (ImageView) findViewById(R.id.activity_my_prescription_list_home_btn);
        activity_my_prescription_list_add_prescription_layout = (ImageView) findViewById(R.id.activity_my_prescription_list_add_prescription_layout);
        // Home button at footer for user returned to screen name:
        // MainMenuActivity - list of features
        activity_my_prescription_list_home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new Intent is return the with MainMenuActivity
                Intent homeIntent = new Intent(MyRxListShowActivity.this, MainMenuActivity.class);
                // To remove the current and all other view up to intented
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Check the condition
                if (homeIntent != null) {
                    // Starting intented view
                    startActivity(homeIntent);
                    // Finishing the current view
                    finish();
                    // set the view animation
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }// if(homeIntent!=null) ends
            }// onClick ends
        });// Home Button click listener ends
        // If User Wan't to Add Perscription
        activity_my_prescription_list_add_prescription_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // finish() below removes this screen, so back from the add screen does not land on
                // this list.
                Intent addIntent = new Intent(MyRxListShowActivity.this, MyRxListAddActivity.class);
                // To remove the current and all other view up to intented
                addIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Check the condition
                if (addIntent != null) {
                    // Starting intented view
                    startActivity(addIntent);
                    finish();
                    // set animation of the view
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }// if(addIntent!=null) ends
            }// onClick ends
        });// Add Prescription Click Listener ends
        // It is used to execute the Asyntast Class
        new RemoteDataTask().execute();
    }// Parent Class onCreate ends
    /**
     * On Distroy the Current Activity
     */
    @Override
    protected void onDestroy() {
        // Uinbind the view from memory
        CommonUtils.unbindDrawables(findViewById(R.id.activity_my_prescription_list_llv_1));
        // Drawables are unbound before super.onDestroy, while the views can still be found by id.
        super.onDestroy();
        // Call the Garbage Collector
        System.gc();
    }
    /**
     * On Back Pressed The Current Activity
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // It will finish the cuurent activity
        finish();
    }
    /**
     * ************ Google Analytics Code Starts Here ************
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Get an Analytics tracker to report app starts & uncaught exceptions etc.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }// Google Analytics Start ends
    /**
     * On Stop The Current Activity
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Stop the analytics tracking
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        System.gc();
    }// onStop End
    /**
     * This Async Task loads the user's prescriptions from Parse (online or from the local datastore)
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
            // Reset before counting. A leftover id or count from an earlier load could otherwise
            // make the first record count as a repeat or add to this load's rows.
            oldPrescriptionId = 0;
            oldPrescriptionIdOnline = 0;
            total = 0;
            totalPrescriptionNumber = 0;
            // Initialize a new List to get the Prescription Details
            prescriptionList = new ArrayList<PrescriptionList>();
            // This outer catch covers only the offline query; the online branch has its own. On
            // failure the list keeps whatever was added before the error, and onPostExecute still
            // runs with it.
            try {
                // Check Internet Connectivity
                if (!CheckInternetConnectivity.networkEnable(getApplicationContext(),
                    CheckInternetConnectivity.NetworkSet.NETWORK_ALL)) {
                    // Use this query to find the objects for the current user
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("tblMyPrescription");
                    // ********************
                    Log.i("Offline User Id : ", userId);
                    // ********************
                    // userId is the id of the current user, fetched from sessions
                    query.whereEqualTo("userId", userId);
                    // Ascending order keeps the records of one prescription adjacent, which the
                    // new-versus-repeat count below relies on.
                    query.orderByAscending("prescriptionId");
                    // Implementing localDatastore::
                    query.fromLocalDatastore();
                    // Blocking call, acceptable because doInBackground runs off the UI thread.
                    List<ParseObject> prescriptions = query.find();
                    // An empty result leaves both counters at 0, so no rows are shown.
                    if (prescriptions.size() > 0) {
                        for (ParseObject data : prescriptions) {
                            // ********************
                            PrescriptionList prescriptionListModel = new PrescriptionList();
                            Log.i("Prescription ID", " " + data.getInt("prescriptionId"));
                            // A larger id than the previous record starts a new prescription; an
                            // equal id is another medicine of the same one. Example: ids
                            // 1,1,2,3,3,3 give totalPrescriptionNumber 3 and total 3, later summed
                            // to 6 rows.
                            if (oldPrescriptionId < data.getInt("prescriptionId")) {
                                totalPrescriptionNumber = totalPrescriptionNumber + 1;
                            } else {
                                total = total + 1;
                            }
                            prescriptionListModel.setPrescriptionId(Integer.toString(data.getInt("prescriptionId")));
                            prescriptionListModel.setSerial(Integer.toString(data.getInt("medicineId")));
                            prescriptionListModel.setMedicineName((String) data.get("medicineName"));
                            Log.i("Offline Medicine : ", (String) data.get("medicineName"));
                            prescriptionListModel.setMedicineType((String) data.get("medicineType"));
                            prescriptionListModel.setMedicineRemarks((String) data.get("medicineRemarks"));
                            // ********************
                            prescriptionList.add(prescriptionListModel);
                            // Kept for the comparison with the next record.
                            oldPrescriptionId = data.getInt("prescriptionId");
                            // ********************
                        }// For Prescriptions End
                    }// If Condition Check the LIst Size Of Object
                } // If Condition Check The Network Connectivity
                else {
                    // The fetched records replace the pinned "tblMyPrescription" copy that the
                    // offline branch reads. The unpin ends before the pin starts, and the pin
                    // returns at once; the list is built from ob, not from the datastore.
                    try {
                        // Query the prescriptions of the current user
                        ParseQuery<ParseObject> query = new ParseQuery<>("tblMyPrescription");
                        query.whereEqualTo("userId", userId);
                        // Same ordering as the offline query, since the counting below is
                        // identical.
                        query.orderByAscending("prescriptionId");
                        // returns a List<ParseObject> using ParseQuery.find() method
                        ob = query.find();
                        // Unpin old records, then pin in Async
                        ParseObject.unpinAll("tblMyPrescription");
                        // Pin the fetched records to the local datastore
                        ParseObject.pinAllInBackground("tblMyPrescription", ob);
                        // used to retrive Data from the Object
                        for (ParseObject data : ob) {
                            // ********************
                            PrescriptionList prescriptionListModel = new PrescriptionList();
                            Log.i("Prescription ID", " " + data.getInt("prescriptionId"));
                            if (oldPrescriptionId < data.getInt("prescriptionId")) {
                                totalPrescriptionNumber = totalPrescriptionNumber + 1;
                            } else {
                                total = total + 1;
                            }
                            prescriptionListModel.setPrescriptionId(Integer.toString(data.getInt("prescriptionId")));
                            prescriptionListModel.setSerial(Integer.toString(data.getInt("medicineId")));
                            prescriptionListModel.setMedicineName((String) data.get("medicineName"));
                            prescriptionListModel.setMedicineType((String) data.get("medicineType"));
                            prescriptionListModel.setMedicineRemarks((String) data.get("medicineRemarks"));
                            // ********************
                            prescriptionList.add(prescriptionListModel);
                            oldPrescriptionId = data.getInt("prescriptionId");
                            // ********************
                        }// for(ParseObject data : ob) ends
                    } catch (ParseException e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                        error = e;
                    }
                }
            } catch (ParseException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }// DoInBackground ends
        // After Getting All The Prescriptions
        @Override
        protected void onPostExecute(Void result) {
            try {
                // *************************
                total = total + totalPrescriptionNumber;
                totalNumberOfRow = total;
                Log.i("Total : ", "" + total);
                ArrayList<ListViewItem> items = new ArrayList<ListViewItem>();
                // A header per prescription, followed by its medicines
                int row = 0;
                for (int col = 0; col < total; col++) {
                    // The records come sorted by prescriptionId, so, as in the count, a larger id
                    // than the previous record starts the next prescription, whose header shows
                    // that id.
                    if (row < Integer.valueOf(prescriptionList.get(col).getPrescriptionId())) {
                        row = Integer.valueOf(prescriptionList.get(col).getPrescriptionId());
                        items.add(new ListViewItem(ListItemType.HEADER_VIEW, new HeaderObject(row + "")));
                    }
                    items.add(new ListViewItem(ListItemType.ITEM_VIEW, new ListItemObject(prescriptionList.get(col).getSerial(),
                        prescriptionList.get(col).getMedicineName(), prescriptionList.get(col).getMedicineType())));
                }
                // onPostExecute runs on the UI thread, so the adapter can be set here directly.
                MyPrescriptionAdapter adapter = new MyPrescriptionAdapter(MyRxListShowActivity.this, items);
                activity_my_prescription_list_listview.setAdapter(adapter);
                if (error != null) {
                    mNotificationDialog = new NotificationDialog(MyRxListShowActivity.this, "Error", error.getMessage(), "Ok");
                    mNotificationDialog.show();
                }
                // The counters are static, so they are cleared for the next load.
                total = 0;
                totalPrescriptionNumber = 0;
                // *************************
            } catch (IndexOutOfBoundsException ex) {
                // On inconsistent data go to MyRxListActivity
                Intent intentList = new Intent(MyRxListShowActivity.this, MyRxListActivity.class);
                // Clearing all other prevoius view wise intent flag
                intentList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Check the intent is exit or not
                if (intentList != null) {
                    // Start a new Activity
                    startActivity(intentList);
                    // get(col) throws when total is larger than prescriptionList. In that case
                    // this screen is replaced by MyRxListActivity and closed.
                    finish();
                    // Set animation layout with the view
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }// End if conditon for intent check
            }
        }// On PostExecute end
        // **************************************
    }// Asyntask Class End
}// Activity Class Ends
