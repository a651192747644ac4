/*
 * Builds and shows a styled confirmation dialog over an activity. Each constructor inflates one of
 * three layouts, fills in the title, message, button labels or picture, and hides the parts its
 * variant doesn't use. It then creates a Dialog with the custom2dialog style and wires each button
 * to a caller callback that receives the dialog. No click handler dismisses the dialog; the
 * callback decides. After construction the caller may change cancel behaviour or the width
 * divisor, then calls showDialog, which sizes the window from the screen, and dissDialog to close
 * it.
 */
package com.pritevo.anycam.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevo.anycam.R;

public class DialogAllCueUtils {
    private Dialog dialog;
    /**
     * Divisor applied to the shorter screen side in showDialog(); the default 1.3 gives about 77%
     * of that side, e.g. 1080 / 1.3 = 830 px after truncation.
     */
    private double withValue = 1.3;
    /**
     * Message view; set by every constructor except the two two-item ones, which leave it null.
     */
    private TextView content_TV;
    private ImageView img;
    /**
     * Kept for showDialog, which checks whether it is destroyed and reads the screen size from its
     * window manager.
     */
    private Activity activity;

    /**
     * Two-button variant with title, message and custom labels for both buttons. The yes button
     * calls positiveListener and the no button calls negativeListener, each with the dialog, which
     * stays open until the callback dismisses it.
     */
    public DialogAllCueUtils(Activity activity, String title, String content, onPositiveListener positiveListener,
                             onNegativeListener negativeListener, String yes, String no) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        content_TV = (TextView) view.findViewById(R.id.content);
        Button yes_Bt = (Button) view.findViewById(R.id.yes);
        yes_Bt.setText(yes);
        Button no_Bt = (Button) view.findViewById(R.id.no);
        no_Bt.setText(no);
        content_TV.setText(content);

