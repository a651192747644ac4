/*
 * Walks a user through a camera firmware upgrade: it finds the chosen device on the local network,
 * reads its firmware version over a device channel, asks a version server whether a newer build
 * exists, downloads and checks that build, then uploads it to the device over HTTP. Every step
 * posts a message to mHandler, whose switch acts as the state machine and does all UI work on the
 * main thread. Network, file, timer and SDK callbacks run on other threads and share state through
 * fields such as mURL, mMD5, mFilePath, mFileLength and mDeviceIp. After the upload the activity
 * waits, searches again and checks the version a second time to confirm the upgrade.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.utils.FileManager;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.other.myutil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as its own LAN search listener, so onSearched, onSearched2 and onSearchFinish drive
 * the device lookup that starts the flow.
 */
public class UpdateFirmwareActivity extends Activity implements OnLanSearchListener {

	private final Context mContext = this;
	private TextView mTextCurVer, mTextNewVer;
	private RelativeLayout mDownLayout;
	private RelativeLayout mSendLayout;
	private ProgressBar mDownProgBar;
	private ProgressBar mSendProgBar;
	private static final String TAG = UpdateFirmwareActivity.class
			.getSimpleName();
	DeviceInfo mDevice = null;
	private String mDeviceIp;
	private final String RC4_KEY = "RC4_KEY_PLACEHOLDER";
	private String mURL = null;
	private InputStream mInputStream = null;
	private URLConnection mConnection = null;
	private OutputStream mOutputStream = null;
	private String mNewVersion = null;
	private String mMD5 = null;
	private String mFileName = null;
	private String mFilePath = null;
	private int mFileLength = 0;
	private int mDownedFileLength = 0;
	private int mSendedFileLength = 0;
	private boolean DEBUG = false;
	private static final String UPGRADE_CGI = "/web/cgi-bin/hi3510/upgrade.cgi";
	private boolean isFirstTimeCheckVersion = true;
	private boolean hasSearchedDevice = false;

	private final int WLAN_SEARCH = 90;
	private final int WLAN_SEARCH_STATUS = 91;
	private final int GET_DEV_VERSION_ERR = 93;
	private final int GET_SERVER_VERSION = 94;
	private final int ASK_DOWNLOAD_UPDATE = 95;
	private final int POST_DOWNLOAD = 100;
	private final int DOWNLOAD_START = 101;
	private final int DOWNLOAD_ING = 102;
	private final int DOWNLOAD_FINISH = 103;
	private final int DOWNLOAD_ERROR = 104;
	private final int UPDATE_REQ = 109;
	private final int SEND_START = 110;
	private final int SEND_ING = 111;
	private final int UPDATE_WAIT = 112;
	private final int UPDATE_WAIT_REFRESH = 113;
	private final int UPDATE_FINISH = 114;
	private final int UPDATE_ERROR = 115;
	private final int UPDATE_SUC = 116;

