/*
 * Shows the user's smart devices in a swipe-menu list, with edit and delete actions behind each
 * row and a tap that opens the device screen. The list data lives in the shared
 * Constants.smartDeviceList. It is fetched from the server in the background when logged in, or
 * read from the local database otherwise, and each fetch, resume or delete rebinds or refreshes
 * the adapter from it. A swipe records the row position in whichgid, and the menu actions and the
 * delete result use that stored position rather than the one passed to the click.
 */
package com.pritevo.anycam.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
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

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.DeviceEditSmartWifiActivity;
import com.pritevo.anycam.activity.service.HelloActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.PackageUtil;
import com.pritevo.anycam.utils.UserInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartDeviceFragment extends Fragment {
	private SwipeMenuListView mListView;
	private static final String KEY_CONTENT = "TestFragment:Content";
	private MySmartDeviceAdapter mAdapter;
	private String TAG = "SmartDeviceFragment";
	private LinearLayout layout;
	private Context context;
	private String mContent = "Smart Item";
	private ArrayList<Integer> statuslist = new ArrayList<Integer>();
	private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();
	/**
	 * Row position of the last swipe that started; the edit and delete menu items and the removal
	 * after a successful delete all index the device list with it.
	 */
	int whichgid;
	String gidpaly = "";
	Bitmap bmp;
	ArrayList<String> path = new ArrayList<String>();
	ArrayList<String> picname = new ArrayList<String>();
	String filePath;

	public SmartDeviceFragment() {
	}

	public SmartDeviceFragment(Context context) {
	}

	public SmartDeviceFragment(String content, Context context) {
		mContent = content;
		this.context = context;
	}

	public static SmartDeviceFragment newInstance(String content,
			Context context) {
		SmartDeviceFragment fragment = new SmartDeviceFragment(content, context);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list view is inflated here rather than in onCreateView, so the same instance
		// survives view re-creation and is re-parented each time.
		LayoutInflater flater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = flater.inflate(R.layout.layout_listview, null);
		mListView = (SwipeMenuListView) view.findViewById(R.id.listView);
		// The list is shown only for the content tab titled Smart Item (any case) or 单品; for any
		// other title it stays hidden.
		if (mContent.equalsIgnoreCase("Smart Item")
				|| mContent.equals("单品")) {
			mListView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.GONE);
		}
		// Binds whatever list is already in memory first, so rows appear before the fetch below
		// finishes.
		if (Constants.smartDeviceList != null) {
			mAdapter = new MySmartDeviceAdapter(Constants.smartDeviceList, context);
		}
		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
		}
		initswipelistview();
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// Logged in: the list comes from the server on a background thread. Otherwise the stored
		// SmartSwithWifiDevice rows are read from the local database, which is closed in finally
		// whether or not the query throws.
		if (GlnkApplication.HAS_LOGIN == true) {
			initSmarkItem();
		}
		else {
			DbUtils dbUtils = DbUtils.create(getActivity()
					.getApplicationContext());
			try {
				Constants.smartDeviceList = dbUtils
						.findAll(SmartSwithWifiDevice.class);
			} catch (DbException e1) {
				e1.printStackTrace();
			} finally {
				dbUtils.close();
			}

			if (Constants.smartDeviceList != null) {
				mAdapter = new MySmartDeviceAdapter(
						Constants.smartDeviceList, context);
				mListView.setAdapter(mAdapter);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = new LinearLayout(getActivity().getApplicationContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.removeAllViews();
		// A view can have only one parent, and addView throws if mListView is still attached to an
		// earlier wrapper, so it is detached first.
		ViewGroup parent = (ViewGroup) mListView.getParent();
		if (parent != null) {
			parent.removeView(mListView);
		}
		layout.addView(mListView);
		return layout;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the saved statuses and the cached picture list, then asks the adapter to show
		// the current contents of the shared device list.
		updatestatuslist();
		updatepic();
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.updatelist(Constants.smartDeviceList);
				}
			}
		});
	}

	private void initSmarkItem() {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// 获取智能情景设备列表
				if (TextUtils.isEmpty(Constants.userName)) {
					// With no current user name, the first entry of the last saved user record is
					// used as the name to fetch for.
					String username = (String) UserInfo.getLastUser(getActivity()).get(0);
					returnCodeResolve.getSmartDevicelists(getActivity(),
							username);
				} else {
					returnCodeResolve.getSmartDevicelists(getActivity(),
							Constants.userName);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				Log.v(TAG, "onPostExecute");
				// Runs on the UI thread once the fetch call returns and binds a fresh adapter to
				// whatever Constants.smartDeviceList now holds.
				mAdapter = new MySmartDeviceAdapter(
						Constants.smartDeviceList, context);
				mListView.setAdapter(mAdapter);
			}
		}.execute();

	}

	public void initswipelistview() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "edit" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						context);
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
						206)));
				// set item width
				openItem.setWidth(dp2px(85));
				String item1 = getResources().getString(R.string.edit);
				Drawable tempgoon;
				Drawable tempdel;
				// SDK_INT above 20 means API 21 or later, where the themed getDrawable overload
				// exists; older versions use the unthemed call.
				if (Build.VERSION.SDK_INT > 20) {
					tempgoon = getResources().getDrawable(
							R.drawable.ic_edit,
							getActivity().getTheme());
					tempdel = getResources().getDrawable(
							R.drawable.ic_delete,
							getActivity().getTheme());
				} else {
					tempgoon = getResources().getDrawable(R.drawable.ic_edit);
					tempdel = getResources().getDrawable(R.drawable.ic_delete);
				}
				String item2 = getResources().getString(R.string.delete);
				// set item title
				openItem.setTitle(item1);
				openItem.setTitleColor(Color.WHITE);
				openItem.setIcon(tempgoon);
				// add to menu
				menu.addMenuItem(openItem);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						context);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem.setIcon(tempdel);
				// set item width
				deleteItem.setWidth(dp2px(80));
				// set item title
				deleteItem.setTitle(item2);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				List<SmartSwithWifiDevice> usernamelist = Constants.smartDeviceList;
				// Menu index 0 is the edit item and 1 is the delete item, in the order the creator
				// adds them.
				switch (index) {
				case 0:
					if (usernamelist.isEmpty()) {
						return false;
					}
					Intent i = new Intent();
					i.setClass(getActivity(),
							DeviceEditSmartWifiActivity.class);
					// Edit passes the device's devno under the gid key, while the row tap below
					// passes did under the same key.
					i.putExtra("gid", usernamelist.get(whichgid).getDevno());
					startActivity(i);
					break;
				case 1:
					if (usernamelist.isEmpty()) {
						return false;
					}
					String gid = usernamelist.get(whichgid).getDid();
					// Logged in, the delete confirmation sends the device's did to the server;
					// otherwise the dialog receives the device object instead.
					if( GlnkApplication.HAS_LOGIN == true){
						showdialog(gid);
					}
					else {
						showdialog(usernamelist.get(whichgid));
					}
					break;
				}
				return false;
			}
		});
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				// Remembered here because the menu click works from this stored position; for
				// example, swiping row 2 then tapping delete removes entry 2 on success.
				whichgid = position;
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						new Thread(new Runnable() {

							@Override
							public void run() {
							}
						}).start();
						// The row at the tapped position supplies the id, type and alias that the
						// device screen receives as extras.
						final DeviceInfo info = Constants.smartDeviceList
								.get(position);
						Intent intent = new Intent(getActivity(), HelloActivity.class);
						gidpaly = info.getDevno();
						intent.putExtra("gid", info.getDid());
						intent.putExtra("device_type", info.getGidtype());
						intent.putExtra("alias_name", info.getDevname());
						startActivity(intent);
					}
				});
	}

	private void showdialog(DeviceInfo info) {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_system_tip)
				.setMessage(R.string.dialog_delete_device)
				.setPositiveButton(R.string.dialog_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).show();
	}

	public void showdialog(final String gid) {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_system_tip)
				.setMessage(R.string.dialog_delete_device)
				.setPositiveButton(R.string.dialog_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								delete(gid);
								// This refresh runs as soon as the request starts; the list
								// changes only later, in the task's onPostExecute.
								mAdapter.notifyDataSetChanged();
							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).show();
	}

	private void delete(String sgid) {
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				String gid = params[0];
				JsonGenerator jsonGenerator = JsonGenerator.getInstance();
				HttpUtil httpUtil = HttpUtil.getInstance();
				String json = jsonGenerator.smart_device_del(Constants.userName,
						gid);
				// The request goes to the server URL joined with the address registered under
				// SMART_DEL, with a body built from the user name and gid; the raw reply text is
				// handed to onPostExecute.
				String ret = httpUtil.post(Constants.ServerURL
						+ (String) Constants.addrMap.get(Constants.SMART_DEL), json);
				return ret;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				JsonGenerator jsonGenerator = JsonGenerator.getInstance();
				MessageInfo messageInfo = jsonGenerator.device_del_response(s);

				// A reply with no error code is treated as a network failure.
				if (messageInfo.getErrCode() == null) {
					Toast.makeText(getActivity(), R.string.network_fail,
							Toast.LENGTH_SHORT).show();
				} else {
					String errCode = messageInfo.getErrCode();
					switch (errCode) {
					case "1":
						Toast.makeText(getActivity(),
								R.string.delete_device_success,
								Toast.LENGTH_SHORT).show();
						// On code 1 the entry at the swiped position is removed from the shared
						// list, and a new adapter is bound so the row disappears.
						Constants.smartDeviceList.remove(whichgid);
						mAdapter = new MySmartDeviceAdapter(
								Constants.smartDeviceList,
								context);
						mListView.setAdapter(mAdapter);
						break;
					case "4":
						Toast.makeText(getActivity(),
								R.string.device_not_exist,
								Toast.LENGTH_SHORT).show();
					case "2":
						Toast.makeText(getActivity(),
								R.string.delete_device_fail,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(getActivity(),
								R.string.delete_device_fail_other,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		}.execute(sgid);

		// Queued straight after the task starts, so it refreshes with the list as it stands before
		// the server replies.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.updatelist(Constants.smartDeviceList);
				}
			}
		});
	}

	/**
	 * 获取不含后缀名的文件名
	 */
	public static String getFileNameNoEx(String filename) {
		// Cuts at the last dot: "shot.jpg" gives "shot", "a.b.png" gives "a.b", ".nomedia" gives
		// an empty string, and a name without a dot, an empty string or null is returned
		// unchanged.
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	private void updatepic() {
		boolean check = false;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			check = true;
		// With no mounted external storage, path and picname keep their previous contents.
		if (check) {
			path.clear();
			picname.clear();
			filePath = PackageUtil.getSaveCacheDir().toString()
					+ "/jaldezo/lastpicture/";
			File f = new File(filePath);
			Log.v("test", f.toString());
			File[] files = f.listFiles();
			// listFiles returns null when the folder does not exist or cannot be read, leaving
			// both lists empty after the clears above.
			if (files == null) {
				return;
			} else {
				for (int i = 0; i < files.length; i++) {
					path.add(files[i].toString());
					// path and picname are filled in the same loop, so index i in both refers to
					// the same file.
					picname.add(getFileNameNoEx(files[i].getName().toString()));
				}
			}
		}
	}

	private void updatestatuslist() {
		// Rebuilt on each resume, with one status per server device in list order, read from the
		// status preferences under the device's devno and 0 when none is saved.
		statuslist.clear();
		SharedPreferences sharedPreferences = getActivity()
				.getApplicationContext().getSharedPreferences("status",
						Context.MODE_PRIVATE);
		if (Constants.listServer != null) {
			for (int i = 0; i < Constants.listServer.size(); i++) {
				statuslist.add(sharedPreferences.getInt(
						Constants.listServer.get(i).getDevno(), 0));
			}
		}
	}

	/**
	 * Converts density-independent pixels to pixels for the screen, truncated to an int; at
	 * density 2.0 the 85 dp edit item becomes 170 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

}
