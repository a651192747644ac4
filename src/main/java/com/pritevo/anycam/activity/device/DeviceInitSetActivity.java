/*
 * Lets the user reboot or factory-reset one camera, named by the gid, user and password passed in
 * the Intent. A click on either text view sets TVFlag and opens a confirm dialog. Confirming opens
 * a GlnkChannel on a background thread and queues a timeout message on hander; once the channel is
 * authorized, its listener sends command 1046 or 1048. A 1047 or 1049 reply cancels the matching
 * timeout, closes the loading dialog and shows a toast, while a disconnect shows an error dialog
 * that finishes the activity.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.JsonGenerator_setting;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

/**
 * 恢复出厂设置
 */

public class DeviceInitSetActivity extends Activity implements View.OnClickListener{
    private TitleBarView titleBar;
    private TextView reFactoryTV, rebootTV;
    private GlnkChannel channel =null;
    private String gid, user, password;
    /**
     * isStop is set by stop() and isRestart by a device reply. While either is true,
     * onDisconnected reports nothing, and connectTo clears both for each new channel.
     */
    private boolean isStop, isRestart;
    private MyDataSourcListener myDataSoureListener;
    /**
     * True selects reboot and false selects factory reset. Both the confirm button's thread and
     * onAuthorized read it, so it must be set before the dialog is confirmed.
     */
    private boolean TVFlag = true;
    Dialog mCustomDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.activity_device_initset);
        // The Glnk SDK is set up here, before connectTo creates any channel.
        SDKinitUtil.initGlnkSDK();
        initView();
        initData();
        listener();
    }

    private void initView() {
        titleBar = findViewById(R.id.titlebar);
        reFactoryTV = findViewById(R.id.refactory_tv);
        rebootTV = findViewById(R.id.reboot_tv);
    }

    private void initData() {
        titleBar.setTitle(getResources().getString(R.string.init_settings));
        Intent intent = getIntent();
        // Missing extras leave these fields null, and connectTo passes them on to setMetaData as
        // they are.
        gid = intent.getStringExtra("gid");
        user = intent.getStringExtra("user");
        password = intent.getStringExtra("pswd");
    }

    private void listener() {
        reFactoryTV.setOnClickListener(this);
        rebootTV.setOnClickListener(this);
    }

    /**
     * Both codes are timeout messages on hander and both end in showDelay; they are kept apart
     * only so that each device reply can remove its own pending timeout.
     */
    final int REFACTORY = 1;
    final int REBOOT = 2;
    /**
     * If no matching reply arrives within 8000 ms after connectTo returns, the queued message
     * fires showDelay.
     */
    private int delayMillis = 8000;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refactory_tv:
                Log.v("boshu", "refactory");
                TVFlag = false;
                showCustomDialog(getString(R.string.dialog_system_tip), getResources().getString(R.string.cue_refactory), this); //恢复出厂设置
                break;
            case R.id.reboot_tv:
                TVFlag = true;
                showCustomDialog(getString(R.string.dialog_system_tip), getResources().getString(R.string.cue_reboot), this); //重启
                break;
        }

    }



    //自定义对话框
    public void showCustomDialog(String title,String msg,Activity context){
        // The dialog is built from custom2_dialog; the title view is filled in and made visible
        // only when title is non-null.
        final View layout = View.inflate(context, R.layout.custom2_dialog, null);
        ((TextView)layout.findViewById(R.id.textview)).setText(msg);//对话框界面中的显示框
        if(title != null){//是否设置显示抬头标题栏
            ((TextView)layout.findViewById(R.id.title)).setText(title);
            layout.findViewById(R.id.title).setVisibility(View.VISIBLE);
        }
        new AlertDialog.Builder(context).setView(layout);
        mCustomDialog = new Dialog(context, R.style.custom2dialog);
        mCustomDialog.setContentView(layout);
        // Touching outside cannot close the dialog, so only the yes or no button closes it.
        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.show();//显示自定义对话框

        // Confirming closes the dialog and does the connect work off the UI thread, while
        // showDialog puts up the loading dialog at once on the UI thread.
        layout.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mCustomDialog.dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // connectTo returns right after channel.start(), so the timeout is counted
                        // from the connection start, not from authorization.
                        connectTo(gid, user, password);
                        // 超时未收到设备回应时提示操作超时
                        if (TVFlag) {
                            hander.sendEmptyMessageDelayed(REBOOT, delayMillis);
                        } else {
                            hander.sendEmptyMessageDelayed(REFACTORY, delayMillis);
                        }
                    }
                }).start();
                showDialog();
            }
        });
        layout.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });
    }
    /**
     * Each connectTo builds a new instance of this listener. It changes the UI only through hander
     * or runOnUiThread.
     */
    class MyDataSourcListener extends DataSourceListener2
    {


        @Override
        public void onPermision(int sessionId)
        {



        }

        @Override
        public void onDisconnected(int sessionId)
        {

            super.onDisconnected(sessionId);
            Log.v("boshu", "出错");
            // Once a reply has arrived or stop() has torn the channel down, the drop is expected
            // and is not shown as an error.
            if (isRestart) return;
            if (isStop) return;
            // Session id -20 leads to message 20, the wrong user/password dialog; any other id
            // leads to message 21.
            if (sessionId == -20) hander.sendEmptyMessage(20);
            else hander.sendEmptyMessage(21);
        }

        @Override
        public void onAuthorized(int sessionId)
        {
            super.onAuthorized(sessionId);

            // The command is sent from a new thread, not from inside the callback itself.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 1046 重启, 1048 恢复出厂设置
                    if (TVFlag) {
                        channel.sendData(1046, JsonGenerator_setting.getInstance().getVideoPhotoJson(gid, "1046").getBytes());
                    } else {
                        channel.sendData(1048, JsonGenerator_setting.getInstance().getVideoPhotoJson(gid, "1048").getBytes());
                    }
                }
            }).start();
        }

        @Override
        public void onIOCtrl(int protocol, byte[] data)
        {
            super.onIOCtrl(protocol, data);


            // Each reply sets isRestart so that the device going offline afterwards is not
            // reported, then removes only the timeout for its own command.
            if (protocol == 1047)
            {
                isRestart = true;
                runOnMainThread(R.string.restarting);
                hander.removeMessages(REBOOT);

            }else if(protocol == 1049){
                isRestart = true;
                runOnMainThread(R.string.re_factory_ing);
                hander.removeMessages(REFACTORY);
            }

        }

        public void onRecvDevRecVersion(int status, int version) {

        }

    }

    private Handler hander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case REFACTORY:
                    showDelay();
                    break;
                case REBOOT:
                    showDelay();
                    break;
                // Both failure cases first cancel any pending timeout so showDelay cannot follow.
                // They then show a non-cancelable dialog whose confirm button finishes the
                // activity.
                case 20:
                    hander.removeMessages(REBOOT);
                    hander.removeMessages(REFACTORY);
                    DialogUtil.dismissDialog();
                    DialogAllCueUtils dialog = new DialogAllCueUtils(DeviceInitSetActivity.this, getString(R.string.user_pswd_wrong), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            DeviceInitSetActivity.this.finish();
                            dialog.dismiss();
                        }
                    });
                    dialog.setContentTextCenter();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.showDialog();
                    break;
                case 21:
                    hander.removeMessages(REBOOT);
                    hander.removeMessages(REFACTORY);
                    DialogUtil.dismissDialog();
                    DialogAllCueUtils dialog1 = new DialogAllCueUtils(DeviceInitSetActivity.this, getString(R.string.status_zero), new DialogAllCueUtils.onSureListener() {
                        @Override
                        public void showDialogSure(Dialog dialog) {
                            DeviceInitSetActivity.this.finish();
                            dialog.dismiss();
                        }
                    });
                    dialog1.setContentTextCenter();
                    dialog1.setCancelable(false);
                    dialog1.setCanceledOnTouchOutside(false);
                    dialog1.showDialog();
                    break;
            }
        }
    };


    private void connectTo(String gid, String username, String password)
    {
        // Any previous channel is released first. isStop and isRestart are then cleared so that
        // disconnects on the new channel are reported again.
        stop();
        isStop = false;
        isRestart = false;
        myDataSoureListener = new MyDataSourcListener();
        // A fresh listener is bound to each new channel.
        channel = new GlnkChannel(myDataSoureListener);
        int status=0;
        status=3;
        channel.setMetaData(gid, username, password,0,status,0);

        channel.start();
    }

    private void stop()
    {

        // isStop is set before the channel is stopped, so any disconnect callback caused by the
        // teardown is ignored.
        isStop = true;
        if(channel != null)
        {
            channel.stop();
            channel.release();
            channel = null;
        }

    }
    private void showToast(final int strid)
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(DeviceInitSetActivity.this, strid, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stop();
        // Any queued timeout is dropped so that it cannot toast after the activity is gone.
        hander.removeCallbacksAndMessages(null);
    }


    public void runOnMainThread(final int strlInt)
    {

        // Acts only when DialogUtil.instance() is non-null: it stops the channel, closes the
        // loading dialog and toasts the given string.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(DialogUtil.instance() != null)
                {
                    stop();
                    DialogUtil.dismissDialog();
                    Toast.makeText(DeviceInitSetActivity.this, getResources().getString(strlInt), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    public void showDialog(){
        DialogUtil.instance().showLoadingDialog(DeviceInitSetActivity.this, R.string.configing);
        DialogUtil.instance().showDialog();
    }

    /**
     * This is the timeout path. stop() sets isStop, so the disconnect that follows stays silent,
     * and the user sees only the timeout toast.
     */
    public void showDelay(){
        if(DialogUtil.instance() != null){
            DialogUtil.dismissDialog();}
        stop();
        Toast.makeText(DeviceInitSetActivity.this, getResources().getString(R.string.operatetimeout), Toast.LENGTH_SHORT).show();
    }
}
