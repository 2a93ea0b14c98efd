/*
 * Shows the tests of one diagnostic report in a list, one row per test with its name, result, unit
 * and reference range. The caller's list is both the row count and the data source, and each row's
 * four TextViews are looked up only once per inflated row, then reused from the row's tag.
 */
package com.ralnonor.smartliving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.model.DiagnosticIndividualResultModel;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticIndividualResultAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy, so getCount, getItem and getView all read
     * whatever that list contains at the time they run.
     */
    private List<DiagnosticIndividualResultModel> resultModels = null;
    private ArrayList<DiagnosticIndividualResultModel> arraylist;

    public DiagnosticIndividualResultAdapter(Context context, List<DiagnosticIndividualResultModel> testNameList) {
        mContext = context;
        resultModels = testNameList;
        inflater = LayoutInflater.from(mContext);
        // A separate copy filled once here, so later additions or removals in the caller's list do
        // not reach it.
        this.arraylist = new ArrayList<DiagnosticIndividualResultModel>();
        this.arraylist.addAll(resultModels);
    }

    /**
     * Caches the four TextViews of one row so findViewById runs only when a row is first inflated,
     * not on every bind.
     */
    public class ViewHolder {
        TextView list_item_diagnostic_report_view_tv_test_name;
        TextView list_item_diagnostic_report_view_tv_test_result;
        TextView list_item_diagnostic_report_view_tv_test_result_unit;
        TextView list_item_diagnostic_report_view_tv_test_result_ref_range;
    }

    @Override
    public int getCount() {
        return resultModels.size();
    }

    @Override
    public DiagnosticIndividualResultModel getItem(int position) {
        return resultModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position itself, so it says nothing stable about the test once the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A null view means ListView has no row to recycle, so a new one is inflated and its
        // holder is built and attached as the tag.
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the row is not attached here; ListView adds it
            // itself.
            view = inflater.inflate(R.layout.list_item_diagnostic_report_view, null);
            // Locate the TextViews in the row layout
            holder.list_item_diagnostic_report_view_tv_test_name = (TextView) view.findViewById(R.id.list_item_diagnostic_report_view_tv_test_name);
            holder.list_item_diagnostic_report_view_tv_test_result = (TextView) view.findViewById(R.id.list_item_diagnostic_report_view_tv_test_result);
            holder.list_item_diagnostic_report_view_tv_test_result_unit = (TextView) view.findViewById(R.id.list_item_diagnostic_report_view_tv_test_result_unit);
            holder.list_item_diagnostic_report_view_tv_test_result_ref_range = (TextView) view.findViewById(R.id.list_item_diagnostic_report_view_tv_test_result_ref_range);
            view.setTag(holder);
        } else {
            // A recycled row already carries the holder set when it was first inflated, so the
            // lookups are skipped.
            holder = (ViewHolder) view.getTag();
        }
        // Set the results into TextViews
        holder.list_item_diagnostic_report_view_tv_test_name.setText(resultModels.get(position).getTestName());
        // All four fields are written on every bind, so a recycled row never keeps text from the
        // test it showed before.
        holder.list_item_diagnostic_report_view_tv_test_result.setText(resultModels.get(position).getTestResult());
        holder.list_item_diagnostic_report_view_tv_test_result_unit.setText(resultModels.get(position).getTestUnit());
        holder.list_item_diagnostic_report_view_tv_test_result_ref_range.setText(resultModels.get(position).getTestRefRange());
        return view;
    }

}
