/*
 * Walks the phone through putting a camera-type device onto a home Wi‑Fi network, using the
 * device's own access point. The user first joins an AP whose SSID marks it as a device; the gid
 * is cut from that SSID and a GlnkChannel is opened to it. The user then types the home network
 * password, and the gid, the home SSID and the password are sent over the channel. Every timeout,
 * retry and keepalive runs as a delayed message on the one handler, and the boolean fields tell a
 * stale callback whether to act or be ignored. When the device reports success, the phone rejoins
 * the home network and the user moves on to adding the device.
 */
package com.pritevo.anycam.activity.device;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.ULog;
import com.pritevo.anycam.utils.WifiAdmin;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.TLV_V_WifiConfigResponse;
import com.pritevo.protocol._TLV_V_WifiSearchResponse;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is its own click listener for the three page buttons. It is also the LAN search
 * listener, though its search callbacks only log and register each found gid with GlnkClient.
 */
public class DeviceAddApActivity extends BaseActivity implements OnLanSearchListener, View.OnClickListener {
    private WifiAdmin wifiAdmin = null;

    private List<ScanResult> wifiList;//现在可连接的wifi的集合

    /**
     * Same list as wifiList, filled by the scan in isCurrent; showConifgSucDialog searches it for
     * checkSSID to pick the encryption type used to rejoin.
     */
    private List<ScanResult> wifiSSIdList;

    /**
     * The SSID the phone was on when the first page's button was pressed (set in initWiFi); it is
     * shown on the password page and sent to the device as the target network.
     */
    private String checkSSID;
    /**
     * Trimmed contents of the password field, read only when the send button on the password page
     * is pressed; used both in the config request and to reconnect the phone afterwards.
     */
    private String password;

    private static final int REQUEST_CODE_OPEN_GPS = 1;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;

    private LanSearcher lanSearcher = null;

    public List<_TLV_V_WifiSearchResponse._TLV_V_WifiInfo> WifiinfoList;
    private _TLV_V_WifiSearchResponse response;
    /**
     * The device AP SSID recorded by isCurrent; later checks compare the phone's current SSID
     * against it to tell whether the phone has left the AP.
     */
    private String myConnectingSSid;

    /**
     * Three pages of one layout: page2 is the start page, page6 asks the user to join the device
     * AP, page5 takes the home network password; visibility toggling is the only navigation.
     */
    private View page2;
    private View page5;
    private View page6;

    private String apSSID;
    private boolean conectingDevice;
    private GlnkChannel channel;
    final int CONNECTDELAYE = 0;
    final int CONNECTDELAYE2 = 16;
    final int LANDSEARCHDELAYE = 1;
    final int SENDORDERDELAYE = 2;
    final int SEARCH_NOT_DEVICE = 5;
    final int SUCCESS_RESULT = 7;
    final int LANDSEARCH_RESULT2 = 15;
    final int BROADCAST_RESULT = 9;
    final int DEVICE_DISCONNECTED = 10;
    final int KEEP_DEVICE_CONNECTION = 11;
    final int GET_DEVICE_INFO = 14;
    final int IS_CONNECT = 100;
    final int WIFI_CHANGE = 101;
    final int FAILED_CONFIG = 12;
    /**
     * Keepalive interval in milliseconds for KEEP_DEVICE_CONNECTION.
     */
    final int KEEP_TIME = 10000;
    /**
     * Twenty-second timeout shared by each connect retry (CONNECTDELAYE2) and by the wait for a
     * config reply (SENDORDERDELAYE).
     */
    final int TIME = 20000;
    final int CONNECT_TIME = 30000;
    private final static String TAG = "DeviceAddApActivity";
    /**
     * True only between pressing send on the password page and receiving a reply or timeout;
     * onDisconnected reports a drop only while this is set.
     */
    private boolean isSendingMessage2Device;
    /**
     * Set by stop() when it closes a channel and cleared by connectTo(), so disconnect callbacks
     * from a channel that was closed on purpose are ignored.
     */
    private boolean isStop;
    /**
     * Once set by showConifgSucDialog, the timeout and failure messages return early, so a late
     * timer cannot replace the success dialog with an error.
     */
    private boolean isConfigSuccess;
    /**
     * Selects what onConnected does: false means the connection is for reaching the password page,
     * true means the config request should be sent.
     */
    private boolean isConfig;
    private static final String[] permissionGroups = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static final int ACTION_REQUEST_PERMISSIONS = 0x1234;
    private Dialog mDialog;
    /**
     * True while page6 is showing, so onResume re-checks the SSID when the user comes back from
     * the system Wi‑Fi settings.
     */
    private boolean isConnetWifiPage;
    private String netSSID;
    private String gid;
    private EditText edtSSIDPSW;
    private CheckBox mCbEye;
    private ImageView img1;
    private ImageView img2;
    private ImageView img6;
    private TextView typeText;
    private TextView textWifiName;
    private WifiConfiguration wifiConfiguration;
    private Dialog mySucDialog;
    /**
     * Cleared whenever a new channel or AP check starts and set by the first config reply, so a
     * repeated reply for the same attempt is ignored.
     */
    private boolean RESULTSUCCESSFLAG = true;
    private String lastssid;
    /**
     * While false, WIFI_CHANGE keeps polling the current SSID every second; setting it true ends
     * that polling.
     */
    private boolean wifichange;
    /**
     * Number of times CONNECTDELAYE2 has fired in the current connect cycle; reset to zero by
     * starSercher and by the send button.
     */
    int failCount;

