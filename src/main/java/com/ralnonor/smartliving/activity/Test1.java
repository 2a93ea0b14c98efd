/*
 * Builds an editable list of medicine rows for an order, optionally prefilled from a chosen
 * prescription, then copies the rows into shared static JSON arrays and opens Test2 for review.
 * onCreate sets up the name and quantity autocomplete adapters, adds prescription rows through
 * inflateEditRow, and wires the home, add and proceed buttons. Each row's root view is kept in
 * all_view, which the proceed handler walks in order to validate and copy name, quantity, type and
 * remarks into the jArr* arrays. A text watcher on each row's name tracks one blank row through
 * mExclusiveEmptyView and removes it when another row's name is cleared. The arrays are static so
 * the next activity can read them; home, back and each proceed press replace them with empty ones
 * first.
 */
package com.ralnonor.smartliving.activity;

import android.app.AlertDialog;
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
import com.ralnonor.smartliving.utility.SessionManager;
import com.ralnonor.smartliving.utility.StringUtils;
import com.ralnonor.smartliving.volley.AppController;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/*
 * @desc Activity to order medicine
 * */

public class Test1 extends ParentActivity {
    public static TextView activity_test_one_tv_proceed;
    /**
     * Parallel arrays indexed by accepted row: entry k in each holds the serial, name, quantity,
     * type and remarks of the same medicine. They are static so Test2 can read them, and they are
     * replaced rather than cleared by initializeArray and the home button.
     */
    public static JSONArray jArrSerial = new JSONArray();
    public static JSONArray jArrName = new JSONArray();
    public static JSONArray jArrQty = new JSONArray();
    public static JSONArray jArrType = new JSONArray();
    public static JSONArray jArrRemarks = new JSONArray();
    public static int action = 0;
    /**
     * Static, so it keeps the last value across launches when the intent carries no extras; rows
     * whose prescription id matches it are prefilled.
     */
    public static int prescriptionId = 0;
    private ImageView activity_test_one_home_btn;
    private ImageView  activity_test_one_tv_add_med_layout;
    private ArrayAdapter<String> adapter;
    private AutoCompleteTextView autoComplete;
    private EditText et_1;
    private TextView serial;
    private Spinner type;
    private EditText et_2;
    int counter = 0;
    int c = 1000;
    String[] medTypeArray = {"Box", "Tab", "Cap", "Inj", "Syp", "Sus", "Sup", "Inh", "Neb", "Crm", "Gel", "Lot", "Drp"};
    /**
     * Root views of the rows in the order they were added; the proceed handler reads fields from
     * them, so deleting or removing a row must drop it here as well as from the container.
     */
    private List<View> all_view = new ArrayList<View>();
    private List<AutoCompleteTextView> all_autocomplete = new ArrayList<AutoCompleteTextView>();
    private List<EditText> all_et_2 = new ArrayList<EditText>();
    private List<Spinner> all_spinner = new ArrayList<Spinner>();
    private ArrayAdapter<String> nameAdapter, qtyAdapter;
    private Context context;
    private AlertDialog dialog;
    /**
     * The blank row currently tracked for removal; set when a row is created empty or its name is
     * cleared, reset to null when that row gets a name.
     */
    private View mExclusiveEmptyView;
    private LinearLayout mContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_one);
        context = getApplicationContext();

        // Pans the window instead of resizing it, so the focused row field stays visible above the
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //Google Analytics
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName(Test1.class.getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());

        //Get the medicine list array
        String[] medicineList = getResources().getStringArray(R.array.medicinelist);
        // Shared by every row's name field, so each new row gets suggestions from the same
        // medicine list resource.
        nameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, medicineList);

        //Get the medicine Qty list array
        String[] medicineQtyList = getResources().getStringArray(R.array.medicine_qty);
        qtyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, medicineQtyList);

        mContainerView = (LinearLayout) findViewById(R.id.activity_test_one_ll13);
        activity_test_one_tv_add_med_layout = (ImageView) findViewById(R.id.activity_test_one_tv_add_med_layout);
        activity_test_one_tv_proceed = (TextView) findViewById(R.id.activity_test_one_tv_proceed);
        activity_test_one_home_btn = (ImageView) findViewById(R.id.activity_test_one_home_btn);

        // START FOR EDIT PRESCRIPTION
        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b != null) {
            String j = (String) b.get("prescriptionId");
            // The extra is read as a String and parsed; a null or non-numeric value makes
            // Integer.valueOf throw a NumberFormatException here.
            prescriptionId = Integer.valueOf(j);
        }
        // END



        activity_test_one_home_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Intent intent = new Intent(Test1.this, MainMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (intent != null) {

                    // Clears the stored image path and the order arrays so a later order starts
                    // empty.
                    SessionManager.setStringSetting(Test1.this, "KEY_IMAGE_PATH", null);
                    jArrName = new JSONArray();
                    jArrQty = new JSONArray();
                    jArrType = new JSONArray();
                    jArrSerial = new JSONArray();
                    jArrRemarks = new JSONArray();

                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                }

            }
        });


        activity_test_one_tv_add_med_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds a blank row: null name and quantity make inflateEditRow treat it as the
                // tracked empty row with a disabled delete button, and type 0 is not applied
                // because the spinner stays on the hint.
                inflateEditRow(null, //Medicine Name
                        null, //Medicine Qty
                        0,  //Medicine Type
                        null //Medicine Remarks
                );
            }
        });

        //Inflate a row for each medicine of the selected prescription

        for (int j = 0; j < MyRxListShowActivity.totalNumberOfRow; j++) {
            Log.e("Pres Id", MyRxListShowActivity.prescriptionList.get(j).getPrescriptionId());
            Log.e("Pres Id Clicked", prescriptionId + "");

            if (Integer.valueOf(MyRxListShowActivity.prescriptionList.get(j).getPrescriptionId()) == prescriptionId) {
                String[] medicineTypeList = getResources().getStringArray(R.array.medicine_type);
                String nameOfSekectedType = MyRxListShowActivity.prescriptionList.get(j).getMedicineType();
                // Index of the stored type name in the medicine_type resource; the loop keeps the
                // last match, and with no match the index stays 0, the first type.
                int id = 0;
                for (int k = 0; k < medicineTypeList.length; k++) {
                    if (medicineTypeList[k].equals(nameOfSekectedType)) {
                        id = k;
                    }
                }

                Log.e("Pres Name", MyRxListShowActivity.prescriptionList.get(j).getMedicineName());
                // Quantity is always prefilled as "10", so the row is filled only when the stored
                // name is non-empty; an entry with an empty name falls into the blank-row branch.
                inflateEditRow(MyRxListShowActivity.prescriptionList.get(j).getMedicineName(), //Medicine Name
                        "10", //Medicine Qty
                        id,  //Medicine Type
                        MyRxListShowActivity.prescriptionList.get(j).getMedicineRemarks() //Medicine Remarks
                );
            }

        }


        //Process after try to add values in the array
        activity_test_one_tv_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets the arrays before collecting, so pressing proceed again rebuilds them
                // instead of appending a second copy of every row.
                initializeArray();
                if (all_view.size() != 0) {

                    for (int i = 0; i < all_view.size(); i++) {
                        AutoCompleteTextView medicineName = (AutoCompleteTextView) all_view.get(i).findViewById(R.id.activity_order_medicine_row_et_name_mg);
                        String medName = medicineName.getText().toString();

                        Spinner medicineType = (Spinner) all_view.get(i).findViewById(R.id.activity_order_medicine_row_sp_medicine_type);
                        String medType = medicineType.getSelectedItem().toString();

                        AutoCompleteTextView medicineQty = (AutoCompleteTextView) all_view.get(i).findViewById(R.id.activity_order_medicine_row_et_medicine_qty);
                        String medQty = medicineQty.getText().toString();


                        EditText medicineRemarks = (EditText) all_view.get(i).findViewById(R.id.activity_order_medicine_row_et_remarks);
                        String medRemarks = medicineRemarks.getText().toString();

                        // A row with both fields empty is an error only when it is the first row;
                        // later fully blank rows are skipped, so serials follow row position, e.g.
                        // rows 1 and 3 filled with row 2 blank give serials "1" and "3".
                        if (StringUtils.isNullOrEmpty(medName) && StringUtils.isNullOrEmpty(medQty)) {

                            if (i == 0) {
                                Toast.makeText(Test1.this, "Please Add Medicine Brand Name and Quantity.", Toast.LENGTH_LONG).show();
                                initializeArray();
                                // Setting i past the end stops the loop after this pass; the
                                // arrays were just emptied, so the final check fails and Test2 is
                                // not opened.
                                i = all_view.size() + 1;
                            }
                        } else if (StringUtils.isNullOrEmpty(medName)) {

                            Toast.makeText(Test1.this, "Please Type Medicine Brand Name First.", Toast.LENGTH_LONG).show();
                            initializeArray();
                            i = all_view.size() + 1;
                        } else if (StringUtils.isNullOrEmpty(medQty)) {

                            Toast.makeText(Test1.this, "Please Specify Corresponding Medicine Quantity.", Toast.LENGTH_LONG).show();
                            initializeArray();
                            i = all_view.size() + 1;
                        } else if (!StringUtils.isNullOrEmpty(medName) && !StringUtils.isNullOrEmpty(medQty)) {
                            try {
                                if (!StringUtils.isNullOrEmpty(medName) && !StringUtils.isNullOrEmpty(medQty)) {
                                    // The serial is the 1-based row position as a string, not the
                                    // count of accepted rows.
                                    jArrSerial.put(i + 1 + "");
                                    jArrName.put(medName);
                                    jArrQty.put(medQty);
                                    jArrType.put(medType);
                                    jArrRemarks.put(medRemarks);
                                }
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                }

                // Because && binds tighter than ||, the condition is true whenever jArrName has at
                // least one entry; each validation error empties it, so Test2 opens only after a
                // full pass that accepted at least one row.
                if (all_view.size() == jArrSerial.length() && jArrName.length() != 0 || jArrName.length() > 0) {
                    Intent intent = new Intent(Test1.this, Test2.class);
                    if (intent != null) {
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    }
                }
            }
        });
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

    @Override
    public void onBackPressed() {

        // Back clears the image path and arrays the same way as the home button, so returning
        // later begins with no collected rows.
        SessionManager.setStringSetting(this, "KEY_IMAGE_PATH", null);
        initializeArray();
        super.onBackPressed();
    }

    /**
     * Inflates one row, binds the shared adapters and a type spinner, fills it when both medName
     * and medQty are non-empty and otherwise makes it the tracked blank row, then appends it to
     * all_view and the container.
     */
    private void inflateEditRow(String medName, String medQty, int medType, String medRemarks) {

        // Log rejects a null message, and empty rows are added with null values
        Log.e("Medicine Name : ", String.valueOf(medName));
        Log.e("Medicine Qty : ", String.valueOf(medQty));
        Log.e("Medicine Type : ", medType + "");

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because it is added to mContainerView at the end of this
        // method.
        final View rowView = inflater.inflate(R.layout.activity_order_medicine_row, null);

        final Button deleteButton = (Button) rowView.findViewById(R.id.activity_order_medicine_row_delete);

        final AutoCompleteTextView medicineName = (AutoCompleteTextView) rowView.findViewById(R.id.activity_order_medicine_row_et_name_mg);
        medicineName.setAdapter(nameAdapter);

        final AutoCompleteTextView medicineQty = (AutoCompleteTextView) rowView.findViewById(R.id.activity_order_medicine_row_et_medicine_qty);
        medicineQty.setAdapter(qtyAdapter);

        final EditText medicineRemarks = (EditText) rowView.findViewById(R.id.activity_order_medicine_row_et_remarks);

        // Wrapped in an ArrayList because the spinner adapter appends the hint to the list it is
        // given, which a fixed-size Arrays.asList list would reject; each row gets its own copy.
        String medTypeArray[] = getResources().getStringArray(R.array.medicine_type);
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(medTypeArray));

        final Spinner spinnerMedicienType = (Spinner) rowView.findViewById(R.id.activity_order_medicine_row_sp_medicine_type);

        MyCustomSpinnerAdapter adapterSpinner = new MyCustomSpinnerAdapter(this, R.layout.custom_dropdown_spinner, list);
        adapterSpinner.add("Medicine Type");
        spinnerMedicienType.setAdapter(adapterSpinner);
        // getCount hides the hint, so it equals the hint's index: with n types the hint sits at
        // index n and getCount returns n, leaving the spinner on "Medicine Type".
        spinnerMedicienType.setSelection(adapterSpinner.getCount());

        if (medName != null && !medName.isEmpty() && medQty != null && !medQty.isEmpty()) {

            medicineName.setText(medName);
            medicineName.setSelection(medicineName.getText().length());

            medicineQty.setText(medQty);
            medicineQty.setSelection(medicineQty.getText().length());

            spinnerMedicienType.setSelection(medType);

            medicineRemarks.setText(medRemarks);
            medicineRemarks.setSelection(medicineRemarks.getText().length());

        } else {
            // The tracked reference moves to this new row; any earlier blank row is no longer
            // tracked.
            mExclusiveEmptyView = rowView;
            deleteButton.setTextColor(getResources().getColor(R.color.c8));
            // Delete stays disabled while the name is empty; the watcher enables it once text is
            // typed.
            deleteButton.setClickable(false);
        }

        medicineName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(android.text.Editable s) {
                // Runs after every edit of the name: an empty result disables delete and makes
                // this row the tracked blank one, a non-empty result releases the tracking and
                // enables delete.
                if (s.toString().isEmpty()) {

                    deleteButton.setTextColor(getResources().getColor(R.color.c8));
                    deleteButton.setClickable(false);

                    // Only one blank row is kept. When a row's name is cleared, any other tracked
                    // blank row is removed from the container and from all_view.
                    if (mExclusiveEmptyView != null && mExclusiveEmptyView != rowView) {
                        mContainerView.removeView(mExclusiveEmptyView);
                        all_view.remove(mExclusiveEmptyView);
                    }
                    mExclusiveEmptyView = rowView;
                } else {
                    // Tracking is dropped only if it points at this row, so typing in one row
                    // leaves another tracked blank row in place.
                    if (mExclusiveEmptyView == rowView) {
                        mExclusiveEmptyView = null;
                    }
                    deleteButton.setTextColor(getResources().getColor(R.color.red));
                    deleteButton.setClickable(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        all_view.add(rowView);
        // Appending at getChildCount keeps the container order the same as all_view, whose order
        // sets the serials.
        mContainerView.addView(rowView, mContainerView.getChildCount());
    }

    /**
     * Removes the row holding the clicked view from both the container and all_view; it only works
     * when v's parent is a row root added by inflateEditRow.
     */
    public void onDeleteClicked(View v) {
        mContainerView.removeView((View) v.getParent());
        all_view.remove(v.getParent());
    }


    /**
     * New empty arrays replace the static fields; Test2 reads the fields, so it sees whichever
     * instances are current.
     */
    private void initializeArray() {
        jArrName = new JSONArray();
        jArrQty = new JSONArray();
        jArrType = new JSONArray();
        jArrSerial = new JSONArray();
        jArrRemarks = new JSONArray();
    }


    /**
     * Spinner adapter for the type list that draws drop-down rows from custom_dropdown_spinner and
     * hides its last item, the hint added in inflateEditRow.
     */
    private class MyCustomSpinnerAdapter extends ArrayAdapter<String> {

        private ArrayList<String> objectsList = new ArrayList<>();

        public MyCustomSpinnerAdapter(Context context, int spinner_row, ArrayList objectsList) {
            super(context, spinner_row, objectsList);
            // Keeps the same list the base adapter holds, so getCustomView also sees the hint
            // appended by add.
            this.objectsList = objectsList;
        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }


        public View getCustomView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater inflater = getLayoutInflater();
            // A new view is inflated on every call; convertView is not reused.
            View rowView = inflater.inflate(R.layout.custom_dropdown_spinner, parent, false);

            TextView textView = (TextView) rowView.findViewById(R.id.custom_spinner_tv);

            // Text is trimmed before display, so resource entries with surrounding spaces show
            // without them.
            textView.setText(objectsList.get(position).trim());

            return rowView;
        }

        // The last item is the "Medicine Type" hint, hidden from the list
        @Override
        public int getCount() {
            int count = super.getCount();
            return count > 0 ? count - 1 : count;
        }
    }


}
