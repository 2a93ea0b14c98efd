/*
 * Shows one diagnostic test report: the header comes from the launching Intent's extras, and a
 * list of individual test results is loaded in the background. onCreate fills the text views and
 * the details array, wires the home and download buttons, and starts RemoteDataTask only when the
 * testId and diagnosticDate extras are present. The task fills resultModels either from the local
 * datastore when there is no network, or from two server queries joined on sub-test object id.
 * onPostExecute then builds the adapter and shows any recorded error. Download writes details and
 * resultModels through FileOperations only after the adapter exists.
 */
package com.ralnonor.smartliving.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.adapter.DiagnosticIndividualResultAdapter;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.model.DiagnosticIndividualResultModel;
import com.ralnonor.smartliving.utility.CheckInternetConnectivity;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.utility.FileOperations;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DiagnosticResultDetailsActivity extends ParentActivity {
    private static final String TAG = DiagnosticResultDetailsActivity.class.getSimpleName();
    private Context context;
    private ImageView activity_diagnostic_report_view_home_btn;
    private TextView activity_diagnostic_report_view_tv_invoice, activity_diagnostic_report_view_tv_date;
    private TextView activity_diagnostic_report_view_tv_delivery_date, activity_diagnostic_report_view_tv_patient_name;
    private TextView activity_diagnostic_report_view_tv_gender, activity_diagnostic_report_view_tv_ref_by;
    private TextView activity_diagnostic_report_view_tv_sample_type, activity_diagnostic_report_view_tv_device_name;
    private ListView activity_diagnostic_report_view_listview;
    private Button activity_diagnostic_report_view_btn_download;
    /**
     * Shared by both online queries in doInBackground; after the second query it holds the
     * test-name rows, not the result rows.
     */
    List<ParseObject> ob;
    /**
     * Stays null until RemoteDataTask runs, then holds the models the adapter displays and the
     * download writes.
     */
    private List<DiagnosticIndividualResultModel> resultModels = null;
    DiagnosticIndividualResultAdapter adapter;
    private String testId = "";
    private String testDate = "";
    private String testName = "";
    /**
     * Parallel to testSubId: entry i of both arrays comes from the same result row, and counter in
     * doInBackground is the number of filled entries, with room for 150 rows.
     */
    String[] testResult = new String[150];
    String[] testSubId = new String[150];
    /**
     * Only slots 0 to 3 are filled in onCreate and the remaining six stay null; the whole array is
     * passed to FileOperations.write.
     */
    private String details[] = new String[10];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_report_view);

        // Kept as the application context so the download handler can pass it to FileOperations
        // without holding the activity.
        context = getApplicationContext();
        // Sends one screen view hit to the app tracker each time the activity is created.
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("DiagnosticResultDetailsActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        activity_diagnostic_report_view_home_btn = (ImageView) findViewById(R.id.activity_diagnostic_report_view_home_btn);
        activity_diagnostic_report_view_listview = (ListView) findViewById(R.id.activity_diagnostic_report_view_listview);
        activity_diagnostic_report_view_tv_invoice = (TextView) findViewById(R.id.activity_diagnostic_report_view_tv_invoice);
        activity_diagnostic_report_view_tv_date = (TextView) findViewById(R.id.activity_diagnostic_report_view_tv_date);
        activity_diagnostic_report_view_tv_delivery_date = (TextView) findViewById(R.id.activity_diagnostic_report_view_tv_delivery_date);
        activity_diagnostic_report_view_tv_patient_name = (TextView) findViewById(R.id.activity_diagnostic_report_view_tv_patient_name);
        activity_diagnostic_report_view_tv_gender = (TextView) findViewById(R.id.activity_diagnostic_report_view_tv_gender);
        activity_diagnostic_report_view_tv_ref_by = (TextView) findViewById(R.id.activity_diagnostic_report_view_tv_ref_by);
        activity_diagnostic_report_view_tv_sample_type = (TextView) findViewById(R.id.activity_diagnostic_report_view_tv_sample_type);
        activity_diagnostic_report_view_tv_device_name = (TextView) findViewById(R.id.activity_diagnostic_report_view_tv_device_name);
        activity_diagnostic_report_view_btn_download = (Button) findViewById(R.id.activity_diagnostic_report_view_btn_download);
        activity_diagnostic_report_view_listview = (ListView) findViewById(R.id.activity_diagnostic_report_view_listview);

        //Intent
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null for a missing extra, and string concatenation prints it
            // as the text null rather than failing.
            activity_diagnostic_report_view_tv_invoice.setText("Invoice Id : " + intent.getStringExtra("invoiceId")+"      Bed No : "+intent.getStringExtra("bedNo"));
            activity_diagnostic_report_view_tv_date.setText("Date : " + intent.getStringExtra("diagnosticDate")+"       Age : "+intent.getStringExtra("patientAge"));
            activity_diagnostic_report_view_tv_delivery_date.setText("Delivery date : " + intent.getStringExtra("deliveryDate"));
            activity_diagnostic_report_view_tv_patient_name.setText("Patient Name : " + intent.getStringExtra("patientName"));
            activity_diagnostic_report_view_tv_gender.setText("Gender : " + intent.getStringExtra("patientGender")+"          Specimen : "+intent.getStringExtra("specimen"));
            activity_diagnostic_report_view_tv_ref_by.setText("Ref By : " + intent.getStringExtra("refBy"));
            activity_diagnostic_report_view_tv_sample_type.setText("Sample Type : " + intent.getStringExtra("sampleType"));
            activity_diagnostic_report_view_tv_device_name.setText("Test are carried out by : " + intent.getStringExtra("deviceName"));
            // These three extras feed the background query and the file name; a missing testId or
            // diagnosticDate leaves the field null and skips loading below.
            testId = intent.getStringExtra("testId");
            testDate = intent.getStringExtra("diagnosticDate");
            testName = intent.getStringExtra("testName");

            // The file header joins the same extras as the on-screen labels but uses newline pairs
            // to split the block into three paragraphs.
            details[0] = "Invoice No : " + intent.getStringExtra("invoiceId") + "  Bed No : " + intent.getStringExtra("bedNo") + "   Date : " + intent.getStringExtra("diagnosticDate") + "   Delivery Date : " + intent.getStringExtra("deliveryDate") + "\n\nPatient's Name: " + intent.getStringExtra("patientName") + "                 Age: " + intent.getStringExtra("patientAge") + "      Gender: " + intent.getStringExtra("patientGender") + "\n\nRef. By: " + intent.getStringExtra("refBy");
            details[1] = "Specimen | " + intent.getStringExtra("specimen");
            details[2] = "Sample Type: " + intent.getStringExtra("sampleType");
            details[3] = "Tests are carried out by " + intent.getStringExtra("deviceName");
        }

        activity_diagnostic_report_view_home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiagnosticResultDetailsActivity.this, MainMenuActivity.class);
                // With CLEAR_TOP, an existing MainMenuActivity in the task is brought forward and
                // the activities above it are removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(intent!=null){
                startActivity(intent);
                DiagnosticResultDetailsActivity.this.finish();
                // The transition override is applied after finish so the slide animation replaces
                // the default one for this exit.
                DiagnosticResultDetailsActivity.this.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);}
            }
        });
        activity_diagnostic_report_view_btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean returned by write decides between the success toast and the error
                // toast.
                FileOperations fop = new FileOperations();
                // adapter is set once the results have loaded; until then there is no report.
                if(adapter != null && fop.write(context,details,resultModels,testName)){
                    Toast.makeText(getApplicationContext(), "Your test result has been downloaded in your download directory.", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), "Opps there is an error.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // When either value is null, no task runs, the list keeps no adapter, and download always
        // shows the error toast.
        if (testId != null && testDate != null) {
            new RemoteDataTask().execute();
        }

    }

    // Loads the test results; from the local datastore when offline, otherwise from the server.
    private class RemoteDataTask extends AsyncTask<Void, Void, Void> {
        // An online query's failure, shown once the list is set
        com.parse.ParseException error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread; a new list is created on each run so onPostExecute never sees
         * rows from an earlier load.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // Create the array
            resultModels = new ArrayList<DiagnosticIndividualResultModel>();

                int counter = 0;
                // The diagnostic date is read as month/day/year; a parse failure is only printed
                // and leaves date null.
                DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
                Date date = null;
                try {
                    date = formatter.parse(testDate);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                try {
                    // No network of any kind means the report is read from locally pinned rows of
                    // the name table, where each row already carries its result, unit and range.
                    if (!CheckInternetConnectivity.networkEnable(getApplicationContext(), CheckInternetConnectivity.NetworkSet.NETWORK_ALL)) {

                        ParseQuery<ParseObject> query = ParseQuery.getQuery("tblPathologyIndividualTestName");
                        query.whereEqualTo("userId", ParseUser.getCurrentUser());
                        query.whereEqualTo("testNo", testId);
                        query.fromLocalDatastore();

                        List<ParseObject> results = query.find();
                        // An empty local result leaves resultModels empty, so an empty list is
                        // shown with no error dialog.
                        if (results.size() > 0) {
                            for (ParseObject data : results) {
                                DiagnosticIndividualResultModel resultModel = new DiagnosticIndividualResultModel();
                                resultModel.setTestName((String) data.get("testName"));
                                resultModel.setTestResult((String) data.get("testResult"));
                                resultModel.setTestUnit((String) data.get("testUnit"));
                                resultModel.setTestRefRange((String) data.get("refRange"));

                                resultModels.add(resultModel);

                            }

                        }
                    } else {
                        try {
                            // Results recorded on the test date
                            Calendar c = Calendar.getInstance();
                            // The parsed date is midnight at the start of that day in the default
                            // time zone; adding one day gives the next midnight, so the query
                            // below covers exactly that calendar day as a half-open range.
                            c.setTime(date);
                            c.add(Calendar.DATE, 1);

                            Date addedDate = c.getTime();
                            ParseQuery<ParseObject> query = ParseQuery.getQuery("tblPathologyIndiviTestResult");
                            query.whereEqualTo("userId", ParseUser.getCurrentUser());
                            query.whereEqualTo("testId", testId);
                            // Greater-or-equal on the start and strictly-less on the end keeps a
                            // result stamped at the next midnight out of this day.
                            query.whereGreaterThanOrEqualTo("testDate", date);
                            query.whereLessThan("testDate", addedDate);
                            ob = query.find();
                            for (ParseObject data : ob) {
                                // testSubId is a pointer to a test-name row; only its object id is
                                // kept so it can be matched against the second query's rows.
                                testSubId[counter] = data.getParseObject("testSubId").getObjectId();
                                testResult[counter] = (String) data.get("result");
                                counter++;
                            }
                        } catch (com.parse.ParseException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            // A failed result query records the error but the name query still
                            // runs; with counter at 0, nothing matches and the list stays empty.
                            error = e;
                        }

                        try {

                            ParseQuery<ParseObject> query = ParseQuery.getQuery("tblPathologyIndividualTestName");
                            // Unlike the result query, this one is not filtered by user; ordering
                            // by createdAt sets the display order of the report rows.
                            query.whereEqualTo("testObjectId", testId);
                            query.orderByAscending("createdAt");
                            ob = query.find();
                            // Pair each test name with the result recorded for it
                            for (ParseObject data : ob) {
                                // Every name row is compared with every stored result; for
                                // example, 3 results and 5 names make 15 comparisons, and a name
                                // matched by two results adds two rows.
                                for (int i = 0; i < counter; i++) {
                                    if (data.getObjectId().equals(testSubId[i])) {

                                        DiagnosticIndividualResultModel resultModel = new DiagnosticIndividualResultModel();
                                        resultModel.setTestName((String) data.get("testName"));
                                        resultModel.setTestResult(testResult[i]);
                                        resultModel.setTestUnit((String) data.get("testUnit"));
                                        resultModel.setTestRefRange((String) data.get("testReferenceRange"));

                                        resultModels.add(resultModel);
                                    }
                                }

                            }
                        } catch (com.parse.ParseException e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            // This overwrites any error from the result query, so only the last
                            // failure reaches the dialog.
                            error = e;
                        }
                    }
                } catch (com.parse.ParseException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter is built even for an empty list, and setting it is also what enables a
            // successful download.
            adapter = new DiagnosticIndividualResultAdapter(DiagnosticResultDetailsActivity.this, resultModels);
            activity_diagnostic_report_view_listview.setAdapter(adapter);
            if (error != null) {
                // The dialog is shown after the list is set, so any partial results stay visible
                // behind it.
                mNotificationDialog = new NotificationDialog(DiagnosticResultDetailsActivity.this, "Error", error.getMessage(), "Ok");
                mNotificationDialog.show();
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so Google Analytics can track this activity's
        // visible time.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }


    @Override
    public void onDestroy() {
        // Called with the root layout before super.onDestroy, while the view hierarchy is still
        // attached to this activity.
        CommonUtils.unbindDrawables(findViewById(R.id.activity_diagnostic_report_view_layout));
        super.onDestroy();
        System.gc();
    }
}
