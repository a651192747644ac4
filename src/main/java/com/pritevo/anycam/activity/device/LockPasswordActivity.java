/*
 * Changes a device's login password in two stages and rolls the change back if the second stage
 * fails. First it connects to the device with the old password over a GlnkChannel and sends a
 * renew-password request. If the device accepts, it posts the new password to the server's
 * device-edit endpoint. If the server refuses, the same channel path runs again with the two
 * passwords swapped. The channel callbacks and the HTTP result report back through one Handler,
 * and the fields mPass, mNewPass and NOWROLLBACK carry the state of whichever stage is running.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.MyProgressDialog;
import com.pritevo.anycam.api.bean._TLV_V_RenewUserPwdRequest;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.ran.loggerutils.Logger;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;

/**
 * 类名称：LockPasswordActivity
 * 类功能：设置锁密码
 */
public class LockPasswordActivity extends Activity {
    private String TAG = "LockPasswordActivity";


    private TitleBarView titleBar;
    private EditText recordEdit;
    private EditText oldPassEdit;
    private EditText newPassEdit;
    private EditText newPassConfirmEdit;
    private String mGid;
    private String mUsername;
    /**
     * Password used to authenticate the channel, set by config. During a rollback it holds the new
     * password.
     */
    private String mPass;
    /**
     * Password the current request asks the device to switch to. During a rollback it holds the
     * old password.
     */
    private String mNewPass;
    private DeviceInfo device;

    private byte[] strs;
    private String strjson;

    /**
     * Codes of the messages the handler below acts on. The channel callbacks and the server reply
     * choose which code to send.
     */
    private final static int MODIFY_PASSWORD_UPDATE_SERVER_FAIL = 99;
    private final static int MODIFY_PASSWORD_UPDATE_SERVER = 100;
    private final static int MODIFY_PASSWORD_SUCCESS = 101;
    private final static int MODIFY_PASSWORD_FAIL = 102;
    private final static int MODIFY_PASSWORD_NEEDROLLBACK = 103;
    private final static int MODIFY_PASSWORD_ROLLBACKSUCCESS = 104;
    private final static int MODIFY_PASSWORD_ROLLBACKFAIL = 105;

    /**
     * Tells onIOCtrl whether a reply answers the forward change (false) or the rollback (true).
     * toModify clears it and the NEEDROLLBACK case sets it.
     */
    private boolean NOWROLLBACK = false;


    /**
     * Last flag passed to onAuthorized. Only flag 1 makes the request go out.
     */
    private int authorized = -1;
    private MySettingDataSource settingSource = null;
    private GlnkChannel settingChannel = null;


    int status = 0;

