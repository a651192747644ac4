/*
 * Edits one of three scene modes by loading a camera list and the smart devices attached to each
 * camera from the server, then saving a flag per device back. The modes are home, outside and
 * custom, with scene ids 1, 2 and 3. onCreate reads the intent extras. After 500 ms it shows a
 * loading dialog and runs reflashdata on a thread pool, which fills cameralist and mCameraData and
 * builds the adapters on the UI thread. The title bar's right button runs toSave on a new thread;
 * it copies flags from mCameraData into cameralist and posts the result to scene_edit.php. Worker
 * threads report back only through handler message codes 0 to 3.
 */
package com.pritevo.anycam.views;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneActivity extends BaseActivity implements
		View.OnClickListener, SceneCameraAdapter.AdapterCallBack {
	private final static String TAG = "SceneActivity";
	TitleBarView titlebar;

	String gid;
	boolean whichflag = false;
	boolean flag = false;
	int i = 0;

	/**
	 * Flat list of JSON strings built by reflashdata, each camera object followed by the objects
	 * in its slist: camera A with sensors s1 and s2, then camera B, gives [A, s1, s2, B]; toSave
	 * reads flags from it through findPUSHFLAGValue.
	 */
	private LinkedList<String> mCameraData; // 摄像头设备
	private SceneCameraAdapter mCameraAdapter; // 摄像头设备
	private LinkedList<String> mDanbinData; // 单品数据
	private LinkedList<String> mDoorData; // 门锁数据
	private SceneSmartAdapter mDanbinAdapter;
	private ListView mLvCameraDevice;
	private ListView mLvDanbinDevice;
	private ListView mLvDoorDevice;
	private SceneSmartAdapter mDoorAdapter;

	String postChar;
	Set<String> list1 = new HashSet<String>();
	ArrayList<String> list = new ArrayList<String>();
	int count = 0;
	DeviceInfo dinfo = new DeviceInfo();

	private static final int REFRESH = 5;
	private static final int RESEARCH = 6;
	private static final int SETCOUNT = 7;
	/**
	 * Runs on the main thread. Code 0 shows a fresh loading dialog after dismissing any previous
	 * one, and 1 hides it. Code 2 hides it and reports failure. Code 3 broadcasts scenischange,
	 * reports success, sets result 1 and closes the screen. Other codes, including SETCOUNT from
	 * updateStatus, reach the default branch and are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 开启进度条
				DialogUtil.dismissDialog();
				DialogUtil.instance().showLoadingDialog(SceneActivity.this, "");
				DialogUtil.instance().showDialog();
				break;
			case 1:
				DialogUtil.dismissDialog();
				break;
			case 2:
				DialogUtil.dismissDialog();
				Toast.makeText(SceneActivity.this, R.string.batchoperatefail, 1)
						.show();
				break;
			case 3:
				Intent intent2 = new Intent("scenischange");
				sendBroadcast(intent2);
				DialogUtil.dismissDialog();
				Toast.makeText(SceneActivity.this, R.string.batchoperatesuccuss,
						1).show();
				setResult(1);
				finish();
				break;
			default:
				break;
			}
		};
	};
	SharedPreferences currentEditPref;
	String url;
	String mode;
	/**
	 * Scene id sent to the server; stays "1" when the mode extra is absent or not recognised.
	 */
	String srid = "1";
	public final String DEVNO = "devno";
	public final String SLIST = "slist";
	public final String DTYPE = "dtype";
	public final String DLIST = "dlist";
	public final String SDLIST = "sdlist";
	public final String SMARTLIST = "smartlist";
	public final String SENID = "senid";
	public final String FLAG = "flag";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(SceneActivity.this);
		setContentView(R.layout.layout_activity_scene);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		initListener();

		Intent intent = this.getIntent();
		mode = intent.getStringExtra("mode");
		// home, outside and custom map to srid 1, 2 and 3; custom opens the same preferences file
		// as outside.
		if (mode != null && mode.equals("home")) {
			titlebar.setTitle(R.string.homemode);
			currentEditPref = getSharedPreferences("home_pref", 32768);
			srid = "1";
		} else if (mode != null && mode.equals("outside")) {
			titlebar.setTitle(R.string.outsidemode);
			currentEditPref = getSharedPreferences("outside_pref", 32768);
			srid = "2";
		} else if (mode != null && mode.equals("custom")) {
			titlebar.setTitle(R.string.custommode);
			currentEditPref = getSharedPreferences("outside_pref", 32768);
			srid = "3";
		}

		gid = intent.getStringExtra("gid");
		if (gid == null)
			gid = "";
		list = intent.getStringArrayListExtra("devicelist");
		whichflag = intent.getBooleanExtra("whichfrom", false);
		if (list != null)
			Log.v("test", list.toString());

		initui(); // 初始化控件

		// ================== 初始化数据源===========================
		mCameraData = new LinkedList<String>();
		mDanbinData = new LinkedList<String>();
		mDoorData = new LinkedList<String>();
		// ================== 初始化数据源===========================

		titlebar.setRightIncon(R.drawable.ok);
		// The confirm button saves off the main thread because toSave makes a blocking request;
		// the outcome comes back through the handler.
		titlebar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
				// 开启加载进度条
				handler.sendEmptyMessage(0);
				new Thread(new Runnable() {
					@Override
					public void run() {
						toSave();
					}
				}).start();
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});
		// Loading starts 500 ms after onCreate and runs on the shared pool; reflashdata switches
		// back to the UI thread itself to build the adapters.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 开启加载进度条
				handler.sendEmptyMessage(0);
				MyThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						reflashdata();
					}
				});
			}
		}, 500);
	}

	/**
	 * Forwards the flag to the camera adapter and redraws; does nothing until reflashdata has
	 * created that adapter.
	 */
	public void setEnable(boolean flag) {
		if (mCameraAdapter != null) {
			mCameraAdapter.setEnable(flag);
			updateState();
		}
	}

	/** 点击保存 */
	private void toSave() {
		// Rebuilds the array from cameralist as reflashdata loaded it, so an empty array is sent
		// if nothing was loaded. Each camera's flag is looked up by devno and each attached
		// device's flag by senid in mCameraData. The objects are changed in place before they are
		// copied into json.
		JSONArray json = new JSONArray();
		long current = System.currentTimeMillis();
		try {
			if (cameralist != null && cameralist.length() > 0) {
				for (int i = 0; i < cameralist.length(); i++) {
					JSONObject jsonObject = (JSONObject) cameralist.opt(i);
					String devno = jsonObject.optString(DEVNO);
					jsonObject.put(FLAG, findPUSHFLAGValue(mCameraData, devno));
					JSONArray smartdevicelist = null;
					if (!jsonObject.isNull(SLIST))
						smartdevicelist = jsonObject.getJSONArray(SLIST);
					if (smartdevicelist != null && smartdevicelist.length() > 0) {
						JSONArray jsonArray = new JSONArray();
						for (int j = 0; j < smartdevicelist.length(); j++) {
							JSONObject jArray = (JSONObject) smartdevicelist
									.opt(j);
							String senid = jArray.optString(SENID);
							jArray.put(FLAG, findPUSHFLAGValue(mCameraData, senid));
							jsonArray.put(j, jArray);
						}
						jsonObject.put(SLIST, jsonArray);
					}
					json.put(i, jsonObject);
				}
			}
			
		} catch (JSONException e) {
			// A JSON error only logs; the request below still goes out with whatever entries were
			// added before it.
			e.printStackTrace();
		}
		long cur1 = System.currentTimeMillis();
		System.out.println("-----------" + (cur1 - current));

		url = Constants.ServerURL + "/scene_edit.php";
		// v holds the parameter names and k their values, paired by index; smartlist is always
		// sent empty.
		String[] v = new String[] { "ua", "srid", DLIST, SMARTLIST };
		String[] k = new String[] { Constants.USER_NAME, srid, json.toString(),"" };
		String response = returnCodeResolve.editCameraScene(
				getApplicationContext(), v, k);
		MessageInfo mm = JsonGenerator.getInstance().device_edit_response(
				response);

		System.out.println(mm.getErrCode());

		boolean flag = false;

		SharedPreferences first_preferences = getApplicationContext()
				.getSharedPreferences("first_pref", 32768);

		flag = first_preferences.getBoolean("homemode", true);

		// Both branches post 3 when the server returns error code "1" and 2 otherwise.
		if ((flag && srid.equals("1")) || (!flag && srid.equals("2"))) {
			SharedPreferences pre = getSharedPreferences("share_file", 0);
			String string = pre.getString("language", "2");
			if ("1".equals(mm.getErrCode())) {
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(2);
			}
		} else {
			if ("1".equals(mm.getErrCode())) {
				handler.sendEmptyMessage(3);
			} else {
				handler.sendEmptyMessage(2);
			}
		}

	}

	public String findPUSHFLAGValue(LinkedList<String> list, String key) {
		// Returns "" for a null list or key and "0" when no entry matches. The contains test is a
		// cheap prefilter, and only an exact devno or senid match counts, so key "gw12" passes
		// over an entry for "gw123" and keeps scanning. The first exact match wins.
		if (list == null || key == null)
			return "";
		for (String temp : list) {
			if (temp.contains(key)) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(temp);
					if (jobj.optString(DEVNO).equals(key))
						return jobj.optString(FLAG);
					if(jobj.optString(SENID).equals(key))
						return jobj.optString(FLAG);
				} catch (JSONException e) {
					// An entry that is not valid JSON is skipped and the scan goes on.
					e.printStackTrace();
				}
			}
		}
		return "0";
	}

	private void initui() {
		mLvCameraDevice = (ListView) findViewById(R.id.lv_device);
		mLvDanbinDevice = (ListView) findViewById(R.id.lv_device2);
		mLvDoorDevice = (ListView) findViewById(R.id.lv_device3);
		// ========================摄像头设备Item点击监听==========================
		mLvCameraDevice
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String devno = mCameraData.get(position);
					}
				});

		// Shared by the two smart-device lists: when one stops scrolling at its last row, or sits
		// at its top or is empty, it calls setCanScrollWhileInLastIndex on the enclosing
		// VerticalScrollview.
		AbsListView.OnScrollListener scrolllistener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { // 当停止滚动时
					if (view.getLastVisiblePosition() == (view.getAdapter()
							.getCount() - 1)) {
						VerticalScrollview scrollview = (VerticalScrollview) findViewById(R.id.id_ver_scroll);
						scrollview.setCanScrollWhileInLastIndex();

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem == 0) || (totalItemCount == 0)) {
					VerticalScrollview scrollview = (VerticalScrollview) findViewById(R.id.id_ver_scroll);
					scrollview.setCanScrollWhileInLastIndex();

				}
			}
		};
		mLvDanbinDevice.setOnScrollListener(scrolllistener);
		mLvDoorDevice.setOnScrollListener(scrolllistener);

	}

	/**
	 * Written by reflashdata on a pool thread and read by toSave on another thread; it keeps its
	 * previous value when a response has no dlist.
	 */
	JSONArray cameralist=null;
	JSONArray smartlist =null;
	private void reflashdata() {

		String[] params = new String[] { "flag", "ua", "srid",
				"apns2_flag" };

		// Values paired by index with the names above: flag 2, the user name, the scene id and
		// apns2_flag 1.
		String[] values = new String[] { "2", Constants.USER_NAME, srid, "1" };
		Log.v("contant", Constants.USER_NAME + "---" + srid);
		String response = returnCodeResolve.getCameraScenelists(
				getApplicationContext(), params, values);
		MessageInfo mm = JsonGenerator.getInstance().device_edit_response(
				response);
		try {
			String resultList = JsonGenerator.getInstance().getString(response,
					SDLIST);
			// A response without sdlist yields "", which JSONObject rejects with a JSONException,
			// so it takes the failure path below.
			JSONObject smartObject = new JSONObject(resultList == null ? ""
					: resultList);
			if (!smartObject.isNull(DLIST))
				cameralist = JsonGenerator.getInstance().getArrayTarget(
						smartObject, DLIST);
			// Cleared only after sdlist parses; when any exception is thrown, the method returns
			// before the adapters are rebuilt.
			mCameraData.clear();
			if (cameralist != null && cameralist.length() > 0) {
				/** 获取摄像头集合以及对应的智能设备集合 */
				for (int i = 0; i < cameralist.length(); i++) { // 摄像头
					JSONObject cameraObject = (JSONObject) cameralist.opt(i);
					JSONArray foreachsmartlist = null;
					if (!cameraObject.isNull(SLIST))
						foreachsmartlist = cameraObject.getJSONArray(SLIST);

					// Each camera and its attached devices are appended in order, so positions
					// here do not match indices in cameralist.
					mCameraData.add(cameraObject.toString());
					if (foreachsmartlist != null && foreachsmartlist.length() > 0) {
						for (int j = 0; j < foreachsmartlist.length(); j++) {
							JSONObject smartObject2 = (JSONObject) foreachsmartlist
									.opt(j);
							mCameraData.add(smartObject2.toString());
						}
					}
				}
			}
		} catch (JSONException e) {
			// On a JSON failure the loading dialog is replaced by a message whose confirm button
			// closes the screen.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogUtil.dismissDialog();
					new DialogAllCueUtils(SceneActivity.this, getString(R.string.network_fail_try), new DialogAllCueUtils.onSureListener() {
						
						@Override
						public void showDialogSure(Dialog dialog) {
							dialog.dismiss();
							SceneActivity.this.finish();
						}
					}).showDialog();
				}
			});
			e.printStackTrace();
			return;
		} catch (Exception e) {
			// Any other exception gets the same message and the same close behaviour.
			runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					DialogUtil.dismissDialog();
					new DialogAllCueUtils(SceneActivity.this, getString(R.string.network_fail_try), new DialogAllCueUtils.onSureListener() {
						
						@Override
						public void showDialogSure(Dialog dialog) {
							dialog.dismiss();
							SceneActivity.this.finish();
						}
					}).showDialog();
				}
			});
			e.printStackTrace();
			return;
		}
		// Adapters are created on the UI thread, and only for lists that have data; each receives
		// this activity as its callback so updateState can refresh it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.dismissDialog();
				if (mCameraData != null && mCameraData.size() > 0) {
					mCameraAdapter = new SceneCameraAdapter(
							SceneActivity.this, mCameraData,
							SceneActivity.this);
					mLvCameraDevice.setAdapter(mCameraAdapter);
				}
				if (mDanbinData != null && mDanbinData.size() > 0) {
					mDanbinAdapter = new SceneSmartAdapter(
							SceneActivity.this, mDanbinData,
							SceneActivity.this);
					mLvDanbinDevice.setAdapter(mCameraAdapter);
				}
				if (mDoorData != null && mDoorData.size() > 0) {
					mDoorAdapter = new SceneSmartAdapter(SceneActivity.this,
							mDoorData, SceneActivity.this);
					mLvDanbinDevice.setAdapter(mDoorAdapter);
				}
				if (mCameraData != null) {
					int size = mCameraData.size();
				}
				if (mDanbinData != null && mDanbinData.size() > 0) {
					setListViewHeightBasedOnChildren(mLvDanbinDevice);
				}
				if (mDoorData != null && mDoorData.size() > 0) {
					setListViewHeightBasedOnChildren(mLvDoorDevice);
				}

			}
		});
	}


	@Override
	protected void initListener() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void updateStatus() {
		handler.sendEmptyMessage(SETCOUNT);
	}

	/** 获取gid名字 */
	public String getgidname(String gid) {
		// Returns the device name for a case-insensitive devno match in Constants.listServer, or
		// gid itself when there is no list or no match.
		if (Constants.listServer == null)
			return gid;
		int size = Constants.listServer.size();
		for (int i = 0; i < size; i++) {
			if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno()))
				return Constants.listServer.get(i).getDevname();
		}
		return gid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void updateState() {
		// Callback from the adapters: each adapter that exists is notified and its list redrawn.
		if (mCameraAdapter != null) {
			mCameraAdapter.notifyDataSetChanged();
			mLvCameraDevice.invalidate();
		}
		if (mDanbinAdapter != null) {
			mDanbinAdapter.notifyDataSetChanged();
			mLvDanbinDevice.invalidate();
		}
		if (mDoorAdapter != null) {
			mDoorAdapter.notifyDataSetChanged();
			mLvDoorDevice.invalidate();
		}
	}

	private void setListViewHeightBasedOnChildren(ListView listView) {
		// Counts the non-empty lists. With more than one, the list gets three quarters of the
		// screen height, otherwise all of it; a 1920 px screen with two lists gives 1440.
		int i = 0;
		if (mCameraData != null && mCameraData.size() > 0) {
			i++;
		}
		if (mDanbinData != null && mDanbinData.size() > 0) {
			i++;
		}
		if (mDoorData != null && mDoorData.size() > 0) {
			i++;
		}
		Log.d("Add i ", "i = " + i);

		ViewGroup.LayoutParams param = listView.getLayoutParams();
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		if (i > 1) {
			param.height = outMetrics.heightPixels * 3 / 4;
		} else {
			param.height = outMetrics.heightPixels;
		}
		listView.setLayoutParams(param);
		listView.requestLayout();
	}

}
