/*
 * Shows each string of the list as one text row, and reuses recycled rows through a ViewHolder
 * stored as the row's tag.
 */
package com.pritevo.anycam.activity.device;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritevo.anycam.R;

import java.util.List;

public class Adapter433Learn extends BaseAdapter {
	private Context context;
	private List<String> list;
	
	public Adapter433Learn(Context context,List<String> list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String ssid = list.get(position);
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_433learn_listview, null);
			holder = new ViewHolder(convertView);
		}
		// The ViewHolder constructor stores itself as the tag, so getTag returns it for a freshly
		// inflated row and for a recycled convertView alike.
		holder = (ViewHolder) convertView.getTag();
		holder.tv.setText(ssid);
		
		return convertView;
	}
	
	
	/**
	 * Holds the row's textView_ap label. Building one also attaches it to the row through setTag,
	 * which getView relies on.
	 */
	class ViewHolder{
		TextView tv;
		public ViewHolder(View convertView) {
			tv = (TextView) convertView.findViewById(R.id.textView_ap);
			convertView.setTag(this);
		}
		
	}

}
