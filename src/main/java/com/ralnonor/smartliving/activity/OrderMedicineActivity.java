/*
 * Collects a medicine order either as typed rows or as a prescription image, then opens the next
 * screen. Each row is inflated from a layout and kept in both mContainerView and all_view. The
 * proceed handler reads every row's name, quantity, type and remarks into five parallel static
 * JSONArrays, and ProceedActivity reads jArrName from them. TakePhotoActivity.isImageSet decides
 * the path: when it is set, the typed rows are discarded and CheckoutByImageActivity opens
 * instead. initializeArray runs before each fill so the arrays hold only the current attempt, and
 * the home and back actions clear the arrays, the image flag and the stored image path.
 */
package com.ralnonor.smartliving.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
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

public class OrderMedicineActivity extends ParentActivity {
    public static TextView activity_order_medicine_tv_proceed;
    private ImageView activity_order_medicine_take_picture;
    private LinearLayout mContainerView;
    private ImageView activity_order_medicine_tv_add_med_layout;

    /**
     * Labels for the image-source dialog; the dialog's click handler compares the chosen label
     * against these exact strings to set action, so any edit must change both places.
     */
    String action_array[] = { "Take a photo", "Pick up from Gallery" };

    /**
     * Parallel arrays: index k in each holds the serial, name, quantity, type and remarks of the
     * k-th accepted row. They are static so ProceedActivity can read them after this activity
     * starts it.
     */
    public static JSONArray jArrSerial = new JSONArray();
    public static JSONArray jArrName = new JSONArray();
    public static JSONArray jArrQty = new JSONArray();
    public static JSONArray jArrType = new JSONArray();
    public static JSONArray jArrRemarks = new JSONArray();

    public static Boolean isInputByImage = false;
    public static Boolean isInputByText = false;
    /**
     * Image source picked in the dialog: 1 for camera, 2 for gallery, 0 before any pick; it keeps
     * its last value between dialogs.
     */
    public static int action = 0;

    private ArrayAdapter<String> nameAdapter;
    private ArrayAdapter<String> qtyAdapter;

    private AlertDialog dialog;
    /**
     * The row whose name field is currently tracked as empty, or null; see the TextWatcher in
     * inflateEditRow.
     */
    private View mExclusiveEmptyView;
    private ImageView activity_order_medicine_home_btn;
    private Context context;

