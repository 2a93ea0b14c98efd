/*
 * Opens the home menu, records a screen view in analytics, and gives each menu view a click
 * listener that starts its screen with a left slide. MENU_IDS and MENU_SCREENS are parallel arrays
 * matched by index. onStart and onStop report the activity's visibility to analytics, and
 * onDestroy releases the layout's drawables before the activity goes.
 */
package com.ralnonor.smartliving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The home screen: one entry for each feature of the app.
 */
public class MainMenuActivity extends ParentActivity {

	// Menu entries in activity_main_menu.xml and the screens they open
	private static final int[] MENU_IDS = {
			R.id.activity_main_menu_order_medicine, R.id.activity_main_menu_my_rx,
			R.id.activity_main_menu_ask_a_doc, R.id.activity_main_menu_faq,
			R.id.activity_main_menu_diagnostic_result, R.id.activity_main_menu_my_profile,
			R.id.activity_main_menu_contact, R.id.activity_main_menu_notification };
	/**
	 * Must match MENU_IDS in length and order: id i opens screen i, and a shorter array here
	 * throws ArrayIndexOutOfBoundsException in onCreate.
	 */
	private static final Class<?>[] MENU_SCREENS = {
			OrderHeaderActivity.class, MyRxListActivity.class,
			AskaDocActivity.class, FaqActivity.class,
			DiagnosticResultListActivity.class, MyProfileActivity.class,
			ContactActivity.class, NotificationActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);

		// Google Analytic
		Tracker t = ((AppController) this.getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
		// The name is set on the tracker first, so the app-view hit sent next is recorded under
		// it.
		t.setScreenName("MainMenuActivity");
		t.send(new HitBuilders.AppViewBuilder().build());

		for (int i = 0; i < MENU_IDS.length; i++) {
			// Copied into a final local so each anonymous listener keeps its own screen class
			// instead of the loop index.
			final Class<?> screen = MENU_SCREENS[i];
			// Every id must exist in activity_main_menu, because a missing view makes findViewById
			// return null and this call throw.
			findViewById(MENU_IDS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					startActivity(new Intent(MainMenuActivity.this, screen));
					overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Clears background callbacks and empties the view groups of the layout so its drawables
		// stop referring to this activity's views.
		CommonUtils.unbindDrawables(findViewById(R.id.activity_main_menu_layout));
		super.onDestroy();
		System.gc();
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
	}
}
