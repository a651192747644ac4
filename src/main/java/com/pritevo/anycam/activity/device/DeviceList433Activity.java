/*
 * Shows the sensors registered under one gateway and lets the gateway's owner delete them, keeping
 * the server and the gateway in step. Each onResume posts the encoded gateway id and user to
 * sen_info.php and fills mData with one JSON string per sensor for the swipe list. A confirmed
 * delete goes to sen_devdel.php. On success, an owner then fetches the new sensor list, opens a
 * GlnkChannel to the gateway and, once authorized, pushes that list to it. Network and channel
 * callbacks only post codes to the main-thread handler, which shows toasts and closes the screen,
 * and a refused login or push re-adds the deleted sensor once from values saved before the delete.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.SceneAdapter;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.OnLanSearchListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList433Activity extends BaseActivity implements View.OnClickListener, OnLanSearchListener {
    TitleBarView titlebar;
    TextView tv_count;
    String url;

    private static final int REFRESH = 11;

    private static final int RESEARCH = 12;

    private static final int SETCOUNT = 13;

    /**
     * Holds the delete confirmation dialog shown most recently, so its buttons and
     * dismissCustomDialog can close it.
     */
    Dialog mCustomDialog;

    /**
     * Gateway device number read from the "gid" extra; it keys every request and the channel
     * connection, and is matched against each entry's devno in Constants.listServer.
     */
    String gid;
    /**
     * Owner flag copied from the matching server entry; only "1" enables the add button, delete,
     * and the gateway push after a delete.
     */
    String owner;

    /**
     * Encoded request body for sen_info.php, built once in onCreate and reused by every
     * reflashdata call.
     */
    String postChar;
    /**
     * Raw sen_info.php response fetched after a successful delete; it is written on a pool thread
     * before connectTo starts the channel and read in onAuthorized, so it is set before the
     * gateway can be sent anything.
     */
    String strjson;
    private SwipeMenuListView mListView;

    /**
     * One JSON object string per sensor, in server order; list positions index into it directly
     * for delete and edit.
     */
    private LinkedList<String> mData;
    private SceneAdapter mAdapterOld;

    /**
     * Position of the row whose swipe started most recently.
     */
    int whichgid;

    boolean whichflag = false;

    /**
     * Replaced in onCreate by the "devicelist" extra, which may be null; its size is shown in
     * tv_count.
     */
    ArrayList<String> list = new ArrayList<String>();

    int count = 0;

    /**
     * Starts as an empty DeviceInfo and is replaced by the server entry whose devno equals gid;
     * its devuser and devpwd are the credentials for the gateway channel.
     */
    DeviceInfo dinfo = new DeviceInfo();

    /**
     * Message codes: 0 shows the loading dialog, 1 hides it and cancels the timeout, 2 and 3
     * report failure or success, 4 rolls back once, 5 and 6 report the rollback result and close,
     * 7 means the gateway login was refused, and 8 reports success and closes. REFRESH, RESEARCH
     * and SETCOUNT have no case. SDK callbacks post here instead of touching views, because this
     * handler runs on the main thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case 0:

                    DialogUtil.instance();

                    // Any dialog still open is dismissed first, so only one loading dialog is on
                    // screen.
                    DialogUtil.dismissDialog();
                    DialogUtil.instance().showLoadingDialog(DeviceList433Activity.this, R.string.commiting);
                    DialogUtil.instance().showDialog();

                    break;

                case 1:

                    // Removing the pending TIMEOUT keeps a late timeout toast from appearing once
                    // the gateway has answered or disconnected.
                    handler.removeMessages(TIMEOUT);
                    DialogUtil.dismissDialog();

                    break;

                case 2:

                    // nowAction picks the wording here and in cases 3 and 8; during a rollback it
                    // is "toAdd", which matches neither branch, so no toast is shown.
                    if (nowAction.equals("toDel")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
                    } else if (nowAction.equals("toEdit")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.edit_device_fail, Toast.LENGTH_SHORT).show();
                    }

                    break;

                case 3:

                    if (nowAction.equals("toDel")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.delete_device_success, Toast.LENGTH_SHORT).show();
                    } else if (nowAction.equals("toEdit")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.edit_device_success, Toast.LENGTH_SHORT).show();
                    }

                    break;

                case 4:
                    // the operation failed on the gateway: undo it once

                    if (HAVEROLLBACK) {
                        // Undo is limited to one attempt: a second failure signal, such as a
                        // disconnect after a refused reply, returns here without a toast or a
                        // second re-add.
                        return;
                    }

                    if (nowAction.equals("toDel")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.nowdelrollback, Toast.LENGTH_SHORT).show();
                    } else if (nowAction.equals("toEdit")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.noweditrollback, Toast.LENGTH_SHORT).show();
                    }

                    // The flag is set before rollbackOperation, so any failure message that
                    // arrives while the re-add runs is ignored.
                    HAVEROLLBACK = true;
                    rollbackOperation();

                    break;

                case 5:

                    Toast.makeText(DeviceList433Activity.this, R.string.nowrollbacksuc, Toast.LENGTH_LONG).show();
                    // Both rollback outcomes, success here and failure in case 6, close the
                    // screen.
                    finish();

                    break;

                case 6:

                    Toast.makeText(DeviceList433Activity.this, R.string.nowrollbackfail, Toast.LENGTH_LONG).show();
                    finish();

                    break;

                case 7:

                    // A refused login means the list never reached the gateway, so the delete
                    // already done on the server is rolled back as for any other gateway failure.
                    handler.sendEmptyMessage(4);
                    Toast.makeText(DeviceList433Activity.this, R.string.wronguserpass, Toast.LENGTH_LONG).show();

                    break;

                case 8:

                    if (nowAction.equals("toDel")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.delete_device_success, Toast.LENGTH_SHORT).show();
                    } else if (nowAction.equals("toEdit")) {
                        Toast.makeText(DeviceList433Activity.this, R.string.edit_device_success, Toast.LENGTH_SHORT).show();
                    }

                    finish();

                    break;

                // Reached only if no reply or disconnect, both of which send 1 and remove this
                // message, arrives within 30000 ms of the push in onAuthorized; it dismisses the
                // dialog without rolling back.
                case TIMEOUT:

                    DialogUtil.dismissDialog();

                    Toast.makeText(DeviceList433Activity.this, R.string.operatetimeout, Toast.LENGTH_LONG).show();

                    break;

                default:
                    break;

            }

        }

    };

    /**
     * Current operation, "toDel" or "toAdd"; the handler uses it to choose toast texts, and
     * rollbackOperation uses it to decide whether to re-add.
     */
    String nowAction = "";

    /**
     * TIMEOUT must differ from the other message codes, or the handler would run the wrong case.
     */
    public final int TIMEOUT = 10;

    /**
     * Set once a rollback starts and never cleared, so each activity instance re-adds at most
     * once.
     */
    private boolean HAVEROLLBACK = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_devicelist433test);

        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.list433device);

        // The SDK is initialised before connectTo can create any GlnkChannel.
        SDKinitUtil.initGlnkSDK();

        initListener();

        Intent mIntent = getIntent();
        gid = mIntent.getStringExtra("gid");

        list = mIntent.getStringArrayListExtra("devicelist");
        whichflag = mIntent.getBooleanExtra("whichfrom", false);

        tv_count = (TextView) findViewById(R.id.device_count);
        if (list != null)
            tv_count.setText(list.size() + "");
        if (list != null)
            Log.v("test", list.toString());
        initui();
        String[] keys = {"gwdevno", "ua"};
        String[] values = {gid, Constants.USER_NAME};
        // Request body {"gwdevno": gid, "ua": user}, encoded and kept in postChar for reflashdata.
        JSONObject obj = JsonGenerator.getInstance().create(keys, values);

        postChar = new String(JsonGenerator.encode_decode.encode(obj.toString().trim()));
        url = Constants.ServerURL + "/sen_info.php";
        mData = new LinkedList<String>();

        // When Constants.listServer is null, onCreate stops here: dinfo stays empty, no title-bar
        // handler is installed and the list view is never added, so reflashdata skips setAdapter
        // because mListView is null.
        if (Constants.listServer == null)
            return;
        // The comparison is case-sensitive; with no match, dinfo stays the empty default and owner
        // is read from it.
        for (int i = 0; i < Constants.listServer.size(); i++) {
            if (gid.equals(Constants.listServer.get(i).getDevno())) {
                dinfo = Constants.listServer.get(i);
                break;
            }

        }
        owner = dinfo.getOwnerflag();

        // Only owner "1" gets the add icon, which opens Device433LearnActivity for this gateway,
        // and a left-button handler that finishes.
        if (dinfo != null)
            if (dinfo.getOwnerflag() != null)
                if (dinfo.getOwnerflag().equals("1")) {
                    titlebar.setRightIncon(R.drawable.add433icon);

                    titlebar.setTitleBarClickListener(new TitleBarHandler() {

                        @Override
                        public void ClickRight() {
                            Intent mIntent = new Intent(DeviceList433Activity.this, Device433LearnActivity.class);
                            mIntent.putExtra("gid", gid);
                            startActivity(mIntent);
                        }

                        @Override
                        public void ClickLeft() {
                            finish();
                        }
                    });
                }

        // The list view is inflated from its own layout and removed from any parent it has,
        // because a view can be added to only one parent, before it goes into the R.id.test
        // container.
        mListView = (SwipeMenuListView) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_listview, null).findViewById(R.id.listView);

        ViewGroup mViewRoot = (ViewGroup) findViewById(R.id.test);
        ViewGroup parent = (ViewGroup) mListView.getParent();
        if (parent != null) {
            parent.removeView(mListView);
        }
        mViewRoot.addView(mListView);
        initswipelistview();


        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                System.out.println("sdfdsfs");


            }
        });

    }

    /**
     * Posts postChar to url on a background thread and rebuilds the list on the main thread in
     * onPostExecute. A null "slist", or the literal "null" in any case, becomes "[]", so the list
     * is cleared and shown empty. Each array element is stored as its JSON string; if parsing
     * fails partway, the elements added before the error stay.
     */
    private void reflashdata() {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = HttpUtil.getInstance().post(params[0], params[1]);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                JsonGenerator.getInstance().device_edit_response(result);

                String slist = JsonGenerator.getInstance().getString(result, "slist");
                if (slist == null || slist.toLowerCase().equals("null")) {
                    slist = "[]";
                }
                // Cleared before parsing, so a refresh replaces the rows instead of appending to
                // them.
                mData.clear();
                try {
                    JSONArray array = new JSONArray(slist);
                    Log.i("", "length = " + array.length());
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject itemJson = (JSONObject) array.opt(i);
                            mData.add(itemJson.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (mData != null) {
                    // A new adapter is built on every refresh over the same mData list.
                    mAdapterOld = new SceneAdapter(DeviceList433Activity.this, mData);
                }
                if (mAdapterOld != null && mListView != null) {
                    mListView.setAdapter(mAdapterOld);
                    mAdapterOld.notifyDataSetChanged();
                }
                if (mAdapterOld != null) {
                    mAdapterOld.notifyDataSetChanged();
                }
            }
        }.execute(url, postChar);
    }

    @Override
    public void onSearchFinish() {
        handler.sendEmptyMessage(REFRESH);
    }

    @Override
    public void onSearched(String devno, String devtype) {
        String strChild = devno;
        // list1 is a HashSet, so a devno reported twice, for example through both onSearched and
        // onSearched2, is kept once.
        list1.add(strChild);
    }

    @Override
    public void onSearched2(String devno, String devtype) {
        list1.add(devno);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Device numbers found by LAN search, without duplicates; cleared on refresh.
     */
    Set<String> list1 = new HashSet<String>();
    int i = 0;
    boolean flag = false;
    private String TAG = "DeviceList433Activity";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop releases the gateway channel, so the channel posts no more callbacks to the handler
        // once the activity is gone.
        stop();
        ExitApplication.getInstance().remove(this);
    }

    private void updateStatus() {

        handler.sendEmptyMessage(SETCOUNT);
    }

    /**
     * Returns the devname of the first server entry whose devno matches gid ignoring case, or gid
     * itself when listServer is null or nothing matches; unlike the lookup in onCreate, "ABC" here
     * matches "abc".
     */
    public String getgidname(String gid) {
        if (Constants.listServer == null)
            return gid;
        int serversize = Constants.listServer.size();
        for (int i = 0; i < serversize; i++) {
            if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno())) {
                return Constants.listServer.get(i).getDevname();
            }
        }
        return gid;

    }

    @Override
    public void onClick(View v) {
        // Clears both lists and count, posts SETCOUNT and RESEARCH, and shows the searching
        // dialog; a separate Handler dismisses it after 3000 ms whatever the results.
        if (v.getId() == R.id.refresh) {
            list1.clear();
            list.clear();
            updateStatus();
            handler.sendEmptyMessage(SETCOUNT);
            count = 0;

            handler.sendEmptyMessage(RESEARCH);
            DialogUtil.instance().showLoadingDialog(this, R.string.searching);
            DialogUtil.instance().showDialog();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    DialogUtil.dismissDialog();
                }
            }, 3000);

        }
    }

    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made in the learn or edit screens once the user
        // returns.
        reflashdata();
    }

    private void initui() {
    }

    @Override
    protected void initListener() {
    }

    /**
     * Gives each row a single swipe button at index 0, which deletes the sensor, and makes a plain
     * row tap open DeviceEdit433Activity with that row's JSON.
     */
    public void initswipelistview() {
        // set creator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(DeviceList433Activity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // set item width
                deleteItem.setWidth(dp2px(80));
                deleteItem.setTitle(R.string.delete);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:

                        // Nothing happens when the server list is empty or the user is not logged
                        // in according to GlnkApplication.HAS_LOGIN.
                        if (Constants.listServer.isEmpty()) {
                            return false;
                        }

                        if (GlnkApplication.HAS_LOGIN) {

                            JSONObject itemJson = JsonGenerator.castStringToJson(mData.get(position));

                            itemJson.optString("senid");

                            // pushflag is normalised: "1" in any case gives "1", and anything
                            // else, a missing field included, gives "0".
                            boolean isguard = "1".equalsIgnoreCase(itemJson.optString("pushflag"));

                            String senid = itemJson.optString("senid");
                            String strname = itemJson.optString("senname");
                            String comname = itemJson.optString("comname");
                            String acode = itemJson.optString("acode");
                            String tcode1 = itemJson.optString("tcode");
                            String pushflag = (isguard) ? "1" : "0";

                            // keep the sensor data so a failed delete can be undone
                            rollbackDelValues[0] = Constants.USER_NAME;
                            // Values follow the order of rollbackDelKeys (ua, gwdevno, comname,
                            // acode, tcode, senname, pushflag), because toAdd pairs the two arrays
                            // by index.
                            rollbackDelValues[1] = gid;
                            rollbackDelValues[2] = comname;
                            rollbackDelValues[3] = acode;
                            rollbackDelValues[4] = tcode1;
                            rollbackDelValues[5] = strname;
                            rollbackDelValues[6] = pushflag;

                            // The rollback values are saved even when permission is denied; only
                            // owners reach the confirmation dialog.
                            if (!"1".equals(owner)) {
                                Toast.makeText(DeviceList433Activity.this, getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                            } else {
                                showCustomDialog(null, getResources().getString(R.string.dialog_delete_device),
                                        DeviceList433Activity.this, senid);
                            }
                        }

                        break;

                }
                return false;
            }
        });

        // set SwipeListener
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
                whichgid = position;
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mData directly, matching the order the adapter was built from.
                String one = mData.get(position);
                Intent intent = new Intent(DeviceList433Activity.this, DeviceEdit433Activity.class);
                intent.putExtra("gid", gid);
                intent.putExtra("json_value433", one);
                DeviceList433Activity.this.startActivity(intent);
            }
        });

    }

    /**
     * Converts dp to pixels using the screen density; for example, 80 dp at density 2.0 gives
     * 160.0, cast to 160, and fractional results are truncated.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Shows a confirmation dialog with desc, and with a visible title only when title is non-null.
     * Touches outside it do not close it, so the user must answer; "yes" calls toDel with the
     * senid captured here and then dismisses the dialog.
     */
    public void showCustomDialog(String title, String desc, Activity activity, final String senid) {
        View convertView = View.inflate(activity, R.layout.custom2_dialog, null);
        ((TextView) convertView.findViewById(R.id.textview)).setText(desc);
        if (title != null) {
            ((TextView) convertView.findViewById(R.id.title)).setText(title);
            convertView.findViewById(R.id.title).setVisibility(View.VISIBLE);
        }
        new AlertDialog.Builder(activity).setView(convertView);
        mCustomDialog = new Dialog(activity, R.style.custom2dialog);
        mCustomDialog.setContentView(convertView);
        mCustomDialog.setCanceledOnTouchOutside(false);
        mCustomDialog.show();
        convertView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toDel(senid);
                mCustomDialog.dismiss();
            }
        });

        convertView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mCustomDialog.dismiss();
            }
        });

    }

    public void dismissCustomDialog() {
        if (mCustomDialog != null)
            mCustomDialog.dismiss();
    }

    /**
     * Sets nowAction and shows the loading dialog, then posts {gwdevno, ua, senid} to
     * sen_devdel.php off the main thread. Only code "1" counts as success; codes 6, 7 and any
     * unlisted code also fail with their own toast, and every failure just hides the dialog. On
     * success, an owner goes on to push the new list to the gateway, while a non-owner gets the
     * success toast and the screen closes.
     */
    private void toDel(String senid) {
        nowAction = "toDel";
        handler.sendEmptyMessage(0);

        String[] keys = {"gwdevno", "ua", "senid"};
        String[] values = {gid, Constants.USER_NAME, senid};
        JSONObject obj = JsonGenerator.getInstance().create(keys, values);
        String postChar = new String(JsonGenerator.encode_decode.encode(obj.toString().trim()));
        final String url = Constants.ServerURL + "/sen_devdel.php";
        final Context mContext = this;
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = HttpUtil.getInstance().post(params[0], params[1]);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                String code = JsonGenerator.getInstance().device_edit_response(result).getErrCode();

                boolean b = false;
                // 1.成功 2.失败（网关操作或数据库操作失败） 4.设备不存在
                switch (code) {
                    case "1":
                        b = true;
                        break;
                    case "2":
                        b = false;
                        Toast.makeText(mContext, R.string.delete_device_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case "4":
                        b = false;
                        Toast.makeText(mContext, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
                        break;
                    case "6":
                        b = false;
                        Toast.makeText(mContext, R.string.already_add, Toast.LENGTH_SHORT).show();
                        break;
                    case "7":
                        b = false;
                        Toast.makeText(mContext, R.string.notgateway, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        b = false;
                        Toast.makeText(mContext, R.string.delete_device_fail_other, Toast.LENGTH_SHORT).show();
                        break;
                }
                if (b) {
                    if (owner != null && owner.equals("1")) {

                        String[] keys = {"gwdevno", "ua"};
                        String[] values = {gid, Constants.USER_NAME};
                        JSONObject obj = JsonGenerator.getInstance().create(keys, values);

                        final String postChar = new String(JsonGenerator.encode_decode.encode(obj.toString().trim()));
                        final String url = Constants.ServerURL + "/sen_info.php";

                        // send the updated sensor list to the gateway
                        MyThreadPool.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                // Both steps run in one pool task: the list fetch blocks until
                                // strjson is set, and only then does connectTo start the channel
                                // whose authorization sends it.
                                strjson = HttpUtil.getInstance().post(url, postChar);
                                connectTo(gid, dinfo.getDevuser(), dinfo.getDevpwd());

                            }
                        });

                    } else {
                        handler.sendEmptyMessage(3);
                        finish();
                    }

                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }.execute(url, postChar);
    }

    /**
     * Replaces settingSource and settingChannel with new ones for gateway gid2 and the stored
     * credentials, turns mode changes off and starts the channel; progress then arrives only
     * through MySettingDataSource callbacks.
     */
    private void connectTo(String gid2, String devuser, String devpwd) {
        System.out.println("connect: " + gid2);
        settingSource = new MySettingDataSource();
        settingChannel = new GlnkChannel(settingSource);
        settingChannel.setMetaData(gid2, devuser, devpwd, 0, 3, 0);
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
     * Only a delete has an undo; for any other nowAction nothing is sent and no 5 or 6 message
     * follows.
     */
    private void rollbackOperation() {
        if (nowAction.equals("toDel")) {
            toAdd();
        }
    }

    /**
     * Re-creates the deleted sensor by posting the saved rollbackDelKeys and rollbackDelValues
     * pairs to sen_devadd.php. nowAction becomes "toAdd" first, so later handler messages show no
     * delete-specific toast. Code "1" sends 5; any other code toasts its reason and sends 6; both
     * close the screen.
     */
    public void toAdd() {
        nowAction = "toAdd";
        handler.sendEmptyMessage(0);

        JSONObject obj = JsonGenerator.getInstance().create(rollbackDelKeys, rollbackDelValues);
        String postChar = new String(JsonGenerator.encode_decode.encode(obj.toString().trim()));
        final String url = Constants.ServerURL + "/sen_devadd.php";
        final Context mContext = this;
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = HttpUtil.getInstance().post(params[0], params[1]);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                String code = JsonGenerator.getInstance().device_edit_response(result).getErrCode();

                boolean b = true;
                switch (code) {
                    case "1":
                        break;
                    case "2":
                        b = false;
                        Toast.makeText(mContext, R.string.add_device_fail, Toast.LENGTH_SHORT).show();
                        break;
                    case "4":
                        b = false;
                        Toast.makeText(mContext, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
                        break;
                    case "6":
                        b = false;
                        Toast.makeText(mContext, R.string.already_add, Toast.LENGTH_SHORT).show();
                        break;
                    case "7":
                        b = false;
                        Toast.makeText(mContext, R.string.notgateway, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        b = false;
                        Toast.makeText(mContext, R.string.add_device_fail_other, Toast.LENGTH_SHORT).show();
                        break;
                }
                if (b) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(6);
                }
            }
        }.execute(url, postChar);
    }

    /**
     * Last state passed to onAuthorized, or -1 before any.
     */
    private int authorized = -1;
    private MySettingDataSource settingSource = null;
    private GlnkChannel settingChannel = null;

    /**
     * Parallel to rollbackDelValues: key i is paired with value i when toAdd builds its request.
     */
    String[] rollbackDelKeys = {"ua", "gwdevno", "comname", "acode", "tcode", "senname", "pushflag"};
    String[] rollbackDelValues = new String[7];

    /**
     * Receives the gateway channel's callbacks and turns them into handler codes: a successful
     * authorization sends the list, a reply or disconnect ends the wait, and failures lead to the
     * single rollback.
     */
    class MySettingDataSource extends DataSourceListener2 {
        /**
         * Request type used to push the sensor list; 0x3f8 is 1016, and onIOCtrl accepts a reply
         * only with type 1017.
         */
        static final int TLV_T_CODE_REQ = 0x3f8;

        public void onConnecting() {
            System.out.println("onConnecting");

        }

        public void onConnected(int cType, String detectedAddress, int detectedPort) {
            String info = "\nonConnected:\n mode: " + cType + ", ip: " + detectedAddress + ", port: " + detectedPort;
            System.out.println(info);

        }

        public void onReConnecting() {

        }

        public void onModeChanged(int cType, String detectedAddress, int detectedPort) {
            String info = "\nonModeChanged:\n mode: " + cType + ", ip: " + detectedAddress + ", port: " + detectedPort;
            System.out.println(info);
        }

        public void onDisconnected(int err) {

            // Every disconnect hides the dialog and cancels the timeout. Only error -2 goes on to
            // success-and-close (8), and only -4110 to rollback (4); other codes leave the delete
            // in place without a toast.
            handler.sendEmptyMessage(1);
            String info = "\nonDisconnected (" + err + ")";
            System.out.println(info);

            if (err == -2) {

                handler.sendEmptyMessage(8);
            }
            if (err == -4110) {
                handler.sendEmptyMessage(4);
            }

        }

        public void onPermision(int shareType) {
        }

        public void onAuthorized(int state) {
            authorized = state;
            String info = "\nonAuthorized: " + state;
            System.out.println(info);

            if (state == 1) {
                // The list is sent as the response JSON plus a trailing NUL byte, encoded with the
                // platform default charset, and TIMEOUT is scheduled 30000 ms later; message 1
                // from a reply or disconnect cancels it.
                settingChannel.sendData(TLV_T_CODE_REQ, (strjson + "\0").getBytes());
                handler.sendMessageDelayed(Message.obtain(handler, TIMEOUT), 30000);
            } else {
                // Any state other than 1 sends code 7, which rolls back.
                handler.sendEmptyMessage(7);
            }

        }

        public void onDataRate(int byteRate) {
        }

        public void onIOCtrl(int type, byte[] data) {

            // Sent first, so the dialog closes and the timeout is cancelled whatever the reply
            // says.
            handler.sendEmptyMessage(1);

            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The first two bytes are read as a little-endian status: bytes 01 00 give rs = 1,
            // while 00 01 give 256. Data shorter than two bytes throws here.
            short rs = buffer.getShort();
            String info = "\nonIOCtrl, type:" + type + ":::::rs:" + rs;
            System.out.println(info);

            // Success needs both type 1017 and status 1; the return keeps a success from also
            // rolling back, and any other reply sends message 4.
            if (type == 1017 && rs == 1) {
                handler.sendEmptyMessage(3);
                finish();
                return;
            }
            handler.sendEmptyMessage(4);
        }

        @Override
        public void onIOCtrlByManu(byte[] data) {
        }

        public void onRecvDevRecVersion(int nDeviceType, int nDevVer) {
        }
    }

}