    /**
     * Every row currently shown in mContainerView, in the order added; the proceed handler walks
     * this list, so each add or remove must be applied to both.
     */
    private List<View> all_view = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordermedecine);
        context = getApplicationContext();

        // ADJUST_PAN pans the window so the focused row field stays visible above the keyboard,
        // instead of resizing the layout.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Get tracker.
        Tracker t = ((AppController) getApplication())
                .getTracker(AppController.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("OrderMedicineActivity");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());


        mContainerView = (LinearLayout) findViewById(R.id.activity_order_medicine_ll13);

        String[] medicineList = getResources().getStringArray(
                R.array.medicinelist);
        // One adapter per suggestion list; every inflated row attaches these same two adapters to
        // its name and quantity fields.
        nameAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, medicineList);

        String[] medicineQtyList = getResources().getStringArray(
                R.array.medicine_qty);
        qtyAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, medicineQtyList);

        // Used by typeSpinnerAdapter; each row loads the same resource array again for its own
        // spinner.
        medicineTypeList = getResources().getStringArray(R.array.medicine_type);
        activity_order_medicine_take_picture = (ImageView) findViewById(R.id.activity_order_medicine_take_picture);
        activity_order_medicine_tv_add_med_layout = (ImageView) findViewById(R.id.activity_order_medicine_tv_add_med_layout);
        activity_order_medicine_tv_proceed = (TextView) findViewById(R.id.activity_order_medicine_tv_proceed);
        activity_order_medicine_home_btn = (ImageView) findViewById(R.id.activity_order_medicine_home_btn);

        activity_order_medicine_home_btn
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrderMedicineActivity.this,
                                MainMenuActivity.class);
                        // CLEAR_TOP closes the activities above an existing MainMenuActivity in
                        // the task instead of stacking another copy on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (intent != null) {
                            // Leaving for the main menu drops any chosen image and typed order, so
                            // the next order starts empty.
                            TakePhotoActivity.isImageSet = false;
                            SessionManager.setStringSetting(
                                    OrderMedicineActivity.this, "KEY_IMAGE_PATH",
                                    null);
                            initializeArray();
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.trans_right_in,
                                    R.anim.trans_right_out);
                        }
                    }
                });

        activity_order_medicine_take_picture
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                OrderMedicineActivity.this,
                                AlertDialog.THEME_HOLO_LIGHT);
                        builder.setTitle("Please Select One Action To Send Image of Your Prescription");
                        builder.setItems(action_array,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int position) {
                                        Intent i = new Intent(
                                                OrderMedicineActivity.this,
                                                TakePhotoActivity.class);

                                        // Matching is on label text: position 0 gives action 1 and
                                        // position 1 gives action 2.
                                        if (action_array[position].equals("Take a photo")) {// Camera
                                            action = 1;
                                        } else if (action_array[position]
                                                .equals("Pick up from Gallery")) {// Gallery
                                            action = 2;
                                        }
                                        // The activity starts for either choice; the source is
                                        // left in the static action field, and no intent extra is
                                        // added.
                                        startActivity(i);
                                    }
                                });

                        dialog = builder.create();
                        dialog.show();
                    }

                });

        activity_order_medicine_tv_add_med_layout
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inflateEditRow(null);
                    }
                });

        // Simulates a click so the screen opens with one row; inflateEditRow(null) makes it the
        // tracked empty row, with its delete button disabled.
        activity_order_medicine_tv_add_med_layout.performClick();
        activity_order_medicine_tv_proceed
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Typed rows are used only when no image is set; a set image takes
                        // priority over anything typed.
                        if (!TakePhotoActivity.isImageSet) {

                            // Clears arrays from an earlier attempt, so a retry after a validation
                            // toast does not append the same rows twice.
                            initializeArray();
                            if (all_view.size() != 0)
                                for (int i = 0; i < all_view.size(); i++) {

                                    AutoCompleteTextView medicineName = (AutoCompleteTextView) all_view
                                            .get(i)
                                            .findViewById(
                                                    R.id.activity_order_medicine_row_et_name_mg);
                                    String medName = medicineName.getText()
                                            .toString();

                                    Spinner medicineType = (Spinner) all_view
                                            .get(i)
                                            .findViewById(
                                                    R.id.activity_order_medicine_row_sp_medicine_type);
                                    // If the user never picked a type, the spinner is still on the
                                    // hint position set in inflateEditRow, so medType holds the
                                    // hint text.
                                    String medType = medicineType
                                            .getSelectedItem().toString();

                                    AutoCompleteTextView medicineQty = (AutoCompleteTextView) all_view
                                            .get(i)
                                            .findViewById(
                                                    R.id.activity_order_medicine_row_et_medicine_qty);
                                    String medQty = medicineQty.getText()
                                            .toString();

                                    EditText medicineRemarks = (EditText) all_view
                                            .get(i)
                                            .findViewById(
                                                    R.id.activity_order_medicine_row_et_remarks);
                                    String medRemarks = medicineRemarks
                                            .getText().toString();

                                    // Rows are checked in order. Row 0 with both fields empty
                                    // stops with a toast, while later empty rows are skipped. A
                                    // missing name or quantity stops, and a complete row is
                                    // appended. Example: rows [A,2], [blank], [B, no qty] give A
                                    // appended, the blank skipped, then a toast at the third row
                                    // with the arrays reset.
                                    if (StringUtils.isNullOrEmpty(medName)
                                            && StringUtils
                                            .isNullOrEmpty(medQty)) {
                                        // Empty rows after the first one are skipped
                                        if (i == 0) {
                                            Toast.makeText(
                                                    OrderMedicineActivity.this,
                                                    "Please Add Medicine Brand Name and Quantity.",
                                                    Toast.LENGTH_LONG).show();
                                            // Resetting before the break leaves jArrName empty,
                                            // which blocks the navigation check after the loop.
                                            initializeArray();
                                            break;
                                        }
                                    } else if (StringUtils
                                            .isNullOrEmpty(medName)) {
                                        Toast.makeText(
                                                OrderMedicineActivity.this,
                                                "Please Type Medicine Brand Name First.",
                                                Toast.LENGTH_LONG).show();
                                        initializeArray();
                                        break;
                                    } else if (StringUtils
                                            .isNullOrEmpty(medQty)) {
                                        Toast.makeText(
                                                OrderMedicineActivity.this,
                                                "Please Specify Corresponding Medicine Quantity.",
                                                Toast.LENGTH_LONG).show();
                                        initializeArray();
                                        break;
                                    } else if (!StringUtils
                                            .isNullOrEmpty(medName) && !StringUtils
                                            .isNullOrEmpty(medQty)) {
                                        try {
                                            if (!StringUtils
                                                    .isNullOrEmpty(medName) && !StringUtils
                                                    .isNullOrEmpty(medQty)) {
                                                // Serial is the row's 1-based position in all_view,
                                                // so skipped rows leave gaps: filled rows 1 and 3
                                                // give serials "1" and "3".
                                                jArrSerial.put("" + (i + 1));
                                                jArrName.put(medName);
                                                jArrQty.put(medQty);
                                                jArrType.put(medType);
                                                jArrRemarks.put(medRemarks);
                                            }
                                        } catch (Exception ex) {
                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    ex.getMessage(),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }

                                }

                            // The first operand implies the second, so this passes whenever at
                            // least one row was accepted.
                            if ((all_view.size() == jArrSerial.length() && jArrName
                                    .length() != 0)
                                    || jArrName.length() > 0) {

                                // Marks the order as typed before ProceedActivity opens with the
                                // filled arrays.
                                isInputByText = true;
                                Intent intent = new Intent(
                                        OrderMedicineActivity.this,
                                        ProceedActivity.class);
                                if (intent != null) {
                                    TakePhotoActivity.isImageSet = false;
                                    startActivity(intent);

                                    overridePendingTransition(
                                            R.anim.trans_left_in,
                                            R.anim.trans_left_out);
                                }

                            }
                        } else {

                            if (TakePhotoActivity.isImageSet) {
                                // The image path goes on alone: clearing the arrays drops any rows
                                // typed on this screen.
                                initializeArray();
                                isInputByImage = true;
                                Intent intent = new Intent(
                                        OrderMedicineActivity.this,
                                        CheckoutByImageActivity.class);
                                if (intent != null) {
                                    // Clearing the flag means that returning to this screen falls
                                    // back to typed entry unless a new image is set.
                                    TakePhotoActivity.isImageSet = false;
                                    startActivity(intent);
                                    overridePendingTransition(
                                            R.anim.trans_left_in,
                                            R.anim.trans_left_out);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Please Enter Medicine Name, Quantity and Type.",
                                        Toast.LENGTH_LONG).show();

                            }
                        }

                    }
                });
    }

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

    @Override
    public void onBackPressed() {
        // Back clears the same state as the home button, so an abandoned order leaves no image or
        // rows behind.
        TakePhotoActivity.isImageSet = false;
        SessionManager.setStringSetting(OrderMedicineActivity.this,
                "KEY_IMAGE_PATH", null);
        initializeArray();
        super.onBackPressed();
    }

    /**
     * Removes the row containing v, taken as v's direct parent, from both the container and
     * all_view. A row with an empty name has a non-clickable delete button, so a touch cannot
     * remove it this way.
     */
    public void onDeleteClicked(View v) {
        mContainerView.removeView((View) v.getParent());
        all_view.remove(v.getParent());
    }

    SpinnerAdapter adapter;
    public String[] medicineTypeList;
    private LayoutInflater mInflator;
    private TextView text;
    private boolean selected;
    /**
     * Item count reported by typeSpinnerAdapter.
     */
    private int count =12;

    /**
     * Builds one order row: it attaches the suggestion adapters, sets the type spinner to show a
     * hint, installs the empty-name tracking, and appends the row to both mContainerView and
     * all_view. A non-empty name pre-fills the name field. A null or empty name makes this row the
     * tracked empty row with delete disabled; the reference to any earlier empty row is
     * overwritten without removing that row.
     */
    private void inflateEditRow(String name) {
        View rowView = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.activity_order_medicine_row, null);

        final Button deleteButton = (Button) rowView
                .findViewById(R.id.activity_order_medicine_row_delete);

        final AutoCompleteTextView medicineName = (AutoCompleteTextView) rowView
                .findViewById(R.id.activity_order_medicine_row_et_name_mg);
        medicineName.setAdapter(nameAdapter);

        final AutoCompleteTextView medicineQty = (AutoCompleteTextView) rowView
                .findViewById(R.id.activity_order_medicine_row_et_medicine_qty);
        medicineQty.setAdapter(qtyAdapter);

        String[] medTypeArray = getResources().getStringArray(
                R.array.medicine_type);
        // Copied into an ArrayList because Arrays.asList is fixed-size, and the adapter's add
        // below would throw UnsupportedOperationException on it.
        ArrayList<String> list = new ArrayList<String>(Arrays
                .asList(medTypeArray));

        Spinner spinnerMedicienType = (Spinner) rowView
                .findViewById(R.id.activity_order_medicine_row_sp_medicine_type);

        MyCustomSpinnerAdapter adapterSpinner = new MyCustomSpinnerAdapter(
                this, R.layout.custom_dropdown_spinner, list);
        // The hint goes in as the last item. The adapter's getCount hides it from the dropdown, so
        // selecting index getCount() shows it. Example: 4 types plus the hint make 5 items;
        // getCount returns 4, and selection 4 is the hint.
        adapterSpinner.add("Medicine Type");
        spinnerMedicienType.setAdapter(adapterSpinner);
        spinnerMedicienType.setSelection(adapterSpinner.getCount());

        if (name != null && !name.isEmpty()) {
            medicineName.setText(name);
        } else {
            mExclusiveEmptyView = rowView;
            deleteButton.setTextColor(getResources().getColor(R.color.c8));
            deleteButton.setClickable(false);
        }

        // Keeps at most one row with an empty name. When this row's name becomes empty, any other
        // row tracked as empty is removed from the container and from all_view, and this row becomes
        // the tracked one.
        // An empty row's delete button is greyed out and not clickable.
        medicineName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    deleteButton.setTextColor(getResources().getColor(
                            R.color.c8));
                    deleteButton.setClickable(false);

                    // Example: row 1 has name "A" and row 2 is blank and tracked; clearing row 1
                    // removes row 2, and row 1 becomes the tracked row.
                    if (mExclusiveEmptyView != null
                            && mExclusiveEmptyView != rowView) {
                        mContainerView.removeView(mExclusiveEmptyView);
                        all_view.remove(mExclusiveEmptyView);
                    }
                    mExclusiveEmptyView = rowView;
                } else {

                    // Untracks only when this row was the tracked one, so typing in a row does not
                    // affect another empty row's tracking.
                    if (mExclusiveEmptyView == rowView) {
                        mExclusiveEmptyView = null;
                    }
                    deleteButton.setTextColor(getResources()
                            .getColor(R.color.red));
                    deleteButton.setClickable(true);

                }
            }
        });


        all_view.add(rowView);

        // Appending at the end keeps the container's order the same as all_view's, which is the
        // order that gives the serials.
        mContainerView.addView(rowView, mContainerView.getChildCount());
    }

    /**
     * Replaces all five static arrays with new empty instances; code that kept a reference to an
     * old array still sees its old contents.
     */
    private void initializeArray() {
        jArrName = new JSONArray();
        jArrQty = new JSONArray();
        jArrType = new JSONArray();
        jArrSerial = new JSONArray();
        jArrRemarks = new JSONArray();
    }

    /**
     * ArrayAdapter keeps the list it is given, so objectsList and the adapter share one list, and
     * add() appends to the list that getCustomView reads. Dropdown rows use
     * custom_dropdown_spinner with trimmed text.
     */
    private class MyCustomSpinnerAdapter extends ArrayAdapter<String> {
        private ArrayList<String> objectsList = new ArrayList<String>();

        public MyCustomSpinnerAdapter(Context context, int textViewResourceId,
                                      ArrayList objects) {
            super(context, textViewResourceId, objects);
            objectsList = objects;
        }

        @Override
        public View getDropDownView(final int position, View convertView,
                                    ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            // Example: 5 stored items give 4, hiding the trailing hint; an empty list stays 0
            // instead of going to -1.
            return count > 0 ? count - 1 : count;// hides the last item (the hint)
        }

        public View getCustomView(int position, View convertView,
                                  ViewGroup parent) {

            // A new view is inflated on every call and convertView is not reused.
            LayoutInflater inflater = getLayoutInflater();
            View rowView = inflater.inflate(R.layout.custom_dropdown_spinner,
                    parent, false);
            final TextView textView = (TextView) rowView
                    .findViewById(R.id.custom_spinner_tv);
            String tvString = objectsList.get(position);
            textView.setText(tvString.trim());

            return rowView;
        }

    }

    /**
     * Both callbacks are empty, so a selection has no effect here.
     */
    private AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, final View view,
                                   int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    /**
     * Any touch sets selected, so typeSpinnerAdapter's closed view switches from the placeholder
     * text to the real item, and notifyDataSetChanged redraws it. Returning false lets the spinner
     * still handle the touch.
     */
    private View.OnTouchListener typeSpinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            selected = true;
            ((BaseAdapter) typeSpinnerAdapter).notifyDataSetChanged();
            return false;
        }
    };

    private String TAG = "SpinnerHint";
    /**
     * Reports count items and reads medicineTypeList by position. The closed view shows
     * placeholder text until selected is true. It inflates through mInflator, so mInflator and
     * medicineTypeList must be set before a spinner asks this adapter for views.
     */
    private SpinnerAdapter typeSpinnerAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int index) {
            return medicineTypeList[index];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            // Reuses a recycled view when one is given and inflates only when none exists.
            if (view == null)
                view = mInflator.inflate(R.layout.row_spinner, null);
            // Stored in the shared text field, which afterwards refers to whichever view was built
            // last.
            text = (TextView) view.findViewById(R.id.spinnerTarget);
            if (!selected) {
                text.setText("Please select a value");
            } else {
                text.setText(medicineTypeList[i]);
            }
            return view;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewgroup) {
            if (view == null)
                view = mInflator.inflate(
                        android.R.layout.simple_spinner_dropdown_item, null);
            text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(medicineTypeList[i]);
            return view;
        }
    };
    private Spinner typeSpinner;
}
