/*
 * Adds a device that offers its own open hotspot whose name starts with "IoT-". The activity scans
 * for such hotspots and joins one. It then asks for a network and password, broadcasts them over
 * UDP to port 6000, and waits on port 6002 for a reply whose device_id it passes to
 * DeviceAddSmartWifiActivity. Scans and network I/O run on MyThreadPool. Results come back through
 * the handler's numbered messages and the Wi-Fi broadcast receiver, which share wifiList,
 * device_idStr, checkSSID and CONNECT_WIFI_FLAG. Delayed timeout messages end a stalled step and
 * bring back the refresh button.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.BroadCastAction;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.WifiAdmin;
import com.pritevo.anycam.views.TitleBarView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAddDanPinApActivity extends Activity implements
        View.OnClickListener {

    /**
     * Message codes for the handler. Some of them are also sent by literal value (6, 7, 9, 11), so
     * those literals must keep matching these constants.
     */
    private static final int CONFIG_SUCCESS = 8;
    private static final int CONFIG_WIFI_TIMEOUT_FLAG = 10;
    private static final int CONNECT_DEVICE = 11;
    private static final int CONNECT_DEVICE_TIMEOUT_FLAG = 9;
    private static final int DISSCONNECT_WIFI = 5;
    private static final int SEARCH_NOT_DEVICE = 7;
    private static final int SHOW_WIFI_LIST = 6;
    private List<ScanResult> wifiList;
    private WifiAdmin wifiAdmin = null;
    private String device_idStr = null;
    private IndentSuccessConfig indentConfig;
    private ImageView refreshImg;
    private TitleBarView titleBar;
    private Dialog ssidDialog;
    private String TAG = "DeviceAddDanPinApActivity";
    private wifiBroadcat broadcat;
    final int TIMEOUT = 0;
    /**
     * Listening socket from reService, kept in a field so the configuration timeout can close it
     * and end a receive that is still waiting.
     */
    DatagramSocket dsServic = null;
    /**
     * Holds the last socket opened by requestWifi; the timeout case closes it if set.
     */
    private DatagramSocket ds;
    /**
     * Set once in init to a value from 100 to 199. It is sent as rand_num in the 1003 request and
     * compared with the reply's rand_num.
     */
    private int random;
    /**
     * Delays in milliseconds: 50 s to join the device hotspot, and 60 s for the configuration step
     * after the password is confirmed.
     */
    private long CONNECT_DEVICE_TIME = 50000;
    private long CONFIG_WIFI_TIME = 60000;
    /**
     * While true, the next connected-Wi-Fi broadcast means the device hotspot was joined, so the
     * password dialog is shown. Any later connection starts the repeated 1003 request instead. The
     * refresh button sets this back to true.
     */
    private boolean CONNECT_WIFI_FLAG = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_danpin_ap);
        init();
        registerBroadCast();
    }

    // 注册广播
    private void registerBroadCast() {
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        broadcat = new wifiBroadcat();
        IntentFilter ifFilter = new IntentFilter();
        ifFilter.addAction(BroadCastAction.opentWifiAction);
        ifFilter.addAction(BroadCastAction.connectedWifiAction);
        registerReceiver(broadcat, ifFilter);
        // GlnkApplication's WifiReceiver turns the system's Wi-Fi broadcasts into the two actions above
    }

    // 初始化view
    private void init() {
        titleBar = (TitleBarView) findViewById(R.id.titlebar);
        titleBar.setTitle("Add Device");
        wifiAdmin = new WifiAdmin(this);
        refreshImg = (ImageView) findViewById(R.id.refreshImg);
        Random random2 = new Random();
        // nextInt(100) gives 0..99, so random lies in 100..199. A refresh does not change it.
        random = random2.nextInt(100) + 100;
        indentConfig = new IndentSuccessConfig();
        //配置wifi
        config();
        refreshImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the refresh button while a new attempt runs, and rearms the flag so the
                // next connection again shows the password dialog.
                setRefreshImg(false);
                CONNECT_WIFI_FLAG = true;
                //配置wifi
                config();
            }
        });
    }

    private void config() {
        // When Wi-Fi is off, the scan waits for the receiver's opentWifiAction broadcast, which
        // calls scanWifi.
        if (!wifiAdmin.isWifiEnabled()) {  //WiFi是否已打开
            openWifi();
        } else {
            scanWifi();
        }
    }

    // 打开网络
    private void openWifi() {
        DialogUtil instance = DialogUtil.instance();
        instance.showLoadingDialog(this, getString(R.string.opening_wifi));
        wifiAdmin.openWifi();  //打开WiFi
    }

    // 扫描网络
    private void scanWifi() {
        DialogUtil instance = DialogUtil.instance();
        // Closes any earlier loading dialog, such as the opening-Wi-Fi one, before showing the
        // search dialog.
        instance.dismissDialog();
        instance.showLoadingDialog(this, getString(R.string.searching_device));
        MyThreadPool.getInstance().execute(new Runnable() {
            public void run() {
                // Runs off the main thread. wifiList is written here and read later by the handler
                // and the receiver on the main thread.
                wifiAdmin.startScan();  //用于开始扫描网络
                wifiList =wifiAdmin.getWifiList();    //获取扫描到的接入点的列表
                wifiList=selectSSID(wifiList);  //返回的是"IoT-"开头的wifi热点
                if (wifiList.size() > 1) {
                    handler.sendEmptyMessage(6);
                } else if(wifiList.size() == 1) {
                    device_idStr = wifiList.get(0).SSID;
                    // Drops the 4-character "IoT-" prefix to get the device id; for example,
                    // "IoT-A1B2" gives "A1B2".
                    device_idStr = device_idStr.substring((4), device_idStr.length());
                    handler.sendEmptyMessage(11);
                    // Joins the only hotspot as an open network (type 1). Its connected broadcast
                    // removes the 50 s timeout message 9 scheduled just after.
                    wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(wifiList.get(0).SSID, "", 1));//WIFICIPHER_NOPASS
                    handler.sendEmptyMessageDelayed(9, CONNECT_DEVICE_TIME);
                }else{
                    // No matching hotspot found: message 7 shows a toast and the refresh button.
                    handler.sendEmptyMessage(7);
                }

            }
        });
    }

    // 扫描到wifi热点后,选中热点
    public void showSSIdDialog(List<ScanResult> wifiList) {
        // Lists the IoT- hotspots. Touches outside the dialog are ignored, and cancelling it
        // brings back the refresh button.
        ssidDialog = new Dialog(this, R.style.custom2dialog);
        View viewDialog = View.inflate(this,
                R.layout.dialog_listview_ap, null);
        ssidDialog.setContentView(viewDialog);
        ListView apLV = (ListView) viewDialog
                .findViewById(R.id.dialog_ap_listview);
        AdapterAddSmarkItemAp adapterAddSmarkItemAp = new AdapterAddSmarkItemAp(
                this, wifiList);
        apLV.setAdapter(adapterAddSmarkItemAp);
        apLV.setOnItemClickListener(new selectApListener());
        ssidDialog.setCanceledOnTouchOutside(false);
        ssidDialog.show();
        ssidDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setRefreshImg(true);
            }
        });
    }

    // 扫描到wifi,选中热点后执行

    class selectApListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                final int position, long id) {
            // Starts the 50 s join timeout. device_idStr is then taken from whatever text the
            // row's textView_ap shows.
            handler.sendEmptyMessageDelayed(9, CONNECT_DEVICE_TIME);
            DialogUtil.dismissDialog();
            DialogUtil instance = DialogUtil.instance();
            instance.showLoadingDialog(DeviceAddDanPinApActivity.this,
                    getString(R.string.connect_device));
            ssidDialog.dismiss();
            TextView textView = (TextView) view.findViewById(R.id.textView_ap);
            device_idStr = textView.getText().toString();
            MyThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // position indexes wifiList, so wifiList must still be the filtered list the
                    // dialog was built from.
                    wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(wifiList.get(position).SSID, "", 1));//WIFICIPHER_NOPASS
                }
            });

        }

    }

    // 切换按钮
    private boolean setRefreshImg(boolean visitable) {
        if (visitable) {
            refreshImg.setVisibility(View.VISIBLE);
        } else {
            refreshImg.setVisibility(View.GONE);
        }
        return visitable;
    }

    // 过滤出以"IoT-"开头的热点,并返回wifi列表
    private List<ScanResult> selectSSID(List<ScanResult> wifiList) {
        List<ScanResult> wifiListNew = new ArrayList<ScanResult>();
        for (ScanResult scanResult : wifiList) {
            // Names shorter than 4 characters are skipped so that substring(0, 4) stays in range.
            // The prefix match is case-sensitive.
            if (scanResult.SSID.length()>3) {
                if (scanResult.SSID.substring(0, 4)
                        .equals("IoT-")) {
                    wifiListNew.add(scanResult);
                }
            }
        }
        return wifiListNew;
    }

    /**
     * Created on the main thread, so messages sent from pool threads are handled here on the UI
     * thread, where dialogs and toasts are shown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CONNECT_DEVICE:  //arg值       11
                    DialogUtil instance = DialogUtil.instance();
                    instance.showLoadingDialog(DeviceAddDanPinApActivity.this,
                            getString(R.string.connect_device));
                    break;
                case SHOW_WIFI_LIST:  //arg值          6
                    DialogUtil.dismissDialog();
                    showSSIdDialog(wifiList); //探测到的手机wifi列表显示出来
                    break;
                case SEARCH_NOT_DEVICE:  //arg值         7
                    setRefreshImg(true);
                    DialogUtil.dismissDialog();
                    Toast.makeText(DeviceAddDanPinApActivity.this ,
                            getString(R.string.can_not_search_device), Toast.LENGTH_SHORT).show();
                    break;
                case CONNECT_DEVICE_TIMEOUT_FLAG:  //arg值         9
                    // Reached 50 s after joining began, unless the connected broadcast removed
                    // message 9 first.
                    DialogUtil.dismissDialog();
                    Toast.makeText(DeviceAddDanPinApActivity.this, getString(R.string.overtime_conn_device), Toast.LENGTH_SHORT).show();
                    setRefreshImg(true);
                    break;
                case CONFIG_WIFI_TIMEOUT_FLAG:  //arg值           10
                    DialogUtil.dismissDialog();
                    Toast.makeText(DeviceAddDanPinApActivity.this,  getString(R.string.config_wifi_failed), Toast.LENGTH_SHORT).show();
                    setRefreshImg(true);
                    // Configuration timed out: this stops the 1003 broadcast loop and closes both
                    // sockets. Closing dsServic makes a blocked receive in reService throw, so it
                    // returns without posting a result.
                    indentConfig.setStopFlag(false);
                    if (ds!=null)
                        ds.close();
                    if (dsServic!=null)
                        dsServic.close();

                    break;
                case CONFIG_SUCCESS:  //arg值           08
                    // A reply arrived in time, so the 60 s configuration timeout is cancelled.
                    handler.removeMessages(CONFIG_WIFI_TIMEOUT_FLAG);
                    DialogUtil.dismissDialog();
                    String result2 = (String) msg.obj;
                    handler.removeMessages(TIMEOUT);
                    // Skips the 50-character header that precedes the JSON, the same framing
                    // getFinalMessage builds. The reply must be at least 50 characters long.
                    String json = result2.substring(50, result2.length());
                    JSONObject js;
                    try {
                        js = new JSONObject(json);
                        // optInt returns 0 for a missing or non-numeric key, so a reply without
                        // action_code also passes this test. On acceptance the 1003 loop stops and
                        // device_id goes on as the "gidadd" extra.
                        if (js.optInt("action_code")==0||js.optInt("rand_num")==random) {
                            String gid = js.optString("device_id");
                            indentConfig.setStopFlag(false);
                            Log.v(TAG, "gid="+gid);
                            Intent intent = new Intent(
                                    DeviceAddDanPinApActivity.this,
                                    DeviceAddSmartWifiActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("gidadd", gid);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case DISSCONNECT_WIFI:  //arg值         5
                    // Listening runs on the pool because receive blocks until a datagram arrives
                    // or the socket is closed.
                    MyThreadPool.getInstance().execute(new Runnable() {
                        public void run() {
                            reService();
                        }
                    });
                    break;
            }
        }
    };

    // 输入wifi密码dialog
    public void showCustomDialog(final List<String> ssidString) {
        final Dialog dialog = new Dialog(DeviceAddDanPinApActivity.this,
                R.style.custom2dialog);
        View layout = View.inflate(this,
                R.layout.activity_dialog_for_ssid, null);
        dialog.setContentView(layout);
        initCustomView(dialog, layout, ssidString);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Button yesBtn = (Button) layout.findViewById(R.id.yes);
    }

    public void initCustomView(final Dialog dialog, View layout,
                               final List<String> ssidString) {
        Spinner ssidSP = (Spinner) layout.findViewById(R.id.ssid_spinner);
        Button yesBtn = (Button) layout.findViewById(R.id.bt_ap_yes);
        Button noBtn = (Button) layout.findViewById(R.id.bt_ap_no);
        final EditText password_ET = (EditText) layout.findViewById(R.id.et_password);
        password_ET.clearFocus();
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DialogUtil instance = DialogUtil.instance();
                instance.showLoadingDialog(DeviceAddDanPinApActivity.this,
                        getString(R.string.configing));
                // 配置超时
                handler.sendEmptyMessageDelayed(CONFIG_WIFI_TIMEOUT_FLAG,
                        CONFIG_WIFI_TIME);
                // Order of steps: the settings are broadcast on the current network (the device
                // hotspot). Then the phone disconnects, message 5 starts listening on 6002, and
                // the phone joins the chosen network (type 3) with the typed password. checkSSID
                // is "" if the spinner never reported a selection.
                MyThreadPool.getInstance().execute(new Runnable() {
                    public void run() {
                        requestWifi(checkSSID, password_ET.getText()
                                .toString(), device_idStr);
                        wifiAdmin.disconnect();
                        handler.sendEmptyMessage(DISSCONNECT_WIFI);
                        wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(checkSSID, password_ET.getText().toString(), 3));
                    }
                });
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setRefreshImg(true);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setRefreshImg(true);
            }
        });
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, ssidString);
        ssidSP.setAdapter(arrayAdapter);
        ssidSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // arg2 is the position in ssidString, so checkSSID holds the listed name last
                // reported as selected.
                checkSSID = ssidString.get(arg2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Network picked in the password dialog's spinner; stays empty until a selection is reported.
     */
    String checkSSID = "";

    /**
     * opentWifiAction continues config() once Wi-Fi is on. connectedWifiAction drives the
     * two-stage flow chosen by CONNECT_WIFI_FLAG.
     */
    public class wifiBroadcat extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadCastAction.opentWifiAction)) {
                scanWifi();
            }
            if (intent.getAction().equals(
                    BroadCastAction.connectedWifiAction)) {
                if (CONNECT_WIFI_FLAG) {
                    handler.removeMessages(CONNECT_DEVICE_TIMEOUT_FLAG);  //连上了新热点之后，9号flag就该被注销了。
                    // Reuses the last scan results without scanning again. Names that start with
                    // "IoT-" or are blank are left out of the spinner.
                    wifiList = wifiAdmin.getWifiList();
                    List<String> ssidInPhone = new ArrayList<String>();
                    for (ScanResult scanResult : wifiList) {
                        if (scanResult.SSID.indexOf("IoT-") != 0
                                && !scanResult.SSID.trim().equals("")) {
                            ssidInPhone.add(scanResult.SSID);
                        }
                    }
                    DialogUtil.dismissDialog();// 弹出填写密码页面
                    showCustomDialog(ssidInPhone);
                    CONNECT_WIFI_FLAG = false;
                } else {
                    // A later connection: the 1003 request is broadcast every 300 ms until the
                    // handler's success or timeout case clears stopFlag.
                    MyThreadPool.getInstance().execute(new Runnable() {
                        public void run() {
                            indentConfig.setStopFlag(true);
                            indentConfig.requestIndentWifi();
                        }
                    });
                }
            }
        }
    }

    public void requestWifi(String ssid, String password, String deviceId) {
        Log.v(TAG, ssid+"--"+deviceId);
        String json = getJson(ssid, password, deviceId);
        String finalMessage = getFinalMessage(json);
        try {
            for (int i = 0; i < 10; i++) {
                InetAddress address = InetAddress.getByName(System.getProperty("anycam.udp.broadcast", "255.255.255.255"));
                ds = new DatagramSocket();
                byte[] data = finalMessage.getBytes();
                DatagramPacket packet = new DatagramPacket(
                        data, data.length, address,
                        6000);
                ds.send(packet);
                ds.close();
                Thread.sleep(50);
            }
        } catch (Exception e) {
        }
    }

    // json构造
    public String getJson(String ssid, String password, String deviceId) {
        try {
            JSONObject ssidItem = new JSONObject();
            // Every value is put as a string, action_code "1002" included. Returns null if
            // building the object fails.
            ssidItem.put("action_code", "1002");
            ssidItem.put("device_id", deviceId);
            ssidItem.put("wifi_ssid", ssid);
            ssidItem.put("wifi_pw", password);
            return ssidItem.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // json构造
    public String getIndentJson(int random) {
        try {
            JSONObject ssidItem = new JSONObject();
            ssidItem.put("action_code", "1003");
            ssidItem.put("device_id", device_idStr);
            // rand_num goes out as a string; the reply is matched with optInt, which also accepts
            // a numeric string. client_port is the port reService listens on.
            ssidItem.put("rand_num", random + "");
            ssidItem.put("client_port", "6002");
            return ssidItem.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 包长度
    public String getFinalMessage(String json) {
        // The header is "ContentLength:" plus the JSON's byte count, padded with spaces to 50
        // bytes. For example, an 80-byte JSON gives the 16-byte "ContentLength:80", then 34
        // spaces, then the JSON: 130 bytes in all.
        String finalMessage = "ContentLength:" + json.getBytes().length;
        while (finalMessage.getBytes().length < 50) {
            finalMessage = finalMessage + " ";
        }
        finalMessage = finalMessage + json;
        return finalMessage;
    }

    /**
     * Holds the loop flag for the 1003 broadcast. The receiver sets it true before each run, and
     * the handler sets it false on success or timeout.
     */
    class IndentSuccessConfig {
        boolean stopFlag = true;
        private void setStopFlag(boolean falg) {
            this.stopFlag = falg;
        }

        public void requestIndentWifi() {
            String json = getIndentJson(random);
            String finalMessage = getFinalMessage(json);
            // Loops until another thread clears stopFlag. A failed send is logged and retried
            // without the 300 ms pause.
            while (stopFlag) {
                try {
                    InetAddress address = InetAddress.getByName(System.getProperty("anycam.udp.broadcast", "255.255.255.255"));
                    DatagramSocket socket = new DatagramSocket();
                    byte[] data = finalMessage.getBytes();
                    DatagramPacket packet = new DatagramPacket(
                            data, data.length, address,
                            6000);
                    socket.send(packet);
                    socket.close();
                    Thread.sleep(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds port 6002, waits for one datagram, and copies it one char per byte up to the first
     * zero byte or 1024 bytes. A new byte array starts zeroed, so a shorter packet ends at its own
     * length. Only a non-empty result is posted as message 8 and the socket closed. After a bind
     * or receive error the result stays empty and nothing is posted.
     */
    public void reService() {  //监听6002端口，接收设备的回复
        byte[] buf = new byte[1024];
        DatagramPacket dp = new DatagramPacket(buf, buf.length);
        StringBuffer resultStrBuffer = new StringBuffer();
        try {
            dsServic = new DatagramSocket(6002);
            dsServic.receive(dp);  //接收数据
            for (int i = 0; i < buf.length; i++) {
                if (((char) buf[i]) == 0)
                    break;
                resultStrBuffer.append((char) buf[i]);
            }
        } catch (Exception e) {
        }
        if (!resultStrBuffer.toString().equals("")) {
            android.os.Message msg = new android.os.Message();
            msg.obj = resultStrBuffer.toString();
            msg.what = CONFIG_SUCCESS;  //配置成功
            handler.sendMessage(msg);
            dsServic.close();
        }
    }

    /**
     * Returns a new list without results whose SSID is blank after trimming, leaving the input
     * list as it was.
     */
    public List<ScanResult> clearnEmpty(List<ScanResult> wifiList) {
        List<ScanResult> newWifiList = new ArrayList<ScanResult>();
        for (ScanResult scanResult : wifiList) {
            if (!scanResult.SSID.trim().equals("")) {
                newWifiList.add(scanResult);
            }
        }
        return newWifiList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcat);
    }

    @Override
    public void onClick(View arg0) {
    }



}
