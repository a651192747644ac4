/*
 * Lists Wi-Fi scan results and shows each SSID with its first four characters removed. getItem
 * returns the full SSID string rather than the ScanResult. Rows are recycled through a ViewHolder
 * kept as each row's tag.
 */
package com.pritevo.anycam.activity.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritevo.anycam.R;

import java.util.List;

public class AdapterAddSmarkItemAp extends BaseAdapter {
	private Context context;
	private List<ScanResult> list;

	public AdapterAddSmarkItemAp(Context context, List<ScanResult> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position).SSID;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String ssid = list.get(position).SSID;
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_landseach_ap,
					null);
			holder = new ViewHolder(convertView);
		}
		// The ViewHolder constructor sets this tag for new rows, so fresh and recycled rows go
		// through the same path.
		holder = (ViewHolder) convertView.getTag();
		// Logs every SSID at verbose level under the "bobo" tag each time a row is drawn.
		Log.v("bobo", ssid);
		// Shows the SSID without its first four characters, so "ABCD1234" becomes "1234". SSIDs of
		// three or fewer characters show empty text.
		if (ssid.length()>3)
			holder.tv.setText(ssid.substring(4, ssid.length()));
		else
			holder.tv.setText("");

		return convertView;
	}

	/**
	 * Wraps the textView_ap label and registers itself as the row's tag in its constructor.
	 */
	class ViewHolder {
		TextView tv;

		public ViewHolder(View convertView) {
			tv = (TextView) convertView.findViewById(R.id.textView_ap);
			convertView.setTag(this);
		}

	}
}
