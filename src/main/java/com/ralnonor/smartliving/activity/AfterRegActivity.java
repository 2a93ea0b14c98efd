/*
 * Shows a thank-you image after registration for a fixed delay, then opens LoginActivity and
 * finishes itself. onCreate reports a screen view and posts the delayed switch on a Handler held
 * by this activity. onDestroy clears that Handler, so nothing pending opens the login screen after
 * this one is gone. onStart and onStop bracket the visible period for Google Analytics.
 */
package com.ralnonor.smartliving.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AfterRegActivity extends ParentActivity{

	/**
	 * Milliseconds the image stays up: 2000 gives two seconds before the login screen.
	 */
	public static int SPLASH_DISPLAY_TIME = 2000;
	private static final String TAG = AfterRegActivity.class.getSimpleName();
	public ImageView activity_submit_iv_1;
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit);
		
		AppController application = (AppController) getApplication();
	    Tracker t = application.getTracker(AppController.TrackerName.APP_TRACKER);
	    t.setScreenName("AfterRegActivity"); 
	    t.send(new HitBuilders.AppViewBuilder().build());
		
		activity_submit_iv_1 = (ImageView) findViewById(R.id.activity_submit_iv_1);
    	
    	// Older API levels lack setBackground, so below 16 the deprecated setter is used.
    	if (Build.VERSION.SDK_INT < 16) 
    		activity_submit_iv_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.thank_you_reg));
		else
			activity_submit_iv_1.setBackground(getResources().getDrawable(R.drawable.thank_you_reg));
    	
        handler.postDelayed(new Runnable() {@Override
        public void run() {
        	// Unlike the question flow, no transition is overridden here, so the platform's
        	// default animation plays.
        	Intent intent = new Intent(AfterRegActivity.this, LoginActivity.class);
        	startActivity(intent);
        	finish();
        }}, SPLASH_DISPLAY_TIME);
	}
	
	@Override
	protected void onDestroy() {
		CommonUtils.unbindDrawables(findViewById(R.id.activity_submit_llv_1));
		// A screen closed before its display time has passed opens nothing.
		handler.removeCallbacksAndMessages(null);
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
		System.gc();
	}
	
}
