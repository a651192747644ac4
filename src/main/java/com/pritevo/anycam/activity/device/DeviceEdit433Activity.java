/*
 * Shows one sensor attached to a gateway, identified by the gid and JSON passed in the launching
 * Intent, and lets the owner rename it, switch its push flag or delete it. Edits and deletes are
 * posted to server scripts under Constants.ServerURL as JSON encoded by
 * JsonGenerator.encode_decode. After a successful change, an owner fetches sen_info.php and pushes
 * that text to the gateway over a GlnkChannel as a TLV request. A single Handler drives the
 * loading dialog, toasts, timeout and finishing, and nowAction records which operation the shared
 * replies belong to. If the gateway does not acknowledge, the values captured in onCreate are
 * posted back once to undo the server change before the screen closes.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceEdit433Activity extends BaseActivity implements View.OnClickListener {
	private String TAG = "DeviceEdit433Activity";
	private TitleBarView titleBar;
	View delBtn;
	private EditText device_gid, mEtTypeCode, mEtVendorName, device_code;
	private Spinner mSpinnerTypeCode;
	/**
	 * Parallel arrays built by initData from the types JSON: index i holds a type key and its
	 * display label, so a spinner position maps back to a key.
	 */
	private String[] type433Keys;
	private String[] type433Values;
	EditText devicename;

	/**
	 * Field names and, at the same index in rollbackDelValues, the values sent to sen_devadd.php
	 * to re-add the sensor if a delete is undone. The values are filled once in onCreate.
	 */
	String[] rollbackDelKeys = { "ua", "gwdevno", "comname", "acode", "tcode", "senname", "pushflag" };
	String[] rollbackDelValues = new String[7];
	/**
	 * The same pairing for undoing an edit through sen_devedit.php. The five keys match those
	 * toEdit sends, so the rollback posts the name and push flag as they were on entry.
	 */
	String[] rollbackEditKeys = { "ua", "gwdevno", "senid", "senname", "pushflag" };
	String[] rollbackEditValues = new String[5];

	private HashMap<String, Object> dev = null;
	private RelativeLayout linearLayout;
	/**
	 * Holds toDel, toEdit or a rollback action name. The Handler's toasts and rollbackOperation
	 * choose their branch from it, so it must be set before the request whose replies it labels.
	 */
	String nowAction = "";
	Set<String> list1 = new HashSet<String>();
	ArrayList<String> list = new ArrayList<String>();
	String gid;
	String owner;
	/**
	 * Raw sensor JSON from the Intent extra json_value433. onCreate reads senname, comname, acode,
	 * tcode, pushflag and senid from it.
	 */
	String _433jsonValue;
	/**
	 * Response text of sen_info.php, written on a pool thread just before connectTo and sent to
	 * the gateway once the channel is authorized.
	 */
	String strjson;

	Dialog mCustomDialog;

	/**
	 * Request code for the QR scanner started from onClick; onActivityResult only accepts results
	 * carrying this code.
	 */
	public final int SCANQR_REQUEST = 99;
	public final int SEARCH_REQUEST = 98;
	/**
	 * Default instance, replaced in onCreate by the Constants.listServer entry whose devno equals
	 * gid. It supplies the owner flag and the gateway login used by connectTo.
	 */
	DeviceInfo dinfo = new DeviceInfo();
	/**
	 * True while the title bar's right button is in its edit (ok icon) state. Each tap flips it,
	 * and leaving the edit state submits toEdit.
	 */
	boolean editting = false;

	/**
	 * Builds the screen from the Intent: it fills the fields from the sensor JSON, finds the
	 * gateway entry, snapshots the starting values for rollback, builds the type spinner and
	 * limits editing to owners. The snapshot must be taken after the text fields are filled and
	 * before the user can change them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_device_edit433);

		initListener();

		titleBar = (TitleBarView) findViewById(R.id.titlebar);

		titleBar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
				// Entering the edit state enables the name field and the push switch. Leaving it
				// locks them again and sends the change through toEdit.
				editting = !editting;
				if (editting) {
					linearLayout.setEnabled(true);
					devicename.setEnabled(true);
					if (owner != null && owner.equals("1")) {
					} else {
						delBtn.setVisibility(View.GONE);
					}
					titleBar.setRightIncon(R.drawable.ok);
				} else {
					devicename.setEnabled(false);
					linearLayout.setEnabled(false);
					delBtn.setVisibility(View.GONE);
					titleBar.setRightIncon(R.drawable.edit);
					toEdit();
				}

			}

			@Override
			public void ClickLeft() {
				DeviceEdit433Activity.this.finish();
			}
		});

		delBtn = (View) findViewById(R.id.to_del);
		delBtn.setOnClickListener(this);

		device_gid = (EditText) findViewById(R.id.device_gid);
		device_gid.setEnabled(false);

		device_code = (EditText) findViewById(R.id.device_code);

		devicename = (EditText) findViewById(R.id.device_name);

		mEtVendorName = (EditText) findViewById(R.id.et_vendor_name);
		mEtTypeCode = (EditText) findViewById(R.id.et_device_type_code);

		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		_433jsonValue = intent.getStringExtra("json_value433");
		System.out.println("_433jsonValue:" + _433jsonValue);

		device_gid.setText(gid);
		titleBar.setTitle(gid);
		// Without the gateway list the method returns here. The fields, click handlers, rollback
		// snapshot, spinner and owner checks below are then never set up.
		if (Constants.listServer == null) {
			return;
		}
		Log.v("test", "------------------>listserver local----------" + ">" + Constants.listServer.toString());
		// Linear search by devno; if no entry matches, dinfo keeps its default instance and
		// ownership is read from that.
		for (int i = 0; i < Constants.listServer.size(); i++) {
			if (gid.equals(Constants.listServer.get(i).getDevno())) {
				dinfo = Constants.listServer.get(i);
				break;
			}
		}

		JSONObject jsonValue433 = JsonGenerator.castStringToJson(_433jsonValue);
		devicename.setText(jsonValue433.optString("senname"));
		mEtVendorName.setText(jsonValue433.optString("comname"));
		device_code.setText(jsonValue433.optString("acode"));
		mEtTypeCode.setText(jsonValue433.optString("tcode"));
		// The push flag counts as on only for the text 1, compared ignoring case. Any other value,
		// including a missing key, leaves isOpen false.
		isOpen = "1".equalsIgnoreCase(jsonValue433.optString("pushflag"));
		// senid identifies the sensor in every later request and in both rollbacks.
		senid = jsonValue433.optString("senid");

		linearLayout = (RelativeLayout) findViewById(R.id.rember_layout);

		// right_layout and left_layout are two looks of the same switch. Exactly one is visible,
		// matching isOpen.
		if (isOpen) {
			RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
			rightLayout.setVisibility(View.VISIBLE);
			RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
			leftLayout.setVisibility(View.GONE);
		} else {
			RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
			leftLayout.setVisibility(View.VISIBLE);
			RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
			rightLayout.setVisibility(View.GONE);
		}
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flipping isOpen here only changes the view; the new flag reaches the server when
				// toEdit runs. The layout is disabled outside the edit state, so taps do nothing
				// then.
				isOpen = !isOpen;

				if (isOpen) {
					RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
					rightLayout.setVisibility(View.VISIBLE);
					RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
					leftLayout.setVisibility(View.GONE);
				} else {
					RelativeLayout leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
					leftLayout.setVisibility(View.VISIBLE);
					RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
					rightLayout.setVisibility(View.GONE);
				}
			}
		});

		// -------------------按返回要回滚----------------

		String beforeDevtype = jsonValue433.optString("acode");
		// These read the widgets just filled from the JSON, so they capture the values on entry.
		// initData runs only after this point.
		String newName = devicename.getText().toString();
		String newvendorcode = mEtVendorName.getText().toString();
		String newdevtype = mEtTypeCode.getText().toString();
		// The push flag travels as text: 1 for on and 0 for off, the same as in toEdit.
		String newPushFlag = "0";
		if (isOpen) {
			newPushFlag = "1";
		} else {
			newPushFlag = "0";
		}

		// Order must match rollbackDelKeys: ua, gwdevno, comname, acode, tcode, senname, pushflag.
		rollbackDelValues[0] = Constants.USER_NAME;
		rollbackDelValues[1] = gid;
		rollbackDelValues[2] = newvendorcode;
		rollbackDelValues[3] = beforeDevtype;
		rollbackDelValues[4] = newdevtype;
		rollbackDelValues[5] = newName;
		rollbackDelValues[6] = newPushFlag;
		// Order must match rollbackEditKeys: ua, gwdevno, senid, senname, pushflag.
		rollbackEditValues[0] = Constants.USER_NAME;
		rollbackEditValues[1] = gid;
		rollbackEditValues[2] = senid;
		rollbackEditValues[3] = newName;
		rollbackEditValues[4] = newPushFlag;
		// -----------------------------------------------
		initData();
		// The push switch starts disabled; only the title bar's edit toggle enables it.
		linearLayout.setEnabled(false);
		// 判断非创建者不能编辑
		owner = dinfo.getOwnerflag();
		// owner is also read by the success paths of toDel and toEdit. Only with flag 1 is the
		// change pushed to the gateway.
		if (owner != null && owner.equals("1")) {
			// 创建者
			titleBar.setRightIncon(R.drawable.edit);
		} else {
			mSpinnerTypeCode.setBackgroundResource(R.drawable.bg_edittext_linegray);
			mSpinnerTypeCode.setEnabled(false);
			device_code.setBackgroundResource(R.drawable.bg_edittext_linegray);
			device_code.setEnabled(false);
			devicename.setBackgroundResource(R.drawable.bg_edittext_linegray);
			devicename.setEnabled(false);
			findViewById(R.id.alarm_set).setEnabled(false);
		}
	}

	/**
	 * Fills the type spinner from the application's types JSON, an object mapping each type key to
	 * a label. The spinner starts at the entry whose key equals the tcode shown in mEtTypeCode, or
	 * at position 0 if none does. With no types string, the spinner stays empty and disabled.
	 */
	private void initData() {
		// 设置默认值
		mSpinnerTypeCode = (Spinner) findViewById(R.id.spinner_type_code);
		mSpinnerTypeCode.setEnabled(false);

		String typesJsonString = ((GlnkApplication) getApplication()).getTypes433();
		if (typesJsonString == null) {
			return;
		}
		JSONObject typesJsonObject = JsonGenerator.castStringToJson(typesJsonString);
		if (typesJsonObject != null) {
			// The arrays are sized from names() so adapter positions and type433Keys line up.
			// Example: if the keys come back as a, b and the shown tcode is b, then
			// tempSelectedItemPosition becomes 1.
			JSONArray names = typesJsonObject.names();
			type433Keys = new String[names.length()];
			type433Values = new String[names.length()];

			int tempSelectedItemPosition = 0;
			try {
				for (int i = 0; i < names.length(); i++) {
					String key = names.get(i).toString();
					String value = typesJsonObject.optString(key);
					type433Keys[i] = key;
					type433Values[i] = value;
					System.out.println("key:::" + key + "   value:::" + value);
					if (key.equals(mEtTypeCode.getText().toString())) {
						tempSelectedItemPosition = i;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, type433Values);
			mSpinnerTypeCode.setAdapter(adapter);
			mSpinnerTypeCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Keeps mEtTypeCode in step with the spinner. When no key matched, selecting
					// position 0 writes that entry's key into the field.
					mEtTypeCode.setText(type433Keys[position]);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			mSpinnerTypeCode.setSelection(tempSelectedItemPosition);
		}
	}

	/**
	 * Only a successful scan from SCANQR_REQUEST is used; its scanresult extra replaces the device
	 * code text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SCANQR_REQUEST && resultCode == RESULT_OK) {
			String result = data.getStringExtra("scanresult");
			device_code.setText(result);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Removes the activity from the ExitApplication list and closes any gateway channel opened by
	 * connectTo.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().remove(this);
		stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the QR button is wired here; the delete button gets its listener in onCreate after it
	 * is looked up.
	 */
	@Override
	protected void initListener() {
		findViewById(R.id.QRcode).setOnClickListener(this);
	}

	/**
	 * The QR button opens ScanQRCode for a result. The delete button asks for confirmation first,
	 * and only the dialog's yes button calls toDel.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.QRcode: {
			Intent newIntent = new Intent();
			newIntent.setClass(getApplicationContext(), ScanQRCode.class);
			this.startActivityForResult(newIntent, SCANQR_REQUEST);

		}
			break;
		case R.id.to_del: {
			showCustomDialog(null, this.getResources().getString(R.string.dialog_delete_device), this);
		}
			break;

		default:
			break;
		}

	}

	/**
	 * Deletes the sensor through sen_devdel.php after showing the loading dialog. Error codes map
	 * to toasts. On code 1 an owner continues to the gateway push; a non-owner gets the success
	 * toast and the screen closes.
	 */
	private void toDel() {
		nowAction = "toDel";
		handler.sendEmptyMessage(0);
		String[] stringName = { "gwdevno", "ua", "senid" };
		String[] stringValue = { gid, Constants.USER_NAME, senid };

		JSONObject json = JsonGenerator.getInstance().create(stringName, stringValue);
		// The JSON is trimmed, encoded by JsonGenerator.encode_decode and sent as a string body;
		// every request in this class is built the same way.
		String infoStr = new String(JsonGenerator.encode_decode.encode(json.toString().trim()));
		String urlStr = Constants.ServerURL + "/sen_devdel.php";

		HttpUtil.getInstance().post(urlStr, infoStr, new HttpUtil.IGetHttpResult() {

			@Override
			public void onGetHttpResult(String response) {
		// hasReturn stays false for every error code, so the loading dialog is dismissed below. On
		// success the dialog stays up for the gateway step, which later closes it through message
		// 1 or TIMEOUT.
		boolean hasReturn = false;
		String errcode = JsonGenerator.getInstance().device_edit_response(response).getErrCode();

		switch (errcode) {
		case "1":
			hasReturn = true;
			if (owner != null && owner.equals("1")) {
				String[] stringName2 = { "gwdevno", "ua" };
				String[] stringValue2 = { gid, Constants.USER_NAME };

				JSONObject json2 = JsonGenerator.getInstance().create(stringName2, stringValue2);
				final String postChar2 = new String(JsonGenerator.encode_decode.encode(json2.toString().trim()));
				final String url2 = Constants.ServerURL + "/sen_info.php";
				// Runs on the pool because this HttpUtil.post overload returns the body directly.
				// strjson must be set before connectTo, since onAuthorized sends it.
				MyThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
				strjson = HttpUtil.getInstance().post(url2, postChar2);
				connectTo(gid, dinfo.getDevuser(), dinfo.getDevpwd());
					}
				});
			} else {
				handler.sendEmptyMessage(3);
				finish();
			}

			break;
		case "2":
			// The durations 0 and 1 passed to Toast here and below are Toast.LENGTH_SHORT and
			// Toast.LENGTH_LONG.
			Toast.makeText(DeviceEdit433Activity.this, R.string.delete_device_fail, 0).show();
			break;
		case "4":
			Toast.makeText(DeviceEdit433Activity.this, R.string.device_not_exist, 0).show();
			break;
		case "6":
			Toast.makeText(DeviceEdit433Activity.this, R.string.already_add, 0).show();
			break;
		case "7":
			Toast.makeText(DeviceEdit433Activity.this, R.string.notgateway, 0).show();
			break;
		default:
			Toast.makeText(DeviceEdit433Activity.this, R.string.delete_device_fail_other, 0).show();
			break;
		}
		if (hasReturn == false)
			handler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * Case-insensitive match of one or more hex digits: 1aF returns true, while the empty string
	 * and 12g return false.
	 */
	public static boolean isHexNumberRex(String input) {
		String regex = "(?i)[0-9a-f]+";
		return input.matches(regex);
	}

	/**
	 * Accepts only ASCII digits and, because of the star, the empty string too: 123 and the empty
	 * string return true, 12a returns false.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		if (pattern.matcher(str).matches() == false) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sends the current name and push flag to sen_devedit.php. An empty name stops it with a toast
	 * before any dialog or request is started. The request runs in an AsyncTask, so the reply is
	 * handled on the main thread, using the same success and error branches as toDel.
	 */
	private void toEdit() {
		nowAction = "toEdit";
		String tempDevNameStr = devicename.getText().toString();
		String tempStr;
		if (isOpen) {
			tempStr = "1";
		} else {
			tempStr = "0";
		}
		if (tempDevNameStr.isEmpty()) {
			Toast.makeText(DeviceEdit433Activity.this, this.getResources().getString(R.string.error_name_null), 0)
					.show();
			return;
		}
		handler.sendEmptyMessage(0);

		// Read from the disabled gid field and declared final so the inner classes below can use
		// it. It shadows the field but holds the same text, trimmed.
		final String gid = device_gid.getText().toString().trim();

		String[] stringName = { "ua", "gwdevno", "senid", "senname", "pushflag" };
		String[] stringValue = { Constants.USER_NAME, gid, senid, tempDevNameStr, tempStr };

		JSONObject json = JsonGenerator.getInstance().create(stringName, stringValue);
		String infoStr = new String(JsonGenerator.encode_decode.encode(json.toString().trim()));
		String urlStr = Constants.ServerURL + "/sen_devedit.php";

		final Context mContext = this;
		new AsyncTask<String, Integer, String>() {

			@Override
			protected String doInBackground(String... strings) {
				// strings[0] is the URL and strings[1] the encoded body, in the order passed to
				// execute.
				return HttpUtil.getInstance().post(strings[0], strings[1]);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				boolean hasReturn = false;

				RC4_Base64_encode_decode base64_encode_decode = new RC4_Base64_encode_decode();
				Log.v(TAG, base64_encode_decode.decode(result));

				String errcode = JsonGenerator.getInstance().device_edit_response(result).getErrCode();

				switch (errcode) {
				case "1":
					hasReturn = true;
					// Same owner split as in toDel: only an owner pushes the change to the
					// gateway.
					if (owner != null && owner.equals("1")) {
						String[] stringName2 = { "gwdevno", "ua" };
						String[] stringValue2 = { gid, Constants.USER_NAME };

						JSONObject json = JsonGenerator.getInstance().create(stringName2, stringValue2);
						Log.v(TAG, "json2=" + json);
						final String postChar2 = new String(JsonGenerator.encode_decode.encode(json.toString().trim()));
						final String url2 = Constants.ServerURL + "/sen_info.php";
						MyThreadPool.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								strjson = HttpUtil.getInstance().post(url2, postChar2);
								connectTo(gid, dinfo.getDevuser(), dinfo.getDevpwd());
							}
						});
					} else {
						handler.sendEmptyMessage(3);
						finish();
					}
					break;
				case "2":
					Toast.makeText(mContext, R.string.edit_device_fail, 0).show();
					break;
				case "4":
					Toast.makeText(mContext, R.string.device_not_exist, 0).show();
					break;
				case "6":
					Toast.makeText(mContext, R.string.already_add, 0).show();
					break;
				default:
					Toast.makeText(mContext, R.string.edit_device_fail_other, 0).show();
					break;
				}
				if (hasReturn == false)
					handler.sendEmptyMessage(1);
			}
		}.execute(urlStr, infoStr);
	}

	/**
	 * Adds a gateway by gid under the name typed in the name field. Without login, it checks the
	 * local database for a matching name or devno, saves a new DeviceInfo, reloads
	 * Constants.listServer, registers the gid with GlnkClient and opens MainActivity. With login,
	 * it checks names in Constants.listServer and then runs returnCodeResolve.deviceadd on the
	 * pool, handing it this handler for replies.
	 */
	public void postServer(final String gid, final String deviceaccount, final String devicepswd) {
		final String name = devicename.getText().toString();
		if (name == null || name.equals("")) {
			Toast.makeText(getApplicationContext(), R.string.name_null_toast, Toast.LENGTH_SHORT).show();
		} else if (!GlnkApplication.HAS_LOGIN) {
			DbUtils db = DbUtils.create(getApplicationContext());
			try {
				DeviceInfo dev = db.findFirst(Selector.from(DeviceInfo.class).where("devname", "=", name));
				if (dev != null) {
					Toast.makeText(DeviceEdit433Activity.this, R.string.device_name_same, 0).show();
					return;
				}
				dev = db.findFirst(Selector.from(DeviceInfo.class).where("devno", "=", gid));
				if (dev != null) {
					Toast.makeText(DeviceEdit433Activity.this, R.string.already_add, 0).show();
					return;
				}

			} catch (DbException e1) {
				e1.printStackTrace();
			}

			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo.setDevno(gid);
			deviceInfo.setDevname(name);
			deviceInfo.setDevuser(deviceaccount);
			deviceInfo.setDevpwd(devicepswd);
			try {
				db.save(deviceInfo);
				// Reloading from the database after the save keeps the shared list equal to the
				// stored rows.
				Constants.listServer = db.findAll(DeviceInfo.class);
				GlnkClient.getInstance().addGID(gid);
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} catch (DbException e) {
				e.printStackTrace();
			} finally {
				db.close();

			}

		} else {
			if (Constants.listServer != null && Constants.listServer.size() > 0) {
				for (int i = 0; i < Constants.listServer.size(); i++) {
					if (Constants.listServer.get(i).getDevname().equals(name)) {
						Toast.makeText(DeviceEdit433Activity.this, R.string.device_name_same, 0).show();
						return;
					}
				}
			}
			handler.sendEmptyMessage(0);
			MyThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					returnCodeResolve.deviceadd(
							DeviceEdit433Activity.this, Constants.userName, gid, name, deviceaccount,
							devicepswd, "1", handler);

				}
			});

		}

	}

	/**
	 * Message codes: 0 shows the loading dialog; 1 cancels any pending TIMEOUT and hides it; 2 and
	 * 3 toast failure or success for nowAction; 8 toasts success and finishes; 4 starts the
	 * rollback once; 5 and 6 report the rollback result and finish; 7 reports a wrong login and
	 * sends 4; TIMEOUT hides the dialog; 999 reports a network failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 0:
				// Any dialog already shown is dismissed first, so only one loading dialog is up at
				// a time.
				DialogUtil.instance().dismissDialog();
				DialogUtil.instance().showLoadingDialog(DeviceEdit433Activity.this, R.string.commiting);
				DialogUtil.instance().showDialog();
				break;
			case 1:
				// Cancels the 30-second TIMEOUT armed in onAuthorized, so no timeout toast follows
				// a reply.
				handler.removeMessages(TIMEOUT);
				DialogUtil.dismissDialog();
				break;
			case 2:
				if (nowAction.equals("toDel")) {
					Toast.makeText(DeviceEdit433Activity.this, R.string.delete_device_fail, 0).show();
				} else if (nowAction.equals("toEdit")) {
					Toast.makeText(DeviceEdit433Activity.this, R.string.edit_device_fail, 0).show();
				}
				break;
			case 3:
				if (nowAction.equals("toDel")) {
					Toast.makeText(DeviceEdit433Activity.this, R.string.delete_device_success, 0).show();
				} else if (nowAction.equals("toEdit")) {
					Toast.makeText(DeviceEdit433Activity.this, R.string.edit_device_success, 0).show();
				}
				break;
			case 8:
				if (nowAction.equals("toDel")) {
					Toast.makeText(DeviceEdit433Activity.this, R.string.delete_device_success, 0).show();
				} else if (nowAction.equals("toEdit")) {
					Toast.makeText(DeviceEdit433Activity.this, R.string.edit_device_success, 0).show();
				}
				finish();
				break;
			case 4:
				// HAVEROLLBACK makes this run once; a second failure report, from onIOCtrl or a
				// wrong login, is ignored.
				if (HAVEROLLBACK)
					break;
				if (nowAction.equals("toDel")) {
					Toast.makeText(DeviceEdit433Activity.this, R.string.nowdelrollback, 0).show();
				} else if (nowAction.equals("toEdit")) {
					Toast.makeText(DeviceEdit433Activity.this, R.string.noweditrollback, 0).show();
				}
				// Set before rollbackOperation, which overwrites nowAction. The flag is never
				// reset, so no later failure on this screen rolls back again.
				HAVEROLLBACK = true;
				rollbackOperation();
				break;
			case 5:
				Toast.makeText(DeviceEdit433Activity.this, R.string.nowrollbacksuc, 1).show();
				finish();
				break;
			case 6:
				Toast.makeText(DeviceEdit433Activity.this, R.string.nowrollbackfail, 1).show();
				finish();
				break;
			case 7:
				// A failed login to the gateway is treated like a failed push, so the server
				// change is undone.
				handler.sendEmptyMessage(4);
				Toast.makeText(DeviceEdit433Activity.this, R.string.wronguserpass, 1).show();
				break;
			case TIMEOUT:
				DialogUtil.dismissDialog();
				Toast.makeText(DeviceEdit433Activity.this, R.string.operatetimeout, 1).show();
				break;
			case 999:
				Toast.makeText(DeviceEdit433Activity.this.getApplicationContext(), R.string.network_fail, 0).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A final field with a constant initializer is a compile-time constant, which lets it serve as
	 * a case label in the Handler above. The value 10 differs from the other message codes.
	 */
	public final int TIMEOUT = 10;

	/**
	 * Shows a confirm dialog built from custom2_dialog with the given text and an optional title.
	 * It cannot be closed by touching outside. Yes calls toDel and closes the dialog; no only
	 * closes it. The dialog is kept in mCustomDialog so dismissCustomDialog can close it.
	 */
	public void showCustomDialog(String title, String text, Activity activity) {
		// 填充对话框的布局
		View inflate = View.inflate(activity, R.layout.custom2_dialog, null);
		// 初始化控件
		TextView textView = (TextView) inflate.findViewById(R.id.textview);
		textView.setText(text);
		if (title != null) {
			((TextView) inflate.findViewById(R.id.title)).setText(title);
			inflate.findViewById(R.id.title).setVisibility(View.VISIBLE);
		}
		new AlertDialog.Builder(activity).setView(inflate);

		mCustomDialog = new Dialog(activity, R.style.custom2dialog);
		mCustomDialog.setContentView(inflate);
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.show();
		inflate.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toDel();
				mCustomDialog.dismiss();
			}
		});
		inflate.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCustomDialog.dismiss();
			}
		});
	}

	public void dismissCustomDialog() {
		if (mCustomDialog != null)
			mCustomDialog.dismiss();
	}

	/**
	 * Set once the first rollback starts; see message 4 in the Handler.
	 */
	private boolean HAVEROLLBACK = false;
	/**
	 * Current push switch state; true is sent as pushflag 1.
	 */
	private boolean isOpen;
	/**
	 * Sensor id from the Intent JSON; it is the empty string if the key is missing, since
	 * optString is used.
	 */
	private String senid;

	/**
	 * Posts the rollbackDelValues snapshot to sen_devadd.php. Code 1 sends message 5; any other
	 * code shows its toast, then sends 6. Both messages close the screen.
	 */
	public void toAdd() {// 删除的回滚，即删除失败后，添加回去
		nowAction = "toAdd";
		handler.sendEmptyMessage(0);
		JSONObject json = JsonGenerator.getInstance().create(rollbackDelKeys, rollbackDelValues);
		String infoStr = new String(JsonGenerator.encode_decode.encode(json.toString().trim()));
		String urlStr = Constants.ServerURL + "/sen_devadd.php";

		HttpUtil.getInstance().post(urlStr, infoStr, new HttpUtil.IGetHttpResult() {

			@Override
			public void onGetHttpResult(String response) {
		boolean hasReturn = false;
		System.out.println(response);
		String errcode = JsonGenerator.getInstance().device_edit_response(response).getErrCode();
		switch (errcode) {
		case "1":
			hasReturn = true;
			break;
		case "2":
			Toast.makeText(DeviceEdit433Activity.this, R.string.add_device_fail, 0).show();
			break;
		case "4":
			Toast.makeText(DeviceEdit433Activity.this, R.string.device_not_exist, 0).show();
			break;
		case "6":
			Toast.makeText(DeviceEdit433Activity.this, R.string.already_add, 0).show();
			break;
		case "7":
			Toast.makeText(DeviceEdit433Activity.this, R.string.notgateway, 0).show();
			break;
		default:
			Toast.makeText(DeviceEdit433Activity.this, R.string.add_device_fail_other, 0).show();
			break;
		}
		if (hasReturn)
			handler.sendEmptyMessage(5);
		else
			handler.sendEmptyMessage(6);
			}
		});
	}

	/**
	 * Posts rollbackEditValues, the name and push flag captured in onCreate, back to
	 * sen_devedit.php. The result is reported through message 5 or 6, as in toAdd.
	 */
	private void toEditRollback() {// 编辑的回滚
		nowAction = "toEditRollback";
		handler.sendEmptyMessage(0);
		JSONObject json = JsonGenerator.getInstance().create(rollbackEditKeys, rollbackEditValues);
		String infoStr = new String(JsonGenerator.encode_decode.encode(json.toString().trim()));
		String urlStr = Constants.ServerURL + "/sen_devedit.php";

		HttpUtil.getInstance().post(urlStr, infoStr, new HttpUtil.IGetHttpResult() {

			@Override
			public void onGetHttpResult(String response) {
		boolean hasReturn = false;
		System.out.println(response);
		String errcode = JsonGenerator.getInstance().device_edit_response(response).getErrCode();

		switch (errcode) {
		case "1":
			hasReturn = true;

			break;
		case "2":
			Toast.makeText(DeviceEdit433Activity.this, R.string.edit_device_fail, 0).show();
			break;
		case "4":
			Toast.makeText(DeviceEdit433Activity.this, R.string.device_not_exist, 0).show();
			break;
		case "6":
			Toast.makeText(DeviceEdit433Activity.this, R.string.already_add, 0).show();
			break;
		default:
			Toast.makeText(DeviceEdit433Activity.this, R.string.edit_device_fail_other, 0).show();
			break;
		}
		if (hasReturn)
			handler.sendEmptyMessage(5);
		else
			handler.sendEmptyMessage(6);
			}
		});
	}

	/**
	 * Picks the undo request from nowAction, which here still names the failed operation. Any
	 * other value does nothing.
	 */
	private void rollbackOperation() {
		if (nowAction.equals("toDel")) {
			toAdd();
		} else if (nowAction.equals("toEdit")) {
			toEditRollback();
		}
	}

	/**
	 * Last flag passed to onAuthorized; it is written only there.
	 */
	private int authorized = -1;

	/**
	 * Listener for the gateway channel opened by connectTo. It turns channel events into Handler
	 * messages: a good login sends the request and arms the timeout, the reply decides success or
	 * rollback, and a disconnect closes the dialog.
	 */
	class MySettingDataSource extends DataSourceListener2 {

		@Override
		public void onIOCtrlByManu(byte[] data) {
		}

		@Override
		public void onConnecting() {
			System.out.println("onConnecting");
		}

		@Override
		public void onConnected(int mode, String ip, int port) {
			String s = "\nonConnected:\n mode: " + mode + ", ip: " + ip + ", port: " + port;
			System.out.println(s);
		}

		@Override
		public void onModeChanged(int mode, String ip, int port) {
			String s = "\nonModeChanged:\n mode: " + mode + ", ip: " + ip + ", port: " + port;
			System.out.println(s);
		}

		@Override
		public void onDisconnected(int errorNumber) {
			// Every disconnect hides the dialog. Error -2 is also reported as success, and the
			// screen then finishes.
			handler.sendEmptyMessage(1);
			String s = "\nonDisconnected (" + errorNumber + ")";
			System.out.println(s);
			if (errorNumber == -2) {
				handler.sendEmptyMessage(8);
			}
		}

		@Override
		public void onAuthorized(int authorizedFlag) {
			authorized = authorizedFlag;
			String s = "\nonAuthorized: " + authorizedFlag;
			System.out.println(s);
			if (authorizedFlag == 1) {
				// The body is strjson with a trailing NUL byte, sent as type TLV_T_CODE_REQ. The
				// 30000 ms TIMEOUT is cancelled by message 1 when a reply arrives.
				settingChannel.sendData(TLV_T_CODE_REQ, (strjson + "\0").getBytes());
				handler.sendEmptyMessageDelayed(TIMEOUT, 30000);
			} else {
				handler.sendEmptyMessage(7);
			}
		}

		@Override
		public void onIOCtrl(int type, byte[] result) {
			handler.sendEmptyMessage(1);
			// The reply starts with a little-endian 16-bit status, so the bytes 01 00 give rs 1.
			// Only a TLV_T_CODE_ACK with rs 1 counts as success; anything else starts the
			// rollback.
			ByteBuffer byteBuffer = ByteBuffer.wrap(result);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			short rs = byteBuffer.getShort();
			String s = "\nonIOCtrl, type:" + type + ":::::rs:" + rs;
			System.out.println(s);
			if (type == TLV_T_CODE_ACK && (int) rs == 1) {
				handler.sendEmptyMessage(3);
				finish();
			} else {
				handler.sendEmptyMessage(4);
			}

		}

		@Override
		public void onPermision(int pid) {
		}

		@Override
		public void onDataRate(int bps) {
		}

		public void onRecvDevRecVersion(int ver, int size) {
		}

		@Override
		public void onReConnecting() {
		}
	}

	/**
	 * TLV type codes for the request sent in onAuthorized and the acknowledgement checked in
	 * onIOCtrl.
	 */
	static final int TLV_T_CODE_REQ = 1016;
	static final int TLV_T_CODE_ACK = 1017;

	/**
	 * Created by connectTo; stop, called from onDestroy, releases the channel and clears it.
	 */
	private MySettingDataSource settingSource = null;
	private GlnkChannel settingChannel = null;

	/**
	 * Opens a GlnkChannel to gateway gid using the stored device login, and the listener above
	 * takes over from there. setModeChangeable(false) is called before start.
	 */
	private void connectTo(String gid, String devuser, String pswd) {
		System.out.println("connect: " + gid);
		settingSource = new MySettingDataSource();

		settingChannel = new GlnkChannel(settingSource);

		settingChannel.setMetaData(gid, devuser, pswd, 0, 3, 0);
		settingChannel.setModeChangeable(false);
		settingChannel.start();
	}

	/**
	 * Stops and releases the channel, then nulls it, so a second call, or a call with no channel,
	 * does nothing.
	 */
	private void stop() {

		if (settingChannel != null) {
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
	}
}