        //创建并初始化自定义的Dialog
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        yes_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is recorded in a field before being invoked; the call itself uses
                // the captured constructor parameter, and a null listener fails only here, on
                // click.
                setDialogPositiveListener(positiveListener);
                positiveListener.showDialogPositive(dialog);
            }
        });
        no_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                negativeListener.showDialogNegative(dialog);
            }
        });
    }

    /**
     * Same as the first constructor but the title view is hidden with GONE, so it takes no space
     * and the message sits at the top.
     */
    public DialogAllCueUtils(Activity activity, String content, onPositiveListener positiveListener,
                             onNegativeListener negativeListener, String yes, String no) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        content_TV = (TextView) view.findViewById(R.id.content);
        Button yes_Bt = (Button) view.findViewById(R.id.yes);
        yes_Bt.setText(yes);
        Button no_Bt = (Button) view.findViewById(R.id.no);
        no_Bt.setText(no);
        title.setVisibility(View.GONE);
        content_TV.setText(content);

        //创建并初始化自定义的Dialog
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        yes_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogPositiveListener(positiveListener);
                positiveListener.showDialogPositive(dialog);
            }
        });
        no_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                negativeListener.showDialogNegative(dialog);
            }
        });
    }

    /**
     * Untitled two-button variant that keeps the button labels defined in the layout.
     */
    public DialogAllCueUtils(Activity activity, String content, onPositiveListener positiveListener,
                             onNegativeListener negativeListener) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setVisibility(View.GONE);
        content_TV = (TextView) view.findViewById(R.id.content);
        Button yes_Bt = (Button) view.findViewById(R.id.yes);
        Button no_Bt = (Button) view.findViewById(R.id.no);
        content_TV.setText(content);

        //创建并初始化自定义的Dialog
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        yes_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogPositiveListener(positiveListener);
                positiveListener.showDialogPositive(dialog);
            }
        });
        no_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                negativeListener.showDialogNegative(dialog);
            }
        });
    }

    /**
     * Titled two-button variant that keeps the layout's button labels.
     */
    public DialogAllCueUtils(Activity activity, String title, String content, onPositiveListener positiveListener,
                             onNegativeListener negativeListener) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        TextView titleTV = (TextView) view.findViewById(R.id.title);
        content_TV = (TextView) view.findViewById(R.id.content);
        Button yes_Bt = (Button) view.findViewById(R.id.yes);
        Button no_Bt = (Button) view.findViewById(R.id.no);
        titleTV.setText(title);
        content_TV.setText(content);
        //创建并初始化自定义的Dialog
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        yes_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogPositiveListener(positiveListener);
                positiveListener.showDialogPositive(dialog);
            }
        });
        no_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                negativeListener.showDialogNegative(dialog);
            }
        });
    }

    /**
     * Single-button variant on the dialog_all_cue2 layout with a picture above the message. The
     * sure_rl row is shown and the yes_or_no_rl row hidden, so only sure_bt reacts to clicks.
     */
    public DialogAllCueUtils(Activity activity, String content, String title, onSureListener onSureL,
                             Drawable drawable) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue2, null);
        //确定一个按键，取消一个按键布局状态切换
        view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        TextView t = (TextView) view.findViewById(R.id.title);

        img = (ImageView) view.findViewById(R.id.img_content);
        img.setVisibility(View.VISIBLE);
        // A null drawable keeps the layout's own image, which is still made visible above.
        if (drawable != null) {
            img.setImageDrawable(drawable);
        }
        content_TV = (TextView) view.findViewById(R.id.content);
        //确定按钮
        Button sureBt = (Button) view.findViewById(R.id.sure_bt);
        content_TV.setText(content);
        //创建并初始化自定义的Dialog
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        //确定按钮点击监听
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(onSureL);
                onSureL.showDialogSure(dialog);
            }
        });
    }

    /**
     * Single-button, untitled variant with a fixed content width in pixels. The context must be an
     * Activity: the cast throws ClassCastException otherwise, before anything is inflated.
     */
    public DialogAllCueUtils(Context context, String content, int width, onSureListener onSureL) {
        activity = (Activity) context;
        View view = View.inflate(context, R.layout.dialog_all_cue, null);

        // This sets only the inner contentView width; the window width is set separately later by
        // showDialog.
        View contentView = view.findViewById(R.id.contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = width;
        contentView.setLayoutParams(layoutParams);


        //确定一个按键，取消一个按键布局状态切换
        view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        TextView t = (TextView) view.findViewById(R.id.title);
        t.setVisibility(View.GONE);
        content_TV = (TextView) view.findViewById(R.id.content);
        //确定按钮
        Button sureBt = (Button) view.findViewById(R.id.sure_bt);
        content_TV.setText(content);
        //创建并初始化自定义的Dialog
        dialog = new Dialog(context, R.style.custom2dialog);
        dialog.setContentView(view);
        //确定按钮点击监听
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(onSureL);
                onSureL.showDialogSure(dialog);
            }
        });
    }

    /**
     * Single-button, untitled variant with a custom button label. Back and outside touches don't
     * cancel it, so the sure callback is the only way out unless the caller dismisses it or calls
     * setCancelable(true).
     */
    public DialogAllCueUtils(Activity activity, String content, onSureListener onSureL, String sureStr) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        //确定一个按键，取消一个按键布局状态切换
        view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        TextView t = (TextView) view.findViewById(R.id.title);
        t.setVisibility(View.GONE);
        content_TV = (TextView) view.findViewById(R.id.content);
        //确定按钮
        Button sureBt = (Button) view.findViewById(R.id.sure_bt);
        content_TV.setText(content);
        //创建并初始化自定义的Dialog
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        sureBt.setText(sureStr);
        //确定按钮点击监听
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(onSureL);
                onSureL.showDialogSure(dialog);
            }
        });
    }

    /**
     * Like the previous variant but keeps the layout's button label; it is also not cancelable by
     * back or an outside touch.
     */
    public DialogAllCueUtils(Activity activity, String content, onSureListener onSureL) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        //确定一个按键，取消一个按键布局状态切换
        view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        TextView t = (TextView) view.findViewById(R.id.title);
        t.setVisibility(View.GONE);
        content_TV = (TextView) view.findViewById(R.id.content);
        //确定按钮
        Button sureBt = (Button) view.findViewById(R.id.sure_bt);
        content_TV.setText(content);
        //创建并初始化自定义的Dialog
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        //确定按钮点击监听
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(onSureL);
                onSureL.showDialogSure(dialog);
            }

        });
    }

    /**
     * Titled single-button variant with a fixed content width in pixels; context must be an
     * Activity. Cancel behaviour is left at the Dialog's defaults.
     */
    public DialogAllCueUtils(Context context, String title, String content, int width, onSureListener sureListener) {
        activity = (Activity) context;
        View view = View.inflate(context, R.layout.dialog_all_cue, null);

        View contentView = view.findViewById(R.id.contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = width;
        contentView.setLayoutParams(layoutParams);


        //确定一个按键，取消一个按键布局状态切换
        view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        TextView t = (TextView) view.findViewById(R.id.title);
        t.setText(title);
        content_TV = (TextView) view.findViewById(R.id.content);
        //确定按钮
        Button sureBt = (Button) view.findViewById(R.id.sure_bt);
        content_TV.setText(content);
        //创建并初始化自定义的Dialog
        dialog = new Dialog(context, R.style.custom2dialog);
        dialog.setContentView(view);
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(sureListener);
                sureListener.showDialogSure(dialog);
            }
        });
    }

    /**
     * Titled single-button variant without a width; context must be an Activity or the cast
     * throws.
     */
    public DialogAllCueUtils(Context context, String title, String content, onSureListener sureListener) {
        activity = (Activity) context;
        View view = View.inflate(context, R.layout.dialog_all_cue, null);
        //确定一个按键，取消一个按键布局状态切换
        view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        TextView t = (TextView) view.findViewById(R.id.title);
        t.setText(title);
        content_TV = (TextView) view.findViewById(R.id.content);
        //确定按钮
        Button sureBt = (Button) view.findViewById(R.id.sure_bt);
        content_TV.setText(content);
        //创建并初始化自定义的Dialog
        dialog = new Dialog(context, R.style.custom2dialog);
        dialog.setContentView(view);
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(sureListener);
                sureListener.showDialogSure(dialog);
            }
        });
    }

    /**
     * Same result as the Context overload above; Java picks this one whenever the argument's
     * static type is Activity, so no cast is involved.
     */
    public DialogAllCueUtils(Activity activity, String title, String content, onSureListener onSureL) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);
        //确定一个按键，取消一个按键布局状态切换
        view.findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        TextView t = (TextView) view.findViewById(R.id.title);
        t.setText(title);
        content_TV = (TextView) view.findViewById(R.id.content);
        //确定按钮
        Button sureBt = (Button) view.findViewById(R.id.sure_bt);
        content_TV.setText(content);
        //创建并初始化自定义的Dialog
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        //确定按钮点击监听
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogSureListener(onSureL);
                onSureL.showDialogSure(dialog);
            }
        });
    }

    /**
     * Titled two-button variant with custom labels and a fixed content width in pixels.
     */
    public DialogAllCueUtils(Activity activity, String title, String content, int width,
                             onPositiveListener positiveListener,
                             onNegativeListener negativeListener, String yes, String no) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue, null);

        View contentView = view.findViewById(R.id.contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = width;
        contentView.setLayoutParams(layoutParams);


        TextView t = (TextView) view.findViewById(R.id.title);
        t.setText(title);
        content_TV = (TextView) view.findViewById(R.id.content);
        Button yes_Bt = (Button) view.findViewById(R.id.yes);
        yes_Bt.setText(yes);
        Button no_Bt = (Button) view.findViewById(R.id.no);
        no_Bt.setText(no);
        content_TV.setText(content);

        //创建并初始化自定义的Dialog
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        yes_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogPositiveListener(positiveListener);
                positiveListener.showDialogPositive(dialog);
            }
        });
        no_Bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                negativeListener.showDialogNegative(dialog);
            }
        });
    }

    /**
     * Two-choice variant on dialog_all_cue_2item: item1 triggers the positive callback and item2
     * the negative one. Outside touches don't cancel it, but back still does because setCancelable
     * is not called. No message view is looked up here, so setContentTextCenter must not be used
     * on this instance.
     */
    public DialogAllCueUtils(Activity activity, onPositiveListener positiveListener,
                             onNegativeListener negativeListener) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue_2item, null);

        TextView item1 = (TextView) view.findViewById(R.id.item1);
        TextView item2 = (TextView) view.findViewById(R.id.item2);

        //创建并初始化自定义的Dialog
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogPositiveListener(positiveListener);
                positiveListener.showDialogPositive(dialog);
            }
        });
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                negativeListener.showDialogNegative(dialog);
            }
        });
    }

    /**
     * Same two-choice dialog with the content width fixed in pixels.
     */
    public DialogAllCueUtils(Activity activity, int width, onPositiveListener positiveListener,
                             onNegativeListener negativeListener) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.dialog_all_cue_2item, null);
        View contentView = view.findViewById(R.id.contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = width;
        contentView.setLayoutParams(layoutParams);

        TextView item1 = (TextView) view.findViewById(R.id.item1);
        TextView item2 = (TextView) view.findViewById(R.id.item2);

        //创建并初始化自定义的Dialog
        dialog = new Dialog(activity, R.style.custom2dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogPositiveListener(positiveListener);
                positiveListener.showDialogPositive(dialog);
            }
        });
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogNegativeListener(negativeListener);
                negativeListener.showDialogNegative(dialog);
            }
        });
    }

    /**
     * Sets the divisor, not a pixel width: 2.0 makes the dialog half the shorter screen side. It
     * is read only in showDialog(), so it must be set before that call; showDialog(int) ignores
     * it.
     */
    public void setDialogWidth(double width) {
        this.withValue = width;
    }

    /**
     * Shows the dialog, then sizes its window to the shorter screen side divided by withValue;
     * returns without showing once the activity is destroyed.
     */
    public void showDialog() {
        if (dialog == null) {
            return;
        }
        // Activity.isDestroyed needs API 17; the check only runs from API 17 on, so below API 17
        // a destroyed activity is not detected here.
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }
        //先判断Dialog是否显示着
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
        //设置Dialog相对屏幕宽高的比例
        DisplayMetrics d = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);
        int dialog_Width;
        // Using the shorter side keeps the width the same in both orientations: 1920x1080
        // landscape and 1080x1920 portrait both give 1080 / 1.3 = 830 px.
        if (d.widthPixels > d.heightPixels) { //横屏
            dialog_Width = (int) (d.heightPixels / withValue);
        } else { //竖屏
            dialog_Width = (int) (d.widthPixels / withValue);
        }
        // Window attributes are changed after show(); x and y of 0 mean no offset from the
        // position the window's gravity gives.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = dialog_Width;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Shows with an explicit window width in pixels, ignoring withValue; unlike showDialog() it
     * does not dismiss a showing dialog first.
     */
    public void showDialog(int width) {
        if (dialog == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = width;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Closes the dialog but keeps it, so showDialog can show the same instance again later.
     */
    public void dissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Overrides the outside-touch setting a constructor chose; works before or after showing.
     */
    public void setCanceledOnTouchOutside(boolean isTouchOutside) {
        dialog.setCanceledOnTouchOutside(isTouchOutside);
    }

    /**
     * Overrides whether back cancels the dialog; with false, only a callback or dissDialog closes
     * it.
     */
    public void setCancelable(boolean isFlag) {
        dialog.setCancelable(isFlag);
    }

    /**
     * content_TV is null for instances from the two-item constructors, so this throws
     * NullPointerException there.
     */
    public void setContentTextCenter() {
        content_TV.setGravity(Gravity.CENTER);
    }

    /**
     * Written on each positive click; the click handlers invoke their captured parameter, not this
     * field.
     */
    private onPositiveListener positiveListener;

    /**
     * Called from the yes button or item1 with the dialog, which stays open until the
     * implementation dismisses it.
     */
    public interface onPositiveListener {
        void showDialogPositive(Dialog dialog);
    }

    private void setDialogPositiveListener(onPositiveListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    private onNegativeListener negativeListener;

    /**
     * Called from the no button or item2 with the dialog; dismissing is up to the implementation.
     */
    public interface onNegativeListener {
        void showDialogNegative(Dialog dialog);
    }

    private void setDialogNegativeListener(onNegativeListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    private onSureListener sureListener;

    /**
     * Called from the single sure_bt button with the dialog; dismissing is up to the
     * implementation.
     */
    public interface onSureListener {
        void showDialogSure(Dialog dialog);
    }

    private void setDialogSureListener(onSureListener sureListener) {
        this.sureListener = sureListener;
    }
}
