/*
 * Shows one modal dialog at a time for an Activity: an alert with no, one or two buttons, or a
 * loading dialog built from a layout. Every show method first dismisses the dialog still on
 * screen, then replaces the shared static reference with the new one. cancleDialog and isShowIng
 * act on whatever that reference holds last. Buttons report through OnMyDialogCallBack with 1 for
 * the positive button and 2 for the negative one. The context is cast to Activity, so any other
 * Context throws ClassCastException, and nothing is shown while the Activity is finishing.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevo.anycam.R;

public class MyDialog {

	/**
	 * Builder of the most recent alert; the Runnable posted to the UI thread reads this field when
	 * it runs, not when it is posted.
	 */
	private static AlertDialog.Builder alertDialog;
	/**
	 * The one dialog this class tracks; each show method reassigns it, and cancleDialog and
	 * isShowIng read it.
	 */
	private static Dialog dialog;

	/**
	 * 带标题
	 * @param context
	 * @param title
	 * @param Msg
	 * @param FlashCircleAble
	 */
	public static void initMyDialog(Context context, String title, String Msg,
			boolean FlashCircleAble) {

		// The cast throws for a non-Activity context; a finishing Activity makes the call return
		// without showing anything.
		Activity activity = (Activity)context;
		if (activity.isFinishing()) {
			return;
		}

		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(Msg);
		// FlashCircleAble decides whether the back key may cancel the alert.
		alertDialog.setCancelable(FlashCircleAble);
		// Showing is posted to the UI thread, so callers may run on another thread; dialog is
		// assigned only when the Runnable runs, so isShowIng called right afterwards can still see
		// the previous dialog.
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				dialog=alertDialog.show();
			}});
	}
	/**
	 * 带标题和按钮
	 * @param context
	 * @param title
	 * @param Msg
	 * @param FlashCircleAble
	 * @param buttontieles 按钮标题
	 */
	public static void initMyDialogBy1Buttoon(
			Context context,
			String title,
			String Msg,
			boolean FlashCircleAble,
			String buttontieles)  {
		Activity activity = (Activity)context;
		if (activity.isFinishing()) {
			return;
		}
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(title);
			alertDialog.setMessage(Msg);
			alertDialog.setCancelable(FlashCircleAble);
			// The single button only closes the dialog and reports nothing.
			alertDialog.setPositiveButton(buttontieles, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
			// This variant shows on the calling thread, so it has to be called on the UI thread;
			// any exception after the cast is caught and printed.
			dialog=alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 带回调的弹窗
	 * @param context
	 * @param title
	 * @param Msg
	 * @param FlashCircleAble
	 * @param buttontieles 按钮的标题
	 * @param clickListener 回调
	 */
	public static void initMyDialogBy1Buttoon(
			Context context,
			String title,
			String Msg,
			boolean FlashCircleAble,
			String buttontieles, 
			final OnMyDialogCallBack clickListener) {
		Activity activity = (Activity)context;
		if (activity.isFinishing()) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(Msg);
		alertDialog.setCancelable(FlashCircleAble);
		alertDialog.setPositiveButton(buttontieles,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				// Index 1 marks the positive button; the callback runs after the dialog has been
				// dismissed.
				clickListener.OnButtonClick(1);
			}});
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				dialog=alertDialog.show();
			}});
	}
	/**
	 * 带标题和回调
	 * @param context
	 * @param title
	 * @param Msg
	 * @param FlashCircleAble
	 * @param positiveText
	 * @param negativeText
	 * @param clickListener 回调
	 */
	public static void initMyDialogBy2Buttoon(
			Context context,
			String title,
			String Msg,
			boolean FlashCircleAble,
			String positiveText,
			String negativeText,
			final OnMyDialogCallBack clickListener) {
		Activity activity = (Activity)context;
		if (activity.isFinishing()) {
			return;
		}
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(Msg);
		alertDialog.setCancelable(FlashCircleAble);
		alertDialog.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				clickListener.OnButtonClick(1);
			}
		});
		alertDialog.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Index 2 marks the negative button, so a caller can tell the two buttons apart in
				// one callback.
				clickListener.OnButtonClick(2);
			}
		});
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				dialog=alertDialog.show();
			}});
	}

	/**
	 * 加载dialog
	 * @param context
	 * @param title
	 * @param Msg
	 * @param FlashCircleAble
	 * @param listener
	 */

	public static void initMyDialog(
			Context context,
			String title,
			String Msg,
			boolean FlashCircleAble,
			DialogInterface.OnCancelListener listener) {

		Activity activity = (Activity)context;
		if (activity.isFinishing()) {
			return;
		}

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		View loadingview = null;
		
		// Inflated without a parent; the root of loadingdialog must be a RelativeLayout, or the
		// cast below throws.
		loadingview = LayoutInflater.from(context).inflate(
				R.layout.loadingdialog, null);
		RelativeLayout viewtype= null;
		TextView textView = null;
		viewtype = (RelativeLayout) loadingview;
		textView = (TextView) loadingview.findViewById(R.id.tv_loading);
		textView.setText(Msg);
		textView.setVisibility(View.VISIBLE);

		// A plain Dialog styled with dialogStyle; FlashCircleAble controls both touch-outside and
		// back-key cancelling, and listener fires when it is cancelled.
		dialog = new Dialog(context, R.style.dialogStyle);
		dialog.setCanceledOnTouchOutside(FlashCircleAble);
		dialog.setCancelable(FlashCircleAble);
		dialog.setContentView(viewtype);
		dialog.setOnCancelListener(listener);
		// Returning false for BACK leaves that key to the dialog's normal handling, which cancels
		// it when it is cancelable; true consumes every other key so the dialog never acts on it.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return false;
				}
				return true;
			}
		});
		activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				dialog.show();
			}});
	}
	/**
	 * 取消弹窗
	 */
	public static void cancleDialog() {
		// Does nothing when no dialog was ever created or it is already hidden; the reference is
		// kept either way.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * 判断是否在显示中
	 * @return
	 */
	public static boolean isShowIng(){
		// False before the first dialog has been created.
		if (dialog == null) {
			return false;
		}
		return dialog.isShowing();
	}

	/**
	 * Receives 1 for the positive button and 2 for the negative one.
	 */
	public interface OnMyDialogCallBack {
		public void OnButtonClick(int buttonIndex);
	}
}
