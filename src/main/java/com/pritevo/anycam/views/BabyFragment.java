/*
 * Shows a swipeable list of the devices in the shared Constants.listServer whose gidtype equals
 * mContent, with cached thumbnails and live online status. onCreate loads the device list, builds
 * the list view once and registers a local broadcast receiver; onCreateView only reparents that
 * view, and onDestroy unregisters the receiver. A status broadcast goes to onChanged, which stores
 * the value in memory and in the "status" preferences and then posts message 30 to the handler,
 * which refreshes the adapter. Swipe item 0 opens the edit screen; item 1 deletes the device,
 * either from the local database directly or, when logged in, through a background server call
 * whose result comes back to the handler as message 1.
 */
package com.pritevo.anycam.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.DeviceEditActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.image.BitMapLruCacheHelper;
import com.pritevo.anycam.image.FileCacheUtils;
import com.pritevo.anycam.utils.DeviceStatusManager;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.PackageUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BabyFragment extends  Fragment{
	private String TAG = "BabyFragment";
	private static final String KEY_CONTENT = "TestFragment:Content";
	/**
	 * Category filter that getList0 compares against each device's gidtype; it defaults to
	 * "Camera" and is replaced by the constructor argument or by saved state.
	 */
	private String mContent = "Camera";
	private LinearLayout layout;
	private SwipeMenuListView mListView;
	private MylistAdapter mAdapter;
	private ArrayList<Integer> statuslist = new ArrayList<>();
	/**
	 * Device number mapped to its status as a decimal string. updatestatuslist seeds it from
	 * preferences only while it is empty, and onChanged overwrites single entries.
	 */
	private HashMap<String,String> mGidStatus = new HashMap<>();
	/**
	 * Thumbnail file name without extension, lowercased, mapped to the lowercased full path of
	 * that file.
	 */
	private HashMap<String, String> mGidPics = new HashMap<>();
	private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();
	Bitmap bmp;
	String gidpaly = "";
	String filePath;
	/**
	 * path and picname are parallel lists filled together by updatepic, so the same index refers
	 * to the same file.
	 */
	ArrayList<String> path = new ArrayList<String>();
	ArrayList<String> picname = new ArrayList<String>();
	/**
	 * Row position where the last swipe started; the swipe menu clicks use it as the index into
	 * the filtered list.
	 */
	int whichgid;
	private Context context;
	/**
	 * Device chosen for a server-side delete; handler case 1 reads its devno to remove the local
	 * row once the server reports success.
	 */
	private DeviceInfo info;


	public BabyFragment() {

	}

	public BabyFragment(String content ,Context context){
		mContent = content;
		this.context=context;
	}

	public BabyFragment(Context context){
		this.context=context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any context passed to a constructor is replaced here by the hosting activity.
		context = getActivity();
		LayoutInflater inflater1 = (LayoutInflater) getActivity().getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list view is inflated here rather than in onCreateView, so one instance outlives
		// view recreation and onCreateView only has to reattach it.
		View view = inflater1.inflate(R.layout.layout_device_listview, null);
		mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
		
		// Picks the data source: no-login mode fills the list through Constants, a logged-out user
		// gets every DeviceInfo row from the local database, and a logged-in user keeps whatever
		// listServer already holds.
		if (Constants.NoLogin) {
			Constants.getListInInfo2(getActivity());
		} else {
			if (!GlnkApplication.HAS_LOGIN) {
				DbUtils db = DbUtils.create(getActivity().getApplicationContext());
				try {
					Constants.listServer = db.findAll(DeviceInfo.class);
				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
			}
		}
		
		// mContent must be restored before updatestatuslist and getList0 run, because both filter
		// by it.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		updatestatuslist();
		updatepic();
		// With no device list yet, no adapter is set here; handler case 30 creates one later.
		if (Constants.listServer != null) {
			mAdapter = new MylistAdapter(statuslist, getList0(Constants.listServer), getActivity().getApplicationContext(),
					path, picname);
			mAdapter.updateRealStatus(mGidStatus);
			mAdapter.updateRealPics(mGidPics);
		}
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
		initswipelistview();

		initReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = new LinearLayout(getActivity().getApplicationContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.removeAllViews();

		// A view can have only one parent, so the reused list view is detached from the previous
		// layout before being added; otherwise addView would throw IllegalStateException.
		ViewGroup parent = (ViewGroup) mListView.getParent();
		if (parent != null) {
			parent.removeView(mListView);
		}
		layout.addView(mListView);
		
		// When logged out, the rows are re-read from the database every time the view is built, so
		// devices added or removed elsewhere appear.
		if (!GlnkApplication.HAS_LOGIN && mAdapter != null) {
			DbUtils db = DbUtils.create(getActivity().getApplicationContext());
			try {
				List<DeviceInfo> list = db.findAll(DeviceInfo.class);
				mAdapter.updatelist(getList0(list));
			} catch (DbException e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		GlnkClient instance = GlnkClient.getInstance();
		// Registers each device number with the client so that status changes for it are reported.
		if (Constants.listServer != null) {
			for (int i = 0; i < Constants.listServer.size(); i++) {
				instance.addGID(Constants.listServer.get(i).getDevno());
			}
		}

		updatestatuslist();
		updatepic();
		// onResume already runs on the main thread, so this runnable executes immediately and
		// pushes the refreshed list, status and thumbnails into the adapter.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.updatelist(getList0(Constants.listServer));
					mAdapter.updatestatus(statuslist);
					mAdapter.updatepic(path, picname);
					mAdapter.updateRealStatus(mGidStatus);
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.updatelist(getList0(Constants.listServer));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with initReceiver in onCreate, so the receiver is registered for exactly the
		// fragment's lifetime.
		unregisterReceiver();
	}

	public static BabyFragment newInstance(String content, Context context) {
		return new BabyFragment(content,context);
	}

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Two actions are registered, but onReceive acts only on the status-change one.
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jaldezo.DeviceStatusManager.OnChanged.CALL");
		filter.addAction("com.jaldezo.DeviceStatusManager.onPushSvrInfo.CALL");
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		localBroadcastManager.registerReceiver(deviceStatusListener, filter);
	}

	private void unregisterReceiver() {
		localBroadcastManager.unregisterReceiver(deviceStatusListener);
	}

	private BroadcastReceiver deviceStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The status itself is not in the intent; only the device id is, and the current value
			// is looked up in the DeviceStatusManager map. The getActivity check matters because
			// onChanged needs the activity to reach preferences.
			if (intent.getAction().equalsIgnoreCase("com.jaldezo.DeviceStatusManager.OnChanged.CALL")) {
				String devId = (String) intent.getExtras().get("devId");
				ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> map = DeviceStatusManager.getInstance().getStatusMap();
				if (map.containsKey(devId)) {
					DeviceStatusManager.DeviceStatusObject deviceStatusObject = map.get(devId);
					if (getActivity() == null)
						return;
					onChanged(devId, deviceStatusObject.getDevStatus());
				}
			}
		}
	};

	/**
	 * 建立item
	 */

	public void initswipelistview() {
		// 建立item
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "edit" item
				SwipeMenuItem edit = new SwipeMenuItem(context);

				// Menu item order defines the index seen by the click listener: the 85dp edit item
				// is index 0 and the 80dp delete item is index 1.
				edit.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				edit.setWidth(dp2px(85));
				String editTitle = getResources().getString(R.string.edit);
				String deleteTitle = getResources().getString(R.string.delete);
				Drawable drawable_edit;
				Drawable drawable_delete;
				// From API 21 the theme-aware getDrawable overload is used.
				if (Build.VERSION.SDK_INT > 20) {
					drawable_edit = getResources().getDrawable(R.drawable.ic_edit, getActivity().getTheme());
					drawable_delete = getResources().getDrawable(R.drawable.ic_delete, getActivity().getTheme());
				} else {
					drawable_edit = getResources().getDrawable(R.drawable.ic_edit);
					drawable_delete = getResources().getDrawable(R.drawable.ic_delete);
				}

				edit.setTitle(editTitle);
				edit.setTitleColor(Color.WHITE);
				edit.setIcon(drawable_edit);
				menu.addMenuItem(edit);
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setIcon(drawable_delete);
				deleteItem.setWidth(dp2px(80));
				deleteItem.setTitle(deleteTitle);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);

			}
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Indices refer to the filtered list and use whichgid from onSwipeStart, not the
				// position argument.
				List<DeviceInfo> deviceInfoList = getList0(Constants.listServer);
				switch (index) {
					case 0:
						if (deviceInfoList.isEmpty())
							return false;
						Intent intent = new Intent();
						intent.setClass(getActivity(), DeviceEditActivity.class);
						intent.putExtra("gid", deviceInfoList.get(whichgid).getDevno());
						intent.putExtra("device", deviceInfoList.get(whichgid));
						startActivity(intent);
						break;
					case 1:
						if (deviceInfoList.isEmpty())
							return false;
						if (whichgid == -1)
							return false;
						String gid = deviceInfoList.get(whichgid).getDevno();
						// A logged-in user gets a confirmation that deletes on the server and
						// keeps the device in info for the later database cleanup; otherwise the
						// row is deleted locally.
						if (GlnkApplication.HAS_LOGIN) {
							info = deviceInfoList.get(whichgid);
							showdialog(gid);
						}else {
							showdialog(deviceInfoList.get(whichgid));
						}
						// This refresh runs right after the dialog is shown, before the user
						// answers; both delete paths refresh again after the actual deletion.
						mAdapter.updatelist(getList0(Constants.listServer));
						
						break;
				}

				return false;
			}
		});

		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				whichgid = position;
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // Opens the player for the tapped device, passing its number, credentials and the
              // whole DeviceInfo, with gidtype fixed to "6".
              DeviceInfo camera = getList0(Constants.listServer).get(position);
				Intent intent = new Intent(getActivity(), GlnkPlayActivity.class);
				gidpaly = camera.getDevno();
				intent.putExtra("gid", camera.getDevno());
				intent.putExtra("user", camera.getDevuser());
				intent.putExtra("pswd", camera.getDevpwd());
				intent.putExtra("gidtype", "6");
				intent.putExtra("device", camera);
				startActivity(intent);
			}
		});
	}

	/**
	 * 查找listview相应数据
	 */
	public List<DeviceInfo> getList0(List<DeviceInfo> list) {
		// Returns a new list, which is empty for a null or empty input, holding only devices whose
		// gidtype equals mContent exactly. Example: with mContent "Camera" and devices typed
		// "Camera", "Baby" and "Camera", the result holds the first and third.
		List<DeviceInfo> list0 = new ArrayList<>();
		if (list == null || list.size() == 0) {
			return list0;
		}
		for (DeviceInfo i : list) {
			if (i.getGidtype().equals(mContent)) {
				list0.add(i);
			}
		}
		return list0;
	}

	/**
	 * 删除本地设备dialog
	 */
	private void showdialog(DeviceInfo dinfo) {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_system_tip)
				.setMessage(R.string.dialog_delete_device)
				.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DbUtils db = DbUtils.create(context.getApplicationContext());
						try {
							// After the delete, every row is re-read into the shared listServer.
							// The adapter refresh sits in finally, so it runs even when the
							// database throws.
							db.delete(dinfo);
							Constants.listServer = db.findAll(DeviceInfo.class);
						} catch (DbException e) {
							e.printStackTrace();
						} finally {
							mAdapter.updatelist(getList0(Constants.listServer));
							db.close();
						}
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	public void showdialog(String gid) {

		// The server-delete confirmation cannot be dismissed by touching outside or by back, so
		// the user must pick one of the buttons.
		DialogAllCueUtils dialogCue = new DialogAllCueUtils(getActivity(), getString(R.string.dialog_system_tip), getString(R.string.dialog_delete_device),
				new DialogAllCueUtils.onPositiveListener() {
					@Override
					public void showDialogPositive(Dialog dialog) {
						delete(gid);
						dialog.dismiss();
					}
				}, new DialogAllCueUtils.onNegativeListener() {
					@Override
					public void showDialogNegative(Dialog dialog) {
						dialog.dismiss();
					}
				});
		dialogCue.setCanceledOnTouchOutside(false);
		dialogCue.setCancelable(false);
		dialogCue.showDialog();

	}

	private void delete(final String gid) {
		// The network call runs on the thread pool; its result arrives as message 1 on the handler
		// below.
		MyThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				returnCodeResolve.devicedelete(getActivity(), Constants.userName, gid, "1", handler, 1);
			}
		});
	}

	/**
	 * Message codes: 0 carries an error code string, 1 carries a delete result map with "gid" and
	 * "errocode" keys, and 30 is the status refresh posted by onChanged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String errcode = (String) msg.obj;
				if (errcode == null) {
					Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
				} else {
					Log.v(TAG, "errocode=" + errcode);
					mAdapter.updatelist(getList0(Constants.listServer));
				}
				break;
			case 1:
				// Closes the progress dialog before anything else, so it also closes when the
				// activity is gone.
				DialogUtil.instance().dismissDialog();
				if (getActivity() == null)
					return;
				Map<String, String> deles = (Map<String, String>) msg.obj;
				String gidStr = deles.get("gid");
				String errocode = deles.get("errocode");
				if (errocode == null) {
					Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				switch (errocode) {
				// On success the activity is told about the removed device, the local row matching
				// info's devno is deleted, and listServer is reloaded before the adapter refresh.
				case "1":
					((MainActivity) getActivity()).deleteSeverviceDevices(gidStr);
					DbUtils db = DbUtils.create(context.getApplicationContext());
					try {
						db.delete(DeviceInfo.class, WhereBuilder.b("devno", "=", info.getDevno()));
						Constants.listServer = db.findAll(DeviceInfo.class);
					} catch (DbException e) {
						e.printStackTrace();
					} finally {
						db.close();
					}
					Toast.makeText(getActivity(), R.string.delete_device_success, Toast.LENGTH_SHORT).show();
					mAdapter.updatelist(getList0(Constants.listServer));
					break;
				case "4":
					Toast.makeText(getActivity(), R.string.device_not_exist, Toast.LENGTH_SHORT).show();
				case "2":
					Toast.makeText(getActivity(), R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getActivity(), R.string.delete_device_fail_other, Toast.LENGTH_SHORT).show();
					break;
				}
				// Thumbnail cleanup runs for every answer that reached the switch, success or
				// failure; only a network failure returns before it.
				String dirPath = PackageUtil.getSaveCacheDir().toString() + "/jaldezo/lastpicture";
				File fDir = new File(dirPath);
				if (!fDir.exists()) {
					return;
				} else if (fDir.isDirectory()) {
					if (fDir.isDirectory()) {
						File[] files = fDir.listFiles();
						if (files != null && files.length > 0) {
							for (int i = 0; i < files.length; i++) {

								if (files[i].getName().equals(gidStr + ".jpg")) {
									Log.v(TAG, files[i].getPath());
									// Cache keys are the file path with every non-word character
									// removed, for example "/c/lastpicture/ab12.jpg" becomes
									// "clastpictureab12jpg", and the same key is removed from
									// memory and from the file cache.
									BitMapLruCacheHelper.getInstance()
											.removeBitmapFromMenCache(files[i].getPath().replaceAll("[^\\w]", ""));
									new FileCacheUtils(getActivity())
											.removeFromSDCard(files[i].getPath().replaceAll("[^\\w]", ""));
								}
							}
						}
					}
				}
				break;
			// Posted by onChanged; the status map has already been updated there, so this only
			// hands it to the adapter, creating the adapter first if onCreate could not.
			case 30:
				updatestatuslist();
				Log.v("test", "i am in the handler" + statuslist.toString());
				if (mAdapter == null) {
					mAdapter = new MylistAdapter(statuslist, getList0(Constants.listServer), getActivity().getApplicationContext(),
							path, picname);
					mListView.setAdapter(mAdapter);
				}
				mAdapter.updatestatus(statuslist);
				mAdapter.updateRealStatus(mGidStatus);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Cuts at the last dot: "a.b.jpg" gives "a.b", ".jpg" gives "", a name with no dot comes back
	 * unchanged, and null or empty is returned as passed.
	 */
	public static String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	private void updatepic() {
		// When external storage is not mounted, the previous path and picname lists are kept.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path.clear();
			picname.clear();
			// Thumbnails are stored as files named by device number, so the name without extension
			// works as the device key.
			filePath = PackageUtil.getSaveCacheDir().toString() + "/jaldezo/lastpicture/";
			File file = new File(filePath);
			Log.v("test", file.toString());
			File[] files = file.listFiles();
			if (files == null)
				return;
			for (int i = 0; i < files.length; i++) {
				// Empty files are skipped, so a zero-length thumbnail is treated as missing.
				if (files[i].length() >= 1) {
					path.add(files[i].toString());
					picname.add(getFileNameNoEx(files[i].getName().toString()));
					mGidPics.put(getFileNameNoEx(files[i].getName().toString()).toLowerCase(), files[i].toString().toLowerCase());
				}
			}
		}
	}

	// 刷新状态
	private void updatestatuslist() {
		statuslist.clear();
		// Status is seeded from preferences only on the first call, while the map is empty, using
		// 0 for devices with no stored value; after that, values come only from onChanged.
		if (mGidStatus.isEmpty()) {
			SharedPreferences perferences = getActivity().getSharedPreferences("status", Context.MODE_APPEND);
			if (Constants.listServer != null) {
				List<DeviceInfo> temp = getList0(Constants.listServer);
				for (int i = 0; i < temp.size(); i++) {
					mGidStatus.put(temp.get(i).getDevno(), "" + perferences.getInt(temp.get(i).getDevno(), 0));
				}
			}
		}
	}

	/**
	 * Converts using the display density, truncating: at density 2.0, 85dp gives 170px, and at
	 * 1.5, 85dp gives 127px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the category filter after the fragment is recreated.
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * @notes 收到回调取到设备的状态值，然后更新对应的UI
	 * @param gid
	 *            回调的设备的gid
	 * @param status
	 *            对应gid的状态
	 */
	public void onChanged(final String gid, final int status) {
		// Status is kept in memory for the adapter and written to preferences so a later instance
		// can seed its map from it; commit writes synchronously before the refresh message is
		// posted.
		mGidStatus.put(gid, "" + status);
		SharedPreferences perferences = getActivity()
				.getSharedPreferences("status", Context.MODE_APPEND);
		SharedPreferences.Editor editor = perferences.edit();
		editor.putInt(gid, status);
		editor.commit();

		Log.v("test", "gid:" + gid + "        status:" + status);
		handler.sendEmptyMessage(30);

	}
	/**
	 * Same value as the literal 30 that onChanged sends and the handler matches.
	 */
	final int UPDATE_STATE = 30;

}
