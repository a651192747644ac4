/*
 * Connects to a camera device over a GlnkChannel, asks it for its storage cards, lists them and
 * lets the user format one. onCreate resolves the DeviceInfo, then startConnect opens the channel.
 * MyGlnkDataSource starts ChannelAlive's keep-alive loop once authorized, requests the storage
 * list, and in onIOCtrl either fills the adapter or applies a format result. Delayed handler
 * messages act as timeouts: what 3 covers connecting and listing, and what 2 covers a format
 * request. The field position links a format click to its later reply, and onDestroy clears
 * pending messages, the keep-alive loop and the channel.
 */
package com.pritevo.anycam.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.GLNK_DeviceStorageResponset;
import com.pritevo.protocol.TLV_V_FormatStorage_Req;
import com.pritevo.protocol.TLV_V_FormatStorage_Rsp;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * SD卡管理
 *
 */
public class SDcardActivity extends BaseActivity {
    /**
     * Created in startConnect and released in stopConnect; the adapter's format button sends on
     * it, and ChannelAlive receives it once authorization is reported.
     */
    private GlnkChannel mChannel;
    private TitleBarView titlebar;
    private ListView Lv_SD;
    /**
     * Last storage list received from the device; null until the first reply, and the what-3
     * handler branch only acts while it is null or empty.
     */
    private List<GLNK_DeviceStorageResponset.GLNK_DeviceStorageList> DeviceStorageList;
    private SDCardAdapter adapter;
    private DeviceInfo dinfo;
    private String gid;
    private final int TLV_T_GETDEVICESTORAGE_REQ = 0x04c6;//1222
    private final int TLV_T_GETDEVICESTORAGE_RSP = 0x04c7;//1223
    private final int TLV_T_FORMATDEVICESTORAGE_REQ = 0x04c8;//1224
    private final int TLV_T_FORMATDEVICESTORAGE_RSP = 0x04c9;//1225
    private ChannelAlive alive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdcard);
        ExitApplication.getInstance().add(this);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.SDcard);
        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        // An intent extra takes priority; otherwise the device is looked up by exact gid match in
        // the global server list, leaving dinfo null when nothing matches.
        DeviceInfo di  = intent.getParcelableExtra("device");
        if(di == null){
            if(Constants.listServer == null){
                return;
            }
            for (int i = 0; i < Constants.listServer.size(); i++) {
                if(gid.equals(Constants.listServer.get(i).getDevno())){
                    dinfo = Constants.listServer.get(i);
                    break;
                }
            }
        }else{
            dinfo = di;
        }

        Lv_SD =(ListView) findViewById(R.id.lv_sd);
        alive = new ChannelAlive();
        startConnect();
    }

    /**
     * Any previous channel is stopped and released first so only one connection is live; the
     * what-3 message posted 30 seconds later ends the loading state if no storage list has arrived
     * by then.
     */
    private void startConnect() {
        if ( mChannel != null){
            stopConnect();
        }
        mChannel = new GlnkChannel(new MyGlnkDataSource());
        mChannel.setMetaData(dinfo.getDevno(), dinfo.getDevuser(), dinfo.getDevpwd(), 0, 3, 0);
        mChannel.start();
        DialogUtil.instance().showLoadingDialog(this,"");
        handler.sendEmptyMessageDelayed(3, 30 * 1000);
    }

    private void stopConnect() {
        if (mChannel != null) {
            mChannel.stop();
            mChannel.release();
            mChannel = null;
        }
    }

    class MyGlnkDataSource extends DataSourceListener2 {
        @Override
        public void onDisconnected(int errorcode) {
            super.onDisconnected(errorcode);
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onConnected(int netType, String ipstring, int errorcode) {
            super.onConnected(netType, ipstring, errorcode);
        }


        @Override
        public void onAuthorized(int result) {
            DialogUtil.dismissDialog();
            alive.setChannels(mChannel);
            alive.setAliveFalg(true);
            alive.keepAlive();
            handler.removeMessages(3);
            if (result == 1) {
                mChannel.sendData(TLV_T_GETDEVICESTORAGE_REQ, "\0".getBytes());
            } else {
                handler.sendEmptyMessage(3);
            }

        }

        @Override
        public void onIOCtrl(int msgId, byte[] data) {
            // Replies are matched by message id, and both branches touch views only inside
            // runOnUiThread.
            switch (msgId) {
                case TLV_T_GETDEVICESTORAGE_RSP:
                    GLNK_DeviceStorageResponset list = new GLNK_DeviceStorageResponset();
                    list.deserilize(data);
                    DeviceStorageList = list.DeviceStorageList;
                    // A non-empty list hides the no-card hint and binds a fresh adapter around the
                    // same list object, so later edits to its items show after
                    // notifyDataSetChanged.
                    if (DeviceStorageList != null && DeviceStorageList.size() > 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                findViewById(R.id.tv_no_sdcare).setVisibility(View.GONE); //隐藏无SD卡提示
                                adapter = new SDCardAdapter(DeviceStorageList, SDcardActivity.this);
                                Lv_SD.setAdapter(adapter);
                            }
                        });

                    } else if (DeviceStorageList == null || DeviceStorageList.size() == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                findViewById(R.id.tv_no_sdcare).setVisibility(View.VISIBLE); //显示无SD卡提示
                                showToast(R.string.device_no_SDcard);
                            }
                        });
                    }
                    break;
                case TLV_T_FORMATDEVICESTORAGE_RSP:
                    final TLV_V_FormatStorage_Rsp rsp = new TLV_V_FormatStorage_Rsp();
                    rsp.deserialize(data);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Cancelling what 2 stops the 30-second format timeout from also
                            // showing a timeout toast after this reply.
                            handler.removeMessages(2); // 格式化成功或失败以后，移除操作异常的消息
                            DialogUtil.dismissDialog();
                            // Result 1 is success, 0 is failure, and any other value is reported
                            // as no permission; on success the row chosen by the last format click
                            // is shown as empty by setting its remaining capacity to the full
                            // capacity.
                            if (rsp.resuslt == 1) {
                                GLNK_DeviceStorageResponset.GLNK_DeviceStorageList s = DeviceStorageList.get(position);
                                s.StorageCapRemain = s.StorageCap;
                                showToast(R.string.SD_format_success);
                                adapter.notifyDataSetChanged();
                            } else if (rsp.resuslt == 0) {
                                showToast(R.string.format_failed);
                            } else {
                                showToast(R.string.no_permission);
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public void onPermision(int arg0) {
        }

        public void onRecvDevRecVersion(int arg0, int arg1) {
        }
    }

    /**
     * Sends a keep-alive request on the channel every 10 seconds from a pool thread while
     * aliveFlag is set.
     */
    class ChannelAlive {
        /**
         * volatile so that a false written on the UI thread in onDestroy is seen by the pool
         * thread's loop.
         */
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
                    // The flag and channel are checked only around each 10-second sleep, so after
                    // onDestroy the loop can wait up to one more sleep before it exits; any
                    // exception ends the loop, closes the dialog and clears the format timeout.
                    while (aliveFlag) {
                        try {
                            Thread.sleep(10 * 1000);
                            if (channels == null) {
                                break;
                            }
                            channels.keepliveReq();
                        } catch (Exception e) {
                            aliveFlag = false;
                            DialogUtil.dismissDialog();
                            handler.removeMessages(2);
                        }
                    }
                }
            });

        }

    }

    /**
     * Index of the row whose format button was pressed last; the format reply updates this row, so
     * a second click before the reply changes which row gets updated.
     */
    int position;

    class SDCardAdapter extends BaseAdapter {
        List<GLNK_DeviceStorageResponset.GLNK_DeviceStorageList> DeviceStorageList;
        Context context;

        public SDCardAdapter(List<GLNK_DeviceStorageResponset.GLNK_DeviceStorageList> DeviceStorageList, Context context) {
            this.DeviceStorageList = DeviceStorageList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return DeviceStorageList.size();
        }

        @Override
        public Object getItem(int position) {
            return DeviceStorageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder, which stores itself as the view's tag when it is
         * created, so getTag on a reused view returns it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.item_sd, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GLNK_DeviceStorageResponset.GLNK_DeviceStorageList deviceStorage = DeviceStorageList.get(position);
            holder.tv_title.setText(context.getString(R.string.SDcard) + deviceStorage.StorageID);
            DecimalFormat df = new DecimalFormat("#.00");
            String capacityRemain = getDouble2(deviceStorage.StorageCapRemain, df) + "Gb";
            String SDCapacity = getDouble2(deviceStorage.StorageCap, df) + "Gb";

            holder.tv_content.setText(getString(R.string.SD_capacity, capacityRemain, SDCapacity));

            // Progress is the used share in percent, truncated: capacity 30720 and remaining 10240
            // give 20480 / 30720 * 100 = 66.6, shown as 66; a capacity of 0 gives NaN, which the
            // int cast turns into 0.
            double used = deviceStorage.StorageCap-deviceStorage.StorageCapRemain;
            double all = deviceStorage.StorageCap;
            holder.progressBar.setProgress((int) ((used / all) * 100));

            holder.bt_format.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click shows a loading dialog, records the row, sends the format request
                    // with that card's StorageID and arms a 30-second what-2 timeout that the
                    // reply cancels.
                    DialogUtil.instance().showLoadingDialog(context,"");
                    TLV_V_FormatStorage_Req format = new TLV_V_FormatStorage_Req();
                    format.StorageID = deviceStorage.StorageID;
                    SDcardActivity.this.position = position;
                    mChannel.sendData(TLV_T_FORMATDEVICESTORAGE_REQ, format.seriealize());
                    handler.sendEmptyMessageDelayed(2, 30 * 1000);
                }
            });

            return convertView;
        }

        /**
         * Divides the raw value by 1024 and formats it with two fixed decimals and an optional
         * integer part: 30720 gives "30.00", while 512 gives ".50".
         */
        private String getDouble2(int num, DecimalFormat df) {
            return df.format((double) num / 1024);
        }

        class ViewHolder {
            TextView tv_title, tv_content;
            Button bt_format;
            ProgressBar progressBar;

            public ViewHolder(View v) {
                tv_title = (TextView) v.findViewById(R.id.tv_SD_title);
                tv_content = (TextView) v.findViewById(R.id.tv_SD_capacity);
                bt_format = (Button) v.findViewById(R.id.bt_SD);
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                v.setTag(this);
            }
        }
    }

    /**
     * Timeout and fallback messages, handled on the looper of the thread that constructs the
     * activity: what 2 ends a format attempt with a timeout toast, and what 3 shows the no-card
     * hint only if no storage list has been loaded.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    DialogUtil.dismissDialog();
                    showToast(R.string.operatetimeout);
                    break;

                case 3:
                    if (DeviceStorageList == null || DeviceStorageList.size() == 0) {
                        DialogUtil.dismissDialog();
                        findViewById(R.id.tv_no_sdcare).setVisibility(View.VISIBLE); //没有SD卡时显示提示
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initListener() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping all pending messages keeps delayed timeouts from touching views after
        // destruction; the keep-alive loop is then told to stop before the channel is released.
        handler.removeCallbacksAndMessages(null);
        if (alive != null) {
            alive.setAliveFalg(false);
            alive.setChannels(null);
        }
        stopConnect();
    }

}
