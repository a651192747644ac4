/*
 * Collects a device's gid, name, username and password, then registers the device in the local
 * xUtils database or through returnCodeResolve, depending on GlnkApplication.HAS_LOGIN. The gid
 * can be typed, prefilled from the launching intent, scanned in ScanQRCode, or picked in
 * DeviceListActivity after a UDP search by DeviceDPLearnSearch; both pickers hand their pick back
 * through onActivityResult. toAdd checks the form and Constants.listServer, and postServer then
 * checks name and gid uniqueness and saves. A main-thread Handler shows and hides the shared
 * loading dialog, and gids reported to the LanSearcher callbacks are gathered in a set until
 * onSearchFinish passes them to DeviceListActivity.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 手动添加局域网内的设备
 */
public class DeviceAddSmartWifiActivity extends BaseActivity implements
        View.OnClickListener, OnLanSearchListener {

    private EditText device_gid;
    private TitleBarView titleBar;
    private EditText device_username;
    private EditText device_passwd;
    /**
     * Created at the end of onCreate, stopped in onStop, released and set to null in onDestroy;
     * its callbacks are onSearched, onSearched2 and onSearchFinish.
     */
    private LanSearcher lanSearcher = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ExitApplication so the activity can be closed together with the rest of
        // the app; onDestroy removes it again.
        ExitApplication.getInstance().add(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_device_add_smart_wifi);
        // The SDK is initialised here, before the LanSearcher is built on GlnkClient.getInstance()
        // at the end of onCreate.
        SDKinitUtil.initGlnkSDK();
        initListener();
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.title_adddevice);
        titleBar.setRightIncon(R.drawable.ok);
        titleBar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {
                toAdd();
            }

            @Override
            public void ClickLeft() {
                finish();
            }

        });
        device_gid = (EditText) findViewById(R.id.device_gid);
        device_username = (EditText) findViewById(R.id.device_username);
        device_passwd = (EditText) findViewById(R.id.device_passwd);
        devicename = ((EditText) findViewById(R.id.device_name));
        // The "admin" defaults stay unless both the account and pswd extras are present; if only
        // one is given, neither field is replaced.
        device_username.setText("admin");
        device_passwd.setText("admin");
        Intent intent1 = getIntent();
        String str_gid = intent1.getStringExtra("gidadd");
        String account = intent1.getStringExtra("account");
        String pswd = intent1.getStringExtra("pswd");
        if (account != null && pswd != null) {
            device_username.setText(account + "");
            device_passwd.setText(pswd + "");
        }

        // The QR and LAN search buttons are hidden whenever a gidadd extra is present, even an
        // empty one, since the gid then comes from the caller.
        if (str_gid != null || !TextUtils.isEmpty(str_gid)) {
            this.findViewById(R.id.QRcode).setVisibility(View.GONE);
            this.findViewById(R.id.lan_search).setVisibility(View.GONE);
        }

        device_gid.setText(str_gid);
        lanSearcher = new LanSearcher(GlnkClient.getInstance(), this);
    }

    /**
     * Message 0 shows the loading dialog with the commiting text (postServer sends it before the
     * server call), 1 dismisses the shared dialog, 2 opens the custom dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    DialogUtil.instance().showLoadingDialog(DeviceAddSmartWifiActivity.this,
                            R.string.commiting);
                    DialogUtil.instance().showDialog();
                    break;
                case 1:
                    DialogUtil.dismissDialog();

                    break;
                case 2:
                    showCustomDialog("dfsddfs", DeviceAddSmartWifiActivity.this);
                    break;
            }
        };
    };

    /**
     * The request codes tell the two pickers apart in onActivityResult; either result only
     * replaces the text of the gid field.
     */
    public final int SCANQR_REQUEST = 99;
    public final int SEARCH_REQUEST = 98;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SCANQR_REQUEST) {
            if (resultCode == RESULT_OK) {
                String scanresult = data.getStringExtra("scanresult");
                device_gid.setText(scanresult + "");
            }
        }

        // SEARCH_REQUEST is used both by the DP search started in onClick and by onSearchFinish,
        // so both result screens must return the gid under "lansearchresult".
        if (requestCode == SEARCH_REQUEST) {
            if (resultCode == RESULT_OK) {
                String scanresult = data.getStringExtra("lansearchresult");
                device_gid.setText(scanresult + "");
            }
        }
    }

    @Override
    protected void onStop() {

        // Stops an ongoing LAN search when the activity leaves the screen; the searcher itself is
        // only released in onDestroy.
        lanSearcher.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lanSearcher.release();
        lanSearcher = null;
        super.onDestroy();
        ExitApplication.getInstance().remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.QRcode).setOnClickListener(this);
        findViewById(R.id.ok_to_add).setOnClickListener(this);
        findViewById(R.id.lan_search).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.QRcode:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ScanQRCode.class);
                this.startActivityForResult(intent, SCANQR_REQUEST);
                break;
            case R.id.ok_to_add:
                toAdd();
                handler.sendEmptyMessage(1);

                break;
            case R.id.lan_search:
                // A new search object is made per tap; its Handler is created here on the main
                // thread, so SearchDPFinish runs on the main thread and can start an activity
                // after the 4000 ms window.
                DeviceDPLearnSearch mDeviceDPLearnSearch = new DeviceDPLearnSearch();
                DialogUtil.instance().showLoadingDialog(DeviceAddSmartWifiActivity.this,
                        getString(R.string.searching));
                mDeviceDPLearnSearch.start();
                mDeviceDPLearnSearch
                        .setSearchResultListener(new DeviceDPLearnSearch.OnSearchResultListener() {

                            @Override
                            public void SearchDPFinish(ArrayList<String> list) {
                                DialogUtil.dismissDialog();

                                Intent intent = new Intent();
                                intent.setClass(getApplicationContext(), DeviceListActivity.class);
                                intent.putExtra("devicelist", list);
                                // The DP path passes dp=true, while onSearchFinish passes
                                // whichfrom=false instead; DeviceListActivity reads these extras.
                                intent.putExtra("dp", true);
                                DeviceAddSmartWifiActivity.this
                                        .startActivityForResult(intent, SEARCH_REQUEST);
                            }
                        });

                break;
            default:
                break;
        }
    }

    /**
     * Checks run in this order, each failure showing a toast and stopping: gid not blank, username
     * not blank (the password may be blank), gid not already present as a devno in
     * Constants.listServer. Example: typing gid "ABC" while listServer holds devno "ABC" gives
     * already_add, and postServer is not called.
     */
    public void toAdd() {
        String gid = device_gid.getText().toString().trim();
        String username = device_username.getText().toString().trim();
        String passwd = device_passwd.getText().toString().trim();

        if (!(gid != null && !"".equals(gid.trim()))) {
            Toast.makeText(this.getApplicationContext(), R.string.gid_blank,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(username)) {
            Toast.makeText(this.getApplicationContext(), R.string.ac_pswd_blank,
                    Toast.LENGTH_SHORT).show();
        } else {
            // A null or empty list skips the duplicate scan, so the first device always reaches
            // postServer.
            if (Constants.listServer != null && Constants.listServer.size() > 0) {

                for (int i = 0; i < Constants.listServer.size(); i++) {
                    if (Constants.listServer.get(i).getDevno().equals(gid)) {
                        Toast.makeText(DeviceAddSmartWifiActivity.this,
                                R.string.already_add, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }
            }

            postServer(gid, username, passwd);

        }
    }

    EditText devicename;

    /**
     * The device name is required on both paths. Without login, the device is stored in the local
     * DeviceInfo table. With login, it is sent to the server under Constants.userName.
     */
    public void postServer(String innergid, String device_username,
            String device_passwd) {
        String devname = devicename.getText()
                .toString();
        if (devname == null || devname.equals("")) {
            Toast.makeText(this.getApplicationContext(), R.string.name_null_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        // Offline path: both devname and devno must be unique in the DeviceInfo table; the
        // database is closed before every early return.
        if (!GlnkApplication.HAS_LOGIN) {
            DbUtils db = DbUtils.create(this.getApplicationContext());
            List<DeviceInfo> list;
            try {
                DeviceInfo info = db.findFirst(Selector.from(DeviceInfo.class)
                        .where("devname", "=", devname));
                if (info != null) {
                    Toast.makeText(DeviceAddSmartWifiActivity.this,
                            R.string.device_name_same, Toast.LENGTH_SHORT)
                            .show();
                    db.close();
                    return;
                }
                DeviceInfo info1 = db.findFirst(Selector.from(DeviceInfo.class)
                        .where("devno", "=", innergid));
                if (info1 != null) {
                    Toast.makeText(DeviceAddSmartWifiActivity.this,R.string.already_add, Toast.LENGTH_SHORT)
                            .show();
                    db.close();
                    return;
                }

            } catch (DbException e1) {
                // A failed lookup abandons the add after logging, with no toast.
                e1.printStackTrace();
                db.close();
                return;
            }

            DeviceInfo mDeviceInfo = new DeviceInfo();

            mDeviceInfo.setDevno(innergid);
            mDeviceInfo.setDevname(devname);
            mDeviceInfo.setDevuser(device_username);
            mDeviceInfo.setDevpwd(device_passwd);
            try {
                // After saving, the whole table is reloaded into Constants.listServer so later
                // duplicate checks in toAdd see the new device; the gid is then added to
                // GlnkClient, MainActivity starts, and this screen finishes so Back does not
                // return to it.
                db.save(mDeviceInfo);
                list = db.findAll(DeviceInfo.class);
                Constants.listServer = list;

                GlnkClient.getInstance().addGID(innergid);
                this.startActivity(new Intent(this, MainActivity.class));
                this.finish();

            } catch (DbException e) {
                // A failed save leaves the user on this screen without a toast; finally closes the
                // database on both outcomes.
                e.printStackTrace();
            }finally{
                db.close();
            }

        } else {
            // Only the name is checked against Constants.smartDeviceList here; the gid duplicate
            // check is the one toAdd already made against listServer.
            if (Constants.smartDeviceList != null
                    && Constants.smartDeviceList.size() > 0) {
                for (int i = 0; i < Constants.smartDeviceList.size(); i++) {
                    if (Constants.smartDeviceList.get(i).getDevname()
                            .equals(devname)) {
                        Toast.makeText(DeviceAddSmartWifiActivity.this,
                                R.string.device_name_same, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }
            }

            // Queued before the call so the loading dialog covers the request that
            // returnCodeResolve.addSmartWifiDevice sends.
            handler.sendEmptyMessage(0);

            returnCodeResolve.addSmartWifiDevice(DeviceAddSmartWifiActivity.this,
                    Constants.userName, innergid, devname,
                    device_username, device_passwd, "3", "1");

        }

    }

    private HashMap<String, Object> dev = null;
    /**
     * A set, so a gid reported several times by onSearched or onSearched2 is kept once.
     */
    Set<String> list1 = new HashSet<String>();

    @Override
    public void onSearchFinish() {

        // Stops the searcher and dismisses the dialog, copies the collected gids into list, and
        // opens DeviceListActivity; the chosen gid comes back through onActivityResult under
        // SEARCH_REQUEST.
        lanSearcher.stop();
        DialogUtil.dismissDialog();
        Iterator<String> it = list1.iterator();
        while (it.hasNext()) {

            list.add(it.next().toString());
        }

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), DeviceListActivity.class);
        intent.putExtra("devicelist", list);
        intent.putExtra("whichfrom", false);
        this.startActivityForResult(intent, SEARCH_REQUEST);
    }

    @Override
    public void onSearched(String gid, String ip) {
        list1.add(gid);
    }

    /**
     * Passed as the devicelist extra; filled from list1 in onSearchFinish.
     */
    ArrayList<String> list = new ArrayList<String>();

    Dialog mCustomDialog;

    public void showCustomDialog(String message, Activity activity) {
        // Inflates custom_dialog, puts the message into its textview, and shows it in a Dialog
        // with the customdialog style that a touch outside does not close; kept in mCustomDialog
        // for dismissCustomDialog.
        View view = View.inflate(activity, R.layout.custom_dialog, null);
        TextView tv = (TextView) view.findViewById(R.id.textview);
        tv.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        mCustomDialog = new Dialog(activity, R.style.customdialog);
        mCustomDialog.setContentView(view);
        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.show();
    }

    public void dismissCustomDialog() {
        // The null check covers a dismiss before any custom dialog was shown.
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }

    }

    @Override
    public void onSearched2(String gid, String params) {
        // Handled like onSearched: only the gid is kept, params is ignored.
        list1.add(gid);
    }

}
