/*
 * Adds refresh and load-more to a plain ListView without moving any rows: only the vertical
 * distance between a finger's down and up events is measured. The header (hint plus time) and the
 * footer are built once in init and attached on the first setAdapter. On release, a long enough
 * downward pull while position 0 is the first visible row starts a refresh. A long enough upward
 * pull while the last position is visible starts a load. Each start sets a busy flag and shows the
 * loading text; the listener must call stopRefresh or stopLoadMore, or later pulls and taps stay
 * ignored.
 */
package com.pritevo.anycam.views.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pritevo.anycam.R;

/**
 * A ListView with pull-to-refresh: pulling down from the top row past a threshold calls
 * onRefresh, and pulling up at the last row or tapping the footer calls onLoadMore. The header shows
 * the time given by setRefreshTime; stopRefresh/stopLoadMore end the loading state.
 */
public class XListView extends ListView {

	/**
	 * Both callbacks come from touch or click handling on the UI thread, after the matching busy
	 * flag has been set.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The threshold is kept in dp and converted on every release; at density 3 it is 180 px.
	 */
	private static final int PULL_THRESHOLD_DP = 60;

	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loadingMore;
	/**
	 * -1 marks that no ACTION_DOWN has been seen, so an ACTION_UP without one starts nothing.
	 */
	private float downY = -1;
	private LinearLayout header;
	private TextView headerHint;
	private TextView headerTime;
	private TextView footer;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerHint = new TextView(context);
		headerHint.setText(R.string.xlistview_pull_refresh);
		headerTime = new TextView(context);
		header.addView(headerHint);
		header.addView(headerTime);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setText(R.string.xlistview_load_more);
		// A tap on the footer passes through the same guards as an upward pull.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The header and footer are attached only once, so calling setAdapter again adds no
		// duplicates. They are added before super.setAdapter and are not selectable.
		if (getHeaderViewsCount() == 0) {
			addHeaderView(header, null, false);
		}
		if (getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// Hiding the header only hides its content; the flag is what stops pulls from refreshing.
		header.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.xlistview_pull_refresh);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footer.setText(R.string.xlistview_load_more);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0) {
				float dy = ev.getRawY() - downY;
				float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
				// Position 0 is the header row, so this holds only when the list is scrolled to
				// its very top.
				if (dy > threshold && getFirstVisiblePosition() == 0) {
					startRefresh();
				} else if (-dy > threshold && getLastVisiblePosition() >= getCount() - 1) {
					startLoadMore();
				}
			}
			downY = -1;
			break;
		}
		// The event is still passed to the list, so ordinary scrolling and row clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		// A second start while busy, a disabled feature, or a missing listener are all ignored
		// without any change to the text.
		if (!pullRefreshEnable || refreshing || listener == null) {
			return;
		}
		refreshing = true;
		headerHint.setText(R.string.xlistview_loading);
		listener.onRefresh();
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loadingMore || listener == null) {
			return;
		}
		loadingMore = true;
		footer.setText(R.string.xlistview_loading);
		listener.onLoadMore();
	}
}
