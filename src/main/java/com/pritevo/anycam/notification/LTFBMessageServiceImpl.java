/*
 * Receives push payloads, classifies their text by its bracket and pipe layout into a
 * ServiceAlarmMessage, and turns alarms into stored AlarmMessage rows plus a notification, dialog
 * or MessageActivity launch. onLTFcmMessageReceived picks the payload text, AnalyticInformation
 * sends it to one of three parsers, and showNotification then re-splits the raw text itself.
 * showNotification also handles brace-wrapped command codes (forced logout, device info change),
 * filters alarms against the stored DeviceInfo rows, and picks a display path from login state,
 * video playback and foreground state. The fields meaasge, key and context carry state from the
 * receive callback into showNotification, so showNotification must run after them in the same
 * call. Static state in Constants (channel_id, listServer, credentials) and
 * GlnkApplication.HAS_LOGIN is read and written here.
 */
package com.pritevo.anycam.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.DialogActivity;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.activity.message.MessageActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.utils.BroadCastAction;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.ULog;
import com.pritevo.anycam.utils.UserInfo;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.jaldezo.ltfbapush.main.fcm.LTFBMessageService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LTFBMessageServiceImpl extends LTFBMessageService {
    public static final String NEW_ALARM_MESSAGE = "NewAlarmMessage";
    private String TAG = LTFBMessageServiceImpl.class.getSimpleName();
    /**
     * Parsed form of the latest payload; set by onLTFcmMessageReceived and read by
     * showNotification for the type code.
     */
    private ServiceAlarmMessage meaasge;
    /**
     * Reset on each showNotification call and set from GlnkPlayActivity.isPlaying in the non-433
     * branch; when true the alarm text is compact and is delivered by broadcast instead of a
     * notification.
     */
    private boolean isPlayingVod;
    /**
     * Context of the latest callback; isMessageActivityTop depends on it having been set first.
     */
    private Context context;
    /**
     * Payload key the content came from, "message_content" or the fallback "message";
     * showNotification stops after command handling when it is "message".
     */
    private String key;


    /**
     * Logs every key/value pair, takes the text under "message_content" or, if that is absent,
     * "message", and drops the payload when neither exists or parsing yields null.
     * IndexOutOfBoundsException covers both array and string index failures from the positional
     * parsing in showNotification, so a malformed payload is logged rather than escaping the
     * callback.
     */
    @Override
    protected void onLTFcmMessageReceived(Context context, Map<String, String> s) {
        this.context = context;
        for (String s1 : s.keySet()) {
            ULog.d(TAG, "key=" + s1);
            ULog.d(TAG, "value=" + s.get(s1));
        }
        String content =  s.get("message_content");
        key = "message_content";
        if(content == null) {
            content = s.get("message");
            key = "message";
        }
        if (content == null) {
            return;
        } else {
            //解析
            meaasge = AnalyticInformation(content);
            if (meaasge == null) {
                ULog.i("", "meaasge is null");
            } else {
                try {
                    showNotification(content, context);
                } catch (IndexOutOfBoundsException ignored) {
                    ULog.e(TAG, ignored.toString());
                }
            }
        }
    }

    /**
     * Chooses a parser from the text's shape, checked in this order: a leading "[" means the
     * all-bracket format (alarm type 0), a trailing "]" the pipe-prefixed device format (type 1),
     * a leading "{" a command wrapper kept only as raw text with no alarm type, and anything else
     * the five-field prompt format (type 2). Each parser returns null when too few fields are
     * present.
     */
    private ServiceAlarmMessage AnalyticInformation(String content) {
        ServiceAlarmMessage meaasge = null;
        if (content.startsWith("[")) {
            meaasge = show433Notification(content);
        } else if (content.endsWith("]")) {
            meaasge = showDeviceNotification(content);
        } else if (content.startsWith("{")) {
            meaasge = new ServiceAlarmMessage();
            meaasge.setOrgAlarmInfo(content);
        } else {
            meaasge = showPromptNotification(content);
        }
        return meaasge;
    }

    /**
     * Parses device alarms made of pipe fields followed by bracketed fields into ten positional
     * fields.
     */
    private ServiceAlarmMessage showDeviceNotification(String content) {
        // [company|gid|channelNo|type|confidence|certificate|名字？|实际通道|警报类型|时间]顺序
        String normalized = content.replace("]|[", "|").replace("][", "|").replace("[", "|").replace("]", "");
        String[] s = normalized.split("\\|");
        // Fewer than ten parts returns null, which onLTFcmMessageReceived logs before stopping.
        if (s.length < 10) {
            return null;
        }
        String co = s[0];
        String gid = s[1];
        String tc = s[3];
        String c = s[5];
        String n = s[6];
        String channelNo = s[7];
        String alarmTypeName = s[8];
        String alarmTime = s[9];
        ServiceAlarmMessage meaasge = new ServiceAlarmMessage();
        meaasge.setOrgAlarmInfo(content);
        meaasge.setAlarmType(1);
        // Display text puts each field on its own line after a leading newline.
        meaasge.setAlarminfo("\n" + "name:" + n + "\n" + "channel:" + channelNo + "\n" + "alarmtype :" + alarmTypeName + "\n" + "alarmtime:" + alarmTime);
        meaasge.setCompanyID(co);
        meaasge.setGid(gid);
        meaasge.setTypeCode(tc);
        meaasge.setCertificate(c);
        meaasge.setDeviceName(n);
        meaasge.setChannelId(channelNo);
        meaasge.setTypeName(alarmTypeName);
        meaasge.setAlarmTime(alarmTime);
        return meaasge;
    }

    /**
     * Parses the all-bracket format shown in the sample below into six positional fields: name,
     * channel, alarm type, time, sensor name and gateway id.
     */
    private ServiceAlarmMessage show433Notification(String content) {
        //[aaaaaaaaaaaaaaaa]|[0]|[PIR]|[201003193100]|[abc]|[bbbbbbbbbbbbbbbb]
        String normalized = content.replace("]|[", "|").replace("][", "|").replace("[", "").replace("]", "");
        String[] s = normalized.split("\\|");
        // Fewer than six parts returns null.
        if (s.length < 6) {
            return null;
        }
        String n = s[0];
        String channelNo = s[1];
        String alarmTypeName = s[2];
        String alarmTime = s[3];
        String sn = s[4];
        String gid = s[5];
        ServiceAlarmMessage meaasge = new ServiceAlarmMessage();
        meaasge.setAlarmType(0);
        meaasge.setOrgAlarmInfo(content);
        meaasge.setAlarminfo("\n" + "name:" + n + "\n" + "channel:" + channelNo + "\n" + "alarmtype :" + alarmTypeName + "\n"
                + "alarmtime:" + alarmTime);
        meaasge.setDeviceName(n);
        meaasge.setChannelId(channelNo);
        meaasge.setTypeName(alarmTypeName);
        meaasge.setAlarmTime(alarmTime);
        meaasge.setSensorName(sn);
        meaasge.setGatewayId(gid);
        return meaasge;
    }

    /**
     * Splits on pipes with no bracket handling; at least five fields are required and any beyond
     * the fifth are ignored.
     */
    private ServiceAlarmMessage showPromptNotification(String content) {
        String[] s = content.split("\\|");
        if (s.length < 5) {
            return null;
        }
        String token = s[0];
        String ptype = s[1];
        String message = s[2];
        String remark = s[3];
        String pemname = s[4];
        ServiceAlarmMessage meaasge = new ServiceAlarmMessage();
        meaasge.setAlarmType(2);
        meaasge.setOrgAlarmInfo(content);
        meaasge.setAlarminfo("\n" + "token:" + token + "\n" + "ptype:" + ptype + "\n" + "message :" + message + "\n"
                + "remark:" + remark + "\n" + "pemname:" + pemname);
        meaasge.setToken(token);
        meaasge.setPtype(ptype);
        meaasge.setMessage(message);
        meaasge.setRemark(remark);
        meaasge.setPemname(pemname);
        return meaasge;
    }

    /**
     * Compares the class name of the top activity in the first task returned by ActivityManager
     * with MessageActivity; it reads the context field, so it relies on showNotification having
     * set it.
     */
    private boolean isMessageActivityTop() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String cls = manager.getRunningTasks(1).get(0).topActivity.getClassName();
        return cls.equals(MessageActivity.class.getName());
    }

    /**
     * Reports true unless this app's package is found in the foreground, so an empty process list
     * counts as background.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isInBackground = true;
        // From API 22 up, scans running processes with foreground importance and checks each one's
        // package list for this app's package name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] activeProcesses = processInfo.pkgList;
                    for (String activeProcess : activeProcesses) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // On API 21 and below, inspects only the package of the top activity in the most
            // recent task.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }

    /**
     * Loads the device id, user account, saved language (default "2" from "share_file") and a
     * fixed system id into the push singleton before asking it to cancel push for the account's
     * devices; both callbacks only log.
     */
    public void pushLogout() {
        LTFBAPushService ltfbaPushService = LTFBAPushService.getSingleton();
        ltfbaPushService.setLTImeiToken(GlnkApplication.IMEI);
        ltfbaPushService.setUserAccount(Constants.userName);
        String lang = getSharedPreferences("share_file", MODE_PRIVATE).getString("language", "2");
        ltfbaPushService.setPhoneLang(lang);
        ltfbaPushService.setLtSystemID("fermaxausIP");
        ltfbaPushService.cancelDevicesPushService(this, new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String code, String msg) {
                ULog.i(TAG, "onFailure code:" + code + "    msg:" + msg);
            }

            @Override
            public void onLTFBACallbackSuccess(String result) {
                ULog.i(TAG, "result:" + result);
            }
        });
    }

    /**
     * Does the main delivery work for a parsed payload. It handles brace-wrapped command codes,
     * then re-splits the alarm text on "]" itself instead of reading the parsed message's fields,
     * resolves the device from the local database, and shows the alarm. Index errors from that
     * positional parsing propagate to onLTFcmMessageReceived.
     */
    private void showNotification(String content, Context context) throws ArrayIndexOutOfBoundsException {
        this.context = context;
        ArrayList<String> strings = UserInfo.getLastUser(this);
        // No notification is shown when the first entry of the last remembered user is empty.
        if (TextUtils.isEmpty(strings.get(0))) {
            return;
        }
        DbUtils db = null;
        // Reset here because the field outlives each push.
        isPlayingVod = false;
        if (content.contains("{")) {
            // Brace-wrapped text carries pipe fields whose last field is a command code: for
            // "{hello|x|4}", info is "hello", the code is "4", and content becomes "hello|x|4" for
            // the rest of the method.
            String inner = content.substring(content.indexOf("{") + 1, content.indexOf("}"));
            String[] parts = inner.split("\\|");
            String info = parts[0];
            content = inner;
            String loginout = parts[parts.length - 1];
            // Code "3" forces a logout, except in debug builds. Local credentials and login state
            // are cleared first, the logout request is posted, and the server reply triggers push
            // cancellation, activity shutdown and a fresh WelcomeActivity.
            if (loginout.equals("3")) {
                if (Constants.isApkInDebug(context)) {
                    return;
                }
                SharedPreferences preferences = context.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isFirstIn", true);
                editor.commit();
                // Captured before Constants.userName is nulled on the next lines, because the
                // logout request is built from it.
                String loginOutUser = Constants.userName;
                Constants.USER_NAME = "";
                Constants.userName = null;
                Constants.passWord = null;
                UserInfo.saveLastUser("", "", context);
                GlnkApplication.HAS_LOGIN = false;
                UserInfo.saveLoginState(false, context);
                String url = JsonGenerator.getInstance().login_out_system2(loginOutUser);
                // The callback acts on any reply; the json text is not inspected.
                HttpUtil.getInstance().post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGOUT), url, new HttpUtil.IGetHttpResult() {
                    @Override
                    public void onGetHttpResult(String json) {
                        logout();
                        Constants.setLoginOut(context, true);
                        ExitApplication.getInstance().exit();
                        Intent intent = new Intent();
                        intent.setClass(context, WelcomeActivity.class);
                        intent.putExtra("logout", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                // Sent right after posting, without waiting for the HTTP reply.
                Intent broadcast = new Intent(BroadCastAction.loginout);
                context.sendBroadcast(broadcast);
            } else if (TextUtils.equals(loginout, "4")) {
                if (isAppInBackground(context)) {
                    // From API 28 in the background, a high-priority notification on channel
                    // "1000" with a full-screen intent carries the dialog.
                    if (Build.VERSION.SDK_INT >= 28) {

                        int tmpMessageId = Constants.channel_id;
                        NotificationManager manager = context.getSystemService(NotificationManager.class);
                        NotificationChannel channel = getMessageChannel();
                        //创建通道
                        manager.createNotificationChannel(channel);
                        tmpMessageId = Constants.channel_id;
                        Intent it = null;
                        PendingIntent pendingIntent = null;
                        it = new Intent(context, DialogActivity.class);
                        it.putExtra("content", info);
                        it.putExtra("channel_id", tmpMessageId);
                        it.putExtra("needSound", true);
                        it.putExtra("action", "actionDeviceInfoChange");
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Using info as the action makes intents with different texts distinct
                        // PendingIntents under the same request code 1. A repeated text reuses one
                        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras.
                        it.setAction(info.toString());
                        //参数2:请求码
                        pendingIntent = PendingIntent.getActivity(this, 1, it, PendingIntent.FLAG_UPDATE_CURRENT);
                        // On API 28 the PendingIntent is also fired at once so the dialog opens
                        // immediately. From API 29 on, where the platform limits activity starts
                        // from the background, only the full-screen intent is used.
                        if (Build.VERSION.SDK_INT < 29) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                        // Targets channel "1000" created just above; CATEGORY_CALL plus the
                        // full-screen intent lets the system present the dialog as an urgent
                        // alert.
                        Notification n = new NotificationCompat.Builder(this, "1000")
                                .setSmallIcon(R.drawable.soft_icon)
                                .setContentTitle(getResources().getString(R.string.soft_name))
                                .setContentText(info)
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setCategory(Notification.CATEGORY_CALL)
                                .setVisibility(Notification.VISIBILITY_PUBLIC)
                                .setFullScreenIntent(pendingIntent, true)
                                .build();
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(tmpMessageId, n);
                        // Constants.channel_id is the shared notification id counter; reading it
                        // before posting and bumping it after keeps each notification from
                        // replacing the previous one.
                        Constants.channel_id = Constants.channel_id + 1;
                        return;
                    } else {
                        Intent it = new Intent(context, DialogActivity.class);
                        it.putExtra("content", info);
                        it.putExtra("action", "actionDeviceInfoChange");
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(it);
                        return;
                    }
                } else {
                    Intent it = new Intent(context, DialogActivity.class);
                    it.putExtra("content", info);
                    it.putExtra("action", "actionDeviceInfoChange");
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                    return;
                }
            }
        }
        // Payloads delivered under the fallback "message" key stop here, so they act only through
        // the command codes above.
        if (key.equals("message")) {
            return;
        }
        // Only the device parser sets a type code.
        String alarmTypeCode = meaasge.getTypeCode();
        StringBuilder warn = new StringBuilder();
        String channel;
        String serverId = "";

        // Splits on "]" and keeps the text after each piece's first "[", giving name, channel,
        // type and time at indexes 0 to 3 for both bracket formats.
        // "A|B|C|D|E|F[cam]|[1]|[PIR]|[T]" yields cam, 1, PIR, T, and the 433 sample yields a, 0,
        // PIR, T, abc, b. A piece without "[" is kept whole because indexOf returns -1 and the
        // substring starts at 0.
        String[] strin = content.split("]");
        String name = "";
        if (strin != null && strin.length > 0) {
            for (int i = 0; i < strin.length; i++) {
                strin[i] = strin[i].substring(strin[i].indexOf("[") + 1);
            }
        }
        // Fewer than four pieces throws here and ends the call in the caller's catch.
        String time = strin[3];
        // keeps the raw time when it cannot be formatted
        String New_time = time;
        String type;
        // A leading "[" marks the 433 format, whose gateway id at index 5 is the device number
        // matched below.
        if (content.startsWith("[")) {
            //433
            name = strin[0];
            channel = strin[1];
            time = strin[3];
            type = strin[2];
            serverId = strin[5];
            // Expects a 14-digit time: digits 0-3 year, 4-5 month, 6-7 day, 8-9 hour, 10-11
            // minute, 12-13 second, rendered as year-month-day, two spaces, then
            // hour:minute:second. A shorter string throws StringIndexOutOfBoundsException here,
            // and New_time keeps the raw value.
            try {
                final String year_new = time.substring(0, 4);
                final String month_new = time.substring(4, 6);
                final String day_new = time.substring(6, 8);
                final String hour_new = time.substring(8, 10);
                time = time.substring(10, 12);
                final String min_new = time;
                time = strin[3].substring(12, 14);
                final String sec_new = time;
                New_time = year_new + "-" + month_new + "-" + day_new + "  " + hour_new + ":" + min_new + ":" + sec_new;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 433 text lists the sensor name first, then type, time and the name from the payload,
            // separated by blank lines.
            warn.append(strin[4]);
            warn.append("\n\n");
            warn.append(type);
            warn.append("\n\n");
            warn.append(New_time);
            warn.append("\n\n");
            warn.append("from" + "  " + name);
        } else {
            name = strin[0];
            channel = strin[1];
            time = strin[3];
            type = strin[2];
            String aAlarmMsgCode = "";
            String caID = "";
            // The device number comes from the pipe fields before the first "["; index 1 (the gid)
            // is used, or an empty string when there are fewer than two fields.
            String[] alarm_time = content.substring(0, content.indexOf("[")).split("\\|");
            if (alarm_time != null && alarm_time.length >= 6) {
                aAlarmMsgCode = alarm_time[5];
                caID = aAlarmMsgCode;
            }
            if (alarm_time != null && alarm_time.length >= 2) {
                aAlarmMsgCode = alarm_time[1];
            } else {
                aAlarmMsgCode = "";
            }
            serverId = aAlarmMsgCode;

            String year = "";
            String month = "";
            String day = "";
            String hour = "";
            String min = "";
            String sec = "";
            try {
                year = time.substring(0, 4);
                month = time.substring(4, 6);
                day = time.substring(6, 8);
                hour = time.substring(8, 10);
                min = time.substring(10, 12);
                sec = time.substring(12, 14);
                New_time = year + "-" + month + "-" + day + "  " + hour + ":" + min + ":" + sec;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reloads every DeviceInfo row into the shared Constants.listServer; a DbException
            // leaves the previous list in place.
            db = DbUtils.create(context.getApplicationContext());
            try {
                Constants.listServer = db.findAll(DeviceInfo.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            String devName = "";
            int i = 1;
            // The alarm is dropped when no device number matches or when a matching device has
            // push flag "0". With several matches, the last one's name is used, and any "0" flag
            // stops the method at once.
            if (Constants.listServer != null && Constants.listServer.size() > 0) {

                for (DeviceInfo deviceInfo : Constants.listServer) {
                    if (deviceInfo.getDevno().equals(aAlarmMsgCode)) {

                        devName = deviceInfo.getDevname();
                        if (deviceInfo.getPushOpenFlag().equals("0")) {
                            return;
                        }
                        i = 0;
                    }
                }
            }
            if (i == 1) {
                return;
            }

            // Video playback state decides the text layout here and the delivery path further
            // down.
            if (GlnkPlayActivity.isPlaying) {
                isPlayingVod = true;
            }
            // During playback the text is compact, with single newlines and the device name first.
            if (isPlayingVod) {
                warn.append(devName);
                warn.append("\n");
                warn.append(New_time);
                warn.append("\n");
                warn.append(type);
            } else {
                warn.append(type);
                warn.append("\n\n");
                warn.append(New_time);
                warn.append("\n\n");
                warn.append("from" + "  " + devName);
            }
        }
        String alarmText = warn.toString();
        // Reloads the device list and repeats the match against serverId; for 433 alarms this is
        // the first check, so they too need a stored device whose push flag is not "0".
        db = DbUtils.create(context.getApplicationContext());
        try {
            Constants.listServer = db.findAll(DeviceInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        int i = 1;
        if (Constants.listServer != null && Constants.listServer.size() > 0) {

            for (DeviceInfo deviceInfo : Constants.listServer) {
                if (deviceInfo.getDevno().equals(serverId)) {

                    if (deviceInfo.getPushOpenFlag().equals("0")) {
                        return;
                    }
                    i = 0;
                }
            }
        }
        if (i == 1) {
            return;
        }

        //处理未登录情况显示
        if (!GlnkApplication.HAS_LOGIN) {
            // A false in-memory flag is refreshed from the saved login state before deciding.
            GlnkApplication.HAS_LOGIN = UserInfo.getLoginState(context);
        }
        // Logged-in delivery saves the alarm and then picks a display path. During playback it
        // broadcasts "com.pritevo.anycam.showdialog" with the text and message, and in the
        // background it posts through showAlarm. In the foreground it hands the alarm to
        // MessageActivity.
        if (GlnkApplication.HAS_LOGIN) {
            AlarmMessage text = new AlarmMessage(alarmText, name, channel, New_time, serverId, type, alarmTypeCode);
            try {
                db.save(text);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (isPlayingVod) {
                Intent mIntent = new Intent("com.pritevo.anycam.showdialog");
                mIntent.putExtra("showdialogcontent", alarmText);//往Intent中存入数据
                mIntent.putExtra("alarmMessage", text);//往Intent中存入数据
                context.sendBroadcast(mIntent);
            } else {
                //程序在后台
                if (isAppInBackground(context)) {
                    showAlarm(context, alarmText, text);
                } else {
                    if (MessageActivity.showMessage) {
                        // Reuses the live activity instance instead of starting a new one when
                        // MessageActivity already sits on top.
                        if (isMessageActivityTop()) {
                            MessageActivity.mInstance.initMessage(text, true);
                        } else {
                            Intent mIntent = new Intent(context, MessageActivity.class);
                            mIntent.putExtra("alarmMessage", text);
                            mIntent.putExtra("login", true);
                            mIntent.putExtra("pushType", "G");
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(mIntent);
                        }
                    } else {
                        Intent mIntent = new Intent(context, MessageActivity.class);
                        mIntent.putExtra("alarmMessage", text);
                        mIntent.putExtra("login", true);
                        mIntent.putExtra("pushType", "G");
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(mIntent);
                    }
                }
            }

        } else {
            // Without login, the alarm is still saved and shown when its device is in the stored
            // list. It uses the same background and foreground paths, but without the login and
            // pushType extras and with no playback broadcast.
            if (Constants.listServer != null) {
                boolean isExist = false;
                for (DeviceInfo deviceInfo : Constants.listServer) {
                    if (deviceInfo.getDevno().equals(serverId)) {
                        isExist = true;
                    }
                }
                if (isExist) {
                    AlarmMessage text = new AlarmMessage(alarmText, name, channel, New_time, serverId, type, alarmTypeCode);
                    try {
                        db.save(text);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (isAppInBackground(context)) {
                        showAlarm(context, alarmText, text);
                    } else {
                        if (MessageActivity.showMessage) {
                            if (isMessageActivityTop()) {
                                MessageActivity.mInstance.initMessage(text, true);
                            } else {
                                Intent mIntent = new Intent(context, MessageActivity.class);
                                mIntent.putExtra("alarmMessage", text);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(mIntent);
                            }
                        } else {
                            try {
                                Intent mIntent = new Intent(context, MessageActivity.class);
                                mIntent.putExtra("alarmMessage", text);
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(mIntent);
                            } catch (Exception e) {
                                // A failed activity start is reported with a long toast (duration
                                // 1) instead of propagating.
                                Toast.makeText(context, "MessageActivity fail", 1).show();
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * From API 28, posts a high-priority notification whose tap opens MessageActivity with the
     * alarm and passes needSound false. Below that, it starts MessageActivity directly with
     * needSound true.
     */
    private void showAlarm(Context context, String alarmText, AlarmMessage text) {
        if (Build.VERSION.SDK_INT >= 28) {
            int tmpMessageId = Constants.channel_id;
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            NotificationChannel channel;
            String channelId;
            // Type code "14" uses channel "1002" from getAlarm14Channel, and other alarms use
            // channel "1001". Creating a channel whose id already exists does not change its sound
            // or vibration, so edits to the channel builders do not reach channels already created
            // on a device.
            if (text == null || (text.getTypeCode() != null && text.getTypeCode().equals("14"))) {
                ULog.d(TAG, "showAlarm alarmMessageTest.getTypeCode() = " + text.getTypeCode());
                channel = getAlarm14Channel();
                channelId = "1002";
                //创建通道
                manager.createNotificationChannel(channel);
            } else {
                channel = getAlarmChannel();
                channelId = "1001";
                //创建通道
                manager.createNotificationChannel(channel);
            }
            tmpMessageId = Constants.channel_id;
            Intent it = null;
            PendingIntent pendingIntent = null;
            it = new Intent(this, MessageActivity.class);
            it.putExtra("alarmMessage", text);
            it.putExtra("login", true);
            it.putExtra("needSound", false);
            it.putExtra("channel_id", tmpMessageId);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // As on the dialog path, the action string keeps PendingIntents for different alarms
            // apart under the fixed request code 1.
            it.setAction(text.toString());

            //参数2:请求码
            pendingIntent = PendingIntent.getActivity(this, 1, it, PendingIntent.FLAG_UPDATE_CURRENT);

            // Tapping opens MessageActivity through setContentIntent; unlike the device-info path
            // there is no full-screen intent.
            Notification n = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.icon_notification_controlcam2_small)
                    .setContentTitle(getResources().getString(R.string.soft_name))
                    .setContentText(alarmText)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .build();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(tmpMessageId, n);
            // Advances the shared notification id so the next alarm posts alongside this one.
            Constants.channel_id = Constants.channel_id + 1;
        } else {
            ULog.d(TAG, " showNotification isAppInBackground <= 28  = ");
            Intent mIntent = new Intent(context, MessageActivity.class);
            mIntent.putExtra("alarmMessage", text);
            mIntent.putExtra("login", true);
            mIntent.putExtra("needSound", true);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mIntent);

        }
    }

    /**
     * Builds channel "1001", titled with R.string.motion, with notification-usage audio attributes
     * and a sound URI on this package. The vibration pattern {0, 500, 1000} means no delay, 500 ms
     * on, then 1000 ms off, and lock-screen content is public.
     */
    public NotificationChannel getAlarmChannel() {
        Uri sound = Uri.parse("android.resource://" + getPackageName() + "/2131558400");
        AudioAttributes att = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).
                setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
        ULog.d(TAG, " getAlarmChannel CHANNEL_ID = " + "1001");
        String name = getResources().getString(R.string.motion);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel("1001", name, importance);
        String description = "This is APP Notification Channel.";
        mChannel.setDescription(description);
        mChannel.enableLights(true);//设置通知出现时的闪灯(如果androi设备支持的话)
        mChannel.setSound(sound, att);
        mChannel.setShowBadge(true);
        mChannel.enableVibration(true);
        mChannel.setImportance(importance);
        mChannel.setVibrationPattern(new long[]{0, 500, 1000});
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mChannel.setBypassDnd(true);
        return mChannel;
    }

    /**
     * Same settings as channel "1001", but with id "1002", the ring_call title, alarm-usage audio
     * and its own sound URI; showAlarm picks it for type code "14".
     */
    public NotificationChannel getAlarm14Channel() {

        Uri sound = Uri.parse("android.resource://" + getPackageName() + "/2131558401");
        AudioAttributes att = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).
                setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
        String name = getResources().getString(R.string.ring_call);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel("1002", name, importance);
        String description = "This is APP Notification Channel.";
        mChannel.setDescription(description);
        mChannel.enableLights(true);//设置通知出现时的闪灯(如果androi设备支持的话)
        mChannel.setSound(sound, att);
        mChannel.setShowBadge(true);
        mChannel.enableVibration(true);
        mChannel.setImportance(importance);
        mChannel.setVibrationPattern(new long[]{0, 500, 1000});
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mChannel.setBypassDnd(true);
        return mChannel;
    }

    /**
     * Channel "1000" for device-info-change notifications, with alarm-usage audio, the
     * message_notification title and its own sound URI.
     */
    public NotificationChannel getMessageChannel() {
        Uri sound = Uri.parse("android.resource://" + getPackageName() + "/2131558404");
        AudioAttributes att = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
        String name = getResources().getString(R.string.message_notification);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel("1000", name, importance);
        String description = "This is APP Notification Channel.";
        mChannel.setDescription(description);
        mChannel.enableLights(true);//设置通知出现时的闪灯(如果androi设备支持的话)
        mChannel.setSound(sound, att);
        mChannel.setShowBadge(true);
        mChannel.enableVibration(true);
        mChannel.setImportance(importance);
        mChannel.setVibrationPattern(new long[]{0, 500, 1000});
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mChannel.setBypassDnd(true);
        return mChannel;
    }

    /**
     * Cancels push for the account's devices using whatever values the push singleton already
     * holds, unlike pushLogout, which sets them first; called from the forced-logout reply.
     */
    public void logout() {
        LTFBAPushService ltfbaPushService = LTFBAPushService.getSingleton();
        ltfbaPushService.cancelDevicesPushService(this, new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String code, String msg) {
                ULog.i(TAG, "onFailure code:" + code + "    msg:" + msg);
            }

            @Override
            public void onLTFBACallbackSuccess(String result) {
                ULog.i(TAG, "result:" + result);
            }
        });
    }
}
