/*
 * Lists the medicines queued for an order, each row with a close icon that removes it. The adapter
 * keeps no data of its own: the count, the row text and removal all work directly on
 * OrderMedicineActivity's static JSONArrays. After a removal the list is refreshed so every row is
 * bound again with its new index.
 */
package com.ralnonor.smartliving.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.activity.OrderMedicineActivity;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the order kept in OrderMedicineActivity's static arrays. Row i reads index i of
 * jArrSerial, jArrName, jArrQty and jArrType, so all four must stay the same length and in step;
 * a removal also drops index i of jArrRemarks, which the checkout reads by the same index.
 */
public class ReviewOrderAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;

    public ReviewOrderAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {

        // The row count comes from jArrQty alone, so the other arrays must be at least this long
        // or their text reads fail for the last rows.
        return OrderMedicineActivity.jArrQty.length();
    }

    @Override
    public Object getItem(int location) {
        // Starts as the boxed position, so an index that jArrQty cannot return gives back that
        // Integer instead of the quantity.
        Object object = location;
        try {
            object = OrderMedicineActivity.jArrQty.get(location);
        } catch (JSONException e) {
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Built on first use and then kept for every later bind.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows are reused, but without a holder, so the five views are looked up again on
        // every bind.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item_review_order_layout, null);

        NetworkImageView thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
        TextView title = (TextView) convertView.findViewById(R.id.tv_med);
        TextView qty = (TextView) convertView.findViewById(R.id.tv_qty);
        TextView type = (TextView) convertView.findViewById(R.id.tv_type);
        TextView serial = (TextView) convertView.findViewById(R.id.tv_serial);

        // The close drawable is set as the default image, so the thumbnail works as the remove
        // button.
        thumbNail.setDefaultImageResId(R.drawable.close);
        // position is the index this row had when it was bound. notifyDataSetChanged below binds
        // every row again, so a later tap uses the updated index.
        thumbNail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove this row from every order array
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    OrderMedicineActivity.jArrSerial.remove(position);
                    OrderMedicineActivity.jArrName.remove(position);
                    OrderMedicineActivity.jArrQty.remove(position);
                    OrderMedicineActivity.jArrType.remove(position);
                    OrderMedicineActivity.jArrRemarks.remove(position);
                } else {
                    OrderMedicineActivity.jArrSerial = RemoveJSONArray(
                            OrderMedicineActivity.jArrSerial, position);
                    OrderMedicineActivity.jArrName = RemoveJSONArray(
                            OrderMedicineActivity.jArrName, position);
                    OrderMedicineActivity.jArrQty = RemoveJSONArray(
                            OrderMedicineActivity.jArrQty, position);
                    OrderMedicineActivity.jArrType = RemoveJSONArray(
                            OrderMedicineActivity.jArrType, position);
                    OrderMedicineActivity.jArrRemarks = RemoveJSONArray(
                            OrderMedicineActivity.jArrRemarks, position);
                }


                // Makes ListView call getCount again, which is now one smaller, and rebind the
                // rows that remain.
                notifyDataSetChanged();
            }


        });

        // Set Text
        try {
            // Each read is caught on its own, so a missing index leaves that view's text as it
            // was, which on a recycled row is the earlier row's value.
            serial.setText(OrderMedicineActivity.jArrSerial.getString(position));
        } catch (JSONException e) {
        }
        try {
            title.setText(OrderMedicineActivity.jArrName.getString(position));
        } catch (JSONException e) {
        }
        try {
            qty.setText(OrderMedicineActivity.jArrQty.getString(position));
        } catch (JSONException e) {
        }
        try {
            type.setText(OrderMedicineActivity.jArrType.getString(position));
        } catch (JSONException e) {
        }
        return convertView;
    }

    // Returns a copy of jarray without the element at pos
    public static JSONArray RemoveJSONArray(JSONArray jarray, int pos) {

        // Copies every element except the one at pos. For example, [a, b, c] with pos 1 gives [a,
        // c], and a pos outside 0 to length - 1 gives a full copy.
        JSONArray Njarray = new JSONArray();
        try {
            for (int i = 0; i < jarray.length(); i++) {
                if (i != pos) {
                    Njarray.put(jarray.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Njarray;
    }
}
