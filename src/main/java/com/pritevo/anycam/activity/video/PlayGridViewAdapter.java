/*
 * Backs a grid of 360 cells, one per entry of choice, where 1 marks a selected cell and 0 an
 * unselected one. getView sizes each cell from the screen size and paints it from choice. A touch
 * then sets or clears that cell's flag, depending on GlnkPlayActivity.isChoice. For example, with
 * a 1080 by 1920 screen, each cell is 1080/20 = 54 wide and 1920/18 = 106 high after integer
 * division.
 */
package com.pritevo.anycam.activity.video;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pritevo.anycam.R;

public class PlayGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Public, so other code can read or reset the selection; painted cells only change on the next
	 * getView or on a touch.
	 */
	public int[] choice;

	public PlayGridViewAdapter(Context mContext, int screenWidth,
			int screenHeight) {
		this.mContext = mContext;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.choice = new int[360];
	}

	@Override
	public int getCount() {
		return choice.length;

	}

	@Override
	public Object getItem(int position) {
		return choice[position];
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// New views get a ViewHolder, which stores itself as the view's tag, so recycled views get
		// their holder back through getTag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.playgirdview_item,
					null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cast needs the item view's parent in the layout to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.itemview.getLayoutParams();
		lp.width = screenWidth / 20;
		lp.height = screenHeight / 18;

		holder.itemview.setLayoutParams(lp);

		// 如果item选中，则设置背景色
		if (choice[position] == 1) {
			holder.itemview.setBackgroundColor(mContext.getResources().getColor(R.color.swipe_bg3));
		}else{
			holder.itemview.setBackground(mContext.getResources().getDrawable(R.drawable.shap_griditem));
		}
		// A new listener is set on every bind and captures the current position, so a recycled
		// cell marks its new position, not the one it showed before.
		holder.itemview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Down, up and cancel all apply the same mark, so a tap marks the cell as soon as
				// the finger lands; move events leave it unchanged.
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (GlnkPlayActivity.isChoice) {
						choice[position] = 1;
						view.setBackgroundColor(mContext.getResources().getColor(R.color.swipe_bg3));
					} else {
						choice[position] = 0;
						view.setBackground(mContext.getResources().getDrawable(R.drawable.shap_griditem));
					}
					break;
				}
				// Returns false, so the touch is not consumed here and the view's own handling
				// still runs.
				return false;
			}
		});

		return convertView;

	}

	class ViewHolder {

		View itemview;

		ViewHolder(View view) {
			itemview = view.findViewById(R.id.itemview);
			view.setTag(this);
		}

	}

}
