/*
 * Lets the user pick how to add a device: the AP button opens DeviceAddDanPinApActivity and the
 * other opens SmartConfigNetworkActivity, and each then registers this screen with ReturnMainPage.
 * The "or" label and sound-wave button are hidden, and the title bar's left button finishes the
 * screen.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pritevo.anycam.R;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.views.TitleBarView;

/**
 * 添加设备页面
 */
public class DeviceSmartAdd extends Activity {
    private TitleBarView titlebar;
    private Button ap_BT; // 一体机
    private Button smark_BT; // 一键联网
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_ap_or_sv_or_smark);
        initView();
    }

    public void initView() {
    	// Only the two remaining buttons get listeners; the hidden sound-wave button gets none.
    	findViewById(R.id.or).setVisibility(android.view.View.GONE);
    	findViewById(R.id.sound_wave_bt).setVisibility(android.view.View.GONE);
    	ap_BT = (Button) findViewById(R.id.ap_bt);
        smark_BT = (Button)findViewById(R.id.smark_bt) ;

        ap_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                 
                //跳转一体机模式
                startActivity(new Intent(DeviceSmartAdd.this, DeviceAddDanPinApActivity.class));
                // Called on every tap, after the next screen has been started.
                ReturnMainPage.getInstance().addActivity(DeviceSmartAdd.this);
            }
        });

        smark_BT.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
        		Intent intent = new Intent(DeviceSmartAdd.this, SmartConfigNetworkActivity.class) ;
        		startActivity(intent);
        		ReturnMainPage.getInstance().addActivity(DeviceSmartAdd.this);
            	
            }
        });
        // The title bar's right button does nothing and its left button finishes this screen.
        titlebar=(TitleBarView)findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.setnet);
        titlebar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {

            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	finish();
    }
}
