/*
 * Feeds a ListView with prescription rows: each RxListModel becomes one inflated row whose eight
 * text fields show the medicine name, the start and end dates, four dose times and a note. Rows
 * are recycled through a ViewHolder stored in the view's tag, so the findViewById lookups run only
 * when a new row has to be inflated. The count, the items and the row contents all come from the
 * list passed to the constructor.
 */
package com.ralnonor.smartliving.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnonor.smartliving.R;
import com.ralnonor.smartliving.model.RxListModel;

import java.util.ArrayList;
import java.util.List;

public class RxAdapter extends BaseAdapter {

	/**
	 * The caller's list itself is stored, not a copy, and getCount, getItem and getView all read
	 * it directly. Changes the caller makes to it appear once notifyDataSetChanged is called.
	 */
	private List<RxListModel> rxListModel = null;
	private ArrayList<RxListModel> arraylist;
	LayoutInflater inflater;
	Context mContext;

	public RxAdapter(Context context, List<RxListModel> rxListModel) {
		mContext = context;
		this.rxListModel = rxListModel;
		inflater = LayoutInflater.from(mContext);
		this.arraylist = new ArrayList<RxListModel>();
		this.arraylist.addAll(rxListModel);
	}

	/**
	 * Holds the row's TextViews, so a recycled row can be refilled without searching its layout
	 * again.
	 */
	public class ViewHolder {
		TextView medicineName;
		TextView startDate;
		TextView endDate;
		TextView medicineDose1;
		TextView medicineDose2;
		TextView medicineDose3;
		TextView medicineDose4;
		TextView noteName;
	}

	@Override
	public int getCount() {
		return rxListModel.size();
	}

	@Override
	public RxListModel getItem(int position) {
		return rxListModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// A null view means no row is available for reuse, so a new one is inflated and its holder
		// is attached with setTag. Otherwise the holder is read back from the tag that was set
		// when that row was first built.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_item_rx_list_layout, null);
			holder.medicineName = (TextView) view
					.findViewById(R.id.list_item_rx_list_tv_rx_name_value);
			holder.startDate = (TextView) view
					.findViewById(R.id.list_item_rx_list_tv_start_date_value);
			holder.endDate = (TextView) view
					.findViewById(R.id.list_item_rx_list_tv_end_date_value);
			holder.medicineDose1 = (TextView) view
					.findViewById(R.id.list_item_rx_list_tv_time1_value);
			holder.medicineDose2 = (TextView) view
					.findViewById(R.id.list_item_rx_list_tv_time2_value);
			holder.medicineDose3 = (TextView) view
					.findViewById(R.id.list_item_rx_list_tv_time3_value);
			holder.medicineDose4 = (TextView) view
					.findViewById(R.id.list_item_rx_list_tv_time4_value);
			holder.noteName = (TextView) view
					.findViewById(R.id.list_item_rx_list_tv_rx_note_value);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Set the results into TextViews
		holder.medicineName.setText(rxListModel.get(position)
				.getMedicineName());
		holder.startDate.setText(rxListModel.get(position).getStartDate());
		holder.endDate.setText(rxListModel.get(position).getEndDate());
		holder.medicineDose1.setText(rxListModel.get(position)
				.getMedicineDose1());
		holder.medicineDose2.setText(rxListModel.get(position)
				.getMedicineDose2());
		holder.medicineDose3.setText(rxListModel.get(position)
				.getMedicineDose3());
		holder.medicineDose4.setText(rxListModel.get(position)
				.getMedicineDose4());
		holder.noteName.setText(rxListModel.get(position).getNoteName());

		// Listen for ListView Item Click
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		return view;
	}
}
