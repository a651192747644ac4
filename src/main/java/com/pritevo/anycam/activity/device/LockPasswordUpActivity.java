/*
 * Lets the user change either a device's access password or its door-unlock key, depending on the
 * "modify" intent extra. It checks three text fields, connects a GlnkChannel to the device and
 * sends a change request once the channel authorizes. MySettingDataSource turns channel events and
 * device replies into message codes on MyHandler, which shows dialogs and toasts and starts the
 * next step. After the device accepts, the new value is saved to the local database when
 * Constants.NoLogin is set, or otherwise posted to the server as a device edit.
 * Constants.listServer is updated to match. A delayed message 2 serves as a 50 s failure timeout.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean._TLV_V_RenewUserPwdRequest;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol._GLNK_V_RenewUnlockPWDRequest;
import com.pritevo.protocol._GLNK_V_RenewUnlockPWDResponse;
import com.pritevo.protocol._TLV_V_MODEIF_LOCKPASS_Req;
import com.pritevo.protocol._TLV_V_MODEIF_LOCKPASS_Rsp;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改设备访问密码和修改设备开锁秘钥共用此Activity，区分使用modify=1，是修改开料密钥
 */
public class LockPasswordUpActivity extends Activity {
    /**
     * Device number the channel connects to; also the key used to match entries in
     * Constants.listServer when the new value is saved.
     */
    private String gid;
    private String TAG = "LockPasswordUpActivity";
    //region glnkClient
    private static final int TLV_T_RENEW_PASSWORD_REQ = 0x01C1;
    /**
     * Delay in milliseconds before message 2 reports the change as failed; config arms it.
     */
    private static final int OVER_TIME = 50000;
    /* 设备的协议类型为"15"，表示能同时更改设备访问秘钥和门锁开锁秘钥的设备类型.
            * 非此设备若是更改门锁秘钥(组装完整的更改门锁秘钥的业务逻辑), 与更改设备访问秘钥的协议一样.*/
    public static final String DEVICE_VERSION_1_0 = "15";//设备的协议类型,用于区分是否每款设备都支持更改门锁秘钥,暂时只有"15"支持
    public final static int CODE_CHG_PWD = 0x0008;//修改设备访问密码
    public final static int CODE_CHG_LOCK_PWD = 0x0009;//进行更改门锁秘钥app指令前的连接
    public final static int CODE_RESULT_LOCK_PWD = 0x000A;//门锁秘钥更改结果

