// Stand-in for the SlidingMenu library: a left menu behind the activity's content, shown by sliding the content right.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * attachToActivity moves the activity's content into this view and puts this view in its place,
 * with the menu under it on the left. The menu is as wide as the screen less the behind offset.
 * In TOUCHMODE_MARGIN a drag to the right that starts at the left edge opens the menu; while it
 * is open, a touch on the content still showing closes it.
 */
public class SlidingMenu extends ViewGroup {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout menuFrame;
    private final FrameLayout contentFrame;
    private final int edgeWidth;
    private final int touchSlop;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float fadeDegree;
    private int behindOffset;
    private boolean menuShowing;
    private float downX;
    private boolean dragging;
    private boolean closeOnUp;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        addView(menuFrame);
        addView(contentFrame);
        float density = context.getResources().getDisplayMetrics().density;
        edgeWidth = (int) (48 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        showContent();
    }

    /** The menu is always on the left: LEFT is the only mode here. */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /** How far the menu is dimmed while it is covered: 0 none, 1 fully. */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        updatePosition();
    }

    public void setMenu(View menu) {
        menuFrame.removeAllViews();
        menuFrame.addView(menu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The width of content left showing beside the open menu. */
    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        requestLayout();
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            contentFrame.addView(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        menuShowing = true;
        updatePosition();
    }

    public void showContent() {
        menuShowing = false;
        updatePosition();
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void updatePosition() {
        setContentOffset(menuShowing ? menuWidth() : 0);
    }

    /** Slides the content right by offset; the menu shows beside it, dimmed while mostly covered. */
    private void setContentOffset(int offset) {
        contentFrame.setTranslationX(offset);
        menuFrame.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        int width = menuWidth();
        float covered = width == 0 ? 1 : 1 - (float) offset / width;
        menuFrame.setAlpha(1 - fadeDegree * covered);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        contentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        menuFrame.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        menuFrame.layout(0, 0, menuFrame.getMeasuredWidth(), b - t);
        contentFrame.layout(0, 0, r - l, b - t);
        updatePosition();
    }

    /** The touch began at the left edge of the closed menu's content. */
    private boolean fromEdge() {
        return !menuShowing && touchModeAbove == TOUCHMODE_MARGIN && downX <= edgeWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                // A touch on the content beside the open menu only closes the menu.
                closeOnUp = menuShowing && downX >= menuWidth();
                return closeOnUp;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || fromEdge() && ev.getX() - downX > touchSlop;
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return closeOnUp || fromEdge();
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || fromEdge() && ev.getX() - downX > touchSlop;
                if (dragging) {
                    setContentOffset((int) Math.max(0, Math.min(ev.getX() - downX, menuWidth())));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    menuShowing = (ev.getX() - downX) * 2 > menuWidth();
                    updatePosition();
                } else if (closeOnUp) {
                    showContent();
                }
                dragging = false;
                closeOnUp = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                closeOnUp = false;
                updatePosition();
                return true;
            default:
                return true;
        }
    }
}
