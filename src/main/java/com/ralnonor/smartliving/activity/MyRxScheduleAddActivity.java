/*
 * Adds a medicine reminder: the user picks a medicine name, a start date, an end date, a note and
 * up to four daily times, then taps Save. Save checks the network and the inputs, then asks Parse
 * how many "tblUserReminder" rows the logged-in user has. It reads the newest row's alarmId and
 * passes it to saveAlarmToParse. That method schedules one repeating AlarmManager broadcast per
 * future time and then saves a new row. The pickers, the shared date and time arrays,
 * selectedAlarm and the button labels must all be set before Save is pressed, because saving reads
 * them directly.
 */
package com.ralnonor.smartliving.activity;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.alarm.AlarmReceiver;
import com.ralnonor.smartliving.dialog.CustomProgressDialog;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.utility.CheckInternetConnectivity;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.utility.SessionManager;
import com.ralnonor.smartliving.utility.StringUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyRxScheduleAddActivity extends ParentActivity {

	
	private static final String TAG = MyRxScheduleAddActivity.class.getSimpleName();
	private ImageView activity_add_reminder_home_btn;
	private AutoCompleteTextView autoComplete_med_name;
	private Button activity_add_reminder_btn_start_date ,activity_add_reminder_btn_end_date;
	private EditText activity_add_reminder_et_note;
	private ImageView activity_add_reminder_iv_alarm_1,
			activity_add_reminder_iv_alarm_2, activity_add_reminder_iv_alarm_3,
			activity_add_reminder_iv_alarm_4;
	private TextView activity_add_reminder_tv_alarm_1, activity_add_reminder_tv_alarm_2,
			activity_add_reminder_tv_alarm_3, activity_add_reminder_tv_alarm_4;
	private Button activity_add_reminder_btn_cancel, activity_add_reminder_btn_save;
	
	/**
	 * Slot i (0 to 3) keeps the hour (0 to 23) and minute of dose time i. onCreate fills them with
	 * the current time so each picker first opens at now.
	 */
	private int hour[] = new int[4];
	private int minute[] = new int[4];
	
	/**
	 * Index 0 is the start date and index 1 the end date, both set by the date pickers. Index 2 is
	 * today, set once in onCreate and used as the lower bound of the start picker. Months are
	 * 0-based.
	 */
	private int year[] = new int[4];
	private int month[] = new int[4];
	private int date[] = new int[4];
	
	 /**
	  * Ids passed to showDialog and matched in onCreateDialog; each picker needs its own value so
	  * the dialogs are not mixed up.
	  */
	 static final int TIME_DIALOG_ID_1 = 1111;
	 static final int TIME_DIALOG_ID_2 = 2222;
	 static final int TIME_DIALOG_ID_3 = 3333;
	 static final int TIME_DIALOG_ID_4 = 4444;
	 static final int DATE_DIALOG_ID_1 = 5555;
	 static final int DATE_DIALOG_ID_2 = 6666;

	private ArrayAdapter<String> adapter;
	/**
	 * Last alarmId read from the newest reminder row; if reading it throws, the previous value (0
	 * at first) is kept and used.
	 */
	private int alarmId = 0;
	
	/**
	 * Per slot: 0 means no time picked, 1 means a time was picked, and 3 means the time was found
	 * later than now and gets scheduled. A slot left at 3 is not checked against the clock again
	 * on a later Save unless its time is picked again.
	 */
	private int[] selectedAlarm = { 0, 0, 0, 0 };

	private Boolean bool = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_reminder);
		
		/* For Google Analytics */
		Tracker tt = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
		 tt.setScreenName("MyRxScheduleAddActivity");
		tt.send(new HitBuilders.AppViewBuilder().build());

		activity_add_reminder_home_btn = (ImageView) findViewById(R.id.activity_add_reminder_home_btn);
		autoComplete_med_name = (AutoCompleteTextView) findViewById(R.id.activity_add_reminder_et_med_name);
		activity_add_reminder_btn_start_date = (Button) findViewById(R.id.activity_add_reminder_btn_start_date);
		activity_add_reminder_btn_end_date = (Button) findViewById(R.id.activity_add_reminder_btn_end_date);
		activity_add_reminder_et_note = (EditText) findViewById(R.id.activity_add_reminder_et_note);
		activity_add_reminder_iv_alarm_1 = (ImageView) findViewById(R.id.activity_add_reminder_iv_alarm_1);
		activity_add_reminder_iv_alarm_2 = (ImageView) findViewById(R.id.activity_add_reminder_iv_alarm_2);
		activity_add_reminder_iv_alarm_3 = (ImageView) findViewById(R.id.activity_add_reminder_iv_alarm_3);
		activity_add_reminder_iv_alarm_4 = (ImageView) findViewById(R.id.activity_add_reminder_iv_alarm_4);
		activity_add_reminder_tv_alarm_1 = (TextView) findViewById(R.id.activity_add_reminder_tv_alarm_1);
		activity_add_reminder_tv_alarm_2 = (TextView) findViewById(R.id.activity_add_reminder_tv_alarm_2);
		activity_add_reminder_tv_alarm_3 = (TextView) findViewById(R.id.activity_add_reminder_tv_alarm_3);
		activity_add_reminder_tv_alarm_4 = (TextView) findViewById(R.id.activity_add_reminder_tv_alarm_4);
		activity_add_reminder_btn_save = (Button) findViewById(R.id.activity_add_reminder_btn_save);
		activity_add_reminder_btn_cancel = (Button) findViewById(R.id.activity_add_reminder_btn_cancel);
		
		// Suggestions come from a string array resource, and a threshold of 1 shows them after the
		// first typed character.
		String[] medicineList = getResources().getStringArray(R.array.medicinelist);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, medicineList);
		autoComplete_med_name.setAdapter(adapter);
		autoComplete_med_name.setThreshold(1);
		
		// Calendar
		Calendar cal = Calendar.getInstance();
		// Start and end dates default to today, and index 2 keeps today as the floor for the start
		// picker.
		year[0] = cal.get(Calendar.YEAR);
		month[0] = cal.get(Calendar.MONTH);
		date[0] = cal.get(Calendar.DAY_OF_MONTH);
		
		year[1] = cal.get(Calendar.YEAR);
		month[1] = cal.get(Calendar.MONTH);
		date[1] = cal.get(Calendar.DAY_OF_MONTH);
		
		year[2] = cal.get(Calendar.YEAR);
		month[2] = cal.get(Calendar.MONTH);
		date[2] = cal.get(Calendar.DAY_OF_MONTH);	 
		 
		 
		hour[0] = cal.get(Calendar.HOUR_OF_DAY);
		minute[0] = cal.get(Calendar.MINUTE);
		
		hour[1] = cal.get(Calendar.HOUR_OF_DAY);
		minute[1] = cal.get(Calendar.MINUTE);
		
		hour[2] = cal.get(Calendar.HOUR_OF_DAY);
		minute[2] = cal.get(Calendar.MINUTE);
		
		hour[3] = cal.get(Calendar.HOUR_OF_DAY);
		minute[3] = cal.get(Calendar.MINUTE);
		 
		 // Home clears the stack down to MainMenuActivity and finishes this screen with a slide
		 // transition.
		 activity_add_reminder_home_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyRxScheduleAddActivity.this, MainMenuActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					if (intent != null) {
						startActivity(intent);
						MyRxScheduleAddActivity.this.finish();
						overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
					}
				}
			});
		
		activity_add_reminder_btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Save is made unclickable so a second tap cannot start a second query while one
				// is running. Every failure path makes it clickable again; after a successful save
				// it stays disabled.
				activity_add_reminder_btn_save.setClickable(false);
				// Connectivity is checked before any dialog or query, so with no network only the
				// error dialog appears.
				if (!CheckInternetConnectivity.networkEnable(getApplicationContext(), CheckInternetConnectivity.NetworkSet.NETWORK_ALL)) {
					mNotificationDialog = new NotificationDialog(MyRxScheduleAddActivity.this, getResources().getString(
							R.string.network_error),
							getResources().getString(R.string.please_connect_to_the_internet), "Ok");
					mNotificationDialog.show();
					activity_add_reminder_btn_save.setClickable(true);
				} else {
					// The progress dialog is shown before validation, so each failing check below
					// must dismiss it before showing its error.
					mCustomProgressDialog = new CustomProgressDialog(MyRxScheduleAddActivity.this,
							"Checking your input...");
					mCustomProgressDialog.show();
					
					if(StringUtils.isNullOrEmpty(autoComplete_med_name.getText().toString())){
						mCustomProgressDialog.dismiss();
						mNotificationDialog = new NotificationDialog(MyRxScheduleAddActivity.this, "Error",
								getResources().getString(R.string.medicine_name_validity_error_text), "Ok");
						mNotificationDialog.show();
						activity_add_reminder_btn_save.setClickable(true);
					}else if (StringUtils.isNullOrEmpty(activity_add_reminder_btn_start_date.getText().toString())) {
						mCustomProgressDialog.dismiss();
						mNotificationDialog = new NotificationDialog(MyRxScheduleAddActivity.this, "Error",
								getResources().getString(R.string.start_date_blank_error_text), "Ok");
						mNotificationDialog.show();
						activity_add_reminder_btn_save.setClickable(true);
					}  else if (StringUtils.isNullOrEmpty(activity_add_reminder_btn_end_date.getText().toString())) {
						mCustomProgressDialog.dismiss();
						mNotificationDialog = new NotificationDialog(MyRxScheduleAddActivity.this, "Error",
								getResources().getString(R.string.end_date_blank_error_text), "Ok");
						mNotificationDialog.show();
						activity_add_reminder_btn_save.setClickable(true);
					} else if (activity_add_reminder_tv_alarm_1.getText().toString().equals("Time")
							&& activity_add_reminder_tv_alarm_2.getText().toString().equals("Time")
							&& activity_add_reminder_tv_alarm_3.getText().toString().equals("Time")
							&& activity_add_reminder_tv_alarm_4.getText().toString().equals("Time")) {
						// Reached when all four time labels still read "Time", meaning no dose
						// time was picked.
						mCustomProgressDialog.dismiss();
						mNotificationDialog = new NotificationDialog(MyRxScheduleAddActivity.this, "Error",
								getResources().getString(R.string.reminder_blank_error_text), "Ok");
						mNotificationDialog.show();
						activity_add_reminder_btn_save.setClickable(true);
					}else if(StringUtils.isNullOrEmpty(autoComplete_med_name.getText().toString())
								||  StringUtils.isNullOrEmpty(activity_add_reminder_btn_start_date.getText().toString())
								||  StringUtils.isNullOrEmpty(activity_add_reminder_btn_end_date.getText().toString())){						
						
					}else{
						// The same progress dialog is reused with a new message while the Parse
						// queries run.
						mCustomProgressDialog.setMessage("Setting alarm please wait...");
						final String userId = SessionManager.getStringSetting(MyRxScheduleAddActivity.this, "LOGIN_USER_ID");
						// The count only decides whether the user has earlier reminders; it does
						// not choose the new id.
						ParseQuery<ParseObject> query = ParseQuery.getQuery("tblUserReminder");
						query.whereEqualTo("userId", userId);
						query.countInBackground(new CountCallback() {
							
							@Override
							public void done(int count, ParseException e) {
								if (e == null) {
									if (count == 0) {
										// With no earlier rows, 1 is passed, so the first row
										// stores alarmId 2 and uses request codes 8 to 11.
										saveAlarmToParse(1, userId);
									}else{
										ParseQuery<ParseObject> query2 = ParseQuery.getQuery("tblUserReminder");
										query2.whereEqualTo("userId", userId);
										query2.setLimit(1);
										// Newest first with a limit of one, so the id chain
										// continues from the last row saved. The loop below
										// therefore runs at most once.
										query2.orderByDescending("createdAt");
										query2.findInBackground(new FindCallback<ParseObject>() {

										    public void done(List<ParseObject> reminders, ParseException e) {
										        if (e == null) {
										        	
										        	for (ParseObject reminder : reminders) 
										        	{
										        		try{
										        			alarmId = reminder.getInt("alarmId");
										        		}catch(Exception exc){}
										        		
										        		saveAlarmToParse(alarmId, userId);
										        	}
										        } else {
										            Log.d("Not retrieve", "Error: " + e.getMessage());
										            mCustomProgressDialog.dismiss();
										            mNotificationDialog = new NotificationDialog(MyRxScheduleAddActivity.this, "Error", e.getMessage(), "Ok");
										            mNotificationDialog.show();
										            activity_add_reminder_btn_save.setClickable(true);
										        }
										    }
										});
									}									
								} else {
									// The query failed, handle the error
									Log.d("Not retrieve", "Error: " + e.getMessage());
									mCustomProgressDialog.dismiss();
									mNotificationDialog = new NotificationDialog(MyRxScheduleAddActivity.this, "Error", e.getMessage(), "Ok");
									mNotificationDialog.show();
									activity_add_reminder_btn_save.setClickable(true);
								}
								
							}
						});

						
					}
				}
				
			}
		});
		
		activity_add_reminder_btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyRxScheduleAddActivity.this, MyRxScheduleListShowActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (intent != null) {
					startActivity(intent);
					MyRxScheduleAddActivity.this.finish();
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
				}
			}
		});
		
		

	}
	
	private void saveAlarmToParse(final int alarmId, final String userId) {
		// Scheduled PendingIntents are collected so that a failed save can cancel exactly those
		// alarms.
		final AlarmManager mgrAlarm = (AlarmManager)getSystemService(ALARM_SERVICE);
		final ArrayList<PendingIntent> intentArray = new ArrayList<PendingIntent>();
		Calendar current = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		// Every picked time is placed on the start date, never the end date. For example, at 10:00
		// on the start day, a slot at 09:00 stays 1 and is neither scheduled nor saved, while a
		// slot at 14:00 becomes 3.
		for(int i=0; i<4; i++){
			if (selectedAlarm[i] == 1) {
				cal.set(year[0], month[0], date[0], hour[i], minute[i], 0);
				// compareTo at or below 0 means the time is not after now.
				if(cal.compareTo(current) <= 0){
					//The set Date/time already passed
				}else{
					selectedAlarm[i] = 3;
				}
			}
		}
		
		// If no slot reached 3, nothing is scheduled or saved, and only the toast below is shown.
		if (selectedAlarm[0] == 3 || selectedAlarm[1] == 3
				|| selectedAlarm[2] == 3 || selectedAlarm[3] == 3) {
			Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
			// Each slot marked 3 gets its own alarm at its time on the start day, repeating every
			// 24 hours (86,400,000 ms). Its request code is (alarmId + 1) * 4 + the slot index, and
			// alarmId + 1 is stored in the row below. For example, a newest row with alarmId 7
			// gives the new row 8 and request codes 32 to 35.
			for (int i = 0; i < 4; i++) {
				if (selectedAlarm[i] == 3) {
					cal.set(year[0], month[0], date[0], hour[i], minute[i], 0);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(
							getBaseContext(), (alarmId + 1) * 4 + i, intent, 0);
					// RTC_WAKEUP uses wall-clock time and wakes the device. Each alarm repeats
					// every 24 hours from its first time, and nothing shown here stops it at the
					// end date.
					mgrAlarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), TimeUnit.HOURS.toMillis(24), pendingIntent);
					intentArray.add(pendingIntent);
				}
			}
			
			// save to parse
			final ParseObject userReminder = new ParseObject("tblUserReminder");
			// userId comes from the session setting, while uId links the row to the current Parse
			// user.
			userReminder.put("userId", userId);
			userReminder.put("uId", ParseUser.getCurrentUser());
			// alarmId + 1 is stored so the next Save reads it from the newest row and moves to the
			// next block of four request codes.
			userReminder.put("alarmId", alarmId + 1);
			userReminder.put("medicineName", autoComplete_med_name.getText().toString());
			userReminder.put("startDate", activity_add_reminder_btn_start_date.getText().toString());
			userReminder.put("endDate", activity_add_reminder_btn_end_date.getText().toString());
			// Only scheduled slots get a dose field, holding the label text such as "2:05 PM".
			// Skipped slots leave their field unset.
			if(selectedAlarm[0] == 3){
				userReminder.put("medicineDose1", activity_add_reminder_tv_alarm_1.getText().toString());
			}
			if(selectedAlarm[1] == 3){
				userReminder.put("medicineDose2", activity_add_reminder_tv_alarm_2.getText().toString());
			}
			if(selectedAlarm[2] == 3){
				userReminder.put("medicineDose3", activity_add_reminder_tv_alarm_3.getText().toString());
			}
			if(selectedAlarm[3] == 3){
				userReminder.put("medicineDose4", activity_add_reminder_tv_alarm_4.getText().toString());
			}
			userReminder.put("note", activity_add_reminder_et_note.getText().toString());
			userReminder.saveInBackground(new SaveCallback() {
				
				@Override
				public void done(ParseException e) {
					if (e == null) {
						Toast.makeText(getApplicationContext(), "Medicine reminder set successfully.", Toast.LENGTH_LONG).show();
					} else {
						// The row was not stored, so its alarms are taken back and Save is enabled again.
						for (PendingIntent pendingIntent : intentArray) {
							mgrAlarm.cancel(pendingIntent);
						}
						mNotificationDialog = new NotificationDialog(MyRxScheduleAddActivity.this, "Error", e.getMessage(), "Ok");
						mNotificationDialog.show();
						activity_add_reminder_btn_save.setClickable(true);
					}
				}
			});
		} else {
			Toast.makeText(getApplicationContext(),
					"Please check the date and time.", Toast.LENGTH_LONG)
					.show(); 
			activity_add_reminder_btn_save.setClickable(true);
		}
		
		// The progress dialog is dismissed on both branches once saving is started or rejected.
		// The save result is reported later through the toast or the error dialog in the callback.
		mCustomProgressDialog.dismiss();
	}

	/**
	 * Maps the pressed view's id to the matching dialog id. onCreateDialog builds the dialog the
	 * first time, and ids not listed do nothing.
	 */
	public void buttonPress(View v) {
		switch (v.getId()) {
		case R.id.activity_add_reminder_btn_start_date:
			showDialog(DATE_DIALOG_ID_1);
			break;
		case R.id.activity_add_reminder_btn_end_date:
			showDialog(DATE_DIALOG_ID_2);
			break;
		case R.id.activity_add_reminder_iv_alarm_1:
			showDialog(TIME_DIALOG_ID_1);
			break;
		case R.id.activity_add_reminder_iv_alarm_3:
			showDialog(TIME_DIALOG_ID_3);
			break;
		case R.id.activity_add_reminder_iv_alarm_2:
			showDialog(TIME_DIALOG_ID_2);
			break;
		case R.id.activity_add_reminder_iv_alarm_4:
			showDialog(TIME_DIALOG_ID_4);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID_1:
			return new TimePickerDialog(this, timePickerListener1, hour[0], minute[0],
					false);
		case TIME_DIALOG_ID_2:
			return new TimePickerDialog(this, timePickerListener2, hour[1], minute[1],
					false);
		case TIME_DIALOG_ID_3:
			return new TimePickerDialog(this, timePickerListener3, hour[2], minute[2],
					false);
		case TIME_DIALOG_ID_4:
			return new TimePickerDialog(this, timePickerListener4, hour[3], minute[3],
					false);
		case DATE_DIALOG_ID_1:
			// The start picker opens at today (index 2) and snaps back to today whenever an
			// earlier day is reached. For example, with today the 15th of month 2, scrolling to
			// the 10th of month 2 meets the day check and resets to the 15th.
			return new DatePickerDialog(this, datePickerListener1, year[2], month[2], date[2]) {
		       
		    	@Override  
		        public void onDateChanged(DatePicker view, int y, int m, int d) { 
		        	//checking if the year is smaller than current year  
		            if (y < year[2]) {
		                view.updateDate(year[2],month[2],date[2]);
		            }
		        	//checking if the month is smaller than current month in the current year  
		            if (m < month[2] && y == year[2]) {
		                view.updateDate(year[2],month[2],date[2]);
		            }
		            //checking if the day is smaller than current day while the month and year are as same as current month and year  
		            if (d < date[2] && y == year[2] && m == month[2]) {
		                view.updateDate(year[2],month[2],date[2]);
		            }
		    	}
			};
		case DATE_DIALOG_ID_2:
			// The end picker opens at the start date and snaps back to it when an earlier day is
			// reached. The bound reads year[0], month[0] and date[0] on each change, so a later
			// change to the start date still applies.
			return new DatePickerDialog(this, datePickerListener2, year[0], month[0], date[0]) {
			       
		    	@Override  
		        public void onDateChanged(DatePicker view, int y, int m, int d) { 
		        	//checking if the year is smaller than the start year  
		            if (y < year[0]) {
		                view.updateDate(year[0],month[0],date[0]);
		            }
		        	//checking if the month is smaller than the start month in the start year  
		            if (m < month[0] && y == year[0]) {
		                view.updateDate(year[0],month[0],date[0]);
		            }
		            //checking if the day is smaller than the start day while the month and year are as same as the start month and year  
		            if (d < date[0] && y == year[0] && m == month[0]) {
		                view.updateDate(year[0],month[0],date[0]);
		            }
		    	}
			};
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener1 = 
			new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Changing the start date does not reset an end date that has already been chosen.
			year[0] = selectedYear;
			// DatePicker months are 0-based, as Calendar.set expects. For example, March arrives
			// as 2, is stored as 2 and is shown as d/3/y.
			month[0] = selectedMonth;
			date[0] = selectedDay;
			activity_add_reminder_btn_start_date.setText(updateDate(year[0], month[0] + 1, date[0]));
		}
	};

	private DatePickerDialog.OnDateSetListener datePickerListener2 = 
			new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// The end date is kept here and on its button; only the button text reaches Parse, and
			// scheduling ignores it.
			year[1] = selectedYear;
			month[1] = selectedMonth;
			date[1] = selectedDay;
			activity_add_reminder_btn_end_date.setText(updateDate(year[1], month[1] + 1, date[1]));
		}
	};	
	
	private TimePickerDialog.OnTimeSetListener timePickerListener1 = 
			new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			// Marking the slot 1 means saveAlarmToParse checks it against the clock again, even if
			// an earlier Save had set it to 3.
			hour[0] = selectedHour;
			minute[0] = selectedMinute;
			activity_add_reminder_tv_alarm_1.setText(updateTime(hour[0], minute[0]));
			selectedAlarm[0] = 1;
		}
	};
	
	private TimePickerDialog.OnTimeSetListener timePickerListener2 = 
			new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			hour[1] = selectedHour;
			minute[1] = selectedMinute;
			activity_add_reminder_tv_alarm_2.setText(updateTime(hour[1], minute[1]));
			selectedAlarm[1] = 1;
		}
	};
	
	private TimePickerDialog.OnTimeSetListener timePickerListener3 = 
			new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			hour[2] = selectedHour;
			minute[2] = selectedMinute;
			activity_add_reminder_tv_alarm_3.setText(updateTime(hour[2], minute[2]));
			selectedAlarm[2] = 1;
		}
	};
	
	private TimePickerDialog.OnTimeSetListener timePickerListener4 = 
			new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			hour[3] = selectedHour;
			minute[3] = selectedMinute;
			activity_add_reminder_tv_alarm_4.setText(updateTime(hour[3], minute[3]));	
			selectedAlarm[3] = 1;
		}
	};
	
	/**
	 * Turns a 0 to 23 hour into 12-hour text. For example, 0:05 gives "12:05 AM", 12:30 gives
	 * "12:30 PM" and 13:07 gives "1:07 PM".
	 */
	private String updateTime(int hours, int mins) {

		String timeSet = "";
		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "AM";
		} else if (hours == 12)
			timeSet = "PM";
		else
			timeSet = "AM";

		String minutes = "";
		// Minutes below 10 are zero-padded so that 7 shows as "07".
		if (mins < 10)
			minutes = "0" + mins;
		else
			minutes = String.valueOf(mins);

		// Append in a StringBuilder
		String aTime = new StringBuilder().append(hours).append(':')
				.append(minutes).append(" ").append(timeSet).toString();

		return aTime;

	}
	
	/**
	 * Builds day/month/year text with no padding. Callers pass the month already plus one, so day
	 * 5 of a picker month 2 shows as "5/3/" followed by the year.
	 */
	private String updateDate(int y, int m, int d) {
		
		String aDate = new StringBuilder().append(d).append('/')
				.append(m).append('/').append(y).toString();

		return aDate;
	}
	
	
	@Override
	protected void onDestroy() {
		// Drawables are unbound from the root layout before super.onDestroy, while the views can
		// still be found.
		CommonUtils.unbindDrawables(findViewById(R.id.activity_add_reminder_layout));
		super.onDestroy();
		// System.gc only asks the runtime for a collection; it does not force one.
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start here is paired with reportActivityStop in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		System.gc();
	}
	
	/**
	 * Compares by calendar day only, ignoring the time of day. The result is negative when c1 is
	 * earlier. For example, the same year with months 2 and 5 gives -3, and the same month with
	 * days 20 and 18 gives 2.
	 */
	int compareDates(Calendar c1, Calendar c2) {  
	    // compare year, month and day separately  
	    if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {  
	        return c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);  
	    }  
	    if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) {  
	        return c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);  
	    }  
	    return c1.get(Calendar.DAY_OF_MONTH)   
	        - c2.get(Calendar.DAY_OF_MONTH);  
	} 
	
	/**
	 * The id must equal a request code used when scheduling: the alarmId stored on the reminder
	 * row times 4, plus the dose slot index 0 to 3. A different id matches no pending alarm.
	 */
	private void cancelAlarm(int id){
		Intent intent = new Intent(getBaseContext(), AlarmReceiver.class);
		// The Intent targets the same AlarmReceiver with no extras, so with a matching request
		// code getBroadcast returns the PendingIntent made when scheduling, and cancel removes
		// that alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getBaseContext(), id, intent, 0);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
}
