/*
 * Runs the main screen after login: it builds a title bar, a tab pager of device and scene pages
 * and a left sliding menu, then drives login, the current alarm mode and push registration.
 * onCreate sets up the views and, unless Constants.NoLogin is set, posts LOGIN to MyHandler after
 * two seconds; Logining then either checks the saved session token or, when already logged in,
 * calls updateScene. updateScene asks the server for the active scene, stores it in homeMode and
 * the "first_pref" preferences, recolors the tab bar and calls startQueryTimer. startQueryTimer
 * turns Constants.listServer into the static devices list with a per-device push switch taken from
 * the mode, and re-registers that list every 10 seconds until the push service accepts it.
 * Broadcast receivers restart login on network connection, re-read the scene, add or remove a
 * single device from push, and finish this screen when another part of the app asks.
 */
package com.pritevo.anycam.activity.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.viewpager.extensions.sample.PagerSlidingTabStrip;
import com.example.topnewgrid.tools.DataTools;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.RingtoneActivity;
import com.pritevo.anycam.activity.SoftAboutActivity;
import com.pritevo.anycam.activity.device.ChoosetoAddActivity;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.activity.localfile.LocalFileGridViewActivity;
import com.pritevo.anycam.activity.user.AccountActivity;
import com.pritevo.anycam.activity.user.ResetPswdActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.PushDeviceInfo;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.JsonGenerator.LoginFlag;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.presenter.impl.LoginPresenter;
import com.pritevo.anycam.presenter.impl.UpdateGcmTokenPresenter;
import com.pritevo.anycam.utils.BroadCastAction;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogAllCueUtils.onNegativeListener;
import com.pritevo.anycam.utils.DialogAllCueUtils.onPositiveListener;
import com.pritevo.anycam.utils.DialogAllCueUtils.onSureListener;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.FlagUtils;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.HttpUtil.IGetHttpResult;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.ULog;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.utils.savePicture;
import com.pritevo.anycam.views.BabyFragment;
import com.pritevo.anycam.views.FragmentDeviceList;
import com.pritevo.anycam.views.FragmentListview;
import com.pritevo.anycam.views.RoundImageView;
import com.pritevo.anycam.views.SceneFragment;
import com.pritevo.anycam.views.SmartDeviceFragment;
import com.pritevo.anycam.views.TitleBarView;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.jaldezo.ltfbapush.util.BeanCollection;
import com.jaldezo.ltfbapush.util.BeanCollection.DeviceBean;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  主界面：标题栏、分类标签页与侧滑菜单
 */