    /**
     * Created on the main thread, so this Handler runs on the main looper; messages posted from
     * thread-pool tasks and SDK callbacks are handled there, which lets every case touch views and
     * dialogs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            //判断activity是否销毁
            if (isDestroyed()) {
                return;
            }
            ULog.d(TAG, " handleMessage  = " + msg.what);
            switch (msg.what) {
                case CONNECTDELAYE:


                    // A success already shown takes priority; dropping the message here keeps an
                    // overdue timeout from closing the working state.
                    if (isConfigSuccess) {
                        return;
                    }

                    // Closes the current channel and cancels both connect timers before deciding,
                    // so no retry fires behind the dialog.
                    stop();
                    removeMessages(CONNECTDELAYE);
                    removeMessages(CONNECTDELAYE2);
                    String ssid = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);
                    // If the phone has dropped off the device AP, only the user can fix it, so the
                    // dialog offers the system Wi‑Fi settings; otherwise the search is restarted
                    // right away through BROADCAST_RESULT.
                    if (!TextUtils.equals(ssid, myConnectingSSid)) {
                        DialogAllCueUtils mDialogUtil = new DialogAllCueUtils(
                                DeviceAddApActivity.this, getString(R.string.overtime_conn_device2),
                                new DialogAllCueUtils.onPositiveListener() {

                                    @Override
                                    public void showDialogPositive(Dialog dialog) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }, new DialogAllCueUtils.onNegativeListener() {

                            @Override
                            public void showDialogNegative(Dialog dialog) {
                                dialog.dismiss();

                            }
                        }, getString(R.string.setting_),
                                getString(R.string.dialog_cancel));
                        mDialogUtil.showDialog();
                        DialogUtil.dismissDialog();
                        wifichange = true;

                    } else {
                        sendEmptyMessage(BROADCAST_RESULT);
                    }

                    break;
                case LANDSEARCHDELAYE:


                    // Only shows a timeout toast and closes the loading dialog; no channel state
                    // is changed.
                    showToast(getString(R.string.overtime_conn_lan_));
                    DialogUtil.dismissDialog();

                    break;
                case SENDORDERDELAYE:


                    // Fires TIME after the send button if no config reply has arrived. It clears
                    // the sending flag first, so the disconnect that stop() triggers does not also
                    // show the disconnect dialog.
                    if (isConfigSuccess) {
                        return;
                    }
                    removeMessages(SENDORDERDELAYE);
                    isSendingMessage2Device = false;
                    removeMessages(KEEP_DEVICE_CONNECTION);
                    removeMessages(DEVICE_DISCONNECTED);
                    stop();
                    DialogAllCueUtils mDialogUtil = new DialogAllCueUtils(DeviceAddApActivity.this,
                            getString(R.string.cue_dialog), getString(R.string.overtime_sendorder_),
                            new DialogAllCueUtils.onSureListener() {

                                @Override
                                public void showDialogSure(Dialog dialog) {

                                    dialog.dismiss();
                                }
                            });
                    mDialogUtil.setCanceledOnTouchOutside(false);
                    mDialogUtil.showDialog();
                    DialogUtil.dismissDialog();

                    break;

                case SUCCESS_RESULT:

                    // Posted three seconds after a success reply; the channel is closed before the
                    // success dialog, which then rejoins the home network.
                    stop();
                    ULog.v(TAG, "successful");
                    isSendingMessage2Device = false;
                    showConifgSucDialog();
                    DialogUtil.dismissDialog();

                    break;
                case LANDSEARCH_RESULT2:


                    // Posted by setLandSercher after the device's Wi‑Fi list is parsed; it moves
                    // the UI to the password page.
                    configurationWifi();

                    break;

                case CONNECTDELAYE2: {
                    if (isConfigSuccess) {
                        return;
                    }
                    // Retry budget example: starSercher posts the first timer at 20 s, each firing
                    // below 8 re-posts and reconnects, so the eighth firing, about 160 s in, gives
                    // up.
                    failCount++;
                    // Giving up means one of two things: if the phone is still on the device AP,
                    // the cycle starts again from zero through BROADCAST_RESULT; if not, the user
                    // is sent to the Wi‑Fi settings.
                    if (failCount >= 8) {
                        removeMessages(CONNECTDELAYE);
                        removeMessages(CONNECTDELAYE2);
                        DialogUtil.dismissDialog();
                        String connectedSSID = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);
                        if (!TextUtils.equals(connectedSSID, myConnectingSSid)) {
                            ULog.e(TAG, "currentSSID==" + connectedSSID);
                            ULog.e(TAG, "myConnectingSSid==" + myConnectingSSid);
                            DialogAllCueUtils overtimeDialog = new DialogAllCueUtils(
                                    DeviceAddApActivity.this, getString(R.string.overtime_conn_device2),
                                    new DialogAllCueUtils.onPositiveListener() {

                                        @Override
                                        public void showDialogPositive(Dialog dialog) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    }, new DialogAllCueUtils.onNegativeListener() {

                                @Override
                                public void showDialogNegative(Dialog dialog) {
                                    dialog.dismiss();

                                }
                            }, getString(R.string.setting_),
                                    getString(R.string.dialog_cancel));
                            overtimeDialog.showDialog();
                            wifichange = true;
                        } else {
                            failCount = 0;
                            sendEmptyMessage(BROADCAST_RESULT);
                        }
                    } else {
                        // 未达到重试上限，继续尝试连接设备
                        sendEmptyMessageDelayed(CONNECTDELAYE2, TIME);
                        // connectTo() closes the previous channel first, so each retry replaces
                        // the connection rather than adding one.
                        connectTo();
                    }
                    break;
                }

                case BROADCAST_RESULT:
                    // Entry point of the connect cycle. It ends the WIFI_CHANGE polling, cancels
                    // the single-shot timeout, and hands over to starSercher, which checks the
                    // SSID again itself.
                    wifichange = true;
                    DialogUtil.dismissDialog();
                    removeMessages(CONNECTDELAYE);
                    starSercher();

                    break;
                case DEVICE_DISCONNECTED:

                    // All timers are cleared before the isConfigSuccess check, so even after
                    // success no retry or keepalive survives the drop.
                    removeMessages(SENDORDERDELAYE);
                    removeMessages(KEEP_DEVICE_CONNECTION);
                    removeMessages(CONNECTDELAYE2);
                    removeMessages(CONNECTDELAYE);
                    isSendingMessage2Device = false;
                    DialogUtil.dismissDialog();
                    // A drop after success is expected, because the phone is switching networks,
                    // so no error dialog is shown.
                    if (isConfigSuccess) {
                        return;
                    }

                    showDisconnected2device();


                    break;
                case KEEP_DEVICE_CONNECTION:
                    // Self-rescheduling keepalive every KEEP_TIME ms. It stops on its own once
                    // stop() has nulled the channel, because nothing re-posts it then.
                    if (channel != null) {
                        channel.keepliveReq();
                        removeMessages(KEEP_DEVICE_CONNECTION);
                        sendEmptyMessageDelayed(KEEP_DEVICE_CONNECTION, KEEP_TIME);
                    }

                    break;

                case IS_CONNECT:

                    //  获取当前连接的ssid

                    String ssid1 = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);
                    ULog.d(TAG, " handleMessage currentSSID = " + ssid1 + "\n myConnectingSSid = " + myConnectingSSid);
                    // Equal SSIDs mean the phone is on the AP it was connected to before, so the
                    // search restarts after a three-second settle delay.
                    if (ssid1.equals(myConnectingSSid)) {
                        handler.sendEmptyMessageDelayed(BROADCAST_RESULT, 3000);
                    }


                    break;

                case WIFI_CHANGE:
                    // Polls once per second until wifichange is set; the first new SSID that looks
                    // like a device AP sets the flag and starts the search three seconds later.
                    removeMessages(WIFI_CHANGE);
                    if (!wifichange) {
                        handler.sendEmptyMessageDelayed(WIFI_CHANGE, 1000);
                    }
                    //  获取当前连接的ssid
                    String currentSSID = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);
                    ULog.d(TAG, " run  = " + currentSSID + "\n lastssid = " + lastssid);
                    // Comparing with lastssid keeps the SSID that was current at the start from
                    // counting as a change.
                    if (!currentSSID.equals(lastssid)) {
                        if (ssidContainsDevice(currentSSID)) {
                            wifichange = true;
                            ULog.d(TAG, "DeviceAddApActivity gid wifichange");
                            handler.sendEmptyMessageDelayed(BROADCAST_RESULT, 3000);
                        }
                    }
                    break;
                case FAILED_CONFIG:

                    // The device replied with a non-success status. The sending flag is cleared
                    // before stop(), so the resulting disconnect is not reported as well.
                    removeMessages(SENDORDERDELAYE);
                    isSendingMessage2Device = false;
                    removeMessages(KEEP_DEVICE_CONNECTION);
                    if (isConfigSuccess) {
                        return;
                    }
                    stop();
                    final DialogAllCueUtils configFail = new DialogAllCueUtils(DeviceAddApActivity.this,
                            getString(R.string.cue_dialog), getString(R.string.failed_apconfig),
                            new DialogAllCueUtils.onSureListener() {

                                @Override
                                public void showDialogSure(Dialog dialog) {

                                    dialog.dismiss();
                                }
                            });
                    configFail.setCanceledOnTouchOutside(false);
                    configFail.showDialog();
                    DialogUtil.dismissDialog();
                    break;
            }
        }
    };
    /**
     * Wire type numbers for the device's Wi‑Fi list exchange; only the response type is compared,
     * in onIOCtrl.
     */
    private final int TLV_T_WIFISEARCH_REQ = 0x1B1;
    private final int TLV_T_WIFISEARCH_RSP = 0x1B2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_ap);
        // The Glnk SDK is initialised before any GlnkChannel can be created by connectTo.
        SDKinitUtil.initGlnkSDK();

        initView();
        initActionBar();
        initListener();
        // Location permission and GPS are checked at startup; the same checks are repeated on
        // every page button, because the user can revoke them while the activity is open.
        if (!checkPermissions(permissionGroups)) {
            ULog.d(TAG, "onClick 没有定位权限 = ");
            requestPermissions(permissionGroups, ACTION_REQUEST_PERMISSIONS);
        } else {

            if (!checkGPSIsOpen()) {
                ULog.d(TAG, "onClick GPS 没有打开 = ");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkGPSIsOpen()) {
                        showDialogGpsPermissions();
                    }
                }
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the channel and removing every pending message stops keepalives and timeouts
        // from running against a destroyed activity.
        stop();
        handler.removeCallbacksAndMessages(null);
    }

    private void starSercher() {
        // Returning here after success keeps a late IS_CONNECT or WIFI_CHANGE trigger from opening
        // a new channel.
        if (isConfigSuccess) {
            return;
        }
        String currentSSID = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);
        // The phone must still be on a device AP; if not, the pending send timeout is cancelled
        // and only an error dialog is shown.
        if (!ssidContainsDevice(currentSSID)) {
            handler.removeMessages(SENDORDERDELAYE);
            DialogAllCueUtils mDialogUtil = new DialogAllCueUtils(DeviceAddApActivity.this,
                    getString(R.string.connectwifierror), new DialogAllCueUtils.onSureListener() {

                @Override
                public void showDialogSure(Dialog dialog) {

                    dialog.dismiss();
                }
            });
            mDialogUtil.showDialog();

        } else {
            ULog.d(TAG, "starSercher  = ");
            DialogUtil.instance().showLoadingDialog(DeviceAddApActivity.this, "");

            // Starts a fresh retry cycle: counter at zero and a single CONNECTDELAYE2 timer, with
            // any older one removed first so only one runs.
            failCount = 0;
            handler.removeMessages(CONNECTDELAYE2);
            handler.sendEmptyMessageDelayed(CONNECTDELAYE2, TIME);
            // With isConfig false, onConnected moves to the password page instead of sending the
            // config request.
            isConfig = false;
            connectTo();


        }


    }

    private void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.page2_bt).setOnClickListener(this);
        findViewById(R.id.page6_bt).setOnClickListener(this);
        findViewById(R.id.page5_bt).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the user comes back from the system Wi‑Fi settings after page6, the search starts
        // if the phone is now on a device AP. Otherwise the flag is cleared, so only this one
        // return shows the warning.
        if (isConnetWifiPage) {
            boolean current = isCurrent();
            if (current) {
                starSercher();

            } else {
                isConnetWifiPage = false;
                DialogAllCueUtils mDialogUtil = new DialogAllCueUtils(DeviceAddApActivity.this,
                        getString(R.string.without_connect_device_ap), new DialogAllCueUtils.onSureListener() {

                    @Override
                    public void showDialogSure(Dialog dialog) {

                        dialog.dismiss();

                    }
                });
                mDialogUtil.setCanceledOnTouchOutside(false);
                mDialogUtil.setCancelable(false);
                mDialogUtil.showDialog();


            }
        }

    }

    private boolean checkPermissions(String[] permissions) {
        //大于6.0 才使用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // A null or empty array counts as all granted, because the loop below would have nothing
        // to reject.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        // Combines the results with AND, so a single denied permission makes the whole check fail.
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Two request codes lead here: ACTION_REQUEST_PERMISSIONS from onCreate and the page
        // buttons, and REQUEST_CODE_PERMISSION_LOCATION from checkPermissions().
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION:
                // Each granted permission is passed on one at a time; only fine location leads on
                // to the GPS check.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[i]);
                        }
                    }
                }
                break;
            case ACTION_REQUEST_PERMISSIONS:
                // An empty grantResults array, as for a cancelled request, leaves isAllGranted
                // true, so checkPermissions() runs again.
                boolean isAllGranted = true;
                for (int grantResult : grantResults) {
                    isAllGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                ULog.d(TAG, "onRequestPermissionsResult isAllGranted = " + isAllGranted);
                if (isAllGranted) {
                    checkPermissions();
                } else {
                    ULog.d(TAG, "onRequestPermissionsResult  = ");
                    showDialogPermissions();

                }
                break;
            default:
                break;
        }
    }


    public void showDialogPermissions() {
        // Both dialog methods share mDialog, so whichever dialog was built first is reused until
        // one of its buttons dismisses it and sets the field to null.
        if (mDialog == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.app_need_location));
            builder.setPositiveButton(getString(R.string.dialog_confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's page in the system settings, where a denied
                            // permission can be switched on by hand.
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(
                                    "android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }

                        }
                    });
            builder.setNegativeButton(getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            // Location is required for the SSID checks, so cancelling leaves the
                            // flow by closing the activity.
                            finish();

                        }
                    });
            mDialog = builder.create();
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        ULog.d(TAG, " showDialogPermissions  = ");
        // The isDestroyed check avoids showing a window for an activity that is already torn down.
        if (mDialog != null && !mDialog.isShowing() && !isDestroyed()) {
            mDialog.show();
        }

    }

    public void showDialogGpsPermissions() {
        if (mDialog == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.app_need_gps));
            builder.setPositiveButton(getString(R.string.dialog_confirm),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming only closes the dialog; the GPS state is checked again on
                            // the next button press.
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }

                        }
                    });
            builder.setNegativeButton(getString(R.string.dialog_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            finish();

                        }
                    });
            mDialog = builder.create();
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        ULog.d(TAG, " showDialogPermissions  = ");
        if (mDialog != null && !mDialog.isShowing() && !isDestroyed()) {
            mDialog.show();
        }

    }


    /**
     * Requests fine and coarse location together, but only those not yet granted. A permission
     * that is already granted goes straight to onPermissionGranted.
     */
    private void checkPermissions() {
        String[] permissionStrings = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        List<String> permissions = new ArrayList<>();

        for (String permissionString : permissionStrings) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permissionString);
            ULog.d(TAG, " checkPermissions permissionCheck = " + permissionCheck);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permissionString);
            } else {
                permissions.add(permissionString);
            }

        }
        // When both permissions are already granted, no request is made and
        // onRequestPermissionsResult is not called again.
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(
                    new String[permissions.size()]),
                    REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * Only ACCESS_FINE_LOCATION leads on to the GPS check; coarse location is accepted with no
     * further step.
     */
    private void onPermissionGranted(String permission) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // Android6.0以上需要定位权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkGPSIsOpen()) {
                        showDialogGpsPermissions();

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*检测 GPS 是否打开*/
    private boolean checkGPSIsOpen() {
        boolean isOpen;
        LocationManager locationManager = (LocationManager) getSystemService(Context
                .LOCATION_SERVICE);
        // With no LocationManager service, GPS is treated as off, so the GPS dialog appears.
        if (locationManager == null) {
            return false;
        }
        isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isOpen;
    }

    @Override
    public void onClick(View v) {
        // The three buttons form the flow: page2_bt checks the environment and finds the device
        // AP, page6_bt retries once the user has joined it, and page5_bt sends the home network
        // credentials.
        switch (v.getId()) {

            case R.id.page2_bt:
                ULog.d(TAG, "onClick page2_bt = ");
                // Missing permission or GPS stops the click here; the user has to press the button
                // again after granting.
                if (!checkPermissions(permissionGroups)) {
                    ULog.d(TAG, "onClick 没有定位权限 = ");
                    requestPermissions(permissionGroups, ACTION_REQUEST_PERMISSIONS);
                    break;
                } else {

                    if (!checkGPSIsOpen()) {
                        ULog.d(TAG, "onClick GPS 没有打开 = ");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!checkGPSIsOpen()) {
                                showDialogGpsPermissions();

                            }
                        }
                        break;
                    }
                }
                // initWiFi runs here, and checkSSID is captured as the phone's SSID at this
                // moment.
                initWiFi();
                if (!wifiAdmin.isWifiEnabled()) {
                    DialogAllCueUtils mDialogUtil;
                    mDialogUtil = new DialogAllCueUtils(
                            DeviceAddApActivity.this, getString(R.string.open_wifi),
                            new DialogAllCueUtils.onSureListener() {
                                @Override
                                public void showDialogSure(Dialog dialog) {
                                    dialog.dismiss();

                                }
                            });
                    mDialogUtil.showDialog();
                    return;
                } else {
                    // Wi‑Fi that is on but not associated with any network gets the same
                    // open-Wi‑Fi prompt.
                    if (TextUtils.isEmpty(wifiAdmin.getCurrentSSID(DeviceAddApActivity.this))) {
                        DialogAllCueUtils mDialogUtil;
                        mDialogUtil = new DialogAllCueUtils(
                                DeviceAddApActivity.this,
                                getString(R.string.open_wifi), new DialogAllCueUtils.onSureListener() {

                            @Override
                            public void showDialogSure(Dialog dialog) {

                                dialog.dismiss();

                            }
                        });
                        mDialogUtil.showDialog();
                        break;
                    }
                }
                // isCurrent also posts BROADCAST_RESULT from its background scan when it returns
                // true, so the search can start from both paths.
                boolean current = isCurrent();

                if (current) {
                    starSercher();

                } else {
                    // Not on a device AP yet, so page6 asks the user to join one, and the flag
                    // makes onResume check again.
                    page2.setVisibility(View.GONE);
                    page6.setVisibility(View.VISIBLE);
                    isConnetWifiPage = true;
                    break;

                }


                break;

            case R.id.page6_bt:
                if (!checkPermissions(permissionGroups)) {
                    ULog.d(TAG, "onClick 没有定位权限 = ");
                    requestPermissions(permissionGroups, ACTION_REQUEST_PERMISSIONS);
                    break;
                } else {

                    if (!checkGPSIsOpen()) {
                        ULog.d(TAG, "onClick GPS 没有打开 = ");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!checkGPSIsOpen()) {
                                showDialogGpsPermissions();

                            }
                        }
                        break;
                    }
                }


                boolean current1 = isCurrent();
                // Still not on a device AP, so the system Wi‑Fi settings are opened;
                // isConnetWifiPage stays true, so onResume checks again on return.
                if (!current1) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    break;

                }
                starSercher();


                break;

            case R.id.page5_bt:
                // The send is refused unless the phone is still on the same device AP seen earlier
                // and Wi‑Fi reports available, since the request goes over that link.
                String currentSSID = wifiAdmin.getCurrentSSID(getApplicationContext());
                ULog.d(TAG, " onClick  = " + currentSSID + "\n myConnectingSSid = " + myConnectingSSid);
                if (!TextUtils.equals(myConnectingSSid, currentSSID)
                        || !wifiAdmin.isWifiAvailable(DeviceAddApActivity.this)) {
                    DialogAllCueUtils dialog = new DialogAllCueUtils(this, getString(R.string.without_connect_device_ap), new DialogAllCueUtils.onSureListener() {

                        @Override
                        public void showDialogSure(Dialog dialog) {

                            dialog.dismiss();

                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.showDialog();
                    return;
                }

                DialogUtil.instance().showLoadingDialog(DeviceAddApActivity.this, "");
                // The timeout is armed before connecting, so a connection that never comes up
                // still ends in the SENDORDERDELAYE dialog after TIME ms.
                failCount = 0;
                handler.sendEmptyMessageDelayed(SENDORDERDELAYE, TIME);
                isSendingMessage2Device = true;
                // Surrounding whitespace is removed: " secret " is sent as "secret".
                password = edtSSIDPSW.getText().toString().trim();
                // A fresh channel is opened instead of reusing the old one; with isConfig true,
                // its onConnected sends the config request.
                isConfig = true;
                connectTo();
                break;
        }

    }

    /**
     * Losing the device while sending is final for this screen: the dialog cannot be cancelled and
     * its button closes the activity.
     */
    private void showDisconnected2device() {
        DialogAllCueUtils mDialogUtil;
        mDialogUtil = new DialogAllCueUtils(
                DeviceAddApActivity.this, getString(R.string.disconnected_device_ap),
                new DialogAllCueUtils.onSureListener() {

                    @Override
                    public void showDialogSure(Dialog dialog) {

                        dialog.dismiss();
                        finish();
                    }
                });

        mDialogUtil.setCanceledOnTouchOutside(false);
        mDialogUtil.setCancelable(false);
        mDialogUtil.showDialog();


    }


    private void initActionBar() {

        TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(getString(R.string.ap_settings));
        titlebar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                // Back from page6 or page5 returns to page2; only from page2 does it close the
                // activity. onKeyDown uses the same rule.
                if (page6.getVisibility() == View.VISIBLE) {
                    page2.setVisibility(View.VISIBLE);
                    page6.setVisibility(View.GONE);
                } else if (page5.getVisibility() == View.VISIBLE) {
                    page2.setVisibility(View.VISIBLE);
                    page5.setVisibility(View.GONE);

                } else {
                    finish();

                }
            }
        });
    }

    public void initView() {
        page2 = findViewById(R.id.appage2);
        page6 = findViewById(R.id.appage6);
        page5 = findViewById(R.id.appage5);
        initDeviceTypeValue();
        textWifiName = (TextView) findViewById(R.id.text_wifi_name);

        edtSSIDPSW = (EditText) findViewById(R.id.edt_ssid_psw);
        // mCbEye is looked up after this watcher is registered; the watcher reads it only on a
        // later text change, by which time it is set.
        edtSSIDPSW.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(edtSSIDPSW.getText().toString())) {
                    mCbEye.setVisibility(View.GONE);
                } else {
                    mCbEye.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCbEye = (CheckBox) findViewById(R.id.cb_pswisshow);
        mCbEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示为普通文本类型
                    edtSSIDPSW.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 显示为密码类型
                    edtSSIDPSW.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Switching the transformation method moves the cursor, so it is put back at the
                // end of the text.
                edtSSIDPSW.setSelection(edtSSIDPSW.getText().length());
            }
        });
    }

    private void initDeviceTypeValue() {

        img2 = (ImageView) findViewById(R.id.img2);
        img6 = (ImageView) findViewById(R.id.img6);
        typeText = (TextView) findViewById(R.id.type_text);

    }

    public void initWiFi() {
        // A new WifiAdmin is made on every page2_bt press. Other methods use wifiAdmin without a
        // null check, so they rely on this having run first.
        wifiAdmin = new WifiAdmin(this);

        checkSSID = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);

    }

    /**
     * Returns at once whether the current SSID looks like a device AP. When it does, it also
     * records the SSID and starts a background scan that ends by posting BROADCAST_RESULT.
     */
    private boolean isCurrent() {
        String currentSSID = wifiAdmin.getCurrentSSID(this);
        boolean result = ssidContainsDevice(currentSSID);
        if (result) {
            myConnectingSSid = currentSSID;
            ULog.d(TAG, " isCurrent  = " + myConnectingSSid);
            RESULTSUCCESSFLAG = false;
            DialogUtil.instance().showLoadingDialog(DeviceAddApActivity.this, "");
            // The scan runs on the thread pool to keep the main thread free; its results reach the
            // UI only through the handler message.
            MyThreadPool.getInstance().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            wifiAdmin.startScan();
                            wifiList = wifiAdmin.getWifiList();// 获取可连接的WiFi集合
                            wifiSSIdList = wifiList;
                            netSSID = "";
                            apSSID = currentSSID;
                            // The gid is the SSID with its device prefix removed, worked out by
                            // sub_String.
                            gid = sub_String(apSSID);
                            handler.sendEmptyMessage(BROADCAST_RESULT);

                        }
                    }
            );
        }
        return result;
    }

    /**
     * Removes a fixed-length prefix chosen by which marker the SSID contains: "cctvp2p-CAM01"
     * gives "CAM01", "LID12345" gives "12345", "IPDoor_88" gives "88". The last branch returns the
     * whole string.
     */
    private String sub_String(String str) {
        String substring = "";
        if (str.contains("cctvp2p-")) {
            substring = str.substring(8, str.length());
        } else if (str.contains("LID")) {
            substring = str.substring(3, str.length());
        } else if (str.contains("ednet-")) {
            substring = str.substring(6, str.length());
        } else if (str.contains("IPDoor_")) {
            substring = str.substring(7, str.length());
        } else if (str.toUpperCase().contains("LID")) {
            substring = str.substring(3, str.length());
        } else {
            substring = str.substring(0, str.length());
        }
        return substring;
    }

    /**
     * 检查当前SSID 是否包含设备
     * 特殊处理LID
     */
    private boolean ssidContainsDevice(String currentSSID) {
        // "cctvp2p-" and "IPDoor_" must match case exactly, while "LID" and "ednet-" match in any
        // case; "Lid_Cam", for example, counts as a device AP.
        return currentSSID.contains("cctvp2p-") || currentSSID.toUpperCase().contains("LID") || currentSSID.toLowerCase().contains("ednet-") || currentSSID.contains("IPDoor_");
    }


    /**
     * 连接当前网络对应的设备.
     */
    private void connectTo() {
        // Any earlier channel is closed first, so at most one channel is open at a time. isStop is
        // set back to false after stop() has set it true.
        stop();
        String currentSSID = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);
        gid = sub_String(currentSSID);
        ULog.d(TAG, " connectTo gid=" + gid);
        MyDataSourcListener myDataSourcListener = new MyDataSourcListener();
        channel = new GlnkChannel(myDataSourcListener);
        // The gid comes from the SSID at the moment of connecting, not from the earlier apSSID, so
        // it follows whichever device AP the phone is on now.
        channel.setMetaData(gid, " ", " ", 0, 3, 0);
        channel.setAuthMode(0);
        channel.setTimeout(30);
        isStop = false;
        conectingDevice = true;
        channel.start();
        // Opening a channel clears the reply flag, so the first config reply on this channel is
        // handled.
        RESULTSUCCESSFLAG = false;
    }

    /**
     * Receives channel callbacks off the main thread and mostly reports back by posting handler
     * messages; onConnected also sends the config request itself from the thread pool.
     */
    class MyDataSourcListener extends DataSourceListener2 {

        @Override
        public void onDisconnected(int errcode) {
            super.onDisconnected(errcode);
            ULog.d(TAG, "onDisconnected errcode = " + errcode);

            // Disconnects caused by stop() are dropped; otherwise a drop is reported only while a
            // send is in progress.
            if (isStop) {
                return;
            }
            if (isSendingMessage2Device) {
                handler.sendEmptyMessage(DEVICE_DISCONNECTED);
            }

        }

        @Override
        public void onAuthorized(int result) {
            super.onAuthorized(result);
            ULog.d(TAG, "onAuthorized result = " + result);

        }

        @Override
        public void onConnected(int clientid, String ip, int result) {
            super.onConnected(clientid, ip, result);
            // Once connected, the keepalive starts, and the retry timer is no longer needed.
            handler.sendEmptyMessageDelayed(KEEP_DEVICE_CONNECTION, 10000);
            // The channel works, so the reconnect timer is no longer needed.
            handler.removeMessages(CONNECTDELAYE2);
            ULog.d(TAG, "onConnected isConfig = " + isConfig);
            // The two kinds of connect differ only here: a search connect opens the password page,
            // a config connect sends the request.
            if (!isConfig) {
                configurationWifi();
            } else {
                MyThreadPool.getInstance().execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Sending on a worker thread keeps the SDK callback thread
                                    // free. The request carries the gid, the SSID captured in
                                    // initWiFi and the trimmed password.
                                    byte[] bytes = getByte(gid, checkSSID, password);
                                    channel.sendData(0x1B3,
                                            bytes);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ULog.v("ApActivity", "erro");
                                }
                            }
                        }
                );
            }
        }

        @Override
        public void onIOCtrl(int type, byte[] result) {
            super.onIOCtrl(type, result);
            ULog.v(TAG, "onIOCtrl 返回type=" + type + "    result=" + new String(result));
            // The device's Wi‑Fi list reply is parsed and passed to setLandSercher for filtering.
            if (type == TLV_T_WIFISEARCH_RSP) {
                response = new _TLV_V_WifiSearchResponse();
                response.deserilize(result);
                setLandSercher();

            } else if (type == 0x1B4) {
                // Only the first config reply after connectTo counts; later copies see the flag
                // already set and return.
                if (RESULTSUCCESSFLAG) {
                    return;
                }
                RESULTSUCCESSFLAG = true;
                isSendingMessage2Device = false;
                TLV_V_WifiConfigResponse serverResponse = new TLV_V_WifiConfigResponse();
                serverResponse.deserialize(result);
                int statu = serverResponse.getResult();
                // Status 1 or 0x30 is treated as success and anything else as failure. On success,
                // SUCCESS_RESULT is delayed three seconds after the send timer and keepalive are
                // cancelled.
                if ((1 == statu) || (0x30 == statu)) {
                    handler.removeMessages(SENDORDERDELAYE);
                    handler.removeMessages(KEEP_DEVICE_CONNECTION);
                    handler.sendEmptyMessageDelayed(SUCCESS_RESULT, 3000);
                } else {
                    handler.sendEmptyMessage(FAILED_CONFIG);
                }
            }
        }

        @Override
        public void onPermision(int iPer) {

        }
    }


    private void stop() {
        // Only a real close sets isStop, so calling stop() with no channel leaves the disconnect
        // filter unchanged.
        if (channel != null) {
            channel.stop();
            channel.release();
            channel = null;
            isStop = true;
        } else {
            ULog.v(TAG, "channel is null");
        }

    }

    /**
     * 过滤设备返回的wifi列表并排序
     */
    public void setLandSercher() {
        // A new list is built on each reply, replacing the one from any earlier search.
        WifiinfoList = new ArrayList<>();
        for (_TLV_V_WifiSearchResponse._TLV_V_WifiInfo ssid : response.WifiinfoList) {
            // Other device APs and blank SSIDs are removed, leaving only networks the device could
            // join.
            if (!ssidContainsDevice(ssid.ssid) && !ssid.ssid.trim().equals("")) {
                WifiinfoList.add(ssid);
            }

        }

        // The order comes from _TLV_V_WifiInfo's natural ordering. The retry timer is cancelled
        // because the device has answered.
        Collections.sort(WifiinfoList);
        handler.removeMessages(CONNECTDELAYE2);
        DialogUtil.dismissDialog();
        // This runs on an SDK thread, so the UI change is passed to the main-thread handler.
        android.os.Message msg = new android.os.Message();
        msg.what = LANDSEARCH_RESULT2;
        handler.sendMessage(msg);
    }

    @Override
    public void onSearchFinish() {
        ULog.d(TAG, "onSearchFinish  = ");

    }

    @Override
    public void onSearched(String gid, String devIP) {
        ULog.d(TAG, "onSearched gid = " + gid);
        // Each gid found on the LAN is registered with the Glnk client.
        GlnkClient.getInstance().addGID(gid);

    }

    @Override
    public void onSearched2(String gid, String devIP) {
        GlnkClient.getInstance().addGID(gid);
        ULog.d(TAG, "onSearched2 gid = " + gid);
    }

    /**
     * 处理得到的期望的wifi数据 形成byte[]数组
     * 发送配置指令给设备
     */
    public byte[] getByte(String name_string, String ssid_string, String pass_string)
            throws IOException {
        // Each field is at most 31 bytes of the string's default-charset encoding, followed by a
        // zero byte; the arrays must hold at least 32 bytes.
        TLV_V_WifiConfigRequest send = new TLV_V_WifiConfigRequest();
        byte[] temp = name_string.getBytes();
        int i = 0;
        // The shorter of the string and 31 bytes is copied: "home" gives 4 bytes, and a 40-byte
        // SSID is cut to its first 31.
        for (i = 0; i < (temp.length >= 31 ? 31 : temp.length); i++) {
            send.name[i] = temp[i];
        }
        // The zero is written at i, just after the last copied byte: index 4 for "home", index 31
        // for a cut string.
        send.name[i] = 0;

        temp = ssid_string.getBytes();
        for (i = 0; i < (temp.length >= 31 ? 31 : temp.length); i++)
            send.ssid[i] = temp[i];
        send.ssid[i] = 0;

        temp = pass_string.getBytes();
        for (i = 0; i < (temp.length >= 31 ? 31 : temp.length); i++)
            send.password[i] = temp[i];
        send.password[i] = 0;
        return send.serialize();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    private void showConifgSucDialog() {
        // Closes the loading dialog and every connect timer, then marks success before the dialog
        // opens, so nothing scheduled earlier can override it.
        ULog.d(TAG, " showConifgSucDialog gidHaveAdded = " + gidHaveAdded(gid));
        DialogUtil.dismissDialog();
        handler.removeMessages(CONNECTDELAYE2);
        handler.removeMessages(CONNECTDELAYE);
        handler.removeMessages(IS_CONNECT);
        isConfigSuccess = true;
        // The dialog depends on whether the gid is already in Constants.listServer. A new device
        // leads to DeviceAddActivity; a known device only returns.
        if (!gidHaveAdded(gid)) {
            DialogAllCueUtils mDialogUtil = new DialogAllCueUtils(
                    DeviceAddApActivity.this,
                    getString(R.string.network_is_successful2),
                    new DialogAllCueUtils.onSureListener() {

                        @Override
                        public void showDialogSure(final Dialog dialog) {
                            // Checked again when the button is pressed, in case the device list
                            // changed while the dialog was open.
                            if (!gidHaveAdded(gid)) {
                                Intent intent = new Intent(DeviceAddApActivity.this, DeviceAddActivity.class);
                                intent.putExtra("gidadd", gid);
                                intent.putExtra("isConfig", true);
                                startActivity(intent);
                                // ReturnMainPage's killAllActivity is called before this activity
                                // finishes, so the add screen is left with only DeviceAddActivity
                                // started on top.
                                ReturnMainPage.getInstance().killAllActivity();
                                finish();
                                ULog.v(TAG, "2");
                            }

                            dialog.dismiss();


                        }
                    }, getString(R.string.continue_));
            mDialogUtil.showDialog();
        } else {
            DialogAllCueUtils mDialogUtil = new DialogAllCueUtils(
                    DeviceAddApActivity.this,
                    getString(R.string.network_is_successful),
                    new DialogAllCueUtils.onSureListener() {

                        @Override
                        public void showDialogSure(final Dialog dialog) {

                            ReturnMainPage.getInstance().killAllActivity();
                            finish();
                            dialog.dismiss();

                        }
                    });
            mDialogUtil.showDialog();
        }

        String type = "";
        // If several scan results share checkSSID, the last one's capabilities win. With no match,
        // type stays empty, giving 2.
        for (ScanResult scanResult : wifiSSIdList) {
            if (scanResult.SSID.equals(checkSSID)) {
                type = scanResult.capabilities;
            }
        }
        // 加密类型: 3 为 WPA, 2 为 WEP
        int Type = type.toUpperCase().contains("WPA") ? 3 : 2;

        // The device channel is closed before rejoining the home network, so its disconnect goes
        // to the isStop filter.
        stop();
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A saved configuration found by configurationWifi is re-added as it is; otherwise
                // the phone connects with the typed password and the derived type.
                if (wifiConfiguration != null) {
                    wifiAdmin.addNetwork(wifiConfiguration);
                } else {
                    wifiAdmin.Connect(checkSSID, password, Type);
                }

            }
        });


    }

    public void configurationWifi() {
        // Without a captured home SSID there is nothing to send, so the UI stays on its current
        // page.
        if (TextUtils.isEmpty(checkSSID)) {
            return;
        }
        if (page2.getVisibility() == View.VISIBLE) {
            page2.setVisibility(View.GONE);
        }
        if (page6.getVisibility() == View.VISIBLE) {
            page6.setVisibility(View.GONE);
        }
        DialogUtil.dismissDialog();
        String currentSSID = wifiAdmin.getCurrentSSID(DeviceAddApActivity.this);
        ULog.d(TAG, " configurationWifi checkSSID = " + checkSSID + "\n getCurrentSSID = " + currentSSID);
        textWifiName.setText(checkSSID);

        // The password page is shown and the page6 flag cleared, so onResume no longer re-checks
        // the SSID.
        page5.setVisibility(View.VISIBLE);
        isConnetWifiPage = false;
        // Saved networks are searched for netSSID; the first match is kept for showConifgSucDialog
        // to re-add.
        List<WifiConfiguration> configuration = wifiAdmin.getConfiguration();
        for (WifiConfiguration config : configuration) {
            if (config.SSID.equals(netSSID)) {
                wifiConfiguration = config;
                break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is always consumed here and follows the same page rule as the
        // title bar's left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (page6.getVisibility() == View.VISIBLE) {
                page2.setVisibility(View.VISIBLE);
                page6.setVisibility(View.GONE);
            } else if (page5.getVisibility() == View.VISIBLE) {
                page2.setVisibility(View.VISIBLE);
                page5.setVisibility(View.GONE);
            } else {
                finish();
            }

            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Compares the gid, ignoring case, with each entry's devno; no list, or no match, means the
     * device is not added yet.
     */
    public boolean gidHaveAdded(String gid) {
        if (Constants.listServer == null) {
            return false;
        }
        int size = Constants.listServer.size();
        for (int i = 0; i < size; i++) {
            if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
                return true;
            }
        }
        return false;
    }
}
