/*
 * Shows prescriptions as a list in which each header is a prescription with a refill button,
 * followed by rows for its medicines giving serial, name and type. Each entry in listItems has a
 * type that picks the layout and an object that holds the data. Tapping refill opens Test1 and
 * passes the header text as the prescription id.
 */
package com.ralnonor.smartliving.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.activity.Test1;
import com.ralnonor.smartliving.model.HeaderObject;
import com.ralnonor.smartliving.model.ListItemType;
import com.ralnonor.smartliving.model.ListItemObject;
import com.ralnonor.smartliving.model.ListViewItem;

import java.util.ArrayList;

public class MyPrescriptionAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Header and medicine entries in display order. A HEADER_VIEW entry must hold a HeaderObject,
     * and an ITEM_VIEW entry must hold a ListItemObject.
     */
    ArrayList<ListViewItem> listItems;

    public MyPrescriptionAdapter(Activity activity, ArrayList<ListViewItem> listItems) {
        this.activity = activity;
        this.listItems = listItems;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView only passes back convertViews of the same type, so this value must stay below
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
        // Returns the entry's string form, not its header or medicine object.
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

        Object listObject = listItems.get(position).getObject();

        // Only the header and item types are handled, so every item must carry one of them.
        switch (getItemViewType(position)) {
            case ListItemType.HEADER_VIEW:
                final HeaderObject headerObject = (HeaderObject) listObject;
                ViewHolderHeader viewHolderHeader;
                // A non-null convertView here came from the header layout, because view types are
                // reported, so its tag is a ViewHolderHeader.
                if (convertView == null) {
                    viewHolderHeader = new ViewHolderHeader();
                    convertView = inflater.inflate(R.layout.list_item_my_prescription_list_layout1, null);
                    viewHolderHeader.headerNameView = (TextView) convertView.findViewById(R.id.list_item_my_prescription_list_layout1_tv_id);
                    viewHolderHeader.refill = (Button) convertView.findViewById(R.id.list_item_my_prescription_list_layout1_btn_refill);
                    convertView.setTag(viewHolderHeader);

                } else {
                    viewHolderHeader = (ViewHolderHeader) convertView.getTag();
                }

                viewHolderHeader.headerNameView.setText(headerObject.getHeaderName());

                // Set again on every bind so the listener captures this header. A recycled row
                // would otherwise refill the prescription it showed before.
                viewHolderHeader.refill.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, Test1.class);
                        // The text shown in the header is also the id sent on, so the header name
                        // must be the prescription id itself.
                        intent.putExtra("prescriptionId", headerObject.getHeaderName());

                        if (intent != null) {
                            // overridePendingTransition is called straight after startActivity so
                            // the slide animation applies to this launch.
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        }
                    }
                });
                view = convertView;
                break;

            case ListItemType.ITEM_VIEW:
                final ListItemObject listItemObject = (ListItemObject) listObject;
                ViewHolderListItem viewHolderListItem;
                // A recycled row here came from the medicine layout, so its tag is a
                // ViewHolderListItem.
                if (convertView == null) {
                    viewHolderListItem = new ViewHolderListItem();

                    convertView = inflater.inflate(R.layout.list_item_my_prescription_list_layout2, null);

                    viewHolderListItem.listSerialView = (TextView) convertView.findViewById(R.id.test_tv_serial);
                    viewHolderListItem.listNameView = (TextView) convertView.findViewById(R.id.test_tv_med);
                    viewHolderListItem.listTypeView = (TextView) convertView.findViewById(R.id.test_tv_type);
                    convertView.setTag(viewHolderListItem);
                } else {
                    viewHolderListItem = (ViewHolderListItem) convertView.getTag();
                }

                // All three fields are set on every bind, so a recycled row keeps no text from the
                // medicine it showed before.
                viewHolderListItem.listSerialView.setText(listItemObject.getItemSerial());
                viewHolderListItem.listNameView.setText(listItemObject.getItemMedicineName());
                viewHolderListItem.listTypeView.setText(listItemObject.getItemMedicineType());

                view = convertView;
                break;

        }
        return view;
    }

    /**
     * Holds a header row's id text and its refill button, which get a new listener on every bind.
     */
    private static class ViewHolderHeader {
        TextView headerNameView;
        Button refill;
    }

    private static class ViewHolderListItem {
        TextView listSerialView;
        TextView listNameView;
        TextView listTypeView;
    }
}
