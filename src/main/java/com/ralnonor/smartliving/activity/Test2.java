/*
 * Shows the collected order for review and either returns to the main menu or moves on to Test3.
 * The list is drawn by ReviewRxOrderAdapter, while the order data lives in Test1's static arrays;
 * the home button replaces those arrays, and the proceed button checks that at least one medicine
 * name was collected before opening Test3.
 */
package com.ralnonor.smartliving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.adapter.ReviewRxOrderAdapter;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;

/*
 * @desc Activity to Review rx order before submission
 * */

public class Test2 extends ParentActivity {

    private ImageView activity_test2_home_btn;
    private TextView activity_test2_tv_proceed;
    private ListView activity_test2_lv_medicine;
    private ReviewRxOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_two);

        //Google Analytics
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName(Test2.class.getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());

        activity_test2_tv_proceed = (TextView) findViewById(R.id.activity_test2_tv_proceed);
        activity_test2_lv_medicine = (ListView) findViewById(R.id.activity_test2_lv_medicine);
        activity_test2_home_btn = (ImageView) findViewById(R.id.activity_test2_home_btn);

        adapter = new ReviewRxOrderAdapter(this);
        activity_test2_lv_medicine.setAdapter(adapter);

        activity_test2_home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(Test2.this, MainMenuActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing main menu to the front and closes the
                // activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (intent != null) {
                    // Replaces the name, quantity, type and serial arrays so an order started
                    // again from the menu holds none of these entries.
                    Test1.jArrName = new JSONArray();
                    Test1.jArrQty = new JSONArray();
                    Test1.jArrType = new JSONArray();
                    Test1.jArrSerial = new JSONArray();

                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }
            }
        });

        activity_test2_tv_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An empty name array means no row was accepted in Test1, so an error dialog with
                // the blank-name message is shown instead of continuing.
                if (Test1.jArrName.length() == 0) {
                    mNotificationDialog = new NotificationDialog(Test2.this, "Error",
                            getResources().getString(R.string.med_name_blank_error_text), "Ok");
                    mNotificationDialog.show();
                } else {
                    Intent intent = new Intent(Test2.this, Test3.class);
                    if (intent != null) {
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Unbinds drawables under the root layout before the base onDestroy so the view tree
        // releases its images.
        CommonUtils.unbindDrawables(findViewById(R.id.activity_test2_ll1));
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
        // Only requests a collection; the runtime may ignore it.
        System.gc();
    }

}