    /**
     * Created while the activity is built, so messages sent from channel or HTTP callbacks run
     * here on that thread, where views and dialogs are touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MODIFY_PASSWORD_UPDATE_SERVER_FAIL:
                    Toast.makeText(getApplicationContext(), (String) (msg.obj), Toast.LENGTH_SHORT).show();
                    break;
                // The device now uses the new password, so the local copy is updated before doEdit
                // sends devpwd to the server.
                case MODIFY_PASSWORD_UPDATE_SERVER:
                    device.setDevpwd(mNewPass);
                    doEdit();
                    break;
                // The server accepted the edit, so the new password is written to every stored
                // entry for this gid and the screen closes with RESULT_OK.
                case MODIFY_PASSWORD_SUCCESS:
                    device.setDevpwd(mNewPass);
                    saveStore();
                    Toast.makeText(getApplicationContext(), R.string.modify_password_success, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case MODIFY_PASSWORD_FAIL:
                    MyProgressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.modify_password_fail, Toast.LENGTH_SHORT).show();
                    break;
                // The passwords are read again from the fields and passed swapped, so the channel
                // logs in with the new password and asks for the old one. For example, old "a1"
                // and new "b2" give config(user, "b2", "a1").
                case MODIFY_PASSWORD_NEEDROLLBACK://需要回滚
                    MyProgressDialog.dismiss();
                    String tempstr = oldPassEdit.getText().toString();
                    String tempstrNew = newPassEdit.getText().toString();
                    NOWROLLBACK = true;
                    config(device.getDevuser(), tempstrNew, tempstr);
                    break;
                // The device is back at the old password, which the swapped config call keeps in
                // mNewPass.
                case MODIFY_PASSWORD_ROLLBACKSUCCESS:
                    device.setDevpwd(mNewPass);
                    MyProgressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.modify_password_servrfailsuc, Toast.LENGTH_LONG).show();
                    break;
                // In a rollback mPass is the new password, which the device still has, so that
                // value is kept and saved.
                case MODIFY_PASSWORD_ROLLBACKFAIL:
                    device.setDevpwd(mPass);
                    MyProgressDialog.dismiss();
                    saveStore();
                    Toast.makeText(getApplicationContext(), R.string.modify_password_servrfailfail, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private boolean addSucc = false;
    private boolean addResult = false;

    /**
     * Looks up the device by the "gid" extra and wires both the title bar's right icon and the set
     * button to toModify.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lockpassword);
        SDKinitUtil.initGlnkSDK();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.title_adddevice);
        titleBar.setRightIncon(R.drawable.ok);
        titleBar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {
                toModify();
            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
        recordEdit = (EditText) findViewById(R.id.record_name);
        oldPassEdit = (EditText) findViewById(R.id.set_oldpass);
        newPassEdit = (EditText) findViewById(R.id.set_newpass);
        newPassConfirmEdit = (EditText) findViewById(R.id.set_newpass_confirm);
        mGid = getIntent().getStringExtra("gid");
        titleBar.setTitle(mGid);
        oldPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newPassConfirmEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // No break, so if several entries share the devno the last one wins. device must be found
        // before mUsername is read below.
        for (DeviceInfo deviceInfo : Constants.listServer) {
            if (deviceInfo.getDevno().equals(mGid)) {
                device = deviceInfo;
            }
        }
        mUsername = device.getDevuser();
        final Button button2set = (Button) findViewById(R.id.button_sett);
        button2set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toModify();
            }
        });
    }

    /**
     * Receives the channel's events for one config run. It sends the prepared request once
     * authorized and turns the device's reply into a handler message.
     */
    class MySettingDataSource extends DataSourceListener2 {
        /**
         * Type of the renew-password request. The reply onIOCtrl accepts as success has type 450.
         */
        static final int TLV_T_RENEW_PASSWORD_REQ = 449;

        public void onConnecting() {
            System.out.println("onConnecting");
        }

        public void onConnected(int mode, String ip, int port) {
            String s = "\nonConnected:\n mode: " + mode + ", ip: " + ip + ", port: " + port;
            System.out.println(s);
        }

        public void onReConnecting() {
        }

        public void onModeChanged(int mode, String ip, int port) {
            String s = "\nonModeChanged:\n mode: " + mode + ", ip: " + ip + ", port: " + port;
            System.out.println(s);
        }

        public void onDataRate(int bytesPerSecond) {
        }

        /**
         * Any disconnect ends the progress dialog. Error code -2 also calls rollbackOperation.
         */
        public void onDisconnected(int errCode) {
            MyProgressDialog.dismiss();
            String s = "\nonDisconnected (" + errCode + ")";
            System.out.println(s);
            if (errCode == -2) {
                rollbackOperation();
            }
        }

        public void onAuthorized(int flag) {
            authorized = flag;
            String s = "\nonAuthorized: " + flag;
            System.out.println(s);
            if (flag == 1) {
                // The request is the JSON from config with a trailing NUL byte, encoded with the
                // platform's default charset.
                settingChannel.sendData(TLV_T_RENEW_PASSWORD_REQ, (strjson + "\0").getBytes());
            }
        }

