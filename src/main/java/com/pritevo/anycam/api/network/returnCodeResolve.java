/*
 * Static helpers that send the app's account, device, cloud-storage and alarm-history requests and
 * act on the replies. Each one builds a JSON body with the shared JsonGenerator, posts it with the
 * shared HttpUtil to Constants.ServerURL or Constants.AlarmUrl plus a path from Constants.addrMap,
 * and parses the reply, usually into a MessageInfo whose error code picks the outcome. Outcomes go
 * out as Handler messages, toasts, activity starts, SharedPreferences writes or xUtils DbUtils
 * rows, and views are touched through runOnUiThread wherever a method may run off the UI thread.
 * The static returnString and info hold the latest raw reply and parsed result and are overwritten
 * by every call that uses them. Login calls replace Constants.listServer and every stored
 * DeviceInfo row, and cloud and alarm calls wrap their payloads in RC4 plus Base64 before posting.
 */
package com.pritevo.anycam.api.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.cloudrecord.CloudCombo;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordDevice;
import com.pritevo.anycam.activity.cloudrecord.CloudRentInfo;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.UserInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ran.loggerutils.Logger;

import glnk.client.GlnkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class returnCodeResolve {
	private final static String JSON_WTOKEN = "wtoken";
	private final static String JSON_UA = "ua";
	/**
	 * RC4 key for cloud-storage traffic; the same constant encrypts each request and decrypts its
	 * reply, so both directions must use it together.
	 */
	private final static String RC4KEY = "RC4_KEY_PLACEHOLDER";
	/**
	 * Separate RC4 key used only by getHistoryCloudPicUrl, both for the outgoing id and for the
	 * returned URL bytes.
	 */
	private final static String RC4KEY_ALARM = "RC4_KEY_PLACEHOLDER";

	JSONObject stripObject;
	// 数据都用json返回
	static JsonGenerator generator = JsonGenerator.getInstance();
	/**
	 * Shared singleton that performs the blocking POST calls.
	 */
	static HttpUtil httpUtil = HttpUtil.getInstance();
	/**
	 * Last parsed reply, shared by all static callers; a second call overwrites it, so read it
	 * only right after the post that set it.
	 */
	static MessageInfo info;
	/**
	 * Raw text of the last reply, shared and overwritten in the same way as info.
	 */
	static String returnString;
	static String TAG = "returnCodeResolve";
	/**
	 * Set only by login, and only when Constants.isAutoLogin is false: true when no network was
	 * detected before the login attempt.
	 */
	public static boolean isNetError;

	// 开关报警接口
	public static void openclose_alarm(Context context, ArrayList<String> gid,
			ArrayList<String> alarm_type, ArrayList<String> timer,
			ArrayList<String> status,Handler mHandler) {
		// The four lists are handed to the generator as given, so each index is assumed to
		// describe the same alarm setting across gid, alarm_type, timer and status.
		String jsonString = generator.open_close_alarm(gid, alarm_type, timer,
				status);

		returnString = httpUtil.post(
				Constants.ServerHost + "/pda_mao.php", jsonString);
		info = generator.openorclose_warning_response(returnString);
		// A null error code means the reply could not be read; 999 is the "network or parse
		// failure" message used across these methods, and any non-null code sends nothing back
		// here.
		if (info.getErrCode() == null) {
			mHandler.obtainMessage(999).sendToTarget();
		}
	}

	/**
	 * 上传头像
	 */

	public static void uploadHead(Context context, String userName, String psw,
			String head, Handler mHandler) {
		String jsonString = generator.upload_head(userName, psw, head);

		returnString = httpUtil.post(Constants.ServerURL
				+ Constants.addrMap.get(Constants.UPLOAD_HEAD), jsonString);
		info = generator.response_upload_head(returnString);
		if (info.getErrCode() == null) {
			mHandler.obtainMessage(999).sendToTarget();
		} else {
			// Code "1" reports success as message 7; every other code, known or not, becomes
			// message 8.
			switch (info.getErrCode()) {
			case "1":
				mHandler.obtainMessage(7).sendToTarget();
				break;
			default:
				mHandler.obtainMessage(8).sendToTarget();
				break;
			}
		}

	}

	public static void delAccount(Context context,String id,String psw, Handler mHandler) {
		String jsonString = generator.delAccount(id, psw);
		returnString = httpUtil.post(Constants.ServerURL
				+ Constants.addrMap.get(Constants.DEL_ACCOUNT), jsonString);
		// This overload of delAccount parses the reply into a plain code string; switching on a
		// String throws NullPointerException if that value is null.
		String stringRs = generator.delAccount(returnString);
		// Codes "1" to "4" map to messages 101 to 104, for example "3" sends 103; any other code
		// sends no message at all.
		switch (stringRs) {
		case "1":
			mHandler.obtainMessage(101).sendToTarget();
			break;
		case "2":
			mHandler.obtainMessage(102).sendToTarget();
			break;
		case "3":
			mHandler.obtainMessage(103).sendToTarget();
			break;
		case "4":
			mHandler.obtainMessage(104).sendToTarget();
			break;
		}
		
		
	}
	/**
	 * 重置密码
	 */
	public static void resetPassword(Context context, String nickName,
			String pwd, String repwd, String newpwd, String sex,
			String headImage, String birthday, String modifyTime, String token, User user,
			Handler mHandler) {
		// The request takes the account from Constants.userName, the current password from user,
		// the new password from pwd, and every profile field from user, with ifNull giving "" and
		// ifNull2 giving "0" for missing values.
		String jsonString = generator.modify_userinfo(Constants.userName,
				user.getUserpwd(), pwd, ifNull(user.getOpenid()),
				ifNull(user.getNickname()), ifNull2(user.getSex()),
				ifNull(user.getProvince()), ifNull(user.getCity()),
				ifNull(user.getCountry()), ifNull(user.getHeadimgurl()));
		returnString = httpUtil.post(Constants.ServerURL
				+ Constants.addrMap.get(Constants.USER_INFO_POST), jsonString);
		info = generator.edit_userinfo_response(returnString);
		if (info.getErrCode() == null) {
			mHandler.obtainMessage(999).sendToTarget();
		} else {
			switch (info.getErrCode()) {
			// On success the saved password is cleared while the user name is kept, the first-run
			// flag is set again, and LoginActivity is started with NEW_TASK so context need not be
			// an Activity.
			case "1":
				mHandler.obtainMessage(2).sendToTarget();
				Intent it = new Intent();
				it.setClass(context, LoginActivity.class);
				UserInfo.saveLastUser(Constants.userName, "",context);
				setGuide_yes(context);				
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
				break;
			default:
				mHandler.obtainMessage(3).sendToTarget();
				break;
			}
		}

	}
	
	
	/**
	 * 重置密码1
	 */
	public static void resetPassword1(Context context, String nickName,
			String pwd, String repwd, String newpwd, String sex,
			String headImage, String birthday, String modifyTime, String token, User user,
			Handler mHandler) {
		// Same request and reply handling as resetPassword.
		String jsonString = generator.modify_userinfo(Constants.userName,
				user.getUserpwd(), pwd, ifNull(user.getOpenid()),
				ifNull(user.getNickname()), ifNull2(user.getSex()),
				ifNull(user.getProvince()), ifNull(user.getCity()),
				ifNull(user.getCountry()), ifNull(user.getHeadimgurl()));
		returnString = httpUtil.post(Constants.ServerURL
				+ Constants.addrMap.get(Constants.USER_INFO_POST), jsonString);
		info = generator.edit_userinfo_response(returnString);
		if (info.getErrCode() == null) {
			mHandler.obtainMessage(999).sendToTarget();
		} else {
			switch (info.getErrCode()) {
			// Unlike resetPassword, success clears both saved name and password and opens no
			// activity; the handler's message 2 must do any navigation.
			case "1":
				mHandler.obtainMessage(2).sendToTarget();
				UserInfo.saveLastUser("", "",context);
				setGuide_yes(context);
				break;
			default:
				mHandler.obtainMessage(3).sendToTarget();
				break;
			}
		}

	}


	/**
	 * Turns null into "" so optional profile fields are never sent as null.
	 */
	public static String ifNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Turns null into "0", used for the sex field so it always carries a value.
	 */
	public static String ifNull2(String str) {
		return str == null ? "0" : str;
	}

	/**
	 * Returns the parsed User only for code "1"; an unreadable reply sends 999 and returns an
	 * all-empty User, and every other code returns an all-empty User without a message.
	 */
	public static User getuserInfo(Context context, String name, Handler mHandler) {
		// The request uses Constants.userName, not the name argument.
		String jsonString = generator.user_info(Constants.userName);
		returnString = httpUtil.post(Constants.ServerURL
				+ Constants.addrMap.get(Constants.USER_INFO), jsonString);
		
		info = generator.get_userInfo_response(returnString);
		if (info.getErrCode() == null) {
			mHandler.obtainMessage(999).sendToTarget();
			return new User("", "","", "",  "", "",  "", "", "", "");
		} else {
			switch (info.getErrCode()) {
			case "1":
				// getBean1 holds the user parsed by get_userInfo_response, so the cast relies on
				// that parser storing a User there.
				return (User) info.getBean1();
				
			default:
				return new User("", "","", "",  "", "",  "", "", "", "");
			}
		}

	}

	public static void deviceedit(final Activity activity, DeviceInfo di,
			String gName, String gPsd, String gDescription, Handler handler) {
		// Every flag and setting is copied from di unchanged; only the name, password and
		// description come from the caller, so an edit never resets the other device options.
		String jsonString = generator.device_edit(
				Constants.userName, 
				di.getDid(), 
				gName, 
				gDescription, 
				gPsd,
				di.getChanums(), 
				di.getPushflag(), 
				di.getShareflag(),
				di.getTalkflag(), 
				di.getVoiceflag(), 
				di.getRecflag(),
				di.getGwflag(), 
				di.getOpenflag(), 
				di.getOpenkey(), 
				di.getOpenDelay());
		
		returnString = httpUtil.post(Constants.ServerURL+ Constants.addrMap.get(Constants.DEVICE_EDIT), jsonString);
		info = generator.device_edit_response(returnString);
		if (info.getErrCode() == null) {
			handler.obtainMessage(999).sendToTarget();
		}else{
			Logger.v("--errcode-->" + info.getErrCode());
			int tip = R.string.edit_device_fail;
			switch (info.getErrCode()) {
			// Success starts a background refresh of the device list through the Context overload
			// of login_getInfo and opens MainActivity without waiting for that refresh to finish.
			case "1":
				tip = R.string.edit_device_success;
				MyThreadPool.getInstance().execute(new Runnable() {
					public void run() {
						login_getInfo(Constants.userName, Constants.passWord,
								JsonGenerator.LoginFlag.GETINFO, !Constants.isFirstIn, activity);
					}
				});
				activity.startActivity(new Intent(activity, MainActivity.class));
				break;
			case "2":
				tip = R.string.edit_device_fail;
				break;
			case "4":
				tip = R.string.device_not_exist;
				break;
			default:
				tip = R.string.edit_device_fail_other;
				break;
			}
			// The chosen string id is copied into a final local so the Runnable can read it.
			final int tipRes = tip;
			// The toast is posted through runOnUiThread so this method can run on a worker thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, tipRes, Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	public static void devicedelete(final Activity activity, String userName,
			final String gid, String wtokenString, final Handler handler, final int what) {
		// wtokenString is passed through to the generator as the request token.
		String jsonString = generator.device_del(userName, gid, wtokenString);
		returnString = httpUtil.post(
				Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_DEL),
				jsonString);
		info = generator.device_del_response(returnString);
		// A fresh Message carries a map with the raw error code under "errocode" and the gid, so
		// the receiver can tell which device the result is for; the code is null when the reply
		// could not be read, and the key must be read exactly as spelled here.
		Message msg = new Message();
		Map<String, String> map = new HashMap<String, String>(); 
		map.put("errocode", info.getErrCode());
		map.put("gid", gid);
		msg.obj = map;
		msg.what = what;
		handler.sendMessage(msg);
	}

	public static void deviceadd(final BaseActivity activity, String userName,
			final String gid, String name, String pwd, String channels, String timezone,
			final Handler handler) {
		// gidType is always "1"; gwflag defaults to "0" and is raised below for gateway ids.
		String gwflag = "0";
		String gidType = "1";

		// The check ignores case, so "GW12345" and "abcgw9" give gwflag "1" while "abc123" keeps
		// "0".
		if (gid.toLowerCase().contains("gw"))
			gwflag = "1";

		String jsonString = generator.device_add(userName, gid,
				name, pwd, channels, gidType, gwflag, "0", timezone);
		returnString = httpUtil.post(
				Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_ADD),
				jsonString);
		info = generator.device_add_response(returnString);
		if (info.getErrCode() == null) {
			handler.obtainMessage(999).sendToTarget();
			return;
		}
		int tip = R.string.add_device_fail_other;
		final String errCode = info.getErrCode();
		
		// On success the new gid is registered with GlnkClient on the UI thread, before the
		// handler is told.
		if (errCode.equals("1")) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					GlnkClient.getInstance().addGID(gid);
				}
			});
		}
		
		// Code "1" sends message 3 with the whole MessageInfo as obj; "2", "4" and "6" pick their
		// own toast, and any other code keeps add_device_fail_other.
		switch (info.getErrCode()) {
		case "1":
			tip = R.string.add_device_success;
			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.obj = info;
			handler.sendMessage(msg);
			break;
		case "2":
			tip = R.string.add_device_fail;
			break;
		case "4":
			tip = R.string.device_not_exist;
			break;
		case "6":
			tip = R.string.already_add;
			break;
		}
		final int resIdtmp = tip;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, resIdtmp, Toast.LENGTH_SHORT).show();
				// On success the progress dialog is left open here; every other code dismisses it
				// after the toast.
				if(errCode.equals("1"))return;
				DialogUtil.dismissDialog();
			}
		});

	}

	/**
	 * Always clears the session and opens WelcomeActivity, whether or not the server accepted the
	 * logout.
	 */
	public static void logout(String userName, Context context) {
		String jsonString = generator.login_out_system(userName);
		returnString = httpUtil.post(
				Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGOUT),
				jsonString);
		info = generator.login_out_response(returnString);
		if (info.getErrCode() != null && info.getErrCode().equals("1")) {
			SharedPreferences userSettings = context.getSharedPreferences(
					"share_file", 0);// 私有数据
			userSettings.getString("language", "2");
		}
		// Reset the first-run flag, clear the cached device list and the in-memory credentials
		// before leaving the screen, so the next screen sees a logged-out state.
		setGuide_yes(context);
		Constants.listServer = new ArrayList<DeviceInfo>();
		Constants.userName = null;
		Constants.passWord = null;
		Intent it= new Intent();
		it.setClass(context, WelcomeActivity.class);
		// NEW_TASK lets this start from a non-Activity context.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);

	}

	/**
	 * Clears isFirstIn in the "first_pref" preferences; commit writes synchronously before
	 * returning.
	 */
	protected static void setGuide_no(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"first_pref", 0).edit();
		editor.putBoolean("isFirstIn", false);
		editor.commit();
	}

	/**
	 * Sets isFirstIn in "first_pref" back to true, which logout and password changes use to mark
	 * the next start as a first run.
	 */
	protected static void setGuide_yes(Context context) {

		SharedPreferences savings =context.getSharedPreferences("first_pref",0);
		Logger.v("----in the setGuide_yes-->");
		SharedPreferences.Editor editor = savings.edit();
		editor.putBoolean("isFirstIn", true);
		editor.commit();
	}
	
	/**
	 * Handler overload: always posts, stores whatever device list came back, and sends one message
	 * with the given what and the raw error code as obj, even when the reply was unreadable.
	 */
	public static void login_getInfo(String userName, String password,
			JsonGenerator.LoginFlag relogin, boolean isFirstIn, final Activity activity, Handler handler,int what) {

		// The saved language defaults to "2" when none was chosen and is sent with the login
		// request.
		SharedPreferences userSettings = activity.getSharedPreferences("share_file", 0);// 私有数据
		String language = userSettings.getString("language", "2");
		
		// The request always carries LoginFlag.GETINFO.
		String jsonString = generator.user_login(userName, password,
				JsonGenerator.LoginFlag.GETINFO, language);
		returnString = httpUtil.post(
				Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGIN),
				jsonString);
		info = generator.user_login_response(returnString);
		// A missing list becomes an empty one, so listServer is never left null by this method.
		Constants.listServer = (ArrayList<DeviceInfo>) info.getBean1();
		if (Constants.listServer == null) {
			Constants.listServer = new ArrayList<DeviceInfo>();
		}
		// The DeviceInfo table is cleared and refilled from listServer so the database mirrors the
		// server list; a DbException is printed and the in-memory list is kept.
		DbUtils db = DbUtils.create(activity.getApplicationContext());
		try {
			db.deleteAll(DeviceInfo.class);
			db.saveAll(Constants.listServer);
		} catch (DbException e) {
			e.printStackTrace();
		}
		Message message = new Message();
		message.obj = info.getErrCode();
		message.what = what;
		handler.sendMessage(message);

		return;
	}

	/**
	 * 获取用户所有的设备信息
	 */
	public static void login_getInfo(String userName, String password,
			JsonGenerator.LoginFlag relogin, boolean isFirstIn,final Context context) {

		// Context overload: unlike the Handler overload it stops on an empty reply or an
		// unreadable error code, leaving listServer and the database untouched, and it reports
		// nothing back.
		SharedPreferences userSettings = context.getSharedPreferences("share_file", 0);// 私有数据
		String language = userSettings.getString("language", "2");
		
		String jsonString = generator.user_login(userName, password,
				JsonGenerator.LoginFlag.GETINFO, language);
		returnString = httpUtil.post(
				Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGIN),
				jsonString);
		if (TextUtils.isEmpty(returnString)) {
			return;
		}
		info = generator.user_login_response(returnString);
		if (info.getErrCode() == null) {
			return;
		}
		Logger.v("--errcode-->" + info.getErrCode());
		Logger.v("-bean1-->" + info.getBean1());
		Logger.v("-bean2-->" + info.getBean2());
		
		// Any readable code, not only success, replaces listServer and the stored devices.
		Constants.listServer = (ArrayList<DeviceInfo>) info.getBean1();
		if (Constants.listServer == null) {
			Constants.listServer = new ArrayList<DeviceInfo>();
		}
		DbUtils db = DbUtils.create(context.getApplicationContext());
		try {
			db.deleteAll(DeviceInfo.class);
			db.saveAll(Constants.listServer);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		Logger.v("----Constant.listServer------>"+Constants.listServer);
		return;
	}
	
	// 在服务中，重新刷新用户设备信息
	public static void login_forService(String userName, String password, Context context) {

		// Same refresh as the Context overload of login_getInfo, but the request carries
		// LoginFlag.RELOGIN.
		SharedPreferences userSettings = context.getSharedPreferences("share_file", 0);// 私有数据
		String language = userSettings.getString("language", "2");
		
		String
		jsonString = generator.user_login(userName, password,
				JsonGenerator.LoginFlag.RELOGIN, language);
		returnString = httpUtil.post(
				Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGIN),
				jsonString);
		if (TextUtils.isEmpty(returnString)) {
			return;
		}
		info = generator.user_login_response(returnString);
		if (info.getErrCode() == null) {
			return;
		}
		Logger.v("--errcode-->" + info.getErrCode());
		Logger.v("-bean1-->" + info.getBean1());
		Logger.v("-bean2-->" + info.getBean2());
		
		Constants.listServer = (ArrayList<DeviceInfo>) info.getBean1();
		if (Constants.listServer == null) {
			Constants.listServer = new ArrayList<DeviceInfo>();
		}
		DbUtils db = DbUtils.create(context.getApplicationContext());
		try {
			db.deleteAll(DeviceInfo.class);
			db.saveAll(Constants.listServer);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		Logger.v("----Constant.listServer------>"+Constants.listServer);
		return;
	}
	
	public static void login_getInfofast(JsonGenerator.LoginFlag relogin, final Context context,
			Handler mHandler, share.login.UserInfo ui,String language) {
		// The previously saved language, default "2", is sent alongside the language argument.
		SharedPreferences userSettings = context.getSharedPreferences("share_file", 0);// 私有数据
		String lastLanguage = userSettings.getString("language", "2");
		
		// Builds a third-party login request from the share.login.UserInfo; the first argument
		// fills the same slot that loginfast fills with the user name.
		String jsonString = generator.user_login_third(language, ui,
				JsonGenerator.LoginFlag.RELOGIN,lastLanguage,context);
		returnString = httpUtil.post(Constants.ServerURL
				+ Constants.addrMap.get(Constants.USER_LOGIN), jsonString);

		// An unreadable reply returns without touching listServer or the database.
		info = generator.user_login_response(returnString);
		if (info.getErrCode() == null) {
			return;
		}
		Logger.v("--errcode-->" + info.getErrCode());
		Logger.v("-bean1-->" + info.getBean1());
		Logger.v("-bean2-->" + info.getBean2());

		// Here bean1 is stored without the empty-list fallback the other login paths use, so
		// listServer becomes null when the reply carries no device list.
		Constants.listServer = (ArrayList<DeviceInfo>) info.getBean1();
		DbUtils db = DbUtils.create(context.getApplicationContext());// 创建DbUtils对象
		try {
			db.deleteAll(DeviceInfo.class);
			db.saveAll(Constants.listServer);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		Logger.v("----Constant.listServer------>"+Constants.listServer);
		return;
	}

	public static void login(String userName, String password,
			JsonGenerator.LoginFlag relogin, boolean isFirstIn,
			BaseActivity baseActivity,String language) {
		// Convenience overload that runs the full login with no Handler, so no progress messages
		// are sent.
		login(userName, password, relogin, isFirstIn, baseActivity,null,language);
	}

	public static void loginfast(JsonGenerator.LoginFlag relogin, final Context context,
			final Handler mHandler, String language, share.login.UserInfo ui,
			final String userName) {
		// The context must be a BaseActivity, since the cast fails otherwise and the result is
		// used to post UI work.
		final BaseActivity activity = (BaseActivity) context;
		// Third-party login request built from ui and userName with LoginFlag.RELOGIN.
		String jsonString = generator.user_login_third(userName, ui,
				JsonGenerator.LoginFlag.RELOGIN, language,activity);
		returnString = httpUtil.post(Constants.ServerURL
				+ Constants.addrMap.get(Constants.USER_LOGIN), jsonString);

		// An empty reply marks the login failed and, unless the current screen is MainActivity,
		// replaces it with LoginActivity.
		if (TextUtils.isEmpty(returnString)) {
			
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					Constants.loginFail = true;
					Toast.makeText(activity, R.string.login_fail,
							Toast.LENGTH_SHORT).show();
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					Intent it = new Intent();
					it.setClass(activity, LoginActivity.class);
					// Sign flag "1" is what this third-party path saves; the password login saves
					// "0".
					UserInfo.saveLastSignflag("1", activity);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					activity.startActivity(it);
					activity.finish();
				}
			});
			
			return;
		}
		info = generator.user_login_response(returnString);
		// An unreadable reply only moves on from SplashActivity to LoginActivity; on any other
		// screen it returns silently.
		if (info.getErrCode() == null) {
			if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.welcome.SplashActivity")) {
			Intent it = new Intent();
			it.setClass(activity, LoginActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
			activity.startActivity(it);
			}
			return;
		}
		// A null list leaves the previous listServer in place; a non-null list replaces it.
		ArrayList<DeviceInfo> tmp = (ArrayList<DeviceInfo>) info.getBean1();
		if (tmp != null) {
			Constants.listServer = tmp;
			if (Constants.listServer == null) {
				Constants.listServer = new ArrayList<DeviceInfo>();
			}
		} 
		final DbUtils db = DbUtils.create(activity.getApplicationContext());

		
		// Message 1 is sent before the result is examined, so the handler receives it for success
		// and failure alike.
		if (mHandler != null)
			mHandler.sendEmptyMessage(1);
		Log.v(TAG, info.getErrCode());

		// The error code is mapped to a branch: "1" to 0, "2" to 1, "4" to 2, "5" to 3, anything
		// else to -1; for example "5" takes branch 3, which logs in like branch 2 without calling
		// setGuide_no.
		String result = info.getErrCode();
		int resultCode = -1;
		if (result.equals("1")) {
			resultCode = 0;
		} else if (result.equals("2")) {
			resultCode = 1;
		} else if (result.equals("4")) {
			resultCode = 2;
		} else if (result.equals("5")) {
			resultCode = 3;
		} else {
			resultCode = -1;
		}
		final int resultCode2 = resultCode;
		switch (resultCode2) {
		case 0:
			Constants.loginFail = false;

			try {
				// Stored devices are replaced with this reply's list only on the branches that
				// count as logged in.
				db.deleteAll(DeviceInfo.class);
				db.saveAll(tmp);
			} catch (DbException e3) {
				e3.printStackTrace();
			}
			// The "com.pritevo.anycam.finsh" broadcast is sent only when the current screen is not
			// MainActivity.
			if (!activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))
				activity.sendBroadcast(new Intent("com.pritevo.anycam.finsh"));
			try {
				// Blocks this thread for 500 ms before posting the UI work, leaving a gap between
				// the broadcast and the activity switch.
				Thread.sleep(500);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UserInfo.saveLastSignflag("1", activity);
					UserInfo.saveLastUser(userName, "",activity);
			
					Intent tempintent = new Intent();
					Log.v(TAG,"rune alarm");
					// If this screen was opened for an alarm, the AlarmMessage, a "_com_from" of
					// "alarm", its gid and any "gidtype" extra are forwarded to MainActivity.
					AlarmMessage alarmMessage = (AlarmMessage) activity.getIntent().getSerializableExtra("alarmMessage");
					if (null != alarmMessage) {
						tempintent.putExtra("alarmMessage", alarmMessage);
						tempintent.putExtra("_com_from", "alarm");
						tempintent.putExtra("_gid", alarmMessage.gid());
						String gidtype = activity.getIntent().getStringExtra("gidtype");
						if (null != gidtype) tempintent.putExtra("gidtype", gidtype);
					} 
					
					// SINGLE_TOP with CLEAR_TOP brings back an existing MainActivity instead of
					// stacking a new one above it.
					tempintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					tempintent.setClass(activity, MainActivity.class);
					tempintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Message 3 is delayed 2 seconds here, while branches 2 and 3 send it at once.
					if (mHandler != null)
						mHandler.sendEmptyMessageDelayed(3, 2000);
					// Both isFirstIn and "back" are cleared in "first_pref", and the in-memory
					// first-run flag is cleared to match.
					SharedPreferences savings = activity.getSharedPreferences("first_pref", 0);
					SharedPreferences.Editor editor2 = savings.edit();
					editor2.putBoolean("isFirstIn", false);
					editor2.commit();
					Constants.isFirstIn = false;
					editor2 = savings.edit();
					editor2.putBoolean("back", false);
					editor2.commit();
					Constants.userName = userName;
					GlnkApplication.HAS_LOGIN = true;
					UserInfo.saveLoginState(true,activity);
					// The login state is saved before this check, so a login run from MainActivity
					// still updates the session but opens and finishes nothing.
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					activity.startActivity(tempintent);
					activity.setResult(WelcomeActivity.resultCode);
					activity.finish();

				}
			});
			break;
		case 1:
			// Wrong password: a toast, then LoginActivity with the user name prefilled, unless
			// already on MainActivity.
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					Constants.loginFail = false;
					Toast.makeText(activity, R.string.login_fail_psw_fail, Toast.LENGTH_SHORT).show();
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					Intent it = new Intent();
					it.setClass(activity, LoginActivity.class);
					UserInfo.saveLastSignflag("1", activity);
					UserInfo.saveLastUser(userName, "",activity);
					it.putExtra("username", userName);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					activity.startActivity(it);
					activity.finish();
				}
			});
			
			break;
		case 2:
			// Branch for code "4": same logged-in handling as code "1" but without the broadcast,
			// alarm forwarding or delayed message.
			Constants.loginFail = false;
			
			try {
				db.deleteAll(DeviceInfo.class);
				db.saveAll(tmp);
			} catch (DbException e3) {
				e3.printStackTrace();
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UserInfo.saveLastSignflag("1", activity);
					UserInfo.saveLastUser(userName, "",activity);
					setGuide_no(activity);
					Intent it = new Intent();
					it.setClass(activity, MainActivity.class);// 主页
					if (mHandler != null)
						mHandler.sendEmptyMessage(3);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SharedPreferences.Editor editor2 = activity.getSharedPreferences("first_pref", 0).edit();
					editor2.putBoolean("isFirstIn", false);
					editor2.commit();
					Constants.isFirstIn = false;
					Constants.userName = userName;
					GlnkApplication.HAS_LOGIN = true;
					UserInfo.saveLoginState(true,activity);
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					activity.startActivity(it);// 获取数据成功前往主页
					activity.setResult(WelcomeActivity.resultCode);
					activity.finish();
				}
			});
			
			break;
		case 3:
			// Branch for code "5": like code "4" except that setGuide_no is not called.
			Constants.loginFail = false;
			
			try {
				db.deleteAll(DeviceInfo.class);
				db.saveAll(tmp);
			} catch (DbException e3) {
				e3.printStackTrace();
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			
			activity.runOnUiThread(new Runnable() {
				public void run() {
					
					UserInfo.saveLastSignflag("1", activity);
					UserInfo.saveLastUser(userName, "",activity);
			
					Intent it = new Intent();
					it.setClass(activity, MainActivity.class);// 主页
					if (mHandler != null)
						mHandler.sendEmptyMessage(3);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SharedPreferences.Editor editor2 = activity.getSharedPreferences("first_pref", 0).edit();
					editor2.putBoolean("isFirstIn", false);
					editor2.commit();
					Constants.isFirstIn = false;
					Constants.userName = userName;
					
					GlnkApplication.HAS_LOGIN = true;
					UserInfo.saveLoginState(true,activity);
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					activity.startActivity(it);// 获取数据成功前往主页
					activity.setResult(WelcomeActivity.resultCode);
					activity.finish();
				}
			});
			
			
			break;
		default:
			// Any other code counts as failure: loginFail is set and the user is sent to
			// LoginActivity unless already on MainActivity.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Constants.loginFail = true;
					Toast.makeText(activity, R.string.login_fail, Toast.LENGTH_SHORT).show();
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					Intent it = new Intent();
					it.setClass(activity, LoginActivity.class);
					UserInfo.saveLastSignflag("1", activity);
					UserInfo.saveLastUser(userName, "",activity);
					it.putExtra("username", userName);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					activity.startActivity(it);
					activity.finish();
				}
			});
			
			break;
		}
		
		
	}

	public static void login(final String userName, final String password,
			JsonGenerator.LoginFlag relogin, final boolean remember,
			final BaseActivity activity, final Handler handler,String language) {
		// Holds the branch chosen from the reply code; -1 means failure.
		int resultCode = -1;
		// The network check runs only for manual logins; with no network a toast is shown and
		// isNetError set, but the request is still attempted.
		if (!Constants.isAutoLogin){
			if (!NetWorkUtils.isNetwordConnected(activity)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.showToast(R.string.err_not_network);
				}
			});
			isNetError = true;
			}else {
				isNetError = false;
			}
		}
		
		String jsonString = generator.user_login(userName, password,
				JsonGenerator.LoginFlag.RELOGIN, language);
		returnString = httpUtil.post(
				Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGIN),
				jsonString);
		// An empty reply is a failure; on MainActivity it is handed to Constants.ifloginfail,
		// elsewhere LoginActivity opens with the credentials prefilled only when remember is true.
		if (TextUtils.isEmpty(returnString)) {
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					Constants.loginFail = true;
					Toast.makeText(activity, R.string.login_fail, Toast.LENGTH_SHORT).show();
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity")) {
						Constants.ifloginfail(activity);
						return;
					}
					Intent it = new Intent();
					it.setClass(activity, LoginActivity.class);
					UserInfo.saveLastSignflag("0", activity);
					if (remember){
						it.putExtra("username", userName);
						it.putExtra("password", password);
					}
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					activity.startActivity(it);
					activity.finish();
				}
			});
			return;
		}
		// A local final MessageInfo is used so the Runnables below keep this call's reply; the
		// static info field is not updated by this method.
		final MessageInfo info = generator.user_login_response(returnString);
		if (info.getErrCode() == null) {
			if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.welcome.SplashActivity")) {
			Intent it = new Intent();
			it.setClass(activity, LoginActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
			activity.startActivity(it);
			}
			
			return;
		}
		
		// A null list leaves the previous listServer in place.
		ArrayList<DeviceInfo> tmp = (ArrayList<DeviceInfo>) info.getBean1();
		if (tmp != null) {
			Constants.listServer = tmp;
			if (Constants.listServer == null) {
				Constants.listServer = new ArrayList<DeviceInfo>();
			}
		} 
		if (handler != null)
			handler.sendEmptyMessage(1);
		final DbUtils db = DbUtils.create(activity.getApplicationContext());

		Log.v(TAG, info.getErrCode());

		String result = info.getErrCode();

		// Same code-to-branch mapping as loginfast: "1" to 0, "2" to 1, "4" to 2, "5" to 3, else
		// -1.
		if (result.equals("1")) {
			resultCode = 0;
		} else if (result.equals("2")) {
			resultCode = 1;
		} else if (result.equals("4")) {
			resultCode = 2;
		} else if (result.equals("5")) {
			resultCode = 3;
		} else {
			resultCode = -1;
		}
		final int resultCode2 = resultCode;
		switch (resultCode2) {
		case 0:
			Constants.loginFail = false;

			try {
				db.deleteAll(DeviceInfo.class);
				db.saveAll(tmp);
			} catch (DbException e3) {
				e3.printStackTrace();
			}
			// The "com.pritevo.anycam.finsh" broadcast goes out only when the current screen is
			// not MainActivity, followed by a 500 ms pause on this thread.
			if (!activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))
			activity.sendBroadcast(new Intent("com.pritevo.anycam.finsh"));
			try {
				Thread.sleep(500);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			
			activity.runOnUiThread(new Runnable() {
				public void run() {
					
					// Sign flag "0" marks a password login; the password is saved and the
					// first-run guide turned off only when remember is true.
					UserInfo.saveLastSignflag("0", activity);
					if (remember){
						UserInfo.saveLastUser(userName, password,activity);
					setGuide_no(activity);
					}
					Intent tempintent = new Intent();
					Log.v(TAG,"rune alarm");
					// Alarm extras that opened this screen are forwarded to MainActivity, with
					// "gidtype" added only when present.
					AlarmMessage alarmMessage = (AlarmMessage) activity.getIntent().getSerializableExtra("alarmMessage");
					if (null != alarmMessage) {
						tempintent.putExtra("alarmMessage", alarmMessage);
						tempintent.putExtra("_com_from", "alarm");
						tempintent.putExtra("_gid", alarmMessage.gid());
						String gidtype = activity.getIntent().getStringExtra("gidtype");
						if (null != gidtype) tempintent.putExtra("gidtype", gidtype);
					} 
					
					tempintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					tempintent.setClass(activity, MainActivity.class);
					tempintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (handler != null)
						handler.sendEmptyMessageDelayed(3, 2000);
					SharedPreferences savings = activity.getSharedPreferences("first_pref", 0);
					SharedPreferences.Editor editor2 = savings.edit();
					editor2.putBoolean("isFirstIn", false);
					editor2.commit();
					Constants.isFirstIn = false;
					editor2 = savings.edit();
					editor2.putBoolean("back", false);
					editor2.commit();
					Constants.userName = userName;
					// The password is kept in Constants so later background calls such as the
					// device refresh can log in again.
					Constants.passWord = password;
					GlnkApplication.HAS_LOGIN = true;
					UserInfo.saveLoginState(true,activity);
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					activity.startActivity(tempintent);// 获取数据成功前往主页
					activity.setResult(WelcomeActivity.resultCode);
					ReturnMainPage.getInstance().killAllActivity();
					activity.finish();

				}
			});
			break;
		case 1:
			// Wrong password: unlike loginfast there is no MainActivity check, so LoginActivity
			// always opens and the current screen finishes; the name is prefilled only when
			// remember is true.
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					Constants.loginFail = false;
					Toast.makeText(activity, R.string.login_fail_psw_fail, Toast.LENGTH_SHORT).show();
					Intent it = new Intent();
					it.setClass(activity, LoginActivity.class);
					UserInfo.saveLastSignflag("0", activity);
					if (remember){
						it.putExtra("username", userName);
	
					}
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(it);
					activity.finish();
				}
			});
			
			break;
		case 2:
			// Code "4" logs in like code "1" but sends message 3 at once and skips the broadcast
			// and alarm forwarding.
			Constants.loginFail = false;
			
			try {
				db.deleteAll(DeviceInfo.class);
				db.saveAll(tmp);
			} catch (DbException e3) {
				e3.printStackTrace();
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UserInfo.saveLastSignflag("0", activity);
					if (remember){
						UserInfo.saveLastUser(userName, password,activity);
						setGuide_no(activity);
					}
					Intent it = new Intent();
					it.setClass(activity, MainActivity.class);// 主页
					if (handler != null)
						handler.sendEmptyMessage(3);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SharedPreferences.Editor editor2 = activity.getSharedPreferences("first_pref", 0).edit();
					editor2.putBoolean("isFirstIn", false);
					editor2.commit();
					Constants.isFirstIn = false;
					Constants.userName = userName;
					Constants.passWord = password;
					GlnkApplication.HAS_LOGIN = true;
					UserInfo.saveLoginState(true,activity);
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					activity.startActivity(it);// 获取数据成功前往主页
					activity.setResult(WelcomeActivity.resultCode);
					activity.finish();
					ReturnMainPage.getInstance().killAllActivity();
			}
			});
			
			break;
		case 3:
			// Code "5" logs in like code "4" except that setGuide_no is not called even when
			// remember is true.
			Constants.loginFail = false;
			
			try {
				db.deleteAll(DeviceInfo.class);
				db.saveAll(tmp);
			} catch (DbException e3) {
				e3.printStackTrace();
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			
			activity.runOnUiThread(new Runnable() {
				public void run() {
					UserInfo.saveLastSignflag("0", activity);
					if (remember){
						UserInfo.saveLastUser(userName, password, activity);
					}
					Intent it = new Intent();
					it.setClass(activity, MainActivity.class);// 主页
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (handler != null)
						handler.sendEmptyMessage(3);
					SharedPreferences.Editor editor2 = activity.getSharedPreferences("first_pref", 0).edit();
					editor2.putBoolean("isFirstIn", false);
					editor2.commit();
					Constants.isFirstIn = false;
					Constants.userName = userName;
					Constants.passWord = password;
					GlnkApplication.HAS_LOGIN = true;
					UserInfo.saveLoginState(true,activity);
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					activity.startActivity(it);// 获取数据成功前往主页
					activity.setResult(WelcomeActivity.resultCode);
					activity.finish();
					ReturnMainPage.getInstance().killAllActivity();
			}
			});
			
			break;
		default:
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					Constants.loginFail = true;
					// A failed auto-login shows no toast and switches auto-login off, so the next
					// failure, a manual one, does show the toast.
					if(Constants.isAutoLogin)Constants.isAutoLogin = false; else Toast.makeText(activity, R.string.login_fail, Toast.LENGTH_SHORT).show();
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity")) {
						Constants.ifloginfail(activity);
						return;
					}
					Intent it = new Intent();
					it.setClass(activity, LoginActivity.class);
					UserInfo.saveLastSignflag("0", activity);
					if (remember){
						it.putExtra("username", userName);
						it.putExtra("password", password);
					}
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (activity.getLocalClassName().equals("com.pritevo.anycam.activity.main.MainActivity"))return;
					activity.startActivity(it);
					activity.finish();
				}
			});
			
			break;
		}
	}

	/**
	 * 邮箱注册
	 * 
	 * @param userName
	 * @param password
	 */

	public static void userReg(final String userName, final String password,
			final Activity activity, Handler mHandler) {
		// Email registration; the reply is read with response_base, so only its error code
		// matters.
		String jsonString = generator.user_register(userName, password);
		returnString = httpUtil.post(Constants.ServerURL
				+ Constants.addrMap.get(Constants.USER_REGISTER), jsonString);
		final MessageInfo info = generator.response_base(returnString);
			try {
				// This thread is blocked for 4 seconds before the handler's message 1 and the
				// result are delivered.
				Thread.sleep(4000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			if (mHandler != null)
				mHandler.sendEmptyMessage(1);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (info.getErrCode() == null) {
						Toast.makeText(activity, R.string.network_fail,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Code "4" means the name is taken and "5" means registered; any other
					// readable code is a failure.
					if (info.getErrCode().equals("4")) {
						Toast.makeText(activity, R.string.reg_user_exist,
								Toast.LENGTH_SHORT).show();
					} else if (info.getErrCode().equals("5")) {
						Toast.makeText(activity, R.string.reg_success,
								Toast.LENGTH_SHORT).show();
						// Registration counts as logged in: the name is saved without the
						// password, both user name fields and the password are set in Constants,
						// and MainActivity opens.
						UserInfo.saveLastUser(userName, "",activity);
						Intent intent = new Intent();
						intent.putExtra("username", userName);
						intent.putExtra("password", password);				

						intent.setClass(activity,MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						Constants.userName = userName;
						Constants.USER_NAME = userName;
						Constants.passWord = password;
						GlnkApplication.HAS_LOGIN = true;
						UserInfo.saveLoginState(true,activity);
						activity.startActivity(intent);
						activity.finish();
					} else {
						Toast.makeText(activity, R.string.reg_fail,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			

	}

	/**
	 * 获取用户的云录像服务信息
	 */
	public static void getCloudRecordInfo() {
		// The token is the current time in milliseconds and "ua" is the signed-in user name.
		JSONObject object = new JSONObject();
		try {
			object.put(JSON_WTOKEN, System.currentTimeMillis());
			object.put(JSON_UA, Constants.userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The body is RC4-encrypted with RC4KEY and then Base64-encoded; the reply is
		// Base64-decoded and decrypted the same way.
		String response = HttpUtil.getInstance().post(
				Constants.ServerURL
						+ Constants.addrMap
								.get(Constants.CLOUD_RECORD_INFO),
				new String(Base64.encode(RC4Test.RC4(object.toString()
						.getBytes(), RC4KEY))));
		String result = new String(RC4Test.RC4(Base64.decode(response
				.getBytes()), RC4KEY));
		try {
			JSONObject json = new JSONObject(result);
			// Only "re" equal to "1" stores the service plans and copies "strPub" and "strScr"
			// into Constants.
			if (json.optString("re").equals("1")) {
				saveIntoDb(json);
				Constants.publicKey = json.optString("strPub");
				Constants.secKey = json.optString("strScr");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The decrypted text is kept in Constants.stripObject even when "re" is not "1" or the
		// JSON fails to parse.
		Constants.stripObject = result;
		Log.v("cloudInfos",result);
	}
	
	private static void saveIntoDb(JSONObject json) {
		// Only the plan list is stored from this reply.
		saveCloudCombos(json);
	}

	/**
	 * Saves or updates the per-device storage records parsed from the reply; an empty or null list
	 * changes nothing and no old rows are removed.
	 */
	private static void saveCloudRecordDeviceInfo(JSONObject json) {
		DbUtils db = DbUtils.create(GlnkApplication.getApp().getApplicationContext());
		try {
			ArrayList<CloudRecordDevice> devices = generator.getCloudRecordDeviceInfoList(json);
			if (null != devices && !devices.isEmpty())
				db.saveOrUpdateAll(devices);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the CloudCombo and CloudRentInfo tables from the "stoservices" array of a cloud
	 * info reply.
	 */
	public static void saveCloudCombos(JSONObject json) {
		DbUtils db = DbUtils.create(GlnkApplication.getApp().getApplicationContext());
		try {
			ArrayList<CloudCombo> cs = new ArrayList<CloudCombo>();
			try {
				JSONArray array = json.getJSONArray("stoservices");
				int lent = array.length();
				// Both tables are cleared only when at least one service is present, so an empty
				// array keeps the old rows; a missing array throws JSONException, which is caught
				// and leaves them too.
				if (lent > 0) {
					db.deleteAll(CloudRentInfo.class);
					db.deleteAll(CloudCombo.class);
				}
				for (int i=0; i<lent; i++ ) {
					JSONObject object = array.getJSONObject(i);
					CloudCombo c = new CloudCombo();
					c.setRid(object.optString("rid"));
					c.setName(object.optString("name"));
					c.setDmaxSize(object.optString("dmaxsize"));
					c.setRecordDays(object.optString("recorddays"));
					c.setDescription(object.optString("description"));
					cs.add(c);
					// Each plan's "storents" are parsed in their own try, so a plan without rents
					// is still saved; each rent row is written at once with save.
					try {
						ArrayList<CloudRentInfo> rens = new ArrayList<CloudRentInfo>();
						JSONArray rent_array = object.getJSONArray("storents");
						int rent_lents = rent_array.length();
						for (int j = 0; j < rent_lents; j++) {
							JSONObject rent_object = rent_array.getJSONObject(j);
							CloudRentInfo ri = new CloudRentInfo();
							ri.setRid(rent_object.optString("rid"));
							ri.setName(rent_object.optString("name"));
							ri.setStoragerid(rent_object.optString("storagerid"));
							ri.setRent(rent_object.optString("rent"));
							ri.setRenttype(rent_object.optString("renttype"));
							ri.setDescription(rent_object.optString("description"));
							rens.add(ri);
							db.save(ri);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Plans are written after the loop, so a failure in one plan's rents does not stop the
			// others from being saved.
			db.saveOrUpdateAll(cs);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Replaces the rent table with the parsed list; a null or empty list leaves the table
	 * untouched.
	 */
	public static void saveCloudRentInfos(JSONObject json) {
		DbUtils db = DbUtils.create(GlnkApplication.getApp().getApplicationContext());
		try {
			ArrayList<CloudRentInfo> rs = generator.getCloudRentInfos(json);
			if (null != rs && !rs.isEmpty())  {
				int lent = rs.size();
				if (lent > 0) {
					db.deleteAll(CloudRentInfo.class);
				}
				for (int i = 0; i < lent; i++) 
					db.saveOrUpdate(rs.get(i));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the plans offered for one device and returns them without storing them; on errors it
	 * returns what was built so far, often an empty list.
	 */
	public static ArrayList<CloudCombo> getCloudCombos(String gid) {
		String strPub = null;
		ArrayList<CloudCombo> cs = new ArrayList<CloudCombo>();
		try {
			JSONObject json = new JSONObject();
			try {
				json.put(JSON_WTOKEN, System.currentTimeMillis());
				json.put(JSON_UA, Constants.userName);
				json.put("devno", gid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String response = HttpUtil.getInstance()
					.post(Constants.ServerURL + Constants.addrMap.get(Constants.CLOUD_RECORD_INFO),
						new String(Base64.encode(RC4Test.RC4(json.toString().getBytes(), RC4KEY))));
		
			// The reply is Base64-decoded and RC4-decrypted with the same key as the request.
			String result = new String(RC4Test.RC4(Base64.decode(response.getBytes()), RC4KEY));
			try {
				JSONObject _json = new JSONObject(result);
				String re = _json.optString("re");
				// For "re" "1" each service becomes a CloudCombo with its "targettype" and rent
				// list; for example two services with three and one rents give two combos holding
				// three and one CloudRentInfo.
				if (re.equals("1")){
					strPub = _json.optString("strPub");
					Constants.publicKey = strPub;
					JSONArray array = _json.getJSONArray("stoservices");
					int size = array.length();
					cs.ensureCapacity(size);
					for (int i = 0; i< size; i++ ) {
						JSONObject object = array.getJSONObject(i);
						CloudCombo c = new CloudCombo();
						c.setRid(object.optString("rid"));
						c.setName(object.optString("name"));
						c.setDmaxSize(object.optString("dmaxsize"));
						c.setRecordDays(object.optString("recorddays"));
						c.setDescription(object.optString("description"));
						c.setTargettype(object.optString("targettype"));
						ArrayList<CloudRentInfo> ris = new ArrayList<CloudRentInfo>();
						try {
							JSONArray rent_array = object.getJSONArray("storents");
							int len = rent_array.length();
							ris.ensureCapacity(len);
							for (int j = 0; j < len; j++ ) {
								JSONObject object2 = rent_array.getJSONObject(j);
								CloudRentInfo ri = new CloudRentInfo();
								ri.setRid(object2.optString("rid"));
								ri.setName(object2.optString("name"));
								ri.setStoragerid(object2.optString("storagerid"));
								ri.setRent(object2.optString("rent"));
								ri.setRenttype(object2.optString("renttype"));
								ri.setDescription(object2.optString("description"));
								ris.add(ri);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						c.setRentInfos(ris);
						cs.add(c);
					}
					
				} else if(re.equals("6")) {
					CloudCombo c = new CloudCombo();
					c.setRid("xxx");
					cs.add(c);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return cs;
	}
	
	public static void queryDeviceCloudStorageInfo(String gid) {
		// Unlike the other cloud calls the request carries no wtoken, only the user name and the
		// device number.
		JSONObject obj = JsonGenerator.getInstance()
				.create(new String[] { JSON_UA, "devno" }, new String[] { Constants.userName, gid });
		
		String response = HttpUtil.getInstance().post(Constants.ServerURL + Constants.addrMap.get(Constants.QUERY_STORAGE),
				new String(Base64.encode(RC4Test.RC4(obj.toString().getBytes(), RC4KEY))));
		
		// An empty reply returns before decryption is tried.
		if (response.equals(""))
			return ;

		final String result = new String(RC4Test.RC4(Base64.decode(response.getBytes()), RC4KEY));
		
		try {
			JSONObject json = new JSONObject(result);
			String re = json.optString("re");
			if (null == re)
				return ;
			if (re.equals(""))
				return;
			// Only "re" "1" saves the device storage records; other codes do nothing.
			if (re.equals("1"))
				saveCloudRecordDeviceInfo(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public static void getSmartDevicelists(final Context context, String userName) {
		// The request uses Constants.userName rather than the userName argument.
		String jsonString = generator.user_info(Constants.userName);
		returnString = httpUtil.post(
				Constants.ServerURL
						+ Constants.addrMap.get(Constants.SMART_INFO),
				jsonString);
		// A reply equal to this fixed timeout JSON returns early, keeping the stored list and
		// Constants.smartDeviceList; any other reply replaces both.
		if("{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}".equals(returnString)){
			return;
		}
		List<SmartSwithWifiDevice> smartlist = generator.get_smartdevice_info(returnString); // 从服务器获取设备列表
		DbUtils db = DbUtils.create(context.getApplicationContext());
		try {
			db.deleteAll(SmartSwithWifiDevice.class);
			db.saveAll(smartlist);
		} catch (DbException e) {
			e.printStackTrace();
		}
		Constants.smartDeviceList = smartlist;
	}
	
	/**
	 * Pairs each key in str1 with the value at the same index in str2 and returns the raw scene
	 * reply text for the caller to parse.
	 */
	public static String getCameraScenelists(Context context, String[] str1,
			String[] str2) {
		String jsonString = generator.gen_jsonobject_bykeys(str1, str2);
		return httpUtil
				.post(Constants.ServerURL
						+ Constants.addrMap
								.get(Constants.CAMERA_SCENE_INFO),
						jsonString);
	}
	
	/**
	 * Same as getCameraScenelists but the addrMap key is passed in, so any endpoint can be posted
	 * to.
	 */
	public static String getPostServerResponse(Context context, int camera_scene_info, String[] str1,
			String[] str2) {
		String jsonString = generator.gen_jsonobject_bykeys(str1, str2);
		return httpUtil
				.post(Constants.ServerURL
						+ Constants.addrMap
								.get(camera_scene_info),
						jsonString);
	}


	/**
	 * Posts the key/value pairs to the scene edit endpoint and returns the raw reply.
	 */
	public static String editCameraScene(Context context, String[] str1,
			String[] str2) {
		String jsonString = generator.gen_jsonobject_bykeys(str1, str2);
		return httpUtil
				.post(Constants.ServerURL
						+ Constants.addrMap
								.get(Constants.CAMERA_SCENE_EDIT),
						jsonString);
	}

	/**
	 * Shows its toasts directly instead of through runOnUiThread, so it must be called on a thread
	 * with a Looper, normally the UI thread.
	 */
	public static void deleteSmartDevice(final Activity context, String userName, String gid) {
		String jsonString = generator.smart_device_del(userName, gid);
		returnString = httpUtil.post(
				Constants.ServerURL
						+ Constants.addrMap
								.get(Constants.SMART_DEL),
				jsonString);
		// The reply is parsed with device_del_response, the same parser the camera delete uses.
		info = generator.device_del_response(returnString);
		if (info.getErrCode() == null) {
			Toast.makeText(context, R.string.network_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		Logger.v("--errcode-->" + info.getErrCode());
		switch (info.getErrCode()) {
		case "1":
			Toast.makeText(context, R.string.delete_device_success, Toast.LENGTH_SHORT).show();
			MyThreadPool.getInstance().execute(new Runnable() {
				public void run() {
				}
			});
			break;
		case "4":
			Toast.makeText(context, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
			break;
		case "2":
			Toast.makeText(context, R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(context, R.string.delete_device_fail_other, Toast.LENGTH_SHORT).show();
			break;
		}

	}

	public static void addSmartWifiDevice(final BaseActivity activity, String userName, final String gid,
			String name, String wifiSsid, String wifiPassword,
			String wifiEncryption, String description) {
		// The request is built on the caller's thread and handed to the task as params[0].
		final String jsonString = generator.device_add_smart_wifi(userName,
				gid, name, wifiSsid, wifiPassword, wifiEncryption, description);

		// doInBackground posts off the UI thread and onPostExecute parses and shows toasts on it,
		// so this method can be called from the UI thread.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				returnString = httpUtil
						.post(Constants.ServerURL
								+ Constants.addrMap
										.get(Constants.SMART_ADD), params[0]);
				return returnString;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				info = generator.device_add_response(result);
				if (info.getErrCode() == null) {
					Toast.makeText(activity, R.string.network_fail_try, Toast.LENGTH_SHORT).show();
					return;
				}
				Logger.v("--errcode-->" + info.getErrCode());
				switch (info.getErrCode()) {
				case "1":// 添加成功
					// On success the screen finishes and the smart device list is refreshed in the
					// thread pool.
					activity.finish();
					Toast.makeText(activity, R.string.add_device_success, Toast.LENGTH_SHORT).show();
					MyThreadPool.getInstance().execute(new Runnable() {
						public void run() {
							getSmartDevicelists(activity.getApplicationContext(),
									Constants.userName);
						}
					});
					break;
				case "2":
					Toast.makeText(activity, R.string.add_device_fail, Toast.LENGTH_SHORT).show();
					break;
				case "4":
					Toast.makeText(activity, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
					break;
				case "6":
					Toast.makeText(activity, R.string.already_add, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(activity, R.string.add_device_fail_other, Toast.LENGTH_SHORT).show();
					break;
				}

			}
		}.execute(jsonString);
	}
	
	/**
	 * Requests the free cloud trial for one device and returns the raw "re" code, or "-1" for a
	 * blank reply.
	 */
	public static String submitFreeTrialCloud(String gid) {
		if (null == gid)
			throw new IllegalArgumentException("gid cannot be null");
		String[] lables = {JSON_UA, "devno"};
		String[] values = {Constants.userName, gid};
		String jsonString = JsonGenerator.getInstance().gen_jsonobject_bykeys(lables,values);
		String url = Constants.ServerURL + Constants.addrMap.get(Constants.FREE_STORAGE);
		String response = HttpUtil.getInstance().post(url, jsonString);
		// A reply that is blank after trimming returns "-1" without parsing.
		if (response.trim().length() < 1) {
			return "-1";
		}

		String re = JsonGenerator.getInstance().getString(response, "re");
		// On success the device's storage record is fetched and saved right away.
		if (re.equals("1")) {
			queryDeviceCloudStorageInfo(gid);
		}
		return re;
	}

	/**
	 * Returns the number of alarms for one device in a time range, or -1 when the reply is too
	 * short, decodes to nothing or is not JSON.
	 */
	public static  int getHistoryAlarmCount(int id,String deviceid,String startTime,String endTime,BaseActivity activity){
		String[] keys = {"devId","startTime","endTime"};
		String[] values = {deviceid,startTime,endTime};
		JSONObject obj= JsonGenerator.getInstance().create(keys, values);
		try {
			// id is added as a number rather than a string, so it is put separately from the
			// string keys.
			obj.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RC4_Base64_encode_decode rc4=new RC4_Base64_encode_decode();
		String encodeString=rc4.encode(obj.toString());
		String path = Constants.AlarmUrl + Constants.addrMap.get(Constants.ALARM_COUNT);
		
		// The alarm server takes and returns raw bytes; a reply shorter than two bytes is treated
		// as no answer.
		byte[] count = HttpUtil.getInstance().post(path, encodeString.getBytes());
		if (count.length<2) return -1;
		String decodeString = rc4.decode(new String(count));
		if (decodeString.isEmpty())return -1;
		try {
			JSONObject rejson=new JSONObject(decodeString);
			// A missing "count" gives 0 through optInt, which is distinct from the -1 failure
			// value.
			int countint = rejson.optInt("count");
			return countint;
		} catch (JSONException e1) {
			e1.printStackTrace();
			return -1;
		}
	}
	/**
	 * @param id
	 * @param deviceid
	 * @param startTime
	 * @return
	 */
	public static ArrayList<AlarmInfo> getHistoryAlarmInfos(int id,String deviceid,String startTime,String endTime,int startIndex,int len) {
		// Returns one page of alarms, len entries starting at startIndex; null means no usable
		// reply, while an empty "alarmInfoList" gives an empty list.
		String[] keys = {"devId","startTime","endTime"};
		String[] values = {deviceid,startTime,endTime};
		JSONObject obj= JsonGenerator.getInstance().create(keys, values);
		
		try {
			obj.put("id", id);
			obj.put("startIndex",  startIndex);
			obj.put("len", len);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RC4_Base64_encode_decode rc4=new RC4_Base64_encode_decode();
		String encodeString = rc4.encode(obj.toString());		
		byte[] histroyAlarm = httpUtil.post(Constants.AlarmUrl
				+ Constants.addrMap.get(Constants.ALARM_INFO),
				encodeString.getBytes());
		if (histroyAlarm.length<2) return null;
		String decodeString = rc4.decode(new String(histroyAlarm));
		if (decodeString.isEmpty()) return null;
		try {
			JSONObject rejson=new JSONObject(decodeString);
			obj.getInt("id");
			JSONArray jsonArr = rejson.getJSONArray("alarmInfoList");
			ArrayList<AlarmInfo> alarmList=new ArrayList<AlarmInfo>();
			alarmList.ensureCapacity(jsonArr.length());
			for (int i=0;i<jsonArr.length();i++){
				AlarmInfo alarmInfo=new AlarmInfo();
				JSONObject alatmInfoJson = jsonArr.getJSONObject(i);
				// Only the id, device id and time are taken from each alarm entry.
				alarmInfo.setAlarmId(alatmInfoJson.optLong("alarmId"));//alarmId  
				alarmInfo.setDevRid(alatmInfoJson.optString("devid"));//devid  
				alarmInfo.setAlarmTime(alatmInfoJson.optString("alarmTime"));//alarmTime  
				alarmList.add(alarmInfo);
			}
			return alarmList;
			
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Each id in alarms becomes a number in "alarmIdList"; if building the array fails the request
	 * is sent without it.
	 */
	public static ArrayList<FileInfo> getHistoryAlarmFiles(int id, ArrayList<Long> alarms){
		JSONObject json = new JSONObject();
		try {
			JSONArray jsonArr =  new JSONArray();
			for(int k=0;k<alarms.size();k++){
				jsonArr.put(alarms.get(k));
			}
			json.put("alarmIdList", jsonArr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		RC4_Base64_encode_decode rc4 = new RC4_Base64_encode_decode();
		String en = rc4.encode(json.toString());
		
		byte[] bs = httpUtil.post(Constants.AlarmUrl
				+ Constants.addrMap.get(Constants.ALARM_FILE),
				en.getBytes());
		if (bs.length < 2)
			return null;
		String decodeString = rc4.decode(new String(bs));
		try {
			Log.d("getAlarmFiles", decodeString); 
			JSONObject fileObject = new JSONObject(decodeString);
			// Each "fileInfoList" entry holds a "file" field that is itself a JSON array in string
			// form, so it is parsed again here.
			JSONArray fileInfoArray = fileObject.getJSONArray("fileInfoList");
			ArrayList<FileInfo> files=new ArrayList<FileInfo>();
			files.ensureCapacity(fileObject.length());
			for (int k=0;k<fileInfoArray.length();k++){
				JSONObject fileInfo = fileInfoArray.getJSONObject(k);
				String file = fileInfo.optString("file");
				JSONArray jsonArr = new JSONArray(file);
				// Files are flattened: every file becomes its own FileInfo carrying its parent's
				// alarm id, trigger, channel, bucket and location; entries with three and one
				// files give four FileInfo objects.
				for(int i=0;i<jsonArr.length();i++){
					FileInfo f = new FileInfo();
					f.setAlarmId(fileInfo.optLong("alarmId"));
					f.setTriggerType(fileInfo.optInt("triggerType"));
					f.setChannelNo(fileInfo.optInt("channelNo"));
					f.setBucket(fileInfo.optString("bucket"));
					f.setLocation(fileInfo.optInt("location"));
					JSONObject obj = jsonArr.getJSONObject(i);
					f.setFileName(obj.optString("fileName"));
					f.setFileType(obj.optInt("fileType"));
					files.add(f);
				}
			}	
			return files;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String getHistoryCloudPicUrl(String id){
		// The id bytes are RC4-encrypted without Base64 and the reply bytes are decrypted with the
		// same key; a reply shorter than two bytes gives null.
		byte[] keyBytes = id.getBytes();
		byte[] rc4 = RC4Test.RC4(keyBytes, RC4KEY_ALARM);
		byte[] urlByte = httpUtil.post(Constants.AlarmUrl + Constants.addrMap.get(Constants.GET_CLOUD_URL)
				, rc4);
		if (urlByte.length<2) return null;
		String url=new String(RC4Test.RC4(urlByte, RC4KEY_ALARM));
		return url;
	}

	
	
	public static void deviceEdit() {
		
	}
	
}
