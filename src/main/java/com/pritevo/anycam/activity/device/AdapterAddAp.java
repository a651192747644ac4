/*
 * Lists Wi-Fi scan results by SSID and shows each name with a known prefix cut off. getItem
 * returns the raw SSID string, while getView shows the shortened form from sub_String.
 */
package com.pritevo.anycam.activity.device;

import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritevo.anycam.R;

import java.util.List;

public class AdapterAddAp extends BaseAdapter{
	
	private List<ScanResult> list;

	public AdapterAddAp(List<ScanResult> list) {
		super();
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the SSID string rather than the ScanResult, and without the trimming that
		// getView applies.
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
		if(convertView == null){
			// Passing the parent with attachToRoot false keeps the parent's layout parameters
			// without adding the row to it.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_landseach_ap,  parent, false);
			holder = new ViewHolder(convertView);
		}
		holder = (ViewHolder)convertView.getTag();
		holder.tv.setText(sub_String(ssid));
		return convertView;
	}
	/**
	 * Checks the markers in this order. When one appears anywhere in the name, it cuts that many
	 * leading characters. "cctvp2p-ABC" gives "ABC", "LIDxyz" gives "xyz" and "IPDoor_7" gives
	 * "7". Any other name comes back whole.
	 */
	private String sub_String(String args){
		if(args.contains("cctvp2p-")){
			
			args = args.substring(8, args.length());
			return args;
		}
		if(args.contains("LID")){
			
			args = args.substring(3, args.length());
			return args;
		}
		if(args.contains("IPDoor_")){
			
			args = args.substring(7, args.length());
			return args;
		}else{
			
			args = args.substring(0, args.length());
			return args;
	
		}

	}

	class ViewHolder{
		TextView tv;
		public ViewHolder(View convertView) {
			tv = (TextView) convertView.findViewById(R.id.textView_ap);
			convertView.setTag(this);
		}
		
	}
	

}