        /**
         * The result is the first two bytes of data read as a little-endian short, so data must
         * hold at least two bytes. A payload starting 01 00 gives rs = 1.
         */
        public void onIOCtrl(int type, byte[] data) {
            ByteBuffer bb = ByteBuffer.wrap(data);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            short rs = bb.getShort();
            String s = "\nonIOCtrl, type:" + type + ":::::rs:" + rs;
            System.out.println(s);
            // Success needs both type 450 and rs 1. Any other type or status counts as failure of
            // the stage in progress.
            if (type == 450 && rs == 1) {
                if (NOWROLLBACK) {
                    Message msg2 = handler.obtainMessage(MODIFY_PASSWORD_ROLLBACKSUCCESS);
                    handler.sendMessage(msg2);
                } else {
                    Message msg2 = handler.obtainMessage(MODIFY_PASSWORD_UPDATE_SERVER);
                    handler.sendMessage(msg2);
                }
            } else {
                if (NOWROLLBACK) {
                    Message msg2 = handler.obtainMessage(MODIFY_PASSWORD_ROLLBACKFAIL);
                    handler.sendMessage(msg2);
                } else {
                    MyProgressDialog.dismiss();
                    Message msg2 = handler.obtainMessage(MODIFY_PASSWORD_FAIL, "222222");
                    handler.sendMessage(msg2);
                }
            }
        }

        public void onIOCtrlByManu(byte[] data) {
        }

        public void onPermision(int permision) {
        }

        public void onRecvDevRecVersion(int majorver, int minorver) {

        }
        private void rollbackOperation() {
        }
    }


    /**
     * Each call builds a new data source and channel and overwrites the fields. Authorization then
     * arrives through onAuthorized.
     */
    private void connectTo(String gid, String username, String password) {
        System.out.println("connect: " + gid);
        settingSource = new MySettingDataSource();
        settingChannel = new GlnkChannel(settingSource);
        settingChannel.setMetaData(gid, username, password, 0, 3, 0);
        // Keeps the channel in the mode chosen at connection.
        settingChannel.setModeChangeable(false);
        settingChannel.start();
    }

    /**
     * Stops and releases the current channel, then clears the field, so a second call does
     * nothing.
     */
    private void stop() {
        if (settingChannel != null) {
            settingChannel.stop();
            settingChannel.release();
            settingChannel = null;
        }
    }


