/*
 * Backs a ListView of devices with one row per DeviceInfo, showing its device name in the address
 * TextView of listview_item. Rows are recycled through a ViewHolder kept as the row's tag.
 * updatelist replaces the list and refreshes the view; updatestatus and updatepic only refresh,
 * with updatepic also storing picture names, and each ignores null arguments.
 */
package com.pritevo.anycam.activity.device;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class MylistAdapter extends BaseAdapter {
	List<DeviceInfo> list;
	private Context mContext = null;
	ArrayList<String> picname;

	/**
	 * 构造方法
	 * 
	 * @param list
	 *            获取到的数据集合
	 */
	public MylistAdapter(List<DeviceInfo> list, Context context) {
		super();

		mContext = context;
		this.list = list;

	}

	public void updatelist(List<DeviceInfo> list) {
		if (list == null)
			return;
		this.list = list;
		notifyDataSetChanged();
	}

	public void updatestatus(ArrayList<Integer> list) {
		Log.v("test", "i am in the updatestatus" + list);
		if (list == null)
			return;
		notifyDataSetChanged();
	}

	public void updatepic(ArrayList<String> arrayList, ArrayList<String> piclist) {
		if (arrayList == null|| piclist == null)
			return;
		this.picname = piclist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads items straight from list rather than through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 当convertView为null的时候，再对它进行实例化操作，不用每次都进行初始化，节省内存加快速度。
		ViewHolder viewHolder;
		// The ViewHolder constructor stores itself as the tag, so the tag read below works for new
		// and recycled rows alike.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.listview_item, null);
			viewHolder = new ViewHolder(convertView);
		}
		viewHolder = (ViewHolder) convertView.getTag();
		Log.v("test", "i am in the adater");
		viewHolder.address.setText(list.get(position).getDevname());
		
		
		return convertView;
	}

	class ViewHolder {
		TextView address;

		public ViewHolder(View view) {
			address = (TextView) view.findViewById(R.id.address);
			// Kept on the row so a recycled view reuses its looked-up TextView.
			view.setTag(this);
		}
	}

}