	/**
	 * Created while the activity is built on the main thread, so this Handler runs there; worker
	 * threads and timers only post message codes and leave the view changes to it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case WLAN_SEARCH:
				MyProgressDialog.dismiss();
				MyProgressDialog
						.initMyProgressDialog(mContext, getResources()
								.getString(R.string.wait), getResources()
								.getString(R.string.lan_search_dev), false,
								true, null, true);
				startLanSearch();
				break;
			case WLAN_SEARCH_STATUS: {
				MyProgressDialog.dismiss();
				String strResult = (String) message.obj;
				// "1" is posted by onSearched when the device's serial number matches; "0" is
				// posted by onSearchFinish when the first search ends without a match, and that
				// path shows a dialog whose button finishes the activity.
				if (strResult != null && strResult.equals("1")) {
					// 检测到设备，获取设备当前版本
					GetVerFromDevDialog();
				} else {
					MyDialog.OnMyDialogCallBack callBack = new MyDialog.OnMyDialogCallBack() {

						@Override
						public void OnButtonClick(int button) {
							finish();
						}
					};

					MyDialog.initMyDialogBy1Buttoon(mContext, getResources()
							.getString(R.string.lan_search_dev),
							getResources().getString(R.string.device_not_here),
							false, getResources().getString(R.string.ok),
							callBack);

				}
			}
				break;

			case GET_DEV_VERSION_ERR: {
				GetVerFromDevErrDialog();
			}
				break;
			case GET_SERVER_VERSION: {
				MyProgressDialog.dismiss();
				String respond = (String) message.obj;
				getNewVersion(respond);
			}
				break;

			case ASK_DOWNLOAD_UPDATE: {
				mTextNewVer.setText(mNewVersion);
				MyDialog.OnMyDialogCallBack callBack = new MyDialog.OnMyDialogCallBack() {

					@Override
					public void OnButtonClick(int button) {
						// Button 1 is the R.string.ok button and starts the download; button 2 is
						// the R.string.fanhui button and leaves the activity.
						if (button == 1) {
							Message msg = new Message();
							msg.what = POST_DOWNLOAD;
							mHandler.sendMessage(msg);

						} else if (button == 2) {
							finish();
						}

					}
				};

				MyDialog.initMyDialogBy2Buttoon(mContext, getResources()
						.getString(R.string.server_newest_version), mNewVersion
						+ "\n"
						+ getResources().getString(R.string.update_sure),
						false, getResources().getString(R.string.ok),
						getResources().getString(R.string.fanhui), callBack);
			}
				break;
			// DownFile does blocking network and file I/O, so it runs on its own thread and
			// reports back through DOWNLOAD_* messages.
			case POST_DOWNLOAD:
				Thread threadForMyProgressDialog = new Thread("DownFireware") {

					@Override
					public void run() {
						DownFile(mURL);
					}
				};
				threadForMyProgressDialog.start();
				break;

			case DOWNLOAD_START:
				mDownLayout.setVisibility(View.VISIBLE);
				mDownProgBar.setMax(mFileLength);
				Log.i("File length", "" + mDownProgBar.getMax());
				break;
			case DOWNLOAD_ING:
				mDownProgBar.setProgress(mDownedFileLength);
				break;
			// The layout and max are set again here because an earlier file whose MD5 already
			// matches skips DOWNLOAD_START, leaving the bar hidden and its max unset.
			case DOWNLOAD_FINISH:
				mDownLayout.setVisibility(View.VISIBLE);
				mDownProgBar.setMax(mFileLength);
				mDownProgBar.setProgress(mFileLength);
				Toast.makeText(
						mContext,
						getResources().getString(R.string.download_finish)
								+ "\n"
								+ getResources().getString(
										R.string.update_start),
						Toast.LENGTH_SHORT).show();

				Message msg = new Message();
				msg.what = UPDATE_REQ;
				mHandler.sendMessage(msg);
				break;
			case DOWNLOAD_ERROR: {
				String error = (String) message.obj;
				Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_SHORT).show();
			}
				break;

			// Only forwards to SEND_START; it is also the message sent by the retry button in
			// updateErrorDialog, so a retry re-uploads the file already on disk without
			// downloading it again.
			case UPDATE_REQ:
				Message msg1 = new Message();
				msg1.what = SEND_START;
				mHandler.sendMessage(msg1);
				break;
			case SEND_START:
				mSendLayout.setVisibility(View.VISIBLE);
				mSendProgBar.setMax(mFileLength);

				// Either branch runs the upload on a worker thread. mFilePath, mFileName and
				// mDeviceIp must already be set, by DownFile and onSearched or by the DEBUG setup
				// in onCreate.
				if (DEBUG) {
					Thread threadtoken = new Thread("SendFile") {

						@Override
						public void run() {
							sendFileByHttp();
						}
					};
					threadtoken.start();
				} else {
					Thread threadtoken = new Thread("SendFile") {

						@Override
						public void run() {
							sendFileByHttp();
						}
					};
					threadtoken.start();
				}
				break;
			case SEND_ING:
				mSendProgBar.setProgress(mSendedFileLength);
				break;
			case UPDATE_WAIT:
				MyProgressDialog.dismiss();
				updateWaitDialog();
				break;
			case UPDATE_WAIT_REFRESH:
				String dialogString = (String) message.obj;
				MyProgressDialog.setMessage(dialogString);
				break;
			case UPDATE_FINISH:
				// Waits 12000 ms after the 180-tick countdown, so a second LAN search starts about
				// 192 s after the upload, giving the device time to come back.
				mHandler.sendEmptyMessageDelayed(WLAN_SEARCH, 12000);
				break;
			case UPDATE_ERROR:
				MyProgressDialog.dismiss();
				updateErrorDialog();
				Toast.makeText(mContext, (String) message.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_SUC:
				MyProgressDialog.dismiss();
				updateFinishDialog();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update_firmware);

		SDKinitUtil.initGlnkSDK();
		this.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON); // 设置常亮
		initView();

		// Scans the whole device list and keeps the last entry whose number equals gid, ignoring
		// case. If nothing matches, mDevice stays null and no message is sent, so the screen stays
		// idle.
		String gid = getIntent().getStringExtra("gid");
		int devMount = Constants.listServer.size();
		for (int i = 0; i < devMount; i++) {
			if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
				this.mDevice = Constants.listServer.get(i);
			}
		}
		if(mDevice!=null){
			Message message = new Message();
			// With DEBUG on, search, version check and download are skipped, and a fixed file and
			// length go straight to SEND_START.
			if (DEBUG) {
				message.what = SEND_START;
				mFileLength = 11927820;
				mFilePath = "/sdcard/com/example/demo/Update/Demo5450575a460b0.ov";
			} else {
				message.what = WLAN_SEARCH;
			}
			mHandler.sendMessage(message);
		}
		
	}

	private void initView() {
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.title_adddevice);

		mTextCurVer = (TextView) findViewById(R.id.current_version_detail);
		mTextNewVer = (TextView) findViewById(R.id.newest_version_detail);

		mDownLayout = (RelativeLayout) findViewById(R.id.download_layout);
		mDownLayout.setVisibility(View.GONE);
		mSendLayout = (RelativeLayout) findViewById(R.id.send_layout);
		mSendLayout.setVisibility(View.GONE);
		mDownProgBar = (ProgressBar) findViewById(R.id.download_progressbar);
		mSendProgBar = (ProgressBar) findViewById(R.id.send_progressbar);
	}

	protected void onDestroy() {
		super.onDestroy();

		// Both timers can still fire after destruction, so they are cancelled before pending
		// messages are removed; otherwise a late tick could queue a new message.
		if (mGetVerTimer != null)
			mGetVerTimer.cancel();
		if (mWaitTimer != null)
			mWaitTimer.cancel();
		mHandler.removeCallbacksAndMessages(null);
		stopConnect();
		stopLanSearch();
		MyProgressDialog.dismiss();

		Log.d(TAG, "onDestroy");
	}

	/**
	 * data is the version text returned by the device in onIOCtrl. Its four keys are parsed, shown
	 * as the current version, encrypted and posted to the version server; the reply then picks the
	 * next step.
	 */
	private void getNewVersion(String data) {
		String key1 = "AppCom";
		String key2 = "SolCom";
		String key3 = "ReleaseTime";
		String key4 = "HDVersion";
		String[] arrKeys = { key1, key2, key3, key4 };
		String[] result = MyHttp.parseJSON(data, arrKeys);

		// A null first field passes this check; only a parsed value shorter than 4 characters
		// stops the request.
		if (result[0] != null && result[0].length() < 4) {
			Log.e(TAG, "getNewVersion firmware_version parse err");
			return;
		}

		Log.d(TAG, "getNewVersion " + result[0] + " " + result[1] + " "
				+ result[2] + " " + result[3] + " ");

		// Shown in the order AppCom.SolCom.HDVersion.ReleaseTime, which differs from the order of
		// the keys.
		if (mTextCurVer != null)
			mTextCurVer.setText(result[0] + "." + result[1] + "." + result[3]
					+ "." + result[2]);

		// Each field is replaced by its encrypted form under RC4_KEY before it goes into the JSON
		// body. The display text above was built from the plain values.
		result[0] = MyHttp.encryption(result[0], RC4_KEY);
		result[1] = MyHttp.encryption(result[1], RC4_KEY);
		result[2] = MyHttp.encryption(result[2], RC4_KEY);
		result[3] = MyHttp.encryption(result[3], RC4_KEY);

		String params = String
				.format("{\"AppCom\":\"%s\",\"SolCom\":\"%s\",\"ReleaseTime\":\"%s\",\"HDVersion\":\"%s\"}",
						result[0], result[1], result[2], result[3]); // json数据

		MyHttp.MyHttpCallBack loginCallback = new MyHttp.MyHttpCallBack() {

			@Override
			public void onGetHttpResult(String respond) {
				String key1 = "re";
				String key2 = "downurl";
				String key3 = "version";
				String key4 = "md5";
				String[] arrKeys = { key1, key2, key3, key4 };
				String[] result = MyHttp.parseJSONDecryption(RC4_KEY, respond,
						arrKeys);
				MyProgressDialog.dismiss();
				Message message = new Message();
				// The reply is decrypted with the same key; re equal to "1" yields the download
				// URL, the new version and its MD5, which DownFile uses later.
				if (result[0] != null && result[0].equals("1")) {
					// "1" means succeed.
					mURL = result[1];
					mNewVersion = result[2];
					mMD5 = result[3];
					// On the check after an upgrade no dialog is shown: a newer build still on
					// offer is downloaded straight away.
					if (isFirstTimeCheckVersion == false) {
						message.what = POST_DOWNLOAD;
					} else {
						message.what = ASK_DOWNLOAD_UPDATE;
					}
					mHandler.sendMessage(message);
				} else {
					String err = "";
					if (result[0] == null) {
						err = getResources().getString(
								R.string.fail_get_resolve);
					} else if (result[0].equals("-1")) {
						err = getResources().getString(
								R.string.err_result_communication);
					} else if (result[0].equals("2")) {
						// On the check after an upgrade, "2" means the device now reports the
						// newest version, so the success dialog is shown. The early return skips
						// the flag reset, which is already false by then.
						if(isFirstTimeCheckVersion == false)
						{
							updateFinishDialog();
							return;
						}
						
						err = getResources()
								.getString(R.string.newest_version);
					} else if (result[0].equals("3")) {
						err = getResources().getString(R.string.dev_ver_newer);
					} else if (result[0].equals("4")) {
						err = getResources().getString(R.string.dev_ver_err);
					}

					MyDialog.initMyDialogBy1Buttoon(mContext, "", err, false,
							getResources().getString(R.string.ok));
				}
				// Clearing the flag after the first reply is what switches later replies into the
				// post-upgrade behaviour above.
				if (isFirstTimeCheckVersion == true)
					isFirstTimeCheckVersion = false;
			}
		};
		MyHttp myHttp = new MyHttp(loginCallback, "/g_version_match.php",
				params);
		myHttp.setIsUpdateRelateRequst(true);
		MyProgressDialog.initMyProgressDialog(this, getResources().getString(
				R.string.wait), getResources().getString(
				R.string.check_new_version), false, true, null, true);
		myHttp.startPost();
	}

