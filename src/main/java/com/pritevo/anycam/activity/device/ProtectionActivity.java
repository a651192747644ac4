/*
 * Shows a device's motion-detection and recording options, sends each change back to the device,
 * and can sync the device clock to the phone, all over one GlnkChannel. onCreate reads the gid,
 * user and pswd extras, disables every control and connects. onAuthorized requests the options,
 * and the get response fills mdo and vro and enables the controls. Each control listener edits the
 * first list entry of mdo or vro and sends the whole option set again. onStop releases the channel
 * and onRestart opens a new one, so authorization and the options fetch run again.
 */
package com.pritevo.anycam.activity.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.setting.MotionDetectOpt;
import com.pritevo.anycam.api.bean.setting.TLV_T_TIMESYNRSP;
import com.pritevo.anycam.api.bean.setting.VideoRecordOpt;
import com.pritevo.anycam.api.bean.setting._TLV_V_TIMESYNREQ;
import com.pritevo.anycam.api.network.JsonGenerator_setting;
import com.pritevo.anycam.handle.DelayCallback;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ProtectionActivity extends BaseActivity implements View.OnClickListener{
	private GlnkChannel settingChannel = null;
	private MySettingDataSource settingSource = null;
	private int authorized = -1;
	/**
	 * Message types on the channel, in request/response pairs; the time-sync request value is also
	 * passed as a literal 0x03EF in showdialog.
	 */
	final int 
	TLV_T_SET_OPT_REQ = 0x03fc, 
	TLV_T_SET_OPT_RSP = 0x03fd,
	TLV_T_GET_OPT_REQ = 0x03fe,
	TLV_T_GET_OPT_RSP = 0x03ff,
	TLV_T_TIMESYNREQ=0x03ef,
	TLV_T_TIMESYNRSP_2 = 0x03f0;
	String gid;
	String user;
	String passwd;
	/**
	 * Null until the get response is parsed; every control listener returns early while its object
	 * is null, so nothing is sent before the device has answered.
	 */
	MotionDetectOpt mdo;
	VideoRecordOpt vro;
	//控件
	TitleBarView titleBar;
	CheckBox takepic,reco;
	ToggleButton tb_detect,tb_record;
	RadioGroup magroud;
	RadioButton main_Radio,secord_Radio;
	Button sync;
	/**
	 * Message codes for handler, which turns time-sync events into a loading dialog or result
	 * toasts.
	 */
	private final int SYNC_SUC=0X1b;
	private final int SYNC_FAIL=0X1c;
	private final int SYNC=0X1d;
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Shows the syncing dialog; if no sync response has dismissed it within 5 seconds, the
			// dialog is closed and failure is reported.
			case SYNC:
				
				DialogUtil.instance().showLoadingDialog(ProtectionActivity.this,R.string.syncing);
				DialogUtil.instance().showDialog();
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(DialogUtil.instance().getIsShowing()){
							DialogUtil.dismissDialog();
							handler.sendEmptyMessage(SYNC_FAIL);
						}
					}
				}, 1000*5);
				break;
			case SYNC_FAIL:
				Toast.makeText(getApplicationContext(),R.string.sync_fail,Toast.LENGTH_SHORT).show();
				break;
			case SYNC_SUC:
				Toast.makeText(getApplicationContext(),R.string.sync_success,Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_protection);
		SDKinitUtil.initGlnkSDK();
		
		Intent intent=getIntent();
		gid=intent.getStringExtra("gid");
		user=intent.getStringExtra("user");
		passwd=intent.getStringExtra("pswd");
		titleBar=(TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(getResources().getString(R.string.protection));
		takepic=(CheckBox) findViewById(R.id.takepic);
		reco=(CheckBox) findViewById(R.id.reco);
		// Controls stay disabled until the options arrive; the sub-options are then enabled only
		// while their main toggle is on.
		takepic.setEnabled(false);
		reco.setEnabled(false);
		tb_detect=(ToggleButton) findViewById(R.id.togglebutton_motion);
		tb_detect.setEnabled(false);
		// onIOCtrl assigns mdo before it sets the toggles, so a state change made there also
		// reaches these listeners and sends the received values straight back. CompoundButton does
		// not notify when the state is unchanged, so setChecked(open) here does not loop.
		tb_detect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean open) {
				//修改checked时 需要判断是否 obtain data，若没有，设备返回数据为null  newpointobject null 解析就会
				if(mdo==null){
					return;
				}
				tb_detect.setChecked(open);
				mdo.getMotionDetectList().get(0).setChannelOpen(open);
				String str=JsonGenerator_setting.getInstance().setMotionDetectJsonStr(mdo,gid);
				settingChannel.sendData(TLV_T_SET_OPT_REQ, str.getBytes());
				//当开关关闭时 拍照和录像开关不可用
				if(open){
					takepic.setEnabled(true);
					reco.setEnabled(true);
				}else{
					takepic.setEnabled(false);
					reco.setEnabled(false);
				}
			}
		});
		takepic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean open) {
				if(mdo==null){
					return;
				}
				mdo.getMotionDetectList().get(0).setLocalPhoto(open);
				String str=JsonGenerator_setting.getInstance().setMotionDetectJsonStr(mdo,gid);
				settingChannel.sendData(TLV_T_SET_OPT_REQ, str.getBytes());
			}
		});
		reco.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean open) {
				if(mdo==null){
					return;
				}
				mdo.getMotionDetectList().get(0).setLocalVideo(open);
				String str=JsonGenerator_setting.getInstance().setMotionDetectJsonStr(mdo,gid);
				settingChannel.sendData(TLV_T_SET_OPT_REQ, str.getBytes());
			}
		});
		
		tb_record=(ToggleButton) findViewById(R.id.togglebutton_record);
		magroud=(RadioGroup) findViewById(R.id.magroup);
		main_Radio=(RadioButton) findViewById(R.id.mainma);
		secord_Radio=(RadioButton) findViewById(R.id.secordma);
		main_Radio.setEnabled(false);
		secord_Radio.setEnabled(false);
		tb_record.setEnabled(false);
		tb_record.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean open) {
				if(vro==null){
					return;
				}
				if(vro.getVideoRecordList()==null){
					return;
				}
				tb_record.setChecked(open);
				vro.getVideoRecordList().get(0).setChannelOpen(open);
				String str=JsonGenerator_setting.getInstance().setVideoRecordJsonStr(vro,gid);
				settingChannel.sendData(TLV_T_SET_OPT_REQ, str.getBytes());
				if(open){
					magroud.setEnabled(true);
					main_Radio.setEnabled(true);
					secord_Radio.setEnabled(true);
				}else{
					magroud.setEnabled(false);
					main_Radio.setEnabled(false);
					secord_Radio.setEnabled(false);
				}
			}
		});
		// The main radio sets stream level 0 and the secondary radio sets 1; any other id leaves
		// the level as it is but still sends the options.
		magroud.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if(vro==null){
					return;
				}
				if(vro.getVideoRecordList()==null){
					return;
				}
				if(arg1==main_Radio.getId()){
					vro.getVideoRecordList().get(0).setStreamLv1(0);
				}else if(arg1==secord_Radio.getId()){
					vro.getVideoRecordList().get(0).setStreamLv1(1);
				}
				String str=JsonGenerator_setting.getInstance().setVideoRecordJsonStr(vro,gid);
				settingChannel.sendData(TLV_T_SET_OPT_REQ, str.getBytes());
			}
		});
		
		sync=(Button) findViewById(R.id.sync);
		sync.setOnClickListener(this);
		sync.setEnabled(false);
		
		// Connecting comes last, after all listeners exist, because responses update these
		// controls.
		connectTo(gid, user, passwd);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sync:
			showdialog();
			break;
		}
	}
	/**
	 * Each call builds a new data source and a new channel; the earlier channel must already have
	 * been released by stop.
	 */
	private void connectTo(String did, String user, String password) {
		System.out.println("connect: " + did);

		settingSource = new MySettingDataSource();

		settingChannel = new GlnkChannel(settingSource);

		settingChannel.setMetaData(did, user, password, 0, 3, 0);
		settingChannel.start();
	}
	/**
	 * stop nulls the channel, so the second call from onStop followed by onDestroy does nothing.
	 */
	private void stop() {	
		if (null != settingChannel) {
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
	}
	@Override
	protected void onRestart() {
		connectTo(gid, user, passwd);
		super.onRestart();
	}

	@Override
	protected void onStop() {
		stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		stop();
		super.onDestroy();
		ExitApplication.getInstance().remove(this);
	}
	class MySettingDataSource extends DataSourceListener2 {

		@Override
		public void onConnecting() {

		}

		@Override
		public void onReConnecting() {

		}

		@Override
		public void onConnected(int srvType, String servInfo, int servPort) {

		}

		@Override
		public void onDisconnected(int errorType) {

		}

		@Override
		public void onDataRate(int rate) {

		}

		@Override
		public void onPermision(int permision) {

		}

		@Override
		public void onAuthorized(final int auth) {
			// The device is asked for the options, and a loading dialog shows. If the get response
			// has not dismissed that dialog after 5 seconds, it is closed on the UI thread with a
			// failure toast.
			authorized = auth;
			settingChannel.sendData(TLV_T_GET_OPT_REQ, JsonGenerator_setting.getInstance().getmotionJsonStr(gid).getBytes());
			DialogUtil.instance().showLoadingDialog(ProtectionActivity.this, R.string.obtain_data);
			DialogUtil.instance().showDialog();
			Delayed(1000*5, new DelayCallback() {
				
				@Override
				public void EndOfDelay() {
					ProtectionActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(DialogUtil.instance().getIsShowing()){
								DialogUtil.dismissDialog();
								Toast.makeText(getApplicationContext(),R.string.obtain_data_fail,Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}
		

		@Override
		public void onModeChanged(int mode, String ip, int port) {

		}

		@Override
		public void onIOCtrl(int msgType, byte[] msgContent) {
			switch (msgType) {
		
			// Both option sets are parsed from the same payload, and the widgets are changed
			// through runOnUiThread. Sync is enabled only when recording options were parsed.
			case TLV_T_GET_OPT_RSP:
					DialogUtil.dismissDialog();
					mdo=JsonGenerator_setting.getInstance().getMotionDetectOpt(msgContent, gid);
					vro=JsonGenerator_setting.getInstance().getVideoRecordOpt(msgContent, gid);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(mdo!=null){
								boolean md=mdo.getMotionDetectList().get(0).isChannelOpen();
								tb_detect.setEnabled(true);
								tb_detect.setChecked(md);
								boolean mp=mdo.getMotionDetectList().get(0).isLocalPhoto();
								boolean mr=mdo.getMotionDetectList().get(0).isLocalVideo();
								takepic.setChecked(mp);
								reco.setChecked(mr);
								
							}
							if(vro!=null){
								boolean rd=vro.getVideoRecordList().get(0).isChannelOpen();
								tb_record.setEnabled(true);
								tb_record.setChecked(rd);
								// Any nonzero stream level selects the secondary radio, and 0
								// selects the main radio.
								if(vro.getVideoRecordList().get(0).getStreamLv1()!=0){
									secord_Radio.setChecked(true);
								}else{
									main_Radio.setChecked(true);
								}
								sync.setEnabled(true);
							}
						}
					});
					break;	
				case TLV_T_SET_OPT_RSP:
					// The set response is decoded with key "GLOPT"+gid and only logged; it does
					// not change the UI.
					RC4_Base64_encode_decode base64=new  RC4_Base64_encode_decode();
					String deycode=base64.decode3(new String(msgContent),"GLOPT"+gid);
					Log.v("test","set_rsp:"+deycode);		
					break;
				// If deserialization fails, failure is reported. Otherwise result 1 means success
				// and any other value means failure. Both paths close the dialog first.
				case TLV_T_TIMESYNRSP_2:
					TLV_T_TIMESYNRSP sync_deser = null;
					try {
						sync_deser = TLV_T_TIMESYNRSP.deserialize(msgContent, 0);
					} catch (IOException e) {
						e.printStackTrace();
						DialogUtil.dismissDialog();
						handler.sendEmptyMessage(SYNC_FAIL);
						break;
					}
					DialogUtil.dismissDialog();
					if(sync_deser.result==1){
						handler.sendEmptyMessage(SYNC_SUC);
					}else{
						handler.sendEmptyMessage(SYNC_FAIL);
					}
					Log.v("test","i am the sync result:"+(int)sync_deser.result);
					break;
					
			}
			// Every message type, handled or not, is passed on to the base listener.
			super.onIOCtrl(msgType, msgContent);
		}

		@Override
		public void onIOCtrlByManu(byte[] arg0) {
			String ret=new String(arg0);
		}

	    public void onRecvDevRecVersion(int nDevType, int nRecVersion) {

	    }

	}
	
	/**
	 * After the user confirms, a time-sync request is built and sent. istwelve is 0 when the phone
	 * uses 24-hour format and 1 otherwise. zone is the raw offset in seconds, for example 28800
	 * for UTC+8. dst is set to the daylight saving amount in seconds only while daylight time is
	 * in effect.
	 */
	public void showdialog(){
		new AlertDialog.Builder(this).setTitle(R.string.dialog_system_tip).setMessage(R.string.dialog_sync_time).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				_TLV_V_TIMESYNREQ req = new _TLV_V_TIMESYNREQ();
				byte[] sync_cmd = null;
				getContentResolver();
				boolean  boo=DateFormat.is24HourFormat(getApplicationContext());
				if(boo){
					req.istwelve =0;
				}else{
					req.istwelve =1;
				}
				req.zone = Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET)/1000;
				TimeZone timezone = TimeZone.getDefault();
				if(timezone.inDaylightTime(new Date(System.currentTimeMillis()))){
					req.dst = timezone.getDSTSavings()/1000;
				}
			
				// Two separate clock reads: at 12345678 ms, sec is 12345 and usec gets the
				// millisecond remainder 678, always in 0–999.
				req.sec = Integer.parseInt(System.currentTimeMillis()/1000+"");
				req.usec = Integer.parseInt(System.currentTimeMillis()%1000+"");
				
				try {
					sync_cmd = req.serialize();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// When serialization threw, sync_cmd is still null, so failure is reported at once
				// and nothing is sent.
				if (null != sync_cmd) {
					settingChannel.sendData(0x03EF, sync_cmd);
					handler.sendEmptyMessage(SYNC);
				}else{
					handler.sendEmptyMessage(SYNC_FAIL);
				}
			}
		}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		}).show();
		
	}
	@Override
	protected void initListener() {
		
	}
	
}
