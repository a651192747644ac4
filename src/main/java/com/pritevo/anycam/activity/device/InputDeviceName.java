/*
 * Asks for a name for the device whose gid, account and password arrive in the intent, and adds
 * that device to the device list. When no user is logged in, the device is stored in the local
 * DeviceInfo table after checks for a duplicate name or gid, and then MainActivity opens. When a
 * user is logged in, the name is checked against Constants.listServer and
 * returnCodeResolve.deviceadd runs on the thread pool with handler, which shows a toast on message
 * 999. Both back paths reopen DeviceAddActivity with the gid and credentials so that screen keeps
 * them.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;

/**
 * 设备名称输入
 *
 *
 */
public class InputDeviceName extends BaseActivity implements View.OnClickListener {
    /**
     * These are filled from the intent in onCreate and passed on unchanged to the database row,
     * the server request or the back navigation.
     */
    TitleBarView titlebar;
    String gid, deviceaccount, devicepswd;
    EditText devicename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_input_device_name);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.title_adddevice);
        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        deviceaccount = intent.getStringExtra("account");
        devicepswd = intent.getStringExtra("pswd");
        devicename = (EditText) findViewById(R.id.devicename);
        String name = intent.getStringExtra("name");
        devicename.setText(name);

        // Created before initListener so that it exists when onClick hands it to deviceadd. Only
        // what 999 is handled, as a network-failure toast; all other messages are ignored.
        handler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                // super.dispatchMessage runs the default handleMessage first, then the switch
                // below.
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case 999:
                        Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

        };


        titlebar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {
            }

            @Override
            public void ClickLeft() {
                // The back arrow does not finish this activity. It starts a new DeviceAddActivity
                // carrying gid under the key gidadd, plus the account and password.
                Intent intent = new Intent(InputDeviceName.this, DeviceAddActivity.class);
                // 给DeviceAddActivity传递GID
                intent.putExtra("gidadd", gid);
                //保留帐号、密码
                intent.putExtra("account", deviceaccount);
                intent.putExtra("pswd", devicepswd);
                startActivity(intent);

            }
        });
        initListener();
    }

    private Handler handler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key is handled. Returning true stops the default
        // back action, so, as with the title arrow, this screen stays on the stack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            Intent intent = new Intent(InputDeviceName.this, DeviceAddActivity.class);
            // 给DeviceAddActivity传递GID
            intent.putExtra("gidadd", gid);
            //保留帐号、密码
            intent.putExtra("account", deviceaccount);
            intent.putExtra("pswd", devicepswd);
            startActivity(intent);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.finish).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                final String name = devicename.getText().toString();
                // 判断用户输入的设备名称是否为空或存在
                if (name != null && !name.equals("")) {
                    // When logged out, devices are kept only in the local database.
                    if (!GlnkApplication.HAS_LOGIN) {
                        //数据库读，设备列表
                        DbUtils dbHelper = DbUtils.create(getApplicationContext());
                        try {
                            // 读设备列表数据库
                            DeviceInfo tmpInfo = dbHelper.findFirst(Selector.from(DeviceInfo.class)
                                    .where("devname", "=", name));
                            // The name is checked first and then the gid, so a device that
                            // duplicates both reports the name.
                            if (tmpInfo != null) {
                                Toast.makeText(InputDeviceName.this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // 判断数据列表中是否有存在相同的设备ID
                                tmpInfo = dbHelper.findFirst(Selector
                                        .from(DeviceInfo.class)
                                        .where("devno", "=", gid));
                                if (tmpInfo != null) {
                                    Toast.makeText(InputDeviceName.this, R.string.already_add, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        } catch (DbException e) {
                            // A failed lookup is only printed, and the save below still runs.
                            e.printStackTrace();
                        }
                        DeviceInfo info = new DeviceInfo();
                        info.setDevno(gid);
                        info.setDevname(name);
                        info.setDevuser(deviceaccount);
                        info.setDevpwd(devicepswd);

                        try {
                            dbHelper.save(info);
                            // After the insert, the shared list is replaced by every stored row
                            // including the new one, and the gid is registered with GlnkClient
                            // before MainActivity opens.
                            Constants.listServer = dbHelper.findAll(DeviceInfo.class);
                            GlnkClient.getInstance().addGID(gid);
                            Intent intent = new Intent(
                                    InputDeviceName.this,
                                    MainActivity.class);
                            startActivity(intent);
                            finish();
                        } catch (DbException e) {
                            e.printStackTrace();
                        } finally {

                            // Closed in finally so the helper is released whether the save
                            // succeeded or threw.
                            dbHelper.close();
                        }
                    } else {
// 判断设备名称是否已存在
                        if (Constants.listServer != null && Constants.listServer.size() > 0) {
                            for (int i = 0; i < Constants.listServer.size(); i++) {
                                // This is an exact, case-sensitive match against the names already
                                // in the shared list. A null or empty list skips the check.
                                if (Constants.listServer.get(i).getDevname().equals(name)) {
                                    Toast.makeText(InputDeviceName.this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }
// 更新设备列表，添加设备
                        MyThreadPool.getInstance().execute(new Runnable() {
                            public void run() {
                                returnCodeResolve.deviceadd(InputDeviceName.this, Constants.userName, gid,
                                        name, deviceaccount, devicepswd, "1", handler);
                            }
                        });

                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.name_null_toast, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