    /**
     * Device whose credentials are edited. It is changed in place with the new password or key and
     * then written to the database.
     */
    private DeviceInfo deviceInfo;
    //endregion
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.lockpassword);
        // The SDK is initialised before connectTo can create a GlnkChannel in this screen.
        SDKinitUtil.initGlnkSDK();
        // initView must run before initData, because initData sets titles and hints on the views
        // that initView looks up.
        initView();
        initData();
    }



    /**
     * True when the string contains at least one character from the set of ASCII and full-width
     * punctuation below. Empty or null input gives false. Example: "ab#12" matches on '#', so it
     * is rejected, while "a_b-c" passes because '_' and ASCII '-' are not in the set.
     */
    public static boolean  isMatches (String str){
        if(TextUtils.isEmpty(str)) return false;
        String string="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern pattern = Pattern.compile(string, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }


    private EditText oldPass_ET,newPass_ET,configPass_ET;
    private TitleBarView titleBarView;
    /**
     * Binds the three password fields and hides the controls this screen does not use. The title
     * bar's right "save" button runs config, and the left button closes the screen without
     * changes.
     */
    private void initView() {

        oldPass_ET = (EditText) findViewById(R.id.set_oldpass);
        newPass_ET = (EditText) findViewById(R.id.set_newpass);
        configPass_ET = (EditText) findViewById(R.id.set_newpass_confirm);
        // The device-name field and OK button of the shared layout belong to LockPasswordActivity.
        findViewById(R.id.record_name).setVisibility(View.GONE);
        findViewById(R.id.button_sett).setVisibility(View.GONE);
        titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setRightText(getString(R.string.save_));
        titleBarView.setTitleBarClickListener(new TitleBarHandler() {
            @Override
            public void ClickRight() {
                config();

            }

            @Override
            public void ClickLeft() {
                finish();

            }
        });


    }

    private void initData(){
        // The device comes from the "device" parcelable. Failing that, it is looked up in
        // listServer by the "gid" extra, and if several entries share that devno, the last one
        // wins.
        deviceInfo = getIntent().getParcelableExtra("device");
        if(deviceInfo == null){
            gid = getIntent().getStringExtra("gid");
            titleBarView.setTitle(gid);
            for(DeviceInfo dev: Constants.listServer){
                if(dev.getDevno().equals(gid))
                    deviceInfo = dev;
            }
        }else {
            gid = deviceInfo.getDevno();
        }
        // A missing extra gives -1. Like any value other than 1, this selects access-password
        // mode.
        type = getIntent().getIntExtra("modify",-1);
        if(type == 1){//区分使用modify=1，是修改修改开门密钥
            titleBarView.setTitle(R.string.title_chg_unlockpassword);
            oldPass_ET.setHint(R.string.current_unlock_key);
            newPass_ET.setHint(R.string.new_unlock_key);
            configPass_ET.setHint(R.string.confirm_new_unlok_key);
        }else{
            titleBarView.setTitle(R.string.modify_devicepassword);
        }
        // Logs only whether a password is stored, never the password itself.
        Log.v(TAG,"password" + (TextUtils.isEmpty(deviceInfo.getDevpwd()) ? " empty" : " set"));
    }

    /**
     * Checks run in this order: old empty, new containing punctuation, new empty, new equal to old
     * (access password only), confirmation mismatch, either longer than 15 characters. The first
     * failure shows a toast and returns before the timeout or connection starts. Example: old
     * "abc" and new "abc" pass for an unlock key but fail for an access password.
     */
    public void config() {
        String oldPass = oldPass_ET.getText().toString().trim();
        String newPass = newPass_ET.getText().toString().trim();
        String config = configPass_ET.getText().toString().trim();
        if (oldPass.trim().equals("")) {
            Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.oldpass_null), Toast.LENGTH_SHORT).show();
            return;
        }else if(isMatches(newPass.trim())){
            Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.newpass_error), Toast.LENGTH_SHORT).show();
            return;
        }else if (newPass.trim().equals("")) {
            Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.newpass_null), Toast.LENGTH_SHORT).show();
            return;
        }else if(type != 1 && oldPass.equals(newPass)){
            Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.oldnewpass_same), Toast.LENGTH_SHORT).show();
            return;
        }else if (!newPass.equals(config)) {
            Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.newpass_diff), Toast.LENGTH_SHORT).show();
            return;
        }else if(oldPass.length()>15 || newPass.length() >15){
            Toast.makeText(getApplicationContext(),
                    getResources().getText(R.string.devicepswlength16), Toast.LENGTH_SHORT).show();
            return;
        }
        // Arms the 50 s failure timeout before connecting. Messages 3, 4, 20 and a 478 reply cancel
        // it. Any path that never reaches them, such as a 441 result other than 1 or a DbException
        // in updateForLocal, ends in message 2, which stops the channel and shows the failure
        // toast.
        handler.sendEmptyMessageDelayed(2, OVER_TIME);
        DialogUtil.instance().showLoadingDialog(this,getString(R.string.config_device_ing));
        // For an unlock key the channel logs in with the stored device password, and the typed old
        // key travels only inside the 477 request. For an access password the typed old password
        // is the login credential, so a wrong one shows up as a -20 disconnect (message 20).
        if(type == 1) {//更改开锁秘钥兼容设备访问密码
            connectTo(gid, deviceInfo.getDevuser(), deviceInfo.getDevpwd());
        }else {
            connectTo(gid, deviceInfo.getDevuser(), oldPass);
        }

    }


    private void showToast(String s){
        Toast.makeText(this,s,Toast.LENGTH_SHORT).show();
    }

    private GlnkChannel settingChannel;
    private MySettingDataSource settingSource;
    int type = -1; //modify=1 修改开锁秘钥  其他是修改设备访问密码

    /**
     * Stops any earlier channel first, so at most one channel and data source are live. Metadata
     * must be set before start.
     */
    private void connectTo(String did, String username, String password) {
        int corpid = 0;
        int channelid = 3;//等于3是修改设备访问密码的channel
        int timeoutms = 0;
        stop();
        settingSource = new MySettingDataSource();
        settingChannel = new GlnkChannel(settingSource);
        settingChannel.setMetaData(did, username, password, corpid, channelid, timeoutms);
        settingChannel.start();
    }


    /**
     * Stops and then releases the channel, and clears the field so later calls from the timeout,
     * success or onDestroy do nothing.
     */
    private  void  stop(){
        if(settingChannel != null) {
            settingChannel.stop();
            settingChannel.release();
            settingChannel = null;
        }
    }

    /**
     * Turns channel callbacks into handler messages. It reads the enclosing activity's type, text
     * fields and settingChannel.
     */
    class MySettingDataSource extends DataSourceListener2{
            @Override
            public void onPermision(int permission) {
            }

            @Override
            public void onDisconnected(int error) {
                super.onDisconnected(error);
                // Error -20 leads to message 20, whose dialog keeps the screen open for a retry.
                // Any other error leads to message 21, whose dialog closes the screen on OK.
                if(error == -20){
                    handler.sendEmptyMessage(20);
                }else {
                    handler.sendEmptyMessage(21);

                }
            }

            @Override
            public void onAuthorized(int status) {
                super.onAuthorized(status);
                // Only status 1 continues; any other status sends nothing, so the timeout ends the
                // attempt. An unlock key is requested straight from this callback as type 477,
                // while an access-password change goes through message 8 on the handler.
                if(status ==1){
                    if(type == 1){
                        _GLNK_V_RenewUnlockPWDRequest request = new _GLNK_V_RenewUnlockPWDRequest();
                        request.setOldpwd(oldPass_ET.getText().toString().trim());
                        request.setNewpwd(newPass_ET.getText().toString().trim());
                        settingChannel.sendData(477, request.serialize());
                    }else {
                        handler.sendEmptyMessage(CODE_CHG_PWD);
                    }
                }
            }

            @Override
            public void onIOCtrl(int ioType, byte[] data) {
                super.onIOCtrl(ioType, data);
                    Log.v(TAG, "type=" + ioType);
                    ByteBuffer buffer = ByteBuffer.wrap(data);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    Log.v(TAG, "sucessfun=" +ioType);
                    // A 450 reply counts as success without reading its payload. A 441 reply
                    // counts only when its result is 1, and otherwise nothing is sent.
                    if (ioType == 450) {
                        handler.sendEmptyMessage(5);
                    } else if (ioType == 441) {//know the result that's configing lock-password from device.
                        _TLV_V_MODEIF_LOCKPASS_Rsp lockRsp = _TLV_V_MODEIF_LOCKPASS_Rsp.deserialize(data);
                        if(lockRsp.result == 1){
                            handler.sendEmptyMessage(5);
                        }
                    }else if(ioType == 478){
                          // Handled on the UI thread. The timeout is removed first, so a failed
                          // result shows its own toast instead of the timeout's. On failure the
                          // channel stops but the screen stays open for another try.
                          final _GLNK_V_RenewUnlockPWDResponse response = new _GLNK_V_RenewUnlockPWDResponse();
                          response.deserilize(data);
                          runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.removeMessages(2);
                                if(response.result == 1){
                                    handler.sendEmptyMessage(5);
                                }else {
                                    DialogUtil.dismissDialog();
                                    Toast.makeText(LockPasswordUpActivity.this, R.string.result_chg_unlock_failed, Toast.LENGTH_SHORT).show();
                                    stop();
                                }
                            }
                        });
                    }
            }

            public void onRecvDevRecVersion(int type, int status) {

            }

    }
    /**
     * Created during activity construction on the main thread, so it uses the main looper and
     * every case below runs on the UI thread.
     */
    private Handler handler= new MyHandler(this);

    /**
     * Runs each step by message code. The explicit activity field and the implicit outer reference
     * both point to the same activity.
     */
    private class MyHandler extends Handler{
        private LockPasswordUpActivity activity;
        public MyHandler(LockPasswordUpActivity activity) {
      this.activity =activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Clears the old-password field so the user enters it again before retrying.
                case 20:
                    removeMessages(2);
                     oldPass_ET.setText("");
                    DialogUtil.dismissDialog();
                    DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(LockPasswordUpActivity.this, getString(R.string.user_pswd_wrong), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialogAllCueUtils.setContentTextCenter();//设置文字居中
                    dialogAllCueUtils.setCancelable(false);
                    dialogAllCueUtils.setCanceledOnTouchOutside(false);
                    dialogAllCueUtils.showDialog();
                    break;
                // This dialog's OK button closes the activity.
                case 21:
                     oldPass_ET.setText("");
                    DialogUtil.dismissDialog();
                    DialogAllCueUtils dialogAllCueUtils21 = new DialogAllCueUtils(LockPasswordUpActivity.this, getString(R.string.status_zero), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialogAllCueUtils21.setContentTextCenter();//设置文字居中
                    dialogAllCueUtils21.setCancelable(false);
                    dialogAllCueUtils21.setCanceledOnTouchOutside(false);
                    dialogAllCueUtils21.showDialog();
                    break;
                // The timeout: closes the loading dialog, tears down the channel and reports
                // failure.
                case 2:
                    DialogUtil.dismissDialog();
                    handler.removeMessages(2);
                    stop();
                    showToast(getString(R.string.modify_password_fail));
                    break;
                // Final success step, reached only after the new value has been stored. It returns
                // RESULT_OK to the caller.
                case 3:
                    removeMessages(2);
                    showToast(type == 1 ? getString(R.string.result_chg_unlock_suc) : getString(R.string.modify_password_success));
                    DialogUtil.dismissDialog();
                    stop();
                    setResult(RESULT_OK);
                    activity.finish();
                    break;
                // The server rejected the edit. The channel is left open until the next connectTo
                // or onDestroy stops it.
                case 4:
                    showToast(type == 1 ? getString(R.string.result_chg_unlock_failed) : getString(R.string.modify_password_fail));
                    DialogUtil.dismissDialog();
                    removeMessages(2);
                    break;
                // A gid type "15" device gets the binary 440 request, whose answer arrives as a
                // 441 reply. Other devices get a JSON packet that carries the device user plus the
                // old and new passwords.
                case 8:
                    if(TextUtils.equals(deviceInfo.getGidtype(),DEVICE_VERSION_1_0)){
                        _TLV_V_MODEIF_LOCKPASS_Req req = new _TLV_V_MODEIF_LOCKPASS_Req();
                        req.setOldpwd(oldPass_ET.getText().toString().trim());
                        req.setNewpwd(newPass_ET.getText().toString().trim());
                        try {
                            settingChannel.sendData(440, req.serialize());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else {
                        String jsonData = _TLV_V_RenewUserPwdRequest.packetData(activity.deviceInfo.getDevuser(),
                                activity.oldPass_ET.getText().toString().trim(),activity.newPass_ET.getText().toString().trim());
                        // Appends a zero byte so the payload ends like a C string; getBytes uses
                        // the platform default charset.
                        jsonData = jsonData + "\0";
                        // The send result is only logged. A failed send is left for the timeout to
                        // report.
                        int ret = activity.settingChannel.sendData(TLV_T_RENEW_PASSWORD_REQ, jsonData.getBytes());
                        Log.v(activity.TAG, "resultCode=" + ret);
                    }
                    break;
                // Shows success when arg1 is 1 and failure otherwise, then goes on to save
                // (message 5) whatever the outcome.
                case 10:
                    Toast.makeText(activity,msg.arg1 == 1?R.string.result_chg_unlock_suc:R.string.result_chg_unlock_failed,Toast.LENGTH_SHORT).show();
                    sendEmptyMessage(5);
                    break;

                // With Constants.NoLogin the value is stored only in the local database; otherwise
                // it goes to the server.
                case 5:
                    if(Constants.NoLogin){
                        activity.updateForLocal();
                    }else {
                        activity.updateForService();
                    }
                    break;
            }
        }
    }

    /**
     * Writes the new value into the field chosen by type, replaces the database row, and mirrors
     * the change into every listServer entry with the same devno.
     */
    private void updateForLocal(){
        DbUtils db = DbUtils.create(getApplicationContext());

        try {
            if(type == 1){
                deviceInfo.setOpenkey(newPass_ET.getText().toString().trim());
            }else {
                deviceInfo.setDevpwd(newPass_ET.getText().toString().trim());
            }
            db.replace(deviceInfo);
            for(DeviceInfo dev: Constants.listServer){
                if(dev.getDevno().equals(gid)){
                    if(type == 1){
                        dev.setOpenkey(newPass_ET.getText().toString().trim());
                    }else {
                        dev.setDevpwd(newPass_ET.getText().toString().trim());
                    }
                }
            }
            // Sent only after replace succeeds. A DbException skips it, so the timeout reports
            // failure, and the finally block still closes the database.
            handler.sendEmptyMessage(3);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /*
        *协议类型为"15"的设备 开锁密钥和设备密码都是一个密码 只调用修改一次
        * */
    private void updateForService(){

        // Builds a full device-edit request that repeats the device's current fields and changes
        // only the password and/or open key.
        String url = Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_EDIT);
        String param1 = "";
        // For a "15" device, the new value goes into both the password and the open-key
        // parameters. For other devices, type 1 keeps the stored password and sends the new open
        // key; otherwise it sends the new password and keeps the stored open key.
        if (TextUtils.equals(deviceInfo.getGidtype(), DEVICE_VERSION_1_0))
            //注意此处为了更改门锁秘钥，把newPass_ET设置成门锁秘钥
            param1 = JsonGenerator.getInstance().device_edit(Constants.userName,deviceInfo.getDid(),deviceInfo.getDevname(),deviceInfo.getDevuser(),newPass_ET.getText().toString().trim(),deviceInfo.getChanums(),deviceInfo.getPushflag(),deviceInfo.getShareflag(),
                    deviceInfo.getTalkflag(),deviceInfo.getVoiceflag(),deviceInfo.getRecflag(),deviceInfo.getGwflag(),deviceInfo.getOpenflag(), newPass_ET.getText().toString().trim(), deviceInfo.getOpenDelay());
        else
            param1 = JsonGenerator.getInstance().device_edit(Constants.userName,deviceInfo.getDid(),deviceInfo.getDevname(),deviceInfo.getDevuser(),
                      type == 1?deviceInfo.getDevpwd():newPass_ET.getText().toString().trim(),
                    deviceInfo.getChanums(),deviceInfo.getPushflag(),deviceInfo.getShareflag(),
                    deviceInfo.getTalkflag(),deviceInfo.getVoiceflag(),deviceInfo.getRecflag(),deviceInfo.getGwflag(),deviceInfo.getOpenflag(),
                    type == 1?newPass_ET.getText().toString().trim():deviceInfo.getOpenkey(), deviceInfo.getOpenDelay());
        // The HTTP post runs in doInBackground off the main thread, and onPostExecute handles the
        // reply on the main thread.
        new AsyncTask<String, Integer , String>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                String url = params[0];
                String param = params[1];
                return HttpUtil.getInstance().post(url, param);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                MessageInfo info = JsonGenerator.getInstance().device_edit_response(s);
                Log.v(TAG,"code=" + info.getErrCode());
                // Error code "1" means the server accepted the edit; any other code leads to
                // message 4.
                if("1".equals(info.getErrCode())){
                    for(DeviceInfo dev: Constants.listServer){
                        if(dev.getDevno().equals(gid)){
                            if (TextUtils.equals(deviceInfo.getGidtype(), DEVICE_VERSION_1_0)){
                                //注意此处为了更改门锁秘钥，把newPass_ET设置成门锁秘钥
                                dev.setOpenkey(newPass_ET.getText().toString().trim());
                                dev.setDevpwd(newPass_ET.getText().toString().trim());
                                // The continue skips the type-based branch below, so "15" entries
                                // receive the new value in both fields.
                                continue;
                            }
                            if(type == 1){
                                dev.setOpenkey(newPass_ET.getText().toString().trim());
                            }else {
                                dev.setDevpwd(newPass_ET.getText().toString().trim());
                            }
                        }
                    }
                    // Queued before the database write but handled only after onPostExecute
                    // returns, since both run on the main thread. The write therefore finishes
                    // before the activity closes. A DbException there is only logged, and success
                    // has already been reported.
                    handler.sendEmptyMessage(3);
                    DbUtils db = DbUtils.create(getApplicationContext());
                    try {
                        if (TextUtils.equals(deviceInfo.getGidtype(), DEVICE_VERSION_1_0)){
                            //注意此处为了更改门锁秘钥，把newPass_ET设置成门锁秘钥
                            deviceInfo.setDevpwd(newPass_ET.getText().toString().trim());
                            deviceInfo.setOpenkey(newPass_ET.getText().toString().trim());
                        }else if(type == 1){
                            deviceInfo.setOpenkey(newPass_ET.getText().toString().trim());
                        }else {
                            deviceInfo.setDevpwd(newPass_ET.getText().toString().trim());
                        }
                        db.replace(deviceInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    } finally {
                        db.close();
                    }
                }else {
                    handler.sendEmptyMessage(4);
                }
            }
        }.execute(url,param1);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every queued message and callback keeps a pending timeout or a queued step from
        // touching the destroyed activity. stop then releases the channel.
        handler.removeCallbacksAndMessages(null);
        stop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
