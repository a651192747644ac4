/*
 * Builds the request bodies this client sends to its server and parses the replies that come back.
 * Request builders fill an org.json JSONObject and, with a few exceptions, pass its text through
 * the shared static encode_decode codec. The alarm batch calls use encode2 and decode2, and
 * everything else uses encode and decode. Reply parsers decode the text, copy the "re" field into
 * a MessageInfo as its error code, and attach parsed beans as bean1 or bean2. Almost every method
 * catches its own exceptions and prints them, so bad input gives a partly filled result instead of
 * a thrown error. user_login_response also updates shared application state and rewrites the local
 * cloud-record table.
 */
package com.pritevo.anycam.api.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.activity.cloudrecord.CloudCombo;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordDevice;
import com.pritevo.anycam.activity.cloudrecord.CloudRentInfo;
import com.pritevo.anycam.api.bean.AdList;
import com.pritevo.anycam.api.bean.AroundDeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.InfoList;
import com.pritevo.anycam.api.bean.MediaList;
import com.pritevo.anycam.api.bean.MediaTypeList;
import com.pritevo.anycam.api.bean.MediaTypeList2;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.model.IRegistCodeModel;
import com.pritevo.anycam.model.IRegisteredModle;
import com.pritevo.anycam.utils.PhoneInfoUtils;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.ULog;
import com.google.gson.Gson;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.pritevo.anycam.utils.PackageUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ran.loggerutils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import share.login.UserInfo;

/**
 * A singleton with no per-call state; each method builds a fresh JSONObject, so calls don't depend
 * on one another except through the shared codec and the application state that the login parser
 * writes.
 */
public class JsonGenerator {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static JsonGenerator instance = null;
    private final static String TAG = "JsonGenerator";
    /**
     * This one codec handles every encoded request and reply in the class; a body built with
     * encode must be read with decode, and one built with encode2 with decode2, as
     * open_close_alarm and openorclose_warning_response do.
     */
    public static RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
    /**
     * Sent as "ptype" by the login, register and alarm builders; the value stays fixed for the
     * object's life.
     */
    private String phoneType = "3";
    /**
     * Captured once when the singleton is built; the builders that send "plang" take their own
     * language argument or a fixed "1", so a later system-language change does not reach them
     * through this field.
     */
    private String language = PhoneInfoUtils.getSystemLanuage();

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private JsonGenerator() {
    }

    /**
     * Checks for null and creates the instance on first use; later calls return that same object.
     */
    public static JsonGenerator getInstance() {
        if (instance == null) {
            instance = new JsonGenerator();
        }
        return instance;
    }

