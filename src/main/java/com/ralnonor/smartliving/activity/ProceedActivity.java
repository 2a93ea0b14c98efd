/*
 * Shows the typed order for review through ReviewOrderAdapter and sends the user on to text
 * checkout. Proceeding is refused with an error dialog while OrderMedicineActivity.jArrName is
 * empty. Otherwise CheckoutByTextActivity opens, and the static order arrays are left in place.
 * The home button clears the image flag and the stored image path. It also replaces the name,
 * quantity, type and serial arrays with empty ones before returning to the main menu.
 */
package com.ralnonor.smartliving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.adapter.ReviewOrderAdapter;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.utility.SessionManager;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;

public class ProceedActivity extends ParentActivity {
    private TextView activity_proceed_tv_proceed;
    private ListView activity_proceed_lv_medicine;
    private ReviewOrderAdapter adapter;

    private ImageView activity_proceed_home_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proceed);
        // Get tracker.
        Tracker t = ((AppController) getApplication())
                .getTracker(AppController.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("ProceedActivity");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

        activity_proceed_tv_proceed = (TextView) findViewById(R.id.activity_proceed_tv_proceed);
        activity_proceed_lv_medicine = (ListView) findViewById(R.id.activity_proceed_lv_medicine);
        activity_proceed_home_btn = (ImageView) findViewById(R.id.activity_proceed_home_btn);

        adapter = new ReviewOrderAdapter(this);
        activity_proceed_lv_medicine.setAdapter(adapter);
        count = 1000;
        activity_proceed_home_btn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProceedActivity.this,
                                MainMenuActivity.class);
                        // CLEAR_TOP closes the activities above an existing MainMenuActivity,
                        // including the order screens, instead of stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (intent != null) {
                            TakePhotoActivity.isImageSet = false;
                            SessionManager.setStringSetting(ProceedActivity.this, "KEY_IMAGE_PATH",
                                    null);
                            // Assigning new empty arrays to the statics empties the order for any
                            // screen that reads them later.
                            OrderMedicineActivity.jArrName = new JSONArray();
                            OrderMedicineActivity.jArrQty = new JSONArray();
                            OrderMedicineActivity.jArrType = new JSONArray();
                            OrderMedicineActivity.jArrSerial = new JSONArray();
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.trans_right_in,
                                    R.anim.trans_right_out);
                        }
                    }
                });

        activity_proceed_tv_proceed
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {


                        // Only the name array is checked; OrderMedicineActivity fills all the
                        // arrays together, one entry per accepted row.
                        if (OrderMedicineActivity.jArrName.length() == 0) {
                            mNotificationDialog = new NotificationDialog(
                                    ProceedActivity.this,
                                    "Error",
                                    getResources().getString(
                                            R.string.med_name_blank_error_text),
                                    "Ok");
                            mNotificationDialog.show();
                        } else {
                            Intent intent = new Intent(ProceedActivity.this,
                                    CheckoutByTextActivity.class);
                            if (intent != null) {

                                // No extras are attached; the order stays in
                                // OrderMedicineActivity's static arrays. This activity is not
                                // finished, so back returns to the review.
                                startActivity(intent);
                                overridePendingTransition(
                                        R.anim.trans_left_in,
                                        R.anim.trans_left_out);
                            }

                        }
                    }

                });

    }

    @Override
    protected void onDestroy() {
        // Runs on the layout root while the views still exist, before super.onDestroy tears the
        // activity down.
        CommonUtils.unbindDrawables(findViewById(R.id.activity_proceed_ll1));
        super.onDestroy();
        System.gc();
    }

    int count = 1000;

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees when this screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        System.gc();
    }

}
