/*
 * Registers two ParseObject subclasses and initialises Parse, with the local datastore on, from
 * IDs and a server URL held in string resources when the application starts. getTracker creates
 * one analytics tracker per TrackerName on first request and caches it, so later calls return the
 * same tracker.
 */
package com.ralnonor.smartliving.volley;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseObject;
import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.interfaces.tblMyPrescription;
import com.ralnonor.smartliving.interfaces.tblOrderedMedicine;

import java.util.HashMap;

/**
 * The application: initialises Parse and hands out the analytics trackers.
 */
public class AppController extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();

		// Registration comes before Parse.initialize, the order the Parse SDK expects.
		ParseObject.registerSubclass(tblMyPrescription.class);
		ParseObject.registerSubclass(tblOrderedMedicine.class);
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.enableLocalDataStore()
				.build());
	}

	/**
	 * Synchronized so two threads asking at once cannot both create a tracker for the same name.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id)));
		}
		return mTrackers.get(trackerId);
	}
}