    /**
     * Reads only "re", using getString; if the decoded text isn't JSON or lacks "re", the
     * exception is printed and the MessageInfo comes back with its error code unset.
     */
    public MessageInfo response_upload_head(String response) {
        String jsonStr = encode_decode.decode(response);
        MessageInfo msg = new MessageInfo();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            msg.setErrCode(obj.getString("re"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * This overload parses the reply. It takes one argument, which is what separates it from the
     * two-argument request builder of the same name. It returns the raw "re" string, or "" when
     * decoding or parsing fails.
     */
    public String delAccount(String response) {
        String jsonStr = encode_decode.decode(response);
        ULog.d(TAG, "delAccount jsonStr = " + jsonStr);
        String result = "";
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            result = jsonObj.getString("re");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The image arrives already in filedata as the caller prepared it; the extension sent is
     * always "jpg", whatever the source file is, and the encoded body is logged at verbose level.
     */
    public String upload_head(String ua, String filedata, String filePath) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", ua);
            jsonObj.put("filedata", filedata);
            jsonObj.put("fileext", "jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String str = encode_decode.encode(jsonObj.toString());
        ULog.v(TAG, str);
        return str;
    }

    /**
     * Unlike user_login, the token is the device IMEI rather than a push token, and "plang" is
     * fixed to "1" instead of coming from an argument.
     */
    public String user_register(String user, String pwd) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
            jsonObj.put("up", pwd);
            jsonObj.put("token", GlnkApplication.IMEI);
            jsonObj.put("plang", "1");
            jsonObj.put("ptype", phoneType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * Uses the keys "account" and "passwd" rather than the "ua"/"up" pair the other account
     * builders use, and always sends user_type as the number 1.
     */
    public String delAccount(String userName, String userPwd) {
        JSONObject jsonObj = new JSONObject();
        try {
            //user_type   str    1    0=phone,1=email
            jsonObj.put("account", userName);
            jsonObj.put("passwd", userPwd);
            jsonObj.put("user_type", 1);
            ULog.d(TAG, "delAccount account = " + userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 登录获取用户信息
     */
    public String user_login(String user, String pwd, LoginFlag flag, String language) {

        // Maps the LoginFlag to the "flag" string through the switch below: LOGIN gives "1",
        // GETINFO "2", RELOGIN "3". For example, user_login(u, p, RELOGIN, "1") sends flag "3"
        // together with the push token under "token" and the IMEI under "stoken".
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("ua", user);
            jsonObj.put("up", pwd);
            // Asks the push service singleton for its current token on every login, so each login
            // sends whatever token the service holds at that moment.
            jsonObj.put("token", LTFBAPushService.getSingleton().getFcmToken(GlnkApplication.getApp(), false));
            jsonObj.put("plang", language);
            jsonObj.put("ptype", phoneType);
            jsonObj.put("stoken", GlnkApplication.IMEI);
            // ugps is always empty here. signflag "0" differs from the "1" that user_login_third
            // sends. apns2_flag "1" is also sent by device_add, updateGCMToken, device_del and
            // both logout builders.
            jsonObj.put("ugps", "");
            jsonObj.put("signflag", "0");
            jsonObj.put("apns2_flag", "1");
            // Preset to "1" so that even the default branch yields a valid flag; no current
            // LoginFlag constant reaches that branch.
            String str = "1";
            switch (flag) {
                case LOGIN:
                    str = "1";
                    break;
                case GETINFO:
                    str = "2";
                    break;
                case RELOGIN:
                    str = "3";
                    break;
                default:
                    break;
            }
            jsonObj.put("flag", str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * Keys token, plang, ptype and stoken are each put twice. JSONObject.put replaces an earlier
     * value, so the final body carries the push token (or "") as token and the IMEI as stoken. The
     * earlier Constants.AliTOKEN and getLoginToken(user) values do not survive, although
     * getLoginToken is still called. The flag mapping matches user_login except that the preset is
     * "2".
     */
    public String user_login_third(String user, UserInfo loginInfo, LoginFlag flag, String language, Context context) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", Constants.AliTOKEN);
            jsonObj.put("plang", language);
            jsonObj.put("ptype", phoneType);
            jsonObj.put("stoken", GlnkApplication.getLoginToken(user));
            String token = LTFBAPushService.getSingleton().getFcmToken(context, false);
            // Substitutes "" for an empty or null token so the key is kept; org.json's put with a
            // null value removes the key instead of storing it.
            jsonObj.put("token", TextUtils.isEmpty(token) ? "" : token);
            jsonObj.put("plang", language);
            jsonObj.put("ptype", phoneType);
            jsonObj.put("stoken", GlnkApplication.IMEI);
            // Read from the application manifest meta-data under that name, with "" returned when
            // the entry is absent.
            jsonObj.put("app_key", PackageUtil.getMetaDataFromApplication(context, "com.alibaba.app.appkey", ""));
            // Sends the fully qualified class name of the in-app message screen as a plain string
            // value.
            jsonObj.put("PopupActivity", "com.pritevo.anycam.activity.message.MessageActivity");

            String userinfo = "";
            User user2 = new User();
            // With no loginInfo, the userinfo JSON cached by an earlier third-party login is
            // resent. Otherwise a User is built from loginInfo, serialized with Gson, and cached
            // together with the nickname. This caching is what lets a later call with null
            // loginInfo still send a userinfo field.
            if (loginInfo == null) {
                userinfo = com.pritevo.anycam.utils.UserInfo.getLastUserinfo(context);
            } else {
                user2.setOpenid(user);
                user2.setHeadimgurl(loginInfo.getUserIcon());
                user2.setNickname(loginInfo.getUserName());
                // Any gender other than MALE, including unspecified, becomes "2". If getUserGender
                // returns null, equals throws, and the outer catch sends the body without
                // userinfo, signflag, flag and ugps.
                user2.setSex(loginInfo.getUserGender().equals(UserInfo.Gender.MALE) ? "1" : "2");
                Gson gson = new Gson();
                userinfo = gson.toJson(user2);
                com.pritevo.anycam.utils.UserInfo.saveLastUserinfo(userinfo, context);
                com.pritevo.anycam.utils.UserInfo.saveLastNickName(loginInfo.getUserName(), context);
            }
            jsonObj.put("userinfo", userinfo);
            // The preset "2" differs from user_login's "1". It only matters if the switch falls to
            // default, which no current LoginFlag constant does.
            String str = "2";
            switch (flag) {
                case LOGIN:
                    str = "1";
                    break;
                case GETINFO:
                    str = "2";
                    break;
                case RELOGIN:
                    str = "3";
                    break;
                default:
                    break;
            }

            // Third-party login sends "1" where user_login sends "0".
            jsonObj.put("signflag", "1");

            jsonObj.put("flag", str);
            jsonObj.put("ugps", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * Shared by user_login and user_login_third, which both turn it into the "flag" string 1, 2 or
     * 3.
     */
    public enum LoginFlag {
        LOGIN, GETINFO, RELOGIN
    }

    /**
     * 添加设备
     *
     * @param user         用户帐号
     * @param devNo        设备id
     * @param devName      用户自定义
     * @param userName     设备登陆用户名
     * @param pwd          设备登陆密码
     * @param chanums      通道数目
     * @param gwflag       是否是网关设备
     * @param pushflag     是否推送消息
     * @param devIdPushype deviceId的类型
     */
    public String device_add(String user, String devNo, String devName,
                             String userName, String pwd, String chanums, String gwflag,
                             String pushflag, String devIdPushype) {

        // Every argument is copied unchanged under its short key; only opendelay and apns2_flag
        // are fixed, both to "1". device_add_response reads the reply for this request.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
            jsonObj.put("dev", devNo);
            jsonObj.put("dname", devName);
            jsonObj.put("duser", userName);
            jsonObj.put("dpwd", pwd);
            jsonObj.put("dchanums", chanums);
            jsonObj.put("gwflag", gwflag);
            jsonObj.put("pushflag", pushflag);
            jsonObj.put("gidtype", devIdPushype);

            jsonObj.put("opendelay", "1");
            jsonObj.put("apns2_flag", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * Logs the plain JSON at error level before encoding, so the token shows up in logs at every
     * log level that isn't filtered out.
     */
    public String updateGCMToken(String userName, String gtoken) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userName);
            jsonObj.put("token", gtoken);
            jsonObj.put("apns2_flag", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ULog.e(TAG, "--------->" + jsonObj.toString());
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 添加433智能开关
     */
    public String device_add_smart_wifi(String user, String devNo, String devName,
                                        String userName, String pwd, String type, String ortnum) {

        // The last argument goes under the key "swtich", spelled that way; the device id goes
        // under "dev".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);//账户名
            jsonObj.put("dev", devNo);//设备id
            jsonObj.put("dname", devName);//设备名称
            jsonObj.put("duser", userName);//用户名
            jsonObj.put("dpwd", pwd);//密码
            jsonObj.put("dtype", type);//设备433智能开关类型
            jsonObj.put("swtich", ortnum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 编辑433智能开关
     */
    public String device_edit_smart_wifi(String user, String devNo, String devName,
                                         String userName, String pwd, String type, String onrtOffNum) {

        // Same keys as device_add_smart_wifi, including "dev" for the device id and "swtich" for
        // the count.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);//账户名
            jsonObj.put("dev", devNo);//设备id
            jsonObj.put("dname", devName);//设备名称
            jsonObj.put("duser", userName);//用户名
            jsonObj.put("dpwd", pwd);//密码
            jsonObj.put("dtype", type);//设备433智能开关类型 1=1路，2=2路...
            jsonObj.put("swtich", onrtOffNum);// 开关开启数量
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 删除433智能开关
     */
    public String device_delete_smart_wifi(String user, String devid, String devName,
                                           String userName, String pwd, String type, String ortnum) {

        // Unlike the add and edit builders, this one sends the device id under "devid", not "dev".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);//账户名
            jsonObj.put("devid", devid);//设备id
            jsonObj.put("dname", devName);//设备名称
            jsonObj.put("duser", userName);//用户名
            jsonObj.put("dpwd", pwd);//密码
            jsonObj.put("dtype", type);//设备433智能开关类型 1=1路，2=2路...
            jsonObj.put("swtich", ortnum);// 开关开启数量
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * @param user
     * @param did
     * @param devName
     * @param userName
     * @param pwd
     * @param chanums
     * @param pushflag
     * @param shareflag
     * @param talkflag
     * @param voiceflag
     * @param recflag
     * @param gwflag
     * @param remoteflag
     */
    public String device_edit(String user, String did, String devName,
                              String userName, String pwd, String chanums, String pushflag,
                              String shareflag, String talkflag, String voiceflag,
                              String recflag, String gwflag, String remoteflag, String remotepwd, String remoteflagDelay) {

        // The remote-open arguments go to differently named keys: remoteflag becomes "openflag",
        // remotepwd becomes "openkey", and remoteflagDelay becomes "opendelay". The user account
        // is logged under the tag "bb".
        JSONObject jsonObj = new JSONObject();
        try {
            ULog.v("bb", user);
            jsonObj.put("ua", user);
            jsonObj.put("did", did);
            jsonObj.put("dname", devName);
            jsonObj.put("duser", userName);
            jsonObj.put("dpwd", pwd);
            jsonObj.put("dchanums", chanums);
            jsonObj.put("pushflag", pushflag);
            jsonObj.put("shareflag", shareflag);
            jsonObj.put("talkflag", talkflag);
            jsonObj.put("voiceflag", voiceflag);
            jsonObj.put("recflag", recflag);
            jsonObj.put("gwflag", gwflag);

            jsonObj.put("openflag", remoteflag);
            jsonObj.put("openkey", remotepwd);
            jsonObj.put("opendelay", remoteflagDelay);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * @param user
     * @param device
     */
    public String device_edit(String user, DeviceInfo device) {
        // Produces the same keys as the fifteen-argument overload, with each value read from the
        // DeviceInfo bean. If device is null, the first getter throws after "ua" is already in
        // place, so the encoded body holds only "ua".
        JSONObject jsonObj = new JSONObject();
        try {
            ULog.v("bb", user);
            jsonObj.put("ua", user);
            jsonObj.put("did", device.getDid());
            jsonObj.put("dname", device.getDevname());
            jsonObj.put("duser", device.getDevuser());
            jsonObj.put("dpwd", device.getDevpwd());
            jsonObj.put("dchanums", device.getChanums());
            jsonObj.put("pushflag", device.getPushflag());
            jsonObj.put("shareflag", device.getShareflag());
            jsonObj.put("talkflag", device.getTalkflag());
            jsonObj.put("voiceflag", device.getVoiceflag());
            jsonObj.put("recflag", device.getRecflag());
            jsonObj.put("gwflag", device.getGwflag());

            jsonObj.put("openflag", device.getOpenflag());
            jsonObj.put("openkey", device.getOpenkey());
            jsonObj.put("opendelay", device.getOpenDelay());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * @param user
     * @param devid
     */
    public String device_del(String user, String devid, String deviceType) {
        // The device identifier goes out under "devno", while device_edit uses "did"; apns2_flag
        // is fixed to "1".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
            jsonObj.put("devno", devid);
            jsonObj.put("dtype", deviceType);
            jsonObj.put("apns2_flag", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 删除 433 智能开关
     */
    public String smart_device_del(String ua, String devid) {
        // Sends only the account and "devid", without the name and credentials that
        // device_delete_smart_wifi includes.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", ua);
            jsonObj.put("devid", devid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * Turned into the "dtype" string by device_collect and device_disCollect: WechatShare gives
     * "1" and Allshare gives "2".
     */
    public enum ShareDeciveType {
        WechatShare, Allshare
    }

    // dtype 1 微信， 2 平台, dev 设备id，cname 名字
    public String device_collect(String user, String devid, String dev,
                                 ShareDeciveType type, String cname) {
        // The preset dtype "1" only stays if the switch falls to default, which neither constant
        // does; cname is sent only here and not by device_disCollect.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
            jsonObj.put("devid", devid);
            jsonObj.put("dev", dev);
            String dtype = "1";
            switch (type) {
                case WechatShare:
                    dtype = "1";
                    break;
                case Allshare:
                    dtype = "2";
                    break;
                default:
                    break;
            }
            jsonObj.put("dtype", dtype);
            jsonObj.put("cname", cname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * Sends the same keys as device_collect except cname.
     */
    public String device_disCollect(String user, String devid, String dev,
                                    ShareDeciveType type) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
            jsonObj.put("devid", devid);
            jsonObj.put("dev", dev);
            String dtype = "1";
            switch (type) {
                case WechatShare:
                    dtype = "1";
                    break;
                case Allshare:
                    dtype = "2";
                    break;
                default:
                    break;
            }
            jsonObj.put("dtype", dtype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 发起设备分享
     */
    public String ask_for_share(String user, String dev, String dtype,
                                String description, String devgps, String devplace,
                                String recontact, String contactPhone) {
        // The parameter names and the keys do not line up: recontact is sent as "contact" and
        // contactPhone as "devtid". edit_sharedevice_info uses the same two keys, so both builders
        // must change together.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);// 登陆用户名
            jsonObj.put("dev", dev);// 设备Id
            jsonObj.put("dtype", dtype);
            jsonObj.put("description", description);// 设备分享的地点描述
            jsonObj.put("devgps", devgps);// 设备定位信息gps信息
            jsonObj.put("devplace", devplace);// 上海市XXX路XXX号
            jsonObj.put("contact", recontact);
            jsonObj.put("devtid", contactPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 修改分享设备信息
     */
    public String edit_sharedevice_info(String user, String dev, String devname,
                                        String description, String devgps, String devplace,
                                        String contact, String devtid) {
        // Adds "devname", which ask_for_share does not send, and leaves out "dtype", which
        // ask_for_share does send.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
            jsonObj.put("dev", dev);
            jsonObj.put("devname", devname);
            jsonObj.put("description", description);
            jsonObj.put("devgps", devgps);
            jsonObj.put("devplace", devplace);
            jsonObj.put("contact", contact);
            jsonObj.put("devtid", devtid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 取消分享过的设备
     */
    public String cancel_sharedevice(String user, String dev) {
        // Only the account and device id are needed; the reply goes through
        // cancel_sharedevice_response.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);// 登陆用户名
            jsonObj.put("dev", dev);// 设备Id
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 退出登陆
     *
     * @param user
     */
    public String login_out_system(String user) {
        // Sends just the account and apns2_flag; the plain JSON is logged at verbose level before
        // encoding.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
            jsonObj.put("apns2_flag", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ULog.v(TAG, "logoutStr:----------->" + jsonObj.toString());
        return encode_decode.encode(jsonObj.toString());
    }


    /**
     * 退出登陆
     *
     * @param user
     */
    public String login_out_system2(String user) {
        // Same as login_out_system, plus the device IMEI under "token".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
            jsonObj.put("token", GlnkApplication.IMEI);
            jsonObj.put("apns2_flag", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ULog.v(TAG, "logoutStr:----------->" + jsonObj.toString());
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 软件第一次登陆信息
     */
    public String firsttime_login() {
        // Sends only the IMEI.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", GlnkApplication.IMEI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 邮箱找回密码
     *
     * @param user
     */
    public String forgot_password_email(String user) {
        // Produces exactly the same body as forgot_password_securityQu and forgot_password_phone;
        // only the request the caller sends it with tells them apart.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 获取密保问题
     *
     * @param user
     */
    public String forgot_password_securityQu(String user) {
        // Sends only the account, just like forgot_password_email.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 密保测试
     *
     * @param user
     */
    public String forgot_password_securityAn(String user, String securityAn) {
        // Adds the answer under "securityAn", the same key that getRegisteredJson and the
        // four-argument modify_userinfo use.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
            jsonObj.put("securityAn", securityAn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 手机号码找回密码
     *
     * @param user
     */
    public String forgot_password_phone(String user) {
        // Sends only the account, just like the other forgot_password builders.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 判断某一设备是否被共享和取消共享
     *
     * @param devno
     * @param uAccount
     * @param type
     */
    public String boolean_deviceshare_canceled(String devno, String uAccount,
                                               String type) {
        // Sends the account under "duser", the key that device_add uses for the device login name.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("devno", devno);
            jsonObj.put("duser", uAccount);
            jsonObj.put("dtype", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 判断请求帐号是否在线
     *
     * @param user
     */
    public String is_online(String user) {
        // Sends the stored login token from GlnkApplication.getLoginToken as "stoken", whereas
        // user_login sends the IMEI under that key.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
            jsonObj.put("stoken", GlnkApplication.getLoginToken(user));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 媒体类别
     *
     * @param tid
     */
    public String media_type(String tid) {
        // Despite the parameter name, the value is sent under "flag"; media_list sends its
        // argument under "tid".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("flag", tid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 媒体列表
     *
     * @param tid
     */
    public String media_list(String tid) {
        // Sends only "tid"; get_medialist_response parses the reply.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("tid", tid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 广告列表
     *
     * @param flag
     */
    public String adList(String flag) {
        // Sends only "flag"; get_adlist_response parses the reply.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("flag", flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 发布信息列表
     */
    public String infoList() {
        // Sends an empty object, so the encoded body is the encoding of "{}".
        JSONObject jsonObj = new JSONObject();
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 发布评论
     */
    public String publish_comment(String user, String contentid, String content,
                                  String commentype) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
            jsonObj.put("contentid", contentid);
            jsonObj.put("content", content);
            jsonObj.put("ptype", commentype);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 开启／关闭 预警
     */
    public String open_close_alarm(ArrayList<String> comidlist,
                                   ArrayList<String> devnolist, ArrayList<String> devnamelist,
                                   ArrayList<String> flaglist) {
        // The four lists are read in parallel, with the loop count taken from flaglist. If another
        // list is shorter, get(i) throws, the catch runs, and "dlist" is never added. For example,
        // with flaglist of size 2 and comidlist of size 1, i = 1 throws and the body holds only
        // token, plang, ptype and pem.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", GlnkApplication.IMEI);
            jsonObj.put("plang", "1");
            jsonObj.put("ptype", phoneType);
            jsonObj.put("pem", "");
            JSONArray array = new JSONArray();
            for (int i = 0; i < flaglist.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("comid", comidlist.get(i));
                obj.put("devno", devnolist.get(i));
                obj.put("devname", devnamelist.get(i));
                obj.put("flag", flaglist.get(i));
                array.put(obj);
                ULog.v(TAG, i + obj.toString());
            }
            ULog.v(TAG, array.toString());
            jsonObj.put("dlist", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ULog.v(TAG, jsonObj.toString());
        // Uses encode2, not encode, so the reply has to be read by openorclose_warning_response,
        // which uses decode2.
        return encode_decode.encode2(jsonObj.toString());
    }

    /**
     * patch 更新报警token
     */
    public String patch_manual_alarm(JSONArray array, String language) {
        // The caller's JSONArray goes in unchanged as "dlist". Each element must already have the
        // shape open_close_alarm builds, because nothing is checked here.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", GlnkApplication.IMEI);
            jsonObj.put("plang", language);
            jsonObj.put("ptype", phoneType);
            jsonObj.put("pem", "");
            jsonObj.put("dlist", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode2(jsonObj.toString());
    }

    /**
     * patch 更新报警token 替换有oldtoken
     */
    public String patch_manual_alarm(JSONArray array, String oldtoken, String language) {
        // Same body as the two-argument overload, plus oldtoken sent under the key "oldtiken",
        // spelled that way.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", GlnkApplication.IMEI);
            jsonObj.put("plang", language);
            jsonObj.put("ptype", phoneType);
            jsonObj.put("pem", "");
            jsonObj.put("oldtiken", oldtoken);
            jsonObj.put("dlist", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode2(jsonObj.toString());
    }

    /**
     * 获得语言
     *
     * @param context
     */
    public String getLanguageType(Context context) {
        // Reads the "language" entry from the private preferences file "share_file" (mode 0) and
        // returns "2" when nothing has been stored; it never touches the language field.
        SharedPreferences preferences = context.getSharedPreferences("share_file", 0);
        String languageType = preferences.getString("language", "2");
        return languageType;
    }

    /**
     * 获取用户信息
     *
     * @param user
     */
    public String user_info(String user) {
        // Sends only the account; get_userInfo_response parses the reply.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 修改云台情景
     *
     * @param userAccount
     * @param deviceId
     * @param type
     */
    public String camera_scene_info(String userAccount, String deviceId, String type) {
        // deviceId is sent under "srid" and type under "flag".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", userAccount);
            jsonObj.put("srid", deviceId);
            jsonObj.put("flag", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 传入key value生成对应的json字符串
     *
     * @param keys
     * @param value
     */
    public String gen_jsonobject_bykeys(String[] keys, String[] value) {
        // Null arrays or arrays of different lengths throw IllegalArgumentException before
        // anything is built. Pairs are put in order, so a repeated key keeps its last value: keys
        // {"ua","ua"} with values {"a","b"} give {"ua":"b"}. A null value removes its key. Unlike
        // create, the result is encoded, and the plain JSON is logged under the tag "contant".
        if (keys == null || value == null) {
            throw new IllegalArgumentException();
        }
        int len = keys.length;
        if (len != value.length) {
            throw new IllegalArgumentException();
        }
        JSONObject jsonObj = new JSONObject();
        try {
            for (int n = 0; n < len; n++) {
                jsonObj.put(keys[n], value[n]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ULog.v("contant", jsonObj.toString());

        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 修改用户信息
     *
     * @param user
     * @param pwd0
     * @param pwd
     * @param openid
     * @param nickname
     * @param sex
     * @param province
     * @param city
     * @param country
     * @param headimgurl
     */
    public String modify_userinfo(String user, String pwd0, String pwd,
                                  String openid, String nickname, String sex, String province,
                                  String city, String country, String headimgurl) {
        // pwd0 goes under "userpwd0" and pwd under "userpwd"; every other argument goes under a
        // key of the same name.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
            jsonObj.put("userpwd0", pwd0);
            jsonObj.put("userpwd", pwd);
            jsonObj.put("openid", openid);
            jsonObj.put("nickname", nickname);
            jsonObj.put("sex", sex);
            jsonObj.put("province", province);
            jsonObj.put("city", city);
            jsonObj.put("country", country);
            jsonObj.put("headimgurl", headimgurl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ULog.v(TAG, "--------->" + user);
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 检查更新
     */
    public String checkVerson(String appname, String appos, String buildtime) {
        // The plain JSON is logged before encoding.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("appname", appname);
            jsonObj.put("appos", appos);
            jsonObj.put("buildtime", buildtime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ULog.v(TAG, "--------->" + jsonObj.toString());
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 删除报警消息的json数据
     *
     * @param dev
     */
    public String delAlrmMsgByGid(String dev) {
        // Unlike most builders, this one returns plain JSON that has not passed through
        // encode_decode.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("dev", dev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ULog.v(TAG, "--------->" + jsonObj.toString());
        return jsonObj.toString();
    }

    /**
     * 删除报警消息的json数据
     */
    public String delAlrmMsgById(long id) {
        // The id is stored as a JSON number, not a string: 42 gives {"alarmId":42}. The result is
        // also plain JSON and is not encoded.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("alarmId", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ULog.v(TAG, "--------->" + jsonObj.toString());
        return jsonObj.toString();
    }

    /**
     * 验证是否存在该帐号
     */
    public String authReg(String user, String oldlanguage, String language) {
        // The argument names don't match the keys: user is sent as "token", oldlanguage as
        // "plang", and language as "ptype".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", user);
            jsonObj.put("plang", oldlanguage);
            jsonObj.put("ptype", language);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ULog.v(TAG, "--------->" + jsonObj.toString());
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 修改用户信息（用来修改密保问题答案，密码，手机或者邮箱）
     *
     * @param user
     * @param pwd0       原密码
     * @param securityQu 密保问题
     * @param securityAn 密保问题答案
     */
    public String modify_userinfo(String user, String pwd0, String securityQu, String securityAn) {

        // Shares "ua" and "userpwd0" with the ten-argument overload but swaps the profile fields
        // for "securityQu" and "securityAn".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ua", user);
            jsonObj.put("userpwd0", pwd0);
            jsonObj.put("securityQu", securityQu);
            jsonObj.put("securityAn", securityAn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ULog.v(TAG, "--------->" + user);
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 获取微信分享的url
     *
     * @param user
     */
    public String WeChatShareUrl(String user) {
        // The argument is sent under "url".
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("url", user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * 获取手机是否注册
     *
     * @param user
     */
    public String isRegisterPhone(String user) {
        // The argument is sent under "phone"; the reply goes through boolean_phoneregis_response.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("phone", user);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode_decode.encode(jsonObj.toString());
    }

    /**
     * Logs the decoded text as JSON before parsing. Only JSONException is caught here, while the
     * other parsers in this class catch Exception.
     */
    public MessageInfo response_base(String response) {
        String jsonStr = encode_decode.decode(response);
        Logger.json(jsonStr);
        MessageInfo msg = new MessageInfo();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            msg.setErrCode(obj.getString("re"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Fills the MessageInfo in stages. It reads "re" and "oldtoken" with optString, so missing
     * keys give "". It then publishes "stype" to the application and refreshes the cloud-record
     * table in its own try block. After that it stores "slist" in Constants and parses "dlist"
     * into bean1 and "uinfo" into bean2. A failure in the cloud-record step does not stop the
     * later steps. A missing required device field does stop them, leaving bean1 and bean2 unset.
     */
    public MessageInfo user_login_response(String response) {

        String jsonStr = encode_decode.decode(response);
        MessageInfo msg = new MessageInfo();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            msg.setErrCode(obj.optString("re"));
            msg.setOldClientToken(obj.optString("oldtoken"));
            String stype433s = getsonTarget(obj, "stype");
            GlnkApplication.getApp().setTypes433(stype433s);

            //云录
            try {
                // The table is dropped and refilled only when the parsed list is non-empty, so an
                // absent or empty "stodevlist" keeps the rows already stored. The finally block
                // closes the database whether or not saving failed.
                DbUtils db = DbUtils.create(GlnkApplication.getApp().getApplicationContext());
                try {
                    ArrayList<CloudRecordDevice> list = getCloudRecordDeviceInfoList(obj);
                    if (list != null && !list.isEmpty()) {
                        db.dropTable(CloudRecordDevice.class);
                        db.saveAll(list);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                } finally {
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String slist433 = getsonTarget(obj, "slist");
            Constants.list433s = slist433;

            // getArrayTarget gives an empty array when "dlist" is missing, so bean1 becomes an
            // empty list rather than staying unset.
            JSONArray array = getArrayTarget(obj, "dlist");
            List<DeviceInfo> reList = new ArrayList<DeviceInfo>();
            for (int i = 0; i < array.length(); i++) {
                DeviceInfo info = new DeviceInfo();
                // Each of these fields is read with getString, so one entry without, for example,
                // "gidtype" throws. That aborts the whole parse, and neither bean1 nor bean2 is
                // set.
                info.setDid(array.getJSONObject(i).getString("did"));
                info.setDevno(array.getJSONObject(i).getString("devno"));
                info.setDevname(array.getJSONObject(i).getString("devname"));
                info.setDevuser(array.getJSONObject(i).getString("devuser"));
                info.setDevpwd(array.getJSONObject(i).getString("devpwd"));
                info.setChanums(array.getJSONObject(i).getString("chanums"));
                info.setPushflag(array.getJSONObject(i).getString("pushflag"));
                info.setShareflag(array.getJSONObject(i).getString("shareflag"));
                info.setTalkflag(array.getJSONObject(i).getString("talkflag"));
                info.setVoiceflag(array.getJSONObject(i).getString("voiceflag"));
                info.setPubflag(array.getJSONObject(i).getString("pubflag"));
                info.setRecflag(array.getJSONObject(i).getString("recflag"));
                info.setComid(array.getJSONObject(i).getString("comid"));
                info.setGwflag(array.getJSONObject(i).getString("gwflag"));
                info.setOwnerflag(array.getJSONObject(i).getString("ownerflag"));
                info.setGidtype(array.getJSONObject(i).getString("gidtype"));

                // The remote-open fields are optional; entries without them get "".
                info.setOpenflag(array.getJSONObject(i).optString("openflag"));
                info.setOpenkey(array.getJSONObject(i).optString("openkey"));
                info.setOpenDelay(array.getJSONObject(i).optString("opendelay"));
                reList.add(info);
            }
            msg.setBean1(reList);
            User user = new User();

            // obj now points at the "uinfo" object. When "uinfo" is absent, get_JsonObject returns
            // an empty object, so every User field below becomes "".
            obj = get_JsonObject(obj, "uinfo");
            user.setRid(getsonTarget(obj, "rid"));
            user.setUserId(getsonTarget(obj, "userid"));
            user.setUserpwd(getsonTarget(obj, "userpwd"));
            user.setOpenid(getsonTarget(obj, "openid"));
            user.setNickname(getsonTarget(obj, "nickname"));
            user.setSex(getsonTarget(obj, "sex"));
            user.setProvince(getsonTarget(obj, "province"));
            user.setCity(getsonTarget(obj, "city"));
            user.setCountry(getsonTarget(obj, "country"));
            user.setHeadimgurl(getsonTarget(obj, "headimgurl"));

            msg.setBean2(user);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Third-party login replies have the same layout, so they share the parser and its side
     * effects on shared state and the local database.
     */
    public MessageInfo user_login_third_response(String response) {
        return user_login_response(response);
    }

    /**
     * devid goes into bean1 and comid into bean2 as strings; all three values are read with
     * optString, so missing keys give "".
     */
    public MessageInfo device_add_response(String response) {
        String jsonStr = encode_decode.decode(response);
        MessageInfo msg = new MessageInfo();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            msg.setErrCode(getsonTarget(obj, "re"));
            msg.setBean1(getsonTarget(obj, "devid"));
            msg.setBean2(getsonTarget(obj, "comid"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * The shared parser for replies that only carry "re"; the other delegating *_response methods
     * use it. The decoded text is logged at verbose level first.
     */
    public MessageInfo device_edit_response(String response) {
        String jsonStr = encode_decode.decode(response);
        ULog.v(TAG, "result====" + jsonStr);
        MessageInfo msg = new MessageInfo();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            msg.setErrCode(obj.getString("re"));
        } catch (Exception e) {
            e.printStackTrace();

        }
        return msg;
    }

    /**
     * Device deletion replies carry only "re".
     */
    public MessageInfo device_del_response(String response) {
        return device_edit_response(response);
    }

    public MessageInfo apply_sharedevice_response(String response) {
        return device_edit_response(response);
    }

    public MessageInfo edit_sharedevice_response(String response) {
        return device_edit_response(response);
    }

    public MessageInfo cancel_sharedevice_response(String response) {
        return device_edit_response(response);
    }

    public MessageInfo login_out_response(String response) {
        return device_edit_response(response);
    }

    public MessageInfo firsttime_login_response(String response) {
        return device_edit_response(response);
    }

    public MessageInfo forgetpawd_email_response(String response) {
        return device_edit_response(response);
    }

    /**
     * Reads "re" and then "up" with getString. If "up" is missing, the error code is already set
     * but bean1 stays unset.
     */
    public MessageInfo forgetpawd_phone_response(String response) {
        String jsonStr = encode_decode.decode(response);
        MessageInfo msg = new MessageInfo();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            msg.setErrCode(obj.getString("re"));
            msg.setBean1(obj.getString("up"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public MessageInfo boolean_cancelshare_response(String response) {
        return device_edit_response(response);
    }

    public MessageInfo boolean_online_response(String response) {
        return device_edit_response(response);
    }

    /**
     * Builds the parent type, collects its children from "son", and stores both in a
     * MediaTypeList2 as bean2 before reading "vlist". A missing key inside "vlist" therefore
     * leaves bean2 set and bean1 unset. The device number is read from the key "denvo".
     */
    public MessageInfo get_mediatype_response(String response) {
        String jsonStr = encode_decode.decode(response);
        MessageInfo msg = new MessageInfo();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            msg.setErrCode(obj.getString("re"));
            MediaTypeList p = new MediaTypeList();
            p.setParentid(obj.getString("parentid"));
            p.setTypeid(obj.getString("typeid"));
            p.setTypename(obj.getString("typename"));
            p.setIcon(obj.getString("icon"));
            JSONArray array = obj.getJSONArray("son");
            List<MediaTypeList> list = new ArrayList<MediaTypeList>();
            for (int i = 0; i < array.length(); i++) {
                MediaTypeList t = new MediaTypeList();
                JSONObject son = array.getJSONObject(i);
                t.setParentid(son.getString("parentid"));
                t.setTypeid(son.getString("typeid"));
                t.setTypename(son.getString("typename"));
                t.setIcon(son.getString("icon"));
                list.add(t);
            }
            MediaTypeList2 p2 = new MediaTypeList2();
            p2.setmTlist(p);
            p2.setList(list);
            msg.setBean2(p2);
            JSONObject vlist = obj.getJSONObject("vlist");
            MediaList media = new MediaList();
            media.setTypeid(vlist.getString("typeid"));
            media.setRid(vlist.getString("rid"));
            media.setDevno(vlist.getString("denvo"));
            media.setDevname(vlist.getString("devname"));
            media.setDevuser(vlist.getString("devuser"));
            media.setDevpwd(vlist.getString("devpwd"));
            media.setChanums(vlist.getString("chanums"));
            media.setDevgps(vlist.getString("devgps"));
            media.setDevplace(vlist.getString("devplace"));
            media.setDescripiton(vlist.getString("descripiton"));
            media.setActivities(vlist.getString("activities"));
            media.setShowflag(vlist.getString("showflag"));
            media.setImgurl(vlist.getString("imgurl"));
            media.setContentid(vlist.getString("contentid"));
            msg.setBean1(media);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Reads "vlist" as a single object with the same field mapping as get_mediatype_response,
     * including "denvo"; decodeArroundDevices reads "vlist" as an array instead.
     */
    public MessageInfo get_medialist_response(String response) {
        String jsonStr = encode_decode.decode(response);
        MessageInfo msg = new MessageInfo();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            msg.setErrCode(obj.getString("re"));
            JSONObject vlist = obj.getJSONObject("vlist");
            MediaList media = new MediaList();
            media.setTypeid(vlist.getString("typeid"));
            media.setRid(vlist.getString("rid"));
            media.setDevno(vlist.getString("denvo"));
            media.setDevname(vlist.getString("devname"));
            media.setDevuser(vlist.getString("devuser"));
            media.setDevpwd(vlist.getString("devpwd"));
            media.setChanums(vlist.getString("chanums"));
            media.setDevgps(vlist.getString("devgps"));
            media.setDevplace(vlist.getString("devplace"));
            media.setDescripiton(vlist.getString("descripiton"));
            media.setActivities(vlist.getString("activities"));
            media.setShowflag(vlist.getString("showflag"));
            media.setImgurl(vlist.getString("imgurl"));
            media.setContentid(vlist.getString("contentid"));
            msg.setBean1(media);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * "alist" is read as one object, so bean1 holds a single AdList.
     */
    public MessageInfo get_adlist_response(String response) {
        String jsonStr = encode_decode.decode(response);
        MessageInfo msg = new MessageInfo();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            msg.setErrCode(obj.getString("re"));
            JSONObject alist = obj.getJSONObject("alist");
            AdList list = new AdList();
            list.setAdid(alist.getString("adid"));
            list.setTitle(alist.getString("title"));
            list.setContent(alist.getString("content"));
            list.setAdtype(alist.getString("adtype"));
            list.setAddtime(alist.getString("addtime"));
            msg.setBean1(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * "mlist" is read as one object, so bean1 holds a single InfoList.
     */
    public MessageInfo get_infolist_response(String reponse) {
        String jsonStr = encode_decode.decode(reponse);
        MessageInfo msg = new MessageInfo();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            msg.setErrCode(obj.getString("re"));
            JSONObject mlist = obj.getJSONObject("mlist");
            InfoList list = new InfoList();
            list.setMid(mlist.getString("mid"));
            list.setTitle(mlist.getString("title"));
            list.setContent(mlist.getString("content"));
            list.setContentid(mlist.getString("contentid"));
            list.setAddtime(mlist.getString("addtime"));
            msg.setBean1(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public MessageInfo comment_response(String response) {
        return device_edit_response(response);
    }

    /**
     * Uses decode2 to match the encode2 that open_close_alarm and patch_manual_alarm use.
     */
    public MessageInfo openorclose_warning_response(String response) {
        String jsonStr = encode_decode.decode2(response);
        ULog.v(TAG, "jsonStr:--->" + jsonStr);
        MessageInfo msg = new MessageInfo();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            msg.setErrCode(obj.getString("re"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Unlike user_login_response, this also copies "stoken". All fields come from optString,
     * directly or through getsonTarget, so missing ones become "".
     */
    public MessageInfo get_userInfo_response(String response) {
        String jsonStr = encode_decode.decode(response);
        MessageInfo msg = new MessageInfo();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            msg.setErrCode(obj.getString("re"));
            obj = get_JsonObject(obj, "uinfo");
            User user = new User();
            user.setRid(obj.optString("rid"));
            user.setUserId(obj.optString("userid"));
            user.setUserpwd(obj.optString("userpwd"));
            user.setOpenid(getsonTarget(obj, "openid"));
            user.setNickname(getsonTarget(obj, "nickname"));
            user.setSex(getsonTarget(obj, "sex"));
            user.setProvince(getsonTarget(obj, "province"));
            user.setCity(getsonTarget(obj, "city"));
            user.setCountry(getsonTarget(obj, "country"));
            user.setStoken(getsonTarget(obj, "stoken"));
            user.setHeadimgurl(getsonTarget(obj, "headimgurl"));
            msg.setBean1(user);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return msg;
    }

    public MessageInfo edit_userinfo_response(String response) {
        return device_edit_response(response);
    }

    /**
     * Phone registration replies carry only "re".
     */
    public MessageInfo boolean_phoneregis_response(String response) {
        return device_edit_response(response);
    }

    /**
     * 获取指定json字段内容
     *
     * @param jsonObject
     * @param key
     */
    public String getsonTarget(JSONObject jsonObject, String key) {
        // optString already returns "" for a missing key; the catch also turns a null jsonObject
        // into "".
        try {
            return jsonObject.optString(key);
        } catch (Exception e) {
        }
        return "";

    }

    // 遍历指定json字段

    public JSONArray getArrayTarget(JSONObject jsonObject, String key) {
        // Starts from an empty array, so a missing key, a value that isn't an array, or a null
        // object all give an empty array rather than null.
        JSONArray jsonArr = new JSONArray();
        try {
            jsonArr = jsonObject.getJSONArray(key);
        } catch (Exception e) {
        }
        return jsonArr;
    }

    public JSONObject get_JsonObject(JSONObject jsonObject, String key) {
        // Returns an empty object instead of null for the same failure cases as getArrayTarget, so
        // callers can keep reading fields from it.
        JSONObject object = new JSONObject();
        try {
            object = jsonObject.getJSONObject(key);
        } catch (Exception e) {
        }
        return object;
    }

//解析云录设备信息
public ArrayList<CloudRecordDevice> getCloudRecordDeviceInfoList(JSONObject jsonObject){
    // "stodevlist" is an object whose values are arrays. The keys themselves are ignored and all
    // entries are merged into one list, in key-iteration order. For example,
    // {"a":[d1,d2],"b":[d3]} gives three devices. The try block sits inside the loop, so a
    // non-array value skips only that key.
    ArrayList<CloudRecordDevice> tempList = new ArrayList<CloudRecordDevice>();

    JSONObject jsonObject1 = jsonObject.optJSONObject("stodevlist");
    if (jsonObject1 == null)
        return tempList;

    Iterator<String> iterator = jsonObject1.keys();
    while(iterator.hasNext()){
        try {
            JSONArray j = jsonObject1.getJSONArray(iterator.next());
            int len = j.length();
            for(int i = 0;i<len;i++){
                JSONObject jb = j.getJSONObject(i);

                CloudRecordDevice device = new CloudRecordDevice();
                device.setRid(jb.optString("rid"));
                device.setDevno(jb.optString("devno"));
                device.setStoragerid(jb.optString("storagerid"));
                device.setRentrid(jb.optString("rentrid"));
                device.setRegtime(jb.optString("regtime"));
                device.setExptimeString(jb.optString("exptime"));
                device.setDsize(jb.optString("dsize"));
                device.setStatus(jb.optString("status"));
                device.setOptype(jb.optString("optype"));
                device.setTargettype(jb.optString("targettype"));
                device.setStorageName(jb.optString("storagename"));
                device.setDays(jb.optString("days"));
                device.setMsgId(jb.optString("msgid"));
                tempList.add(device);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    return tempList;
}

    /**
     * A missing "stoservices" array is caught and gives an empty list. Each raw entry is also
     * handed to returnCodeResolve.saveCloudRentInfos right after its CloudCombo is added.
     */
    public ArrayList<CloudCombo> getCloudCombos(JSONObject jsonObject){
        ArrayList<CloudCombo> cloudRentInfoList = new ArrayList<CloudCombo>();
        try {
            JSONArray array = jsonObject.getJSONArray("stoservices");
            int len = array.length();
            for (int i=0;i<len;i++){
                JSONObject jb = array.getJSONObject(i);
                CloudCombo tempInfo = new CloudCombo();
                tempInfo.setRid(jb.optString("rid"));
                tempInfo.setName(jb.optString("name"));
                tempInfo.setDmaxSize(jb.optString("dmaxsize"));
                tempInfo.setRecordDays(jb.optString("recorddays"));
                tempInfo.setDescription(jb.optString("description"));
                cloudRentInfoList.add(tempInfo);

                returnCodeResolve.saveCloudRentInfos(jb);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cloudRentInfoList;
    }
//解析所以套餐信息
public ArrayList<CloudRentInfo> getCloudRentInfos(JSONObject jsonObject){
    // A missing "storents" array gives an empty list; the list is sized in advance to match the
    // array.
    ArrayList<CloudRentInfo> cloudRentInfoList = new ArrayList<CloudRentInfo>();
    try {
        JSONArray array = jsonObject.getJSONArray("storents");
        int len = array.length();
        cloudRentInfoList.ensureCapacity(len);
        for (int i=0;i<len;i++){
            JSONObject jb = array.getJSONObject(i);
            CloudRentInfo tempInfo = new CloudRentInfo();
            tempInfo.setRid(jb.optString("rid"));
            tempInfo.setName(jb.optString("name"));
            tempInfo.setStoragerid(jb.optString("storagerid"));
            tempInfo.setRent(jb.optString("rent"));
            tempInfo.setRenttype(jb.optString("renttype"));
            tempInfo.setDescription(jb.optString("description"));
            cloudRentInfoList.add(tempInfo);
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
    return cloudRentInfoList;
}



    /**
     * 获取433智能开关
     *
     * @param json
     */
    public List<SmartSwithWifiDevice> get_smartdevice_info(String json) {
        // isNull is true for a missing key as well as a JSON null, and both give an empty list.
        // The reply uses "switch", "duser" and "dpwd" as its keys.
        List<SmartSwithWifiDevice> List = new ArrayList<SmartSwithWifiDevice>();
        String jsonStr = encode_decode.decode(json);
        ULog.d(TAG, jsonStr);
        try {
            JSONObject obj = new JSONObject(jsonStr);
            if (!obj.isNull("smartlist")) {

                JSONArray array = obj.getJSONArray("smartlist");
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject smartObj = array.getJSONObject(i);
                    SmartSwithWifiDevice wifiDevice = new SmartSwithWifiDevice();
                    wifiDevice.setDevname(smartObj.optString("devname"));
                    wifiDevice.setDid(smartObj.optString("did"));
                    wifiDevice.setDevno(smartObj.optString("devno"));
                    wifiDevice.setStrDtype(smartObj.optString("dtype"));
                    wifiDevice.setStrSwitch(smartObj.optString("switch"));
                    wifiDevice.setDevuser(smartObj.optString("duser"));
                    wifiDevice.setDevpwd(smartObj.optString("dpwd"));
                    List.add(wifiDevice);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return List;
    }


    /**
     * 得到一个json对象
     *
     * @param keys   与value的长度应该要一致的，一一对应
     * @param values
     * @return JsonObject
     */
    public JSONObject create(String[] keys, String[] values) {
        // Null arrays return null here, whereas gen_jsonobject_bykeys throws. The result is an
        // unencoded JSONObject, not a string.
        if (keys == null || values == null) {
            return null;
        }
        if (keys.length != values.length) {
            throw new IllegalArgumentException("check keys and values length !");
        }
        JSONObject obj = new JSONObject();
        try {
            int len = keys.length;
            for (int i = 0; i < len; i++) {
                obj.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Static, so it can be called without the singleton; text that can't be parsed gives null.
     */
    public static JSONObject castStringToJson(String json) {
        JSONObject resultJson = null;
        try {
            resultJson = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson;
    }


    /**
     * 获取解码后json中指定字段
     */
    public String getString(String response, String paramString) {
        // Returns "" when the key is absent and null when the decoded text isn't valid JSON.
        String jsonStr = encode_decode.decode(response);
        String type = null;
        try {
            JSONObject obj = new JSONObject(jsonStr);
            type = obj.optString(paramString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Gives callers the raw decoded reply, for example to pass to decodeArroundDevices, which does
     * not decode on its own.
     */
    public String getDecodeString(String response) {
        return encode_decode.decode(response);
    }

    /**
     * The verify code is turned into text with String.valueOf before it is sent as "flag"; null is
     * returned if building the object throws.
     */
    public String getVerifyCodeJson(IRegistCodeModel model) {
        try {
            JSONObject object = new JSONObject();
            object.put("ua", model.getUserName());
            object.put("plang", model.getLanguageType());
            object.put("flag", String.valueOf(model.getVerifyCode()));
            return encode_decode.encode(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取注册时提交的json字符串
     */
    public String getRegisteredJson(IRegisteredModle model) {
        // Unlike user_register, the token, phone type and language all come from the model, and
        // the security question and answer are added.
        try {
            JSONObject object = new JSONObject();
            object.put("ua", model.getUser());
            object.put("up", model.getPwd());
            object.put("token", model.getToken());
            object.put("ptype", model.getPhoneType());
            object.put("plang", model.getlanguageType());
            object.put("securityQu", model.getSecurityQu());
            object.put("securityAn", model.getSecurityAn());
            return encode_decode.encode(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取对新设备的json
     */
    public String getAroundJSONData() {
        // Sends a fixed "tid"; the reply, once decoded, is meant for decodeArroundDevices.
        try {
            JSONObject object = new JSONObject();
            object.put("tid", "9999");
            return encode_decode.encode(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects text that has already been decoded. It returns null, not an empty list, when "vlist"
     * is missing or empty or the text can't be parsed, so callers must check for null. One object
     * inside "vlist" gives a list of one.
     */
    public ArrayList<AroundDeviceInfo> decodeArroundDevices(String json) {
        ArrayList<AroundDeviceInfo> arroundDevices = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.optJSONArray("vlist");
            if (array != null && array.length() > 0) {
                arroundDevices = new ArrayList<AroundDeviceInfo>();
                arroundDevices.ensureCapacity(array.length());
                for (int i = 0, count = array.length(); i < count; i++) {
                    AroundDeviceInfo info = new AroundDeviceInfo();
                    JSONObject obj = array.getJSONObject(i);
                    info.setTypeId(obj.optString("typeid"));
                    info.setRid(obj.optString("rid"));
                    info.setDevno(obj.optString("devno"));
                    info.setDevname(obj.optString("devname"));
                    info.setDevuser(obj.optString("devuser"));
                    info.setDevpwd(obj.optString("devpwd"));
                    info.setChanums(obj.optString("chanums"));
                    info.setDevgps(obj.optString("devgps"));
                    info.setDevPlace(obj.optString("devplace"));
                    info.setActivities(obj.optString("activities"));
                    info.setShowFlag(obj.optString("showflag"));
                    info.setImgUrl(obj.optString("imgurl"));
                    info.setContentid(obj.optString("contentid"));
                    arroundDevices.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arroundDevices;
    }

    public MessageInfo global_live_response(String response) {
        return null;
    }
}
