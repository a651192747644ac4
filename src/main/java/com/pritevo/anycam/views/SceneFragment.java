/*
 * Shows three alarm scenes (home, outside, custom), lets the user switch between them, and keeps
 * the screen, the stored preference and MainActivity in step with the active scene. Tapping a
 * scene tile opens a confirmation dialog, and confirming calls yesWhat, which sends the switch
 * request on a thread pool. The worker thread reports back only through the handler's message
 * codes: 0 shows a loading dialog, 2 reports a failure, and 1, 3 and 4 repaint the tiles for home,
 * outside and custom. The shared homeMode string holds the active scene and is read by the click
 * guards, onActivityResult and setTitleColor. Five seconds after the view is built, getData asks
 * the server which scene is active and sends the matching repaint message.
 */
package com.pritevo.anycam.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint check that objects to a fragment having a constructor with arguments.
 */
@SuppressLint("ValidFragment")
public class SceneFragment extends Fragment
{
	private String TAG = "SceneFragment";
	private Context context;
	/**
	 * Request code for the scene editor opened from customlayout, and the only request code that
	 * onActivityResult handles.
	 */
	public static final int EDITOR_REQUEST_CODE = 1;
	private static final String EXTRA_TITLE = "title";
	ImageView homebg;
	ImageView outsidebg;
	/**
	 * Active scene, one of "home", "outside" or "custom". It is loaded from the "homemodes"
	 * preference when the view is built and is updated by the repaint messages and by getData.
	 */
	String homeMode="home";
	public final String SLIST = "slist";
	public final String DTYPE = "dtype";
	public final String DLIST = "dlist";
	public final String SDLIST = "sdlist";
	private TextView homeenable,outsideenable,customenable;
	private ImageView custombg;
	View homelayout,outsidelayout;
	private View customlayout;
	
	public SceneFragment()
	{
	}
	
	/**
	 * Only the context is kept by this constructor.
	 */
	public SceneFragment(String title,Context context)
	{
		this.context = context;
		
	}
	
