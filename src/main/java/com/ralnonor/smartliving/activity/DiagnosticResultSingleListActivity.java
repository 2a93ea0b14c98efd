/*
 * Loads the current user's pathology results for one test from Parse and lists them grouped under
 * their delivery dates. onCreate fills the header from session settings, reads the "testId" intent
 * extra and starts RemoteDataTask. In the background it runs three queries: it counts the matching
 * result rows, reads the test details into fixed arrays, then reads the results again to build one
 * model per row and pin them locally. onPostExecute turns the delivery dates into header rows and
 * passes the flat rows and the model list to the adapter. The arrays and counters are shared
 * fields, written in the background and read back by position.
 */
package com.ralnonor.smartliving.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.adapter.DiagnosticResultAdapter;
import com.ralnonor.smartliving.model.DiagnosticReportModel;
import com.ralnonor.smartliving.model.HeaderObject;
import com.ralnonor.smartliving.model.ListItemType;
import com.ralnonor.smartliving.model.ListViewItem;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.utility.SessionManager;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DiagnosticResultSingleListActivity extends ParentActivity
{
    private static final String TAG = DiagnosticResultSingleListActivity.class.getSimpleName();
    private Context context;
    private String userId = "";
    private ListView activity_diagnostic_report_list_listview;
    private TextView activity_diagnostic_report_list_tv_age,activity_diagnostic_report_list_tv_patient_name;
    private ImageView activity_diagnostic_report_list_home_btn;
    DiagnosticReportModel reportModel;
    /**
     * This screen's own list, rebuilt by each background run and passed whole to the adapter next
     * to the flat row list. Each test row of listItems carries the index k of its entry here.
     */
    public List<DiagnosticReportModel> diagnosticReportModels = null;

    List<ParseObject> ob;
    /**
     * Fixed 150-slot arrays filled from index 0. testId is filled through testCounter by the first
     * query, and the four detail arrays through testCounterTwo by the second; the third query
     * reads the detail arrays back by position.
     */
    String[] testId = new String[150];
    int testCounter = 0;
    int testCounterTwo = 0;
    String[] testName = new String[150];
    String[] testSpecimen = new String[150];
    String[] testSampleType = new String[150];
    String[] testDeviceName = new String[150];
    /**
     * Test object id taken from the launching intent; while it stays null, no query runs.
     */
    String individualTestId = "";
    /**
     * Trimmed delivery date of every model built, in query order and with repeats; onPostExecute
     * reduces it to one header per distinct date.
     */
    ArrayList<String> individualDate = new ArrayList<String>();

    DiagnosticResultAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_report_list);

        context = getApplicationContext();

        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("DiagnosticResultSingleListActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        userId = SessionManager.getStringSetting(this, "LOGIN_USER_ID");

        activity_diagnostic_report_list_listview = (ListView) findViewById(R.id.activity_diagnostic_report_list_listview);
        activity_diagnostic_report_list_tv_age = (TextView) findViewById(R.id.activity_diagnostic_report_list_tv_age);
        activity_diagnostic_report_list_tv_patient_name = (TextView) findViewById(R.id.activity_diagnostic_report_list_tv_patient_name);
        activity_diagnostic_report_list_home_btn = (ImageView) findViewById(R.id.activity_diagnostic_report_list_home_btn);

        activity_diagnostic_report_list_tv_patient_name.setText("Patient Name : "+SessionManager.getStringSetting(DiagnosticResultSingleListActivity.this,"LOGIN_USER_FULL_NAME"));
        activity_diagnostic_report_list_tv_age.setText("Age : "+SessionManager.getStringSetting(DiagnosticResultSingleListActivity.this,"LOGIN_USER_AGE")+
                "     Gender : "+SessionManager.getStringSetting(DiagnosticResultSingleListActivity.this,"LOGIN_USER_GENDER"));

        Intent intent = getIntent();
        if(intent!=null)
        {
            individualTestId = intent.getStringExtra("testId");
            Log.e("test id",""+individualTestId);
        }

        // CLEAR_TOP brings back an existing main menu by removing the activities above it, and
        // finish() keeps this screen from staying in the back stack.
        activity_diagnostic_report_list_home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(DiagnosticResultSingleListActivity.this,MainMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if(intent!=null)
                {
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
                }
            }
        });

        // With no test id the list never gets an adapter, so the screen shows only the patient
        // header.
        if(individualTestId != null)
        {
            new RemoteDataTask().execute();
        }
    }

    private class RemoteDataTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Replaced on each run, so the adapter receives only this run's models; counter gives
            // each model a 1-based serial number.
            diagnosticReportModels = new ArrayList<>();
            int counter = 1;

            try {
                // Query for the parent objects

                ParseObject.createWithoutData("testId", individualTestId);

                // First pass over the current user's rows for this test, in creation order; it
                // only records each row's parent test id and advances testCounter, which sets how
                // many times the next loop runs.
                ParseQuery<ParseObject> query = ParseQuery.getQuery("tblPathologyResult");
                query.whereEqualTo("userId", ParseUser.getCurrentUser());
                query.whereEqualTo("testObjectId", individualTestId);
                query.orderByAscending("createdAt");
                ob = query.find();

                for(ParseObject adata : ob)
                {
                    ParseObject parentQueryObject = adata.getParseObject("testId");
                    testId[testCounter] =  parentQueryObject.getObjectId();
                    testCounter++;
                }
            } catch (ParseException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            Log.e("test counter", ""+testCounter);

            for(int i=0;i<testCounter;i++)
            {
                try {

                    ParseQuery<ParseObject> query = ParseQuery.getQuery("tblPathologyTestName");
                    query.whereEqualTo("objectId", individualTestId);
                    query.orderByAscending("createdAt");
                    ob = query.find();
                    for (ParseObject testdata : ob)
                    {
                        testName[testCounterTwo] = (String) testdata.get("testName");
                        testSpecimen[testCounterTwo] = (String) testdata.get("specimen");
                        testSampleType[testCounterTwo] = (String) testdata.get("sampleType");
                        testDeviceName[testCounterTwo] = (String) testdata.get("machineName");
                        testCounterTwo++;
                    }
                } catch (ParseException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
            }

            for(int i=0;i<testCounter;i++) {
                Log.e("Test Name", ""+testName[i]);
            }

            try
            {
                // Same filter and order as the first pass, so row n here lines up with slot n of
                // the arrays filled above.
                ParseQuery<ParseObject> query = ParseQuery.getQuery("tblPathologyResult");
                query.whereEqualTo("userId", ParseUser.getCurrentUser());
                query.whereEqualTo("testObjectId", individualTestId);
                query.orderByAscending("createdAt");
                ob = query.find();
                // Replaces the local pinned copy under this label with the fresh results. The unpin
                // finishes before the pin starts; the pin is not awaited before the loop runs.
                ParseObject.unpinAll("tblPathologyResult");
                ParseObject.pinAllInBackground("tblPathologyResult", ob);
                int count = 0;
                for(ParseObject data : ob)
                {
                    reportModel = new DiagnosticReportModel();
                    reportModel.setDiagnosticSl(counter++);
                    ParseObject parentQueryObject = data.getParseObject("testId");
                    String iD = parentQueryObject.getObjectId();
                    reportModel.setTestId(iD);
                    reportModel.setInvoiceId((String) data.get("invoiceNo"));
                    reportModel.setBedNo((String) data.get("bedNo"));

                    // Both dates become MM/dd/yyyy strings. The trimmed delivery date is also the
                    // key onPostExecute groups by, so every row must use this same pattern for its
                    // rows to land under a shared header.
                    Date date = data.getDate("deliveredDate");
                    DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                    String dDate = df.format(date);
                    individualDate.add(dDate.trim());
                    reportModel.setDeliveryDate(dDate.trim());

                    date = data.getDate("testDate");
                    df = new SimpleDateFormat("MM/dd/yyyy");
                    dDate = df.format(date);
                    reportModel.setDiagnosticDate(dDate);
                    reportModel.setRefBy((String) data.get("refBy"));

                    // Patient fields come from the session, not from the result row, so every
                    // model carries the logged-in user's name, gender and age.
                    reportModel.setPatientName(SessionManager.getStringSetting(DiagnosticResultSingleListActivity.this,"LOGIN_USER_FULL_NAME"));
                    reportModel.setPatientGender(SessionManager.getStringSetting(DiagnosticResultSingleListActivity.this,"LOGIN_USER_GENDER"));
                    reportModel.setPatientAge(SessionManager.getStringSetting(DiagnosticResultSingleListActivity.this,"LOGIN_USER_AGE"));
                    // count pairs result row n with detail slot n; a row with no matching slot
                    // gets null test details.
                    reportModel.setDiagnosticTestName(testName[count]);
                    reportModel.setSpecimen(testSpecimen[count]);
                    reportModel.setSampleType(testSampleType[count]);
                    reportModel.setDeviceName(testDeviceName[count]);
                    count++;
                    reportModel.setDiagnosticReport("Report");

                    diagnosticReportModels.add(reportModel);
                }
            } catch (ParseException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {

            try
            {
                // A presized array is filled in place by toArray, giving the same dates in the
                // same order.
                String[] dateArray = new String[individualDate.size()];
                dateArray = individualDate.toArray(dateArray);

                // Example: delivery dates A, B, A for models 0 to 2 give distinct dates B, A. That
                // yields the rows header B, model 1 labelled "2", then header A, models 0 and 2
                // labelled "1" and "3".
                String[] distinctDates = removeDuplicate(dateArray);


                ArrayList<ListViewItem> listItems = new ArrayList<>();

                for (int i = 0; i < distinctDates.length; i++)
                {
                    listItems.add(new ListViewItem(ListItemType.HEADER_VIEW, new HeaderObject(distinctDates[i])));
                    // Loops over every model the third query built, however many the first query
                    // counted.
                    for (int k = 0; k < diagnosticReportModels.size(); k++)
                    {
                        if (diagnosticReportModels.get(k).getDeliveryDate().equals(distinctDates[i]))
                        {
                            // The label is the 1-based
                            // row number k+1. k is the model's own index in diagnosticReportModels.
                            listItems.add(new ListViewItem(ListItemType.ITEM_VIEW, new DiagnosticReportModel(diagnosticReportModels.get(k).getDiagnosticTestName(), ""+(k+1),diagnosticReportModels.get(k).getTestId(), k)));
                        }
                    }
                }

                // The flat list drives what rows are shown, and the full model list is handed over
                // beside it, so each row's index k can be matched to its model.
                DiagnosticResultAdapter adapter = new DiagnosticResultAdapter(DiagnosticResultSingleListActivity.this,listItems,diagnosticReportModels,false);
                activity_diagnostic_report_list_listview.setAdapter(adapter);

            }
            catch (IndexOutOfBoundsException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
    }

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

    @Override
    public void onDestroy() {

        // Drawables are unbound from the layout root while the views still exist, before the
        // superclass tears the activity down.
        CommonUtils.unbindDrawables(findViewById(R.id.activity_diagnostic_report_list_layout));
        super.onDestroy();
        System.gc();
        // The progress dialog is a field shared with ParentActivity; it is dismissed and cleared
        // only if one was set.
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
    }

    /**
     * Returns each distinct string once, keeping the last occurrence of each and the order of
     * those last occurrences. For example, a, b, a gives b, a. It compares every pair, so the cost
     * grows with the square of the length. An empty array gives an empty array.
     */
    public static String[] removeDuplicate(String[] arr)
    {
        List<String> arrList;
        int cnt = 0;

        arrList= new ArrayList<String>();

        for (int i = 0; i < arr.length; i++) {

            for (int j = i + 1; j < arr.length; j++) {

                // cnt counts how many later entries equal arr[i].
                if (arr[i].equals(arr[j])) {
                    cnt++;
                }
            }
            // An entry is kept only when nothing after it repeats it, that is, at its last
            // occurrence; cnt is reset for the next i.
            if (cnt < 1)
                arrList.add(arr[i]);     // Unique element added into arrList
            cnt = 0;
        }
        return arrList.toArray(new String[arrList.size()]);   // Converting arrList to String[]
    }
}
