/*
 * Draws a vertical wheel that shows the adapter's items, with the current item in the middle. The
 * view's height is the row height times the visible count. Vertical drags build up in dragged and
 * turn into whole-row steps. Each step goes through setCurrentItem, which wraps or rejects the
 * index and notifies the changing listeners. Scrolling listeners hear only when a touch starts and
 * when it ends.
 */
package com.pritevo.anycam.customview.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the current item is drawn in the middle with its neighbours
 * above and below; dragging moves one item per row height (wrapping around when cyclic) and each
 * change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {

	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * The number of rows drawn is this count, rounded down to even, plus one: both 4 and 5 draw
	 * rows -2..2.
	 */
	private int visibleItems = 5;
	private boolean cyclic;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private float lastY;
	/**
	 * Finger movement that has not yet added up to a whole row, in pixels; it is positive when the
	 * finger moves up.
	 */
	private float dragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setTextSize(int size) {
		paint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * Does nothing without items. An index out of range is dropped unless cyclic, in which case it
	 * wraps: with 12 items, -1 becomes ((-1 % 12) + 12) % 12 = 11.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		// An unchanged index notifies no listener and does not redraw.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemHeight() {
		// Row height is 1.6 times the text size: 24 px text gives (int) 38.4 = 38.
		return (int) (paint.getTextSize() * 1.6f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is at least two "00" widths, or the width of a "0" times (longest item + 2);
		// for example, 10 px digits with 5-character items give 70.
		int width = (int) paint.measureText("00") * 2;
		if (adapter != null) {
			width = Math.max(width, (int) paint.measureText("0") * (adapter.getMaximumLength() + 2));
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int h = itemHeight();
		float centerY = getHeight() / 2f;
		// Row offset i runs from -visibleItems/2 to +visibleItems/2 around the current item; rows
		// that fall off either end are skipped unless cyclic.
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// The ascent is negative, so subtracting half of (descent + ascent) moves the baseline
			// down and centres the glyphs on the row's middle.
			float y = centerY + i * h - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an adapter the touch is not consumed.
		if (adapter == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			// Keeps scrolling parents from taking over the gesture while the wheel is being
			// dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			dragged += lastY - event.getY();
			lastY = event.getY();
			// The cast truncates toward zero: with 38 px rows, dragged = 80 gives 2 steps and
			// leaves 4 px for the next move.
			int steps = (int) (dragged / itemHeight());
			if (steps != 0) {
				dragged -= steps * itemHeight();
				int target = currentItem + steps;
				if (!cyclic) {
					// When not cyclic, the target is clamped to 0..count-1, so a drag past the end
					// stays on the last item.
					target = Math.max(0, Math.min(adapter.getItemsCount() - 1, target));
				}
				// When cyclic, an out-of-range target is wrapped inside setCurrentItem.
				setCurrentItem(target);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
			return true;
		}
		// Other actions fall through to the default View handling.
		return super.onTouchEvent(event);
	}
}
