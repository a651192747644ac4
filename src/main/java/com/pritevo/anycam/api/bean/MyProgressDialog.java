/*
 * Keeps one ProgressDialog in a static field, shared by every caller in the process. One of the
 * two initMyProgressDialog overloads must run first, because setMessage, setTitle, show and
 * dismiss do nothing while the field is null. Each init call replaces the stored reference without
 * dismissing the earlier dialog.
 */
package com.pritevo.anycam.api.bean;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyProgressDialog {
	private static ProgressDialog progressDialog;
	
	public static void initMyProgressDialog(Context context){
		progressDialog = new ProgressDialog(context);
	}
	
	public static void initMyProgressDialog(Context context,String title,String message,
			boolean indeterminate,boolean cancelable,DialogInterface.OnCancelListener onCancelListener,boolean showNow){
		// When showNow is true, ProgressDialog.show builds the dialog and displays it at once.
		// Otherwise the same options are applied to a new dialog, and it stays hidden until show()
		// is called.
		if(showNow){
			progressDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable, onCancelListener);
		}else{
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(indeterminate);
			progressDialog.setCancelable(cancelable);
			progressDialog.setOnCancelListener(onCancelListener);
		}
	}
	
	public static void setMessage(String message){
		if(progressDialog != null)progressDialog.setMessage(message);
	}
	
	public static void setTitle(String title){
		if(progressDialog != null)progressDialog.setTitle(title);
	}
	
	public static void show(){
		// The isShowing check makes repeated show calls harmless. dismiss uses the matching check.
		if(progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
	}
	
	public static void dismiss(){
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