public class MainActivity extends BaseActivity implements OnClickListener
{
	private String TAG = "MainActivity";
	/**
	 * Request code used with CHANNELRESULT in onActivityResult; that pair rebuilds the tab pages.
	 */
	public static final int CHANNELREQUEST = 1;
	public static final int CHANNELRESULT = 10;
	/**
	 * Same value as case 4 in MyHandler, which retries a password login up to three times.
	 */
	public static final int LOGIN_NETWORK_FAIL = 4;
	public static final int LOGIN = 6;
	/**
	 * Same value as case 3 in MyHandler, which rebuilds the menu and tabs and re-reads the scene.
	 */
	public static final int REFRESH_DATA = 3;
	/**
	 * Serves as both request code and result code: when AccountActivity returns it as the result,
	 * this screen finishes.
	 */
	public static final int RESULT_ACCOUNT = 2;
	public static final int Touching = 5;
	/**
	 * Push beans for the user's devices. startQueryTimer replaces it, addServiceDevice appends to
	 * it and deleteSeverviceDevices removes from it; being static, it is shared by every instance
	 * of this screen.
	 */
	public static ArrayList<DeviceBean> devices;
	/**
	 * Static so that the static MyHanderNormal can set the downloaded avatar; reassigned each time
	 * initSlideMenu runs.
	 */
	public static RoundImageView headview;
	private SlidingMenu menu;
	private ToggleButton mButtonDoorbellVibrator;
	private ToggleButton mButtonOthersVibrator;
	TextView local_tonetwork;
	/**
	 * Reset to 0 in onCreate and by MyWifiReceiver; the LOGIN case shows the token dialog when it
	 * is above 10.
	 */
	private int LOGIN_FAIL_COUNT;
	private MyWifiReceiver receiver;
	private View slidemenuleftview;
	/**
	 * Same action string as the filter registered for SceneUpdateReceiver in onCreate.
	 */
	public static final String SCENCEISCHANGE = "scenischange";
	private UpdateGcmTokenPresenter updatetokenPresenter;
	private SceneUpdateReceiver receiver2;
	float rawX;
	float rawY;
	/**
	 * Shared by both push timers: the registration timer uses it to allow one empty-token retry,
	 * and it is reset to 0 each time startQueryTimer rebuilds the list.
	 */
	private int failCount;
	private PagerSlidingTabStrip tabs;
	TitleBarView titleBar;
	private MainfinshReceiver receiver3;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	/**
	 * Tab titles built by initColumnData; MyPagerAdapter keeps this same array, so setScane's
	 * rename of one entry shows up in getPageTitle.
	 */
	private String[] TITLES; 
	// 保存已创建的fragment，重建页面时将其移除
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentDeviceList fragmentDeviceList;
	private MyAddDeviceReceiver receiver4;
	/**
	 * Index of the scene tab, the last tab; it is set only when TITLES has the scene entry.
	 */
	public int ScenePosition;
	/**
	 * Tab bar container whose background color shows the current mode.
	 */
	public View catelayout;
	/**
	 * One of "home", "outside" or "custom" once updateScene has seen an active scene; null before
	 * that, which makes startQueryTimer stop after starting the token timer.
	 */
	public String homeMode;
	public boolean isRegister;
	/**
	 * Created during field initialization, so it runs on the thread that builds the activity.
	 * Message 100 carries the path of the cached avatar file, which is decoded and shown here.
	 */
	private Handler handlerMain = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				String path = (String) msg.obj;
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				headview.setImageBitmap(bitmap);
				break;
			}
		}
	};

	private LoginPresenter presenter;

	/**
	 * Set true by reflashcustomdata once the custom push list is loaded; this lets the next
	 * startQueryTimer pass the custom branch, and that call sets it back to false so a later
	 * custom run fetches the list again.
	 */
	private boolean isGetCustomData;

	/**
	 * Registration timer; replaced on every startQueryTimer, cancelled once a registration
	 * succeeds with a token, and cancelled in onDestroy.
	 */
	private Timer pushQueryTimer = new Timer();

	/**
	 * Keeps the weak-password dialog to one showing per activity instance, across Logining and
	 * Login.
	 */
	private boolean isPswDialogIsShow;
	/**
	 * Becomes true when the server accepts a non-empty token; together with pushHasFail being
	 * false it stops the token timer and makes startUpdateGcmToken return at once.
	 */
	boolean gcmTokenisUpdate = false;

	private boolean pushIsUpdate;
	/**
	 * When true, the token timer keeps running, and a successful registration increments failCount
	 * instead of stopping the registration timer.
	 */
	private boolean pushHasFail;
	/**
	 * Last token sent to the server; a tick that reads the same token again sends nothing.
	 */
	private String pushToken2;
	/**
	 * Token upload timer started by startUpdateGcmToken.
	 */
	private Timer pushQueryTimer2;
	private String pushToken;
	/**
	 * Key of the JSON string in the custom scene reply that reflashcustomdata parses.
	 */
	public final String SDLIST = "sdlist";
	/**
	 * Key of the device array inside the parsed sdlist object.
	 */
	public final String DLIST = "dlist";
	/**
	 * MyHandler instance that the login calls and getuserInfo receive their results on.
	 */
	private Handler handler;
	/**
	 * Devices whose registration the push service confirmed with a token present; filled in the
	 * registration callback and pruned by deleteSeverviceDevices.
	 */
	public ArrayList<DeviceBean> ExistDevices;
	BitmapUtils bitmapUtils;
	// 屏幕宽高（像素）
	int screenWidth,screenHeight;
	/**
	 * Avatar decoded by downhead on a worker thread and read later by MyHanderNormal on the main
	 * thread.
	 */
	Bitmap bitmap;
	/**
	 * Avatar URL from the user's profile; downhead reads it and it is then saved as the last
	 * downloaded URL.
	 */
	String urlpath;
	User user;
	private ImageView alarmModeIcon;

	/**
	 * Password strength rule: after trimming, at least 8 characters, and the untrimmed string must
	 * be made only of word characters (letters, digits, underscore) with at least one lowercase
	 * letter, one uppercase letter and one digit. For example, "Abcdefg1" passes, "abcdefg1" fails
	 * (no uppercase), "Abc1" fails (too short) and " Abcdefg1" fails the \w+ match because of the
	 * space. The argument must not be null, because trim is called on it.
	 */
	public static boolean isMatches(String str) {
		if (str.trim().length() < 8) {
			return false;
		}
		if (str.matches("\\w+")) {
			Pattern p1 = Pattern.compile("[a-z]+");
			Pattern p2 = Pattern.compile("[A-Z]+");
			Pattern p3 = Pattern.compile("[0-9]+");
			Matcher m = p1.matcher(str);
			if (!m.find()) {
				return false;
			}
			// reset() moves the search back to the start of the string before each new pattern;
			// otherwise find would continue after the previous match.
			m.reset().usePattern(p2);
			if (!m.find()) {
				return false;
			}
			m.reset().usePattern(p3);
			if (!m.find()) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
        // Registering with ExitApplication lets exit() close this screen together with the others.
        ExitApplication.getInstance().add(this);
		Constants.App_is_start = true;
		ULog.v(TAG, "oncreat");
		
		bitmapUtils = new BitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.user_0);
		bitmapUtils.configDefaultLoadingImage(R.drawable.user_0);
		
		// The screen size read here is used later for the sliding menu offset and in
		// dispatchTouchEvent.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		setContentView(R.layout.layout_main);
		// Must exist before initSlideMenu runs, because downhead posts its result to myHandler.
		myHandler = new MyHanderNormal(this);
		
		// The SDK is initialized before any view or login work and released first in onDestroy.
		SDKinitUtil.initGlnkSDK();
		//init service
		initService();
		
		initTitleBar();
		initMenu();
		initSlideMenu();
		initListener();
		handler = new MyHandler(this);
		receiver3 = new MainfinshReceiver();
		receiver4 = new MyAddDeviceReceiver();
		// Both receivers are registered as not exported, so other apps cannot deliver these
		// actions to them. receiver3 finishes this screen and receiver4 handles push add, edit and
		// delete.
		IntentFilter filter = new IntentFilter("com.pritevo.anycam.finsh");
		IntentFilter filter1 = new IntentFilter("com.pritevo.anycam.addvice");
		ContextCompat.registerReceiver(this, receiver3, filter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, receiver4, filter1,
				ContextCompat.RECEIVER_NOT_EXPORTED);
		Constants.MainisStart = true;
		// In no-login mode, this return skips the delayed login and both the network and scene
		// receivers; onDestroy checks those two for null for this reason.
		if(Constants.NoLogin) {
			return;
		}
		LOGIN_FAIL_COUNT = 0;
		// The first login attempt runs 2000 ms after creation, through MyHandler's LOGIN case and
		// then Logining.
		handler.sendEmptyMessageDelayed(LOGIN, 2 * 1000);
		receiver = new MyWifiReceiver();
		IntentFilter filteWifi = new IntentFilter(BroadCastAction.openNetwordConnected);
		IntentFilter filtesscence = new IntentFilter("scenischange");
		ContextCompat.registerReceiver(this, receiver, filteWifi,
				ContextCompat.RECEIVER_NOT_EXPORTED);
		receiver2 = new SceneUpdateReceiver();
		ContextCompat.registerReceiver(this, receiver2, filtesscence,
				ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void onDestroy()
	{
		// The SDK is released, query threads are told to stop, queued messages are dropped and
		// both timers are cancelled before super.onDestroy, so no timer tick runs against a
		// destroyed screen.
		SDKinitUtil.release();
		// 让查询的线程退出
		FlagUtils.getInstance().setExitForPicFlag(true);
		// 清空所有的handler和子handler
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		if (pushQueryTimer != null)
		{
			pushQueryTimer.cancel();
			pushQueryTimer = null;
		}
		if (pushQueryTimer2 != null)
		{
			pushQueryTimer2.cancel();
			pushQueryTimer2 = null;
		}
		super.onDestroy();
		Constants.MainisStart = false;
		// 免登录模式下这两个广播未注册
		if (receiver != null)
		{
			unregisterReceiver(receiver);
		}
		if (receiver2 != null)
		{
			unregisterReceiver(receiver2);
		}
		unregisterReceiver(receiver3);
		unregisterReceiver(receiver4);
		// Every known device's entry in the "status" preferences is set to 0, keyed by its device
		// number.
		if (Constants.listServer != null&& Constants.listServer.size() != 0)
		{
			for (DeviceInfo info : Constants.listServer) 
			{
				SharedPreferences pre = getSharedPreferences("status", MODE_PRIVATE);
				Editor edit = pre.edit();
				edit.putInt(info.getDevno(), 0);
				edit.commit();
			}
		} 
		// The static status map of the device list is shared across instances, so it is cleared
		// here so the next screen starts empty.
		FragmentDeviceList.mGidStatus.clear();
	}
	
	private void initService()
	{
		// The only setup step is to open the player when the launching intent came from an alarm.
		dealWithFromAlarmMsg();
	}

	/**
	 * An alarm that opens this screen while it is running (SINGLE_TOP | CLEAR_TOP) arrives here.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent is needed because dealWithFromAlarmMsg reads getIntent(); without it, the
		// extras of the first launch would be read again.
		setIntent(intent);
		dealWithFromAlarmMsg();
	}
	
	/**
	 * Chooses one of two paths. When not logged in, LoginPresenter checks whether the saved user's
	 * session token belongs to this phone and then either logs in again or sends the user to the
	 * welcome screen. When already logged in, it refreshes the scene and warns once if the saved
	 * password fails isMatches.
	 */
	private void Logining()
	{
		if(!GlnkApplication.HAS_LOGIN)
		{
			presenter = new LoginPresenter(this, new PresnenterCallBack()
			{
				@Override
				public void onAcivityResult(Object[] objs)
				{
					// A missing user object, whether the slot is null or holds a null, is treated
					// as a login failure and handed to Constants.ifloginfail.
					if (objs[0] == null) {
						Constants.loginFail = true;
						Constants.ifloginfail(MainActivity.this);
						return;
					}
					User user=(User) objs[0];
					if (user==null) 
					{
						Constants.loginFail = true;
						Constants.ifloginfail(MainActivity.this);
						return;
					}
					// The stored session token is compared with this phone's IMEI string. If they
					// differ, the saved credentials are cleared and this screen is replaced by the
					// welcome screen; if they match, the saved credentials are used to log in
					// again.
					if(!user.getStoken().equals(((GlnkApplication) getApplication()).getPhoneimei()))
					{ 
						UserInfo.saveLastUser("", "", MainActivity.this);
						toLoginActivity();
					} else {
						Login();
					}
				}
			});
			// getLastUser returns a list whose slot 0 is the user name and slot 1 is the password.
			// An empty name means nothing is saved, so the token check is skipped.
			String userName = UserInfo.getLastUser(MainActivity.this).get(0);
			if (TextUtils.isEmpty(userName))
			{
				UserInfo.saveLastUser("", "", MainActivity.this);
				toLoginActivity();
				return;
			} else {
				presenter.isSameToken(userName);
			}
		} else {
			updateScene();	
			// 检测密码是否符合强度策略
			ArrayList<String> list = UserInfo.getLastUser(MainActivity.this);
			String userName = list.get(0);
			String pwd = list.get(1);
			// The dialog appears only for a weak password and only if it has not already been
			// shown on this screen.
			if (!isMatches(pwd)&&!isPswDialogIsShow) {
				new DialogAllCueUtils(this, getString(R.string.psw_weak),
						new onSureListener() {

							@Override
							public void showDialogSure(Dialog dialog) {
								dialog.dismiss();
								startActivity(new Intent(MainActivity.this,
										ResetPswdActivity.class));
							}
						}).showDialog();
				isPswDialogIsShow = true;
			}
		}
	}
	
	/**
	 *  退出，跳转到登陆界面
	 */
	private void toLoginActivity()
	{
		// This screen finishes before the welcome screen starts; the "logout" extra set to true is
		// passed to it.
		finish();
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, WelcomeActivity.class);
		intent.putExtra("logout", true);
		startActivity(intent);
	}
	
	/**
	 *  得到用户名密码，再次登陆
	 */
	private void Login()
	{
		// 未登录且不处于免登录模式时，进行密码强度判断
		if (!GlnkApplication.HAS_LOGIN&&!Constants.NoLogin)
		{
			// 检测密码是否符合强度策略
			ArrayList<String> list = UserInfo.getLastUser(this);
			String userName = list.get(0);
			String pwd = list.get(1);
			if (!isMatches(pwd)&&!isPswDialogIsShow) {
				new DialogAllCueUtils(MainActivity.this,
						getString(R.string.psw_weak),
						new onSureListener() {

							@Override
							public void showDialogSure(Dialog dialog) {
								startActivity(new Intent(MainActivity.this,
										ResetPswdActivity.class));
								dialog.dismiss();
							}
						}).showDialog();
				isPswDialogIsShow = true;
			}
		}

		MyThreadPool.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				// LoginCount is reset to 0 here, so each new login gives MyHandler's case 4 a
				// fresh three retries.
				LoginCount = 0;
				ArrayList<String> list = UserInfo
						.getLastUser(MainActivity.this);
				String userName = list.get(0);
				String pwd = list.get(1);
				Constants.getLanguageType(MainActivity.this);
				SharedPreferences share = getSharedPreferences(
						"share_file", Context.MODE_PRIVATE);
				// The language preference defaults to "2" when none is saved; the same default is
				// used everywhere in this class.
				String strLanguage = share.getString("language", "2");
				String signFlag = UserInfo
						.getLastSignflag(MainActivity.this);
				// A sign flag of "0" means password login with the saved name and password. Any
				// other flag uses loginfast, which gets only the user name.
				if (signFlag.equals("0"))
				{
					returnCodeResolve
					.login(userName, pwd,
							LoginFlag.LOGIN, true,
							MainActivity.this, handler,
							strLanguage);
					Constants.USER_NAME = userName;
				}
				else
				{
					returnCodeResolve.loginfast(
							LoginFlag.LOGIN, MainActivity.this,
							handler, strLanguage, null, userName);
					Constants.USER_NAME = userName;
				}
			}});
	}

	/**
	 * Replaces the scene tab title with the current mode's display name, then redraws the tab
	 * strip. For example, when "homemodes" is "outside", TITLES[ScenePosition] becomes the
	 * outsidemode string. MyPagerAdapter.getItem still maps that title to SceneFragment.
	 */
	public void setScane()
	{
		String modname=getModName();
		TITLES[ScenePosition]=modname;
		tabs.notifyDataSetChanged();
	}

	public void setAlarmModeIcon(int resid) {
		// The icon is looked up in initMenu, so this null check covers calls that come before it.
		if (alarmModeIcon != null) {
			alarmModeIcon.setImageResource(resid);
		}
	}
	
	
	/**
	 *  自动推送新设备的添加
	 *  @param gid
	 */
	public void addServiceDevice(String gid)
	{	
		BeanCollection.DeviceBean device = null;
		device = new BeanCollection.DeviceBean();
		// Does nothing unless the push list already exists. Only outside mode turns on push for
		// the new device; an unknown mode (null) leaves it off.
		if (devices != null)
		{
			// The first device in Constants.listServer whose number equals gid is turned into a
			// push bean with alarm type "0" and push mode 1. That bean is sent to
			// modifyDevicesPushService alone and then appended to devices.
			for (DeviceInfo info : Constants.listServer) {
				if(info.getDevno().equals(gid))
				{
					//添加设备
					LTFBAPushService pushService = LTFBAPushService.getSingleton();
					//获取所连接的设备，添加ＤＥＶＩＣＥ　到推送vector中
					ArrayList<BeanCollection.DeviceBean> alarmSettingDevice = new ArrayList<BeanCollection.DeviceBean>();
					device.gid = info.getDevno();
					device.company_id = info.getComid();
					device.gid_name=info.getDevname();
					device.alarm_type = "0";
					device.push_mode = 1;
					
					switch (homeMode == null ? "" : homeMode)
					{
					case "outside":
						device.switch_state = "1";
						break;
					default:
						device.switch_state = "0";
						break;
					}
					alarmSettingDevice.add(device);
					pushService.modifyDevicesPushService(MainActivity.this, alarmSettingDevice, new LTFBACallback()
					{
						@Override
						public void onLTFBACallbackSuccess(String code) {
							ULog.i(TAG, "onLTFBACallbackSuccess  result: = "+ code);
						}
			
						// 推送服务注册，更新等失败回调
						@Override
						public void onLTFBACallbackFailed(String code, String msg) {
							ULog.i(TAG, "onLTFBACallbackFailed onFailure code:" + code
											+ "\n msg:" + msg);
							
						}
					});
					devices.add(device);
					break;
				}
			}
		}
		// Runs whether or not the gid was found. Once homeMode is known, startQueryTimer rebuilds
		// devices from Constants.listServer and registers the whole list again.
		startQueryTimer();
	}
	
	/**
	 *  删除设备时， 在推送的Vector中把推送对象删除
	 *  @param gid
	 */
	public void deleteSeverviceDevices(String gid)
	{
		if (devices != null) 
		{
			// The break right after remove ends the for-each at once, so the iterator is never
			// advanced over the changed list.
			for (DeviceBean d : devices)
			{
				if (d.gid.equals(gid))
				{
					devices.remove(d);
					break;
				}
			}
		}
		// The push service is set up again (IMEI, account, language, system id, mode 1, debug)
		// before it registers the remaining devices list, which no longer contains the removed
		// gid.
		LTFBAPushService pushService = LTFBAPushService.getSingleton();
		pushService.setLTImeiToken(GlnkApplication.IMEI);
		pushService.setUserAccount(Constants.userName);
		((GlnkApplication) getApplication()).getLanguageType();
		SharedPreferences share = getSharedPreferences("share_file",
				Context.MODE_PRIVATE);
		String strLanguage = share.getString("language", "2");
		pushService.setPhoneLang(strLanguage);
		pushService.setLtSystemID("ControlCam2");
		pushService.setSysPushMode(1);
		pushService.setDebugMode(this,true);

		pushService.registerDevicesPushService(this,
				devices, new LTFBACallback()
				{
					@Override
					public void onLTFBACallbackFailed(String code, String msg)
					{
						ULog.d(TAG, " onLTFBACallbackFailed code = "
								+ code + "\n msg = " + msg);
					}
					@Override
					public void onLTFBACallbackSuccess(String result)
					{
						ULog.d(TAG, " onLTFBACallbackSuccess result = "
								+ result);
					}
				});
		// The device is also dropped from the confirmed set, using the same remove-then-break
		// pattern.
		if (ExistDevices != null) 
		{
			for (DeviceBean d : ExistDevices)
			{
				if (d.gid.equals(gid))
				{
					ExistDevices.remove(d);
					break;
				}
			}
		}
	}
	
	private void pushSettingFailed()
	{
		// Posted to the main thread because reflashcustomdata, which calls this, runs on a
		// thread-pool worker.
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				new DialogAllCueUtils(MainActivity.this,
						getString(R.string.push_setting_failed),
						new onSureListener() {

							@Override
							public void showDialogSure(Dialog dialog) {
								dialog.dismiss();
							}
						})
						.showDialog();
				
			}
		});
		
	}
	
	/**
	 * 更新当前模式
	 */
	private void updateScene()
	{
		String result = Constants.ServerURL + "/scene_status.php";
		String[] keys = { "ua" };
		String[] values = { Constants.USER_NAME };
		JSONObject object = JsonGenerator
				.getInstance().create(keys, values);
		String s = new String(JsonGenerator.encode_decode
				.encode(object.toString().trim()));
		HttpUtil.getInstance().post(result, s,
				new IGetHttpResult() {

					@Override
					public void onGetHttpResult(String result) {
						if (result.length() < 5) {
							return;
						}
						String scenelistString = JsonGenerator.getInstance()
								.getString(result, "scenelist");
						if (scenelistString == null
								|| scenelistString.length() < 5) {
							return;
						}

						try {
							JSONArray scenelistArray = new JSONArray (scenelistString);
							if (scenelistArray.length() > 0) {
								for (int i = 0; i < scenelistArray.length(); i++) {
									JSONObject scenelistOBJ = (JSONObject) scenelistArray
											.opt(i);
									String status = (String) scenelistOBJ
											.opt("status");
									
									if(status!=null)
									{
										if(status.equals("1"))
										{
											String srid = (String) scenelistOBJ
													.opt("srid");
											if (srid != null && srid.equals("1")) {
												//home
												
												homeMode="home";
											} else if (srid != null && srid.equals("2")) {
												//out
												
												homeMode="outside";
											} else {
												//cutom
												homeMode="custom";
											}
											
										}
										
									}
								}
							}
						} catch (JSONException e) 
						{
							e.printStackTrace();
						}
						// No active scene in the reply and none known before: nothing to show.
						if (homeMode == null) {
							return;
						}
						//保存用户的当前模式
						if(homeMode.equals("home"))
						{
							getApplicationContext().getSharedPreferences("first_pref",
									MODE_PRIVATE).edit()
									.putString("homemodes", "home")
									.commit();
						}else if(homeMode.equals("outside"))
						{
							getApplicationContext().getSharedPreferences("first_pref",
									MODE_PRIVATE).edit()
									.putString("homemodes", "outside")
									.commit();
						}else
						{
							getApplicationContext().getSharedPreferences("first_pref",
									MODE_PRIVATE).edit()
									.putString("homemodes", "custom")
									.commit();
						}
						
						// Each mode has its own tab bar color and title icon: indicator1 for home,
						// indicator3 for custom and indicator2 for outside.
						switch (homeMode)
						{
						case "home":
							int color =getResources().getColor(
									R.color.indicator1);
							MainActivity.this
									.setTitleColorAtMain(color);
							setAlarmModeIcon(R.drawable.maintitle_athome);
							break;
						case "custom":
							int color2 =getResources().getColor(
									R.color.indicator3);
							MainActivity.this
									.setTitleColorAtMain(color2);
							setAlarmModeIcon(R.drawable.maintitle_custom);
							break;
						case "outside":

							int color3 =getResources().getColor(
									R.color.indicator2);
							MainActivity.this
									.setTitleColorAtMain(color3);
							setAlarmModeIcon(R.drawable.maintitle_outside);
							break;

			           
						}
						setScane();
						// Push switches depend on the mode, so registration is redone whenever the
						// mode is read.
						startQueryTimer();
					}
				});
	}

	/**
	 * Paints the tab bar with the mode color and refreshes the scene tab title.
	 */
	private void setTitleColorAtMain(int color) {
		
	    catelayout.setBackgroundColor(color);
		setScane();

	}


	/**
	 * Uploads the device's push token to the server on a timer that first runs after 5 s and then
	 * every 10 s. It returns at once if a token was already accepted and pushHasFail is false. Any
	 * earlier timer is cancelled first, so only one runs.
	 */
	public void startUpdateGcmToken()
	{
		if(gcmTokenisUpdate && !pushHasFail)
		{
			return;
		}
		
		if (null != pushQueryTimer2) 
		{
			pushQueryTimer2.cancel();
			pushQueryTimer2 = null;
		}
		
		updatetokenPresenter = new UpdateGcmTokenPresenter(this, new PresnenterCallBack() {
			@Override
			public void onAcivityResult(Object[] objs) {
				// The presenter passes the server result code as a String in objs[0]. Only "1"
				// with a token already sent marks the upload done and stops the timer.
				String result=(String) objs[0];
				if(result.equals("1")){
					ULog.d(TAG, "gcmTokenisUpdate");
					if(pushToken2!=null && !TextUtils.isEmpty(pushToken2)) {
						gcmTokenisUpdate = true;
						if(pushQueryTimer2!=null) {
							pushQueryTimer2.cancel();
							pushQueryTimer2 = null;
						}
					}
				}
			}
		});

		pushQueryTimer2 = new Timer();
		pushQueryTimer2.schedule(new TimerTask() {
			@Override
			public void run() {
				// Nothing is sent until a user name is known.
				if(TextUtils.isEmpty(Constants.userName)) {
					return;
				}
				if(gcmTokenisUpdate && !pushHasFail) {
					if(pushQueryTimer2!=null) {
						pushQueryTimer2.cancel();
						pushQueryTimer2 = null;
					}
					return;
				}

				LTFBAPushService pushService = LTFBAPushService.getSingleton();
				String tempToken= pushService.getFcmToken(MainActivity.this, true);
				String aliToken = pushService.getAliToken(MainActivity.this, true);
				ULog.d(TAG, "run gcmToken = " + tempToken+
						"\naliToken = " + aliToken);
				// From here on tempToken is not empty, so the branch below always picks tempToken
				// as the value to send.
				if(TextUtils.isEmpty(tempToken)) {
					return;
				}
				if(!TextUtils.isEmpty(tempToken)) {
					aliToken = tempToken;
				}else if(!TextUtils.isEmpty(aliToken)) {
					aliToken = aliToken;
				}else {
					aliToken = "";
				}
				if(TextUtils.isEmpty(tempToken) && failCount < 10)
				{
					return;
				}
				// Trace: the first tick reads "t1", stores it in pushToken2 and uploads it. If the
				// server answers "1", the timer stops. If it does not, later ticks read "t1" again
				// and return here, so the token is only sent again when it changes.
				if(TextUtils.equals(aliToken, pushToken2)) {
					return;
				}
				pushToken2 = aliToken;
				if(TextUtils.isEmpty(pushToken2) )
				{
					return;
				}
				updatetokenPresenter.updateGcmToken(pushToken2);

			}
		}, 5000, 10000);
		
	}
	
	/***
	 * 根据当前模式设置各设备的推送开关，并定时向推送服务注册
	 */
	public void startQueryTimer() {
		
		// 开启更新gcmtoken定时器
		startUpdateGcmToken();
		// Without a known mode there is nothing to register yet; updateScene calls this again once
		// it sets homeMode.
		if (homeMode == null) {
			return;
		}
		// The first custom call loads the custom list on a worker thread and returns.
		// reflashcustomdata then calls this method again with isGetCustomData true.
		if (homeMode.equals("custom") && !isGetCustomData) {
			MyThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					reflashcustomdata();
				}
			});
			return;
		}

		if (null != pushQueryTimer) {
			pushQueryTimer.cancel();
			pushQueryTimer = null;
		}

		failCount = 0;
		ExistDevices = new ArrayList<DeviceBean>();
		devices = new ArrayList<DeviceBean>();
		if (Constants.listServer != null
				&& Constants.listServer.size() != 0) {
			for (DeviceInfo info : Constants.listServer) {
				DeviceBean device = new DeviceBean();
				device.gid = info.getDevno();
				device.company_id = info.getComid();
				device.gid_name = info.getDevname();
				device.alarm_type = "0";
				device.push_mode = 1;

				// The switch state comes from the mode: home is "0" and outside is "1". In custom
				// mode, the flag of the first pushList entry with the same device number decides
				// ("1" means on, anything else off). A device with no matching entry keeps the
				// bean's default state.
				switch (homeMode) {
				case "home":
					device.switch_state = "0";
					break;
				case "custom":
					// A null custom list leaves the device out of devices altogether.
					if (Constants.pushList == null) {
						device.switch_state = "0";
						// 没有自定义列表时该设备不加入推送列表
						continue;
					} else if (Constants.pushList != null) {
						for (int i = 0; i < Constants.pushList.size(); i++) {
							if (Constants.pushList.get(i).getDevno()
									.equals(info.getDevno())) {
								if (Constants.pushList.get(i).getFlag()
										.equals("1")) {
									device.switch_state = "1";
									break;
								} else {
									device.switch_state = "0";
									break;
								}
							}
						}
					}
					break;
				case "outside":
					device.switch_state = "1";
					break;
				}
				// Each server device record gets the same switch state, so the database copy saved
				// below reflects it.
				info.setPushOpenFlag(device.switch_state);
				devices.add(device);
			}
			// The stored DeviceInfo table is replaced as a whole by the current server list: every
			// row is deleted, then all are saved.
			DbUtils db = DbUtils.create(this);
			try {
				db.deleteAll(DeviceInfo.class);
				db.saveAll(Constants.listServer);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		// Clearing the flag makes the next custom-mode call fetch the custom list again.
		if (homeMode.equals("custom") && isGetCustomData) {
			isGetCustomData = false;
		}
		final LTFBAPushService AliPush = LTFBAPushService.getSingleton();
		pushIsUpdate = false;
		pushQueryTimer = new Timer();
		// Runs at once and then every 10 s. If the token is empty and failCount is below 1, it
		// enables the token channel, requests a fresh token and skips this tick. Trace: at t=0 the
		// token is empty, failCount becomes 1 and the tick returns; at t=10 s it registers even if
		// the token is still empty.
		pushQueryTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				String tempToken = AliPush.getFcmToken(MainActivity.this,
						false);
				AliPush.getAliToken(MainActivity.this,
						true);
				if (TextUtils.isEmpty(tempToken) && failCount < 1)
				{
					AliPush.setFcmChannelEnable(true);
					AliPush.getFcmToken(MainActivity.this, true);
					failCount = failCount + 1;
					return;
				}
				AliPush.setLTImeiToken(GlnkApplication.IMEI);
				AliPush.setUserAccount(Constants.userName);
				SharedPreferences share = getSharedPreferences("share_file",
						Context.MODE_PRIVATE);
				String strLanguage = share.getString("language", "2");
				AliPush.setPhoneLang(strLanguage);
				AliPush.setSysPushMode(1);
				AliPush.setLtSystemID("ControlCam2");
				AliPush.setDebugMode(MainActivity.this, true);
				AliPush.setFcmChannelEnable(true);
				// Every device in the list is registered in one call, with the switch states set
				// above.
				AliPush.registerDevicesPushService(MainActivity.this,
						devices, new LTFBACallback() {
							@Override
							public void onLTFBACallbackFailed(String code,
									String msg) {
								ULog.d(TAG,
										" onLTFBACallbackFailed code = "
												+ code + "\n msg = " + msg);
							}

							@Override
							public void onLTFBACallbackSuccess(String result) {
								ULog.d(TAG, " onLTFBACallbackSuccess result = "
														+ result);
								if (TextUtils.isEmpty(result)) {
									return;
								}
								String re = "";
								try {
									JSONObject obj = new JSONObject(
											result);
									// optString returns "" when "re" is missing, so the null check
									// passes and a missing code is treated as anything but "1".
									re = obj.optString("re");
								} catch (JSONException e) {
									return;
								}
								if (re != null) {
									// The timer is stopped only when a token now exists and the
									// reply is "1". With an empty token, a "1" still sets
									// pushIsUpdate, but registration repeats every 10 s until a
									// token appears.
									if (!TextUtils.isEmpty(AliPush
											.getFcmToken(MainActivity.this,
													false))) {
										if (pushHasFail) {
											failCount = failCount + 1;
										} else if (re.equals("1")) {
											if (null != pushQueryTimer) {
												pushQueryTimer.cancel();
												pushQueryTimer = null;
											}
											ExistDevices.addAll(devices);
										}
									}
									if (re.equals("1")) {
										pushIsUpdate = true;

									}
								}
								ULog.i(TAG, "result:" + result);

							}

						});

			}

		}, 0, 10000);

	}

	/**
	 * Runs on a thread-pool worker. It clears Constants.pushList, requests the custom scene list
	 * with flag "2", the user name, srid "3" and apns2_flag "1", and refills the list from the
	 * reply's dlist. It then re-runs startQueryTimer on the main thread.
	 */
	private void reflashcustomdata() {
		Constants.pushList.clear();
		Gson gson = new Gson();
		String[] keys = { "flag", "ua", "srid", "apns2_flag" };
		String[] values = { "2", Constants.USER_NAME, "3", "1" };
		String myresult = returnCodeResolve.getCameraScenelists(
				getApplicationContext(), keys, values);
		JsonGenerator.getInstance().device_edit_response(
				myresult);
		try {
			String smarttingstring = JsonGenerator.getInstance()
					.getString(myresult, SDLIST);
			if (smarttingstring == null) {
				smarttingstring = "";
			}
			// sdlist holds a JSON string that contains an object with a dlist array. A missing
			// sdlist becomes "", which makes this constructor throw JSONException; isGetCustomData
			// then stays false, startQueryTimer is not re-run and the push-setting failure dialog
			// shows.
			JSONObject smarttingobj = new JSONObject(smarttingstring);
			if (!smarttingobj.isNull(DLIST)) {
				JSONArray tmpAdArray = JsonGenerator.getInstance()
						.getArrayTarget(smarttingobj, DLIST);
				if (tmpAdArray != null && tmpAdArray.length() > 0) {
					// Each dlist element is converted back to its JSON text and deserialized by
					// Gson into a PushDeviceInfo.
					for (int i = 0; i < tmpAdArray.length(); i++) {
						JSONObject adObj = (JSONObject) tmpAdArray
								.opt(i);
						PushDeviceInfo info = gson
								.fromJson(adObj.toString(),
										PushDeviceInfo.class);
						Constants.pushList.add(info);
					}
				}

			}
			isGetCustomData = true;
			// startQueryTimer creates timers and touches activity state, so it is posted to the
			// main thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					startQueryTimer();
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
			pushSettingFailed();
		} catch (Exception e) {
			e.printStackTrace();
			pushSettingFailed();
		}
	}

	/**
	 *  如果为告警信息进入的则直接进入播放界面
	 */
	private void dealWithFromAlarmMsg()
	{
		// The device id is read from the "_gid" extra, or from "gid" if that is missing. With
		// neither, nothing happens.
		String gidForChangeDevice = getIntent().getStringExtra("_gid");
		if (gidForChangeDevice == null) {
			gidForChangeDevice = getIntent().getStringExtra("gid");
			if(gidForChangeDevice==null)
			{
				return;
			}
		}
		Intent intent = new Intent(MainActivity.this, GlnkPlayActivity.class);
		intent.putExtra("_com_from", "alarm");
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("_gid", gidForChangeDevice);
		DeviceInfo device = null;
		// The loop does not stop at a match, so the last device in Constants.listServer with this
		// number is used. If none matches, the player is not opened.
		for (DeviceInfo info : Constants.listServer) {
			if (info.getDevno().equals(gidForChangeDevice)) {
				device = info;
			}
		}
		if(device==null)
		{
			return;
		}
		// The player gets the device number, its login user and password, its type and the whole
		// DeviceInfo object.
		intent.putExtra("gid", device.getDevno());
		intent.putExtra("user", device.getDevuser());
		intent.putExtra("pswd", device.getDevpwd());
		intent.putExtra("gidtype", device.getGidtype());
		intent.putExtra("device", device);
		startActivity(intent);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar()
	{
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.soft_name);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/dax_bold.otf");
		titleBar.setTitleTypeface(typeface);
		titleBar.setTitleSize(25);
		titleBar.setTitleBarHeight(DataTools.dip2px(this, 50));
		titleBar.setLeftIcon(R.drawable.menu);
		titleBar.setRightIncon(R.drawable.adddevice);
		titleBar.setTitleBarClickListener(new TitleBarHandler()
		{
			@Override
			public void ClickRight()
			{
				addDevice();
			}
			@Override
			public void ClickLeft()
			{
				menu.toggle();
			}
		});
	}

	/**
	 * Sizes the choice dialog from the shorter screen side so it fits in either orientation. For
	 * example, on a 1080 x 2340 screen the width is 1080 and the dialog gets 1080 / 1.3 = 830 px.
	 * The positive button opens ChoosetoAddActivity with gidtype "15", the negative button with
	 * "6".
	 */
	public void addDevice() {
		float width = 0.0f;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int WWidth = metric.widthPixels; // 宽度（PX）
		int WHeight = metric.heightPixels; // 高度（PX）
		if (WWidth > WHeight) {
			width = WHeight;
		} else {
			width = WWidth;
		}
		new DialogAllCueUtils(this, (int) width,
				new onPositiveListener() {

					@Override
					public void showDialogPositive(Dialog dialog) {
						dialog.dismiss();
						nextActivity(ChoosetoAddActivity.class, "gidtype",
								"15");
					}
				}, new onNegativeListener() {

					@Override
					public void showDialogNegative(Dialog dialog) {
						dialog.dismiss();
						nextActivity(ChoosetoAddActivity.class, "gidtype", "6");
					}
				}).showDialog((int) (width / 1.3));
	}
	
	/**
	 *  只用于初始化tablayou页面，与tab切换功能有关
	 */
	private void initMenu()
	{
		catelayout = findViewById(R.id.category_layout);

		alarmModeIcon = (ImageView) findViewById(R.id.alarm_mode_icon);
		// Tapping the mode icon jumps the pager to the scene tab.
		alarmModeIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(ScenePosition);
			}
		});
		initColumnData();
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		if(Constants.NoLogin) {
			tabs.setTextColor(getResources().getColor(R.color.text_color));
		} else {
			tabs.setTextColor(getResources().getColor(R.color.white));
		}

		// On a rebuild, such as REFRESH_DATA, the old page fragments are removed and the removal
		// is run at once. Otherwise FragmentPagerAdapter would find the old fragments in the
		// manager by position and reuse them instead of calling getItem.
		if(adapter!=null)
		{
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			for (Fragment fragment : fragments) {
				transaction.remove(fragment);
			}
			transaction.commitAllowingStateLoss();
			manager.executePendingTransactions();
			 adapter.notifyDataSetChanged();
		     fragments.clear();
		}
		
		pager = (ViewPager) findViewById(R.id.noscroll_pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager(), TITLES);

		tabs.setTextSize(sp2px(13));
		pager.setAdapter(adapter);
		pager.requestDisallowInterceptTouchEvent(true);
		tabs.setIndicatorColor(getResources().getColor(R.color.indicator_color_2));
		tabs.setViewPager(pager);
	}

	/**
	 * Converts scale-independent pixels to pixels using the display's scaled density. For example,
	 * 13 sp with a scaled density of 3.0 gives 39 px.
	 */
	private int sp2px(int spValue) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics()));
	} 
	
	/**
	 * Maps each tab title to a page fragment and records each fragment it creates in fragments, so
	 * that the tabs can be torn down later.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter
	{
		private String[] TITLES_GET;
		public MyPagerAdapter(FragmentManager fm,
				String[] TITLES)
		{
			super(fm);
			this.TITLES_GET = TITLES;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return TITLES_GET[position];
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object createdFragment = super.instantiateItem(container, position);
			return createdFragment;
		}

		@Override
		public int getCount()
		{
			return TITLES_GET.length;
		}

		@Override
		public Fragment getItem(int position)
		{
			String nextName = TITLES_GET[position];
			String  ModName= getModName();
			// The scene page is recognized either by the scene tab string or by the current mode
			// name, because setScane renames that tab to the mode name.
			if (nextName.equalsIgnoreCase(getResources().getString(R.string.tab_scene))|| nextName.equals(ModName))
			{
				SceneFragment fra5 = SceneFragment
						.newInstance(TITLES_GET[position], MainActivity.this);
				fragments.add(fra5);
				return fra5;
			}

			else if (nextName.equalsIgnoreCase(getResources().getString(
					R.string.tab_hardsoft)))
			{
				SmartDeviceFragment listFragment = SmartDeviceFragment
						.newInstance(TITLES_GET[position], MainActivity.this);
				fragments.add(listFragment);
				return listFragment;
			} else if (nextName.equalsIgnoreCase(getResources().getString(
					R.string.tab_baby)))
			{
				// The baby, pet and fisheye tabs all use BabyFragment and differ only in the code
				// passed: "7", "8" or "9".
				BabyFragment listFragment = BabyFragment
						.newInstance("7", MainActivity.this);
				fragments.add(listFragment);
				return listFragment;
			} else if (nextName.equalsIgnoreCase(getResources().getString(
					R.string.tab_pet)))
			{
				BabyFragment listFragment = BabyFragment
						.newInstance("8", MainActivity.this);
				fragments.add(listFragment);
				return listFragment;
			} else if (nextName.equalsIgnoreCase(getResources().getString(
					R.string.tab_fisheye)))
			{
				BabyFragment listFragment = BabyFragment
						.newInstance("9", MainActivity.this);
				fragments.add(listFragment);
				return listFragment;
			} else if (nextName.equals(getResources().getString(
					R.string.tab_doorbell)))
			{
				// The doorbell page is kept in fragmentDeviceList so that REFRESH_DATA can update
				// its list. Unlike the tabs above, this title is matched case-sensitively.
				fragmentDeviceList = new FragmentDeviceList();
				fragments.add(fragmentDeviceList);
				return fragmentDeviceList;
			} else
			{
				FragmentListview listFragment = FragmentListview.newInstance(
						TITLES_GET[position], MainActivity.this);
				fragments.add(listFragment);
				return listFragment;
			}
		}

		@Override
		public Parcelable saveState() {

			return null;
		}
	}

	private void initSlideMenu()
	{
		// Closes a menu that is still open, because REFRESH_DATA calls this method again.
		if (menu!=null)
		{
			if (menu.isMenuShowing())
			{
				menu.toggle();
			}
		}
		// The menu is built and attached once; a later call (REFRESH_DATA) only refills it.
		if (menu == null) {
			menu = new SlidingMenu(MainActivity.this);
			menu.setMode(SlidingMenu.LEFT);// 设置是左滑还是右滑，还是左右都可以
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 设置滑动的屏幕范围，该设置为只有边缘区域可以滑动
			menu.setFadeDegree(0.35f);// 设置淡入淡出的比例。
			slidemenuleftview = LayoutInflater.from(this).inflate(
					R.layout.slidingmenuview, null);
			menu.setMenu(slidemenuleftview); // 设置左侧滑动菜单的视图文件。
			// The behind offset is 30% of the screen width; on a 1080 px wide screen that is 324
			// px.
			menu.setBehindOffset((int) ((float)screenWidth * 0.3));  
			// attachToActivity将SlidingMenu加到Activity上,
			// 有两个值可以设置,SLIDING_WINDOW代表菜单将出现在内容的背后SLIDING_CONTENT表示菜单将会作为内容进行滑动
			menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		}

		/*-------------------------侧滑菜单-------------------------------*/

		headview = (RoundImageView) slidemenuleftview
				.findViewById(R.id.head_Image);

		local_tonetwork = (TextView) slidemenuleftview.findViewById(R.id.local_to_network);
		// These are looked up through the activity rather than the menu view, which works because
		// attachToActivity has put the menu into this window. initListener depends on the same
		// thing, so it must run after this method.
		mButtonDoorbellVibrator = (ToggleButton) findViewById(R.id.button_doorbell_vibrator);
		mButtonOthersVibrator = (ToggleButton) findViewById(R.id.button_others_vibrator);
		mButtonDoorbellVibrator.setChecked(Constants.doorbellVibrator);
		mButtonOthersVibrator.setChecked(Constants.isVibrator);
		mButtonDoorbellVibrator.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
				Constants.doorbellVibrator = isChecked;
				Constants.setDoorbellVibrator(MainActivity.this, isChecked);
			}
		});
		mButtonOthersVibrator.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
				Constants.isVibrator = isChecked;
				Constants.setVirator(MainActivity.this, isChecked);
			}
		});
		local_tonetwork.setOnClickListener(this);
		// Logged in: the label shows the user name (sign flag "0") or the nickname. The profile is
		// fetched on a worker thread, and its avatar URL is compared with the last saved one. A
		// new or empty URL triggers a download. A matching URL reuses the cached file, falling
		// back to a download when that file cannot be decoded.
		if (GlnkApplication.HAS_LOGIN)
		{
			String signFlag = UserInfo.getLastSignflag(this);
			if (signFlag.equals("0"))
			{
				local_tonetwork.setText(Constants.userName);
			} else
			{
				local_tonetwork.setText(UserInfo.getLastNickName(this));
			}
			MyThreadPool.getInstance().execute(new Runnable()
			{
				@Override
				public void run()
				{
					user = returnCodeResolve
							.getuserInfo(MainActivity.this
									.getApplicationContext(),
									Constants.userName, handler);
					 urlpath= user.getHeadimgurl();
					 String url = geturl();
					 if(url==null||url.equals("")||!url.equals(urlpath)){
						 downhead();
					 }else{
						// The cached file is decoded here only to check that it is usable; the
						// main thread decodes it again from the path sent in message 100.
						Bitmap bitmap2 = BitmapFactory.decodeFile("/sdcard/DCIM/ControlCam2/head/" + Constants.userName + ".jpg");
					if(bitmap2!=null) {
						String path = "/sdcard/DCIM/ControlCam2/head/" + Constants.userName + ".jpg";
						Message msg2 = new Message();
						msg2.what = 100;
						msg2.obj = path;
						handlerMain.sendMessage(msg2);
					}else{
						downhead();
					}
					 }
				}
			});
		} else if (!Constants.NoLogin)
		{
			final String username=(String) UserInfo.getLastUser(this).get(0);
			if (TextUtils.isEmpty(username)) {
				headview.setImageDrawable(getResources().getDrawable(
						R.drawable.user_0));
				local_tonetwork.setText(R.string.login);
				return;
			} else {
				String signFlag= UserInfo.getLastSignflag(this);
				if (signFlag.equals("0")) {
				   

					local_tonetwork.setText(username + "("
							+ getString(R.string.logining) + ")");
				} else {
					local_tonetwork.setText(UserInfo
							.getLastNickName(this)
							+ "("
							+ getString(R.string.logining)
							+ ")");
				}
			}
			MyThreadPool.getInstance().execute(new Runnable()
			{
				@Override
				public void run()
				{
					user = returnCodeResolve
							.getuserInfo(MainActivity.this
									.getApplicationContext(),
									username, handler);
					 urlpath= user.getHeadimgurl();
					 String url = geturl();
					 if(url==null||url.equals("")||!url.equals(urlpath)){
						 downhead();
					 }else{
						Bitmap bitmap2 = BitmapFactory.decodeFile("/sdcard/DCIM/ControlCam2/head/" + username+ ".jpg");
						if(bitmap2!=null) {
							String path = "/sdcard/DCIM/ControlCam2/head/" + username + ".jpg";
							Message msg2 = new Message();
							msg2.what = 100;
							msg2.obj = path;
							handlerMain.sendMessage(msg2);
						}else{
							downhead();
						}
					 }
				}
			});
		} else
		{
			// No-login mode always shows the default avatar and the login prompt.
			headview.setImageDrawable(getResources().getDrawable(
					R.drawable.user_0));
			local_tonetwork.setText(R.string.login);
		}
	}
	
	/**
	 * Downloads urlpath on a worker thread into the bitmap field, then posts 0x1122 to myHandler.
	 * On any exception, bitmap keeps its previous value. The URL is saved even after a failed
	 * download; on the next refresh the URLs match, the cached file is tried, and a download
	 * happens again only if that file cannot be decoded.
	 */
	public void downhead()
	{
		MyThreadPool.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				
				try {
					// 声明URL对象
					URL myurl = new URL(
							urlpath);
					// 打开网络输入流
					InputStream inputStream = myurl.openStream();
					// 将输入流转变为BitMap
					bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				saveurl(MainActivity.this, urlpath);
				myHandler.sendEmptyMessage(0x1122);
			}
		});
	}
	
	
	
	
	/**
	 * Stores the last avatar URL under "url" in the "urlpath" preferences; geturl reads it back,
	 * with "" as the default.
	 */
	protected static void saveurl(Context context,String loadurl) {
		SharedPreferences geturl = context.getSharedPreferences("urlpath",
				Context.MODE_PRIVATE);
		Editor edit = geturl.edit();
		edit.putString("url", loadurl);
		edit.commit();
	}
	private String geturl() {
		SharedPreferences geturl = getSharedPreferences("urlpath",Context.MODE_PRIVATE);
		String url = geturl.getString("url","");
		return url;
	}
	
	/**
	 * No-login mode has one tab (doorbell); otherwise there are two, doorbell then scene, and
	 * ScenePosition is 1.
	 */
	private void initColumnData()
	{
		if(Constants.NoLogin) {
			TITLES = new String[1];
			TITLES[0] = getString(R.string.tab_doorbell);
		} else {
			TITLES = new String[2];
			TITLES[0] = getString(R.string.tab_doorbell);
			TITLES[1] = getString(R.string.tab_scene);
			ScenePosition = TITLES.length - 1;
		}
	}
	
	/**
	 * Reads "homemodes" from "first_pref" (mode 0 is private) with "home" as the default, and
	 * returns the matching mode string. Any unknown value gives "".
	 */
	private String getModName()
	{
		String homemode = getApplicationContext()
				.getSharedPreferences("first_pref", 0)
				.getString("homemodes", "home");
		String ModName="";
		switch (homemode)
		{
		case "home":
			ModName=getString(R.string.homemode);
			break;
		case "outside":
			ModName=getString(R.string.outsidemode);
			break;
		case "custom":
			ModName=getString(R.string.custommode);
			break;
		}
		return ModName;
	}

	@Override
	protected void initListener()
	{
		// All of these views belong to the sliding menu, so they exist only after initSlideMenu
		// has attached it.
		findViewById(R.id.head_Image).setOnClickListener(this);
		findViewById(R.id.storage).setOnClickListener(this);
		findViewById(R.id.rl_call_setting).setOnClickListener(this);
		findViewById(R.id.slidemenu_logout).setOnClickListener(this);
		findViewById(R.id.slidemenu_about).setOnClickListener(this);
	}
	
	// 退出成功，结束该界面跳转到登陆界面
	private void logoutSuccess()
	{
		ULog.d(TAG, "logoutSuccess");
		// 设置为第一次进入app
		SharedPreferences first_pref = getSharedPreferences("first_pref",
				MODE_PRIVATE);
		Editor editor = first_pref.edit();
		editor.putBoolean("isFirstIn", true);
		editor.commit();
		logout();
		Constants.userName = null;
		Constants.passWord = null;
		UserInfo.saveLastUser("", "", MainActivity.this);
		GlnkApplication.HAS_LOGIN = false;
		UserInfo.saveLoginState(false, MainActivity.this);
		Intent intent = new Intent();
		intent.setClass(this, WelcomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		Constants.USER_NAME = "";
		finish();
		sendBroadcast(new Intent("com.pritevo.anycam.finsh"));
	}
	
	//退出错误，弹吐丝
	private void logoutError()
	{
		showToast(getString(R.string.logout_error_message));
	}
	
	/**
	 * Cancels every device's push registration; the outcome is only logged.
	 */
	public void logout() {
		LTFBAPushService pushService = LTFBAPushService.getSingleton();
		pushService.cancelDevicesPushService(MainActivity.this,
				new LTFBACallback() {

					@Override
					public void onLTFBACallbackSuccess(String code) {
						ULog.i(TAG, "  onLTFBACallbackSuccess  result: = "
								+ code);
					}
					
					// 推送服务注册，更新等失败回调
					@Override
					public void onLTFBACallbackFailed(String code, String msg) {
						ULog.d(TAG, " onLTFBACallbackFailed code = "
								+ code + "\n msg = " + msg);

					}
				});
	}
	
	

	private long lastTime = 0;
	/**
	 * Back must be pressed twice within 2000 ms to exit. Because lastTime starts at 0, the first
	 * press only shows the toast. Trace: press at t=0 shows the toast; a press at 1.5 s exits all
	 * registered screens; a press at 2.5 s would show the toast again and restart the window.
	 */
	private void exit()
	{
		long currentTime = System.currentTimeMillis();
		if(currentTime - lastTime > 2*1000) {
			showToast(R.string.confirm_exit);
		} else {
			FlagUtils.getInstance().setExitForPicFlag(false);
			ExitApplication.getInstance().exit();
			finish();
		}
		lastTime = currentTime;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getRawX() > screenWidth - 180
				&& ev.getRawY() > screenHeight * 0.45) 
		{
			return super.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the sliding menu is open, any key closes it and is consumed.
		if (menu.isMenuShowing()) {
			menu.toggle();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v)
	{		
		// Every handled view is inside the sliding menu, so the toggle closes the menu before the
		// action runs.
		menu.toggle();		
		switch (v.getId())
		{
		case R.id.rl_call_setting:
			startActivity(new Intent(MainActivity.this,
					RingtoneActivity.class));
			break;
		case R.id.head_Image:
		case R.id.local_to_network:
			if (GlnkApplication.HAS_LOGIN) {
				
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, AccountActivity.class);
				startActivityForResult(intent, RESULT_ACCOUNT);
				
			} else {
				showToast(getString(R.string.no_login_meaaage));
			}
			break;
		case R.id.storage:
			startActivity(new Intent(MainActivity.this, LocalFileGridViewActivity.class));
			break;

		case R.id.slidemenu_logout:
			// Shows a loading dialog and posts the logout JSON to the USER_LOGOUT address. The
			// dialog is dismissed when the reply arrives.
			DialogUtil.instance().showLoadingDialog(
					this,
					R.string.logout);
			String loginOutString = JsonGenerator.getInstance()
					.login_out_system(Constants.userName);
			ULog.d(TAG, "logout === " + loginOutString);
			HttpUtil.getInstance().postLogout(
					Constants.ServerURL
							+ Constants.addrMap.get(Constants.USER_LOGOUT),
					loginOutString, new IGetHttpResult()
					{
						@Override
						public void onGetHttpResult(String result)
						{
							ULog.d(TAG,"onGetHttpResultc =====");
							DialogUtil.dismissDialog1();
							ULog.d(TAG, "onGetHttpResultc result ===" + result);
							MessageInfo info = JsonGenerator.getInstance()
									.login_out_response(result);
							ULog.d(TAG,"info.getErrCode() ==="+ info.getErrCode());
							boolean boo1 = false;
							// Error codes "1" and "5" both count as a successful logout; any other
							// code, or none, only shows the error toast.
							if (info.getErrCode() != null)
							{
								boo1 = TextUtils.equals(info.getErrCode(), "1");
								boolean boo2 = TextUtils.equals(
										info.getErrCode(), "5");
								boolean isLogout = boo1 | boo2;
								if (isLogout)
								{
									logoutSuccess();
								} else
								{
									logoutError();
								}
							} else {
								logoutError();
							}
						}
					});
			break;
		case R.id.slidemenu_about:
			startActivity(new Intent(MainActivity.this, SoftAboutActivity.class));
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// Rebuilds the tabs the same way initMenu does: new titles, removal of every old fragment,
		// then a fresh adapter bound to the pager and tab strip.
		case CHANNELREQUEST:
			if (resultCode == CHANNELRESULT)
			{
				initColumnData();
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				for (Fragment fragment : fragments) {
					transaction.remove(fragment);
				}
				transaction.commitAllowingStateLoss();
				manager.executePendingTransactions();
	            adapter.notifyDataSetChanged();
			    fragments.clear();
				adapter = new MyPagerAdapter(getSupportFragmentManager(), TITLES);
				pager.setAdapter(adapter);
				pager.requestDisallowInterceptTouchEvent(true);
				tabs.setIndicatorColor(getResources().getColor(R.color.indicator_color_2));

				tabs.setViewPager(pager);
			}
			break;
		case RESULT_ACCOUNT:
			ULog.v(TAG, "finish");
			// The account screen returns RESULT_ACCOUNT when this screen should close.
			if (resultCode == RESULT_ACCOUNT) {
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Fires on the app's network-connected action. If the user is not logged in, it enables
	 * auto-login, resets the failure counter and runs the LOGIN case at once.
	 */
	class MyWifiReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 网络连接后重新登录
			if (!GlnkApplication.HAS_LOGIN)
			{
				Constants.isAutoLogin = true;
				LOGIN_FAIL_COUNT = 0;
				handler.sendEmptyMessage(LOGIN);
			}
		}
	}
	
	//接收场景切换广播，向服务器发送请求，更新当前摄像机的报警状态。
	class SceneUpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a logged-in user has a scene to read.
			if (GlnkApplication.HAS_LOGIN)
			{
				updateScene();
			}
		}
	}
	
	/**
	 * 
	 * 接收自动添加和删除
	 *
	 */
	class MyAddDeviceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (GlnkApplication.HAS_LOGIN)
			{
				if (intent.getBooleanExtra("isedit", false))
				{
					startQueryTimer();
				} else if (intent.getBooleanExtra("isdel", false))
				{
					deleteSeverviceDevices(intent.getStringExtra("gid"));
				} else
				{
					addServiceDevice(intent.getStringExtra("gid"));
				}
			}
		}
	}
	
	/**
	 * Receives login and network results. It holds the activity weakly and returns if the activity
	 * is gone; it handles messages in dispatchMessage after the default dispatch.
	 */
	class MyHandler extends Handler
	{
		WeakReference<MainActivity> mActivity = null;

		public MyHandler(MainActivity home) {
			mActivity = new WeakReference<MainActivity>(home);
		}

		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			if (mActivity.get() == null) {
				return;
			}
			switch (msg.what)
			{
				case 3:// REFRESH_DATA
					if (mActivity.get().isDestroyed()) {
						return;
					}
					// The tab pages are rebuilt only if the device list fragment exists but has no
					// adapter. The side menu is refilled and its click listeners are set
					// again.
					if(fragmentDeviceList!=null && fragmentDeviceList.mAdapter == null) {
						initMenu();
					}
					if(fragmentDeviceList!=null) {
						fragmentDeviceList.updateList();
					}
					// initSlideMenu refills the menu labels and the avatar, and initListener sets
					// the menu click listeners again; the order matters because the listeners
					// target views in the menu.
					initSlideMenu();
					initListener();
					isRegister = false;
					updateScene();
					break;

				case 4:
					// Retries are password logins with the saved credentials, capped at three per
					// Login() call. Trace: failures one to three each start a retry, and the
					// fourth shows the long failure toast.
					if(LoginCount<3) {
						LoginCount++;
						MyThreadPool.getInstance().execute(new Runnable()
						{
							@Override
							public void run()
							{
								ArrayList<String> list = UserInfo
										.getLastUser(MainActivity.this);
								String userName = list.get(0);
								String pwd = list.get(1);
								
								Constants.getLanguageType(MainActivity.this);
								SharedPreferences share = getSharedPreferences("share_file",
										Context.MODE_PRIVATE);
								String strLanguage = share.getString("language", "2");
								returnCodeResolve.login(userName, pwd,
										LoginFlag.LOGIN, true,
										MainActivity.this, handler,
										strLanguage);
								Constants.USER_NAME = userName;
							}
						});
					} else {
						showToastLong(R.string.login_fail);
					}
					break;
				case LOGIN:
					// More than 10 counted failures shows the token dialog and resets the counter;
					// a login attempt follows either way.
					if(LOGIN_FAIL_COUNT>10) {
						LOGIN_FAIL_COUNT = 0;
						new DialogAllCueUtils(mActivity.get(),
                                getString(R.string.token_fail), new onSureListener() {

									@Override
									public void showDialogSure(Dialog dialog) {
										dialog.dismiss();
									}
								}).showDialog();
						Logining();
					} else {
						Logining();
					}
					break;
				case 999:
					showToast(R.string.network_fail);
					break;

			}

		}

	}
	
	Handler myHandler;
	/**
	 * Retry counter for case 4 in MyHandler; it is reset at the start of each Login worker.
	 */
	int LoginCount = 0;
	/**
	 * Static, and holds the activity only through a weak reference. Message 0x1122 saves the
	 * downloaded avatar as a local JPEG and shows it, but only if a bitmap was decoded.
	 */
	static class MyHanderNormal extends Handler {
		WeakReference<MainActivity> mActivity = null;

		public MyHanderNormal(MainActivity home) {
			mActivity = new WeakReference<MainActivity>(home);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() == null) {
				return;
			}
			switch (msg.what) {

			case 0x1122:// 用户头像的加载
				if (mActivity.get().bitmap != null) {
					savePicture.saveBitmaptoJpgLocal(mActivity.get().bitmap, mActivity.get());
					headview.setImageBitmap(mActivity.get().bitmap);
				}
				break;

			}
		}
	}
	/**
	 * Closes this screen when the app broadcasts the finish action, which logoutSuccess sends.
	 */
	class MainfinshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MainActivity.this.finish();
		}
	}
	
	/**
	 * Memory-trim notifications are received and ignored here.
	 */
	@Override
	public void onTrimMemory(int level) {
	}

}
