/*
 * Lets a user type a question and store it as a tblAskedQuestion record through Parse. The ask
 * button checks the text and either shows an empty-input dialog or calls postQuestion.
 * postQuestion queues the save offline or saves in the background online, then moves to
 * AfterQuestionActivity. The underlined link opens MyAskedQuestionActivity only when a network is
 * available. The home icon returns to MainMenuActivity. The progress dialog shown while posting is
 * dismissed on success, on error, or when the screen is destroyed.
 */
package com.ralnonor.smartliving.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.dialog.CustomProgressDialog;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.utility.CheckInternetConnectivity;
import com.ralnonor.smartliving.utility.SessionManager;
import com.ralnonor.smartliving.utility.StringUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class AskaDocActivity extends ParentActivity {

	private static final String TAG = AskaDocActivity.class.getSimpleName();
	
	private TextView activity_askadoc_my_prev_asked_question;
	private EditText activity_askadoc_et_question;
	private Button activity_askadoc_btn_ask;
	private ImageView activity_askadoc_home_btn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_askadoc);
		
		AppController application = (AppController) getApplication();
	    Tracker t = application.getTracker(AppController.TrackerName.APP_TRACKER);
	    t.setScreenName("AskaDocActivity"); 
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
	    activity_askadoc_my_prev_asked_question = (TextView) findViewById(R.id.activity_askadoc_my_prev_asked_question);
	    activity_askadoc_et_question = (EditText) findViewById(R.id.activity_askadoc_et_question);
	    activity_askadoc_btn_ask = (Button) findViewById(R.id.activity_askadoc_btn_ask);
	    activity_askadoc_home_btn = (ImageView) findViewById(R.id.activity_askadoc_home_btn);
	    
	    // Underlining the link is only cosmetic, so any exception here is swallowed and setup
	    // continues.
	    try {
	    	activity_askadoc_my_prev_asked_question.setPaintFlags(activity_askadoc_my_prev_asked_question.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	    } catch (Exception e) {}
		
	    activity_askadoc_my_prev_asked_question.setText(getResources().getString(R.string.prev_asked_question));

	    activity_askadoc_home_btn.setOnClickListener(new View.OnClickListener() {@Override
		public void onClick(View v) {
			Intent intent = new Intent(AskaDocActivity.this, MainMenuActivity.class);
			 // CLEAR_TOP closes any activities above an existing MainMenuActivity in this task
			 // instead of stacking another menu on top.
			 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (intent != null){
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			}	
		}});
	    
	    activity_askadoc_btn_ask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button is disabled while the text is checked and re-enabled in both branches
				// as soon as postQuestion returns. In the online case that happens before the save
				// has finished.
				activity_askadoc_btn_ask.setClickable(false);
				String question = activity_askadoc_et_question.getText().toString();
				
				// Example: an empty field shows the empty-info dialog and nothing is sent to
				// Parse.
				if (!StringUtils.isNullOrEmpty(question)) {
					postQuestion(question);
					activity_askadoc_btn_ask.setClickable(true);
				} else {
					mNotificationDialog = new NotificationDialog(AskaDocActivity.this, getResources().getString(R.string.display_cradential), getResources().getString(R.string.empty_info_error_text), "Ok");
					mNotificationDialog.show();
					activity_askadoc_btn_ask.setClickable(true);
				}
		}});
	    
	    activity_askadoc_my_prev_asked_question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Past questions need the network, so without one a dialog appears and this screen
				// stays open.
				if (!CheckInternetConnectivity.networkEnable(getApplicationContext(), CheckInternetConnectivity.NetworkSet.NETWORK_ALL)) {
				    mNotificationDialog = new NotificationDialog(AskaDocActivity.this, getResources().getString(R.string.network_error), getResources().getString(R.string.please_connect_to_the_internet), "Ok");
				    mNotificationDialog.show();
				    activity_askadoc_btn_ask.setClickable(true);
				} else {
					Intent intent = new Intent(AskaDocActivity.this, MyAskedQuestionActivity.class);
					if (intent != null){
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
					}
				}		
		}});
	}
	
	/**
	 * Builds one record from the stored login id, the typed text, a placeholder answer and the
	 * current Parse user. Connectivity then decides whether the save is queued or sent now.
	 */
	private void postQuestion(String que) {
		mCustomProgressDialog = new CustomProgressDialog(this, "Posting your question please wait...");
		mCustomProgressDialog.show();
		// The id saved at login is read back under the LOGIN_USER_ID key. The Parse user object is
		// stored alongside it as uId.
		String userId = SessionManager.getStringSetting(this, "LOGIN_USER_ID");
		
		ParseObject askedQuestion = new ParseObject("tblAskedQuestion");
		askedQuestion.put("userId", userId);
		askedQuestion.put("question", que);
		// Every new question starts with this fixed placeholder until an answer replaces it.
		askedQuestion.put("answer", "Haven't answer yet.");
		askedQuestion.put("uId", ParseUser.getCurrentUser());
		// With no network, saveEventually queues the record to be sent once a connection returns.
		// The user moves on at once without waiting for any result.
		if (!CheckInternetConnectivity.networkEnable(getApplicationContext(), CheckInternetConnectivity.NetworkSet.NETWORK_ALL)) {
			askedQuestion.saveEventually();
			mCustomProgressDialog.dismiss();
			Intent intent = new Intent(this, AfterQuestionActivity.class);
			if (intent != null) {
		    	startActivity(intent);
				finish();
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		    }
		} else {
			// When online, the thank-you screen opens only after the save finishes with no error; an
			// error is shown and the question stays on this screen.
			askedQuestion.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					if (e == null) {
						mCustomProgressDialog.dismiss();
						Intent intent = new Intent(AskaDocActivity.this, AfterQuestionActivity.class);
						if (intent != null) {
					    	startActivity(intent);
							finish();
							overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
					    }
					} else {
						mCustomProgressDialog.dismiss();
						// The dialog body shows Parse's own error message text.
						mNotificationDialog = new NotificationDialog(AskaDocActivity.this, "Error", e.getMessage(), "Ok");
						mNotificationDialog.show();
					}
				}
			});
		}		
	}
	
	/**
	 * Google Analytics is told when this screen becomes visible; onStop reports the end of that
	 * period.
	 */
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
		// Dismissing here covers a save still running when the screen closes, so no dialog window
		// stays attached to a destroyed activity. Clearing the field makes a later check skip a
		// second dismissal.
		super.onDestroy();
		if(null != mCustomProgressDialog) {
			mCustomProgressDialog.dismiss();
			mCustomProgressDialog = null;			
		}
	}
}
