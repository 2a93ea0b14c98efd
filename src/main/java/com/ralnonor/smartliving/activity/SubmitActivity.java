/*
 * Shows a thank-you screen whose image view gets the thank_order drawable as its background. It
 * sends an analytics screen view when created and reports start and stop to analytics. On destroy
 * it releases the drawables under its root layout.
 */
package com.ralnonor.smartliving.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SubmitActivity extends ParentActivity {

	private static final String TAG = SubmitActivity.class.getSimpleName();
	
	// UI references
	public ImageView activity_submit_iv_1;
	
	//**************** Activity's Activation Method Starts ****************

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit);
		
		// Get tracker.
        Tracker t = ((AppController) getApplication()).getTracker(
            AppController.TrackerName.APP_TRACKER);
        
        // Set screen name.
        t.setScreenName("SubmitActivity");
        
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

		activity_submit_iv_1 = (ImageView) findViewById(R.id.activity_submit_iv_1);
		
		// setBackground exists only from API 16 on, so older devices use the older
		// setBackgroundDrawable call.
		if(Build.VERSION.SDK_INT < 16) {
			activity_submit_iv_1.setBackgroundDrawable(
					getResources().getDrawable(R.drawable.thank_order));
		} else {
			activity_submit_iv_1.setBackground(getResources().getDrawable(R.drawable.thank_order));
		}
		
	}
	
	//**************** Activity's Activation Method Ends ****************
	
	@Override
	protected void onDestroy() {
		
		// Releases drawables under the root layout before the normal teardown, then requests
		// garbage collection.
		CommonUtils.unbindDrawables(findViewById(R.id.activity_submit_llv_1));
		super.onDestroy();
		System.gc();
		
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() already finishes the activity; the extra finish() makes sure the
		// screen closes.
		super.onBackPressed();
		
		finish();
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
	
}
