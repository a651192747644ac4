/*
 * Lets the user register a camera by its GID (device ID) plus an account and password, then store
 * it locally or submit it to a server. The GID can be typed, returned by the QR scanner or the LAN
 * search list, or delivered in a new intent, and any change to it is copied into the name field.
 * toAdd trims the inputs and rejects duplicates, then postServer either saves a DeviceInfo2 row
 * (no-login mode) or runs the server call on a pool thread. Replies come back as messages to the
 * handler, which saves a DeviceInfo and chooses the next screen. The LAN searcher is created in
 * onCreate, stopped in onStop and released in onDestroy, and device-status broadcasts are copied
 * into shared preferences.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DeviceStatusManager;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.ProcessLetterUtis;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.WifiAdmin;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;
import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Also acts as the LAN search listener, so the searcher reports each found device to onSearched2
 * and the end of a run to onSearchFinish.
 */
public class DeviceAddActivity extends BaseActivity implements View.OnClickListener, OnLanSearchListener {
    private TitleBarView titleBar;
    private EditText device_username, device_passwd, device_gid;
    EditText devicename;
    private LocalBroadcastManager localBroadcastManager;
    private LinearLayout viewGetGid;
    private TextView showMessage;
    // 查找本地IPC
    private LanSearchIndep lanSearcher = null;
    private HashMap<String, Object> dev = null;
    /**
     * 设备信息结构体列表
     **/
    ArrayList<Map<String, String>> list1 = new ArrayList<Map<String, String>>();
    /**
     * Chooses the branch in onSearchFinish: when true the results are checked for deviceInfo's
     * GID, otherwise the results are opened in a list screen.
     */
    private boolean isSanGid;
    /**
     * Built only on the server path of postServer; onSearchFinish and toPlayView read its GID.
     */
    private DeviceInfo deviceInfo;

