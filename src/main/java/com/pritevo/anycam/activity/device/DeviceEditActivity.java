/*
 * Edits a single device record: its name, login user and password, one-key unlock settings, and
 * whether push alarms are on. initView loads the DeviceInfo, either from the intent or by matching
 * gid in Constants.listServer, then fills the fields and wires the title bar, the alarm row and
 * the buttons. Saving goes through editToSerer, which checks the input and then either rewrites
 * the local database row or posts JSON in an AsyncTask and acts on the returned error code. The
 * alarm row calls the same method with editToSererFlag false, so the response flips the alarm
 * indicator instead of closing the screen. A GlnkChannel data source lists and formats device
 * storage, sharing the position field and the timeout message 2 of the handler with the adapter.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.GLNK_DeviceStorageResponset;
import com.pritevo.protocol.GLNK_DeviceStorageResponset.GLNK_DeviceStorageList;
import com.pritevo.protocol.TLV_V_FormatStorage_Req;
import com.pritevo.protocol.TLV_V_FormatStorage_Rsp;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.List;

public class DeviceEditActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Log tag for the Log.v calls in editToSerer.
     */
    private String TAG = "DeviceEditActivity";

    EditText et_name;
    EditText et_devicepswd;
    EditText et_deviceuser;

    TitleBarView titlebar;

    String name;
    String devicepswd;
    String deviceuser;

    private GlnkChannel mChannel;
    private ChannelAlive alive;
    Dialog mCustomDialog;

    /**
     * Filled by onIOCtrl from the storage response. The adapter is built from it on the UI thread.
     * The format response reads the entry at position, which the format button set.
     */
    private List<GLNK_DeviceStorageList> DeviceStorageList;
    private SDCardAdapter adapter;
    int position;

    /**
     * Device number this screen edits. It is matched against getDevno() in Constants.listServer
     * and used as the key in the "status" and "comid" SharedPreferences.
     */
    String gid = "";
    /**
     * Placeholder until initView replaces it with the intent's device or the matching list entry.
     */
    DeviceInfo dinfo = new DeviceInfo();
    private ToggleButton tgBtnUnlock;
    private EditText edtLockPwd;
    private RelativeLayout remberLayout;

    /**
     * Starts true to match the fields enabled in initView. Each title-bar right tap flips it, and
     * a flip to false triggers a save.
     */
    boolean editting = true;

    /**
     * Mirrors which of left_layout or right_layout isAlarmOpen last made visible; true means the
     * right one (alarm on) is shown.
     */
    private boolean alarmOpen = true;
    /**
     * True for a full save from the title bar, false for an alarm toggle from the alarm row. It
     * selects the branch in onPostExecute and decides whether validation failures must dismiss the
     * row's loading dialog.
     */
    private boolean editToSererFlag = true;
    /**
     * 1 for gidtype "6" or "15", otherwise the value stored under gid in the "status" preferences,
     * default -1. initListener hides the firmware and settings buttons when it is 0 or less.
     */
    int status = -1;
    /**
     * Set after initView in onCreate and cleared in onAuthorized, so the storage request is sent
     * at most once per activity instance.
     */
    private boolean isinit;

    /**
     * TLV type codes: the REQ values are passed to mChannel.sendData and the RSP values are
     * matched in onIOCtrl.
     */
    private final int TLV_T_GETDEVICESTORAGE_REQ = 0x04C6;
    private final int TLV_T_GETDEVICESTORAGE_RSP = 0x04C7;
    private final int TLV_T_FORMATDEVICESTORAGE_REQ = 0x04C8;
    private final int TLV_T_FORMATDEVICESTORAGE_RSP = 0x04C9;
    private int authorized = -1;

    /**
     * Request codes for the child screens. onActivityResult handles both the same way, reloading
     * dinfo and the password field.
     */
    public static final int REQUEST_CODE_CHANGE_PASS = 0XCB;
    public static final int REQUEST_CODE_SETTING = 0XCC;
    private TextView edtLockDelay;

    /**
     * Message codes used across the screen: 999 shows a network toast, 0 shows the loading dialog,
     * 1 dismisses it, and 2 is the format timeout toast. Message 2 is posted 30 s late by the
     * format button and removed by the format response or by a keep-alive failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 999://网络不可用
                    Toast.makeText(getApplicationContext(),
                            R.string.network_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    DialogUtil.instance().showLoadingDialog(DeviceEditActivity.this, R.string.commiting);
                    break;
                case 1:
                    DialogUtil.dismissDialog();
                    break;
                case 2:
                    DeviceEditActivity.this.showToast(R.string.operatetimeout);
                    break;

            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The content view must be set before initView, because initView resolves every widget
        // with findViewById.
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_editdevice);
        SDKinitUtil.initGlnkSDK();
        initView();

        // Armed only after the views exist, so onAuthorized may send the one storage request.
        this.isinit = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().remove(this);
    }

    /**
     * Only one channel is kept: an existing one is stopped and released first. The new channel
     * connects with the device number, user and password currently held in dinfo.
     */
    private void startConnect() {
        if (mChannel != null) {
            stopConnect();
        }
        mChannel = new GlnkChannel(new MyGlnkDataSource());
        mChannel.setMetaData(dinfo.getDevno(), dinfo.getDevuser(),
                dinfo.getDevpwd(), 0, 3,
                0);
        mChannel.start();
    }

    /**
     * Stop and release happen before the field is cleared, so a later startConnect sees null and
     * does not release the same channel again.
     */
    private void stopConnect() {
        if (mChannel != null) {
            mChannel.stop();
            mChannel.release();
            mChannel = null;
        }
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_devicepswd = (EditText) findViewById(R.id.et_devicepswd);
        et_deviceuser = (EditText) findViewById(R.id.et_deviceuser);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        tgBtnUnlock = (ToggleButton) findViewById(R.id.tgbtn_unlock_onkey);
        edtLockDelay = (TextView) findViewById(R.id.edt_unlock_delay);
        edtLockPwd = (EditText) findViewById(R.id.edt_device_unlock_pswd);
        // The unlock password can be typed only while one-key unlock is checked; setEnable applies
        // the same rule.
        tgBtnUnlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                edtLockPwd.setEnabled(isChecked);
            }
        });
        titlebar.setRightText(getString(R.string.save_));
        titlebar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {
                // Because editting starts true, the first tap sets it to false: the fields are
                // locked and the edit is sent. The next tap unlocks them again.
                editting = !editting;
                if (editting) {
                    setEnable(true);
                    if (dinfo.getOwnerflag().equals("1")) {

                    }
                } else {
                    setEnable(false);
                    // Marks this as a full save, so onPostExecute takes the branch that stores the
                    // result and finishes the screen.
                    editToSererFlag = true;
                    editToSerer();
                }
            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
        // A DeviceInfo parcelable under "device" wins. Otherwise the first list entry whose devno
        // equals gid is used. If Constants.listServer is null the method returns here, so the
        // field values, the alarm row, the listeners and status below are not set.
        Intent it = getIntent();
        gid = it.getStringExtra("gid");
        DeviceInfo info = it.getParcelableExtra("device");
        if (info != null) {
            titlebar.setTitle(info.getDevno());
            dinfo = info;
        } else {
            titlebar.setTitle(gid);
            if (Constants.listServer == null)
                return;
            for (int i = 0; i < Constants.listServer.size(); i++) {
                if (gid.equals(Constants.listServer.get(i).getDevno())) {
                    dinfo = Constants.listServer.get(i);
                    break;
                }
            }
        }
        // Any exception here, for example from a null open flag, skips the remaining field fills.
        try {
            et_name.setText(dinfo.getDevname());
            et_devicepswd.setText(dinfo.getDevpwd());
            et_deviceuser.setText(dinfo.getDevuser());
            // A missing open delay is shown as "1", which lies inside the 1–100 range the delay
            // dialog accepts.
            edtLockDelay.setText(dinfo.getOpenDelay() == null ? "1" : dinfo.getOpenDelay());
            boolean openFlag = dinfo.getOpenflag().equals("1");
            tgBtnUnlock.setChecked(openFlag);
            String key = dinfo.getOpenkey();
            // Because && binds tighter than ||, this reads as (non-null and equal to "null"
            // ignoring case) or null. Both cases show an empty field.
            if (key != null && key.equalsIgnoreCase("null") || key == null) {
                key = "";
            }
            edtLockPwd.setText(key);
        } catch (Exception e) {

        }


        String pushflag = dinfo.getPushflag();

        remberLayout = (RelativeLayout) findViewById(R.id.rember_layout);
        // Only a pushflag of exactly "1" shows the alarm as on; null or any other value shows it
        // as off.
        if (pushflag == null || !pushflag.equals("1"))
            alarmOpen = isAlarmOpen(false);
        else
            alarmOpen = isAlarmOpen(true);

        remberLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loading dialog appears first; either editToSerer's response handling or
                // localLogin dismisses it with message 1. dinfo's pushflag is set to the opposite
                // of the current state before sending, so editToSerer's clone carries the new
                // value.
                handler.sendEmptyMessage(0);

                if (alarmOpen) {
                    dinfo.setPushflag("0");
                } else {
                    dinfo.setPushflag("1");
                }

                if (GlnkApplication.HAS_LOGIN) {
                    // False makes editToSerer's response toggle the alarm indicator instead of
                    // finishing the screen.
                    editToSererFlag = false;
                    editToSerer();
                } else {
                    localLogin();
                }

            }
        });

        // Fields start editable, matching editting == true.
        setEnable(true);
        SharedPreferences status_sp = getApplicationContext()
                .getSharedPreferences("status",
                        Context.MODE_APPEND);
        // Gid types "6" and "15" are treated as having status 1 and show the unlock password
        // field. All other types take the saved status for this gid.
        if (dinfo.getGidtype().equals("6") || TextUtils.equals(dinfo.getGidtype(), "15")) {
            this.status = 1;
            edtLockPwd.setVisibility(View.VISIBLE);
        } else
            this.status = status_sp.getInt(gid, -1);

        initListener();

        findViewById(R.id.bt_updatefirmware).setVisibility(View.GONE);


        // Snapshot of the credentials as first shown, taken after the fields were filled above.
        passwd = et_devicepswd.getText().toString().trim();
        user = et_deviceuser.getText().toString().trim();
        // The 433 list button is hidden when logged out. For device numbers starting with "gw"
        // (any case) it is made visible again below, whatever the login state.
        if (!GlnkApplication.HAS_LOGIN)
            findViewById(R.id.bt_list433).setVisibility(View.GONE);

        if (dinfo != null && dinfo.getDevno() != null) {
            controlViewByGidType(dinfo.getGidtype());
            if (dinfo.getDevno().toLowerCase().startsWith("gw")) {
                findViewById(R.id.bt_list433).setVisibility(View.VISIBLE);
                findViewById(R.id.bt_list433).setOnClickListener(this);
            }

        }

    }

    /**
     * Hides both unlock rows, then shows them only for gid types "6" and "15". For example, "6"
     * shows both rows and "3" leaves both hidden.
     */
    private void controlViewByGidType(String gidType) {
        findViewById(R.id.rela_onekey_unlock).setVisibility(View.GONE);
        findViewById(R.id.rela_unlock_delay).setVisibility(View.GONE);
        switch (gidType) {
            case "6":
            case "15":
                findViewById(R.id.rela_onekey_unlock).setVisibility(View.VISIBLE);
                findViewById(R.id.rela_unlock_delay).setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Dialog for the unlock delay. Only 1 to 100 is written to edtLockDelay, and every path closes
     * the dialog. "1000" fails the length check before parsing, "250" parses but fails the range
     * check, and "0" fails the lower bound; each shows the range toast and leaves the field
     * unchanged.
     */
    private void showDiaunlockdelay() {
        View dialogview = View.inflate(this, R.layout.dialog_all_cue3, null);
        final TextView title = (TextView) dialogview.findViewById(R.id.title);
        final Button yesbutton = (Button) dialogview.findViewById(R.id.yes);
        final Button nobutton = (Button) dialogview.findViewById(R.id.no);
        final EditText content = (EditText) dialogview.findViewById(R.id.content);
        // The number input type gives a digit keyboard; the length, parse and range checks below
        // still guard the value.
        content.setInputType(InputType.TYPE_CLASS_NUMBER);
        title.setText(getString(R.string.unlockelayrange));
        final Dialog dialog = new Dialog(this, R.style.custom2dialog);
        dialog.setContentView(dialogview);
        yesbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(content.getText().toString())) {
                    showToast(R.string.unlockelayrange);
                } else if (content.getText().toString().length() > 3) {
                    showToast(R.string.unlockelayrange);
                    dialog.dismiss();
                    return;
                } else {
                    int result;
                    try {
                        result = Integer.valueOf(content.getText().toString());
                    } catch (Exception e) {
                        showToast(R.string.unlockelayrange);
                        dialog.dismiss();
                        return;
                    }
                    if (result < 1 || result > 100) {
                        showToast(R.string.unlockelayrange);
                    } else {
                        edtLockDelay.setText(content.getText().toString());
                    }

                }
                dialog.dismiss();
            }
        });
        nobutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Besides enabling or disabling the inputs, the delay TextView gets its click listener only
     * when enabling, so the delay dialog opens only in edit mode. The unlock password needs both
     * the flag and a checked toggle.
     */
    private void setEnable(boolean flag) {
        et_name.setEnabled(flag);
        et_devicepswd.setEnabled(flag);
        et_deviceuser.setEnabled(flag);
        edtLockDelay.setEnabled(flag);
        tgBtnUnlock.setEnabled(flag);
        if (tgBtnUnlock.isChecked() && flag) {
            edtLockPwd.setEnabled(true);
        } else {
            edtLockPwd.setEnabled(false);
        }
        if (flag) {
            edtLockDelay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDiaunlockdelay();

                }
            });
        } else {
            edtLockDelay.setOnClickListener(null);
        }
    }

    /**
     * Shows right_layout for true and left_layout for false, and returns the flag. Callers assign
     * the result to alarmOpen so the field and the display stay in step.
     */
    private boolean isAlarmOpen(boolean flag) {

        if (flag) {
            ((RelativeLayout) findViewById(R.id.right_layout))
                    .setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.left_layout))
                    .setVisibility(View.GONE);

            return true;
        } else {
            ((RelativeLayout) findViewById(R.id.left_layout))
                    .setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.right_layout))
                    .setVisibility(View.GONE);

            return false;
        }

    }

    /**
     * The edit and device-password buttons are always wired. The firmware and settings buttons
     * depend on status, which initView sets before calling this.
     */
    @Override
    protected void initListener() {

        findViewById(R.id.bt_edit).setOnClickListener(this);
        if (this.status <= 0) {
            findViewById(R.id.bt_updatefirmware)
                    .setVisibility(View.GONE);
            findViewById(R.id.bt_setting).setVisibility(View.GONE);
        } else {
            findViewById(R.id.bt_updatefirmware).setOnClickListener(this);
            findViewById(R.id.bt_setting).setOnClickListener(this);
        }
        findViewById(R.id.bt_editdevicepw).setOnClickListener(this);
    }

    /**
     * For both request codes the password field is refreshed from the list entry whose devno
     * equals gid, and that entry becomes dinfo. If several entries match, the last one wins.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHANGE_PASS && resultCode == RESULT_OK) {
            for (DeviceInfo di : Constants.listServer) {
                if (di.getDevno().equals(gid)) {
                    this.dinfo = di;
                    et_devicepswd.setText(di.getDevpwd());
                }
            }
        }
        if (requestCode == REQUEST_CODE_SETTING && resultCode == RESULT_OK) {
            for (DeviceInfo di : Constants.listServer) {
                if (di.getDevno().equals(gid)) {
                    this.dinfo = di;
                    et_devicepswd.setText(di.getDevpwd());
                }
            }
        }
    }


    /**
     * Credentials captured in initView from the fields as first shown.
     */
    String passwd;
    String user;

    @Override
    public void onClick(View v) {

        // Field text is read before dispatching, so the save path below and the "current" extra
        // see what is on screen now.
        name = et_name.getText().toString().trim();
        devicepswd = et_devicepswd.getText().toString().trim();
        deviceuser = et_deviceuser.getText().toString().trim();
        if (v.getId() == R.id.bt_list433) {
            Intent it = new Intent(this, DeviceList433Activity.class);
            it.putExtra("gid", gid);
            startActivity(it);
            return;
        }

        if (v.getId() == R.id.bt_add433) {
            Intent it = new Intent(this, Device433LearnActivity.class);
            it.putExtra("gid", gid);
            startActivity(it);
            return;
        }

        if (v.getId() == R.id.bt_setting) {
            Intent it = new Intent(this, DeviceSettingActivity.class);
            it.putExtra("gid", gid);
            it.putExtra("device", dinfo);
            startActivityForResult(it, REQUEST_CODE_SETTING);
            return;
        }
        if (v.getId() == R.id.bt_updatefirmware) {
            Intent it = new Intent(this, UpdateFirmwareActivity2.class);
            it.putExtra("gid", gid);
            startActivity(it);
            return;
        }
        // Passes the current on-screen name as "current" and expects RESULT_OK to reload the
        // password in onActivityResult.
        if (v.getId() == R.id.bt_editdevicepw) {
            Intent it = new Intent(this,LockPasswordActivity.class);
            it.putExtra("current",name);
            it.putExtra("gid",gid);
            startActivityForResult(it, REQUEST_CODE_CHANGE_PASS);
            return;
        }

        // Remaining clicks save. When logged in, a name already used by a device with a different
        // devno is refused; the same device keeping its name is allowed. The request then runs on
        // a pool thread, and returnCodeResolve.deviceedit reports back through the handler.
        if (GlnkApplication.HAS_LOGIN) {
            if (Constants.listServer != null && Constants.listServer.size() > 0) {
                for (int i = 0; i < Constants.listServer.size(); i++) {
                    if (Constants.listServer.get(i).getDevname().equals(name) && !Constants.listServer.get(i).getDevno().equals(gid)) {
                        Toast.makeText(this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            //网络访问放在子线程中
            MyThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    returnCodeResolve.deviceedit(DeviceEditActivity.this, dinfo, name, devicepswd, deviceuser, handler);
                }
            });
        } else {
            // When logged out, the uniqueness check uses the local database by devname. Only the
            // name, user and password columns of dinfo are then updated before returning to
            // MainActivity.
            DbUtils dbutils = DbUtils.create(getApplicationContext());
            try {
                DeviceInfo di = dbutils.findFirst(Selector.from(
                        DeviceInfo.class).where("devname", "=", name));
                if (di != null && !di.getDevno().equals(gid)) {
                    Toast.makeText(this, R.string.device_name_same,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                dinfo.setDevname(name);
                dinfo.setDevuser(deviceuser);
                dinfo.setDevpwd(devicepswd);
                dbutils.update(dinfo, "devname", "devuser", "devpwd");//等于更新数据库
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                dbutils.close();
            }
            Toast.makeText(getApplicationContext(),
                    R.string.edit_device_success, Toast.LENGTH_SHORT)
                    .show();
            startActivity(new Intent(this, MainActivity.class));
        }

    }

    /**
     * Writes dinfo's name, user, password and pushflag columns to the local database. It then
     * redraws the alarm indicator from the stored pushflag and dismisses the loading dialog shown
     * by the alarm row.
     */
    void localLogin() {
        DbUtils dbutils = DbUtils.create(getApplicationContext());
        try {
            DeviceInfo info = dbutils
                    .findFirst(Selector.from(DeviceInfo.class)
                            .where("devname", "=", name));
            dbutils.update(dinfo, "devname", "devuser", "devpwd", "pushflag");
            alarmOpen = isAlarmOpen("1".equals(dinfo.getPushflag()));
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            dbutils.close();
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * When logged out, comid comes from dinfo or else from the "comid" preferences under gid. If
     * it is still empty, the method shows a toast and returns false without any request. Otherwise
     * a pipe-separated record is encrypted with RC4Test.RC4, Base64-encoded and sent as the c
     * query parameter of a GET to pd.php. The reply is decoded the same way in reverse.
     */
    public boolean setAlarmOpenOrNot(final String openOrNot) {
        if (!GlnkApplication.HAS_LOGIN) {
            String comid = dinfo.getComid();
            if (comid == null || comid.equals("")) {
                comid = getApplicationContext().getSharedPreferences("comid",
                        Context.MODE_APPEND).getString(gid, "");
                if (comid == null || comid.equals("")) {
                    Toast.makeText(this, R.string.localneedoperate,
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                dinfo.setComid(comid);
            }
        }
        StringBuilder b = new StringBuilder();
        // "open" builds eight fields: comid, devno, devname, the phone's IMEI, "3", the language
        // code, "1" and an empty last field, so the string ends in "|". Any other value builds
        // comid|devno|IMEI|0.
        if (openOrNot != null && openOrNot.equals("open")) {
            b.append(dinfo.getComid());
            b.append("|");
            b.append(dinfo.getDevno());
            b.append("|");
            b.append(dinfo.getDevname());
            b.append("|");
            b.append(GlnkApplication.IMEI);// 手机id
            b.append("|");
            b.append("3");
            b.append("|");
            b.append(DeviceEditActivity.getLanguageType(this));
            b.append("|");
            b.append("1");
            b.append("|");
            b.append("");
        } else {
            b.append(dinfo.getComid());
            b.append("|");
            b.append(dinfo.getDevno());
            b.append("|");
            b.append(GlnkApplication.IMEI);// 手机id
            b.append("|");
            b.append("0");

        }

        String send = new String(b);
        byte[] pddata = send.trim().getBytes();

        pddata = RC4Test.RC4(pddata, "RC4_KEY_PLACEHOLDER");
        pddata = Base64.encode(pddata);
        String c = "c=" + new String(pddata);

        String path = Constants.ServerHost + "/pd.php?" + c;
        System.out.println(path);
        String result = HttpUtil.getInstance().get(path);

        // The same RC4 key is used both ways, since RC4 applied twice with one key restores the
        // input.
        byte[] encryptRC4 = RC4Test.RC4(Base64.decode(result.getBytes()),
                "RC4_KEY_PLACEHOLDER");
        result = new String(encryptRC4);
        System.out.println(result);

        // Success is any "2" or "4" anywhere in the decrypted reply: "24" gives true, "1" gives
        // false.
        if (result.indexOf("2") != -1 || result.indexOf("4") != -1)
            return true;
        return false;

    }

    /**
     * Maps the locale to a code. zh_TW and zh_HK give "3", other Chinese (or a language "CN")
     * gives "1", a language "TW" gives "3", Russian gives "4" and everything else gives "2"; for
     * example en_US gives "2". The language is upper-cased first, but the comparisons are
     * case-sensitive.
     */
    public static String getLanguageType(Context context) {
        String language = context.getResources().getConfiguration().locale
                .getLanguage();
        if (language == null)
            return null;
        language = language.toUpperCase();
        String country = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
        if (language.equals("ZH") && (country.equals("TW") || country.equals("HK")))
            return "3";
        if (language.equals("CN") || language.equals("ZH"))
            return "1";
        if (language.equals("TW")) {
            return "3";
        } else if (language.equals("RU")) {
            return "4";
        } else
            return "2";
    }

    public void editToSerer() {
        // Without local-only mode and without a login nothing is sent. The toast depends on
        // Constants.loginFail, and the fields are unlocked again.
        if (!Constants.NoLogin && !GlnkApplication.HAS_LOGIN) {
            if (!Constants.loginFail) {
                showToastLong(R.string.please_login);
                setEnable(true);
                return;
            }
            showToastLong(R.string.please_login_fail);
            setEnable(true);
            return;
        }
        Log.v(TAG, "url=" + Constants.ServerURL
                + Constants.addrMap.get(Constants.DEVICE_EDIT));
        // Re-reads the fields here, since the alarm row reaches this method without passing
        // through onClick.
        name = et_name.getText().toString().trim();
        devicepswd = et_devicepswd.getText().toString().trim();
        deviceuser = et_deviceuser.getText().toString().trim();
        Log.v(TAG, "pushflag=" + dinfo.getPushflag());

        // Each rejection re-enables the fields, and on the alarm path also sends message 1 to
        // close the loading dialog the row opened.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getApplicationContext(), R.string.name_null_toast,
                    Toast.LENGTH_SHORT).show();
            setEnable(true);
            if (!editToSererFlag) handler.sendEmptyMessage(1);
            return;
        }
        // Names longer than 20 characters are refused: a 21-character name stops here.
        if (name.length() > 20) {
            Toast.makeText(getApplicationContext(), R.string.name_limt_toast,
                    Toast.LENGTH_SHORT).show();
            setEnable(true);
            if (!editToSererFlag) handler.sendEmptyMessage(1);
            return;
        }
        final String openFlag = tgBtnUnlock.isChecked() ? "1" : "0";
        final String openDelay = edtLockDelay.getText().toString().trim();
        final String openKey = edtLockPwd.getText().toString().trim();
        // With one-key unlock on, the key needs at least 4 characters after trimming: "123" is
        // refused. With unlock off, any key, even an empty one, passes.
        if (openFlag.equals("1") && openKey.length() < 4) {
            showToast(R.string.openkeynonull);
            setEnable(true);
            if (!editToSererFlag) handler.sendEmptyMessage(1);
            return;
        }

        // Edits go into a clone, so dinfo stays as loaded until the server confirms. Fields not
        // set here, such as pushflag, keep dinfo's values.
        final DeviceInfo dinfo2 = dinfo.clone();
        dinfo2.setDevname(name);
        dinfo2.setDevpwd(devicepswd);
        dinfo2.setDevuser(deviceuser);
        dinfo2.setOpenflag(openFlag);
        dinfo2.setOpenDelay(openDelay);
        dinfo2.setOpenkey(openKey);


        String json = null;

        // Local-only mode replaces the DeviceInfo2 row for this devno (delete, then save with the
        // new values) and reloads the list through Constants.getListInInfo2. It returns without a
        // toast or finish.
        if (Constants.NoLogin) {

            DbUtils dbutils = DbUtils.create(getApplicationContext());
            try {
                DeviceInfo2 info = dbutils.findFirst(Selector
                        .from(DeviceInfo2.class).where("devno", "=", dinfo.getDevno()));
                dbutils.delete(info);
                info.setDevname(name);
                info.setDevpwd(devicepswd);
                info.setDevuser(deviceuser);
                info.setOpenflag(openFlag);
                info.setOpenDelay(openDelay);
                info.setOpenkey(openKey);
                dbutils.save(info);
                Constants.getListInInfo2(this);

            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                dbutils.close();
            }
            return;
        }
        if (!GlnkApplication.HAS_LOGIN) {
            Toast.makeText(this, R.string.edit_device_success,
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The JSON body is built from the logged-in user name and the edited clone. The URL and
        // body are passed to execute as params[0] and params[1].
        json = JsonGenerator.getInstance().device_edit(Constants.userName, dinfo2);
        {
            Log.v(TAG, "run");
            new AsyncTask<String, Integer, String>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // onPreExecute runs on the UI thread before the post, so the loading dialog
                    // appears before any network work begins.
                    DialogUtil.instance().showLoadingDialog(DeviceEditActivity.this, "");
                }

                @Override
                protected String doInBackground(String... params) {
                    // The only step that runs off the UI thread; the raw response text goes to
                    // onPostExecute.
                    return HttpUtil.getInstance().post(params[0], params[1]);
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    DialogUtil.dismissDialog();


                    // Message 1 closes any dialog left by the alarm row. A response without an
                    // error code is treated as a network failure, and the screen stays open.
                    MessageInfo info = JsonGenerator.getInstance()
                            .device_edit_response(result);

                    handler.sendEmptyMessage(1);
                    if (info.getErrCode() == null) {
                        showToast(R.string.network_fail);
                        return;
                    }

                    if (editToSererFlag) {
                        switch (info.getErrCode()) {
                            // On code "1" the clone replaces the database row and
                            // Constants.listServer is reloaded. The gid entry is then patched with
                            // the saved values, and a refresh broadcast with isedit true notifies
                            // other screens before closing.
                            case "1":
                                showToastLong(R.string.edit_device_success);
                                DbUtils dbutils = DbUtils.create(getApplicationContext());
                                try {
                                    dbutils.replace(dinfo2);
                                    Constants.listServer = dbutils.findAll(DeviceInfo.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                } finally {
                                    dbutils.close();
                                }

                                for (DeviceInfo di : Constants.listServer) {

                                    if (di.getDevno().equals(gid)) {
                                        di.setDevname(name);
                                        di.setDevuser(deviceuser);
                                        di.setDevpwd(devicepswd);
                                        di.setOpenflag(openFlag);
                                        di.setOpenkey(openKey);
                                        di.setOpenDelay(openDelay);
                                    }
                                }

                                Intent refreshIntent = new Intent("com.pritevo.anycam.addvice");
                                refreshIntent.putExtra("isedit", true);
                                sendBroadcast(refreshIntent);

                                finish();

                                break;
                            // Codes "2" (edit failed) and "4" (device missing) and any other code
                            // each show their own toast and close the screen.
                            case "2":
                                showToast(R.string.edit_device_fail);
                                finish();
                                break;
                            case "4":
                                showToast(R.string.device_not_exist);
                                finish();
                                break;
                            default:
                                showToast(R.string.edit_device_fail_other);
                                finish();
                                break;
                        }
                    } else {
                        switch (info.getErrCode()) {
                            // alarmOpen still holds the state from before the request. If it was
                            // on, success means it is now off, so the indicator is switched and
                            // the "off" toast is shown, and the reverse when it was off.
                            case "1":
                                Log.v(TAG, "alarmOpen=" + alarmOpen);
                                if (alarmOpen) {

                                    alarmOpen = isAlarmOpen(false);
                                    showToast(R.string.offalasucc);
                                } else {

                                    alarmOpen = isAlarmOpen(true);
                                    showToast(R.string.enalasucc);
                                }
                                break;

                            // On failure the indicator is left alone. The toast names the change
                            // that was attempted: turning it off if it was on, or on if it was
                            // off.
                            default:
                                if (alarmOpen) {
                                    showToast(R.string.offalafail);
                                } else {
                                    showToast(R.string.enalafail);
                                }
                                break;
                        }
                    }

                }

            }.execute(Constants.ServerURL
                    + Constants.addrMap.get(Constants.DEVICE_EDIT), json);
        }
    }

    /**
     * The dialog cannot be closed by tapping outside. It is kept in mCustomDialog so
     * dismissCustomDialog can close it later.
     */
    public void showCustomDialog(String info, Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = View.inflate(context, R.layout.custom_dialog, null);
        TextView tv = (TextView) view.findViewById(R.id.textview);
        tv.setText(info);
        builder.setView(view);
        mCustomDialog = new Dialog(context, R.style.customdialog);

        mCustomDialog.setContentView(view);
        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.show();
    }

    /**
     * Safe to call when no custom dialog has been shown yet.
     */
    public void dismissCustomDialog() {
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }

    }

    /**
     * Receives the callbacks of the channel created in startConnect. Authorization starts the
     * keep-alive, and device responses arrive through onIOCtrl.
     */
    class MyGlnkDataSource extends DataSourceListener2 {
        public MyGlnkDataSource() {

        }

        @Override
        public void onDisconnected(int errorCode) {
            super.onDisconnected(errorCode);
        }

        @Override
        public void onConnected(int errorCode, String localIp, int localPort) {
            super.onConnected(errorCode, localIp, localPort);
        }

        @Override
        public void onAuthorized(int permission) {
            // The keep-alive is handed this channel and its loop starts on a pool thread before
            // the permission check. The storage query goes out only with permission 1 and only
            // once, guarded by isinit. Its payload is a single zero byte.
            alive.setChannels(mChannel);
            alive.setAliveFalg(true);
            alive.keepAlive();
            if (permission == 1) {
                if (isinit) {
                    isinit = false;
                    byte[] ids = new byte[1];
                    ids[0] = 0x00;
                    mChannel.sendData(TLV_T_GETDEVICESTORAGE_REQ, ids);
                }
            }
        }

        @Override
        public void onIOCtrl(int ioType, byte[] buf) {

            // Device responses are decoded here, and anything that touches views is posted with
            // runOnUiThread.
            switch (ioType) {
                case TLV_T_GETDEVICESTORAGE_RSP:

                    GLNK_DeviceStorageResponset res = new GLNK_DeviceStorageResponset();
                    res.deserilize(buf);
                    DeviceStorageList = res.DeviceStorageList;
                    // The adapter is built only for a non-empty storage list; an empty or missing
                    // list leaves the previous adapter in place.
                    if (DeviceStorageList != null && DeviceStorageList.size() > 0) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                adapter = new SDCardAdapter(
                                        DeviceStorageList,
                                        DeviceEditActivity.this);
                            }
                        });

                    }
                    break;
                case TLV_T_FORMATDEVICESTORAGE_RSP: {
                    final TLV_V_FormatStorage_Rsp rsp = new TLV_V_FormatStorage_Rsp();
                    rsp.deserialize(buf);
                    // Cancels the 30 s timeout message and closes the loading dialog. Result 1
                    // marks the formatted entry at position as fully free, so its remaining space
                    // equals its capacity. Result 0 shows a format failure and any other value
                    // shows a permission toast.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            handler.removeMessages(2);
                            DialogUtil.dismissDialog();
                            if (rsp.resuslt == 1) {
                                GLNK_DeviceStorageList list = DeviceStorageList.get(position);
                                list.StorageCapRemain = list.StorageCap;
                                adapter.notifyDataSetChanged();
                            } else if (rsp.resuslt == 0) {
                                showToast(R.string.format_failed);
                            } else {
                                showToast(R.string.no_permission);
                            }
                        }
                    });
                }
            }

        }

        @Override
        public void onPermision(int permission) {

        }

    }

    /**
     * Holds the channel and a flag for the keep-alive loop. keepAlive sends keepliveReq every 10 s
     * while the flag is true, so clearing the flag ends the loop after the current sleep.
     */
    class ChannelAlive {
        private boolean aliveFlag;
        private GlnkChannel channels;


        public boolean isAliveFalg() {
            return aliveFlag;
        }

        public void setAliveFalg(boolean calling) {
            this.aliveFlag = calling;
        }


        public GlnkChannel getChannels() {
            return channels;
        }

        public void setChannels(GlnkChannel channels) {
            this.channels = channels;
        }

        public void keepAlive() {
            MyThreadPool.getInstance().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            while (aliveFlag) {
                                try {
                                    Thread.sleep(10000);

                                    // A null channel ends the loop at once, without clearing the
                                    // flag.
                                    if (channels == null)
                                        return;
                                    channels.keepliveReq();
                                } catch (Exception e) {
                                    // Any exception stops the loop, closes the loading dialog and
                                    // cancels the pending format timeout message.
                                    aliveFlag = false;
                                    DialogUtil.dismissDialog();
                                    handler.removeMessages(2);
                                }
                            }
                        }
                    });
        }
    }

    ;

    /**
     * Lists device storage entries, each with its capacity text, a used-space bar and a format
     * button that sends a format request over mChannel.
     */
    class SDCardAdapter extends BaseAdapter {
        Context context;
        List<GLNK_DeviceStorageList> DeviceStorageList;

        public SDCardAdapter(
                List<GLNK_DeviceStorageList> DeviceStorageList,
                Context context) {
            this.DeviceStorageList = DeviceStorageList;
            this.context = context;

        }

        @Override
        public int getCount() {
            return DeviceStorageList.size();
        }

        @Override
        public Object getItem(int position) {
            return DeviceStorageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and tagged with a ViewHolder; reused rows read it back from
            // the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_sd, null);
                holder = new ViewHolder(convertView);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            final GLNK_DeviceStorageList info = DeviceStorageList.get(position);

            holder.tv_title.setText(context.getString(R.string.SDcard) + info.StorageID);

            // Shows remaining and total space, both suffixed with "Mb", through the SD_capacity
            // format string.
            holder.tv_content.setText(DeviceEditActivity.this.getString(R.string.SD_capacity, info.StorageCapRemain + "Mb", info.StorageCap + "") + "Mb");

            // Used percentage, truncated: a capacity of 8000 with 2000 remaining gives
            // 6000/8000*100 = 75. With both values at 0 the double division yields NaN, which
            // casts to 0.
            int result = (int) ((info.StorageCap - info.StorageCapRemain) / (double) info.StorageCap * 100);
            holder.progressBar.setProgress(result);

            holder.bt_format.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the loading dialog and records position so the format response knows
                    // which entry to update. Message 2 is scheduled for 30 s later; the response
                    // removes it before the timeout toast fires.
                    DialogUtil.instance().showLoadingDialog(context, "");
                    TLV_V_FormatStorage_Req req = new TLV_V_FormatStorage_Req();
                    req.StorageID = info.StorageID;
                    DeviceEditActivity.this.position = position;
                    mChannel.sendData(TLV_T_FORMATDEVICESTORAGE_REQ, req.seriealize());
                    handler.sendEmptyMessageDelayed(2, 30000);
                }
            });
            return convertView;
        }


        /**
         * Looks the four row views up once and stores itself as the row's tag for reuse in
         * getView.
         */
        class ViewHolder {
            TextView tv_title;
            TextView tv_content;
            Button bt_format;
            ProgressBar progressBar;

            public ViewHolder(View view) {
                tv_title = (TextView) view.findViewById(R.id.tv_SD_title);
                tv_content = (TextView) view.findViewById(R.id.tv_SD_capacity);
                bt_format = (Button) view.findViewById(R.id.bt_SD);
                progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                view.setTag(this);
            }
        }
    }
}
