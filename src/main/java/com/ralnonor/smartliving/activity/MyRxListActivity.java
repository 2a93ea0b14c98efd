/*
 * Menu screen with three image buttons. The home button returns to MainMenuActivity, clearing the
 * activities above it, and finishes this one. The refill and reminder buttons open
 * MyRxListShowActivity and MyRxScheduleListShowActivity without finishing, so Back comes back
 * here. A screen view is sent to the Analytics tracker on create, and onStart and onStop report
 * when the activity becomes visible and hidden.
 */
package com.ralnonor.smartliving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MyRxListActivity extends ParentActivity {

	// Declare Variables
	private ImageView activity_my_rx_list_home_btn, activity_my_rx_list_iv_refill, activity_my_rx_list_iv_reminder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_rx_list);

		// Google Analytic
		// Get tracker.
		Tracker t = ((AppController) this.getApplication())
				.getTracker(AppController.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("MyRxListActivity");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
		
		// Locate the buttons in activity_my_rx_list.xml
		activity_my_rx_list_home_btn = (ImageView) findViewById(R.id.activity_my_rx_list_home_btn);
		activity_my_rx_list_iv_refill = (ImageView) findViewById(R.id.activity_my_rx_list_iv_refill);
		activity_my_rx_list_iv_reminder = (ImageView) findViewById(R.id.activity_my_rx_list_iv_reminder);

		// Capture button clicks
		activity_my_rx_list_home_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Go to MainMenuActivity
						Intent intent = new Intent(MyRxListActivity.this,
								MainMenuActivity.class);

						// Clear the activities above the target
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if (intent != null) {
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.trans_right_in,
									R.anim.trans_right_out);
						}
					}
				});

		// Slides in from the left, the reverse of the home button's right-side transition; this
		// activity stays on the stack beneath the new one.
		activity_my_rx_list_iv_refill.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent mIntent = new Intent(MyRxListActivity.this,
								MyRxListShowActivity.class);
						// Clear the activities above the target
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if (mIntent != null) {
							startActivity(mIntent);
							overridePendingTransition(R.anim.trans_left_in,
									R.anim.trans_left_out);
						}
					}
				});
		
		// Same pattern as the refill button, for the reminder schedule list.
		activity_my_rx_list_iv_reminder.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent mIntent = new Intent(MyRxListActivity.this,
								MyRxScheduleListShowActivity.class);
						// Clear the activities above the target
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if (mIntent != null) {
							startActivity(mIntent);
							overridePendingTransition(R.anim.trans_left_in,
									R.anim.trans_left_out);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, while the root layout can still be found by its id.
		CommonUtils
				.unbindDrawables(findViewById(R.id.activity_my_rx_list_layout));
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();

	}

	@Override
	protected void onStart() {
		super.onStart();
		//Google Analytic
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	/**
	 * Reports the stop to Analytics, pairing with the start reported in onStart, then asks for
	 * garbage collection.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		//Google Analytic
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		System.gc();
	}

}
