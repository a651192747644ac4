/*
 * Builds the title bar entirely in code, with no layout file. It has a left icon the full height
 * of the bar, a single-line title centred on the whole bar, and a right-hand horizontal strip that
 * holds, in order, an alarm badge, a text and an icon, all of them hidden until set. The left icon
 * and both right controls read the handler field only when they are clicked, so the handler can be
 * set or replaced at any time after construction. The setters only change the child views, and can
 * be called in any order.
 */
package com.pritevo.anycam.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.handle.TitleBarHandler;

/**
 * Title bar of the screens: a left icon (back by default), the title in the middle, and on the
 * right an icon or a text with an alarm count badge. The left control calls ClickLeft (or, with no
 * handler set, closes the screen), the right ones ClickRight.
 */
public class TitleBarView extends RelativeLayout {
    private final ImageView leftIcon;
    private final TextView title;
    private final ImageView rightIcon;
    private final TextView rightText;
    private final TextView alarmNum;
    /**
     * Null makes the left icon finish the hosting Activity (when the context is one) and makes the
     * right controls do nothing.
     */
    private TitleBarHandler handler;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.title_bg));
        // One dp-based size serves as the minimum bar height, the left icon's square, the right
        // icon's square and the right strip's height; on a screen with density 2.0 it is 100 px.
        int size = dp(50);
        setMinimumHeight(size);

        leftIcon = new ImageView(context);
        leftIcon.setImageResource(R.drawable.title_back);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        leftIcon.setContentDescription(context.getString(R.string.title_back));
        // Making the icon a full-height square gives a touch target the whole height of the bar,
        // with the image centred in it unscaled.
        LayoutParams leftParams = new LayoutParams(size, size);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftIcon, leftParams);

        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the title on the whole bar, whatever the widths of the side controls are.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);

        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        // The badge is added first, so it sits left of the text and the icon; views set to GONE
        // take no room in the strip.
        alarmNum = new TextView(context);
        alarmNum.setTextColor(Color.WHITE);
        alarmNum.setBackgroundColor(Color.RED);
        alarmNum.setVisibility(GONE);
        right.addView(alarmNum);
        rightText = new TextView(context);
        rightText.setTextColor(Color.WHITE);
        rightText.setPadding(dp(8), 0, dp(8), 0);
        rightText.setVisibility(GONE);
        right.addView(rightText);
        rightIcon = new ImageView(context);
        rightIcon.setScaleType(ImageView.ScaleType.CENTER);
        rightIcon.setVisibility(GONE);
        right.addView(rightIcon, new LinearLayout.LayoutParams(size, size));
        // The strip wraps the width of whichever of its three children are visible, and keeps the
        // fixed bar height.
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(right, rightParams);

        leftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set handler takes precedence over the default of closing the screen.
                if (handler != null) {
                    handler.ClickLeft();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // One listener is shared, so the right text and the right icon cannot be told apart by the
        // handler.
        OnClickListener rightClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.ClickRight();
                }
            }
        };
        rightIcon.setOnClickListener(rightClick);
        rightText.setOnClickListener(rightClick);
    }

    /**
     * The cast truncates: 8 dp at density 1.33 gives 10.64, which becomes 10 px.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setTitleBarClickListener(TitleBarHandler handler) {
        this.handler = handler;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setTitleSize(float size) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTitleTypeface(Typeface typeface) {
        title.setTypeface(typeface);
    }

    /**
     * The height is taken in pixels. Before the bar has layout params (not yet added to a parent),
     * only the minimum height changes. The left icon and the right strip keep their original dp
     * size.
     */
    public void setTitleBarHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
        setMinimumHeight(height);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
    }

    /**
     * Shows the icon as well as setting it; there is no matching call here that hides it again.
     */
    public void setRightIncon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(VISIBLE);
    }

    /** An empty text hides the right text. */
    public void setRightText(String text) {
        rightText.setText(text);
        // The text is stored even when it is hidden, so a null or empty value only changes
        // visibility.
        rightText.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    /**
     * Disabled views take no clicks, so ClickRight cannot fire from either right control while
     * this is false.
     */
    public void setRightEnable(boolean enable) {
        rightIcon.setEnabled(enable);
        rightText.setEnabled(enable);
    }

    /** Number of new alarms shown beside the right control; 0 hides it. */
    public void setAlrmNum(int num) {
        alarmNum.setText(String.valueOf(num));
        // Zero and negative counts both hide the badge, although its text is still updated.
        alarmNum.setVisibility(num > 0 ? VISIBLE : GONE);
    }
}
