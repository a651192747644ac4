package com.pritevo.anycam.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * A ScrollView holding lists: a gesture that starts on an inner list belongs to that list, until
 * the list reports that it is at its top or last row (setCanScrollWhileInLastIndex); then this view
 * scrolls again.
 */
public class VerticalScrollview extends ScrollView {

	private boolean canScroll = true;

	public VerticalScrollview(Context context) {
		super(context);
	}

	public VerticalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScrollWhileInLastIndex() {
		canScroll = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			canScroll = !isOverList(this, (int) ev.getRawX(), (int) ev.getRawY());
		}
		boolean intercept = super.onInterceptTouchEvent(ev);
		return canScroll && intercept;
	}

	private boolean isOverList(ViewGroup group, int x, int y) {
		Rect rect = new Rect();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != VISIBLE || !child.getGlobalVisibleRect(rect)
					|| !rect.contains(x, y)) {
				continue;
			}
			if (child instanceof AbsListView) {
				return true;
			}
			if (child instanceof ViewGroup && isOverList((ViewGroup) child, x, y)) {
				return true;
			}
		}
		return false;
	}
}
