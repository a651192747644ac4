/*
 * Turns a list of JSON strings into rows of the item_scene_alarm layout, with one boolean per row
 * that picks whether the right or the left sub-layout is shown. getView parses each string, shows
 * a device or sensor name, and wires the choice area so that a tap flips that row's flag and
 * reports it through the AdapterCallBack.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator;

import java.util.LinkedList;

import org.json.JSONObject;

public class SceneSmartAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<String> mData;// 要显示的数据
	private String mComer;
	/**
	 * One selection flag per row, indexed by list position and sized to the list when the adapter
	 * is built; all start false, so each row first shows its left layout.
	 */
	boolean[] checkBoxState;
	SceneCameraAdapter.AdapterCallBack itemCallBack;
	public SceneSmartAdapter(Context context, LinkedList<String> data, SceneCameraAdapter.AdapterCallBack itemCallBack) {
		mContext = context;
		mData = data;
		// A null list becomes an empty one, so getCount returns 0 and the flag array gets length
		// 0.
		if (mData == null) {
			mData = new LinkedList<String>();
		}
		checkBoxState = new boolean[mData.size()];
		this.itemCallBack=itemCallBack;
	}

	public SceneSmartAdapter(Context context, LinkedList<String> data,
			String comer, SceneCameraAdapter.AdapterCallBack itemCallBack) {
		mContext = context;
		mData = data;
		// Same null guard as the other constructor, so the flag array can always be sized from the
		// list.
		if (mData == null) {
			mData = new LinkedList<String>();
		}
		checkBoxState = new boolean[mData.size()];
		mComer = comer;
		this.itemCallBack=itemCallBack;
	}
	
	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_scene_alarm, null);
			holder = new ViewHolder();
			holder.horizontal_name1 = (TextView) convertView
					.findViewById(R.id.horizontal_name1);
			holder.horizontal_name2 = (TextView) convertView
					.findViewById(R.id.horizontal_name2);
			holder.horizontal_name3 = (TextView) convertView
					.findViewById(R.id.horizontal_name3);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String itemdata = mData.get(position);
		JSONObject json = JsonGenerator.castStringToJson(itemdata);
		// optString returns an empty string for a missing key, so the checks below fall back from
		// devname to senname and then to the literal default; for {"senname":"door"} the row shows
		// door.
		String name = json.optString("devname");
		if (name == null || name.equals("")) {
			name = json.optString("senname");
		}
		if (name == null || name.equals("")) {
			name = "default";
		}
		holder.horizontal_name1.setText(name);
		final RelativeLayout layout = (RelativeLayout) convertView
				.findViewById(R.id.choice_layout);
		final View right_layout = convertView.findViewById(R.id.right_layout);
		final View left_layout = convertView.findViewById(R.id.left_layout);
		if(checkBoxState[position]){
			right_layout.setVisibility(View.VISIBLE);
			left_layout.setVisibility(View.GONE);
			}
			else{
				right_layout.setVisibility(View.GONE);
				left_layout.setVisibility(View.VISIBLE);
				}
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set to the opposite of what the row now shows, judged by the right
				// layout's visibility. No view is changed here; the new state appears only when
				// getView binds this row again.
				if (right_layout.getVisibility()==View.GONE) {
						checkBoxState[position] = true;
          } else {
						checkBoxState[position] = false;
          }
				itemCallBack.updateState();
			}
		});
		
		return convertView;
	}

	private class ViewHolder {

		TextView horizontal_name1;
		TextView horizontal_name2;
		TextView horizontal_name3;
	}

}
