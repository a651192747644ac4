/*
 * Adds a 433 sensor under a gateway in stages, and deletes the server record again if the gateway
 * stage fails. toAdd checks the form and posts the sensor to sen_devadd.php on a pool thread. The
 * reply comes back to the handler as message RESULT, which posts to sen_info.php and gets message
 * 11; that opens a GlnkChannel to the gateway using the stored user and password.
 * MySettingDataSource sends the sen_info reply to the gateway once authorized, and the gateway's
 * answer, a disconnect or the 30 s timeout drives further handler messages. Message 4 starts
 * rollbackOperation at most once; it deletes the sensor through sen_devdel.php, using the senid
 * kept from the add reply.
 */
package com.pritevo.anycam.activity.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAdd433Activity extends BaseActivity implements
        View.OnClickListener {
    /**
     * device_gid shows the gateway id from the intent and is disabled in onCreate. device_code
     * holds the typed or scanned sensor code: two vendor characters followed by a hex address.
     */
    private EditText device_code, device_gid;
    /**
     * Sent as pushflag "1" or "0" in toAdd. It is set true in onCreate and flipped by
     * rember_layout, but stays false when onCreate returns early.
     */
    private boolean isOpen;
    private Spinner mSpinnerTypeCode;
    private EditText mEtTypeCode;
    /**
     * Parallel arrays built from the same JSON names, so spinner position i shows type433Values[i]
     * and stands for the code type433Keys[i].
     */
    private String[] type433Keys;
    private String[] type433Values;

    EditText devicename, mEtVendorName;
    private RelativeLayout remberLayout;
    private TitleBarView titleBar;

    Set<String> list1 = new HashSet<>();
    ArrayList<String> list = new ArrayList<>();

    /**
     * Request code that onActivityResult checks before it takes a scan result.
     */
    public final int SCANQR_REQUEST = 99;
    public final int SEARCH_REQUEST = 98;
    /**
     * Gateway id from the "gid" intent extra. It is the channel target and the gwdevno in the
     * sen_info and sen_devdel posts.
     */
    String gid;
    /**
     * Starts as an empty DeviceInfo and is replaced in onCreate by the listServer entry whose
     * devno equals gid. Its devuser and devpwd log in the channel, so with no match they come from
     * the empty object.
     */
    DeviceInfo dinfo = new DeviceInfo();
    /**
     * Raw sen_info.php reply, stored by message 11 and read later in onAuthorized as the payload
     * sent to the gateway.
     */
    private String strjson;

    /**
     * Used both as a message code and as the 30 s guard posted after the payload is sent. onIOCtrl
     * and onDestroy remove it.
     */
    public final int TIMEOUT = 10;
    private final int RESULT = 20;

    /**
     * Runs on the main thread. Pool threads, HttpUtil callbacks and the channel callbacks route
     * every dialog, toast and finish through these message codes.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String jsonStr = null;
            MessageInfo msginfo = null;
            switch (msg.what) {
                // 0 shows the loading dialog and 1 dismisses it; both are shared by the add,
                // channel and delete stages.
                case 0:
                    DialogUtil.instance().showLoadingDialog(DeviceAdd433Activity.this, R.string.commiting);
                    DialogUtil.instance().showDialog();
                    break;
                case 1:
                    DialogUtil.dismissDialog();
                    break;
                case 2:
                    showCustomDialog("dfsddfs", DeviceAdd433Activity.this);
                    break;
                case 3:
                    Toast.makeText(DeviceAdd433Activity.this, R.string.add_device_success, Toast.LENGTH_SHORT).show();
                    break;
                // The only entry to rollback. It is reached from message 7 and from a failed
                // onIOCtrl answer.
                case 4:
                    if (!HAVEROLLBACK) {
                        Toast.makeText(DeviceAdd433Activity.this, R.string.nowaddrollback, Toast.LENGTH_LONG).show();
                        HAVEROLLBACK = true;
                        rollbackOperation();
                    }
                    break;
                // Both rollback outcomes, 5 for success and 6 for failure, end the activity.
                case 5:
                    Toast.makeText(DeviceAdd433Activity.this, R.string.nowrollbacksuc, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case 6:
                    Toast.makeText(DeviceAdd433Activity.this, R.string.nowrollbackfail, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                // Posted when channel authorization fails. It queues 4 so the rollback runs after
                // this toast is handled.
                case 7:
                    handler.sendEmptyMessage(4);
                    Toast.makeText(DeviceAdd433Activity.this, R.string.wronguserpass, Toast.LENGTH_LONG).show();
                    break;
                // Posted when the channel disconnects with cause -2; this is treated as success
                // and closes the screen.
                case 8:
                    Toast.makeText(DeviceAdd433Activity.this, R.string.add_device_success, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // A timeout only dismisses and warns. It does not roll back, and the activity
                // stays open.
                case TIMEOUT:
                    DialogUtil.dismissDialog();
                    Toast.makeText(DeviceAdd433Activity.this, R.string.operatetimeout, Toast.LENGTH_LONG).show();
                    break;
                case 999:
                    Toast.makeText(getApplicationContext(),
                            R.string.network_fail, Toast.LENGTH_SHORT).show();
                    break;
                // Carries the sen_info.php reply. It is saved to strjson before connectTo, because
                // onAuthorized reads it later from the channel.
                case 11:
                    String s = (String) msg.obj;
                    strjson = s;
                    connectTo(gid, dinfo.getDevuser(), dinfo.getDevpwd());
                    break;
                // Handles the sen_devadd.php reply posted by toAdd.
                case RESULT:
                    jsonStr = (String) msg.obj;
                    msginfo = JsonGenerator.getInstance().device_edit_response(
                            jsonStr);
                    // senid is overwritten on every reply, so a later rollback deletes the id from
                    // this latest add.
                    senid = JsonGenerator.getInstance().getString(jsonStr,
                            "sendevid");

                    System.out.println(senid);
                    final String[] keyss;
                    final String[] valuess;

                    // On "1" the loading dialog stays up through sen_info and the channel. Message
                    // 1 or the timeout dismisses it later.
                    if (!"1".equals(msginfo.getErrCode())) {
                        DialogUtil.dismissDialog();
                    }
                    switch (msginfo.getErrCode()) {
                        // Add succeeded: fetch sen_info for this gateway and user on a pool
                        // thread. The reply returns as message 11.
                        case "1":
                            keyss = new String[]{"gwdevno", "ua"};
                            valuess = new String[]{gid, Constants.USER_NAME};
                            final JSONObject result = JsonGenerator
                                    .getInstance().create(keyss, valuess);
                            final String postData1 = new String(
                                    JsonGenerator.encode_decode.encode(result
                                            .toString().trim()));
                            final String url = Constants.ServerURL + "/sen_info.php";
                            MyThreadPool.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    String jsoStr = HttpUtil.getInstance().post(url, postData1);
                                    Message msg = new Message();
                                    msg.what = 11;
                                    msg.obj = jsoStr;
                                    handler.sendMessage(msg);
                                }
                            });
                            break;
                        case "2":
                            Toast.makeText(DeviceAdd433Activity.this, R.string.add_device_fail,
                                    Toast.LENGTH_SHORT).show();
                            break;

                        case "4":
                            Toast.makeText(DeviceAdd433Activity.this,
                                    R.string.device_not_exist, Toast.LENGTH_SHORT)
                                    .show();
                            break;

                        case "6":
                            Toast.makeText(DeviceAdd433Activity.this,
                                    R.string.already_add, Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case "7":
                            Toast.makeText(DeviceAdd433Activity.this,
                                    R.string.notgateway, Toast.LENGTH_SHORT)
                                    .show();
                            break;

                        default:
                            Toast.makeText(DeviceAdd433Activity.this,
                                    R.string.add_device_fail_other, Toast.LENGTH_SHORT)
                                    .show();

                    }
                    break;
            }
        };
    };
    /**
     * False until the first message 4 and never reset, so each activity instance runs at most one
     * rollback.
     */
    private boolean HAVEROLLBACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ExitApplication here and removed in onDestroy.
        ExitApplication.getInstance().add(this);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_device_add433);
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
        device_gid.setEnabled(false);
        device_code = (EditText) findViewById(R.id.device_code);
        devicename = (EditText) findViewById(R.id.device_name);
        mEtVendorName = (EditText) findViewById(R.id.et_vendor_name);
        // The caller must supply "gid", because the gid.equals call below needs it non-null.
        gid = getIntent().getStringExtra("gid");
        device_gid.setText(gid);
        // With no server list, this returns before the push toggle and the type spinner are set
        // up. isOpen then stays false, and mEtTypeCode is found here but stays empty.
        mEtTypeCode = (EditText) findViewById(R.id.et_device_type_code);
        if (Constants.listServer == null) {
            return;
        }
        Log.v("test", "------------------>listserver local---------->"
                + Constants.listServer.toString());
        // The first listServer entry whose devno matches wins. With no match dinfo stays the empty
        // object.
        for (int i = 0; i < Constants.listServer.size(); i++) {
            if (gid.equals(Constants.listServer.get(i).getDevno())) {
                dinfo = Constants.listServer.get(i);
                break;
            }

        }

        Log.v("DeviceAdd433Activity", dinfo.getDevname() + "---"
                + dinfo.getDevpwd());

        isOpen = true; // 默认开启推送
        remberLayout = (RelativeLayout) findViewById(R.id.rember_layout);
        // right_layout visible marks push on, and left_layout visible marks it off.
        if (isOpen) {
            ((RelativeLayout) findViewById(R.id.right_layout))
                    .setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.left_layout))
                    .setVisibility(View.GONE);
        } else {
            ((RelativeLayout) findViewById(R.id.left_layout))
                    .setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.right_layout))
                    .setVisibility(View.GONE);
        }
        // Each tap flips isOpen and swaps the two layouts. toAdd reads isOpen only when the form
        // is submitted.
        remberLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isOpen = !isOpen;
                if (isOpen) {
                    ((RelativeLayout) findViewById(R.id.right_layout))
                            .setVisibility(View.VISIBLE);
                    ((RelativeLayout) findViewById(R.id.left_layout))
                            .setVisibility(View.GONE);
                } else {
                    ((RelativeLayout) findViewById(R.id.left_layout))
                            .setVisibility(View.VISIBLE);
                    ((RelativeLayout) findViewById(R.id.right_layout))
                            .setVisibility(View.GONE);
                }
            }
        });
        // Reached only when listServer is non-null.
        initData();
    }

    /**
     * Builds the type spinner from the application's types433 JSON object, whose names are type
     * codes and whose values are labels. If there is no map or it fails to parse, it returns with
     * no adapter set; mEtTypeCode then keeps its own text, and toAdd rejects it if that is empty.
     */
    private void initData() {
        mEtTypeCode = (EditText) this.findViewById(R.id.et_device_type_code);
        mSpinnerTypeCode = (Spinner) this.findViewById(R.id.spinner_type_code);
        //get 433 gateMap
        String types433 = ((GlnkApplication) this.getApplication()).getTypes433();
        if (types433 == null) {
            return;
        }
        //Spinner
        JSONObject json433 = JsonGenerator.castStringToJson(types433);
        if (json433 == null) {
            return;
        }
        JSONArray keys = json433.names();
        type433Keys = new String[keys.length()];
        type433Values = new String[keys.length()];
        int defaultPosition = 0;
        try {
            // A JSONException part way through leaves the remaining array slots null.
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.get(i).toString();
                String value = json433.optString(key);
                type433Keys[i] = key;
                type433Values[i] = value;

                System.out.println("key:::" + key + "   value:::" + value);
                // The preselected entry is the key equal to the current type-code text. For
                // example, a field holding "309" with "309" at index 2 starts the spinner at 2;
                // otherwise it starts at 0.
                if (key.equals(mEtTypeCode.getText().toString())) {
                    defaultPosition = i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, type433Values);
        mSpinnerTypeCode.setAdapter(adapter);
        // Choosing a label writes its code into mEtTypeCode, and toAdd sends that text as tcode.
        mSpinnerTypeCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mEtTypeCode.setText(type433Keys[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSpinnerTypeCode.setSelection(defaultPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with this request code is used. Its "scanresult" replaces the
        // whole sensor code.
        if (requestCode == SCANQR_REQUEST && resultCode == RESULT_OK) {
            String scanresult = data.getStringExtra("scanresult");
            device_code.setText(scanresult);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removing TIMEOUT keeps the timeout toast from firing after the screen is gone, and stop
        // releases any open channel.
        super.onDestroy();
        ExitApplication.getInstance().remove(this);
        handler.removeMessages(TIMEOUT);
        stop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.QRcode).setOnClickListener(this);
    }

    /**
     * QRcode and ok_to_add both open ScanQRCode for a result, and initListener registers this
     * listener only on QRcode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.QRcode:
            case R.id.ok_to_add:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ScanQRCode.class);
                startActivityForResult(intent, SCANQR_REQUEST);

                break;
        }
    }

    // 16进制数验证
    public static boolean isHexNumberRex(String str) {
        // (?i) accepts both letter cases. "+" with matches() needs at least one character and the
        // whole string in range, so "" and "1g" both fail.
        String regex = "(?i)[0-9a-f]+";
        return str.matches(regex);
    }

    String oldVendorName;

    /**
     * Validates in order: name, code length, vendor prefix, type code, hex address. Each failure
     * shows a toast and returns before any network call. For example, with code "10ff" and type
     * "309" it posts comname "10", acode "255" and tcode "309".
     */
    public void toAdd() {
        String name = devicename.getText().toString();
        String vendorName = mEtVendorName.getText().toString();
        String deviceCode = device_code.getText().toString(); //103311223344
        String typeCode = mEtTypeCode.getText().toString(); //309
        String onlyAlerm = isOpen ? "1" : "0";
        if (name.isEmpty()) {
            Toast.makeText(DeviceAdd433Activity.this, getResources().getString(R.string.error_name_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // At least three characters, so at least one hex digit remains after the two-character
        // vendor prefix.
        if (deviceCode.isEmpty() || deviceCode.length() < 3) {
            Toast.makeText(DeviceAdd433Activity.this, getResources().getString(R.string.error_device_address_code_null), Toast.LENGTH_SHORT).show();
            return;
        }

        // The first two characters are sent as comname, e.g. "10" from "10ff".
        oldVendorName = deviceCode.substring(0, 2); //10
        if (oldVendorName.isEmpty()) {
            Toast.makeText(DeviceAdd433Activity.this, getResources().getString(R.string.error_vendor_name_null), Toast.LENGTH_SHORT).show();
            return;
        }

        if (typeCode.isEmpty()) {
            Toast.makeText(DeviceAdd433Activity.this, getResources().getString(R.string.error_device_type_code_null), Toast.LENGTH_SHORT).show();
            return;
        }

        //get device address code
        String nowDeviceAddressHex = deviceCode.substring(2);
        if (!isHexNumberRex(nowDeviceAddressHex)) {
            Toast.makeText(DeviceAdd433Activity.this, getResources().getString(R.string.error_device_address_code_is_hexnumber), Toast.LENGTH_SHORT).show();
            return;
        }
        //16进制转换为10进制
        long hexFormatInt;
        try {
            // Parses base 16, so "ff" becomes 255. A value above Long.MAX_VALUE, such as 17 hex
            // digits, throws NumberFormatException, which is handled here like a non-hex address.
            hexFormatInt = Long.valueOf(nowDeviceAddressHex, 16);
        } catch (NumberFormatException e) {
            Toast.makeText(DeviceAdd433Activity.this, getResources().getString(R.string.error_device_address_code_is_hexnumber), Toast.LENGTH_SHORT).show();
            return;
        }
        // The decimal text is sent as acode, e.g. "255".
        String toDecimalSystem = Long.valueOf(hexFormatInt).toString();

        // The loading dialog goes up before the post. The RESULT handler dismisses it unless the
        // add succeeded.
        handler.sendEmptyMessage(0);
        String gwdevno = device_gid.getText().toString().trim();
        // Keys and values are paired by index when JsonGenerator builds the JSON.
        final String[] keys = {"ua", "gwdevno", "comname", "acode", "tcode", "senname", "pushflag"};
        final String[] values = {Constants.USER_NAME, gwdevno, oldVendorName, toDecimalSystem, typeCode, name, onlyAlerm};
        JSONObject result = JsonGenerator.getInstance().create(keys, values);
        final String postData1 = new String(
                JsonGenerator.encode_decode.encode(result.toString().trim()));
        final String url = Constants.ServerURL + "/sen_devadd.php";
        // The blocking post runs off the main thread, and the reply goes back as a RESULT message.
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String jsoStr = HttpUtil.getInstance().post(url, postData1);
                Message msg = new Message();
                msg.what = RESULT;
                msg.obj = jsoStr;
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Registers gid as a device under a name. A logged-in user goes through
     * returnCodeResolve.deviceadd, which reports back through this handler. A guest gets a local
     * xUtils database record and is sent to MainActivity.
     */
    public void postServer(String gid, final String deviceaccount,
                           final String devicepswd) {
        final String devicename2 = devicename.getText().toString();
        if (devicename2 == null || devicename2.equals("")) {
            Toast.makeText(getApplicationContext(),
                    R.string.name_null_toast, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Rejects a name equal to any listServer device name before showing the dialog and
        // starting the pool task.
        if (GlnkApplication.HAS_LOGIN) {
            if (Constants.listServer != null && Constants.listServer.size() > 0) {
                for (int i = 0; i < Constants.listServer.size(); i++) { // 同一个用户下的名字不能重名
                    if (Constants.listServer.get(i).getDevname()
                            .equals(devicename2)) {
                        Toast.makeText(DeviceAdd433Activity.this, R.string.device_name_same,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

            }
            handler.sendEmptyMessage(0);

            MyThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    returnCodeResolve.deviceadd(DeviceAdd433Activity.this,Constants.userName, gid,
                            devicename2, deviceaccount, devicepswd, "1",
                            handler);
                }
            });
        } else { // 游客操作
            // Rejects a duplicate name or devno in the local table. A DbException during these
            // checks is only printed, and the save is still attempted.
            DbUtils db = DbUtils.create(getApplicationContext());
            try {
                DeviceInfo devInfo = db.findFirst(Selector.from(
                        DeviceInfo.class).where("devname", "=", devicename2));
                if (devInfo != null) {
                    Toast.makeText(DeviceAdd433Activity.this, R.string.device_name_same,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                DeviceInfo dinfo = db.findFirst(Selector.from(DeviceInfo.class)
                        .where("devno", "=", gid));
                if (dinfo != null) {
                    Toast.makeText(DeviceAdd433Activity.this, R.string.already_add,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            DeviceInfo deviceinfo = new DeviceInfo();
            deviceinfo.setDevno(gid);
            deviceinfo.setDevname(devicename2);
            deviceinfo.setDevuser(deviceaccount);
            deviceinfo.setDevpwd(devicepswd);
            try {
                // After a save, listServer is reloaded from the database and gid is added to
                // GlnkClient before MainActivity opens. The finally block closes the database
                // whether the save succeeds or fails.
                db.save(deviceinfo);
                Constants.listServer = db.findAll(DeviceInfo.class);
                // 添加到glnksdk
                GlnkClient.getInstance().addGID(gid);
                Intent intent = new Intent(DeviceAdd433Activity.this,
                        MainActivity.class);
                startActivity(intent);
                finish();
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    Dialog mCustomDialog;

    /**
     * Shows message in the custom_dialog layout inside a Dialog with the customdialog style. The
     * dialog cannot be closed by an outside touch. Each call replaces mCustomDialog, and
     * dismissCustomDialog closes the latest one.
     */
    public void showCustomDialog(String message, Activity context) {
        // 填充对话框的布局
        View inflate = View.inflate(context, R.layout.custom_dialog, null);
        // 初始化控件
        TextView tv = (TextView) inflate.findViewById(R.id.textview);
        tv.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(inflate);

        // 实例化自定义的dialog
        mCustomDialog = new Dialog(context, R.style.customdialog);
        mCustomDialog.setContentView(inflate);
        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.show();

    }

    public void dismissCustomDialog() {
        if (mCustomDialog != null) {
            mCustomDialog.dismiss();
        }

    }

    /**
     * Holds the last onAuthorized result; -1 until the channel reports one.
     */
    private int authorized = -1;
    private MySettingDataSource settingSource = null;
    private GlnkChannel settingChannel = null;

    /**
     * Stops any previous channel first, so only one settings channel is open at a time. start
     * returns at once, and progress arrives through MySettingDataSource callbacks.
     */
    private void connectTo(String gid, String devuser, String devpwd) {
        System.out.println("connect: " + gid);
        stop();
        settingSource = new MySettingDataSource();
        settingChannel = new GlnkChannel(settingSource);
        settingChannel.setMetaData(gid, devuser, devpwd, 0,
                3, 0);
        settingChannel.setModeChangeable(false);
        settingChannel.start();
    }

    /**
     * Stops and releases the channel, then nulls it, so a second call does nothing.
     */
    private void stop() {
        if (settingChannel != null) {
            settingChannel.stop();
            settingChannel.release();
            settingChannel = null;
        }
    }

    /**
     * Channel callbacks. They touch UI only through handler messages, apart from the direct finish
     * in onIOCtrl.
     */
    class MySettingDataSource extends DataSourceListener2 {

        /**
         * Request type for the sen_info payload. The gateway's answer is expected with type
         * 0x03F9, which is 1017.
         */
        final static int TLV_T_CODE_REQ = 0x03F8;

        @Override
        public void onAuthorized(int result) {
            authorized = result;
            String res = "\nonAuthorized: " + result;
            System.out.println(res);

            // Only result 1 sends the payload. Any other result goes to message 7, which rolls
            // back.
            if (result == 1) {
                // The payload is the sen_info reply plus a fixed suffix and a NUL terminator,
                // converted with the platform default charset.
                String data = strjson + "i need wrong" + "\0";
                int rc = settingChannel.sendData(TLV_T_CODE_REQ,
                        data.getBytes());
                System.out.println(rc + " sent\t");
                // The 30 s timeout is armed only after the send.
                handler.sendEmptyMessageDelayed(TIMEOUT, 30000);
            } else {
                handler.sendEmptyMessage(7);
            }
        }

        @Override
        public void onConnected(int mode, String ip, int port) {
            String res = "\nonConnected:\n mode: " + mode + ", ip: " + ip
                    + ", port: " + port;
            System.out.println(res);
        }

        @Override
        public void onModeChanged(int mode, String ip, int port) {
            String res = "\nonModeChanged:\n mode: " + mode + ", ip: " + ip
                    + ", port: " + port;
            System.out.println(res);
        }

        @Override
        public void onConnecting() {
            String res = "onConnecting";
            System.out.println(res);
        }

        @Override
        public void onReConnecting() {
        }

        /**
         * Every disconnect dismisses the loading dialog. Cause -2 counts as success, and other
         * causes are only logged.
         */
        @Override
        public void onDisconnected(int cause) {
            handler.sendEmptyMessage(1);
            String res = "\nonDisconnected (" + cause + ")";
            System.out.println(res);
            if (cause == -2) {
                handler.sendEmptyMessage(8);
            }
        }

        @Override
        public void onPermision(int ret) {
        }

        @Override
        public void onDataRate(int rate) {
        }

        /**
         * Cancels the timeout and reads the first two bytes of buf as a little-endian status. For
         * example, bytes 01 00 give rs = 1.
         */
        @Override
        public void onIOCtrl(int type, byte[] buf) {
            handler.removeMessages(TIMEOUT);
            handler.sendEmptyMessage(1);
            ByteBuffer bb = ByteBuffer.wrap(buf);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            short rs = bb.getShort();

            String res = "\nonIOCtrl, type:" + type + ":::::rs:" + rs;
            System.out.println(res);
            // the device answers with the request type + 1
            if (type == TLV_T_CODE_REQ + 1 && rs == 1) {
                handler.sendEmptyMessage(3);
                finish();
            } else {
                handler.sendEmptyMessage(4);
            }
        }

        @Override
        public void onIOCtrlByManu(byte[] buf) {
        }

        public void onRecvDevRecVersion(int version, int count) {
        }
    }

    String nowAction = "";


    /**
     * The POST runs in HttpUtil's background task, and its response is handled back on the main
     * thread. It is reached only through handler message 4.
     */
    private void toDel() {
        nowAction = "toDel";
        handler.sendEmptyMessage(0);
        // senid comes from the latest RESULT reply, and gid and the user identify the gateway and
        // owner.
        final String[] keys = {"gwdevno", "ua", "senid"};
        final String[] values = {gid, Constants.USER_NAME, senid};
        JSONObject result = JsonGenerator.getInstance().create(keys, values);
        final String postData = new String(
                JsonGenerator.encode_decode.encode(result.toString().trim()));
        final String url = Constants.ServerURL + "/sen_devdel.php";
        HttpUtil.getInstance().post(url, postData, new HttpUtil.IGetHttpResult() {
            @Override
            public void onGetHttpResult(String jsonStr) {
        MessageInfo msginfo = JsonGenerator.getInstance().device_edit_response(jsonStr);
        boolean suc = false;
        // Only errCode "1" counts as deleted. Every other code shows its toast and then posts 6.
        switch (msginfo.getErrCode()) {
            case "1":
                suc = true;
                break;
            case "2":
                Toast.makeText(DeviceAdd433Activity.this, R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
                break;
            case "4":
                Toast.makeText(DeviceAdd433Activity.this, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
                break;
            case "6":
                Toast.makeText(DeviceAdd433Activity.this, R.string.already_add, Toast.LENGTH_SHORT).show();
                break;
            case "7":
                Toast.makeText(DeviceAdd433Activity.this, R.string.notgateway, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(DeviceAdd433Activity.this, R.string.delete_device_fail_other, Toast.LENGTH_SHORT).show();
        }
        if (suc) {
            handler.sendEmptyMessage(5);
        } else {
            handler.sendEmptyMessage(6);
        }
            }
        });
    }

    /**
     * Rollback is just the server delete. No channel step is undone here.
     */
    private void rollbackOperation() {
        toDel();
    }
    /**
     * Set from "sendevid" in each RESULT reply, and null before the first one.
     */
    private String senid;


}