    /**
     * Shared by every instance; onDestroy resets it to an empty string.
     */
    public static String voiceResult;
    /**
     * user, pwd and gid are taken in toAdd and read again by addDeivce when the server reply
     * arrives, so the saved record uses the values from submit time.
     */
    private String user;
    private String pwd;
    private String gid;
    Dialog mCustomDialog;
    /**
     * Raised by one on each lanSearcher() call. onSearchFinish uses it: a miss on run 1 asks the
     * user, runs 2 to 19 retry silently, and run 20 or later reports a timeout.
     */
    private int searchCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        // 管理activity
        ReturnMainPage.getInstance().addActivity(this);
        // Keeps the soft keyboard closed when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_device_add);
        // The SDK is initialised before the LanSearchIndep further down is built and before any
        // GID is passed to GlnkClient.
        SDKinitUtil.initGlnkSDK();
        initListener();
        Intent intent = getIntent();
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.title_adddevice);
        titleBar.setRightText(getString(R.string.save_));
        // adddevice监听
        titleBar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

                toAdd();

            }

            @Override
            public void ClickLeft() {
                DeviceAddActivity.this.finish();
            }

        });

        device_gid = (EditText) findViewById(R.id.device_gid);
        // devicename is looked up a few lines below. This still works because the watcher first
        // fires on the setText of device_gid near the end of onCreate, after that lookup.
        device_gid.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                devicename.setText(s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        device_username = (EditText) findViewById(R.id.device_username);
        device_passwd = (EditText) findViewById(R.id.device_passwd);
        devicename = (EditText) findViewById(R.id.device_name);
        showMessage = (TextView) findViewById(R.id.tvshow);
        viewGetGid = (LinearLayout) findViewById(R.id.view_get_gid);
        // Default login is admin with an empty password. An empty password later sends the user to
        // the change-password prompt instead of closing the screens.
        device_username.setText("admin");
        device_passwd.setText("");
        // The type chosen on the previous screen is read from a static field. It is stored as
        // gidtype and also sent to the server.
        type = ChoosetoAddActivity.type;
        String gid = intent.getStringExtra("gidadd");
        // When the caller sets isConfig, a message replaces the row of GID buttons (QR scan and
        // LAN search).
        if (intent.getBooleanExtra("isConfig", false)) {
            showMessage.setVisibility(View.VISIBLE);
            viewGetGid.setVisibility(View.GONE);
        } else {
            showMessage.setVisibility(View.GONE);
            viewGetGid.setVisibility(View.VISIBLE);
        }

        String extraaccount = intent.getStringExtra("account");
        String extrapswd = intent.getStringExtra("pswd");
        // The intent credentials replace the defaults only when both extras are present.
        if (extraaccount != null && extrapswd != null) {
            device_username.setText("" + extraaccount);
            device_passwd.setText("" + extrapswd);
        }
        Log.v("test", "extraaccount:" + extraaccount);
        device_gid.setText(gid);
        devicename.setText(gid);

        // 创建局域网内搜索IPC
        lanSearcher = new LanSearchIndep(this, this);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        initReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent sent to this running instance replaces the GID. The explicit name update
        // gives the same result as the watcher.
        super.onNewIntent(intent);
        String gid = intent.getStringExtra("gidadd");
        device_gid.setText(gid);
        devicename.setText(gid);

    }

    String type;

    // 二维码扫描的control
    public final int SCANQR_REQUEST = 99;
    // 内网搜索跳转control
    public final int SEARCH_REQUEST = 98;

    /**
     * Setting device_gid here also renames the device through the watcher. Because the extra is
     * joined to an empty string, a missing extra shows up as the text null.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == SCANQR_REQUEST) && (resultCode == RESULT_OK)) {
            String scanresult = data.getStringExtra("scanresult");
            device_gid.setText("" + scanresult);

        }
        if ((requestCode == SEARCH_REQUEST) && (resultCode == RESULT_OK)) {
            String lansearchresult = data.getStringExtra("lansearchresult");
            device_gid.setText("" + lansearchresult);

        }
    }

    /**
     * activity关闭监听
     */
    @Override
    protected void onStop() {
        // 停止搜索

        lanSearcher.stop();
        // Runs whenever the screen is hidden, including when DeviceListActivity opens, so a search
        // never keeps running in the background.
        super.onStop();
    }

    /**
     * 页面退出时注销本地搜索
     */
    @Override
    protected void onDestroy() {
        // 释放资源
        lanSearcher.release();
        // Cleared after release so the searcher object can be garbage collected.
        lanSearcher = null;
        voiceResult = "";
        super.onDestroy();
        // 管理activity
        ExitApplication.getInstance().remove(this);
        unregisterReceiver();
    }

    /**
     * 设备状态监听广播
     */
    private void initReceiver() {
        IntentFilter intFilter = new IntentFilter();
        // Two actions are registered, but onReceive handles only the status-change action.
        intFilter.addAction("com.jaldezo.DeviceStatusManager.OnChanged.CALL");
        intFilter.addAction("com.jaldezo.DeviceStatusManager.onPushSvrInfo.CALL");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(deviceStatusListener, intFilter);
    }

    private void unregisterReceiver() {
        localBroadcastManager.unregisterReceiver(deviceStatusListener);
    }

    /**
     * Uses the broadcast's devId to read the current status from DeviceStatusManager's shared map
     * and passes it to onChanged. IDs missing from the map are ignored.
     */
    private BroadcastReceiver deviceStatusListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.jaldezo.DeviceStatusManager.OnChanged.CALL")) {
                String devId = (String) intent.getExtras().get("devId");
                ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> map =
                        DeviceStatusManager.getInstance().getStatusMap();
                if (map.containsKey(devId)) {
                    DeviceStatusManager.DeviceStatusObject obj = map.get(devId);
                    int status = obj.getDevStatus();
                    DeviceAddActivity.this.onChanged(devId, status);
                }
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back, not auto-repeats, finishes the screen, and the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            DeviceAddActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.QRcode).setOnClickListener(this);
        findViewById(R.id.lan_search).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.QRcode:

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ScanQRCode.class);
                // The scanner's answer comes back to onActivityResult under SCANQR_REQUEST.
                startActivityForResult(intent, SCANQR_REQUEST);

                break;
            case R.id.lan_search:
                WifiAdmin wifiAdmin = new WifiAdmin(this);
                // LAN search is refused with a toast when Wi-Fi is off. IntranetSearchActivity is
                // opened with startActivity, so it produces no onActivityResult call here.
                if (!wifiAdmin.isWifiEnabled()) {
                    Toast.makeText(this, getString(R.string.wifi_no_open), Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(this, IntranetSearchActivity.class));
                break;

            default:
                break;
        }
    }

    public void toAdd() {
        // The GID is lowercased so it matches the lowercase devno values compared below and in
        // postServer.
        gid = device_gid.getText().toString().trim().toLowerCase();
        user = device_username.getText().toString().trim();
        pwd = device_passwd.getText().toString().trim();
        // 自动的去判断GID 是不是 已经存在列表当中了 如果存在了 就提示用户 已经存在了

        if (gid != null && !"".equals(gid.trim())) {
            if (user != null && pwd != null) {
                // 检测到已经存在底下 就提示
                if (Constants.listServer != null && Constants.listServer.size() > 0) {
                    for (int i = 0; i < Constants.listServer.size(); i++) {
                        if (Constants.listServer.get(i).getDevno().equals(gid)) {
                            Toast.makeText(DeviceAddActivity.this, R.string.already_add, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                postServer(gid, user, pwd);

            } else {
                Toast.makeText(getApplicationContext(), R.string.ac_pswd_blank, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.gid_blank, Toast.LENGTH_SHORT).show();
            return;
        }

    }

    public void postServer(final String gid, final String deviceaccount, final String devicepswd) {
        // 需要提交到服务器上GID名字的验证
        if (!Constants.NoLogin && !GlnkApplication.HAS_LOGIN) {
            if (!Constants.loginFail) {
                DeviceAddActivity.this.showToastLong(R.string.please_login);
            } else {
                DeviceAddActivity.this.showToastLong(R.string.please_login_fail);
            }

            return;
        }
        // The name must be 1 to 20 characters long; a 21-character name is rejected before any
        // database or network work.
        final String name = devicename.getText().toString();
        if (name != null && !name.equals("")) {
            if (name.length() > 20) {
                Toast.makeText(getApplicationContext(), R.string.name_limt_toast, Toast.LENGTH_SHORT).show();
                return;
            }

            boolean already = false;
            boolean devicenamecisshodole = false;

            DbUtils db1 = DbUtils.create(getApplicationContext());

            // No-login mode checks the local DeviceInfo2 table: a clash on the name is reported
            // before a clash on the GID. If a lookup throws DbException, the error is only printed
            // and the save still goes ahead.
            if (Constants.NoLogin) {

                try {

                    DeviceInfo2 device2 = db1.findFirst(
                            Selector.from(DeviceInfo2.class).where("devname", "=", name));
                    if (device2 != null) {
                        devicenamecisshodole = true;
                        Toast.makeText(DeviceAddActivity.this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    device2 = db1
                            .findFirst(Selector.from(DeviceInfo2.class).where("devno", "=", gid));

                    if (device2 != null) {
                        already = true;
                        Toast.makeText(DeviceAddActivity.this, R.string.already_add, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                final DeviceInfo2 device3 = new DeviceInfo2();
                device3.setDevno(gid);
                device3.setDevname(name);
                device3.setDevuser(deviceaccount);
                device3.setDevpwd(devicepswd);
                // 检测gwflag值


                if (gid.toLowerCase().contains("gw")) {
                    device3.setGwflag("1");
                } else {
                    device3.setGwflag("0");
                }
                // 初始化添加设备时, pushmsg和openflag未配置, 赋值默认状态
                device3.setOwnerflag("0");
                device3.setChanums("1");
                device3.setPushflag("0");
                device3.setOpenflag("0");
                device3.setGidtype(type);
                // After the save, the device list is reloaded and the GID is registered with
                // GlnkClient. If DbException is thrown, the save is tried once more, and a second
                // failure returns before any navigation. The finally block closes the database on
                // every path, including that return.
                try {

                    db1.save(device3);
                    Constants.getListInInfo2(this);
                    GlnkClient.getInstance().addGID(gid);
                } catch (DbException e) {
                    try {

                        db1.save(device3);
                        Constants.getListInInfo2(this);
                        GlnkClient.getInstance().addGID(gid);
                    } catch (DbException e1) {
                        e1.printStackTrace();
                        return;
                    }

                } finally {
                    db1.close();
                }

            } else {
                // The server path needs a network connection and checks against the cached server
                // list, not the database.
                if (!NetWorkUtils.isNetwordConnected(this)) {
                    DeviceAddActivity.this.showToast(R.string.err_not_network);
                    return;
                }

                if (Constants.listServer != null) {
                    // The loop sets both flags before anything is reported, so when both the name
                    // and the GID clash, only the name message appears.
                    for (DeviceInfo device : Constants.listServer) {
                        if (device.getDevname().equals(name)) {
                            devicenamecisshodole = true;
                        }
                        if (device.getDevno().equals(gid)) {
                            already = true;
                        }
                    }
                }
                if (devicenamecisshodole) {
                    Toast.makeText(DeviceAddActivity.this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (already) {
                    Toast.makeText(DeviceAddActivity.this, R.string.already_add, Toast.LENGTH_SHORT).show();
                    return;
                }

            }
            // Message 0 shows the loading dialog at once. The request then runs on a pool thread,
            // and its outcome comes back as messages to handler.
            if (GlnkApplication.HAS_LOGIN && !Constants.NoLogin) {
                deviceInfo = new DeviceInfo();
                deviceInfo.setDevno(gid);
                deviceInfo.setDevname(name);
                deviceInfo.setDevuser(deviceaccount);
                deviceInfo.setDevpwd(devicepswd);
                handler.sendEmptyMessage(0);
                MyThreadPool pool = MyThreadPool.getInstance();
                pool.execute(new Runnable() {

                    @SuppressWarnings("rawtypes")
                    @Override
                    public void run() {
                        returnCodeResolve.deviceadd(DeviceAddActivity.this, Constants.userName, gid, name,
                                deviceaccount, devicepswd, type, handler);
                    }
                });

            } else {
                // Reached in no-login mode after a local save: every tracked activity is closed,
                // along with this one.
                ReturnMainPage.getInstance().killAllActivity();
                finish();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.name_null_toast, Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * Built during construction on the main thread, so every case below runs there and can touch
     * views and dialogs.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    DialogUtil.instance().showLoadingDialog(DeviceAddActivity.this, R.string.commiting);
                    break;
                case 1:
                    DialogUtil.dismissDialog();
                    break;
                // The local variable called user actually holds the password field text. An empty
                // password opens the change-password prompt; any other password closes all tracked
                // screens.
                case 3:
                    addDeivce((MessageInfo) msg.obj);
                    final String user = device_passwd.getText().toString().trim();
                    DialogUtil.dismissDialog();
                    if (user.equals("")) {
                        toPlayView();
                    } else {
                        ReturnMainPage.getInstance().killAllActivity();
                    }

                    break;
                case 999:
                    Toast.makeText(getApplicationContext(), R.string.network_fail_try, Toast.LENGTH_SHORT).show();
                    break;
                // First search without a match: the user can start a new search, which shows a
                // loading dialog, or give up and close the screens.
                case 5:

                    // 搜索不到GID 询问是否重新搜索
                    DialogUtil.dismissDialog();
                    DialogAllCueUtils da = new DialogAllCueUtils(DeviceAddActivity.this,
                            getResources().getString(R.string.seachgidsure),
                            new DialogAllCueUtils.onPositiveListener() {

                                @Override
                                public void showDialogPositive(Dialog dialog) {
                                    lanSearcher();
                                    dialog.dismiss();
                                    DialogUtil.instance().showLoadingDialog(DeviceAddActivity.this,
                                            getString(R.string.seachgid));
                                }
                            }, new DialogAllCueUtils.onNegativeListener() {

                        @Override
                        public void showDialogNegative(Dialog dialog) {
                            dialog.dismiss();

                            ReturnMainPage.getInstance().killAllActivity();

                        }
                    }, getResources().getString(R.string.sure), getResources().getString(R.string.dialog_cancel)

                    );
                    da.showDialog();

                    break;
                // Retries without asking while searchCount is between 2 and 19.
                case 6:
                    lanSearcher();
                    break;
                // After 20 search runs a timeout notice is shown, and confirming it closes all
                // tracked screens.
                case 7:
                    DialogUtil.dismissDialog();
                    DialogAllCueUtils da1 = new DialogAllCueUtils(DeviceAddActivity.this,
                            getString(R.string.seachgidovertime), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            dialog.dismiss();
                            ReturnMainPage.getInstance().killAllActivity();

                        }
                    }

                    );
                    da1.showDialog();
                    break;
            }
        }
    };

    /**
     * 增加设备到本地数据库
     *
     * @param messageInfo 提交参数服务器成功 本地数据库 设备
     */
    private void addDeivce(MessageInfo messageInfo) {
        // Builds the record from the fields saved in toAdd and the current name field. Unlike the
        // no-login record, it sets openDelay and takes did and comid from bean1 and bean2 of the
        // server reply.
        DbUtils db = DbUtils.create(getApplicationContext());

        final DeviceInfo devInfo = new DeviceInfo();
        devInfo.setDevno(gid);
        devInfo.setDevname(devicename.getText().toString());
        devInfo.setDevuser(user);
        devInfo.setDevpwd(pwd);
        if (gid.toLowerCase().contains("gw")) {
            devInfo.setGwflag("1");
        } else {
            devInfo.setGwflag("0");
        }
        devInfo.setOwnerflag("0");
        devInfo.setChanums("1");
        devInfo.setPushflag("0");
        devInfo.setOpenflag("0");
        devInfo.setOpenDelay("1");
        devInfo.setGidtype(type);
        devInfo.setDid((String) messageInfo.getBean1());
        devInfo.setComid((String) messageInfo.getBean2());
        try {

            // The GID is registered with GlnkClient and added to the list only after the save
            // succeeds. A DbException skips all three steps and is only printed.
            db.save(devInfo);
            // 通过GlnkClient添加GID
            GlnkClient.getInstance().addGID(gid);
            if (Constants.listServer == null) {
                Constants.listServer = new ArrayList<DeviceInfo>();
            }
            Constants.listServer.add(devInfo);
            // The broadcast carrying the GID is sent only when the main screen is flagged as
            // started.
            if (Constants.MainisStart) {
                Intent intent = new Intent("com.pritevo.anycam.addvice");
                intent.putExtra("gid", gid);
                sendBroadcast(intent);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

    }

    /**
     * 局域网搜索回调
     */
    @Override
    public void onSearched(String gid, String ip) {

    }

    /**
     * 处理设备搜索信息
     */
    @Override
    public void onSearchFinish() {
        if (isSanGid) {
            // 扫码添加的情况下搜索到对应gid后跳转播放页
            lanSearcher.stop();
            boolean is = false;
            for (Map<String, String> map : list1) {
                // Matches results against the GID from the server path, which is the only place
                // deviceInfo is set.
                if ((map.get("gid")).equals(deviceInfo.getDevno())) {
                    is = true;
                    break;
                }
            }
            if (is) {
                // Posting to the handler makes the dialog dismissal and the prompt run on the main
                // thread rather than in the search callback.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtil.dismissDialog();
                        toPlayView();
                    }
                }, 0);

            } else {
                // Worked case: the first miss has searchCount 1 and sends message 5; a miss on run
                // 5 sends 6; a miss on run 20 sends 7.
                if (searchCount == 1) {
                    handler.sendEmptyMessage(5);
                } else if (searchCount < 20) {
                    handler.sendEmptyMessage(6);
                } else {
                    handler.sendEmptyMessage(7);
                }

            }

        } else {
            // 点击搜索的时候搜索到首次跳转到内网搜索结果页
            lanSearcher.stop();
            DialogUtil.dismissDialog();
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), DeviceListActivity.class);
            intent.putExtra("devicelist", list1);
            intent.putExtra("whichfrom", false);
            startActivityForResult(intent, SEARCH_REQUEST);

        }
    }

    /**
     * 局域网搜索到设备时的回调
     */
    @Override
    public void onSearched2(String gid, String ip) {
        // Everything from the first colon onward is dropped, so a value of the form host:port
        // keeps only the host. Duplicates are kept; list1 is emptied only when a new search
        // starts.
        Map<String, String> m = new HashMap<String, String>();
        m.put("gid", gid);
        if (ip.contains(":")) {
            ip = ip.substring(0, ip.indexOf(":"));
        }
        m.put("ip", ip);
        list1.add(m);
    }

    // 显示自定义loading
    public void showCustomDialog(String msg, Activity context) {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        TextView tvcontent = (TextView) v.findViewById(R.id.textview);

        tvcontent.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        // Each call replaces mCustomDialog, so dismissCustomDialog closes only the most recent
        // dialog. Touching outside does not close it.
        mCustomDialog = new Dialog(context, R.style.customdialog);
        mCustomDialog.setContentView(v);
        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.show();
    }

    // 关闭自定义loading
    public void dismissCustomDialog() {
        // The null check covers the case where no custom dialog has been shown yet.
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }
    }

    /**
     * 搜索局域网方法
     */
    private void lanSearcher() {

        // The old results are cleared before starting, so onSearchFinish sees only this run's
        // devices; the count then records the attempt.
        list1.clear();
        lanSearcher.start();
        searchCount++;
    }

    /**
     * 到播放页面的跳转
     */
    private void toPlayView() {

        // Asks whether to change the default password. One listener simply closes every screen;
        // the other looks up the new device and opens LockPasswordUpActivity for it.
        DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(this,
                getResources().getString(R.string.change_default_pass_work),
                new DialogAllCueUtils.onPositiveListener() {

                    @Override
                    public void showDialogPositive(Dialog dialog) {
                        ReturnMainPage.getInstance().killAllActivity();
                    }
                }, new DialogAllCueUtils.onNegativeListener() {

            @Override
            public void showDialogNegative(Dialog dialog) {
                // Finds the added GID in the letter-sorted server list. If it is missing, the
                // screens are closed without opening the password screen.
                List<DeviceInfo> listtem = ProcessLetterUtis.getInstance()
                        .sortGidForLetter(Constants.listServer, type);

                final DeviceInfo deviceInfo1 = findDeviceFromGid(deviceInfo.getDevno(), listtem);

                if (deviceInfo1 == null) {
                    ReturnMainPage.getInstance().killAllActivity();
                    return;
                }
                ReturnMainPage.getInstance().killAllActivity();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                DeviceAddActivity.this.startActivity(new Intent(DeviceAddActivity.this, LockPasswordUpActivity.class).putExtra("gid",deviceInfo1.getDevno()));
                ReturnMainPage.getInstance().killAllActivity();
            }
        }, getString(R.string.not_now), getString(R.string.change_now)

        );
        dialogAllCueUtils.showDialog();

    }

    /**
     * 根据gid查找相关设备信息
     */
    private DeviceInfo findDeviceFromGid(String gid, List<DeviceInfo> listDevice) {
        // A null or empty list gives null; otherwise the first device whose devno equals gid is
        // returned, so gid must not be null.
        if (listDevice == null || listDevice.size() == 0) {
            return null;
        }

        for (DeviceInfo deviceInfo : listDevice) {

            if (gid.equals(deviceInfo.getDevno())) {
                return deviceInfo;
            }

        }

        return null;
    }

    // 设备状态变化回调
    public void onChanged(String devId, int status) {
        // Stores the latest status number under the device ID in the status preferences file.
        // commit writes synchronously on the calling thread.
        SharedPreferences sp = getSharedPreferences("status", Context.MODE_APPEND);
        sp.edit().putInt(devId, status).commit();
    }

}