	/**
	 * Builds the fragment through the two-argument constructor.
	 */
	public static final SceneFragment newInstance(String title,
												  Context context)
	{
		SceneFragment f = new SceneFragment(title, context);
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_TITLE, title);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_sceneview, container, false);
		homelayout = view.findViewById(R.id.homelayout);
		outsidelayout = view.findViewById(R.id.outsidelayout);
		customlayout = view.findViewById(R.id.customlayout);
		homebg =  view.findViewById(R.id.homebg);
		outsidebg =  view.findViewById(R.id.outsidebg);
		custombg =  view.findViewById(R.id.custombg);
		// Each tile click passes an index (0 home, 1 outside, 2 custom) to showCustomDialog, which
		// maps it to scene id "1", "2" or "3".
		homelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The click is ignored when the chosen scene is already active, so no dialog or
				// request is made.
				if(homeMode.equals("home"))return;
				String title = getActivity().getResources().getString(R.string.scenechange);
				String content =getActivity().getResources().getString(R.string.scenechangehome);
				showCustomDialog(title,content,getActivity(),0);
			}
		});
		outsidelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(homeMode.equals("outside"))return;
				String title = getActivity().getResources().getString(R.string.scenechange);
				String content =getActivity().getResources().getString(R.string.scenechangeoutside);
				showCustomDialog(title,content,getActivity(),1);
			}
		});
		// The custom switch listens on the custom image itself, because a tap on customlayout
		// opens the scene editor instead.
		custombg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(homeMode.equals("custom"))return;
				String title = getActivity().getResources().getString(R.string.scenechange);
				String content =getActivity().getResources().getString(R.string.scenechangecustom);
				showCustomDialog(title,content,getActivity(),2);
			}
		});
		homeenable = view.findViewById(R.id.homeenable);
		outsideenable = view.findViewById(R.id.outsideenable);
		customenable = view.findViewById(R.id.customenable);

		// Reading the stored mode here is enough for the click guards, because they read homeMode
		// only when a click happens.
		homeMode =  getActivity().getApplicationContext().getSharedPreferences("first_pref",
				Context.MODE_APPEND).getString("homemodes","home");
		customlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), SceneActivity.class);
				intent.putExtra("mode","custom");
				startActivityForResult(intent,1);
			}
		});
		// The status query runs 5000 ms later on this handler, and onDestroy removes that pending
		// runnable if the fragment goes away first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		}, 5000);
		return view;
	}

	/**
	 * Does nothing unless logged in. Otherwise it posts the last user's name as encoded JSON to
	 * scene_status.php and picks a repaint from the reply.
	 */
	private void getData() {
		if (!GlnkApplication.HAS_LOGIN) {
			return;
		}
		String url = Constants.ServerURL+"/scene_status.php";
		String[] names1={"ua"};
		String[] values1={ (String) UserInfo.getLastUser(getActivity()).get(0)};
		org.json.JSONObject messageEnsure1= JsonGenerator.getInstance().create(names1,values1);
		String messageStr1=new String(JsonGenerator.encode_decode.encode(messageEnsure1.toString().trim()));
		HttpUtil.getInstance().post(url, messageStr1, new HttpUtil.IGetHttpResult() {
			@Override
			public void onGetHttpResult(String resultMessage) {
				// A reply shorter than 5 characters goes straight to the outside display through
				// init1.
				if (resultMessage.length() < 5) {
					init1();
					return;
				}
				// When scenelist is missing or shorter than 5 characters, nothing is repainted and
				// homeMode keeps its stored value.
				String scenelist = JsonGenerator.getInstance().getString(resultMessage, ("scenelist"));
				if(scenelist!= null&&scenelist.length()>=5){

					try {
						JSONArray array = new JSONArray(scenelist);
						if (array.length() > 0) {
							// Only entries with status "1" change homeMode, and a later match
							// overwrites an earlier one. For example, with [{srid "2", status
							// "1"}, {srid "5", status "1"}] the result is "custom". If no entry
							// matches, the stored mode is kept.
							for(int i = 0 ; i < array.length(); i++){
								JSONObject object = (JSONObject) array.opt(i);
								String status = (String) object.opt("status");
								if(status!=null&&status.equals("1")){
									String scene_id = (String) object.opt("srid");
									if(scene_id !=null&& scene_id.equals("1")){
										homeMode = "home";
									}else if(scene_id !=null&& scene_id.equals("2")){
										homeMode = "outside";
									}else{
										homeMode = "custom";
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This runs even after a JSON error, so the repaint uses whatever homeMode
					// held when parsing stopped.
					if(homeMode.equals("home")){
						init0();
					}else if(homeMode.equals("outside")){
						init1();
					}else{
						init2();
					}
				}
			}
		});
	}

	/**
	 * Colors MainActivity's category bar and then calls its setScane.
	 */
	private void setTitleColorAtMain(int color) {
		((MainActivity)getActivity()).catelayout.setBackgroundColor(color);
		((MainActivity)getActivity()).setScane();
	}

	//返回结果回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs for any result code when the editor returns. MainActivity's device list and
		// registration flag are reset and its query timer restarted only while logged in with the
		// custom scene active.
		switch (requestCode)
		{
			case EDITOR_REQUEST_CODE:
				if (requestCode == EDITOR_REQUEST_CODE) {
					if (GlnkApplication.HAS_LOGIN && TextUtils.equals(homeMode, "custom")) {
						((MainActivity)getActivity()).isRegister = false;
						((MainActivity) getActivity()).ExistDevices = new ArrayList<>();
						((MainActivity) getActivity()).startQueryTimer();
					}
				}
				break;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears both the delayed getData runnable and any pending repaint messages.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * The last parsed server reply. It is written on worker threads and read by message 2 to pick
	 * the failure toast.
	 */
	MessageInfo info = null;

	/**
	 * Created without a Looper, so it handles messages on the thread that built the fragment. This
	 * lets worker threads update views only through messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages can arrive after the fragment has lost its activity, and every case below
			// needs it.
			if(getActivity()==null || getActivity().isDestroyed())return;
		switch (msg.what) {
				// Sent synchronously by yesWhat before the worker starts, so the loading dialog is
				// up before any result message can dismiss it.
				case 0://改变防区
					DialogUtil.instance().showLoadingDialog(getActivity(),
							R.string.commiting);
					DialogUtil.instance().showDialog();
					break;
				case 1://home
					DialogUtil.dismissDialog();
					homebg.setImageResource(R.drawable.athome1);
					outsidebg.setImageResource(R.drawable.outside2);
					custombg.setImageResource(R.drawable.custom2);
					// The active scene's label is red (0xffff0000) and the other two are black.
					// The same pattern is repeated in cases 3 and 4.
					homeenable.setTextColor(0xffff0000);
					outsideenable.setTextColor(0xff000000);
					customenable.setTextColor(0xff000000);
					homeenable.setText(R.string.isenabled);
					outsideenable.setText(R.string.isenabled_false);
					customenable.setText(R.string.isenabled_false);
					homeMode = "home";
					((MainActivity)getActivity()).homeMode=homeMode;
					if (GlnkApplication.HAS_LOGIN) {
						((MainActivity)getActivity()).isRegister = false;
						((MainActivity) getActivity()).ExistDevices = new ArrayList<>();
						((MainActivity) getActivity()).startQueryTimer();
					}
					// Saving the mode lets the next onCreateView restore it before getData's
					// delayed reply arrives.
					getActivity().getApplicationContext().getSharedPreferences("first_pref",
							Context.MODE_APPEND).edit().putString("homemodes","home").commit();
					setTitleColor();

					break;
				case 2://Failed
					DialogUtil.dismissDialog();
					// An error code that is null, or that contains "null", gets the network toast.
					// Any other code gets the general failure toast.
					if (info.getErrCode() == null || info.getErrCode().contains("null")) {
						Toast.makeText(getActivity(),
								R.string.network_fail_try, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getActivity(),
								R.string.err_result_faild, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 3://離家
					DialogUtil.dismissDialog();
					homebg.setImageResource(R.drawable.athome2);
					outsidebg.setImageResource(R.drawable.outside1);
					custombg.setImageResource(R.drawable.custom2);
					homeenable.setTextColor(0xff000000);
					outsideenable.setTextColor(0xffff0000);
					customenable.setTextColor(0xff000000);
					homeenable.setText(R.string.isenabled_false);
					outsideenable.setText(R.string.isenabled);
					customenable.setText(R.string.isenabled_false);
					homeMode = "outside";
					((MainActivity)getActivity()).homeMode=homeMode;
					if (GlnkApplication.HAS_LOGIN) {
						((MainActivity)getActivity()).isRegister = false;
						((MainActivity) getActivity()).ExistDevices = new ArrayList<>();
						((MainActivity) getActivity()).startQueryTimer();
					}
					getActivity().getApplicationContext().getSharedPreferences("first_pref",
							Context.MODE_APPEND).edit().putString("homemodes","outside").commit();
					setTitleColor();

					break;
				case 4://自定义
					DialogUtil.dismissDialog();
					homebg.setImageResource(R.drawable.athome2);
					outsidebg.setImageResource(R.drawable.outside2);
					custombg.setImageResource(R.drawable.custom1);
					homeenable.setTextColor(0xff000000);
					outsideenable.setTextColor(0xff000000);
					customenable.setTextColor(0xffff0000);
					homeenable.setText(R.string.isenabled_false);
					outsideenable.setText(R.string.isenabled_false);
					customenable.setText(R.string.isenabled);
					homeMode = "custom";
					((MainActivity)getActivity()).homeMode=homeMode;
					if (GlnkApplication.HAS_LOGIN) {
						((MainActivity)getActivity()).isRegister = false;
						((MainActivity) getActivity()).ExistDevices = new ArrayList<>();
						((MainActivity) getActivity()).startQueryTimer();
					}
					getActivity().getApplicationContext().getSharedPreferences("first_pref",
							Context.MODE_APPEND).edit().putString("homemodes","custom").commit();
					setTitleColor();

					break;
			}
		}
	};
	
	/**
	 * Waits for each response, so it has to be called off the main thread. It asks for scene info
	 * with flag "2", then posts a manual alarm patch for the devices in sdlist.dlist using the
	 * "language" preference (default "2").
	 */
	public void pushServer(String sid) {
		String url = Constants.ServerURL;
		String[] nameInit1 = { "flag", "ua", "srid" };
		String[] valueInit1 = { "2", Constants.USER_NAME, sid };
		String response = returnCodeResolve.getPostServerResponse(
				getActivity(), Constants.CAMERA_SCENE_INFO, nameInit1,
				valueInit1);
		// info is set here first, so message 2 still has a reply to inspect if parsing stops
		// early.
		info = JsonGenerator.getInstance().device_edit_response(
				response);
		try {
			String sdlistStr = JsonGenerator.getInstance().getString(response,
					"sdlist");
			JSONObject object = new JSONObject(sdlistStr);
			JSONArray deviceArr = null;
			// A null dlist leaves deviceArr null, and that leads to the failure branch below.
			if(!object.isNull("dlist")) {
				deviceArr = JsonGenerator.getInstance().getArrayTarget(object,
						"dlist");
			}
			if (deviceArr != null && deviceArr.length() > 0) {
				String language = getActivity().getSharedPreferences(
						"share_file", Activity.MODE_PRIVATE).getString(
						"language", "2");
				String ensureMessage = JsonGenerator.getInstance()
						.patch_manual_alarm(deviceArr, language);
				String getMessage = HttpUtil.getInstance().post(
						Constants.ServerHost + "/pda_mao.php", ensureMessage);
				info = JsonGenerator.getInstance()
						.openorclose_warning_response(getMessage);
				// On success the login info is fetched again before the repaint. Scene id "1"
				// sends 1 and any other id sends 3.
				if (info.getErrCode().equals("1")) {
					returnCodeResolve.login_getInfo(Constants.userName,
							Constants.passWord, JsonGenerator.LoginFlag.GETINFO,
							!Constants.isFirstIn, getActivity());
					if (sid.equals("1")) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(3);
					}
					return;
				} else {
					handler.sendEmptyMessage(2);
					return;
				}
			} else {
				handler.sendEmptyMessage(2);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, since every other path returns first.
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * init0, init1 and init2 send the home, outside and custom repaint messages, in that order.
	 */
	private void init0() {
		handler.sendEmptyMessage(1);
	}

	private void init2() {
		handler.sendEmptyMessage(4);
	}
	
	private void init1() {
		handler.sendEmptyMessage(3);
	}
	
	/**
	 * Type is the scene name sent as "sname" and sid is its "srid". The request also sends
	 * apns2_flag "1".
	 */
	private void yesWhat(String Type, String sid) {
		handler.sendEmptyMessage(0);
			MyThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					String[] nameInit1 = { "ua", "sname", "srid", "apns2_flag" };
					String[] valueInit1 = { Constants.USER_NAME, Type,
							sid, "1" };
					String response = returnCodeResolve.getPostServerResponse(
							getActivity(), Constants.CAMERA_SCENE_SWITCH,
							nameInit1, valueInit1);
					info = JsonGenerator.getInstance()
							.device_edit_response(response);
					// Comparing with the "1" literal first handles a null error code without a
					// crash. A sid other than "1", "2" or "3" sends no message, so the loading
					// dialog stays open.
					if ("1".equals(info.getErrCode())) {
						
						switch (sid) {
						case "1":
							handler.sendEmptyMessage(1);
							break;
						case "2":
							handler.sendEmptyMessage(3);
							break;
						case "3":
							handler.sendEmptyMessage(4);
							
							break;
						default:
							break;
						}
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			});
		

	}

	/**
	 * what 0, 1 and 2 confirm the home, outside and custom scenes. Both buttons dismiss the
	 * dialog.
	 */
	public void showCustomDialog(String title, String msg, Activity act,int what) {
		DialogAllCueUtils dialog = new DialogAllCueUtils(act, title, msg, new DialogAllCueUtils.onPositiveListener() {
			@Override
			public void showDialogPositive(Dialog dialog) {
				if (what == 0) {
					yesWhat("在家", "1");
				}
				if (what == 1) {
					yesWhat("离家", "2");
				}
				if(what == 2){
					yesWhat("自定义", "3");
				}
				dialog.dismiss();
			}
		}, new DialogAllCueUtils.onNegativeListener() {
			@Override
			public void showDialogNegative(Dialog dialog) {
				dialog.dismiss();
			}
		});
		// Touching outside the dialog does not close it, so the user has to confirm or cancel.
		dialog.setCanceledOnTouchOutside(false);
		dialog.showDialog();
	}
	/**
	 * Sets MainActivity's title color and alarm icon to match homeMode. An unknown mode changes
	 * nothing.
	 */
	private void setTitleColor() {
		switch (homeMode){
			case "home":
				setTitleColorAtMain(getResources().getColor(R.color.indicator1));
				((MainActivity)getActivity()).setAlarmModeIcon(R.drawable.maintitle_athome);
				break;
			case "outside":
				setTitleColorAtMain(getResources().getColor(R.color.indicator2));
				((MainActivity)getActivity()).setAlarmModeIcon(R.drawable.maintitle_outside);
				break;
			case "custom":
				setTitleColorAtMain(getResources().getColor(R.color.indicator3));
				((MainActivity)getActivity()).setAlarmModeIcon(R.drawable.maintitle_custom);
				break;
		}
	}
}
