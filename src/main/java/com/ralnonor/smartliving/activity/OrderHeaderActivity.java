/*
 * Lets the user pick a delivery city and an area within it, then opens OrderMedicineActivity with
 * the choice stored in the static city and area fields. Two buttons act as spinners: each opens a
 * list dialog, and the chosen indices are kept in city_position and area_position, which the area
 * dialog and the order button read back. Choosing a city resets the area to the first entry of
 * that city's list, which keeps the two indices consistent. A home button returns to
 * MainMenuActivity, and screen views and activity start and stop are reported to Google Analytics.
 */
package com.ralnonor.smartliving.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.dialog.NotificationDialog;
import com.ralnonor.smartliving.utility.CommonUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class OrderHeaderActivity extends ParentActivity {
    private Context context;
    private ListView listView;
    JSONObject obj;
    private Button activity_order_header_city_spiner;
    private Button activity_order_header_area_spiner;
    private Button activity_order_header_btn_go_to_order;

    /**
     * Written only by the order button, just before OrderMedicineActivity starts; being static,
     * the values stay readable after this activity is gone. Both start empty.
     */
    public static String city = "";
    public static String area = "";
    private AlertDialog dialog;
    /**
     * Indices into city_array and into the selected city's area list; both start at 0, so pressing
     * order before any choice gives Dhaka and Airport Road.
     */
    int city_position = 0;
    int area_position = 0;
    /**
     * These names are compared with the literals "Dhaka" and "Khulna" in the handlers below, so
     * renaming an entry changes which area list is used.
     */
    String[] city_array = {"Dhaka", "Khulna"};
    /**
     * Shown in this order in the area dialog; area_position indexes this array while city_position
     * points at Dhaka.
     */
    String[] dhaka_array =
            {
                    "Airport Road",
                    "Azimpur",
                    "Baily Road",
                    "Banani",
                    "Banani DOHS",
                    "Banasree Block A",
                    "Banasree Block B",
                    "Banasree Block C",
                    "Banasree Block D",
                    "Bangla Motor",
                    "Bangla Bazar",
                    "Baridhara",
                    "Baridhara DOHS",
                    "Bashaboo",
                    "Bashundhara R/A",
                    "Chowkbazar",
                    "Dhanmondi",
                    "DIT Road",
                    "Eastern Housing",
                    "Eskaton Garden",
                    "Eskaton Road",
                    "Green Road",
                    "Gandaria",
                    "Gulshan 1",
                    "Gulshan 2",
                    "Jatrabari",
                    "Kakrail",
                    "Kalabagan",
                    "Khilgaon",
                    "Lalmatia",
                    "Lakshmibazar",
                    "Malibagh Chowdhury Para",
                    "Merul Badda",
                    "Middle Badda",
                    "Mirpur 1",
                    "Mirpur 2",
                    "Mirpur 3",
                    "Mirpur 4",
                    "Mirpur 5",
                    "Mirpur 6",
                    "Mirpur 7",
                    "Mirpur 8",
                    "Mirpur 9",
                    "Mirpur 10",
                    "Mirpur 11",
                    "Mirpur 12",
                    "Moghbazar",
                    "Mohakhali",
                    "Mohakali DOHS",
                    "Mohammadpur",
                    "Naya Paltan",
                    "New Elephant Road",
                    "Niketon",
                    "North Badda",
                    "Panthapath",
                    "Rampura",
                    "Segunbagicha",
                    "Shabujbagh",
                    "Shahjadpur",
                    "Shankharibazar",
                    "Shatinagar",
                    "Shiddheswari Road",
                    "South Badda",
                    "Tejgaon Link Road",
                    "Tikatuli",
                    "Uttara",
                    "Wari"
            };
    /**
     * Indexed by area_position when Khulna is chosen; with 26 entries it is shorter than
     * dhaka_array, which is why area_position is reset on a city change.
     */
    String[] khulna_array =
            {
                    "Ahsan ahmed road",
                    "Boyra",
                    "Banorgati",
                    "Boshupara",
                    "Doulatpur",
                    "Gollamari",
                    "Gagan babu road",
                    "Hazi mohsin road",
                    "Khalishpur",
                    "Mistripara",
                    "Sheikhpara",
                    "Sath Rastar Mor",
                    "Iqbalnagar",
                    "Moylapota",
                    "Moulovipara",
                    "Munshipara",
                    "Picture Palace",
                    "Nirala",
                    "Notunbazara",
                    "Rupsha",
                    "Shantidham",
                    "Sonadanga",
                    "South central road",
                    "Shamsur rahman road",
                    "Tutpara",
                    "Zero Point"
            };

    private ImageView activity_order_header_home_btn;


    Context appContext;

    /**
     * Wires the two spinner buttons, the order button and the home image, after sending a screen
     * view. The screen name is set on the tracker before send so the hit carries it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_header);

        // The application context is used only for the error toasts below.
        context = getApplicationContext();
        //******Tracker********//
        AppController appController = (AppController) getApplication();
        Tracker t = appController.getTracker(
                AppController.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("OrderHeaderActivity");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        //******Tracker********//
        activity_order_header_city_spiner = (Button) findViewById(R.id.activity_order_header_city_spiner);
        activity_order_header_area_spiner = (Button) findViewById(R.id.activity_order_header_area_spiner);
        activity_order_header_btn_go_to_order = (Button) findViewById(R.id.activity_order_header_btn_go_to_order);
        activity_order_header_home_btn = (ImageView) findViewById(R.id.activity_order_header_home_btn);
        // Home clears the activities above MainMenuActivity in the back stack, finishes this one
        // and plays the right-slide transition.
        activity_order_header_home_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent main_activity = new Intent(OrderHeaderActivity.this, MainMenuActivity.class);

                main_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (main_activity != null) {
                    startActivity(main_activity);
                    finish();
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }

            }

        });
        activity_order_header_city_spiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    // The dialog lists city_array; a tap updates the button label and
                    // city_position, so the area dialog opened afterwards shows the matching list.
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderHeaderActivity.this, AlertDialog.THEME_HOLO_LIGHT);


                    builder.setTitle("Your Current City");


                    builder.setItems(city_array, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int position) {


                            // Labels are padded with two leading spaces, as on the area button.
                            activity_order_header_city_spiner.setText("  " + city_array[position]);
                            city_position = position;
                            // The area shown resets to the first one of the new city
                            area_position = 0;

                            // Shows the first area of the new city, the entry area_position 0 now
                            // points at. Example: switching from Dhaka with area 30 to Khulna
                            // labels the area "  Ahsan ahmed road" and stores 0, well inside
                            // Khulna's list.
                            if (city_array[position].equals("Dhaka")) {
                                activity_order_header_area_spiner.setText("  " + dhaka_array[0]);
                            } else if (city_array[position].equals("Khulna")) {
                                activity_order_header_area_spiner.setText("  " + khulna_array[0]);
                            }

                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                } catch (NullPointerException e) {
                    // A NullPointerException while building the dialog is reported as a toast
                    // instead of ending the activity.
                    Toast.makeText(context, "City Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
        activity_order_header_area_spiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    // Only index 0 of city_array holds "Dhaka", and both sides refer to the same
                    // string literal, so the reference comparison matches exactly when Dhaka is
                    // selected; any other city shows the Khulna list.
                    if (city_array[city_position] == "Dhaka") {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderHeaderActivity.this, AlertDialog.THEME_HOLO_LIGHT);


                        builder.setTitle("Area to Delivery");


                        builder.setItems(dhaka_array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int position) {


                                activity_order_header_area_spiner.setText("  " + dhaka_array[position]);
                                area_position = position;

                                // Re-sets the city label to the first city, Dhaka, which is the
                                // city this branch runs for.
                                activity_order_header_city_spiner.setText("  " + city_array[0]);

                            }
                        });
                        dialog = builder.create();

                        dialog.show();

                    }

                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderHeaderActivity.this, AlertDialog.THEME_HOLO_LIGHT);


                        builder.setTitle("Area to Delivery");


                        // In the Khulna branch only the area label and area_position change; the
                        // city label is left as it is.
                        builder.setItems(khulna_array, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int position) {


                                activity_order_header_area_spiner.setText("  " + khulna_array[position]);
                                area_position = position;

                            }
                        });
                        dialog = builder.create();

                        dialog.show();

                    }
                }

                catch (NullPointerException e) {
                Toast.makeText(context, "Area Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }


        });
        activity_order_header_btn_go_to_order.setOnClickListener(new View.OnClickListener() {
            @Override


            public void onClick(View v) {
                // Reads the city by index at press time, so the static city matches the label last
                // picked.
                city = city_array[city_position];

                try{
                    if (city.equals("Dhaka")) {
                // Example: Dhaka with area_position 3 stores "Banani" before starting
                // OrderMedicineActivity; this activity is not finished, so back returns here.
                area = dhaka_array[area_position];
                        Intent go_to_order = new Intent(OrderHeaderActivity.this, OrderMedicineActivity.class);
                        if (go_to_order != null) {

                            startActivity(go_to_order);
                            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                        }
                }

                else if (city.equals("Khulna")) {
                    // Same steps for Khulna, indexing khulna_array instead.
                    area = khulna_array[area_position];
                    Intent go_to_order = new Intent(OrderHeaderActivity.this, OrderMedicineActivity.class);
                    if (go_to_order != null) {

                        startActivity(go_to_order);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

                    }


                }
            else {
                    // A city name other than the two listed shows the select-area message in the
                    // inherited notification dialog and stays on this screen.
                    mNotificationDialog = new NotificationDialog(OrderHeaderActivity.this, "Error", getResources().getString(R.string.error_select_area), "Ok");
                    mNotificationDialog.show();
                }
            }


                catch (ArrayIndexOutOfBoundsException e) {
                    // Reached when area_position is past the end of the chosen city's list, for
                    // example 30 against Khulna's 26 areas; city has already been stored by then,
                    // but area keeps its previous value.
                    mNotificationDialog = new NotificationDialog(OrderHeaderActivity.this, "Error", getResources().getString(R.string.error_select_area), "Ok");
                    mNotificationDialog.show();

                }

            }
        });

    }


    @Override
    protected void onDestroy() {
        // Passes the root layout to CommonUtils.unbindDrawables before super.onDestroy, while the
        // view tree still exists; a garbage collection is requested afterwards.
        CommonUtils.unbindDrawables(findViewById(R.id.activity_order_header_ll1));
        super.onDestroy();
        System.gc();
    }

    /**
     * Paired with reportActivityStop in onStop, so Google Analytics sees the period this screen is
     * visible.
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
        // A garbage collection is also requested each time the screen stops being visible.
        System.gc();
    }

}
