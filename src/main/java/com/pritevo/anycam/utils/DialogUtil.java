/*
 * Keeps one loading dialog for the whole app in a static field. Each showLoadingDialog overload
 * first dismisses and clears the previous one through dismissDialog, then inflates the
 * loadingdialog layout, builds a new Dialog with the dialogStyle theme and shows it. The message
 * is written to tv_loading, but that view is then hidden. dismissDialog or dismissDialog1 closes
 * the dialog and clears the field.
 */
package com.pritevo.anycam.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevo.anycam.R;

public class DialogUtil {
    private static Dialog dialog;
    private static DialogUtil dialogUtil;

    private DialogUtil() {
    }

    /**
     * Created lazily on first call; the dialog field is static, so it is shared regardless of
     * instance.
     */
    public static DialogUtil instance() {
        if (dialogUtil == null) {
            dialogUtil = new DialogUtil();
        }
        return dialogUtil;
    }

    /**
     * name is a string resource id, which TextView.setText(int) resolves. Back and outside-touch
     * cancelling are off, so only dismissDialog closes it.
     */
    public void showLoadingDialog(Context context, final int name) {
        dismissDialog();
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.loadingdialog, null);// 得到加载view
        TextView tvLoading = (TextView) view
                .findViewById(R.id.tv_loading);// 提示文字
        tvLoading.setText(name);
        tvLoading.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.dialogStyle);
        dialog.setCanceledOnTouchOutside(false);// 设置不可点击取消
        dialog.setCancelable(false);

        dialog.setContentView(view);// 设置布局
        try {
            // A non-Activity context throws ClassCastException, which the catch turns into a
            // printed stack trace and no dialog. runOnUiThread lets this run from a background
            // thread and runs at once on the UI thread.
            if (!((Activity) context).isFinishing()) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable reads the static field when it runs, so a dismissDialog in
                        // between leaves it null and nothing shows, while a newer
                        // showLoadingDialog shows the newer dialog.
                        if (dialog != null) {
                            dialog.show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One flag controls both back and outside-touch cancelling; onCancelListener runs when the
     * user cancels. show() is called directly here, so this must run on the UI thread.
     */
    public void showLoadingDialog(Context context, final String str,
                                  boolean canCancel, DialogInterface.OnCancelListener onCancelListener) {
        dismissDialog();
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.loadingdialog, null);// 得到加载view
        TextView tvLoading = (TextView) view
                .findViewById(R.id.tv_loading);// 提示文字
        tvLoading.setText(str);
        tvLoading.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.dialogStyle);
        dialog.setCanceledOnTouchOutside(canCancel);// 设置是否可点击外部取消
        dialog.setCancelable(canCancel);

        dialog.setContentView(view);// 设置布局
        dialog.setOnCancelListener(onCancelListener);// 设置取消监听
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the previous overload but back and outside-touch cancelling are set separately.
     */
    public void showLoadingDialog(Context context, final String str,
                                  boolean canCancel, boolean canCanceledOnTouchOutside, DialogInterface.OnCancelListener onCancelListener) {
        dismissDialog();
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.loadingdialog, null);// 得到加载view
        TextView tvLoading = (TextView) view
                .findViewById(R.id.tv_loading);// 提示文字
        tvLoading.setText(str);
        tvLoading.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.dialogStyle);
        dialog.setCanceledOnTouchOutside(canCanceledOnTouchOutside);// 设置是否可点击外部取消
        dialog.setCancelable(canCancel);

        dialog.setContentView(view);// 设置布局
        dialog.setOnCancelListener(onCancelListener);// 设置取消监听
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingDialog(Context context, final String str) {
        dismissDialog();
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.loadingdialog, null);// 得到加载view
        TextView tvLoading = (TextView) view
                .findViewById(R.id.tv_loading);// 提示文字
        tvLoading.setText(str);
        tvLoading.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.dialogStyle);
        dialog.setCanceledOnTouchOutside(false);// 设置不可点击取消
        dialog.setCancelable(false);
        dialog.setContentView(view);// 设置布局
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the current dialog again as non-cancelable; after a dismiss the field is null and the
     * NullPointerException is caught, so nothing appears.
     */
    public void showDialog() {
        try {
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissDialog() {

        Log.d("DialogUtil", "dismissDialog=====");
        // Only a showing dialog is dismissed. The field is then cleared, so getDialog returns
        // null and showDialog has nothing to show until the next showLoadingDialog call.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog = null;
    }

    /**
     * Same as dismissDialog without the log line.
     */
    public static void dismissDialog1() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog = null;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public boolean getIsShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }
}
