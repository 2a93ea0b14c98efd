/*
 * Shows the logged-in user's pathology results, fetched from Parse and grouped under delivery-date
 * headers in a ListView. onCreate fills the patient header from session settings, wires the home
 * button and starts RemoteDataTask. The task's background step runs three query stages: it
 * collects test ids from tblPathologyResult, looks up each id's details in tblPathologyTestName
 * into parallel arrays by position, then queries the results again, pins them locally and builds
 * one DiagnosticReportModel per row. onPostExecute runs on the UI thread and reads the fields the
 * background step filled, so it turns the dates and models into header and item rows for the
 * adapter.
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
import com.ralnonor.smartliving.dialog.NotificationDialog;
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

public class DiagnosticResultListActivity extends ParentActivity {

    private Context context;

    private static final String TAG = DiagnosticResultListActivity.class.getSimpleName();

    private TextView activity_diagnostic_report_list_tv_age;
    private TextView activity_diagnostic_report_list_tv_patient_name;
    private ImageView activity_diagnostic_report_list_home_btn;

    private String userId = "";

    /**
     * These parallel arrays hold at most 150 entries each, so testCounter must stay below 150.
     */
    String testId[] = new String[150];
    int testCounter = 0;

    String testName[] = new String[150];
    String testSpecimen[] = new String[150];
    String testSampleType[] = new String[150];
    String testDeviceName[] = new String[150];

    /**
     * Delivery dates as trimmed "MM/dd/yyyy" strings, one per result row in createdAt order, with
     * duplicates kept; onPostExecute removes the duplicates to form the headers.
     */
    ArrayList<String> individualDate = new ArrayList<>();

    private ListView activity_diagnostic_report_list_listview;

    /**
     * This screen's own list, replaced with a new one on every background run. The adapter
     * receives this same list.
     */
    public List<DiagnosticReportModel> diagnosticReportModels = null;

    DiagnosticReportModel reportModel;

    DiagnosticResultAdapter adapter;

    /**
     * Holds the latest query's rows; each of the three query stages overwrites it.
     */
    List<ParseObject> ob;

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_diagnostic_report_list);

        context = getApplicationContext();

        // One screen-view hit is sent per onCreate, so a recreated activity reports the screen
        // again.
        Tracker t = ((AppController) getApplication()).getTracker(
                AppController.TrackerName.APP_TRACKER);

        t.setScreenName("DiagnosticResultListActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        userId = SessionManager.getStringSetting(this, "LOGIN_USER_ID");

        activity_diagnostic_report_list_listview = (ListView) findViewById(R.id.activity_diagnostic_report_list_listview);
        activity_diagnostic_report_list_tv_age = (TextView) findViewById(R.id.activity_diagnostic_report_list_tv_age);
        activity_diagnostic_report_list_tv_patient_name = (TextView) findViewById(R.id.activity_diagnostic_report_list_tv_patient_name);
        activity_diagnostic_report_list_home_btn = (ImageView) findViewById(R.id.activity_diagnostic_report_list_home_btn);

        activity_diagnostic_report_list_tv_patient_name.setText("Patient Name : " + SessionManager.getStringSetting(this, "LOGIN_USER_FULL_NAME"));

        activity_diagnostic_report_list_tv_age.setText("Age : " + SessionManager.getStringSetting(this, "LOGIN_USER_AGE") + "     Gender : " + SessionManager.getStringSetting(this, "LOGIN_USER_GENDER"));

        activity_diagnostic_report_list_home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiagnosticResultListActivity.this,MainMenuActivity.class);
                // CLEAR_TOP removes any activities above an existing MainMenuActivity in the back
                // stack, and finish() also drops this screen, so Back does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if( intent != null){
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }
            }
        });

        // Started once per onCreate; a recreated activity starts its own task.
        new RemoteDataTask().execute();

    }

    //Google analytics
    @Override
    protected void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop so analytics sees each visible period.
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
        CommonUtils.unbindDrawables(findViewById(R.id.activity_diagnostic_report_list_layout));
        super.onDestroy();
        System.gc();

        // The progress dialog field comes from ParentActivity; dismissing it here keeps a showing
        // dialog from outliving its window.
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
    }



    /**
     * Keeps only the last occurrence of each value, preserving order.
     */
    public static String[] removeDuplicate(final String[] s) {
        List<String> arrList = new ArrayList<String>();
        int cnt = 0;

        // Example: {"a","b","a"}; i=0 finds a later "a", so cnt=1 and it is skipped; i=1 and i=2
        // have no later match, giving {"b","a"}. Elements must be non-null because s[i].equals is
        // called; an empty array returns an empty array.
        for(int i = 0;i<s.length;i++) {
            for(int j=i+1;j<s.length;j++)
                if(s[i].equals(s[j]))
                    cnt++;
            if(cnt < 1)
                arrList.add(s[i]);
            // cnt must restart at zero for each element, or one earlier match would suppress every
            // later value.
            cnt = 0;
        }

        return arrList.toArray(new String[arrList.size()]);

    }



    /**
     * ListView Background Class
     */
    private class RemoteDataTask extends AsyncTask<Void, Void, Void>
    {

        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params)
        {
            // Built on the background thread; onPostExecute reads it only after doInBackground
            // returns.
            diagnosticReportModels = new ArrayList<DiagnosticReportModel>();
            // 1-based serial, advanced once per model in the third query.
            int counter = 1;
            try {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("tblPathologyResult");
                // Both this query and the third one filter by the current user and sort by
                // createdAt, so they return rows in the same order, which the index pairing of
                // names to results depends on.
                query.whereEqualTo("userId", ParseUser.getCurrentUser());
                query.orderByAscending("createdAt");
                ob = query.find();
                for (ParseObject object : ob) {
                    // testId is a pointer, and only its objectId is read, so no fetch of the
                    // pointed-to row happens here.
                    ParseObject po = object.getParseObject("testId");
 			    	testId[testCounter]= po.getObjectId();
                    testCounter++;
                }

            } catch (ParseException e) {
                // A failure is only logged; the lookup loop then runs over however many ids were
                // collected before it.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }

            // Runs one lookup per collected id, in the same order. The lookup for result i fills slot
            // i, so a lookup that finds no row or fails leaves only that slot empty.
            for (int i = 0; i<testCounter; i++) {
                try {
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("tblPathologyTestName");
                    query.whereEqualTo("objectId", testId[i]);
                    Log.e("Test Id", testId[i]);
                    query.orderByAscending("createdAt");
                    ob = query.find();
                    // Matching on objectId gives at most one row, so each slot is written once or
                    // stays unset.
                    for (ParseObject testdata : ob) {
                        testName[i] = (String) testdata.get("testName");
                        testSpecimen[i] = (String) testdata.get("specimen");
                        testSampleType[i] = (String) testdata.get("sampleType");
                        testDeviceName[i] = (String) testdata.get("machineName");
                    }

                } catch (ParseException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
            }
            try {
                int count = 0;
                ParseQuery<ParseObject> query = ParseQuery.getQuery("tblPathologyResult");
                query.whereEqualTo("userId", ParseUser.getCurrentUser());
                query.orderByAscending("createdAt");
                ob = query.find();
                // Replaces the local copies pinned under this label with the list just fetched.
                // The unpin finishes before the pin starts, so it cannot remove the new copies.
                ParseObject.unpinAll("tblPathologyResult");
                ParseObject.pinAllInBackground("tblPathologyResult", ob);
                for (ParseObject data : ob) {
                    reportModel = new DiagnosticReportModel();
                    reportModel.setDiagnosticSl(counter++);
                    reportModel.setTestId(data.getParseObject("testId").getObjectId());
                    reportModel.setInvoiceId((String) data.get("invoiceNo"));
                    reportModel.setBedNo((String) data.get("bedNo"));
                    // Get the deliver date on map
                    Date date = data.getDate("deliveredDate");
                    // Formats with the device's default time zone and locale as zero-padded month,
                    // day and four-digit year.
                    DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                    String dDate = df.format(date);
                    // The same trimmed string goes to individualDate and the model, so the equals
                    // test in onPostExecute matches exactly.
                    individualDate.add(dDate.trim());
                    reportModel.setDeliveryDate(dDate.trim());
                    date = data.getDate("testDate");
                    DateFormat df1 = new SimpleDateFormat("MM/dd/yyyy");
                    dDate = df1.format(date);
                    // The test date is shown only; grouping uses the delivery date alone.
                    reportModel.setDiagnosticDate(dDate);
                    reportModel.setRefBy((String) data.get("refBy"));
                    reportModel.setPatientName(SessionManager.getStringSetting(DiagnosticResultListActivity.this, "LOGIN_USER_FULL_NAME"));
                    reportModel.setPatientGender(SessionManager.getStringSetting(DiagnosticResultListActivity.this, "LOGIN_USER_GENDER"));
                    reportModel.setPatientAge(SessionManager.getStringSetting(DiagnosticResultListActivity.this, "LOGIN_USER_AGE"));
                    // count pairs the k-th row here with slot k of the arrays, which came from the
                    // k-th row of the first query.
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
        protected void onPostExecute(Void result) {
            try {

                //Remove duplicate date from Array
                String dates[] = new String[individualDate.size()];
                dates = individualDate.toArray(dates);
                // Because the last occurrence is kept, header order follows each date's last
                // appearance; deliveries X, Y, X give headers Y then X.
                dates = removeDuplicate(dates);

				/*
                 Array to ListView
				 */

                ArrayList<ListViewItem> listItems = new ArrayList<ListViewItem>();
                // Each date in dates is unique and every model's delivery date is among them, so
                // each model appears under exactly one header.
                for (int i = 0; i < dates.length; i++) {
                    // Add the date section header
                    listItems.add(new ListViewItem(ListItemType.HEADER_VIEW, new HeaderObject(dates[i])));

                    // This loop walks every model the third query built, however many the first
                    // query counted.
                    for (int j = 0; j < diagnosticReportModels.size(); j++) {
                        if (diagnosticReportModels.get(j).getDeliveryDate().equals(dates[i])) {
                            // j + 1 is the result's 1-based serial in the full list. j is the
                            // model's own index in diagnosticReportModels, which the adapter reads.
                            listItems.add(new ListViewItem(ListItemType.ITEM_VIEW, new DiagnosticReportModel(diagnosticReportModels.get(j).getDiagnosticTestName(), j + 1 + "", diagnosticReportModels.get(j).getTestId(),j)));
                        }

                    }
                }
                // The adapter receives both the flattened header/item rows and the full model list
                // that item rows index into by j.
                DiagnosticResultAdapter adapter = new DiagnosticResultAdapter(DiagnosticResultListActivity.this, listItems,diagnosticReportModels,true);
                // Binds the Adapter to the ListView
                activity_diagnostic_report_list_listview.setAdapter(adapter);

                // Show message on the screen if no data is coming from web service
                if (diagnosticReportModels.size() == 0) {
                    mNotificationDialog = new NotificationDialog(DiagnosticResultListActivity.this, getResources().getString(R.string.empty_into_parse), getResources().getString(R.string.error_diagnostic_report), "Ok");
                    mNotificationDialog.show();
                }
            } catch (IndexOutOfBoundsException e) {
                // An index error while building rows sends the user back to the main menu, the
                // same way the home button does.
                Intent intent = new Intent(DiagnosticResultListActivity.this,MainMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if( intent != null){
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        }
    } //class
}
