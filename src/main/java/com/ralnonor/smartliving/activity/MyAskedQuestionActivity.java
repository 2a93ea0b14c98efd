package com.ralnonor.smartliving.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.dialog.CustomProgressDialog;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.parsedataload.ExpandableListAdapter;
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
import java.util.HashMap;
import java.util.List;

/**
 * Shows the logged-in user's rows from "tblAskedQuestion" as an expandable list, with each
 * question as a group and its answer as the single child. Scrolling to the end loads more rows.
 */
public class MyAskedQuestionActivity extends ParentActivity {
	List<ParseObject> ob;

	public ImageView activity_faq_home_btn;

	private LinearLayout activity_faq_ll8;

	/**
	 * The limit is raised by 5 before every query, so the first load asks for 15 rows, the next
	 * for 20, and so on. Each load fetches again from the first row.
	 */
	private int limit = 10;

	ExpandableListView expListView;
	ExpandableListAdapter listAdapter;

	HashMap<String, List<String>> listDataChild;
	List<String> listDataHeader;

	/** The last load's failure, or null when it succeeded. */
	private ParseException loadError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);

		// Google Analytic
		// Get tracker.
		Tracker t = ((AppController) this.getApplication())
				.getTracker(AppController.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("MyAskedQuestionActivity");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		/* Setup The Background */
		activity_faq_ll8 = (LinearLayout) findViewById(R.id.activity_faq_ll8);
		if (Build.VERSION.SDK_INT < 16) {
			activity_faq_ll8.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.my_asked_top_img));
		} else {
			activity_faq_ll8.setBackground(getResources().getDrawable(
					R.drawable.my_asked_top_img));
		}

		// Locate the Home Button in activity_faq.xml
		activity_faq_home_btn = (ImageView) findViewById(R.id.activity_faq_home_btn);
		// Capture button clicks
		activity_faq_home_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Go to Home
				Intent intent = new Intent(MyAskedQuestionActivity.this,
						MainMenuActivity.class);

				// Clear the activities above the main menu
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (intent != null) {
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.trans_right_in,
							R.anim.trans_right_out);
				}
			}
		});

		// Check Internet Connection!

		boolean checknet_result = CheckInternetConnectivity.networkEnable(getApplicationContext(),
				CheckInternetConnectivity.NetworkSet.NETWORK_ALL);

		// Without a connection nothing is queried and the list stays empty behind the dialog.
		if (checknet_result) {
			new RemoteDataTask().execute();
		} else {
			mNotificationDialog = new NotificationDialog(
					MyAskedQuestionActivity.this, getResources().getString(
							R.string.network_error), getResources().getString(
							R.string.please_connect_to_the_internet), "Ok");
			mNotificationDialog.show();
		}
	}

	/**
	 * Rebuilds both collections from scratch on every call, and runs off the UI thread. On a
	 * ParseException the lists keep only the rows added before the failure, and loadError holds it.
	 */
	private void prepareListData() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();
		loadError = null;

		String userId = SessionManager.getStringSetting(
				MyAskedQuestionActivity.this, "LOGIN_USER_ID");

		// Locate the class table named "tblAskedQuestion" in Parse
		// Locate questions from database for current user
		try {
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(
					"tblAskedQuestion");
			query.whereEqualTo("userId", userId);
			// A fixed ascending order keeps earlier rows at the same positions across reloads, so
			// the restored scroll position lands on the same entry.
			query.orderByAscending("createdAt");
			// Each load fetches five more entries than the previous one
			query.setLimit(limit += 5);
			
			ob = query.find();
			int i = 0;
			for (ParseObject question : ob) {
				// Question as group header, answer as its only child
				listDataHeader.add(question.getString("question"));

				List<String> faq_answer_list = new ArrayList<String>();
				faq_answer_list.add(question.getString("answer"));

				// Questions with identical text share one map key, so the later answer replaces
				// the earlier one while both headers stay in the list.
				listDataChild.put(listDataHeader.get(i++), faq_answer_list);
			}
		} catch (ParseException e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
			loadError = e;
		}
	}

	/**
	 * Runs the first load: shows the progress dialog, queries in the background, then binds the
	 * adapter on the UI thread.
	 */
	private class RemoteDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Create a progressdialog
			mCustomProgressDialog = new CustomProgressDialog(
					MyAskedQuestionActivity.this, "Loading... please wait...");

			// Show progressdialog
			mCustomProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			prepareListData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// get the listview
			expListView = (ExpandableListView) findViewById(R.id.activity_faq_lv_container);

			// preparing list data
			listAdapter =
			new ExpandableListAdapter(MyAskedQuestionActivity.this,
					listDataHeader, listDataChild);

			// setting list adapter
			expListView.setAdapter(listAdapter);

			// Close the progressdialog
			mCustomProgressDialog.dismiss();
			if (loadError != null) {
				mNotificationDialog = new NotificationDialog(MyAskedQuestionActivity.this, "Error", loadError.getMessage(), "Ok");
				mNotificationDialog.show();
			}

			// The listener is attached only after the first load, so scrolling before data arrives
			// triggers nothing.
			expListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					// Load more once scrolling stops at the end of the list
					int threshold = 1;
					int count = expListView.getCount();
					if (scrollState == SCROLL_STATE_IDLE) {
						// With threshold 1 this fires once the last row is visible. For example,
						// with 15 rows, a last visible position of 14 triggers it.
						if (expListView.getLastVisiblePosition() >= count
								- threshold) {

							new LoadMoreDataTask().execute();
						}
					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}

			});
		}
		
		
		/**
		 * Repeats the whole query with the raised limit and swaps in a new adapter built from the
		 * rebuilt lists.
		 */
		private class LoadMoreDataTask extends AsyncTask<Void, Void, Void>
		{

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				mCustomProgressDialog = new CustomProgressDialog(
						MyAskedQuestionActivity.this, "Loading... please wait...");

				// Show progressdialog
				mCustomProgressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				prepareListData();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				
				listAdapter = new ExpandableListAdapter(MyAskedQuestionActivity.this,
								listDataHeader, listDataChild);
				
				//setting list adapter, keeping the expanded groups and the first visible row
				CommonUtils.setAdapterKeepingPlace(expListView, listAdapter);
				
				mCustomProgressDialog.dismiss();
				if (loadError != null) {
					mNotificationDialog = new NotificationDialog(MyAskedQuestionActivity.this, "Error", loadError.getMessage(), "Ok");
					mNotificationDialog.show();
				}
			}
			
			
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Google Analytic
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Google Analytic
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		System.gc();
	}

}
