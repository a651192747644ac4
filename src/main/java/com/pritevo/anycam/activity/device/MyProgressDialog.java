/*
 * Keeps one static ProgressDialog shared by all callers; each creating method builds a new one and
 * overwrites the field, and setMessage, setTitle, show and dismiss act on the one created last.
 * The init methods show it at once when update is true, otherwise they only configure it for a
 * later show(). dismiss hides it and clears the field, so setters and show() do nothing until
 * another is created. Each creating method casts the context to Activity and returns when it is
 * finishing.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyProgressDialog {
	
	private static ProgressDialog progressDialog;
	
	/**
	 * Creates a dialog with default settings and does not show it.
	 */
	public static void initMyProgressDialog(Context context){
		Activity activity = (Activity)context;
		if (activity.isFinishing()) {
			return;
		}
		
		progressDialog = new ProgressDialog(context);
	}
	public static void initMyProgressDialog(Context context, String Title, String Msg, 
			boolean FlashCircleAble, boolean cancelable, DialogInterface.OnCancelListener listener, 
			boolean update){
		Activity activity = (Activity)context;
		if (activity.isFinishing()) {
			return;
		}
		if (update) {
			// ProgressDialog.show builds and displays in one step; FlashCircleAble is passed as
			// the indeterminate flag.
			progressDialog = ProgressDialog.show(context, Title, Msg, 
					FlashCircleAble, cancelable, listener);
		}else{
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(Title);
			progressDialog.setMessage(Msg);
			progressDialog.setIndeterminate(FlashCircleAble);
			progressDialog.setCancelable(cancelable);
			progressDialog.setOnCancelListener(listener);
		}
	}
	public static void initMyProgressDialog_HORIZONTAL(Context context, String Title, String Msg, 
			boolean FlashCircleAble, boolean cancelable, DialogInterface.OnCancelListener listener, boolean update){
		Activity activity = (Activity)context;
		if (activity.isFinishing()) {
			return;
		}
		// Both branches build the same horizontal-bar dialog; update only decides whether it
		// appears now.
		if (update) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(Title);
			progressDialog.setMessage(Msg);
			progressDialog.setIndeterminate(FlashCircleAble);
			progressDialog.setCancelable(cancelable);
			progressDialog.setOnCancelListener(listener);
			progressDialog.show();
		}else{
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(Title);
			progressDialog.setMessage(Msg);
			progressDialog.setIndeterminate(FlashCircleAble);
			progressDialog.setCancelable(cancelable);
			progressDialog.setOnCancelListener(listener);
		}
	}
	
	public static void showRunningProgressDialogWithTitle(Context context,int resId){
		Activity activity = (Activity)context;
		if (activity.isFinishing()) {
			return;
		}
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(resId);
		// Not cancelable, so the back key cannot close it and only dismiss() removes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	public static void showRunningProgressDialogWithTitle(Context context, int titleRes, int msgRes){
		Activity activity = (Activity)context;
		if (activity.isFinishing()) {
			return;
		}
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(titleRes);
		// msgRes is resolved to text here, while titleRes is passed as a resource id.
		progressDialog.setMessage(context.getResources().getString(msgRes));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	public static void setMessage(String msg){
		if (progressDialog != null) {
			progressDialog.setMessage(msg);
		}
	}
	
	public static void setTitle(String title){
		if (progressDialog != null) {
			progressDialog.setTitle(title);
		}
	}
	
	public static void show() {
		// Skips a dialog that is already on screen.
		if (progressDialog != null && !(progressDialog.isShowing())) {
			progressDialog.show();
		}
	}
	
	public static void dismiss() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared even when it was not showing, so a configured but unshown dialog is
			// discarded.
			progressDialog = null;
		}
	}
}
