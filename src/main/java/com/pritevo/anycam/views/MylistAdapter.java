/*
 * Feeds a device ListView: each row shows the device number, its name, an owner marker, a picture
 * looked up by device number in picsMap, and a status icon taken from statusMap. updatelist,
 * updateRealPics and updateRealStatus replace their data and call notifyDataSetChanged, so the
 * list redraws through getView. getView tags each picture view with its row position.
 * MyOnScrollListener records the visible range while scrolling. When scrolling stops, it finds
 * those tagged views in the ListView given to the six-argument constructor and reloads their
 * pictures.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.image.ImageDowloader;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MylistAdapter extends BaseAdapter {
	private static String TAG = "MylistAdapter";

	/** 上下文 */
	private Context mContext = null; // 上下文
	private ImageDowloader dowloader = null; // 异步加载图片

	/** 数据 */
	List<DeviceInfo> list; // 显示的数据
	Bitmap bmp;
	ArrayList<Integer> statuslist;
	ArrayList<String> path;
	/**
	 * Maps a device number to a local file path of its picture; getView reads it without a null
	 * check, so updateRealPics must run before the first row is drawn.
	 */
	private HashMap<String, String> picsMap;
	/**
	 * Maps a device number to a status code held as a string; while it is null every row shows the
	 * offline icon.
	 */
	private HashMap<String, String> statusMap;
	ArrayList<String> picname;
	/**
	 * Together with end_index, this is the half-open range of visible positions recorded by
	 * onScroll; the idle pass advances start_index up to end_index, so a second idle event without
	 * scrolling reloads nothing.
	 */
	private int start_index;
	private int end_index;
	public boolean isInit = false;
	/**
	 * Only the six-argument constructor sets this; MyOnScrollListener searches it for row icons.
	 */
	private ListView mylistView;
	BitmapUtils bitmapUtils;

	public class ViewHolder {
		ImageView iv_icon;
		ImageView status;
		TextView address;
		TextView dName;

		/**
		 * Looks up the four row widgets once and stores the holder as the view's tag, so getView
		 * can fetch it again when the row is recycled.
		 */
		public ViewHolder(View view) {
			iv_icon = (ImageView) view.findViewById(R.id.picture);
			address = (TextView) view.findViewById(R.id.address);
			status = (ImageView) view.findViewById(R.id.status);
			dName = (TextView) view.findViewById(R.id.dname);

			view.setTag(this);
		}
	}

	/** 设置数据 */
	public MylistAdapter(ArrayList<Integer> stlist, List<DeviceInfo> list,
			Context context, ArrayList<String> path, ArrayList<String> pname) {
		mContext = context;
		this.list = list;
		statuslist = stlist;
		bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.testlist);
		bitmapUtils = new BitmapUtils(context);
		this.path = path;
		picname = pname;
		isInit = false;
	}

	/** 设置数据 */
	public MylistAdapter(ArrayList<Integer> stlist, List<DeviceInfo> list,
			Context context, ArrayList<String> path, ArrayList<String> pname,
			ListView mylist) {
		mContext = context;
		this.list = list;
		statuslist = stlist;
		bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.testlist);
		bitmapUtils = new BitmapUtils(context);
		this.path = path;
		picname = pname;
		this.mylistView = mylist;
	}

	/** 更新数据，如果有新数据添加进来，请调用此方法 */
	public void updatelist(List<DeviceInfo> list) {
		// A null list is replaced by an empty one, so later reads of list see zero items.
		if (list == null) {
			this.list = new ArrayList<DeviceInfo>();
			notifyDataSetChanged();
			return;
		}
		this.list = list;
		notifyDataSetChanged();
	}

	public void updatepic(ArrayList<String> pname, ArrayList<String> ppath) {

	}

	public void updatestatus(ArrayList<Integer> status) {

	}

	public void updateRealPics(HashMap<String, String> picsMap) {
		this.picsMap = picsMap;
		notifyDataSetChanged();
	}

	public void updateRealStatus(HashMap<String, String> statusMap) {
		isInit = false;
		this.statusMap = statusMap;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (list == null)
			return 0;
		else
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

	/**
	 * Reloads pictures only after scrolling stops: onScroll keeps the visible range current and
	 * onScrollStateChanged walks it on SCROLL_STATE_IDLE.
	 */
	public class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			isInit = true;
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				for (; start_index < end_index; start_index++) {
					// Relies on getView having tagged each icon with its Integer position; for
					// example after onScroll(4, 5) the loop visits positions 4 to 8.
					SimpleDraweeView sd = (SimpleDraweeView) mylistView
							.findViewWithTag(start_index);
					String devno = list.get(start_index).getDevno();
					String picPath = picsMap.get(devno);
					if (picPath == null) {
						sd.setImageResource(R.drawable.testlist);
					}
					if (picPath != null) {
						Uri uri = Uri.parse("file:///" + picPath);
						sd.setImageURI(uri);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			start_index = firstVisibleItem;
			end_index = firstVisibleItem + visibleItemCount;
		}

	}

	// 通过 LinearLayout 布局文件创建视图，并获取相应控件值
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			convertView = View.inflate(mContext, R.layout.listview_itemup, null);
			holder = new ViewHolder(convertView);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/** 绘制其它内容 */
		holder.address.setText(list.get(position).getDevno());
		holder.dName.setText(list.get(position).getDevname());
		// The owner marker shows only when the owner flag is exactly "1" and the device number
		// contains "gw"; otherwise it is set to GONE, which also resets recycled rows.
		if (list.get(position).getOwnerflag().equals("1")
				&& list.get(position).getDevno().contains("gw"))
			convertView.findViewById(R.id.owner).setVisibility(View.VISIBLE);
		else
			convertView.findViewById(R.id.owner).setVisibility(View.GONE);

		String devno = list.get(position).getDevno();
		String picPath = picsMap.get(devno);
		/** 加载图标 */
		holder.iv_icon.setTag(position);
		
		// A device with no stored path gets the built-in placeholder picture; a stored path is
		// loaded as a file URI.
		if (picPath == null) {
			holder.iv_icon.setImageResource(R.drawable.testlist);
		}
		if (picPath != null) {
			Uri uri = Uri.parse("file:///" + picPath);
			holder.iv_icon.setImageURI(uri);
		}

		/** 绘制状态图标 */
		int status = 0;
		if (statusMap != null) {
			String s = statusMap.get(devno);
			if (s != null && !s.equals("")) {
				status = Integer.valueOf(s);
			}
		}
		// For example "2" gives the online icon, while "-1", "-5400" and any other code give the
		// offline one.
		switch (status) {
		case -1:
		case -5400:
			holder.status.setImageResource(R.drawable.offine);
			break;
		case 1:
		case 2:
		case 3:
			holder.status.setImageResource(R.drawable.online);
			break;
		default:
			holder.status.setImageResource(R.drawable.offine);
			break;
		}
		return convertView;
	}
}
