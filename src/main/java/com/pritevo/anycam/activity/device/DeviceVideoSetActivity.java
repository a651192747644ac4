/*
 * Reads a camera's image settings over a Glnk channel, lets the user flip the horizontal and
 * vertical rotation switches, and writes the settings back. Each connectTo opens a fresh channel.
 * Once it is authorized, onAuthorized sends a read request (1038) while connectFlag is true, or a
 * write of vInfo (1036) after save has cleared it. onIOCtrl handles a 1039 reply by parsing it
 * into vInfo and syncing the switches, and a 1037 reply by reporting success and closing. Delayed
 * GETDATA and SENDORDER messages serve as 30-second timeouts, and the matching reply cancels each
 * one.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.VideoInfo;
import com.pritevo.anycam.api.network.JsonGenerator_setting;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *
 * 视频设置 画质
 */
public class DeviceVideoSetActivity extends Activity implements View.OnClickListener, TitleBarHandler {



    /**
     * Each switch is a pair of layouts of which only one is visible at a time: the right one means
     * the rotation is on, the left one means it is off.
     */
    private RelativeLayout left_RL, right_RL;
    private RelativeLayout left2_RL, right2_RL;


   private TitleBarView titleBar;
    private GlnkChannel channel = null;
    private MyDataSourcListener myDataSoureListener;
    private String user, password, gid;
    private VideoInfo vInfo = null;
    /**
     * True while the screen is editable and the title button reads save. It is set false when a
     * write is sent, and onClick ignores taps while it is false.
     */
    private boolean rightFlag = true;
    /**
     * Chooses what onAuthorized sends: true for the initial read, and false after save so that the
     * reconnect writes vInfo instead.
     */
    private boolean connectFlag = true;
    private final int GETDATA = 1;
    private final int SENDORDER = 2;
    /**
     * Timeout in milliseconds for both the read and the write, so 30 seconds each.
     */
    private final int delayMillis = 30000;
    /**
     * Stays true until the read times out. ClickRight uses it to tell "still loading" from "failed
     * to load" when vInfo is null.
     */
    private boolean EDITFLAG = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.activity_devicevideo_set);
        // 初始化SDK
        SDKinitUtil.initGlnkSDK();
        // initView must run before initData, because initData sets the title on titleBar and shows
        // a dialog.
        initView();
        initData();
        listener();
    }

    private void initView() {
        left_RL = (RelativeLayout) findViewById(R.id.left_layout);
        right_RL = (RelativeLayout) findViewById(R.id.right_layout);
        left2_RL = (RelativeLayout) findViewById(R.id.left_layout1);
        right2_RL = (RelativeLayout) findViewById(R.id.right_layout2);

        titleBar = ((TitleBarView) findViewById(R.id.titlebar));
        titleBar.setRightText(getString(R.string.save_));
        titleBar.setTitleBarClickListener(this);

    }

    private void initData() {
        titleBar.setTitle(getResources().getString(R.string.imagesetting));
        Intent intent = getIntent();
        gid = intent.getStringExtra("gid");
        user = intent.getStringExtra("user");
        password = intent.getStringExtra("pswd");
        EDITFLAG = true;
        connectTo(gid, user, password);
        DialogUtil.instance().showLoadingDialog(this, getString(R.string.loading1));
        // If no 1039 reply arrives within delayMillis, GETDATA fires and ends the loading state.
        handler.sendEmptyMessageDelayed(GETDATA,delayMillis);
    }

    private void listener() {
        left_RL.setOnClickListener(this);
        right_RL.setOnClickListener(this);
        left2_RL.setOnClickListener(this);
        right2_RL.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                // Taps are ignored until the settings have been read into vInfo. Flipping here
                // only changes vInfo, which reaches the device when the user presses save.
                if (rightFlag && vInfo != null) {
                    left_RL.setVisibility(View.GONE);
                    right_RL.setVisibility(View.VISIBLE);
                    vInfo.setHorizontalRotation(true);
                }

                break;
            case R.id.right_layout:
                if (rightFlag && vInfo != null) {
                    right_RL.setVisibility(View.GONE);
                    left_RL.setVisibility(View.VISIBLE);
                    vInfo.setHorizontalRotation(false);
                }
                break;
            case R.id.left_layout1:
                if (rightFlag && vInfo != null) {
                    left2_RL.setVisibility(View.GONE);
                    right2_RL.setVisibility(View.VISIBLE);
                    vInfo.setVerticalRotation(true);

                }
                break;
            case R.id.right_layout2:
                if (rightFlag && vInfo != null) {
                    vInfo.setVerticalRotation(false);
                    right2_RL.setVisibility(View.GONE);
                    left2_RL.setVisibility(View.VISIBLE);

                }
                break;


            default:
                break;
        }
    }

    @Override
    public void ClickLeft() {
        finish();
    }

    @Override
    public void ClickRight() {

        // When a save has already been sent (rightFlag false), pressing the button again only
        // reopens editing and does not contact the device.
        if (!rightFlag && vInfo != null) {
            rightFlag = true;
            titleBar.setRightText(getString(R.string.save_));
        } else if (rightFlag && vInfo != null) {
            // Save restarts the channel with connectFlag false so that onAuthorized writes the
            // current vInfo, and arms SENDORDER as the write timeout.
            showDialog();
            rightFlag = false;
            titleBar.setRightText(getString(R.string.edit));
            connectFlag = false;
            connectTo(gid, user, password);
            handler.sendEmptyMessageDelayed(SENDORDER,delayMillis);
        } else {
            if (EDITFLAG) {
                Toast.makeText(DeviceVideoSetActivity.this, getResources().getString(R.string.loading1), Toast.LENGTH_SHORT).show();
            }
            if (!EDITFLAG) {
                Toast.makeText(DeviceVideoSetActivity.this, getResources().getString(R.string.obtain_data_fail), Toast.LENGTH_SHORT).show();
            }

        }

    }

    private void connectTo(String gid, String user, String password) {
        // Any previous channel is stopped and released first, so at most one channel is open at a
        // time.
        stop();
        myDataSoureListener = new MyDataSourcListener();
        channel = new GlnkChannel(myDataSoureListener);
        channel.setMetaData(gid, user, password, 0, 3, 0);
        channel.start();
    }

    private void stop() {
        if (channel != null) {
            channel.stop();
            channel.release();
            channel = null;
        }
    }

    class MyDataSourcListener extends DataSourceListener2 {
        @Override
        public void onPermision(int permision) {
        }

        @Override
        public void onDisconnected(int errcode) {
            super.onDisconnected(errcode);
        }

        @Override
        public void onAuthorized(int result) {
            super.onAuthorized(result);
            // The channel is copied to a local because connectTo or stop may replace or null the
            // field while the worker thread runs. sendData itself runs off the callback thread.
            final GlnkChannel ch = channel;
            if (ch == null) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (connectFlag) {
                        ch.sendData(1038,
                                JsonGenerator_setting.getInstance().getVideoPhotoJson(gid, "1038").getBytes());

                    } else {
                        ch.sendData(1036,
                                JsonGenerator_setting.getInstance().setVideoPhotoJson(gid, vInfo).getBytes());
                    }

                }
            }).start();
        }

        @Override
        public void onIOCtrl(int type, byte[] data) {
            super.onIOCtrl(type, data);
            if (type == 1039) {
                // The reply payload is decoded with decode3, using a key built from the fixed
                // prefix plus this device's gid. A null result is dropped without any message.
                String jsonString = new RC4_Base64_encode_decode().decode3(new String(data), "GLOPT" + gid);
                if (jsonString != null) {
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        // getBoolean throws JSONException when ReSuc is absent, which lands in the
                        // catch. A false value leaves the timeout armed, so GETDATA still fires.
                        if (json.getBoolean("ReSuc")) {
                            handler.removeMessages(GETDATA);
                            JSONObject vObject = json.getJSONObject("ImageGetOpt");
                            // vInfo is set on the callback thread; the switches are then updated
                            // and the dialog closed on the UI thread.
                            vInfo = anaJson(vObject);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    openButton(vInfo);
                                    DialogUtil.dismissDialog();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            // Any 1037 reply is taken as success without reading its payload. The write timeout is
            // cancelled and the screen closes.
            if (type == 1037) {
                handler.removeMessages(SENDORDER);
                runOnMainThread(R.string.config_sucess);
                finish();
            }
        }

        public void onRecvDevRecVersion(int ipRecVer, int dialRecVer) {

        }
    }

    /**
     * Missing keys fall back to optInt 0, optBoolean false and optString empty string, so a
     * partial object still yields a complete VideoInfo.
     */
    public VideoInfo anaJson(JSONObject json) {
        VideoInfo vInfo = new VideoInfo();
        vInfo.setColor(json.optInt("Color"));
        vInfo.setContrast(json.optInt("Contrast"));
        Log.v("boshu",json.optBoolean("HorizontalRotation")+"?boolean");
        vInfo.setHorizontalRotation(json.optBoolean("HorizontalRotation"));
        vInfo.setInfrared(json.optString("Infrared"));
        vInfo.setLightness(json.optInt("Lightness"));
        vInfo.setSaturation(json.optInt("Saturation"));
        vInfo.setSceneMode(json.optString("SceneMode"));
        vInfo.setVerticalRotation(json.optBoolean("VerticalRotation"));
        return vInfo;

    }


    /**
     * true shows the right (on) layout and hides the left; false does the reverse, matching what
     * onClick does.
     */
    public void setHorizonVisible(boolean flag) {
        if (flag) {
            left_RL.setVisibility(View.GONE);
            right_RL.setVisibility(View.VISIBLE);
        } else {
            right_RL.setVisibility(View.GONE);
            left_RL.setVisibility(View.VISIBLE);
        }

    }

    public void setVerticalVisible(boolean flag) {
        if (flag) {
            left2_RL.setVisibility(View.GONE);
            right2_RL.setVisibility(View.VISIBLE);
        } else {
            right2_RL.setVisibility(View.GONE);
            left2_RL.setVisibility(View.VISIBLE);
        }

    }

    public void openButton(VideoInfo info) {
        setHorizonVisible(info.isHorizontalRotation());
        setVerticalVisible(info.isVerticalRotation());

    }

    public void showDialog() {
        DialogUtil.instance().showLoadingDialog(this, R.string.configing);
        DialogUtil.instance().showDialog();

    }


    /**
     * <p>
     * <b>说明:</b>延时toast
     * </p>
     */
    private void DelayToast() {
        // Stopping the channel here means a reply that arrives after the timeout is not processed.
        stop();
        Toast.makeText(this, getResources().getString(R.string.operatetimeout), Toast.LENGTH_SHORT).show();
    }

    /**
     * Dismisses the dialog and shows the string resource on the UI thread, because it is called
     * from the channel callback thread.
     */
    private void runOnMainThread(final int showText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (DialogUtil.instance() != null) {
                    DialogUtil.dismissDialog();
                    Toast.makeText(DeviceVideoSetActivity.this, getResources().getString(showText), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending timeouts are removed before the channel stops, so none can fire on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        stop();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETDATA:
                    // Clearing EDITFLAG switches ClickRight's message from loading to fetch
                    // failed. vInfo stays null, so editing stays blocked.
                    EDITFLAG = false;
                    DialogUtil.dismissDialog();
                    DelayToast();
                    break;
                case SENDORDER:
                    // On a write timeout rightFlag stays false, so the next button press reopens
                    // editing.
                    DelayToast();
                    if (DialogUtil.instance() != null) {
                        DialogUtil.dismissDialog();
                    }
                    break;

            }
        }
    };
}
