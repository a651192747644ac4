// Part of the SwipeMenuListView stand-in: one list row, its content with the menu buttons laid out to its right.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** Scrolling the row to the left by up to the menu's width shows the menu. */
class SwipeMenuLayout extends ViewGroup {

    private View content;
    private final SwipeMenu menu;
    /** The creator that filled the menu, so rows made before another creator is set are replaced. */
    final SwipeMenuCreator creator;
    private final LinearLayout menuView;
    int position;

    SwipeMenuLayout(Context context, View content, SwipeMenu menu, SwipeMenuCreator creator,
            final SwipeMenuListView list) {
        super(context);
        this.menu = menu;
        this.creator = creator;
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            View button = itemView(context, items.get(i));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.onMenuItemClicked(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(items.get(i).getWidth(),
                    LayoutParams.MATCH_PARENT));
        }
        setContent(content);
        addView(menuView);
    }

    private static View itemView(Context context, SwipeMenuItem item) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundDrawable(item.getBackground());
        if (item.getIcon() != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(item.getIcon());
            view.addView(icon);
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setTextColor(item.getTitleColor());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setGravity(Gravity.CENTER);
            view.addView(title);
        }
        return view;
    }

    View getContent() {
        return content;
    }

    void setContent(View newContent) {
        if (content == newContent) {
            return;
        }
        if (content != null) {
            removeView(content);
        }
        if (newContent.getParent() instanceof ViewGroup) {
            ((ViewGroup) newContent.getParent()).removeView(newContent);
        }
        content = newContent;
        addView(content, 0);
    }

    SwipeMenu getMenu() {
        return menu;
    }

    int getMenuWidth() {
        return menuView.getMeasuredWidth();
    }

    /** Shows the given width of the menu, within 0 and the menu's width. */
    void setOffset(int offset) {
        scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
    }

    boolean isOpen() {
        return getScrollX() > 0;
    }

    void open() {
        // Jumps fully open at once; the library's row animates opening and closing with a
        // Scroller.
        setOffset(getMenuWidth());
    }

    void close() {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        int height = content.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        content.layout(0, 0, width, content.getMeasuredHeight());
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), b - t);
    }
}
