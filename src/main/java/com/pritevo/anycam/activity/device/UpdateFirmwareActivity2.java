/*
 * Runs a device firmware update over a GlnkChannel: onCreate finds the device whose devno matches
 * the "gid" intent extra and opens a channel to it. Once the channel is authorized, a keep-alive
 * loop starts and the device is asked for its version. The reply is sent, encrypted, to
 * "/g_version_match.php", and the answer decides whether an update is offered. Accepting sends the
 * update request, and onIOCtrl drives the progress dialog from later responses. The fields dialog,
 * versionstr, cancel and deviceUpdataing are shared by the channel callbacks, the keep-alive pool
 * thread and UI code, with view changes posted through runOnUiThread.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol._TLV_V_StopUpdataResponse;
import com.pritevo.protocol._TLV_V_VERSIONSTR_PROGRESS;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.IOException;

public class UpdateFirmwareActivity2 extends Activity {
    private static final String TAG = UpdateFirmwareActivity.class.getSimpleName();
    private final Context mContext = this;
    private RelativeLayout mDownLayout;
    private RelativeLayout mSendLayout;
    private TextView mTextCurVer;
    private TextView mTextNewVer;
    private String mNewVersion;
    private String mURL;
    private String mMD5;
    /**
     * Set in onCreate to the last Constants.listServer entry whose devno matches the gid extra,
     * ignoring case. startConnect reads its devno, user and password.
     */
    DeviceInfo mDevice = null;

    private final String RC4_KEY = "RC4_KEY_PLACEHOLDER";
    /**
     * When true, update responses are ignored and the type 3 countdown loop returns early.
     * onCreate resets it to false.
     */
    private boolean cancel = false;
    GlnkChannel mChannel = null;
    /**
     * The current update or message dialog, replaced by each showCustomDialog call. The handler,
     * onDisconnected, the keep-alive thread and the response handlers all dismiss it.
     */
    private Dialog dialog;
    private TextView Tvprogress;
    private TextView Tvshow;

    private Button bt_cancle;
    private View llupdate;

    private ChannelAlive alive;

    /**
     * what 0 is the connection timeout queued by startConnect; onAuthorized and onDisconnected
     * remove it, and if it fires the loading dialog closes with a status_zero toast. what 1 closes
     * the custom dialog with the same toast, and other codes do nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    DialogUtil.dismissDialog();
                    Toast.makeText(mContext, R.string.status_zero, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    dialog.dismiss();
                    Toast.makeText(mContext, R.string.status_zero, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };
    /**
     * Message code queued with a 30 s delay when the user cancels a running update.
     */
    private static final int SENDDATEOVERTIME = 10;
    /**
     * Latest decoded update response, null until the first one arrives. onDisconnected and the
     * keep-alive loop read it: null or a type other than 3 produces a lost-connection toast, and
     * type 3 keeps them silent.
     */
    private _TLV_V_VERSIONSTR_PROGRESS versionstr;
    /**
     * Set when a type 3 update response arrives; from then on onIOCtrl drops every message.
     */
    private boolean deviceUpdataing;

    /**
     * Each _REQ code is sent through mChannel.sendData, and the matching _RSP code (one higher) is
     * dispatched in onIOCtrl.
     */
    private final int TLV_T_VERSION_FIRMWARE_REQ = 469;
    private final int TLV_T_VERSION_FIRMWARE_RSP = 470;
    private final int TLV_T_UPDATAFIRMWARE_REQ = 1220;
    private final int TLV_T_UPDATAFIRMWARE_RSP = 1221;
    private final int TLV_T_STOPUPDATAFIRMWARE_REQ = 1226;
    private final int TLV_T_STOPUPDATAFIRMWARE_RSP = 1227;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_update_firmware);
        SDKinitUtil.initGlnkSDK();
        // Keeps the screen on while this window is shown, for the whole update.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cancel = false;
        initView();
        // The intent must carry a "gid" extra: getStringExtra returns null otherwise, and
        // equalsIgnoreCase on null throws NullPointerException.
        String devGid = getIntent().getStringExtra("gid");
        // Scans every entry without breaking, so with duplicate devno values the last match wins.
        for (int i = 0, count = Constants.listServer.size(); i < count; i++) {
            if (devGid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
                mDevice = Constants.listServer.get(i);
            }
        }

        // Created before startConnect because onAuthorized hands the channel to this object.
        alive = new ChannelAlive();
        startConnect();
    }

    private void initView() {
        TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
        mTitleBar.setTitle(R.string.updatefirmware);
        mTextCurVer = (TextView) findViewById(R.id.current_version_detail);
        mTextNewVer = (TextView) findViewById(R.id.newest_version_detail);
        mDownLayout = (RelativeLayout) findViewById(R.id.download_layout);
        mDownLayout.setVisibility(View.GONE);
        mSendLayout = (RelativeLayout) findViewById(R.id.send_layout);
        mSendLayout.setVisibility(View.GONE);
    }

    /**
     * Takes the device's version text as JSON and reads the keys AppCom, SolCom, ReleaseTime and
     * HDVersion. It shows them as the current version, encrypts each with RC4_KEY and posts them
     * as a JSON body. The callback decrypts re, downurl, version and md5 from the reply.
     */
    private void getNewVersion(String response) {
        String[] strs = {"AppCom", "SolCom", "ReleaseTime", "HDVersion"};
        String[] datas = MyHttp.parseJSON(response, strs);
        Log.d(TAG, "getNewVersion " + datas[0] + " " + datas[1] + " " + datas[2] + " " + datas[3] + " ");
        if (mTextCurVer != null) {
            mTextCurVer.setText(datas[0] + "." + datas[1] + "." + datas[3] + "." + datas[2]);
        }
        // Encryption happens after the label is set, so the label keeps the plain values.
        datas[0] = MyHttp.encryption(datas[0], RC4_KEY);
        datas[1] = MyHttp.encryption(datas[1], RC4_KEY);
        datas[2] = MyHttp.encryption(datas[2], RC4_KEY);
        datas[3] = MyHttp.encryption(datas[3], RC4_KEY);


        String strParam = String.format("{\"AppCom\":\"%s\",\"SolCom\":\"%s\",\"ReleaseTime\":\"%s\",\"HDVersion\":\"%s\"}",
                datas[0], datas[1], datas[2], datas[3]);

        MyHttp.MyHttpCallBack call = new MyHttp.MyHttpCallBack() {
            @Override
            public void onGetHttpResult(String data) {

                String strs[] = {"re", "downurl", "version", "md5"};
                String[] datas = MyHttp.parseJSONDecryption(RC4_KEY, data, strs);
                MyProgressDialog.dismiss();
                // re "1" means an update exists, so the URL, version and MD5 are stored. Other
                // codes only pick a message: "-1" is a communication error, "2" and "4" mean
                // newest, and "3" means the device is newer. Any other non-null code leaves the
                // message empty. A null re gives fail_get_resolve.
                if (datas[0] != null && datas[0].equals("1")) {
                    mURL = datas[1];
                    mNewVersion = datas[2];
                    mMD5 = datas[3];
                    mTextNewVer.setText(mNewVersion);

                    // An update is offered only when the server's version text differs from the
                    // label built from the device fields. When they are equal, a one-button dialog
                    // says the firmware is newest and finishes on press.
                    if (!mNewVersion.equals(mTextCurVer.getText().toString())) {
                        new DialogAllCueUtils(UpdateFirmwareActivity2.this, "", getResources().getString(R.string.please_upgrade_device), new DialogAllCueUtils.onPositiveListener() {
                            @Override
                            public void showDialogPositive(android.app.Dialog dialog) {
                                // Sends the update request with a one-byte zero payload, then
                                // opens the progress dialog. Progress then arrives as
                                // TLV_T_UPDATAFIRMWARE_RSP in onIOCtrl.
                                mChannel.sendData(TLV_T_UPDATAFIRMWARE_REQ, "\0".getBytes());
                                showCustomDialog();
                                dialog.dismiss();
                            }
                        }, new DialogAllCueUtils.onNegativeListener() {
                            @Override
                            public void showDialogNegative(android.app.Dialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        }, getResources().getString(
                                R.string.ok), getResources().getString(
                                R.string.fanhui)).showDialog();

                    } else {
                        showCustomDialog(getString(R.string.newest_version), getString(R.string.sure));
                    }
                } else {

                    String strMessage = "";
                    if (datas[0] != null) {

                        if (datas[0].equals("-1")) {
                            strMessage = getResources().getString(R.string.err_result_communication);
                        } else if (datas[0].equals("2")) {
                            strMessage = getResources().getString(R.string.newest_version);
                        } else if (datas[0].equals("3")) {
                            strMessage = getResources().getString(R.string.dev_ver_newer);
                        } else if (datas[0].equals("4")) {
                            strMessage = getResources().getString(R.string.newest_version);
                        }
                    } else {
                        strMessage = getResources().getString(R.string.fail_get_resolve);
                    }
                    MyDialog.initMyDialogBy1Buttoon(mContext, "", strMessage, false, getResources().getString(R.string.ok));
                }
            }
        };
        // The progress dialog is shown before startPost, so the callback's
        // MyProgressDialog.dismiss has a dialog to close.
        MyHttp myHttp = new MyHttp(call, "/g_version_match.php", strParam);
        myHttp.setIsUpdateRelateRequst(true);


        MyProgressDialog.initMyProgressDialog(this, getResources().getString(R.string.wait), getResources().getString(R.string.check_new_version), false, true, null, true);
        myHttp.startPost();
    }

    /**
     * Builds the progress dialog with a cancel button. Because it is not cancelable, only the
     * button or a response handler closes it. This method assigns Tvprogress, Tvshow, bt_cancle
     * and llupdate, which onIOCtrl and showStrAndFinsh later use, so it must run before them.
     */
    public void showCustomDialog() {
        dialog = new Dialog(this, R.style.custom2dialog);
        View alertView = View.inflate(this, R.layout.loadingdialog2, null);
        Tvprogress = (TextView) alertView.findViewById(R.id.tv_progress);
        Tvshow = (TextView) alertView.findViewById(R.id.tvshow);
        dialog.setContentView(alertView);
        bt_cancle = (Button) alertView.findViewById(R.id.bt_update_cancel);
        llupdate = alertView.findViewById(R.id.llupdate);

        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stop request, queues SENDDATEOVERTIME for 30 s later, then closes and
                // finishes without waiting for TLV_T_STOPUPDATAFIRMWARE_RSP. onDestroy clears the
                // queued message.
                mChannel.sendData(TLV_T_STOPUPDATAFIRMWARE_REQ, "\0".getBytes());
                handler.sendEmptyMessageDelayed(SENDDATEOVERTIME, 30000);
                if (dialog != null)
                    dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * One-button message dialog whose button only closes the dialog and finishes. It does not
     * assign llupdate, which keeps whatever an earlier showCustomDialog() set.
     */
    public void showCustomDialog(String str, String sureorcancle) {
        dialog = new Dialog(this, R.style.custom2dialog);
        View alertView = View.inflate(this, R.layout.loadingdialog2, null);
        Tvprogress = (TextView) alertView.findViewById(R.id.tv_progress);
        Tvshow = (TextView) alertView.findViewById(R.id.tvshow);
        Tvshow.setText(str);
        dialog.setContentView(alertView);
        bt_cancle = (Button) alertView.findViewById(R.id.bt_update_cancel);
        bt_cancle.setVisibility(View.VISIBLE);
        bt_cancle.setText(sureorcancle);
        bt_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Replaces any previous channel, then builds a new one with MyGlnkDataSource as its listener
     * and credentials from mDevice. The 50 s timeout is queued before start, so an early
     * onAuthorized or onDisconnected can remove it.
     */
    private void startConnect() {
        if (mChannel != null) {
            stopConnect();
        }
        mChannel = new GlnkChannel(new MyGlnkDataSource());
        mChannel.setMetaData(mDevice.getDevno(), mDevice.getDevuser(), mDevice.getDevpwd(), 0, 3, 0);
        DialogUtil.instance().showLoadingDialog(this, "");
        handler.sendEmptyMessageDelayed(0, 50000);
        mChannel.start();
    }

    /**
     * stop comes before release, and the field is nulled so that a later startConnect or onDestroy
     * skips this channel.
     */
    private void stopConnect() {
        if (mChannel != null) {
            mChannel.stop();
            mChannel.release();
            mChannel = null;
        }
    }

    /**
     * Listener for the channel's lifecycle. onAuthorized starts the keep-alive and sends the
     * version request, onIOCtrl dispatches the three response types, and onDisconnected reports a
     * lost link.
     */
    class MyGlnkDataSource extends DataSourceListener2 {


        @Override
        public void onPermision(int permision) {
        }


        /**
         * Countdown state for a type 3 response. With count 1 and index 0, the loop runs while
         * index <= count, so it goes 0→1 and then 1→2: two passes of 1 s each.
         */
        private int count;
        private int index;

        @Override
        public void onDisconnected(int state) {
            super.onDisconnected(state);
            DialogUtil.dismissDialog();
            handler.removeMessages(0);
            // Cancels the timeout, then reports the loss unless the last update response was type
            // 3. A disconnect before any update response, or after one of another type, closes the
            // dialogs and toasts status_zero.
            if (versionstr == null) {
                MyProgressDialog.dismiss();
                if (dialog != null) {
                    dialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, R.string.status_zero, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                if (versionstr.type != 3) {
                    MyProgressDialog.dismiss();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, R.string.status_zero, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }


        @Override
        public void onConnected(int errno, String peerName, int peerType) {
            super.onConnected(errno, peerName, peerType);

        }


        /**
         * Cancels the timeout and starts the keep-alive on the current channel whatever auth is.
         * For auth 1 it sends the version request with a four-byte zero body; any other value
         * shows the wrong-credentials toast.
         */
        @Override
        public void onAuthorized(int auth) {
            DialogUtil.dismissDialog();
            handler.removeMessages(0);
            alive.setChannels(mChannel);
            alive.setAliveFalg(true);
            alive.keepAlive();
            switch (auth) {
                case 1:
                    _TLV_V_VERSIONRequest info = new _TLV_V_VERSIONRequest();
                    info.reverse = 0x00;
                    try {
                        mChannel.sendData(TLV_T_VERSION_FIRMWARE_REQ, info.serialize());
                    } catch (IOException e) {
                        e.printStackTrace();
                        MyProgressDialog.dismiss();
                    }

                    break;
                case 0:
                case 2:
                default:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, R.string.user_pswd_wrong, Toast.LENGTH_SHORT).show();
                        }
                    });
                    MyProgressDialog.dismiss();
                    break;

            }
        }


        @Override
        public void onIOCtrl(int type, byte[] buffer) {
            // After a type 3 response, every later message is dropped here, stop responses
            // included.
            if (deviceUpdataing) {
                return;
            }
            switch (type) {
                case TLV_T_VERSION_FIRMWARE_RSP:
                    try {
                        // The local versionstr shadows the field, so a version reply leaves the
                        // field untouched. The version bytes are decoded with the default charset
                        // and handed to getNewVersion on the UI thread.
                        final _TLV_V_VERSIONSTR versionstr = _TLV_V_VERSIONSTR.deserialize(buffer, 0x00);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getNewVersion(new String(versionstr.Versionbuf));
                            }
                        });
                        Log.i(TAG, "onFirmwareInfo " + new String(versionstr.Versionbuf));
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, R.string.fail_get_resolve, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                case TLV_T_UPDATAFIRMWARE_RSP:
                    // The field is replaced by each update response, which onDisconnected and the
                    // keep-alive thread then read.
                    versionstr = new _TLV_V_VERSIONSTR_PROGRESS();
                    versionstr.deserilize(buffer);
                    if (cancel) {
                        return;
                    }
                    // Type 5 shows newest-version and type 6 shows device-newer, each with a
                    // finishing button. Type 3 starts the countdown, and other types go to the
                    // progress branch.
                    if (versionstr.type == 5) {
                        showStrAndFinsh(R.string.newest_version);
                    } else if (versionstr.type == 6) {
                        showStrAndFinsh(R.string.dev_ver_newer);
                    } else if (versionstr.type == 6) {
                        showStrAndFinsh(R.string.dev_ver_err);
                    } else if (versionstr.type == 3) {
                        deviceUpdataing = true;
                        count = 1;
                        index = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Tvprogress.setText("");
                                Tvshow.setText(R.string.decice_updata_show2);
                                llupdate.setVisibility(View.GONE);
                                bt_cancle.setVisibility(View.GONE);
                            }
                        });
                        // Thread.sleep blocks the thread delivering this callback for about 2 s,
                        // and cancel is checked on every pass.
                        while (index <= count) {
                            if (cancel) {
                                return;
                            }
                            index++;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Tvprogress.setText("");
                                }
                            });
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (cancel) {
                            return;
                        }
                        // After the countdown, the hidden button returns as a "sure" button that
                        // closes the dialog and finishes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bt_cancle.setVisibility(View.VISIBLE);
                                Tvprogress.setText("");
                                Tvshow.setText(R.string.decice_updata_show2);
                                bt_cancle.setText(R.string.sure);
                                llupdate.setVisibility(View.VISIBLE);
                                dialog.setCancelable(false);
                                bt_cancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (dialog != null)
                                            dialog.dismiss();
                                        finish();
                                    }
                                });
                            }
                        });
                    } else {
                        // Copied into a final local so the Runnable keeps this response even if
                        // the next one replaces the field first.
                        final _TLV_V_VERSIONSTR_PROGRESS progressRsp = versionstr;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Types 1 and 2 show Lenth/Size as a truncated percentage,
                                // computed in float. For example, Lenth 512 and Size 2048 give
                                // 25.0, shown as "25%". Any other type closes the dialog and
                                // finishes.
                                if (progressRsp.type == 1 || progressRsp.type == 2) {
                                    float f1 = (float) progressRsp.Lenth / progressRsp.Size * 100;
                                    int progress = (int) f1;
                                    Tvprogress.setText(progress + "%");
                                } else {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    finish();
                                }
                            }
                        });
                    }
                    break;
                case TLV_T_STOPUPDATAFIRMWARE_RSP:
                    _TLV_V_StopUpdataResponse deviceInfo = new _TLV_V_StopUpdataResponse();
                    deviceInfo.deserilize(buffer);
                    // Only result 1 closes the dialog and finishes; other results are ignored.
                    if (deviceInfo.result == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null)
                                    dialog.dismiss();
                                finish();
                            }
                        });
                    }
                    break;
            }
        }

        public void onRecvDevRecVersion(int data, int reserved) {

        }
    }

    /**
     * Every 10 s on a MyThreadPool thread, calls keepliveReq while aliveFlag holds. aliveFlag is
     * volatile so that onDestroy's clear reaches the loop. The loop ends on a nonzero return or an
     * exception, reporting the loss only when an update response of a type other than 3 exists.
     */
    class ChannelAlive {
        private volatile boolean aliveFlag;
        private GlnkChannel channels;

        public boolean isAliveFalg() {
            return aliveFlag;
        }

        public void setAliveFalg(boolean aliveFlag) {
            this.aliveFlag = aliveFlag;
        }

        public GlnkChannel getChannels() {
            return channels;
        }

        public void setChannels(GlnkChannel channels) {
            this.channels = channels;
        }

        public void keepAlive() {
            MyThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    while (aliveFlag) {
                        try {
                            Thread.sleep(10000);
                            // A null channel ends the thread without clearing aliveFlag.
                            if (channels == null) return;
                            int ret = channels.keepliveReq();
                            if (ret != 0) {
                                aliveFlag = false;
                                if (versionstr != null && versionstr.type != 3) {
                                    MyProgressDialog.dismiss();
                                    dialog.dismiss();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContext, R.string.status_zero, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            aliveFlag = false;
                            if (versionstr != null && versionstr.type != 3) {
                                MyProgressDialog.dismiss();
                                dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext, R.string.status_zero, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }
            });


        }
    }


    /**
     * On the UI thread, turns the update dialog into a message with one "sure" button that
     * finishes the activity. It uses the views assigned by showCustomDialog(), so that must have
     * run first.
     */
    private void showStrAndFinsh(final int showStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bt_cancle.setVisibility(View.VISIBLE);
                Tvprogress.setText("");
                Tvshow.setText(showStr);
                bt_cancle.setText(R.string.sure);
                llupdate.setVisibility(View.VISIBLE);
                dialog.setCancelable(false);
                bt_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null)
                            dialog.dismiss();
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all handler messages stops a pending timeout or SENDDATEOVERTIME from firing
        // after destroy. The channel is then released, and the keep-alive loop is told to stop.
        handler.removeCallbacksAndMessages(null);
        stopConnect();
        if (alive != null) {
            alive.setAliveFalg(false);
        }
    }



}
