/*
 * Checks the server for a newer app build and, if one is offered, downloads the package and opens
 * the system installer for it. CheckVerson posts fixed version values, and the reply code picks
 * the path. A code of "1" shows an upgrade dialog with a decline button, "5" shows one without it,
 * and "2" only reports 1005 to the callback. Both dialog paths store the download URL in downUrl
 * before showing the dialog. downLoadApk later reads that URL on a background thread while
 * getFileFromServer streams the file into the cache directory and updates a horizontal progress
 * dialog.
 */
package com.pritevo.anycam.presenter.impl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.presenter.IUpDateApkPresenter;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.Log;
import com.pritevo.anycam.utils.PackageUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpDateApkPresenter implements IUpDateApkPresenter{
	private Context mContext;
	private String downUrl;
	private PackageInfo packInfo;
	private PresnenterCallBack callback;
	/**
	 * The package info is looked up once here; if the lookup fails it stays null and the error is
	 * only logged.
	 */
	public UpDateApkPresenter(Context context,PresnenterCallBack callback) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UpDateApkPresenter", e.toString());
		}
		this.packInfo=packageInfo;
		this.mContext=context;
		this.callback=callback;
	}
	@Override
	public void downLoadApk()
	{
		final ProgressDialog pd = new ProgressDialog(mContext);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(mContext.getString(R.string.downlord_updata));
		pd.show();
		// Downloading runs off the calling thread; the error toast is posted to the main looper
		// because Toast needs a thread with a looper.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(downUrl, pd);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, R.string.network_fail_try, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}
	
	@Override
	public void CheckVerson() {
		String str = JsonGenerator.getInstance().checkVerson(
				getApkVersonName(), "1", getApkVersonCode());
		HttpUtil.getInstance().post(
				Constants.ServerURL
						+ Constants.addrMap.get(Constants.GET_VERSON), str,
				new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String result) {
						String json = JsonGenerator.getInstance()
								.getDecodeString(result.trim());
						try {
							JSONObject jsonObject = new JSONObject(json);
							String recode = jsonObject.optString("re");
							if(recode.equals("1"))
							{
								// Code 1004 goes to the callback whenever a download URL is
								// offered; code 1005 is sent both for reply "2" and when the user
								// declines the optional dialog.
								callback.onAcivityResult(1004);
								downUrl = jsonObject.optString("durl");
								showUpdataDialog();
							}
							if(recode.equals("5"))
							{
								callback.onAcivityResult(1004);
								downUrl = jsonObject.optString("durl");
								showUpdataDialogNoCancel();
							}
							if(recode.equals("2"))
							{
								callback.onAcivityResult(1005);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
		
		builer.setTitle(mContext.getString(R.string.version_upgrade));
		// 设置对话框消息的显示
		builer.setMessage(mContext.getString(R.string.please_upgrade));
		builer.setPositiveButton(mContext.getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							downLoadApk();
					}
				});
		builer.setNegativeButton(mContext.getString(R.string.no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onAcivityResult(1005);
					}
				});
		builer.create().show();

	}
	/**
	 * Same dialog as showUpdataDialog but without a negative button, so downloading is the only
	 * button offered.
	 */
	protected void showUpdataDialogNoCancel() {
		AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
		
		builer.setTitle(mContext.getString(R.string.version_upgrade));
		// 设置对话框消息的显示
		builer.setMessage(mContext.getString(R.string.please_upgrade));
		builer.setPositiveButton(mContext.getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							downLoadApk();
					}
				});
		builer.create().show();

	}
	// 返回文件的方法
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		URL url;
		HttpURLConnection conn;
		InputStream is;
		FileOutputStream fos;
		BufferedInputStream bis;
		// Returns null when external storage is not mounted; installApk turns that null into an
		// insert-card toast.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			is = conn.getInputStream();
			File file = PackageUtil.getSaveCacheDir();
			// The file name is fixed, so each download overwrites the previous one in the cache
			// directory.
			File apkFile = new File(file.toString(), "updata.apk");
			fos = new FileOutputStream(apkFile);
			int len;
			bis = new BufferedInputStream(is);
			byte[] bb = new byte[1024];
			int total = 0;
			// Progress counts bytes actually read, up to 1024 per read, against a maximum taken
			// from Content-Length. If each read fills the buffer, a 3000-byte file reports 1024,
			// 2048 and then 3000.
			while ((len = bis.read(bb)) != -1) {
				fos.write(bb, 0, len);
				total += len;
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			return apkFile;
		} else {
			return null;
		}

	}
	@Override
	public void installApk(File file) {
		if (file == null) {
			Toast.makeText(mContext, R.string.insert_Sdcard,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// 跳转到下载的安装界面
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// An ACTION_VIEW intent with the package-archive MIME type hands the file to the system
		// installer through a file URI.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
	/**
	 * Name and code are fixed strings sent with CheckVerson, not values read from the installed
	 * package.
	 */
	@Override
	public String getApkVersonName() {
		return "atcloud";
	}

	@Override
	public String getApkVersonCode() {
		return "1464685483";
	}
}
