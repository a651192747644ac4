/*
 * Lets the user claim a free cloud-storage trial for one device. onCreate reads the device id and
 * credentials, disables the claim button and opens a device channel; onAuthorized with result 1
 * enables the button. A click submits the trial request on a pool thread and maps the returned
 * code to a message from the result_status array. The message is shown in a dialog on the UI
 * thread, and its OK button closes the screen. onDestroy stops and releases the channel.
 */
package com.pritevo.anycam.activity.cloudrecord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

public class GetStorageFreeActivity extends Activity implements View.OnClickListener {

    private String gid;
    private String user;
    private String psw;
    private MySettingDataSource settingSource;
    // 连接通道
    private GlnkChannel settingChannel;
    private Button btn_free;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_free_storage);
        gid = getIntent().getStringExtra("gid");
        user = getIntent().getStringExtra("device_account");
        psw = getIntent().getStringExtra("device_psw");
        TitleBarView titleBarView= (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle(R.string.label_free_cloud_title);

        titleBarView.setTitleBarClickListener(new TitleBarHandler() {
            @Override
            public void ClickRight() {

            }


            @Override
            public void ClickLeft() {
                finish();
            }
        });
        btn_free = (Button) findViewById(R.id.btn_active_freestorage);
        // The button stays disabled until the channel reports a successful authorization.
        btn_free.setEnabled(false);
        btn_free.setOnClickListener(this);
        btn_free.setText(R.string.please_wait_for_device_connection);
        connectTo(gid, user, psw);
    }

    @Override
    protected void onDestroy() {
        // The channel is stopped before it is released, and the field is cleared so a second pass
        // does nothing.
        if (settingChannel != null) {
            settingChannel.stop();
            settingChannel.release();
            settingChannel = null;
        }
        super.onDestroy();
    }

    private void connectTo(String gid, String user, String psw) {

        settingSource = new MySettingDataSource();
        settingChannel = new GlnkChannel(settingSource);
        settingChannel.setMetaData(gid, user, psw, 0, 3, 0);
        settingChannel.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_active_freestorage:
                if (!btn_free.isEnabled())
                {
                    Toast.makeText(this, getString(R.string.please_wait_for_device_connection), Toast.LENGTH_SHORT);
                    return;
                }

                MyThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a pool thread because the request blocks; it reads the device id
                        // from the intent again.
                        String result = returnCodeResolve.submitFreeTrialCloud(getIntent().getStringExtra("gid"));
                        dealWithGetFreeResult(result);
                    }
                });
                break;

        }

    }

    private void dealWithGetFreeResult(String result)
    {
        final String[] array =getResources().getStringArray(R.array.result_status);

        // Code to message index: null or blank gives 2, a number outside the array gives 0, and
        // otherwise the number is used as is; for example "1" picks entry 1 and "-3" picks entry
        // 0, while non-numeric text makes valueOf throw.
        int index = 0;
        if (result == null || result.trim().length() < 1)
        {
            index = 2;
        }
        else
        {
            index = Integer.valueOf(result.trim());
            if (index < 0 || index > array.length - 1)
            {
                index = 0;
            }
        }

        final int indexTmp = index;
        // The dialog must be built on the UI thread, so the chosen message is passed back through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResultDialog(array[indexTmp]);
            }
        });

    }

    private void showResultDialog(String result)
    {
        // No dialog is shown once the activity is finishing, since the window is going away.
        if (isFinishing())
        {
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.label_free_cloud_title).setMessage(result).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    class MySettingDataSource extends DataSourceListener2 {
        @Override
        public void onIOCtrl(int avChannelID, byte[] data) {
            super.onIOCtrl(avChannelID, data);
        }

        public void onRecvDevRecVersion(int recordstatus, int VideoRecChn) {
        }

        @Override
        public void onAuthorized(int result) {
            super.onAuthorized(result);
            // Only a result of 1 enables claiming; any other value leaves the button disabled and
            // shows the wrong-credentials text.
            if (result == 1) {
                btn_free.setText(R.string.label_btn_active_free);
                btn_free.setEnabled(true);
            } else {
                btn_free.setText(R.string.user_pswd_wrong);
                Toast.makeText(GetStorageFreeActivity.this, getString(R.string.user_pswd_wrong), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPermision(int result) {
        }
    }
}