    /**
     * Checks the input in a fixed order and shows the first error found. Only fully valid input
     * starts a forward change.
     */
    public void toModify() {
        Log.e("", "real old pass checked");
        String tempstr = oldPassEdit.getText().toString();
        String tempstrNew = newPassEdit.getText().toString();
        String tempstrConfrim = newPassConfirmEdit.getText().toString();
        // Blank checks use trim, but the comparisons below use the raw text, so spaces count as
        // password characters.
        if (tempstr.trim().equals("")) {
            Toast.makeText(getApplicationContext(), getResources()
                    .getText(R.string.oldpass_null), Toast.LENGTH_SHORT)
                    .show();
        } else if (tempstrNew.trim().equals("")) {
            Toast.makeText(getApplicationContext(), getResources()
                    .getText(R.string.newpass_null), Toast.LENGTH_SHORT)
                    .show();
        } else if (!tempstr.equals(device.getDevpwd())) {
            // The typed old password must match the locally stored one exactly, case included.
            Log.v(TAG, "password mismatch");
            Toast.makeText(getApplicationContext(), getResources()
                    .getText(R.string.oldpass_err), Toast.LENGTH_SHORT)
                    .show();
        } else if (tempstr.equals(tempstrNew)) {
            Toast.makeText(getApplicationContext(), getResources()
                    .getText(R.string.oldnewpass_same), Toast.LENGTH_SHORT)
                    .show();
        } else if (!tempstrNew.equals(tempstrConfrim)) {
            Toast.makeText(getApplicationContext(), getResources()
                    .getText(R.string.newpass_diff), Toast.LENGTH_SHORT)
                    .show();
        } else if (tempstr.length() > 15 || tempstrNew.length() > 15) {
            // Passwords may have at most 15 characters. A 16-character old or new password is
            // rejected.
            Toast.makeText(getApplicationContext(), getResources()
                    .getText(R.string.devicepswlength16), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Clears the flag before the forward change, so a reply is not taken as a rollback
            // result left over from an earlier run.
            NOWROLLBACK = false;
            config(device.getDevuser(), tempstr, tempstrNew);
        }
    }

    /**
     * Shared by the forward change and the rollback. pas authenticates the channel and newPas is
     * the target. Both go into the request packet with user.
     */
    private void config(String user, String pas, String newPas) {
        // Saved before connecting because the handler applies mNewPass once the device confirms.
        mNewPass = newPas;
        status = 0;
        String s = getResources().getString(R.string.config_device_ing);
        MyProgressDialog.initMyProgressDialog(this, getResources().getString(R.string.waiting), s, false, false, null, true);
        strjson = _TLV_V_RenewUserPwdRequest.packetData(user, pas, newPas);
        Log.v(TAG, "json built");
        // Without a gid no channel starts, and the progress dialog opened above stays up.
        if (mGid != null && !mGid.trim().equals("")) {
            // The channel always logs in with mUsername from onCreate, while the packet uses the
            // user argument.
            mPass = pas;
            connectTo(mGid, mUsername, mPass);
        }
    }


    /**
     * Copies the current device password to every entry in Constants.listServer whose devno equals
     * mGid.
     */
    void saveStore() {
        System.out.println("saveStore------");
        for (DeviceInfo deviceInfo : Constants.listServer) {
            if (deviceInfo.getDevno().equals(mGid)) {
                deviceInfo.setDevpwd(device.getDevpwd());
            }
        }
    }

    /**
     * key and value are parallel arrays of 13 entries, paired by index when JsonGenerator builds
     * the object. dpwd carries the password just set on device.
     */
    private void doEdit() {
        String[] key = new String[]{"ua", "dev", "dname", "duser", "dpwd", "dchanums", "did", "pushflag", "shareflag", "talkflag", "voiceflag", "recflag"
                , "gwflag"};
        // A devno starting with "gw" sends gwflag "1", and any other sends "0".
        boolean gwflag = device.getDevno().startsWith("gw");
        String[] value = new String[]{Constants.USER_NAME, device.getDevno(), device.getDevname(), device.getDevuser(), device.getDevpwd(), "1", device.getDid(), "1", "1", "1", "1", "1"
                , gwflag ? "1" : "0"};


        JSONObject jsonObject = JsonGenerator.getInstance().create(key, value);
        // The trimmed JSON text is encoded by JsonGenerator.encode_decode before posting, and the
        // result is sent as a String.
        String json = new String(JsonGenerator.encode_decode.encode(jsonObject.toString().trim()));

        String url = "/devedit.php";
        url = Constants.ServerURL + url;
        HttpUtil.getInstance().post(url, json, new HttpUtil.IGetHttpResult() {

            @Override
            public void onGetHttpResult(String info) {
        System.out.println(info);
        MessageInfo messageInfo = JsonGenerator.getInstance().device_edit_response(info);
        Logger.v("--errcode-->" + messageInfo.getErrCode());
        // Maps the server's errCode to a branch: "1" gives 0, "2" gives 1, "4" gives 2, and any
        // other code keeps -1. For example, errCode "4" shows the device-not-exist toast.
        int flag = -1;
        switch (messageInfo.getErrCode()) {
            case "1":
                flag = 0;
                break;
            case "2":
                flag = 1;
                break;
            case "4"://设备不存在
                flag = 2;
                break;
        }

        // Only branch 0 keeps the change. Every other branch shows its own toast and then asks the
        // handler to roll the device back.
        switch (flag) {
            case 0:
                handler.sendEmptyMessage(MODIFY_PASSWORD_SUCCESS);
                break;
            case 1:
                Toast.makeText(LockPasswordActivity.this, R.string.edit_device_fail, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(MODIFY_PASSWORD_NEEDROLLBACK);
                break;
            case 2:
                Toast.makeText(LockPasswordActivity.this, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(MODIFY_PASSWORD_NEEDROLLBACK);
                break;
            default:
                Toast.makeText(LockPasswordActivity.this, R.string.edit_device_fail_other, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(MODIFY_PASSWORD_NEEDROLLBACK);
                break;
        }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the channel so it does not outlive the activity.
        stop();
    }

}
