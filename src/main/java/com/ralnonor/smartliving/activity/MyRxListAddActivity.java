/*
 * Lets the user enter a prescription as a list of medicine rows and saves it to the Parse table
 * tblMyPrescription under the logged-in user's id. Each tap on the add image inflates a row into
 * the container and into all_view; each row has a name with suggestions, a type spinner whose hint
 * sits last, and remarks. Proceed reads every row into four parallel JSONArrays, and stops with a
 * toast if any name is empty. savePrescriptionIntoDb counts the user's earlier rows and looks up
 * the highest prescriptionId, then saveDataToDb stores one object per medicine under that id plus
 * one. On success the list screen opens, and network or Parse errors show a dialog.
 */
package com.ralnonor.smartliving.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.dialog.CustomProgressDialog;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.interfaces.tblMyPrescription;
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
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class MyRxListAddActivity extends ParentActivity {
	private ImageView activity_add_my_prescription_home_btn;
	private TextView activity_add_my_prescription_tv_proceed;
 	private ImageView activity_add_my_prescription_tv_add_med_layout;
	private ArrayAdapter<String> nameAdapter;
	private Spinner type;
	private AutoCompleteTextView autoComplete;
	private TextView serial;
	private ArrayAdapter<String> adapter;
	String[] medTypeArray = { "Box", "Tab", "Cap", "Inj", "Syp", "Sus", "Sup",
			"Inh", "Neb", "Crm", "Gel", "Lot", "Drp" };
	/**
	 * Inflated row views in the order they were added; proceed reads rows from this list, so every
	 * removal from mContainerView must also remove the row here.
	 */
	private List<View> all_view = new ArrayList<View>();
	private LinearLayout mContainerView; //main linear view
	int counter = 0;
	int c = 1000;
	private JSONArray jArrSerial = new JSONArray();
	private JSONArray jArrName = new JSONArray();
	private JSONArray jArrType = new JSONArray();
	private JSONArray jArrRemarks = new JSONArray();
	private Boolean isFirstTime = true;
	/**
	 * The row whose name is currently empty and whose delete button is disabled, or null; the name
	 * watcher in inflateEditRow moves or clears it.
	 */
	private View mExclusiveEmptyView;
	/**
	 * Highest prescriptionId read from the server for this user; it stays 0 when the user has
	 * none, so the first prescription is saved as 1.
	 */
	private int prescriptionId = 0;
	private List<AutoCompleteTextView> all_autocomplete = new ArrayList<AutoCompleteTextView>();
	private List<Spinner> all_spinner = new ArrayList<Spinner>();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_my_prescription);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Get tracker.
		Tracker t = ((AppController)MyRxListAddActivity.this.getApplication()).getTracker(
		AppController.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName("MyRxListAddActivity");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		// Suggestions for the name field, shared by the AutoCompleteTextView of every row.
		String[] medList = MyRxListAddActivity.this.getResources().getStringArray(
				R.array.medicinelist);
		nameAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, medList);

		mContainerView = (LinearLayout) findViewById(R.id.activity_add_my_prescription_ll13);
		activity_add_my_prescription_home_btn = (ImageView) findViewById(R.id.activity_add_my_prescription_home_btn);
		activity_add_my_prescription_tv_add_med_layout = (ImageView) findViewById(R.id.activity_add_my_prescription_tv_add_med_layout);
		activity_add_my_prescription_tv_proceed = (TextView) findViewById(R.id.activity_add_my_prescription_tv_proceed);

		activity_add_my_prescription_home_btn
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyRxListAddActivity.this,
								MainMenuActivity.class);
						// CLEAR_TOP closes activities above an existing main menu instance in the
						// task instead of stacking a new one on top.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						if (intent != null) {
							MyRxListAddActivity.this.startActivity(intent);
							MyRxListAddActivity.this.finish();
							overridePendingTransition(R.anim.trans_right_in,
									R.anim.trans_right_out);
						}
					}
				});
		
		activity_add_my_prescription_tv_add_med_layout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						inflateEditRow(null);
					}
				});
		/*
		 * Add the first row here
		 */
		activity_add_my_prescription_tv_add_med_layout.performClick();
		
		activity_add_my_prescription_tv_proceed
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int medSerial = 0;
						// Arrays are rebuilt on every tap, so a second tap after an aborted or
						// failed save does not append duplicates.
						initializeArray();
						if (all_view.size() != 0) {
							for (int i = 0; i < all_view.size(); i++) {
								
								AutoCompleteTextView mName = (AutoCompleteTextView) all_view
										.get(i).findViewById(
												R.id.activity_my_rx_add_row_et_name_mg);
								String mNameString = mName.getText().toString();
								
								Spinner mSpinner = (Spinner) all_view.get(i)
										.findViewById(
												R.id.activity_my_rx_add_row_sp_medicine_type);
								// If the user never picked a type, the selection is still the hint
								// position set in inflateEditRow, so the hint text is what gets
								// stored.
								String mSpinnerString = mSpinner
										.getSelectedItem().toString();
								
								EditText mRemarks = (EditText) all_view.get(i)
										.findViewById(
												R.id.activity_my_rx_add_row_et_remarks);
								String mRemarksString = mRemarks.getText()
										.toString();
								
								medSerial = all_view.size();
								// An empty name in any row aborts the whole save: the arrays are
								// cleared and i is pushed past the end to leave the loop, so
								// earlier valid rows are dropped too.
								if (StringUtils.isNullOrEmpty(mNameString)) {
									Toast.makeText(MyRxListAddActivity.this,
											"Please Type Medicine Brand Name First.",
											Toast.LENGTH_LONG).show();
									initializeArray();
									i = all_view.size() + 1;
									
								} else if (!StringUtils
										.isNullOrEmpty(mNameString)) {
									try {
										
										if (!StringUtils
												.isNullOrEmpty(mNameString)) {
											// Serials are 1-based positions in all_view: rows 0, 1
											// and 2 become "1", "2" and "3"; the value assigned
											// from all_view.size() above is overwritten here.
											medSerial = i + 1;
											jArrSerial.put("" + medSerial);
											jArrName.put(mNameString);
											jArrType.put(mSpinnerString);
											jArrRemarks.put(mRemarksString);
										}
									} catch (Exception ex) {
										Toast.makeText(
												getApplicationContext(),
												ex.getMessage(),
												Toast.LENGTH_LONG).show();
									}
								}
							}
						}
						// Because of the trailing OR, this holds whenever at least one name was
						// collected; after an abort the arrays are empty and nothing is saved.
						if (all_view.size() == jArrSerial.length()
								&& jArrName.length() != 0
								|| (jArrName.length() > 0)) {
							savePrescriptionIntoDb(); /*
														 * send the data to
														 * DataBase
														 */
						}
					}

				});

	}
	private void savePrescriptionIntoDb() {
		if (!CheckInternetConnectivity.networkEnable(
				getApplicationContext(), CheckInternetConnectivity.NetworkSet.NETWORK_ALL)) {
			mNotificationDialog = new NotificationDialog(MyRxListAddActivity.this,
					getResources().getString(R.string.network_error),
					getResources().getString(
							R.string.please_connect_to_the_internet), "Ok");
			mNotificationDialog.show();
		} else {
			mCustomProgressDialog = new CustomProgressDialog(
					MyRxListAddActivity.this, "Saving Your Prescription...");
			mCustomProgressDialog.show();
			// The user id from the session; both queries and every saved row are keyed on it.
			final String userId = SessionManager.getStringSetting(
					MyRxListAddActivity.this, "LOGIN_USER_ID");
			
			ParseQuery<ParseObject> query = ParseQuery
					.getQuery("tblMyPrescription");
			query.whereEqualTo("userId", userId);

			// Counting first separates a user with no rows yet from one whose highest
			// prescriptionId must be looked up.
			query.countInBackground(new CountCallback() {
				public void done(int count, ParseException e) {
					if (e == null) {
						if(count == 0) {
							// No earlier rows: the field is still 0 here, so saveDataToDb stores
							// this prescription as 1.
							saveDataToDb(prescriptionId, userId);
						}else { 
							ParseQuery<ParseObject> mQuery = ParseQuery
									.getQuery("tblMyPrescription");
							mQuery.whereEqualTo("userId", userId);
							// Limit 1 with descending order returns only the row with the highest
							// prescriptionId, e.g. 4 when the user has prescriptions 1 to 4.
							mQuery.setLimit(1);
							mQuery.orderByDescending("prescriptionId");
							
							mQuery.findInBackground(new FindCallback<ParseObject>() {
								public void done(List<ParseObject> prescriptions, ParseException e) {
									if (e == null) {
										for (ParseObject prescription : prescriptions) {
											try {  
												// If this read throws, the field keeps its earlier
												// value and the save still goes ahead with it.
												prescriptionId = prescription.getInt("prescriptionId");												
											} catch (Exception ex) {
											}
									
											saveDataToDb(prescriptionId, userId);
										}
									} else {
										Log.d("Not retrieve",
												"Error: " + e.getMessage());
										// Each failure path dismisses the progress dialog opened
										// above before showing the error, since no save callback
										// will run to dismiss it.
										mCustomProgressDialog.dismiss();
										mNotificationDialog = new NotificationDialog(
												MyRxListAddActivity.this, "Error",
												e.getMessage(), "Ok");
										mNotificationDialog.show();
									}
									
								}
							});
							
							
						}
					} else {
						Log.d("Not retrieve", "Error: " + e.getMessage());
						mCustomProgressDialog.dismiss();
						mNotificationDialog = new NotificationDialog(MyRxListAddActivity.this,
								"Error", e.getMessage(), "Ok");
						mNotificationDialog.show();
					}
				}
			});
			
			
		}
	}
	/**
	 * Builds one tblMyPrescription per collected name, reading the parallel arrays at the same
	 * index, and saves the batch in one call. The parameter hides the field; every row gets
	 * prescriptionId + 1, so with a highest id of 4 all medicines go under 5, and medicineId runs
	 * from 1 to len within it. If building a row throws, a toast shows and the loop stops, but the
	 * rows built so far are still saved.
	 */
	private void saveDataToDb(int prescriptionId, String userId) {
		int len = jArrName.length();
		List<tblMyPrescription> parseObjectMedicineArrayList = new ArrayList<tblMyPrescription>();
		for (int i = 0; i < len; i++) {
			try {
				tblMyPrescription parseObject = new tblMyPrescription();
				parseObject.setMedicineUserId(userId);
				parseObject.setMedicineUId(ParseUser.getCurrentUser());
				parseObject.setMedicineId(i + 1);
				parseObject.setMedicineName(jArrName.get(i).toString());
				parseObject.setMedicineType(jArrType.get(i).toString());
				parseObject.setMedicineRemarks(jArrRemarks.get(i).toString());
				parseObject.setPrescriptionId(prescriptionId + 1);
				parseObjectMedicineArrayList.add(parseObject);

			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), ex.getMessage(),
						Toast.LENGTH_LONG).show();
				break;
			}
		}

		// ... and save them all at once.
		tblMyPrescription.saveAllInBackground(parseObjectMedicineArrayList,
				new SaveCallback() {

					@Override
					public void done(ParseException e) {
						if (e == null) {
							mCustomProgressDialog.dismiss();
							Intent intent = new Intent(
									MyRxListAddActivity.this,
									MyRxListShowActivity.class);
							if (intent != null) {
								// Finishing before opening the list keeps this filled form out of
								// the back stack, so back from the list does not return here.
								MyRxListAddActivity.this.finish();
								MyRxListAddActivity.this.startActivity(intent);
								overridePendingTransition(
										R.anim.trans_right_in,
										R.anim.trans_right_out);

							}
						} else {
							mCustomProgressDialog.dismiss();
							mNotificationDialog = new NotificationDialog(
									MyRxListAddActivity.this, "Error",
									e.getMessage(), "Ok");
							mNotificationDialog.show();
						}
					}

				});
	}

	@Override
	protected void onDestroy() {
		CommonUtils.unbindDrawables(findViewById(R.id.activity_my_rx_list_layout));
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MyRxListAddActivity.this.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop for Analytics activity tracking of this screen.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		System.gc();
	} 

	/**
	 * Inflates one medicine row, wires its name suggestions and type spinner, and appends it to
	 * both mContainerView and all_view. With a non-empty name the field is prefilled; with null or
	 * empty the row becomes mExclusiveEmptyView and its delete button is greyed and not clickable,
	 * so a blank row cannot be deleted.
	 */
	private void inflateEditRow(String name) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View rowView = inflater.inflate(
				R.layout.activity_my_rx_add_row, null);
		final Button deleteButton = (Button) rowView
				.findViewById(R.id.activity_my_rx_add_row_delete);
		final AutoCompleteTextView medicineName = (AutoCompleteTextView) rowView
				.findViewById(R.id.activity_my_rx_add_row_et_name_mg);
		medicineName.setAdapter(nameAdapter);
		
		Spinner spinnerMedicienType = (Spinner) rowView
				.findViewById(R.id.activity_my_rx_add_row_sp_medicine_type);
		
		// This local array hides the field of the same name; the spinner's types come from the
		// resource array.
		String [] medTypeArray = MyRxListAddActivity.this.getResources().getStringArray(
				R.array.medicine_type);
		ArrayList<String> list = new ArrayList<String>(
				Arrays.asList(medTypeArray));
		MyCustomSpinnerAdapter adapterSpinner = new MyCustomSpinnerAdapter(
				this, R.layout.custom_dropdown_spinner, list);
		
	   	// The hint is appended after the real types, so with N types it sits at index N.
	   	adapterSpinner.add("Medicine Type"); //This is the text that will be displayed as hint.
	    
	    spinnerMedicienType.setAdapter(adapterSpinner); 
	    // getCount() returns N because the adapter hides its last item, so this selects the hint
	    // at index N as the initial value.
	    spinnerMedicienType.setSelection(adapterSpinner.getCount());
	    
		if (name != null && !name.isEmpty()) {
			medicineName.setText(name);
		} else {
			mExclusiveEmptyView = rowView;
			deleteButton.setTextColor(MyRxListAddActivity.this.getResources()
					.getColor(R.color.c8));
			deleteButton.setClickable(false);
		}
		medicineName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the name disables deletion of this row; typing a name enables it again.
				if (s.toString().isEmpty()) {
					deleteButton.setTextColor(MyRxListAddActivity.this
							.getResources().getColor(R.color.c8));
					deleteButton.setClickable(false);
					// Only one empty row is kept on screen. When this row becomes empty, any other
					// row that was already empty is removed from the container and from all_view,
					// and this row takes its place as the empty one.
					if (mExclusiveEmptyView != null
							&& mExclusiveEmptyView != rowView) {
						mContainerView.removeView(mExclusiveEmptyView);
						all_view.remove(mExclusiveEmptyView);
					}
					mExclusiveEmptyView = rowView;
				} else {
					// A row that gains text stops being the tracked empty row, so a row that
					// empties later will not remove it.
					if (mExclusiveEmptyView == rowView) {
						mExclusiveEmptyView = null;
					}
					deleteButton.setTextColor(MyRxListAddActivity.this
							.getResources().getColor(R.color.red));
					deleteButton.setClickable(true);
				}
			}
		});
		all_view.add(rowView);
		// Appending at getChildCount() keeps the on-screen order the same as the order in
		// all_view.
		mContainerView.addView(rowView, mContainerView.getChildCount());
	}

	private void initializeArray() {
		jArrName = new JSONArray();
		jArrType = new JSONArray();
		jArrSerial = new JSONArray();
		jArrRemarks = new JSONArray();
	}

	/**
	 * Delete handler: the parent of v is removed from the container and from all_view, keeping the
	 * two in step so proceed no longer reads that row.
	 */
	public void onDeleteClicked(View v) {
		mContainerView.removeView((View) v.getParent());
		all_view.remove(v.getParent());
	}

	/**
	 * Spinner adapter whose last item is a hint: it reports one fewer item, so the hint stays out
	 * of the dropdown while setSelection can still point at its index.
	 */
	private class MyCustomSpinnerAdapter extends ArrayAdapter<String> {
		private ArrayList<String> objectsList = new ArrayList<String>();

		public MyCustomSpinnerAdapter(Context context, int textViewResourceId,
				ArrayList objects) {
			super(context, textViewResourceId, objects);
			objectsList = objects;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);

		}

		/**
		 * Inflates a new view on every call without reusing convertView, and shows the trimmed
		 * text at that position in objectsList.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = MyRxListAddActivity.this
					.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.custom_dropdown_spinner,
					parent, false);
			TextView textView = (TextView) rowView
					.findViewById(R.id.custom_spinner_tv);
			textView.setText(objectsList.get(position).trim());
			return rowView;
		}

		// The last item is the hint, so it is hidden from the list.
		@Override
		public int getCount() {
			// E.g. 13 types plus the hint give 14 items and a count of 13; an empty list stays 0
			// rather than -1.
			int count = super.getCount();
			return count > 0 ? count - 1 : count;
		}
	}
}
