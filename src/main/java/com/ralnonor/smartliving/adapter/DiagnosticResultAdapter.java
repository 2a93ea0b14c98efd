/*
 * Shows diagnostic reports as a list of date headers with test rows under them. Each entry in
 * listItems carries a type and an object: headers show a date, and items show a serial number and
 * a test name. Tapping the result text opens a details screen. Tapping the name opens a
 * single-test list, but only when the from flag is true. Both taps find their data in a separate
 * flat list of report models, through the index each item model stores, not through the row
 * position.
 */
package com.ralnonor.smartliving.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.activity.DiagnosticResultDetailsActivity;
import com.ralnonor.smartliving.activity.DiagnosticResultSingleListActivity;
import com.ralnonor.smartliving.model.DiagnosticReportModel;
import com.ralnonor.smartliving.model.HeaderObject;
import com.ralnonor.smartliving.model.ListItemType;
import com.ralnonor.smartliving.model.ListViewItem;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticResultAdapter extends BaseAdapter {
    /**
     * Decides only whether tapping the test name opens the single-test list. When it is false,
     * that tap does nothing, but the result tap still works.
     */
    private Boolean from;
    Activity activity;
    /**
     * Mixed header and item entries in display order. Each entry's type picks the layout, and its
     * object must be a HeaderObject or a DiagnosticReportModel to match.
     */
    ArrayList<ListViewItem> listItems;
    /**
     * Flat list of reports that the click handlers index with the item's stored position to fill
     * the intent extras.
     */
    private List<DiagnosticReportModel> diagnosticReportModels = null;

    public DiagnosticResultAdapter(Activity activity, ArrayList<ListViewItem> listItems, List<DiagnosticReportModel> arrayList, Boolean from) {
        this.activity = activity;
        this.listItems = listItems;
        this.diagnosticReportModels = arrayList;
        this.from = from;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView uses this value to recycle only rows of the same type, so it must stay below
        // the count of 2 given below.
        return listItems.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public String getItem(int position) {
        // Returns the entry's string form, not the header or report object.
        return listItems.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        View view = null;

        LayoutInflater inflater = activity.getLayoutInflater();

        // Cast below according to the entry's type, so a type that does not match its object fails
        // with a ClassCastException.
        Object listObject = listItems.get(position).getObject();

        // Only the header and item types are handled, so every item in listItems must carry one of them.
        switch (getItemViewType(position)) {
            case ListItemType.HEADER_VIEW:
                final HeaderObject headerObject = (HeaderObject) listObject;
                ViewHolderHeader viewHolderHeader;
                // Because view types are reported, a non-null convertView here was built from the
                // header layout and carries a ViewHolderHeader tag.
                if (convertView == null) {
                    viewHolderHeader = new ViewHolderHeader();
                    convertView = inflater.inflate(R.layout.list_item_diagnostic_report_layout1, null);
                    viewHolderHeader.listDateView = (TextView) convertView.findViewById(R.id.list_item_diagnostic_report_layout1_tv_date);
                    convertView.setTag(viewHolderHeader);

                } else {
                    viewHolderHeader = (ViewHolderHeader) convertView.getTag();
                }

                viewHolderHeader.listDateView.setText(headerObject.getHeaderName());
                view = convertView;
                break;

            case ListItemType.ITEM_VIEW:
                final DiagnosticReportModel listItemObject = (DiagnosticReportModel) listObject;
                ViewHolderListItem viewHolderListItem;
                // As with headers, a recycled row here always comes from the item layout, so its
                // tag is a ViewHolderListItem.
                if (convertView == null) {
                    viewHolderListItem = new ViewHolderListItem();

                    convertView = inflater.inflate(R.layout.list_item_diagnostic_report_layout2, null);

                    viewHolderListItem.listSerialView = (TextView) convertView.findViewById(R.id.list_item_diagnostic_report_layout2_tv_serial);
                    viewHolderListItem.listNameView = (TextView) convertView.findViewById(R.id.list_item_diagnostic_report_layout2_tv_test_name);
                    viewHolderListItem.listResultView = (TextView) convertView.findViewById(R.id.list_item_diagnostic_report_layout2_tv_result);
                    convertView.setTag(viewHolderListItem);
                } else {
                    viewHolderListItem = (ViewHolderListItem) convertView.getTag();
                }

                viewHolderListItem.listSerialView.setText(listItemObject.getItemSerial());
                viewHolderListItem.listNameView.setText(listItemObject.getDiagnosticTestName());

                // Listeners are set again on every bind, so each one captures the report now shown
                // in this row, not the one it showed before recycling.
                viewHolderListItem.listNameView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (from) {
                            Intent intent = new Intent(activity, DiagnosticResultSingleListActivity.class);
                            // If DiagnosticResultSingleListActivity is already in the back stack,
                            // the activities above it are finished and that instance is brought to
                            // the front instead of stacking a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The model's stored index, not the adapter position, picks the entry
                            // in diagnosticReportModels. The two differ because header rows take
                            // adapter positions: a first header at row 0 puts the first report at
                            // row 1.
                            int position = listItemObject.getPosition();
                            Log.e("Position", position + "");
                            intent.putExtra("testId", diagnosticReportModels.get(position).getTestId());
                            intent.putExtra("testName", diagnosticReportModels.get(position).getDiagnosticTestName());
                            if (intent != null) {
                                activity.startActivity(intent);
                                // Must come right after startActivity so the slide-in animation
                                // applies to this launch.
                                activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                            }
                        }

                    }
                });
                // This handler does not check from, so the details screen opens from any list.
                viewHolderListItem.listResultView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(activity, DiagnosticResultDetailsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        int position = listItemObject.getPosition();
                        Log.e("Position", position + "");
                        // These extra keys are the names the details activity has to read. The
                        // values all come from the flat report list at the stored index.
                        intent.putExtra("invoiceId", diagnosticReportModels.get(position).getInvoiceId());

                        intent.putExtra("bedNo", diagnosticReportModels.get(position).getBedNo());
                        intent.putExtra("patientAge", diagnosticReportModels.get(position).getPatientAge());
                        intent.putExtra("deliveryDate", diagnosticReportModels.get(position).getDeliveryDate());
                        intent.putExtra("diagnosticDate", diagnosticReportModels.get(position).getDiagnosticDate());
                        intent.putExtra("patientName", diagnosticReportModels.get(position).getPatientName());
                        intent.putExtra("patientGender", diagnosticReportModels.get(position).getPatientGender());
                        intent.putExtra("specimen", diagnosticReportModels.get(position).getSpecimen());
                        intent.putExtra("sampleType", diagnosticReportModels.get(position).getSampleType());
                        intent.putExtra("deviceName", diagnosticReportModels.get(position).getDeviceName());
                        intent.putExtra("refBy", diagnosticReportModels.get(position).getRefBy());

                        intent.putExtra("testId", diagnosticReportModels.get(position).getTestId());
                        intent.putExtra("testName", diagnosticReportModels.get(position).getDiagnosticTestName());

                        if (intent != null) {
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }

                    }
                });
                view = convertView;
                break;
        }

        return view;
    }

    /**
     * Holds the date TextView of a header row.
     */
    private static class ViewHolderHeader {
        TextView listDateView;
    }

    /**
     * Holds the serial, name and result views of a test row. The result view is only used as a
     * click target.
     */
    private static class ViewHolderListItem {
        TextView listSerialView;
        TextView listNameView;
        TextView listResultView;
    }
}
