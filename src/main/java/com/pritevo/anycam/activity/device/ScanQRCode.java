/*
 * Scans QR codes with the back camera through a ZBarView and hands a new device id back to the
 * caller. The first non-empty result is locked in by isGetReult. If the id already appears in
 * Constants.listServer, compared without case, a dialog is shown and dismissing it re-enables
 * scanning; otherwise the camera stops and the id is returned as the "scanresult" extra with
 * RESULT_OK. The camera starts in onStart, detection restarts in onResume, and the camera stops in
 * onStop.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.ExitApplication;

import java.lang.reflect.Field;

/**
 * 二维码扫描类
 *
 */
public class ScanQRCode extends Activity implements QRCodeView.Delegate {
    private ZBarView mZxingview;
    /**
     * Set on the first accepted result so that repeated decoder callbacks are ignored; only the
     * already-added dialog resets it.
     */
    private boolean isGetReult;
    private String gid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        setContentView(R.layout.layout_capture);
        initView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏

    }

    @Override
    public void onStart() {
        super.onStart();
        mZxingview.startCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        mZxingview.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    public void onResume() {
        super.onResume();
        mZxingview.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    public void onStop() {
        mZxingview.stopCamera();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mZxingview.onDestroy(); // 销毁二维码扫描控件
        super.onDestroy();
    }

    /**
     * Returns false when the global list is null or empty; otherwise it returns true on the first
     * case-insensitive device number match.
     */
    public boolean gidHaveAdded(String gid) {
        if(Constants.listServer == null){
            return false;
        }
        int size = Constants.listServer.size();
        for (int i = 0; i < size; i++) {
            String ids = Constants.listServer.get(i).getDevno();
            if (gid.equalsIgnoreCase(ids)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Reads the platform's hidden status_bar_height dimension id by reflection and resolves it to
     * pixels; any failure is logged and yields 0.
     */
    private int getStatusBarHeight() {
        int x = 0, statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


    private void initView() {
        mZxingview = (ZBarView) findViewById(R.id.zxingview);
        mZxingview.setDelegate(this);
        mZxingview.changeToScanQRCodeStyle();
        // Limits decoding to two-dimensional codes, with null passed as the hint map.
        mZxingview.setType(BarcodeType.TWO_DIMENSION, null);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Empty results are dropped without setting the flag, so scanning simply continues.
        if (!TextUtils.isEmpty(result)) {
            if (isGetReult) {
                return;
            }
            isGetReult = true;
            gid = result;

            if (gidHaveAdded(result)) { // 设备已经存在
                runOnUiThread(new Runnable() {
                    public void run() {
                        new DialogAllCueUtils(ScanQRCode.this, getString(R.string.device_exists2), new DialogAllCueUtils.onSureListener() {
                            @Override
                            public void showDialogSure(Dialog dialog) {
                                dialog.dismiss();
                                isGetReult = false;
                            }
                        }).showDialog();
                    }
                });
            } else {
                // The flag stays set on this path, so any later callback is ignored while the id
                // is returned and the activity finishes.
                mZxingview.stopCamera();
                // 将值带回设备列表页面
                Intent intent = new Intent();
                intent.putExtra("scanresult", result);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
    }
}