	private void DownFile(String url) {
		try {
			// The local name is the text after the last '/', e.g. ".../fw/cam.bin" gives
			// "cam.bin"; a URL ending in '/' gives an empty name, replaced by "firmware" further
			// down.
			mFileName = url.substring(url.lastIndexOf("/") + 1);
			URL u = new URL(url);
			mConnection = u.openConnection();
			mConnection.setConnectTimeout(10000); // 10 second
			mConnection.setReadTimeout(10000); // 10 second
			int readtime = mConnection.getReadTimeout();
			if (readtime == 5) {
				Log.i(TAG, "network has problem");
				Message msg = mHandler
						.obtainMessage(
								DOWNLOAD_ERROR,
								getResources().getString(
										R.string.IDS_Time_Out));
				mHandler.sendMessage(msg);
				return;
			}

			mInputStream = mConnection.getInputStream();
			// getContentLength returns -1 when the server gives no length; the final check needs
			// mDownedFileLength to equal this value.
			mFileLength = mConnection.getContentLength();
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_ERROR,
					getResources().getString(R.string.IDS_Time_Out)));
			return;
		} catch (IOException e2) {
			e2.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_ERROR,
					getResources().getString(R.string.IDS_Time_Out)));
			return;
		}
		Log.d(TAG, "DownFile FileLength " + mFileLength);

		// The length in bytes is divided by 1000000 and rounded up by adding 1, so 11927820 bytes
		// gives 11 + 1 = 12. Both failure codes report the same sdcard_no_space text.
		int ret_stor = FileManager.CheckSDCardAvailable(mFileLength / 1000000
				+ 1);
		if (ret_stor == -2) { // SD卡空间不足
			Log.w(TAG, "DownFile SDCARD_NO_SPACE ");

			Message msg = mHandler.obtainMessage(DOWNLOAD_ERROR,
					getResources().getString(R.string.sdcard_no_space));
			mHandler.sendMessage(msg);
			closeDownStreams();
			return;
		} else if (ret_stor == -1) { // 没有SD卡
			Log.w(TAG, "DownFile NO_SDCARD ");

			Message msg = mHandler.obtainMessage(DOWNLOAD_ERROR,
					getResources().getString(R.string.sdcard_no_space));
			mHandler.sendMessage(msg);
			closeDownStreams();
			return;
		} else if (ret_stor == 1) { // SD卡可用
			Log.i(TAG, "DownFile SDCARD_IS_OK ");
		}

		// mkdir creates only the last folder, so the project path must already exist for the file
		// to be created.
		String strFilePath = FileManager.getProjectPath() + "/Update";
		File fileDir = new File(strFilePath);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		File file = null;
		mFilePath = null;
		if (this.mFileName == null || this.mFileName.length() <= 0) {
			this.mFileName = "firmware";
		}
		mFilePath = strFilePath + "/" + this.mFileName;
		file = new File(mFilePath);

		// 本地文件是否已经存在或完整
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// An existing file whose MD5 matches the server's value is reused: the download is
			// skipped and DOWNLOAD_FINISH goes straight to the upload.
			String tMD5 = myutil.md5sum(mFilePath);
			Log.i(TAG, " mMD5 " + mMD5 + " tMD5 " + tMD5);
			if (mMD5.equalsIgnoreCase(tMD5)) {
				Message message = new Message();
				message.what = DOWNLOAD_FINISH;
				mHandler.sendMessage(message);
				closeDownStreams();
				return;
			}
		}

		try {
			mOutputStream = new FileOutputStream(file);
			mDownedFileLength = 0;
			byte buf[] = new byte[4096];
			Message message = new Message();
			message.what = DOWNLOAD_START;
			mHandler.sendMessage(message);
			// Reads 4096-byte chunks until end of stream and posts one DOWNLOAD_ING per chunk. The
			// handler reads mDownedFileLength, so the bar shows the running total.
			do {
				if (mInputStream == null)
					break;
				int numread = mInputStream.read(buf);
				if (numread == -1)
					break;

				mDownedFileLength += numread;

				mOutputStream.write(buf, 0, numread);
				Log.i(TAG, "" + mDownedFileLength);
				Message message1 = new Message();
				message1.what = DOWNLOAD_ING;
				mHandler.sendMessage(message1);
			} while (true);
			mOutputStream.close();
			// A download is accepted only if the byte count equals the announced length and the
			// file's MD5 matches mMD5; otherwise down_file_broken is shown and nothing is
			// uploaded.
			if (mDownedFileLength == mFileLength && mMD5 != null
					&& mMD5.equalsIgnoreCase(myutil.md5sum(mFilePath))) {
				Message message1 = new Message();
				message1.what = DOWNLOAD_FINISH;
				mHandler.sendMessage(message1);
			} else {
				Message msg = mHandler.obtainMessage(DOWNLOAD_ERROR,
						getResources().getString(R.string.down_file_broken));
				mHandler.sendMessage(msg);

			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// Runs on every exit from the try, including after the output stream was already
			// closed; closeDownStreams nulls the fields, so a second call only closes what is
			// left.
			closeDownStreams();
		}
	}

	/**
	 * Each stream is closed in its own try so a failure on one does not stop the other. The fields
	 * are then nulled so later calls do nothing.
	 */
	private void closeDownStreams() {
		try {
			if (mInputStream != null)
				mInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (mOutputStream != null)
				mOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mInputStream = null;
		mOutputStream = null;
	}

	/**
	 * Posts the firmware file to the device's upgrade CGI as one multipart/form-data part named
	 * setting_file. Success is judged by the byte count sent, not by the HTTP status, and leads to
	 * UPDATE_WAIT; a short send or an I/O error before that leads to UPDATE_ERROR.
	 */
	private void sendFileByHttp() {
		HttpURLConnection conn = null;
		OutputStream out = null;
		FileInputStream fStream = null;
		boolean sendDone = false;
		try {
			File file = new File(mFilePath);
			fStream = new FileInputStream(file);

			int bytesRead = 0, bytesAvailable = 0, bufferSize = 0;

			// For a local file, available() gives the bytes left to read, i.e. the file size here.
			// It is used both for Content-Length and as the target count for the loop.
			bytesAvailable = fStream.available();
			bufferSize = 1024 * 4;
			byte[] buffer = new byte[bufferSize];
			mSendedFileLength = 0;
			Log.i(TAG, "sendFile FileLen all " + bytesAvailable);

			final String newLine = "\r\n";
			final String BOUNDARY = "---------------------------7d4a6d158c9";
			final String CONTENT_DISPOSITION = "Content-Disposition: form-data; ";
			final String CONTENT_TYPE = "Content-Type: application/octet-stream";
			final String CONTENT_NAME = "setting_file";

			StringBuffer sb = new StringBuffer();
			sb.append("http://" + mDeviceIp + UPGRADE_CGI);
			final String urlSend = sb.toString();

			sb = null;
			sb = new StringBuffer();
			// The part header is the boundary line, the Content-Disposition line with field and
			// file name, the content type line, and a blank line; the file bytes follow it
			// directly.
			sb.append("--").append(BOUNDARY);
			sb.append(newLine);
			sb.append(CONTENT_DISPOSITION);
			sb.append("name=\"").append(CONTENT_NAME).append("\"; ");
			sb.append("filename=\"").append(mFileName).append("\"");
			sb.append(newLine);
			sb.append(CONTENT_TYPE);
			sb.append(newLine);
			sb.append(newLine);
			byte[] startBytes = sb.toString().getBytes();

			sb = null;
			sb = new StringBuffer();
			// The closing boundary is "--" + BOUNDARY + "--" and must follow a CRLF that ends the
			// file data.
			sb.append(newLine);
			sb.append("--").append(BOUNDARY).append("--").append(newLine);
			byte[] endBytes = sb.toString().getBytes();

			URL url = new URL(urlSend);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000); // 10 second
			conn.setReadTimeout(10000); // 10 second

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);

			// Set the header
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			// The length is exact: for an 11927820-byte file it is startBytes.length + 11927820 +
			// endBytes.length, so the end boundary must be written after the file bytes for the
			// body to match it.
			conn.setRequestProperty("Content-Length", String.valueOf(startBytes.length + bytesAvailable + endBytes.length));
			conn.connect();

			out = conn.getOutputStream();
			out.write(startBytes);
			out.flush();

			while ((bytesRead = fStream.read(buffer)) != -1) {
				Log.d(TAG, "write " + bytesRead);
				out.write(buffer, 0, bytesRead);
				out.flush();
				Message message = new Message();
				message.what = SEND_ING;
				mHandler.sendMessage(message);
				mSendedFileLength = mSendedFileLength + bytesRead;
				// The loop stops once the count reaches the size read at the start, even if the
				// stream could still be read.
				if (bytesAvailable == mSendedFileLength) {
					Log.d(TAG, "All Send Finish!!!");
					break;
				}

			}

			out.write(endBytes);
			out.flush();
			out.close();

			fStream.close();

			// Only a full send counts as success; the device's HTTP response code is read after
			// this point and only logged.
			if (bytesAvailable == mSendedFileLength) {
				Message message = new Message();
				message.what = UPDATE_WAIT;
				mHandler.sendMessage(message);

			} else {
				Message msg = mHandler.obtainMessage(UPDATE_ERROR,
						getResources().getString(R.string.send_file_error));
				mHandler.sendMessage(msg);
			}

			// Set before the response is read, so a timeout or error while waiting for it does not
			// post a second UPDATE_ERROR after UPDATE_WAIT was already sent.
			sendDone = true;
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "getResponseCode " + responseCode);
			} else {
				Log.d(TAG, "getResponseCode " + responseCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (!sendDone) {
				Message msg = mHandler.obtainMessage(UPDATE_ERROR,
						getResources().getString(R.string.send_file_error));
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (fStream != null) {
				try {
					fStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}

		}
	}

	/**
	 * Timeout for the device version request: started when the device is found and cancelled when
	 * its version reply arrives.
	 */
	private Timer mGetVerTimer = null;
	private static final int GET_VER_TIME = 10000;// ms

	/**
	 * Shown when the version request times out; its only button finishes the activity.
	 */
	private void GetVerFromDevErrDialog() {
		MyDialog.OnMyDialogCallBack callBack = new MyDialog.OnMyDialogCallBack() {

			@Override
			public void OnButtonClick(int button) {
				((Activity) mContext).finish();
			}
		};

		MyDialog.initMyDialogBy1Buttoon(mContext, getResources().getString(
				R.string.get_cur_version), getResources().getString(
				R.string.time_out), false, getResources()
				.getString(R.string.ok), callBack);

	}

	/**
	 * Any earlier timer is cancelled first so only one timeout is pending. If no version reply
	 * cancels it within 10000 ms, GET_DEV_VERSION_ERR is posted, including when authorization
	 * fails and the progress dialog was dismissed.
	 */
	private void GetVerFromDevDialog() {
		MyProgressDialog.initMyProgressDialog(mContext, getResources()
				.getString(R.string.wait), getResources().getString(
				R.string.get_cur_version), false, true, null, true);
		if (mGetVerTimer != null) {
			mGetVerTimer.cancel();
		}
		mGetVerTimer = new Timer();
		mGetVerTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(GET_DEV_VERSION_ERR);
				mHandler.sendMessage(msg);
			}
		}, GET_VER_TIME);
	}

	/**
	 * Countdown state for the wait after upload: mTimeNo counts one-second ticks up to TimeTotal,
	 * and mMsgTxt is the base text each tick extends.
	 */
	private Timer mWaitTimer;
	private int mTimeNo = 0;
	private final int TimeTotal = 180;
	private String mMsgTxt = null;

	/**
	 * Ticks start at once and repeat every 1000 ms, so the dialog shows "(1/180)" through
	 * "(180/180)". mTimeNo is reset to 0 on each call.
	 */
	private void updateWaitDialog() {

		mMsgTxt = getResources().getString(R.string.update_ing);
		MyProgressDialog.initMyProgressDialog(mContext, getResources()
				.getString(R.string.wait), mMsgTxt, false, false, null, true);
		mTimeNo = 0;
		mWaitTimer = new Timer();
		mWaitTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mTimeNo++;
				String refreshMsg = mMsgTxt + "(" + mTimeNo + "/"
						+ TimeTotal + ")";
				Message msg = mHandler.obtainMessage(UPDATE_WAIT_REFRESH,
						refreshMsg);
				mHandler.sendMessage(msg);
				// On the 180th tick the timer cancels itself and UPDATE_FINISH starts the delayed
				// re-search.
				if (mTimeNo == TimeTotal) {
					mWaitTimer.cancel();
					Message message = new Message();
					message.what = UPDATE_FINISH;
					mHandler.sendMessage(message);
				}
			}
		}, 0, 1000);
	}

	private void updateFinishDialog() {

		MyDialog.OnMyDialogCallBack callBack = new MyDialog.OnMyDialogCallBack() {

			@Override
			public void OnButtonClick(int button) {
				((Activity) mContext).finish();
			}
		};

		MyDialog.initMyDialogBy1Buttoon(mContext, getResources().getString(
				R.string.update_finish), getResources().getString(
				R.string.update_finish_detail), false, getResources()
				.getString(R.string.ok), callBack);

	}

	/**
	 * Button 1, labelled update_restart, sends UPDATE_REQ to upload the same downloaded file
	 * again; button 2 leaves the activity.
	 */
	private void updateErrorDialog() {

		MyDialog.OnMyDialogCallBack callBack = new MyDialog.OnMyDialogCallBack() {

			@Override
			public void OnButtonClick(int button) {
				if (button == 1) {
					Message msg = new Message();
					msg.what = UPDATE_REQ;
					mHandler.sendMessage(msg);
				} else if (button == 2) {
					finish();
				}
			}
		};

		MyDialog.initMyDialogBy2Buttoon(mContext, getResources().getString(
				R.string.update_error), getResources().getString(
				R.string.send_file_error), false, getResources().getString(
				R.string.update_restart), getResources().getString(
				R.string.fanhui), callBack);
	}

	/**
	 * isFirstTimeSearch is true only until the first search is stopped, which lets onSearchFinish
	 * tell the initial lookup from the one after an upgrade. The two TLV codes are the firmware
	 * version request and its reply.
	 */
	private boolean isFirstTimeSearch = true;
	LanSearchIndep lanSearcher = null;
	GlnkChannel mChannel = null;
	private final int TLV_T_VERSION_FIRMWARE_REQ = 469;
	private final int TLV_T_VERSION_FIRMWARE_RSP = 470;

	/**
	 * Reports only when no match was found. On the first search that means the device is absent;
	 * on the search after an upgrade the device not answering is treated as UPDATE_SUC.
	 */
	@Override
	public void onSearchFinish() {
		if (hasSearchedDevice == false) {
			Message msg = null;
			if (isFirstTimeSearch == false) {
				msg = mHandler.obtainMessage(UPDATE_SUC);
			} else {
				msg = mHandler.obtainMessage(WLAN_SEARCH_STATUS, "0");
			}
			mHandler.sendMessage(msg);
		}

		stopLanSearch();
	}

	/**
	 * The IP is stored before the status message is posted so that the upload can use it. Setting
	 * hasSearchedDevice stops onSearchFinish from reporting a miss, and the channel connect leads
	 * to the version request.
	 */
	@Override
	public void onSearched(String serialNo, String IP) {
		if (serialNo.equalsIgnoreCase(mDevice.getDevno())) {
			this.mDeviceIp = IP;
			Message msg = mHandler.obtainMessage(WLAN_SEARCH_STATUS, "1");
			mHandler.sendMessage(msg);
			hasSearchedDevice = true;
			startConnect();
		}
	}

	@Override
	public void onSearched2(String serialNo, String IP) {
		onSearched(serialNo, IP);
	}

	/**
	 * Receives channel events for the device connection: authorization triggers the version
	 * request, and its reply is passed on through onIOCtrl.
	 */
	class MyGlnkDataSource extends DataSourceListener2 {

		@Override
		public void onConnected(int entryID, String connectFlag,
				int connnecttype) {
			super.onConnected(entryID, connectFlag, connnecttype);
		}

		@Override
		public void onPermision(int permission) {
		}

		@Override
		public void onAuthorized(int ret) {
			// Only ret equal to 1 sends the request. Any other value just dismisses the progress
			// dialog and leaves the 10 s timer to report the failure.
			if (ret == 1) {
				// 发请求
				_TLV_V_VERSIONRequest _TLV_V_VERSIONRequest = new _TLV_V_VERSIONRequest();
				_TLV_V_VERSIONRequest.reverse = 0;
				try {
					mChannel.sendData(TLV_T_VERSION_FIRMWARE_REQ,_TLV_V_VERSIONRequest.serialize());
				} catch (IOException e) {
					e.printStackTrace();
					MyProgressDialog.dismiss();
				}
			} else {
				MyProgressDialog.dismiss();
			}
		}

		public void onRecvDevRecVersion(int entryID, int devRecVersion) {

		}

		/**
		 * 设备返回
		 */
		@Override
		public void onIOCtrl(int type, byte[] data) {
			// Only the firmware version reply is handled. Cancelling mGetVerTimer here prevents
			// the timeout dialog, and the decoded version text goes to getNewVersion through
			// GET_SERVER_VERSION.
			if (type == TLV_T_VERSION_FIRMWARE_RSP) {
				try {
					_TLV_V_VERSIONSTR resp = _TLV_V_VERSIONSTR.deserialize(data, 0);
                    if(mGetVerTimer!=null){
                    	mGetVerTimer.cancel();
                    }
					Log.i(TAG, "onFirmwareInfo " + new String(resp.Versionbuf));
					Message msg = mHandler.obtainMessage(GET_SERVER_VERSION, new String(resp.Versionbuf));
					mHandler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
	}

	/**
	 * Any running search is stopped first so only one searcher exists. hasSearchedDevice is reset
	 * because the same flag serves the first search and the search after the upgrade.
	 */
	private void startLanSearch() {
		if (lanSearcher != null) {
			stopLanSearch();
		}
		lanSearcher = new LanSearchIndep(this, this);
		hasSearchedDevice = false;
		lanSearcher.start();
	}

	/**
	 * Stopping the first search, whether it ended normally or was replaced, clears
	 * isFirstTimeSearch for good.
	 */
	private void stopLanSearch() {
		if (lanSearcher != null) {
			lanSearcher.stop();
			lanSearcher.release();
			lanSearcher = null;

			if (isFirstTimeSearch) {
				isFirstTimeSearch = false;
			}
		}
	}

	/**
	 * An existing channel is released before a new one is made, since a second match or a second
	 * search would otherwise leave two channels open. Credentials come from mDevice.
	 */
	private void startConnect() {
		if (mChannel != null) {
			stopConnect();
		}
		mChannel = new GlnkChannel(new MyGlnkDataSource());
		mChannel.setMetaData(mDevice.getDevno(), mDevice.getDevuser(),
				mDevice.getDevpwd(), 0, 3, 0);
		mChannel.start();
	}

	/**
	 * Safe to call when no channel exists; onDestroy calls it unconditionally.
	 */
	private void stopConnect() {
		if (mChannel != null) {
			mChannel.stop();
			mChannel.release();
			mChannel = null;
		}
	}
}
