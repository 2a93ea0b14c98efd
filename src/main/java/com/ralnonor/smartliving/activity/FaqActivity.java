/*
 * Shows the valid asked questions stored in Parse as an expandable list, with each question as a
 * group and its answer as the one child. More questions load each time scrolling stops at the
 * bottom. onCreate starts RemoteDataTask, which shows a progress dialog, queries in the
 * background, and then builds the adapter and installs the scroll listener. That listener starts
 * LoadMoreDataTask, which reruns the query with a higher limit and swaps in a new adapter while
 * keeping the scroll place. Both tasks share limit, ob and the header and child collections, and
 * each reports a query failure in a notification dialog.
 */
package com.ralnonor.smartliving.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.dialog.CustomProgressDialog;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.parsedataload.ExpandableListAdapter;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaqActivity extends ParentActivity {

    private String CLASS_NAME = getClass().getSimpleName();

    private ImageView activity_faq_home_btn;
    List<ParseObject> ob;
    RemoteDataTask remoteDataTask;

    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    HashMap<String, List<String>> listDataChild;
    List<String> listDataHeader;

    /**
     * Row cap for the query. Each task adds 5 before querying, so the first load asks for 15, the
     * next for 20, then 25. The cap grows even when a query fails.
     */
    private int limit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName("FaqActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        activity_faq_home_btn = (ImageView) findViewById(R.id.activity_faq_home_btn);

        // CLEAR_TOP returns to an existing main menu by removing the activities above it, and this
        // screen finishes.
        activity_faq_home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FaqActivity.this, MainMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (intent != null) {
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }
            }
        });

        remoteDataTask = new RemoteDataTask();
        remoteDataTask.execute();
    }

    @Override
    protected void onStart() {
        Log.d(CLASS_NAME, "onStart() called");
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        Log.d(CLASS_NAME, "onStop() called");
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        System.gc();
    }

    @Override
    public void onBackPressed() {
        Log.d(CLASS_NAME, "onBackPressed() called");
        // remoteDataTask is set in onCreate, whose onPreExecute has created the progress dialog;
        // cancelling it makes onCancelled run in place of onPostExecute, so no adapter is built.
        if (remoteDataTask != null) {
            remoteDataTask.cancel(true);
            if (mCustomProgressDialog.isShowing())
                mCustomProgressDialog.dismiss();
        }
        super.onBackPressed();
    }

    private class RemoteDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds a failed query's exception so the main thread can show it after the background
         * work ends.
         */
        ParseException error;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mCustomProgressDialog = new CustomProgressDialog(FaqActivity.this, "Loading...");
            mCustomProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Created before the query, so a failed query leaves them empty and onPostExecute
            // shows an empty list with the error dialog.
            listDataHeader = new ArrayList<String>();
            listDataChild = new HashMap<String, List<String>>();
            try {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("tblAskedQuestion");
                query.whereEqualTo("validity", true);
                query.orderByAscending("createdAt");
                query.setLimit(limit += 5);
                ob = query.find();

                int k = 0;
                for (ParseObject question : ob) {
                    listDataHeader.add(question.getString("question"));
                    List<String> item = new ArrayList<String>();
                    item.add(question.getString("answer"));
                    // The map is keyed by question text, so two questions with the same text keep
                    // two headers but only the later answer in the map.
                    listDataChild.put(listDataHeader.get(k++), item); // Header, Child data
                }
            } catch (ParseException e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
                error = e;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mCustomProgressDialog.dismiss();
            cancel(true);
        }

        @Override
        protected void onPostExecute(Void result) {

            // The list view is looked up only when the first result arrives, and the load-more
            // task reuses it.
            expListView = (ExpandableListView) findViewById(R.id.activity_faq_lv_container);
            listAdapter = new ExpandableListAdapter(FaqActivity.this, listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);
            mCustomProgressDialog.dismiss();
            // The adapter is set before the error check, so a failure still leaves an empty list
            // behind the dialog.
            if (error != null) {
                mNotificationDialog = new NotificationDialog(FaqActivity.this, "Error", error.getMessage(), "Ok");
                mNotificationDialog.show();
            }

            // Returning false leaves every drag event to the list's own default handling.
            expListView.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View view, DragEvent dragEvent) {
                    return false;
                }
            });

            expListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // lastItem is the adapter position of the last row, counting groups and any
                    // expanded children.
                    final int lastItem = view.getCount() - 1;
                    // Load more once scrolling stops at the last item
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // A new load-more task starts every time scrolling comes to rest with the
                        // last row visible.
                        if (expListView.getLastVisiblePosition() >= lastItem) {
                            new LoadMoreDataTask().execute();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }

        private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {
            /**
             * This task's own error, separate from the outer task's, so only this load's failure
             * is reported here.
             */
            ParseException error;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mCustomProgressDialog = new CustomProgressDialog(FaqActivity.this, "Loading...");
                mCustomProgressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Builds new header and child collections rather than appending, once the query
                // is back. The adapter below is rebuilt from the full, larger result, or from the
                // rows shown before if the query failed.
                try {
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("tblAskedQuestion");
                    query.whereEqualTo("validity", true);
                    query.orderByAscending("createdAt");
                    // Raises the shared cap by 5 and refetches from the start, so each load
                    // returns the earlier questions again along with up to five more.
                    query.setLimit(limit += 5);
                    ob = query.find();
                    listDataHeader = new ArrayList<String>();
                    listDataChild = new HashMap<String, List<String>>();

                    int k = 0;
                    for (ParseObject question : ob) {
                        listDataHeader.add(question.getString("question"));
                        List<String> item = new ArrayList<String>();
                        item.add(question.getString("answer"));
                        listDataChild.put(listDataHeader.get(k++), item); // Header, Child data
                    }
                } catch (ParseException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The first visible row and the expanded groups are restored after the new adapter
                // resets them, so the view stays where the user stopped.
                listAdapter = new ExpandableListAdapter(FaqActivity.this, listDataHeader, listDataChild);
                CommonUtils.setAdapterKeepingPlace(expListView, listAdapter);
                mCustomProgressDialog.dismiss();
                if (error != null) {
                    mNotificationDialog = new NotificationDialog(FaqActivity.this, "Error", error.getMessage(), "Ok");
                    mNotificationDialog.show();
                }
            }
        }
    }
}
