/*
 * Receives push alarm payloads through the LTAliMessageReceiver callbacks and parses each one into
 * a ServiceAlarmMessage kept in the meaasge field. It then builds display text, filters the alarm
 * against the locally stored device list, and either saves and shows it or handles an account
 * event. AnalyticInformation picks one of three text parsers, or a raw pass-through for brace
 * payloads, from the string's first or last character. showNotification reads
 * meaasge.getTypeCode(), so the parse must run before it. showNotification also stores the Context
 * in a field that logout and isMessageActivityTop rely on. Delivery depends on shared statics in
 * Constants, GlnkApplication, GlnkPlayActivity and MessageActivity.
 */
package com.pritevo.anycam.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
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
import com.jaldezo.ltfbapush.main.ali.LTAliMessageReceiver;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class LTAliMessageReceiverImpl extends LTAliMessageReceiver {

    private final static String TAG = "LTAliMessageReceiverImpl";

    /**
     * Holds the last Context passed to a callback. logout and isMessageActivityTop read it, so
     * they must only run after a callback has set it.
     */
    private Context context;

    /**
     * Set inside showNotification when the alarm's device matches the stream GlnkPlayActivity is
     * playing. When true it switches the text layout and sends the alarm as a broadcast instead of
     * opening a screen.
     */
    private boolean isPlayingVod = false;
    /**
     * Holds the latest parse result, shared between the callbacks and showNotification, which
     * takes the type code from it.
     */
    private ServiceAlarmMessage meaasge;

    /**
     * Parses the original alarm text, logs its time and channel, then hands the raw text to
     * showNotification. Index errors thrown by showNotification are logged.
     */
    @Override
    protected void onLTAliNotification(Context context, String title,
                                       String summary, String orgAlarmInfo) {
        ULog.e(TAG, "orgAlarmInfo 阿里======" + orgAlarmInfo);
        this.context = context;
        ULog.d(TAG, "onLTAliNotification title = " + title + "\n"
                + "summary = " + summary + "\n" + "message = " + orgAlarmInfo);
        meaasge = AnalyticInformation(orgAlarmInfo);

        ULog.i(TAG, "---------收到报警--------");
        ULog.i(TAG, "时间：" + meaasge.getAlarmTime());
        ULog.i(TAG, "通道：" + meaasge.getChannelId());
        if (meaasge == null) {
            ULog.i("", "meaasge is null");
            return;
        }
        // showNotification indexes its split arrays directly, so a payload with too few fields
        // ends here as a logged ArrayIndexOutOfBoundsException.
        try {
            showNotification(orgAlarmInfo, context);
        } catch (ArrayIndexOutOfBoundsException e) {
            ULog.e(TAG, e.toString());

        }
    }

    // 取消阿里报警接口
    public void logout() {
        // Asks the push service to cancel pushes for this device, using the stored context. The
        // outcome only reaches the log, so callers get no result back.
        LTFBAPushService.getSingleton().cancelDevicesPushService(context,
                new LTFBACallback() {

                    @Override
                    public void onLTFBACallbackFailed(String code, String msg) {
                        ULog.i(TAG, "onFailure code:" + code + "    msg:" + msg);
                    }

                    @Override
                    public void onLTFBACallbackSuccess(String str) {
                        ULog.i(TAG, "  onLTFBACallbackSuccess  result:====" + str);
                    }
                });
    }


    /**
     * Does nothing, so taps on a notification without an action are ignored.
     */
    @Override
    protected void onLTAliNotificationClickedWithNoAction(Context context,
                                                          String title, String summary, String extraMap) {
    }

    /**
     * Follows the same flow as onLTAliNotification. The difference is that a parse that runs past
     * its split array is logged here and ends the call before showNotification.
     */
    @Override
    protected void onLTAliMessage(Context context, String message) {
        this.context = context;
        ULog.d(TAG, "onLTAliNotification message = " + message);
        try {
            meaasge = AnalyticInformation(message);
        } catch (ArrayIndexOutOfBoundsException e) {
            ULog.e(TAG, e.toString());
            return;
        }
        ULog.i(TAG, "---------收到报警--------");
        ULog.i(TAG, "时间：" + meaasge.getAlarmTime());
        ULog.i(TAG, "通道：" + meaasge.getChannelId());
        if (meaasge == null) {
            ULog.i("", "meaasge is null");
            return;
        }
        try {
            showNotification(message, context);
        } catch (ArrayIndexOutOfBoundsException e) {
            ULog.e(TAG, e.toString());
        }
    }

    /**
     * Checks in this order: a leading '[' goes to show433Notification (type 0), a trailing ']'
     * goes to showDeviceNotification (type 1), a leading '{' is kept raw with no type set, and
     * anything else goes to showPromptNotification (type 2). Order matters because '[a][b]' both
     * starts with '[' and ends with ']', and it is taken by the first branch.
     */
    private ServiceAlarmMessage AnalyticInformation(String alarmInfo) {
        if (alarmInfo.startsWith("[")) {
            return show433Notification(alarmInfo);
        } else if (alarmInfo.endsWith("]")) {
            return showDeviceNotification(alarmInfo);
        } else if (alarmInfo.startsWith("{")) {
            ServiceAlarmMessage msg = new ServiceAlarmMessage();
            msg.setOrgAlarmInfo(alarmInfo);
            return msg;
        } else {
            return showPromptNotification(alarmInfo);
        }
    }

    private ServiceAlarmMessage showDeviceNotification(String alarmInfo) {
        // Turns the bracket joins into '|' so that prefix fields and bracket fields share one
        // separator. For example, 'c|g|x|t|y|z[n][ch][ty][tm]' becomes c,g,x,t,y,z,n,ch,ty,tm. At
        // least ten fields are needed or the indexing below throws.
        String[] arr = alarmInfo.replace("]|[", "|").replace("][", "|")
                .replace("[", "|").replace("]", "").split("\\|"); // 用字符"|"将每一段消息分开
        String user = arr[6]; // 设备名字
        String chn = arr[7]; // 通道
        String atype = arr[8]; // 报警类型名字
        String alarmtime = arr[9]; // 报警时间
        ServiceAlarmMessage message = new ServiceAlarmMessage();
        message.setOrgAlarmInfo(alarmInfo);
        message.setAlarmType(1);
        message.setAlarminfo("\n" + "name:" + user + "\n" + "channel:" + chn
                + "\n" + "alarmtype :" + atype + "\n" + "alarmtime:"
                + alarmtime);
        // Fields 2 and 4 are not kept. Field 1, stored here as gid, is the same field
        // showNotification reads as the device number when it re-parses the raw text.
        message.setCompanyID(arr[0]);
        message.setGid(arr[1]);
        message.setTypeCode(arr[3]);
        message.setCertificate(arr[5]);
        message.setDeviceName(arr[6]);
        message.setChannelId(arr[7]);
        message.setTypeName(arr[8]);
        message.setAlarmTime(arr[9]);
        return message;
    }

    private ServiceAlarmMessage show433Notification(String alarmInfo) {
        // Drops the brackets and joins the parts with '|', so '[n][ch][ty][tm][s][gw]' becomes
        // n,ch,ty,tm,s,gw. Fewer than six fields throws ArrayIndexOutOfBoundsException at the
        // indexing below.
        String[] arr = alarmInfo.replace("]|[", "|").replace("][", "|")
                .replace("[", "").replace("]", "").split("\\|"); // 用字符"|"将每一段消息分开
        String user = arr[0]; // 设备名字
        String chn = arr[1]; // 通道
        String atype = arr[2]; // 报警类型名字
        String alarmtime = arr[3]; // 报警时间
        ServiceAlarmMessage message = new ServiceAlarmMessage();
        message.setAlarmType(0);
        message.setOrgAlarmInfo(alarmInfo);
        message.setAlarminfo("\n" + "name:" + user + "\n" + "channel:" + chn
                + "\n" + "alarmtype :" + atype + "\n" + "alarmtime:"
                + alarmtime);
        message.setDeviceName(arr[0]);
        message.setChannelId(arr[1]);
        message.setTypeName(arr[2]);
        message.setAlarmTime(arr[3]);
        // Fields 4 and 5 are stored but left out of the alarminfo text built above.
        message.setSensorName(arr[4]);
        message.setGatewayId(arr[5]);
        return message;
    }

    private ServiceAlarmMessage showPromptNotification(String alarmInfo) {
        // Uses a plain '|' split that needs five fields. For example, 'tok|p|msg|rem|dev' gives
        // token, ptype, message, remark and pemname. Extra fields are ignored and fewer throw.
        String[] arr = alarmInfo.split("\\|");
        String token = arr[0]; //设备token
        String ptype = arr[1]; //报警类型
        String message = arr[2]; //消息内容
        String remark = arr[3]; //消息标题
        String pemname = arr[4]; // 设备名称
        ServiceAlarmMessage msg = new ServiceAlarmMessage();
        msg.setAlarmType(2);
        msg.setOrgAlarmInfo(alarmInfo);
        msg.setAlarminfo("\n" + "token:" + token + "\n" + "ptype:" + ptype
                + "\n" + "message :" + message + "\n" + "remark:" + remark
                + "\n" + "pemname:" + pemname);
        msg.setToken(arr[0]);
        msg.setPtype(arr[1]);
        msg.setMessage(arr[2]);
        msg.setRemark(arr[3]);
        msg.setPemname(arr[4]);
        return msg;
    }

    /**
     * Empty, like the removed and opened callbacks below, so these events are not acted on.
     */
    @Override
    protected void onLTAliNotificationReceivedInApp(Context context,
                                                    String title, String summary, String extraMap, int openType,
                                                    String openActivity, String openUrl) {
    }

    @Override
    protected void onLTAliNotificationRemoved(Context context, String messageId) {
    }

    @Override
    protected void onLTAliNotificationOpened(Context context, String title,
                                             String summary, String extraMap) {
    }


    /**
     * Compares the class name of the top activity in the most recent running task with
     * MessageActivity. It reads the context field, which showNotification sets first.
     */
    private boolean isMessageActivityTop() {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String running = am.getRunningTasks(1).get(0).topActivity
                .getClassName();
        return (running.equals(MessageActivity.class.getName()));
    }

    /**
     * Builds alarm text from the raw payload, handles account-change payloads, drops alarms for
     * unknown or push-disabled devices, and saves and shows the rest. It needs meaasge to hold the
     * parse of the same payload.
     */
    private void showNotification(String message, final Context context)
            throws ArrayIndexOutOfBoundsException {

        this.context = context;

        // Element 0 of the stored last-user list is the user name. If it is empty, nobody is
        // signed in and nothing is shown.
        String lastUserName = (String) UserInfo.getLastUser(context).get(0);

        if (TextUtils.isEmpty(lastUserName)) {
            return;
        }

        // Reset on every call so that an earlier alarm's playback match does not carry over.
        isPlayingVod = false;
        String recordName = "";
        String recordType = "";
        String recordTime = "";
        String isDevno = "";

        // Keeps only the text between the first '{' and the first '}', so 'x{info|a|3}y' becomes
        // 'info|a|3'. The first field is the device info and the last field is the login state.
        if (message.contains("{")) {
            message = message.substring(message.indexOf("{") + 1,
                    message.indexOf("}"));

            String[] pushContent = message.split("\\|");
            String devInfo = pushContent[0];
            String loginState = pushContent[pushContent.length - 1];
            // State "3" signs the user out. Debug builds skip it. Otherwise local credentials and
            // login flags are cleared before the server request is sent.
            if (loginState.equals("3")) {
                if (Constants.isApkInDebug(context)) {
                    return;
                }
                // Sets isFirstIn in first_pref back to true. commit writes synchronously, so the
                // flag is stored before the app exits.
                SharedPreferences sharedPre = context.getSharedPreferences(
                        "first_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPre.edit();
                editor.putBoolean("isFirstIn", true);
                editor.commit();

                // Captured before Constants.userName is cleared, because the logout request below
                // needs the old name.
                String loginOutUser = Constants.userName;
                Constants.USER_NAME = "";
                Constants.userName = null;
                Constants.passWord = null;
                UserInfo.saveLastUser("", "", context);
                GlnkApplication.HAS_LOGIN = false;
                UserInfo.saveLoginState(false, context);

                String josnRequest = JsonGenerator.getInstance().login_out_system2(loginOutUser);
                // When a result arrives, the callback cancels push, marks the logout, closes the
                // tracked activities and restarts at WelcomeActivity with logout=true. NEW_TASK is
                // needed because this context comes from a receiver, not an Activity.
                HttpUtil.getInstance().post(
                        Constants.ServerURL
                                + Constants.addrMap.get(Constants.USER_LOGOUT),
                        josnRequest, new HttpUtil.IGetHttpResult() {
                            @Override
                            public void onGetHttpResult(String result) {
                                logout();
                                Constants.setLoginOut(context, true);
                                ExitApplication.getInstance().exit();
                                Intent intent_welcome = new Intent();
                                intent_welcome.setClass(
                                        context,
                                        WelcomeActivity.class);
                                intent_welcome.putExtra("logout", true);
                                intent_welcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent_welcome);
                            }
                        });

                // Sent immediately, before the server reply arrives.
                context.sendBroadcast(new Intent(BroadCastAction.loginout));

            } else if (TextUtils.equals(loginState, "4")) {
                // State "4" opens DialogActivity with the device info and stops. Other states fall
                // through, and the brace contents are parsed as an alarm below.
                Intent intent = new Intent(context, DialogActivity.class);
                intent.putExtra("content", devInfo);
                intent.putExtra("action", "actionDeviceInfoChange");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }

        // Read from the shared parse result, not from the text parsed below.
        String typeCode = meaasge.getTypeCode();
        StringBuilder alramInfo = new StringBuilder();
        // Splits on ']' and cuts everything up to each '[', so '[a][b][c]' gives a,b,c and
        // 'p|q[n][t]' gives n,t. The prefix before the first '[' is lost here and is read again in
        // the else branch.
        String[] tempStr = message.split("]");
        if (tempStr != null && tempStr.length > 0) {
            for (int i = 0; i < tempStr.length; i++) {
                tempStr[i] = tempStr[i].substring(tempStr[i].indexOf("[") + 1);
            }
        }
        String alarmType;
        // In the bracket-first form the fields are name, type, alarm type, time, a display line
        // and the device number, so six are needed.
        if (message.startsWith("[")) {
            recordName = tempStr[0];
            recordType = tempStr[1];
            recordTime = tempStr[3];
            isDevno = tempStr[5];
            alarmType = tempStr[2];
            // 格式化为 yyyy-MM-dd  HH:mm:ss，失败时保留原始时间
            try {
                // Expects 14 characters laid out as yyyyMMddHHmmss. A shorter value throws inside
                // the try, and recordTime keeps the raw text assigned above.
                recordTime = tempStr[3].substring(0, 4) + "-"
                        + tempStr[3].substring(4, 6) + "-"
                        + tempStr[3].substring(6, 8) + "  "
                        + tempStr[3].substring(8, 10) + ":"
                        + tempStr[3].substring(10, 12) + ":"
                        + tempStr[3].substring(12, 14);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ULog.d(TAG, "recordName ===" + recordName);
            ULog.d(TAG, "alarmTime ===" + recordTime);

            // The text starts with the fifth field, the one show433Notification stores as the
            // sensor name.
            alramInfo.append(tempStr[4]);
            alramInfo.append("\n\n");
            alramInfo.append(alarmType);
            alramInfo.append("\n\n");
            alramInfo.append(recordTime);
            alramInfo.append("\n\n");
            alramInfo.append("from  " + recordName);
        } else {
            // In the prefixed form the bracket fields give name, type, alarm type and time. The
            // '|' fields before the first '[' give the device number.
            recordName = tempStr[0];
            recordType = tempStr[1];
            recordTime = tempStr[3];
            alarmType = tempStr[2];
            // For 'c|g|x|t|y|z[n]...' this yields six fields, so isDevno is g and gatewayid is z.
            String[] tempStr2 = message.substring(0, message.indexOf("["))
                    .split("\\|");
            String gatewayid = "";
            // The length checks keep short prefixes from throwing. With fewer than two fields,
            // isDevno stays empty.
            if (tempStr2 != null && tempStr2.length >= 6) {
                gatewayid = tempStr2[5];
            }
            if (tempStr2 != null && tempStr2.length >= 2) {
                isDevno = tempStr2[1];
            }
            // 格式化为 yyyy-MM-dd  HH:mm:ss，失败时保留原始时间
            try {
                recordTime = tempStr[3].substring(0, 4) + "-"
                        + tempStr[3].substring(4, 6) + "-"
                        + tempStr[3].substring(6, 8) + "  "
                        + tempStr[3].substring(8, 10) + ":"
                        + tempStr[3].substring(10, 12) + ":"
                        + tempStr[3].substring(12, 14);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Marks the alarm as belonging to the stream GlnkPlayActivity is playing right now.
            if (GlnkPlayActivity.isPlaying && GlnkPlayActivity.gid.equals(isDevno)) {
                isPlayingVod = true;
            }
            ULog.d(TAG, "recordName ===" + recordName);
            ULog.d(TAG, "alarmTime ===" + recordTime);
            // During playback the text is compact, with single line breaks and the name first.
            // Otherwise the alarm type leads and the lines are separated by blank lines.
            if (isPlayingVod) {
                alramInfo.append(recordName);
                alramInfo.append("\n");
                alramInfo.append(recordTime);
                alramInfo.append("\n");
                alramInfo.append(alarmType);
            } else {
                alramInfo.append(alarmType);
                alramInfo.append("\n\n");
                alramInfo.append(recordTime);
                alramInfo.append("\n\n");
                alramInfo.append("from  " + recordName);
            }

        }
        // The device list is reloaded from the local database on every call and published through
        // the static Constants.listServer. On a read error the previous list stays.
        DbUtils dbUtil = DbUtils.create(context.getApplicationContext());
        String alramText = alramInfo.toString();

        try {
            Constants.listServer = dbUtil.findAll(DeviceInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Stays true unless a stored device matches isDevno. Alarms for unknown devices, or with
        // an empty or null list, therefore end at the check below. A match whose push flag is "0"
        // ends the call immediately.
        boolean isPushTrue = true;
        if (Constants.listServer != null && Constants.listServer.size() > 0) {
            for (DeviceInfo deviceServer : Constants.listServer) {
                if (deviceServer.getDevno().equals(isDevno)) {
                    if (deviceServer.getPushOpenFlag().equals("0")) {
                        return;
                    } else {
                        isPushTrue = false;
                    }
                }
            }
        }
        if (isPushTrue) {
            return;
        }
        // When signed in, the alarm is saved and then shown through the player broadcast, the open
        // message list, or a newly started MessageActivity.
        if (GlnkApplication.HAS_LOGIN) {
            AlarmMessage alarmMessage = new AlarmMessage(alramText,
                    recordName, recordType, recordTime, isDevno, alarmType, typeCode);
            try {
                // Saved before it is shown, so the message is stored even if showing it throws.
                dbUtil.save(alarmMessage);
            } catch (DbException e) {
                e.printStackTrace();
            }

            // While the matching stream plays, a broadcast carrying the text and the message
            // replaces opening a new screen.
            if (isPlayingVod) {
                Intent intent = new Intent(
                        "com.pritevo.anycam.showdialog");
                intent.putExtra("showdialogcontent", alramText);
                intent.putExtra("alarmMessage", alarmMessage);
                context.sendBroadcast(intent);
            } else {
                if (MessageActivity.showMessage) {
                    // If the message list is on top, the static instance gets the message
                    // directly. Otherwise a new MessageActivity is started.
                    if (isMessageActivityTop()) {
                        MessageActivity.mInstance.initMessage(alarmMessage, true);
                    } else {
                        Intent intent = new Intent(context, MessageActivity.class);
                        intent.putExtra("alarmMessage", alarmMessage);
                        intent.putExtra("login", true);
                        intent.putExtra("pushType", "A");
                        // NEW_TASK allows starting from a non-Activity context, and CLEAR_TOP
                        // removes activities above an existing MessageActivity in its task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(context, MessageActivity.class);
                    intent.putExtra("alarmMessage", alarmMessage);
                    intent.putExtra("login", true);
                    intent.putExtra("pushType", "A");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        } else {
            // When not signed in, the list is read again, and the alarm is stored and shown only
            // if a device with the same number exists. The intent omits the login extra.
            try {
                Constants.listServer = dbUtil.findAll(DeviceInfo.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            List<DeviceInfo> listServer = Constants.listServer;
            if (listServer == null)
                return;
            boolean isSave = false;
            for (DeviceInfo deviceServer : listServer) {
                if (deviceServer.getDevno().equals(isDevno)) {
                    isSave = true;
                }
            }
            if (isSave) {
                AlarmMessage alarmMessage = new AlarmMessage(alramText,
                        recordName, recordType, recordTime, isDevno, alarmType, typeCode);

                try {
                    dbUtil.save(alarmMessage);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                if (MessageActivity.showMessage) {
                    if (isMessageActivityTop()) {
                        MessageActivity.mInstance.initMessage(alarmMessage, true);
                    } else {
                        // A failure to start the screen is caught here and reported with a toast
                        // instead of escaping the receiver.
                        try {
                            Intent intent = new Intent(context, MessageActivity.class);
                            intent.putExtra("alarmMessage", alarmMessage);
                            intent.putExtra("pushType", "A");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(context, "MessageActivity fail", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {

                    try {
                        Intent intent = new Intent(context, MessageActivity.class);
                        intent.putExtra("alarmMessage", alarmMessage);
                        intent.putExtra("pushType", "A");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, "MessageActivity fail", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

}
