/*
 * Feeds a ListView with smart switch devices, using the platform's two-line row layout. updatelist
 * swaps in a new list and asks the view to redraw.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;

import java.util.List;

/**
 * Rows of the smart Wi-Fi switch list: each shows the device's name and number. A null list shows
 * no rows.
 */
public class MySmartDeviceAdapter extends BaseAdapter {

	private List<SmartSwithWifiDevice> list;

	public MySmartDeviceAdapter(List<SmartSwithWifiDevice> list, Context context) {
		this.list = list;
	}

	/**
	 * Keeps the caller's list reference as is; changing that list later without calling this again
	 * leaves the shown rows out of date.
	 */
	public void updatelist(List<SmartSwithWifiDevice> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is its position, so ids are not stable when updatelist changes the order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and only its two texts are overwritten.
		if (convertView == null) {
			// Passing the parent with attach false gives the row the parent's layout params
			// without adding it to the parent, which the ListView does itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		SmartSwithWifiDevice device = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getDevname());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(device.getDevno());
		return convertView;
	}
}
