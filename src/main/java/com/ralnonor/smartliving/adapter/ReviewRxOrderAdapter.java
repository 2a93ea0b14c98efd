/*
 * Lists the medicines queued for a prescription order in Test1, each row with a close icon that
 * removes it. The data lives in Test1's static JSONArrays: jArrQty sets the row count, and
 * jArrSerial, jArrName, jArrQty and jArrType share one index per row. Removing a row drops that
 * index from all four arrays and refreshes the list so every row rebinds with its new index.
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
import com.ralnonor.smartliving.activity.Test1;
import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONArray;
import org.json.JSONException;

public class ReviewRxOrderAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;

    public ReviewRxOrderAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {

        // The count follows jArrQty alone, so the other three arrays must keep the same length for
        // every row to get its text.
        return Test1.jArrQty.length();
    }

    @Override
    public Object getItem(int location) {
        // Falls back to the boxed position when jArrQty has no element at this index.
        Object object = location;
        try {
            object = Test1.jArrQty.get(location);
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
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused, but the views are looked up again on every bind because no
        // holder is kept.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item_review_order_layout, null);

        NetworkImageView thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
        TextView title = (TextView) convertView.findViewById(R.id.tv_med);
        TextView qty = (TextView) convertView.findViewById(R.id.tv_qty);
        TextView type = (TextView) convertView.findViewById(R.id.tv_type);
        TextView serial = (TextView) convertView.findViewById(R.id.tv_serial);

        // The close drawable serves as the thumbnail's default image, which makes the thumbnail
        // act as the remove control.
        thumbNail.setDefaultImageResId(R.drawable.close);
        // Captures the position from bind time. notifyDataSetChanged rebinds all rows, so the
        // indices stay current after each removal.
        thumbNail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove this row from every order array
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Test1.jArrSerial.remove(position);
                    Test1.jArrName.remove(position);
                    Test1.jArrQty.remove(position);
                    Test1.jArrType.remove(position);
                } else {
                    Test1.jArrSerial = RemoveJSONArray(Test1.jArrSerial,
                            position);
                    Test1.jArrName = RemoveJSONArray(Test1.jArrName,
                            position);
                    Test1.jArrQty = RemoveJSONArray(Test1.jArrQty,
                            position);
                    Test1.jArrType = RemoveJSONArray(Test1.jArrType,
                            position);
                }


                // Shrinks the list by one, because getCount reads the shortened jArrQty.
                notifyDataSetChanged();
            }


        });

        // Set Text
        try {
            // A missing index is caught per field, so that view keeps whatever text the recycled
            // row had.
            serial.setText(Test1.jArrSerial.getString(position));
        } catch (JSONException e) {
        }
        try {
            title.setText(Test1.jArrName.getString(position));
        } catch (JSONException e) {
        }
        try {
            qty.setText(Test1.jArrQty.getString(position));
        } catch (JSONException e) {
        }
        try {
            type.setText(Test1.jArrType.getString(position));
        } catch (JSONException e) {
        }
        return convertView;
    }

    // Returns a copy of jarray without the element at pos
    public static JSONArray RemoveJSONArray(JSONArray jarray, int pos) {

        // Copies all elements except index pos. For example, [x, y, z] with pos 0 gives [y, z],
        // and an out-of-range pos returns an unchanged copy.
        JSONArray Njarray=new JSONArray();
        try {
            for(int i = 0;i<jarray.length();i++){
                if(i!=pos) {
                    Njarray.put(jarray.get(i));
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return Njarray;
    }
}
