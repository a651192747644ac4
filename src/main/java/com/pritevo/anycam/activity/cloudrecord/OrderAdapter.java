/*
 * Lists CloudRentInfo entries as cells that show a name and a rent, and tracks one selected entry
 * through each item's state field. seletedPosition marks the chosen item and refreshes the view.
 * getView then picks the background and text colour from that state, unless the adapter was built
 * display-only, which draws every cell alike.
 */
package com.pritevo.anycam.activity.cloudrecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritevo.anycam.R;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor replaces this list with the caller's list, so the adapter reads and changes
	 * the caller's items, not a copy.
	 */
	ArrayList<CloudRentInfo> datas = new ArrayList<CloudRentInfo>();
	
	/**
	 * When true, getView ignores each item's state and draws every cell with the shap_combo_gr
	 * background and black text.
	 */
	private boolean onlyShow = false;

	public OrderAdapter(Context mContext, ArrayList<CloudRentInfo> datas,
			boolean onlyShow) {
		this.mContext = mContext;
		this.datas = datas;
		this.onlyShow = onlyShow;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	/**
	 * Sets state 1 on the item at position and 0 on every other item, so at most one item is
	 * selected. A position outside 0..size-1 clears them all.
	 */
	public void seletedPosition(int position) {

		int count = datas.size();
		for (int i = 0; i < count; i++) {

			CloudRentInfo cloudPackageInfo = datas.get(i);

			if (i == position) {
				cloudPackageInfo.setState(1);

			} else {
				cloudPackageInfo.setState(0);
			}

		}
		notifyDataSetChanged();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so the root layout parameters from the XML are not
			// applied at this point.
			convertView = inflater
					.inflate(R.layout.layout_order_item, null);
			holder = new ViewHolder();
			holder.txtPrice = (TextView) convertView.findViewById(R.id.txt_rent);
			holder.txtDays = (TextView) convertView.findViewById(R.id.txt_days);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CloudRentInfo cloudPackageInfo = (CloudRentInfo) getItem(position);

		holder.txtDays.setText(cloudPackageInfo.getName());
		holder.txtPrice.setText(cloudPackageInfo.getRent());

		if (onlyShow) {
			convertView.setBackgroundResource(R.drawable.shap_combo_gr);
			holder.txtDays.setTextColor(0xFF000000);
			holder.txtPrice.setTextColor(0xFF000000);

		} else {

			// State 0 draws an unselected cell with opaque black (0xFF000000) text. Any other
			// state uses the shap_combo_fc background with opaque white (0xFFFFFFFF) text.
			if (cloudPackageInfo.getState() == 0) {
				convertView.setBackgroundResource(R.drawable.shap_combo_nm);
				holder.txtDays.setTextColor(0xFF000000);
				holder.txtPrice.setTextColor(0xFF000000);

			} else {
				convertView.setBackgroundResource(R.drawable.shap_combo_fc);
				holder.txtDays.setTextColor(0xFFFFFFFF);
				holder.txtPrice.setTextColor(0xFFFFFFFF);

			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView txtDays;
		TextView txtPrice;

	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

}
