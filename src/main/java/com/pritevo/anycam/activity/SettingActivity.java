/*
 * Settings screen for alarm notifications and for the signed-in user's local alarm cache. The
 * toggle saves the notify mode through SettingPresenter, which reads and writes it through
 * loadSettings and saveNotifyMode. It then sends an on or off request for every known device on a
 * background thread. Devices come from Constants.listServer, which is loaded from the local
 * database when no login has happened. The cache row shows the size of the user's alarm folder
 * and, after confirmation, clears the alarm and file records from the database and deletes that
 * folder.
 */
package com.pritevo.anycam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.IView.ISettingView;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.message.NotificationSoundVibrationActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.model.ISetttingModel;
import com.pritevo.anycam.model.impl.SettingModel;
import com.pritevo.anycam.presenter.impl.SettingPresenter;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.PackageUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener, ISettingView {
    /**
     * Static so the static delete method can clear its cache entries; it is set in onCreate, so
     * delete relies on onCreate having run.
     */
    static BitmapUtils bitmapUtils;
    ToggleButton tb;
    TitleBarView titleBar;

    TextView tv_cache_amount;

    /**
     * Four parallel lists filled by open or close, where index i in each list describes the same
     * device; flag holds "1" to enable and "0" to disable that device's alarm.
     */
    ArrayList<String> comid = new ArrayList<String>();
    ArrayList<String> devno = new ArrayList<String>();
    ArrayList<String> devname = new ArrayList<String>();
    ArrayList<String> flag = new ArrayList<String>();
    private Handler handler;
    private SettingPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_settings);
        bitmapUtils = new BitmapUtils(getApplicationContext());
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitleSize(18);
        titleBar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
        // Created on the main thread, so the messages it receives are handled there; it is passed
        // to each alarm request and reacts only to code 999, which it shows as a network failure
        // toast.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case 999:
                        Toast.makeText(getApplicationContext(),
                                R.string.network_fail, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        tb = (ToggleButton) findViewById(R.id.togglebutton);
        presenter = new SettingPresenter(this, Constants.userName);
        // The change listener is attached only after this call, so a check state set while
        // initialising neither saves nor sends anything.
        presenter.initNotifyView();

        // Switching turns alarms on or off for every known device
        tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                tb.setChecked(isChecked);
                // The mode is saved before the network task is queued, so the stored preference
                // changes whatever the request's outcome.
                presenter.saveNotifyNode(isChecked);
                if (isChecked) {
                    // The shared lists are emptied first; otherwise entries from a previous toggle
                    // would be sent again with the old flag.
                    clear();
                    open();
                    // The task gets its own copies, so a later toggle that clears and refills the
                    // fields on the UI thread cannot change the lists it is reading.
                    final ArrayList<String> cComid = new ArrayList<String>(comid), cDevno = new ArrayList<String>(devno),
                            cDevname = new ArrayList<String>(devname), cFlag = new ArrayList<String>(flag);
                    Runnable tt = new Runnable() {
                        @Override
                        public void run() {
                            returnCodeResolve.openclose_alarm(getApplicationContext(), cComid,
                                    cDevno, cDevname, cFlag, handler);
                        }
                    };
                    MyThreadPool.getInstance().execute(tt);
                } else {
                    clear();
                    close();
                    // Same as the enabling path, except every flag is "0".
                    final ArrayList<String> cComid = new ArrayList<String>(comid), cDevno = new ArrayList<String>(devno),
                            cDevname = new ArrayList<String>(devname), cFlag = new ArrayList<String>(flag);
                    Runnable tt = new Runnable() {
                        @Override
                        public void run() {
                            returnCodeResolve.openclose_alarm(getApplicationContext(), cComid,
                                    cDevno, cDevname, cFlag, handler);
                        }
                    };
                    MyThreadPool.getInstance().execute(tt);
                }
            }
        });
        tv_cache_amount = (TextView) findViewById(R.id.tv_cache_amount);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The cache folder is per user, so each account's alarm files are sized and cleared
            // separately.
            String dirPath = "/sdcard/DCIM/ControlCam2/testalarm/" + Constants.userName;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The size is shown only when external storage is mounted; otherwise the label keeps
            // its layout text.
            tv_cache_amount.setText(PackageUtil.getFormatSize(PackageUtil.getFolderSize(dir)));
        }
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().remove(this);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_cache_amount).setOnClickListener(this);
        findViewById(R.id.btn_notify_set).setOnClickListener(this);
    }

    private void clear() {
        comid.clear();
        devno.clear();
        devname.clear();
        flag.clear();
    }

    private void open() {

        // Without a login, the device list is read from the local database first; if it is still
        // null, nothing is added and the request goes out with empty lists.
        if (GlnkApplication.HAS_LOGIN == false) {
            loadDevice();
        }
        if (Constants.listServer == null)
            return;
        int size = Constants.listServer.size();

        for (int i = 0; i < size; i++) {
            comid.add(Constants.listServer.get(i).getComid());
            devname.add(Constants.listServer.get(i).getDevname());
            devno.add(Constants.listServer.get(i).getDevno());
            flag.add("1");
        }

    }

    private void close() {

        // Mirrors open, except that each device gets flag "0".
        if (GlnkApplication.HAS_LOGIN == false) {
            loadDevice();
        }
        if (Constants.listServer == null)
            return;
        int size = Constants.listServer.size();

        for (int i = 0; i < size; i++) {
            comid.add(Constants.listServer.get(i).getComid());
            devname.add(Constants.listServer.get(i).getDevname());
            devno.add(Constants.listServer.get(i).getDevno());
            flag.add("0");
        }
    }

    /**
     * Replaces Constants.listServer with every stored DeviceInfo; on a database error the previous
     * value is kept, and the connection is closed either way.
     */
    private void loadDevice() {
        DbUtils dbUtils = DbUtils.create(getApplicationContext());
        try {
            Constants.listServer = dbUtils.findAll(DeviceInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            dbUtils.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cache_amount:
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(R.string.dialog_system_tip)
                        .setMessage(R.string.dialog_delete_cache)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Alarm records are removed before file records and the folder; a
                                // DbException from either delete skips deleteDir, so the files and
                                // the size label stay as they were.
                                DbUtils dbUtils = DbUtils.create(getApplicationContext()
                                        .getApplicationContext());
                                try {
                                    List<AlarmInfo> listAlarm = dbUtils.findAll(Selector
                                            .from(AlarmInfo.class));
                                    dbUtils.deleteAll(listAlarm);
                                    List<FileInfo> listFilee = dbUtils.findAll(Selector
                                            .from(FileInfo.class));
                                    dbUtils.deleteAll(listFilee);
                                    deleteDir();
                                } catch (DbException e) {
                                    e.printStackTrace();
                                } finally {
                                    dbUtils.close();
                                }


                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                break;
            case R.id.btn_notify_set:
                startActivity(new Intent(this,NotificationSoundVibrationActivity.class));
                break;

        }

    }

    /**
     * The label is reset to "0MB" only when the folder existed; otherwise it is left unchanged.
     */
    public void deleteDir() {
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            String dirPath = "/sdcard/DCIM/ControlCam2/testalarm/" + Constants.userName;
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                delete(dir);
                tv_cache_amount.setText("0MB");
            }
        }
    }

    /**
     * Works depth first: every child is deleted before its directory, since File.delete cannot
     * remove a non-empty directory, and each file's path is also cleared from bitmapUtils. An
     * unreadable or empty directory, where listFiles gives null or nothing, is deleted straight
     * away.
     */
    public static void delete(File file) {
        if (file.isFile()) {
            bitmapUtils.clearCache(file.getPath().toString());
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }

    @Override
    public ISetttingModel loadSettings() {
        // The notify mode is stored under the user name in the "notifyType" preferences and
        // defaults to off for a user with no saved value.
        SharedPreferences svp = getSharedPreferences("notifyType", Context.MODE_PRIVATE);
        boolean notifyMode = svp.getBoolean(Constants.userName, false);
        SettingModel model = new SettingModel(Constants.userName);
        model.setNotifyMode(notifyMode);
        return model;
    }

    @Override
    public void saveNotifyMode(ISetttingModel model) {
        SharedPreferences svp = getSharedPreferences("notifyType", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before this method returns.
        svp.edit().putBoolean(model.getUserName(), model.getNotifyMode()).commit();
    }

    @Override
    public void updateNotigyView(boolean check) {
        // Setting the toggle fires its change listener only if the state actually changes, and
        // only once the listener has been attached.
        tb.setChecked(check);
    }
}
