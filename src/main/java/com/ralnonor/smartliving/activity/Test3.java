/*
 * Runs a checkout screen that fills name, phone and address from stored session settings, checks
 * them when the submit button is tapped, and then records a medicine order on Parse. A tap passes
 * a network check and length checks, builds an in-memory JSON summary, and calls
 * saveOrderedMedicineIntoDb. That method chains three background steps: read the newest tblOrder
 * row, save a new order with the next order id, then save one tblOrderedMedicine row per item from
 * Test1's static arrays. The orderedId field carries the id between these callbacks, and the
 * progress and notification dialog fields report each outcome.
 */
package com.ralnonor.smartliving.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.dialog.CustomProgressDialog;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.interfaces.tblOrderedMedicine;
import com.ralnonor.smartliving.utility.CheckInternetConnectivity;
import com.ralnonor.smartliving.utility.SessionManager;
import com.ralnonor.smartliving.utility.StringUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Test3 extends ParentActivity {
	/**
	 * Submit button; each tap disables it while the order is checked, and every error path turns
	 * it back on.
	 */
	public Button activity_checkout_btn_submit_order;
	// Log tag
	private static final String TAG = Test3.class.getSimpleName();
	private ImageView activity_checkout_home_btn;

	private Context context;
	private ParseFile file;
	/**
	 * Working JSON state for one submit: jsonOrderdData ends up holding a header object with the
	 * order fields and a second object whose "data" key holds jsonTempArray.
	 */
	JSONObject jsonOrderObj = null;
	JSONArray jsonOrderdData = new JSONArray();
	JSONArray jsonTempArray = new JSONArray();
	/**
	 * Order id read from the newest tblOrder row in the query callback; the nested save callbacks
	 * add one to it for the new order and for each medicine row.
	 */
	private int orderedId = 0;
	/**
	 * Filled from the session in onCreate; saveOrderedMedicineIntoDb reads the same setting again
	 * into its own local of the same name.
	 */
	String userId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		context = getApplicationContext();
		
		// Names the screen on the app tracker before sending the view hit, so the hit is recorded
		// under "Test3".
		Tracker t = ((AppController) getApplication())
				.getTracker(AppController.TrackerName.APP_TRACKER);
		t.setScreenName("Test3");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		userId = SessionManager.getStringSetting(Test3.this,"LOGIN_USER_ID");
		EditText activity_checkout_et_full_name = (EditText) findViewById(R.id.activity_checkout_et_full_name);
		EditText activity_checkout_et_address = (EditText) findViewById(R.id.activity_checkout_et_address);
		EditText activity_checkout_et_cell_phone = (EditText) findViewById(R.id.activity_checkout_et_cell_phone);
		activity_checkout_btn_submit_order = (Button) findViewById(R.id.activity_checkout_btn_submit_order);
		activity_checkout_home_btn = (ImageView) findViewById(R.id.activity_checkout_home_btn);
		
		// Prefills the form from session settings so a returning user need not retype their
		// details.
		activity_checkout_et_full_name.setText(SessionManager.getStringSetting(Test3.this, "LOGIN_USER_FULL_NAME"));
		activity_checkout_et_cell_phone
				.setText(SessionManager.getStringSetting(Test3.this, "LOGIN_USER_PHONE_NO"));
		// Any exception while reading the saved address is ignored, leaving the address field as
		// the layout defines it.
		try {
			activity_checkout_et_address
					.setText(SessionManager.getStringSetting(
							Test3.this, "LOGIN_USER_ADDRESS_TEXT"));
		} catch (Exception ex) {

		}

		activity_checkout_home_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent upIntent = new Intent(Test3.this,
						MainMenuActivity.class);
				// With CLEAR_TOP, if MainMenuActivity is already on the back stack, the activities
				// above it are removed instead of a second copy being stacked.
				upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (upIntent != null) {
					startActivity(upIntent);
					finish();
					overridePendingTransition(R.anim.trans_right_in,
							R.anim.trans_right_out);
				}
			}
		});
		activity_checkout_btn_submit_order
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Blocks repeated taps while this tap is handled; each branch below that
						// shows an error sets it clickable again.
						activity_checkout_btn_submit_order.setClickable(false);
						if (!CheckInternetConnectivity.networkEnable(
								getApplicationContext(),
								CheckInternetConnectivity.NetworkSet.NETWORK_ALL)) {
							mNotificationDialog = new NotificationDialog(
									Test3.this,
									getResources().getString(
											R.string.network_error),
									getResources()
											.getString(
													R.string.please_connect_to_the_internet),
									"Ok");
							mNotificationDialog.show();
							activity_checkout_btn_submit_order
									.setClickable(true);
						} else {

							// The progress dialog opens before validation, so every failing check
							// must dismiss it before showing its error.
							mCustomProgressDialog = new CustomProgressDialog(
									Test3.this,
									"Checking your input...");

							mCustomProgressDialog.show();
							// Checks run in this order: empty name, name shorter than 3, phone
							// length, then address length. A two-letter name such as "Al" fails
							// the second check and never reaches the phone check.
							if ((activity_checkout_et_full_name
									.getText().toString()).length() == 0) {
								mCustomProgressDialog.dismiss();
								mNotificationDialog = new NotificationDialog(
										Test3.this,
										"Error",
										getResources()
												.getString(
														R.string.full_name_blank_error_text),
										"Ok");
								mNotificationDialog.show();
								activity_checkout_btn_submit_order
										.setClickable(true);
							} else if ((activity_checkout_et_full_name
									.getText().toString()).length() < 3) {
								mCustomProgressDialog.dismiss();
								mNotificationDialog = new NotificationDialog(
										Test3.this,
										"Error",
										getResources()
												.getString(
														R.string.full_name_validity_error_text),
										"Ok");
								mNotificationDialog.show();
								activity_checkout_btn_submit_order
										.setClickable(true);
							}else if ((activity_checkout_et_cell_phone
									.getText().toString()).length() >= 7
									&& (activity_checkout_et_cell_phone
											.getText().toString()).length() <= 11) {
								// Address must be at least 10 characters; "Road 5" (6 characters)
								// shows the address length error.
								if ((activity_checkout_et_address
										.getText().toString()).length() < 10) {
									mCustomProgressDialog.dismiss();
									mNotificationDialog = new NotificationDialog(
											Test3.this,
											"Error",
											getResources()
									.getString(R.string.address_length_error_text),
											"Ok");
									mNotificationDialog.show();
									activity_checkout_btn_submit_order
											.setClickable(true);
								} else {

									if (!StringUtils
											.isNullOrEmpty(activity_checkout_et_full_name
													.getText().toString())
											&& !StringUtils
													.isNullOrEmpty(activity_checkout_et_address
															.getText()
															.toString())
											&& !StringUtils
													.isNullOrEmpty(activity_checkout_et_cell_phone
															.getText()
															.toString())) {
										
										mCustomProgressDialog
												.setMessage("Sending your order please wait...");
										// Stores the entered address so the next visit's prefill
										// in onCreate shows it.
										SessionManager
												.setStringSetting(
														Test3.this,
														"LOGIN_USER_ADDRESS_TEXT",
														activity_checkout_et_address
																.getText()
																.toString());

										// Resets the JSON state on each submit so a second tap
										// does not append to the arrays from an earlier one.
										jsonOrderObj = null;
										jsonOrderdData = new JSONArray();
										jsonTempArray = new JSONArray();
										// Timestamp uses the device's default time zone in
										// "yyyy-MM-dd HH:mm:ss" form.
										SimpleDateFormat dateFormat = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss");
										Date date = new Date();
										String date_str = dateFormat
												.format(date);
										try {
											jsonOrderObj = new JSONObject();
											jsonOrderObj.put("date", date_str);
											jsonOrderObj
													.put("username",
															activity_checkout_et_full_name
																	.getText()
																	.toString());
											// City and area are fixed values, matching the
											// recipientCity and recipientArea saved on the order.
											jsonOrderObj.put("city", "Dhaka");
											jsonOrderObj.put("area",
													"Gulshan 1");
											jsonOrderObj.put("address",
													activity_checkout_et_address
															.getText()
															.toString());
											jsonOrderObj.put(
													"phone",
													activity_checkout_et_cell_phone
															.getText()
															.toString());
											if (jsonOrderObj != null) {
												jsonOrderdData
														.put(jsonOrderObj);
											}
											// Second element of jsonOrderdData: an object whose
											// "data" key holds jsonTempArray, which is still the
											// empty array created at the reset above.
											jsonOrderObj = new JSONObject();
											jsonOrderObj.put("data",
													jsonTempArray);
											if (jsonOrderObj != null) {
												jsonOrderdData
														.put(jsonOrderObj);
											}
											
											// Starts the asynchronous save and returns at once;
											// the progress dialog stays open until one of the
											// Parse callbacks dismisses it.
											saveOrderedMedicineIntoDb(activity_checkout_et_full_name.getText().toString(),activity_checkout_et_cell_phone
													.getText().toString(),activity_checkout_et_address
													.getText().toString());
											activity_checkout_btn_submit_order
											.setClickable(true);
										} catch (Exception ex) {
											mCustomProgressDialog.dismiss();
											mNotificationDialog = new NotificationDialog(
													Test3.this, "Error",
													ex.getMessage(), "Ok");
											mNotificationDialog.show();
											activity_checkout_btn_submit_order
													.setClickable(true);
										}
									} else {
										mCustomProgressDialog.dismiss();
										mNotificationDialog = new NotificationDialog(
												Test3.this,
												"Error",
												getResources()
														.getString(
																R.string.error_credentials),
												"Ok");
										mNotificationDialog.show();
										activity_checkout_btn_submit_order
												.setClickable(true);
										Intent intent = new Intent(
												Test3.this,
												Test1.class);
										if (intent != null) {
											startActivity(intent);
											finish();
											overridePendingTransition(
													R.anim.trans_right_in,
													R.anim.trans_right_out);
										}
									}
								}
							} else {
									mCustomProgressDialog.dismiss();
									mNotificationDialog = new NotificationDialog(
											Test3.this,
											"Error",
											getResources()
													.getString(
															R.string.phone_validity_error_text),
											"Ok");
									mNotificationDialog.show();
									activity_checkout_btn_submit_order
											.setClickable(true);
							}
						}

					}
				});
	}
	/**
	 * Builds the next order id from the newest tblOrder row, saves the order, then saves one
	 * tblOrderedMedicine row per item held in Test1's arrays. All of this runs in Parse background
	 * callbacks. If the query fails, the progress dialog is closed and the error shown.
	 */
	private void saveOrderedMedicineIntoDb(final String recipientFullName,final String recipientPhoneNo,final String recipientAddress) {
		final String userId = SessionManager.getStringSetting(this, "LOGIN_USER_ID");
		// Fetch the most recent order to derive the next order id
		ParseQuery<ParseObject> query = ParseQuery.getQuery("tblOrder");
		// Limit 1 with newest-first ordering means the query returns at most the single latest
		// order, so the loop below runs exactly once.
		query.setLimit(1);
		query.orderByDescending("createdAt");
		query.findInBackground(new FindCallback<ParseObject>() {
		    public void done(List<ParseObject> objects, ParseException e) {
		    	
		        if (e == null) {

		            
		            // With no earlier tblOrder rows a blank order stands in, so the first order
		            // gets orderId 1.
		            for (ParseObject order : objects.isEmpty()
		            		? Collections.singletonList(new ParseObject("tblOrder")) : objects) {
		            	// Example: if the newest order has orderId 41, the new order and all of
		            	// its medicine rows get 42.
		            	orderedId=order.getInt("orderId");
		            	final ParseObject userOrder = new ParseObject("tblOrder");
		                userOrder.put("userId", userId);
		                userOrder.put("uId", ParseUser.getCurrentUser());
		                userOrder.put("orderId", orderedId+1);
		                userOrder.put("recipientFullName", recipientFullName);
		                userOrder.put("recipientPhoneNo", recipientPhoneNo);
		                userOrder.put("recipientAddress", recipientAddress);
		                userOrder.put("recipientArea", "Gulshan 1");
		                userOrder.put("recipientCity", "Dhaka");
		                userOrder.put("isDelivered", false);
		                
		             // Saving the order in the background
		                userOrder.saveInBackground(new SaveCallback() {
		                    @Override
		                    public void done(ParseException e) {
		                        // Medicine rows are built only after the order itself is saved, so
		                        // each row's order id points to a saved tblOrder row; if the order
		                        // save fails, no rows are saved.
		                        if(e==null){
		                        	// The count comes from Test1.jArrName, and jArrQty and
		                        	// jArrType are read at the same index, so those arrays must
		                        	// have at least as many entries.
		                        	int len =Test1.jArrName.length();
		                        	List<tblOrderedMedicine> parseObjectMedicineArrayList = new ArrayList<tblOrderedMedicine>();
		                        	
		                           for(int index=0;index<len;index++){
		                        	   try{
		                        		   tblOrderedMedicine parseObject =new tblOrderedMedicine();
		     		                	parseObject.setMedicineUserId(userId);
		     		                	parseObject.setMedicineUId(ParseUser.getCurrentUser());
		     		                	parseObject.setMedicineName(Test1.jArrName.get(index).toString());
		     		                	parseObject.setMedicineQty(Test1.jArrQty.get(index).toString());
		     		                	parseObject.setMedicineType(Test1.jArrType.get(index).toString());
		     		                	parseObject.setMedicineOrderId(orderedId+1);
		     		                	parseObjectMedicineArrayList.add(parseObject);
		                        	   }catch(Exception ex){
		                        		   Toast.makeText(getApplicationContext(),ex.getMessage(), Toast.LENGTH_LONG).show();
		                        		   break;
		                        	   }
		                           }
		                           // Saves all medicine rows in one background batch, and its
		                           // callback decides whether checkout succeeded.
		                           ParseObject.saveAllInBackground(parseObjectMedicineArrayList,
		                                   new SaveCallback() {
		                                       @Override
		                                       public void done(ParseException e) {
		                                           if (e == null) {
		                                        	   mCustomProgressDialog
		   													.dismiss();
		   											// On success SubmitActivity opens with the
		   											// left-slide animation; unlike the home button path,
		   											// this activity is not finished.
		   											Intent intent = new Intent(
		   													Test3.this,
		   													SubmitActivity.class);
		   											if (intent != null) {
		   												startActivity(intent);
		   												overridePendingTransition(
		   														R.anim.trans_left_in,
		   														R.anim.trans_left_out);
		                                           

		                                        }
		                                           
		                                     } else {
		                                        // There was a problem, check e.getMessage()
		                                    	   mCustomProgressDialog
		   													.dismiss();
		   											mNotificationDialog = new NotificationDialog(
		   													Test3.this,
		   													"Error",
		   													e.getMessage(),
		   													"Ok");
		   											mNotificationDialog
		   													.show();
		                                    }
		                                       	   }


														
		                                   });


		                          
		                        }
		                        else {
		                        	// Order save failed: the progress dialog closes and the Parse
		                        	// error message is shown.
		                        	mCustomProgressDialog
									.dismiss();
							mNotificationDialog = new NotificationDialog(
									Test3.this,
									"Error",
									e.getMessage(),
									"Ok");
							mNotificationDialog
									.show();
		                        }
		                    }
		                });
		                
		            } 
		        } else {
		            // Something went wrong.
		        	Log.d("notretreive", "Error: " + e.getMessage());
		        	// Query failure: the error is logged and shown, and no order is created.
		        	mCustomProgressDialog.dismiss();
		        	mNotificationDialog = new NotificationDialog(Test3.this, "Error", e.getMessage(), "Ok");
		        	mNotificationDialog.show();
		        }
		    }
		});
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen's start and stop to Google Analytics, pairing with onStop below.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		// Asks the JVM to run garbage collection each time the activity stops.
		System.gc();
	}
}
