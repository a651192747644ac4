/*
 * Shows the settings menu for one device identified by the "gid" extra and routes each row to a
 * sub-screen, passing the gid and the device's user and password taken from dinfo. Clock syncing
 * is handled here. Confirming the custom dialog calls connectTo, which opens a GlnkChannel. On
 * authorization, MySettingDataSource sends a time-sync request, and the reply arriving in onIOCtrl
 * becomes messages for the handler, which shows progress, result and timeout toasts. These steps
 * share the channel, mode_config and the handler's pending messages, and onDestroy clears both the
 * messages and the channel.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.setting.TLV_T_TIMESYNRSP;
import com.pritevo.anycam.api.bean.setting._TLV_V_TIMESYNREQ;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.TLV_V_DeviceRestartRequest;
import com.pritevo.protocol.TLV_V_DeviceRestartResponse;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceSettingActivity extends BaseActivity implements View.OnClickListener {

    TitleBarView titlebar;
    /**
     * Replaced in onCreate by the "gid" extra; used to find the device in Constants.listServer and
     * as the device id given to the channel.
     */
    String gid = "";
    /**
     * Starts as an empty DeviceInfo and keeps it when no "device" extra is given and no listServer
     * entry matches gid; its user and password feed every sub-screen and connectTo.
     */
    DeviceInfo dinfo = new DeviceInfo();
    String deviceuser;
    String devicepswd;
    Dialog mCustomDialog;
    /**
     * Null until connectTo runs and again after stop(); setSystime, sendRebootCommand and
     * send433Data all send on it, so they need an open channel.
     */
    private GlnkChannel settingChannel = null;
    private MySettingDataSource settingSource = null;
    /**
     * 授权结果
     */
    private int authorized = -1;
    /**
     * 999 + 8 = 1007, the message type sent with the serialized time-sync request.
     */
    final int TLV_T_TIMESYNREQ = 999 + 8;
    /**
     * 1000 + 8 = 1008, the message type onIOCtrl treats as the time-sync reply.
     */
    final int TLV_T_TIMESYNRSP_2 = 1000 + 8;

    String name;
    /**
     * 0xcb is 203, the same code onActivityResult checks, so a RESULT_OK from the lock password
     * screen also reloads dinfo from listServer.
     */
    public static final int REQUEST_CODE_CHANGE_PASS = 0xcb;
    /**
     * Set when the lock password screen is opened, not when it succeeds; ClickLeft and onKeyDown
     * then report RESULT_OK to the caller.
     */
    boolean changeLockPassword; // 若修改锁密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_settingdevice);
        SDKinitUtil.initGlnkSDK();
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitleBarClickListener(new TitleBarHandler() {
            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                if (changeLockPassword) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        Intent intent = getIntent();

        gid = intent.getStringExtra("gid");
        // The gid extra must be non-null and at least two characters long, or substring throws;
        // ids starting with "gw" hide layout2, layout3 and their dividers.
        if (gid.substring(0, 2).equals("gw")) {
            findViewById(R.id.layout2).setVisibility(View.GONE);
            findViewById(R.id.layout3).setVisibility(View.GONE);
            findViewById(R.id.v_deliver).setVisibility(View.GONE);
            findViewById(R.id.v3).setVisibility(View.GONE);

        }
        titlebar.setTitle(gid);
        // A passed "device" takes priority; otherwise dinfo is looked up in Constants.listServer
        // by matching getDevno() against gid.
        DeviceInfo device = intent.getParcelableExtra("device");
        if (device == null) {
            if (com.pritevo.anycam.Constants.listServer == null) {
                // Returning here skips initListener and controlBtnByGidType, so with no server
                // list none of the rows respond to clicks.
                return;
            }
            for (int i = 0; i < com.pritevo.anycam.Constants.listServer.size(); i++) {
                if (gid.equals(com.pritevo.anycam.Constants.listServer.get(i).getDevno())) {
                    dinfo = com.pritevo.anycam.Constants.listServer.get(i);
                    break;
                }
            }
        } else {
            dinfo = device;
        }
        initListener();
        String gidType = dinfo.getGidtype();
        // Switching on a String needs gidType to be non-null, or the switch throws
        // NullPointerException.
        controlBtnByGidType(gidType);

        if (TextUtils.equals(dinfo.getGidtype(), "15")) {
            findViewById(R.id.device_1_0_invisible).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message first keeps the delayed SYNC_FAIL and TIMEOUT toasts from
        // firing after the screen is gone; stop() then releases the channel.
        handler.removeCallbacksAndMessages(null);
        stop();
        ExitApplication.getInstance().remove(this);
    }


    private void controlBtnByGidType(String gidType) {
        // Resets these rows to their defaults before applying the per-type layout, which also
        // re-hides v_deliver whether or not the gw branch in onCreate did.
        findViewById(R.id.layout1).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_modify_lockpwd).setVisibility(View.GONE);
        findViewById(R.id.v_deliver).setVisibility(View.GONE);
        switch (gidType) {
            // Type "6" shows the modify-lock-password row with its divider and hides layout3,
            // layout5 and the v3 and v5 dividers; any other type keeps the defaults.
            case "6":
                findViewById(R.id.layout_modify_lockpwd).setVisibility(View.VISIBLE);
                findViewById(R.id.v3).setVisibility(View.GONE);
                findViewById(R.id.v5).setVisibility(View.GONE);
                findViewById(R.id.v_deliver).setVisibility(View.VISIBLE);
                findViewById(R.id.layout3).setVisibility(View.GONE);
                findViewById(R.id.layout5).setVisibility(View.GONE);
                break;
        }
    }

    protected void initListener() {
        findViewById(R.id.layout1).setOnClickListener(this);
        findViewById(R.id.layout2).setOnClickListener(this);
        findViewById(R.id.layout3).setOnClickListener(this);
        findViewById(R.id.layout4).setOnClickListener(this);
        findViewById(R.id.layout5).setOnClickListener(this);
        findViewById(R.id.layout6).setOnClickListener(this);
        findViewById(R.id.layout7).setOnClickListener(this);
        findViewById(R.id.layout_modify_lockpwd).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 203 covers motion detection, planned recording and init settings, and
        // REQUEST_CODE_CHANGE_PASS has the same value; on RESULT_OK dinfo is refreshed so later
        // intents carry the device's current user and password.
        if (requestCode == 203 && resultCode == RESULT_OK
                && com.pritevo.anycam.Constants.listServer != null) {
            // 设置成功后,更新设备标识
            for (int i = 0; i < com.pritevo.anycam.Constants.listServer.size(); i++) {
                if (gid.equals(com.pritevo.anycam.Constants.listServer.get(i).getDevno())) {
                    dinfo = com.pritevo.anycam.Constants.listServer.get(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout1) {

            // Either a logged-in session or the NoLogin mode allows opening the lock password
            // screen; otherwise only a toast appears.
            if (GlnkApplication.HAS_LOGIN || com.pritevo.anycam.Constants.NoLogin) {
                changeLockPassword = true;
                Intent intent = new Intent(DeviceSettingActivity.this,
                        LockPasswordUpActivity.class);
                intent.putExtra("current", name);
                intent.putExtra("gid", gid);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
            } else {
                showToast(R.string.please_login);
            }
        } else if (v.getId() == R.id.layout2) {
            Intent intent = new Intent(DeviceSettingActivity.this,
                    DeviceMotion_detecUpActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("user", dinfo.getDevuser());
            intent.putExtra("pswd", dinfo.getDevpwd());
            startActivityForResult(intent, 203);
        } else if (v.getId() == R.id.layout3) {
            Intent intent = new Intent(DeviceSettingActivity.this,
                    DevicePlaned_recordUpActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("user", dinfo.getDevuser());
            intent.putExtra("pswd", dinfo.getDevpwd());
            startActivityForResult(intent, 203);
        } else if (v.getId() == R.id.layout4) {
            // Time sync needs a confirmation first; the dialog's yes button starts the connection.
            showCustomDialog(getResources().getString(R.string.dialog_system_tip), getResources()
                    .getString(R.string.dialog_sync_time), DeviceSettingActivity.this);
        } else if (v.getId() == R.id.layout5) {
            // Started without a result, so returning from video settings does not refresh dinfo.
            Intent intent = new Intent(DeviceSettingActivity.this, DeviceVideoSetActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("user", dinfo.getDevuser());
            intent.putExtra("pswd", dinfo.getDevpwd());
            startActivity(intent);
        } else if (v.getId() == R.id.layout6) {
            Intent intent = new Intent(DeviceSettingActivity.this, DeviceInitSetActivity.class);
            intent.putExtra("gid", gid);
            intent.putExtra("user", dinfo.getDevuser());
            intent.putExtra("pswd", dinfo.getDevpwd());
            startActivityForResult(intent, 203);
        } else if (v.getId() == R.id.layout7) {
            Intent intent = new Intent(DeviceSettingActivity.this, SDcardActivity.class);
            intent.putExtra("device", dinfo);
            intent.putExtra("gid", gid);
            startActivity(intent);
        } else if (v.getId() == R.id.layout_modify_lockpwd) {
            if (GlnkApplication.HAS_LOGIN || com.pritevo.anycam.Constants.NoLogin) {
                changeLockPassword = true;
                Intent intent = new Intent(DeviceSettingActivity.this,
                        LockPasswordUpActivity.class);
                intent.putExtra("modify", 1);
                intent.putExtra("device", dinfo);
                startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
            } else {
                showToast(R.string.please_login);
            }
        }
    }

    /**
     * Shows a dialog built from custom2_dialog that outside touches do not close; a null title
     * leaves the title view as the layout defines it. Yes opens a channel in time-sync mode, no
     * only closes the dialog.
     */
    public void showCustomDialog(String title, String message,
                                 Activity context) {
        View textEntryView = View.inflate(context, R.layout.custom2_dialog, null);
        ((TextView) textEntryView.findViewById(R.id.textview)).setText(message);
        if (null != title) {
            ((TextView) textEntryView.findViewById(R.id.title)).setText(title);
            textEntryView.findViewById(R.id.title).setVisibility(
                    View.VISIBLE);
        }

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context)
                .setView(textEntryView);
        mCustomDialog = new Dialog(context, R.style.custom2dialog);
        mCustomDialog.setContentView(textEntryView);
        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.show();

        textEntryView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 equals MODE_CONFIG_TIME, so once the channel is authorized onAuthorized
                // calls setSystime.
                connectTo(gid, dinfo.getDevuser(),
                        dinfo.getDevpwd(), 1);
                mCustomDialog.dismiss();
            }
        });
        textEntryView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });
    }

    public void dismissCustomDialog() {
        // mCustomDialog stays null until showCustomDialog has run once.
        if (null != mCustomDialog) {
            mCustomDialog.dismiss();
        }
    }

    /**
     * Builds the time-sync request from the phone's clock and settings, sends it as type 1007 and
     * starts the syncing progress via SYNC; if serialization fails, SYNC_FAIL is posted instead
     * and nothing is sent.
     */
    private void setSystime() {
        byte[] timesyn = null;
        _TLV_V_TIMESYNREQ timeSyn = new _TLV_V_TIMESYNREQ();
        getContentResolver();
        // istwelve is 0 when the phone uses a 24-hour clock and 1 otherwise.
        if (DateFormat.is24HourFormat(getApplicationContext()))
            timeSyn.istwelve = 0;
        else
            timeSyn.istwelve = 1;
        int zoneoff = Calendar.getInstance(Locale.getDefault()).get(
                Calendar.ZONE_OFFSET);
        // ZONE_OFFSET is in milliseconds; for UTC+8 it is 28800000, giving zone = 28800 seconds,
        // and UTC-5 gives -18000.
        timeSyn.zone = zoneoff / 1000;
        TimeZone tz = TimeZone.getDefault();
        // dst is filled only while daylight time is in effect, e.g. a 3600000 ms saving becomes
        // 3600; otherwise the field keeps its initial value.
        if (tz.inDaylightTime(new Date(System.currentTimeMillis()))) {
            timeSyn.dst = tz.getDSTSavings() / 1000;
        }
        // sec is the Unix time in whole seconds and usec the remaining milliseconds, 0 to 999.
        timeSyn.sec = Integer.parseInt("" + System.currentTimeMillis() / 1000);
        timeSyn.usec = Integer.parseInt("" + System.currentTimeMillis() % 1000);
        try {
            timesyn = timeSyn.serialize();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null != timesyn) {
            settingChannel.sendData(TLV_T_TIMESYNREQ, timesyn);
            handler.sendEmptyMessage(SYNC);
        } else {
            handler.sendEmptyMessage(SYNC_FAIL);
        }
    }

    private int mode_config = 0;
    /**
     * Bit values 1 and 2, but onAuthorized compares mode_config with ==, so exactly one action
     * runs per connection and 0 runs none.
     */
    private final int MODE_CONFIG_TIME = 1 << 0;
    private final int MODE_CONFIG_REBOOT = 1 << 1;

    /**
     * Receives the channel's callbacks and turns connection, authorization and reply events into
     * handler messages or direct sends on settingChannel.
     */
    class MySettingDataSource extends DataSourceListener2 {

        @Override
        public void onConnecting() {
            // Shows the obtain-data loading dialog while the channel connects; the disconnect,
            // reply or timeout handling dismisses it.
            DialogUtil.instance().showLoadingDialog(DeviceSettingActivity.this, R.string.obtain_data);
            DialogUtil.instance().showDialog();
        }

        @Override
        public void onConnected(int threadno, String msg, int authorized) {
        }

        @Override
        public void onDisconnected(int event) {
            // Event -20 maps to message 20, which reports a wrong user or password; every other
            // disconnect posts 1, which only closes the loading dialog.
            if (event == -20) {
                handler.sendEmptyMessage(20);
            } else {
                handler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onAuthorized(int permission) {
            // 授权结果回调
            authorized = permission;
            System.out.println("authorized:" + authorized);
            // The action chosen in connectTo runs only after authorization, then a TIMEOUT (10)
            // message is scheduled 40 seconds later; any message the handler processes before then
            // cancels it.
            if (mode_config == MODE_CONFIG_TIME) {
                setSystime();
            } else if (mode_config == MODE_CONFIG_REBOOT) {
                sendRebootCommand();
            }
            handler.sendEmptyMessageDelayed(10, 40000);
        }

        @Override
        public void onPermision(int authorization) {

        }

        @Override
        public void onIOCtrlByManu(byte[] command) {
            super.onIOCtrlByManu(command);
            Arrays.toString(command);
        }

        @Override
        public void onIOCtrl(int cmd, byte[] xdata) {
            Log.d("result ", Arrays.toString(xdata));

            TLV_T_TIMESYNRSP sync = null;
            // 466 is handled as a reboot reply and 1008 as a time-sync reply; every command is
            // then passed on to the superclass handler.
            switch (cmd) {
                case 466:// TLV_T_DeviceRestartResponse 重启终端应答
                    try {
                        TLV_V_DeviceRestartResponse response = TLV_V_DeviceRestartResponse.deserialize(xdata, 0);
                        // The toast is posted with runOnUiThread so it is shown from the main
                        // thread; a reserve other than 1 shows nothing.
                        if (response.reserve == 1)
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Reboot succeed !", Toast.LENGTH_SHORT).show();
                                }
                            });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case TLV_T_TIMESYNRSP_2:
                    try {
                        sync = TLV_T_TIMESYNRSP.deserialize(xdata, 0);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(SYNC_FAIL);
                        break;
                    }
                    DialogUtil.dismissDialog();

                    // result 1 means success and any other value failure; handling either message
                    // also cancels the pending 20-second SYNC_FAIL.
                    if (sync.result != 1) {
                        handler.sendEmptyMessage(SYNC_FAIL);

                    } else {
                        handler.sendEmptyMessage(SYNC_SUC);
                    }
                    Log.v("test", "i am the sync result:" + (int) sync.result);
                    break;
            }

            super.onIOCtrl(cmd, xdata);
        }

        public void onRecvDevRecVersion(int version, int subType) {
        }
    }

    /**
     * Message codes for the handler; TIMEOUT = 10 matches the literal 10 scheduled in
     * onAuthorized, while 1, 18 and 20 are used as bare literals.
     */
    private final int SYNC_SUC = 27;
    private final int SYNC_FAIL = 28;
    private final int SYNC = 29;
    public final int TIMEOUT = 10;
    /**
     * Created without a Looper argument, so it runs on the looper of the thread constructing the
     * activity; handleMessage first drops any pending TIMEOUT, so every handled message cancels
     * the 40-second timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler.removeMessages(TIMEOUT);
            switch (msg.what) {
                case SYNC_SUC:
                    handler.removeMessages(SYNC_FAIL);
                    Toast.makeText(getApplicationContext(), R.string.sync_success,
                            Toast.LENGTH_SHORT).show();
                    break;
                case SYNC_FAIL:
                    handler.removeMessages(SYNC_FAIL);
                    DialogUtil.dismissDialog();
                    Toast.makeText(getApplicationContext(), R.string.sync_fail, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case TIMEOUT:
                    DialogUtil.dismissDialog();
                    Toast.makeText(getApplicationContext(), R.string.operatetimeout,
                            Toast.LENGTH_LONG).show();
                    break;
                case SYNC:
                    DialogUtil.instance().showLoadingDialog(DeviceSettingActivity.this, R.string.syncing);
                    DialogUtil.instance().showDialog();
                    // Fallback: if no sync reply arrives within 20 seconds, SYNC_FAIL fires;
                    // SYNC_SUC and SYNC_FAIL remove it when the reply comes earlier.
                    handler.sendEmptyMessageDelayed(SYNC_FAIL, 20000);
                    break;
                case 1:
                    handler.removeMessages(TIMEOUT);
                    DialogUtil.dismissDialog();
                    break;
                case 20: // 密码错误
                    handler.removeMessages(SYNC_FAIL);
                    DialogUtil.dismissDialog();
                    Toast.makeText(getApplicationContext(), R.string.user_pswd_wrong, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 18:// 发送433数据
                    // Message 18 sends the fixed payload through send433Data, which needs an open
                    // settingChannel.
                    send433Data();
                    break;
            }
        }
    };

    /**
     * Tears down any previous channel first, so at most one settingChannel is open; mode_config is
     * set before start() so it is in place when onAuthorized reads it.
     */
    private void connectTo(String gid, String user, String pswd, int mode) {
        System.out.println("connect: " + gid);
        stop();
        settingSource = new MySettingDataSource();
        settingChannel = new GlnkChannel(settingSource);
        settingChannel.setMetaData(gid, user, pswd,
                0, 3, 0);
        mode_config = mode;
        settingChannel.start();

    }

    private void stop() {
        // Can be called repeatedly: after the first call settingChannel is null and later calls do
        // nothing.
        if (null != settingChannel) {
            settingChannel.stop();
            settingChannel.release();
            settingChannel = null;
        }
    }

    /**
     * Sends the serialized restart request as type 465; the device's reply is handled as command
     * 466 in onIOCtrl.
     */
    private void sendRebootCommand() {
        byte[] bb = null;
        TLV_V_DeviceRestartRequest request = new TLV_V_DeviceRestartRequest();
        bb = request.serialize();
        settingChannel.sendData(465, bb);
    }

    /**
     * 向设备发送433配置
     */
    private void send433Data() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bout);
        try {
            dos.writeInt(1);// 433的个数
            dos.writeInt(0);
            byte[] c = new byte[]{
                    0x01, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00};
            Log.d("DeviceSettingActivity", Arrays.toString(c));
            // Sends the 8-byte array c as type 1067 on the current channel and logs the value
            // sendData returns.
            int ret = settingChannel.sendData(1067, c);
            Log.d("DeviceSettingActivity", "re = " + ret);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * Unlike showCustomDialog, confirming here calls setSystime directly without connecting, so
     * settingChannel must already be open.
     */
    public void showdialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_system_tip)
                .setMessage(R.string.dialog_sync_time)
                .setPositiveButton(R.string.dialog_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setSystime();
                            }
                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Marks the result before the default back handling closes the screen, matching the title
        // bar's ClickLeft.
        if (keyCode == KeyEvent.KEYCODE_BACK && changeLockPassword) { // 修改了密码
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }
}
