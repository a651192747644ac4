/*
 * Connects a Cordova web page to a device-control service. JavaScript actions arrive in execute
 * and are turned into JSON request bodies. compositeCommonPacket frames each body behind a
 * 50-character length header, and sendMessage passes it to the bound IBackService, whose boolean
 * result answers the callback. initConnect must come before the device actions: it registers the
 * broadcast receiver, binds the service while not bound and sends a login packet, which it defers
 * to onServiceConnected if the binder has not arrived. Replies come back as local broadcasts,
 * which MessageBackReciver turns into JavaScript calls run in the WebView, and the HTTP actions
 * are handed to Cordova's thread pool with per-request headers merged over globalHeaders.
 */
package com.jaldezo.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.activity.service.IBackService;
import com.pritevo.anycam.activity.service.WifiSingleService;
import com.pritevo.anycam.utils.PackageUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JaldeZoPlugin extends CordovaPlugin{

    /**
     * Launch-intent extras read once in initialize; mDeviceID goes into the observe, refresh,
     * command and modify packets and into getPluginInfo, the other four only into getPluginInfo.
     */
    private String mDeviceID;
    private String mType;
    private String mAliasName;
    private String mExt;
    private String mYkq;
    private Context mContext;
    private LocalBroadcastManager mLocalBroadcastManager;
    private MessageBackReciver mReciver;
    private Intent mServiceIntent;
    private IntentFilter mIntentFilter;
    /**
     * Starts empty; addToMap copies it before adding per-request headers, so a request never
     * changes it.
     */
    private HashMap<String, String> globalHeaders;
    /**
     * Written by the connection callbacks and read by sendMessage on the calling thread, hence
     * volatile; null until the first connection and again after a disconnect.
     */
    private volatile IBackService iBackService;
    /**
     * True from initAndLogin's bind until stopAndQuit; keeps the receiver from being registered
     * twice and tells onDestroy whether to unbind.
     */
    private volatile boolean mBound;
    /**
     * Login packet and its callback parked by initAndLogin while the binder is missing; both are
     * set, read and cleared only under the plugin's monitor. Only one pair is held, so a later
     * parked login replaces an earlier one.
     */
    private String mPendingLogin;
    private CallbackContext mPendingCallback;

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iBackService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assigned before taking the lock: if initAndLogin checks after this line it sees the
            // binder and sends itself; if it checked before, its parked login is found below.
            // Either way the login is sent once.
            iBackService = IBackService.Stub.asInterface(service);
            synchronized (JaldeZoPlugin.this) {
                if (mPendingLogin != null) {
                    final String login = mPendingLogin;
                    final CallbackContext callback = mPendingCallback;
                    // Cleared under the lock so a reconnect cannot send the same login a second
                    // time.
                    mPendingLogin = null;
                    mPendingCallback = null;
                    // the connection arrives on the main thread; the send writes to a socket
                    cordova.getThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            sendMessage("", callback, login);
                        }
                    });
                }
            }
        }
    };

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Each extra may be null when the launching intent lacks it; a null device id is replaced
        // by "jaldezo2015" wherever it is sent.
        mDeviceID = cordova.getActivity().getIntent().getStringExtra("gid");
        mType = cordova.getActivity().getIntent().getStringExtra("device_type");
        mAliasName = cordova.getActivity().getIntent().getStringExtra("alias_name");
        mExt = cordova.getActivity().getIntent().getStringExtra("ext_cmd");
        mYkq = cordova.getActivity().getIntent().getStringExtra("ykq_id");
        // This context is used for the broadcast manager, the service intent and the bind.
        mContext = webView.getContext();
        globalHeaders = new HashMap<>();
        prepare();
    }

    /**
     * Returns false for unknown names so Cordova reports the action as missing. Arguments are read
     * by position, and a missing or wrong-typed one throws JSONException out of execute before
     * anything is sent.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if("goBackActivity".equals(action)){
            //关闭当前界面
            goBackActivity(args.getString(0), callbackContext);
            // Runs after finish() has been requested, so the bind and receiver are released on the
            // way out.
            stopAndQuit();
        }else if("dontGoBackActivity".equals(action)){
            dontGoBackActivity(args.getString(0), callbackContext);
        }else if("initConnect".equals(action)){
            String host = args.getString(0);
            String address = args.getString(1);
            String accessCode = args.getString(2);
            String accessToken = args.getString(3);
            Map<String, String> map = new HashMap<>();
            map.put("host", host);
            map.put("port", address);
            map.put("access_code", accessCode);
            map.put("access_token", accessToken);
            initAndLogin(map, callbackContext);
        }else if("mdfDeviceAttr".equals(action)){
            String json = args.getString(0);
            Log.i("JaldeZoPlugin", "mdfDeviceAttr: "+json);
            new JSONObject(json); // malformed attribute JSON throws JSONException here, so nothing is sent
            String s = compositeCommonPacket(packageModefy(json));
            sendMessage(json, callbackContext, s);
        }else if("refDeviceAttr".equals(action)){
            String json = args.getString(0);
            Log.i("JaldeZoPlugin", "refDeviceAttr: "+json);
            // The json argument is only logged and passed on to sendMessage, which ignores it; the
            // packet is built from mDeviceID alone.
            String s = compositeCommonPacket(packageRefresh());
            sendMessage(json, callbackContext, s);
        }else if("observeDevice".equals(action)){
            String json = args.getString(0);
            Log.i("JaldeZoPlugin", "observeDevice: "+json);
            String s = compositeCommonPacket(packageObserve());
            sendMessage(json, callbackContext, s);
        }else if("getH5CfgRootPath".equals(action)){
            // Posted to the UI thread; the callback is answered there, after execute has already
            // returned true.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getH5CfgRootPath(null, callbackContext);
                }
            });
        }else if("getPluginInfo".equals(action)){
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("device_id", mDeviceID == null ? "jaldezo2015" : mDeviceID);
                        obj.put("user_id", Constants.userName);
                        obj.put("device_type", mType);
                        obj.put("alias_name", mAliasName);
                        obj.put("ext_cmd", mExt);
                        obj.put("ykq_id", mYkq);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // org.json's put with a null value removes the key, so a missing extra leaves
                    // its key out of the reply instead of storing null.
                    callbackContext.success(obj.toString());
                }
            });
        }else if("ctrlDeviceCmd".equals(action)){
            String cmdCode = args.getString(0);
            String cmd = args.getString(1);
            Log.i("JaldeZoPlugin", "cmdCode: " + cmdCode);
            new JSONObject(cmd); // malformed command JSON throws JSONException here, so nothing is sent
            // cmdCode must be a decimal integer string: packageCmd parses it with
            // Integer.parseInt, whose NumberFormatException is not a JSONException and so passes
            // out of execute.
            String packageCommon = compositeCommonPacket(packageCmd(cmdCode, cmd));
            sendMessage(cmdCode, callbackContext, packageCommon);
        }else if("httpGet".equals(action)){
            Log.i("JaldeZoPlugin", "httpGet");
            String urlString = args.getString(0);
            JSONObject params = args.getJSONObject(1);
            JSONObject headers = args.getJSONObject(2);
            HashMap<String, Object> jsonMap = getMapFromJSONObject(params);
            // Per-request headers override same-named global ones, e.g. globals {A:1} plus {A:2,
            // B:3} give {A:2, B:3}.
            HashMap<String, String> headerMap = addToMap(globalHeaders, headers);
            // execute returns at once; the request runs on Cordova's thread pool, with
            // callbackContext handed to it.
            CordovaHttpGet get = new CordovaHttpGet(urlString, jsonMap, headerMap, callbackContext);
            cordova.getThreadPool().execute(get);
        }else if("httpPost".equals(action)){
            String urlString = args.getString(0);
            JSONObject params = args.getJSONObject(1);
            JSONObject headers = args.getJSONObject(2);
            HashMap<String, Object> jsonMap = getMapFromJSONObject(params);
            HashMap<String, String> headerMap = addToMap(globalHeaders, headers);
            CordovaHttpPost post = new CordovaHttpPost(urlString, jsonMap, headerMap, callbackContext);
            cordova.getThreadPool().execute(post);
        }else{
            return false;
        }
        // True means only that the action was recognised; the callback may be answered later.
        return true;
    }

    /**
     * Returns RESULT_OK with the activity's own launching intent as the result data, then
     * finishes; host and callbackContext are not read.
     */
    private void goBackActivity(String host, CallbackContext callbackContext){
        Log.i("JaldeZoPlugin", "goBack() -- ");
        Activity activity = cordova.getActivity();
        activity.setResult(Activity.RESULT_OK, activity.getIntent());

        //设置当前返回值 ：要返回上一级的data
        activity.finish();
    }

    private void dontGoBackActivity(String host, CallbackContext callbackContext){
        Log.i("JaldeZoPlugin", "dontGoBack() -- ");
        // WebView calls must happen on the UI thread, so the alert script is posted there.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:alert('will not exit.')");
            }
        });
    }

    /**
     * Scripts are javascript: URLs; loading one in the WebView runs it in the page, which again
     * has to happen on the UI thread.
     */
    private void pageRunScript(final String script){
        Log.i("JaldeZoPlugin", "pageRunScript() -- "+script);
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    protected void getH5CfgRootPath(String host, CallbackContext callbackContext) {
        Log.i("JaldeZoPlugin", "getH5CfgRootPath: ");
        String str = PackageUtil.getSaveCacheDir().toString() + "/langtao/H5CfgRootPath";
        callbackContext.success("file://" + str + File.separator);
    }

    /**
     * Only builds the objects: nothing is registered or bound until initAndLogin, which uses the
     * receiver, intent and filter made here.
     */
    private void prepare(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // The TextView is a throwaway view held only through the receiver's weak reference.
        mReciver = new MessageBackReciver(new TextView(mContext));
        mServiceIntent = new Intent(mContext, WifiSingleService.class);
        mIntentFilter = new IntentFilter();
        // Only broadcasts with these two actions reach MessageBackReciver.
        mIntentFilter.addAction("org.feng.heart_beat_ACTION");
        mIntentFilter.addAction("org.feng.message_ACTION");
    }


    /**
     * Binds at most once while mBound is true; calling initConnect again only sends another login
     * over the existing binding.
     */
    private void initAndLogin(Map<String, String> map, CallbackContext callbackContext){
        mServiceIntent.putExtra("port", map.get("host"));
        mServiceIntent.putExtra("address", map.get("port"));
        if (!mBound) {
            mLocalBroadcastManager.registerReceiver(mReciver, mIntentFilter);
            mContext.bindService(mServiceIntent, conn, Context.BIND_AUTO_CREATE);
            mBound = true;
        }
        try {
            // Blocks the calling thread for a second so that, in the usual case,
            // onServiceConnected has set iBackService before the check below.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The login body carries the user name and access pair but no device id.
        String s = compositeCommonPacket(packageLogin(map.get("access_code"), map.get("access_token")));
        synchronized (this) {
            if (iBackService == null) {
                // not connected yet: onServiceConnected sends the login when the connection arrives
                mPendingLogin = s;
                mPendingCallback = callbackContext;
                return;
            }
        }
        // Sent outside the lock; iBackService was non-null at the check.
        sendMessage("", callbackContext, s);
    }

    /**
     * json is not used here. The callback gets success only when the service returns true; false
     * or a RemoteException reports an error. iBackService must be connected.
     */
    private void sendMessage(String json, CallbackContext callbackContext, String s) {
        boolean flag = false;
        try {
            flag = iBackService.sendMessage(s);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if(flag){
            callbackContext.success();
        } else {
            callbackContext.error("send failed");
        }
    }
    /**
     * Undoes initAndLogin's bind and registration; clearing mBound lets a later initConnect bind
     * again and keeps onDestroy from repeating this.
     */
    private void stopAndQuit(){
        mContext.unbindService(conn);
        mLocalBroadcastManager.unregisterReceiver(mReciver);
        mBound = false;
    }

    @Override
    public void onDestroy() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so it
        // is only called while mBound is set.
        if (mBound) {
            stopAndQuit();
        }
        super.onDestroy();
    }

    /**
     * 观察设备
     */
    private String packageObserve(){
        JSONObject jsonObject = new JSONObject();
        try {
            // Each builder differs only in action_code and payload; observe sends the bare header
            // fields, e.g. {"action_code":5,"rand_num":123543,"device_id":...}.
            jsonObject.put("action_code", 5);
            jsonObject.put("rand_num", 123543);
            jsonObject.put("device_id", mDeviceID == null ? "jaldezo2015" : mDeviceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    /**
     * 刷新设备状态
     */
    private String packageRefresh(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action_code", 11);
            jsonObject.put("rand_num", 123453);
            jsonObject.put("device_id", mDeviceID == null ? "jaldezo2015" : mDeviceID);
            // The refresh asks with a single switch key holding an empty value:
            // "device_attr":{"switch":""}.
            JSONObject attr = new JSONObject();
            attr.put("switch", "");
            jsonObject.put("device_attr", attr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    /**
     * 执行控制命令
     */
    private String packageCmd(String cmdCode, String cmd){
        JSONObject jsonObject = new JSONObject();
        try {
            // The caller's code becomes the packet's action_code as a number, so "7" is sent as 7.
            jsonObject.put("action_code", Integer.parseInt(cmdCode));
            jsonObject.put("rand_num", 123453);
            jsonObject.put("device_id", mDeviceID == null ? "jaldezo2015" : mDeviceID);
            // Fields are put in order; execute has already checked that cmd parses.
            jsonObject.put("cmd", new JSONObject(cmd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 修改设备属性
     */
    private String packageModefy(String json){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action_code", 4);
            jsonObject.put("rand_num", 123453);
            jsonObject.put("device_id", mDeviceID == null ? "jaldezo2015" : mDeviceID);
            // execute has already checked that json parses.
            jsonObject.put("device_attr", new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
    /**
     * 登录的包
     */
    private String packageLogin(String code, String token){
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("action_code", 2);
          jsonObject.put("rand_num", 123543);
          // User name comes from the shared Constants value, not from an argument.
          jsonObject.put("user_id", Constants.userName);
          jsonObject.put("access_code", code);
          jsonObject.put("access_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * 处理返回的数据
     */
    class MessageBackReciver extends BroadcastReceiver{

        /**
         * Held weakly, so this receiver does not keep the TextView alive.
         */
        private WeakReference<TextView> textView;

        public MessageBackReciver(TextView textView) {
            this.textView = new WeakReference<>(textView);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Heartbeat broadcasts are dropped; every other action in the filter is treated as a
            // message carrying a JSON "message" extra.
            if(intent.getAction().equals("org.feng.heart_beat_ACTION")){}
            else {
                final String message = intent.getStringExtra("message");
                Log.i("objMessage", message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // optJSONObject and optJSONArray return null when a key is missing or has a
                    // different type, so each script runs only for the part the message carries.
                    JSONObject o = jsonObject.optJSONObject("device_attr");
                    JSONArray schedule = jsonObject.optJSONArray("schedule");
                    if(null != o){
                        // quoted as a JS string literal so the payload cannot break out of it
                        final String script = "javascript:setAttrVals("+JSONObject.quote(o.toString())+")";
                        pageRunScript(script);
                    }
                    if(null != schedule){
                        // When a message has both parts, the attribute script is posted first and
                        // the schedule script second.
                        final String script = "javascript:wlw.timescheduleObj.setSchedule("+JSONObject.quote(schedule.toString())+")";
                        pageRunScript(script);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Example: an 80-character body gives "ContentLength:80" (16 characters), then 34 spaces to
     * reach 50, then the body, 130 characters in all. The length counts UTF-16 chars, not encoded
     * bytes, and the padding is never negative because the header is at most 14 plus 10 digits.
     */
    private String compositeCommonPacket(String body) {
        // header padded with spaces to a fixed 50 characters, followed by the body
        String head = ("ContentLength:" + body.length());
        int headLen = head.length();
        StringBuffer buffer = new StringBuffer();
        buffer.append(head);
        byte bs[] = new byte[(50 - headLen)];
        Arrays.fill(bs, " ".getBytes()[0]);
        String string = new String(bs);
        buffer.append(string);
        buffer.append(body);
        return buffer.toString();
    }

    private HashMap<String, String> addToMap(HashMap<String, String> map, JSONObject jsonObject) throws JSONException {
        // The clone is shallow, but its String values are immutable, so filling it leaves the
        // source map unchanged; values are read with getString.
        HashMap<String, String> clonedMap = (HashMap<String, String>) map.clone();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            clonedMap.put(key, jsonObject.getString(key));
        }
        return clonedMap;
    }

    /**
     * Values keep their org.json types: nested JSONObject or JSONArray, Number, Boolean, String,
     * or JSONObject.NULL for a JSON null.
     */
    private HashMap<String, Object> getMapFromJSONObject(JSONObject jsonObject) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.get(key));
        }
        return map;
    }
}
