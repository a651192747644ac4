/*
 * Shows the alarm history of one device, named by the gid in the launching intent, as a pull list
 * of alarm times with up to three snapshot images and a video link per row. Rows arrive in pages
 * of at most seven, either from the local alarm and file tables or from the server count, info and
 * file calls, whose results are also saved locally. After a page is ready, the activity walks that
 * page's file list one entry at a time. For each jpg or png not yet in the device's picture
 * folder, it opens a device channel, requests the file and saves the received bytes as an image.
 * The channel callbacks and the UI handler drive this walk: each finished or refused download
 * leads back to getstarted. The row lists, the file lists and the walk cursor are shared by the
 * handler, the delayed pull tasks and the channel callbacks.
 */
package com.pritevo.anycam.activity.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;
import com.pritevo.anycam.api.bean.alarm.FileInfo;
import com.pritevo.anycam.api.bean.alarm._TLV_V_DownloadRecordRequest;
import com.pritevo.anycam.api.bean.alarm._TLV_V_DownloadRecordResponse;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve_alarm;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.AlarmUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.PackageUtil;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.Utilforsync;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.refreshlistview.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own pull list listener, so the XListView set up in onCreate calls onRefresh and
 * onLoadMore here.
 */
public class AlarmItemActivity extends BaseActivity implements XListView.IXListViewListener{
	
	/**
	 * Holds the same time list object, not a copy, so appending to or clearing time changes the
	 * rows after notifyDataSetChanged.
	 */
	private AlarmItemAdapter adapter;
	
	XListView xlview;
	
	BitmapUtils bitmapUtils;
	int j=0;
	
	/**
	 * Query window sent with every server call. It is set only in onCreate, to three years back
	 * and now, in yyyy-MM-dd HH:mm:ss form.
	 */
	String startT;
	String endT;
	AlarmUtil alarmutil;
	
	/**
	 * Used only to run the refresh and load-more work after a delay of two or three seconds.
	 */
	private Handler mHandler;
	
	
	
	 /**
	  * Device connection for the current download; null means none is open. getstarted opens one
	  * through connectTo when it finds null, and stop() releases it and sets it back to null.
	  */
	 private GlnkChannel settingChannel = null; 
	 private MySettingDataSource settingSource = null;
	
	 private ArrayList<String> time = new ArrayList<String>();   //存储时间，用于显示
	 /**
	  * Kept index for index with time: every append and clear is done on both, and getView reads
	  * alarmid_time.get(pos) for the row showing time.get(pos).
	  */
	 private ArrayList<Long> alarmid_time= new ArrayList<Long>();  //存储时间对应的alarmid
	 private List<Long> alarmid = new ArrayList<Long>();  
	 
	 /**
	  * Message types exchanged with the device; onIOCtrl matches the file data, end of file and
	  * response types.
	  */
	 final int TLV_T_DOWNLOAD_RECORD_REQ = 0x152; // 下载文件请求
	 final int TLV_T_FILEDATA = 0x1c8;          //下载文件数据
	 final int TLV_T_DOWNLOAD_FILE_EOF = 0x1d7;   //下载结束
	 final int TLV_T_DOWNLOAD_RECORD_RSP = 0x153; // 下载文件响应
	 final int DownloadCommandStart = 1;
	 final int DownloadCommandStop = 2;
	 
	 String testgid="tt01c60b7b";
	 /**
	  * Set when connectTo starts a channel, and cleared at end of file or on reconnecting;
	  * onAuthorized sends the file request only while it is true.
	  */
	 boolean flag_download=false;
	 /**
	  * Last parsed download response; its length sizes bufall.
	  */
	 _TLV_V_DownloadRecordResponse downResp = null;
	int test = 0;
	Utilforsync m_util;
	/**
	 * alarmidlist_file, filename and send_filename are parallel lists for one page, built
	 * together. send_filename holds the stored path, filename its last / segment, and
	 * alarmidlist_file the owning alarm id, all at the same index.
	 */
	ArrayList<Long> alarmidlist_file;	
	ArrayList<String> filename;
	 
	ArrayList<String> send_filename;
	/**
	 * the_filename, the_sendfilename and the_alarmid describe the entry at whichfilename-1, the
	 * one being fetched; the end of file step names the saved image after the_filename.
	 */
	String the_filename;
	String the_sendfilename;
	Long the_alarmid;
	
	/**
	 * Cursor into filename for the download walk, advanced by getstarted and reset to zero after
	 * the last entry. A nonzero value tells onRefresh, onLoadMore and onDisconnected that a walk
	 * is running.
	 */
	int whichfilename=0;
	 
	/**
	 * Collects file data chunks; allocated at the length from the download response and set back
	 * to null at end of file.
	 */
	ByteBuffer bufall;
	
	/**
	 * Paging window for the info request: limit is the page size, at most 7, and startIndex the
	 * offset worked out in getdata and getdata2.
	 */
	int limit;
	int startIndex;
	
	long curalarmid;
	
	/**
	 * This gid's local alarms, sorted by descending alarm id, and the file rows that belong to
	 * them; both are refilled by getLocalData.
	 */
	List<AlarmInfo> local_alarminfo_list_gid = new ArrayList<AlarmInfo>();
	List<FileInfo> local_fileinfo_list_alarmid = new ArrayList<FileInfo>();
	
	/**
	 * Set by a full refresh, so that a later fallback in ifgetstarted2 rereads the tables first.
	 */
	boolean refreshed_flag = false;
	TitleBarView titlebar;
	

	@Override
	protected void initListener() {
		
	}
	
	/**
	 * Handler codes. The what values 17 and 21 used elsewhere are these same numbers in decimal:
	 * 0x11 is GET_STARTED and 0x15 is NO_NEWDATA.
	 */
	final int GET_STARTED = 0x11; 	//开始取数据，取图片
	final int STOP_CHANNEL = 0x12; //挂断一次连接
	final int GETLOCAL= 0x13;
	final int ONLOAD = 0x14;
	final int NO_NEWDATA = 0x15;
	/**
	 * Runs the steps posted by onCreate, getdata and the channel callbacks on the looper of the
	 * thread that constructs the activity.
	 */
	private Handler handler = new Handler(){
        
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			case GET_STARTED:
				// Posted after a file is saved: refresh the rows so the new image can appear, then
				// move on to the next entry.
				adapter.notifyDataSetChanged();
				getstarted();
				
				break;
			case STOP_CHANNEL:
				// Posted when the device refuses a file or the file is too large. It drops the
				// channel and posts 17, which is GET_STARTED, so the walk skips to the next entry
				// and reconnects for it.
				stop();
				handler.sendEmptyMessage(17);
				break;
			case GETLOCAL:
				// First load, from onCreate: read the tables, show the first local page of up to
				// seven alarms, then start fetching that page's missing images.
				getLocalData();
				put_localdata_to_showlist();
				getstarted();
				
				break;
			case ONLOAD:
				Toast.makeText(getApplicationContext(), R.string.onload, Toast.LENGTH_SHORT).show();
				break;
			case NO_NEWDATA:
				Toast.makeText(getApplicationContext(), R.string.no_newdata, Toast.LENGTH_SHORT).show();
				break;
		    default:
		    	
		    	break;
		    	
			}
		
	 }};

	
	// 返回时间格式   
	SimpleDateFormat sDateFormat = new SimpleDateFormat("dd hh:mm:ss");  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_alarmitem);
		SDKinitUtil.initGlnkSDK();
		titlebar=(TitleBarView) findViewById(R.id.titlebar);
		titlebar.setRightText(getResources().getString(R.string.clear));
		titlebar.setRightTextColor(getResources().getColor(R.color.background_white));
		titlebar.setTitle(R.string.alarm);
		// The gid of the device whose alarms are listed; the queries, the count preference key and
		// the folder paths below all use it.
		testgid = getIntent().getStringExtra("gid");
		settingSource = new MySettingDataSource();
		alarmutil = new AlarmUtil();
		bitmapUtils = new BitmapUtils(getApplicationContext());
		xlview = (XListView) findViewById(R.id.refreListView);
		adapter = new AlarmItemAdapter(time,false);
		
		xlview.setAdapter(adapter);
		xlview.setPullLoadEnable(true);
		xlview.setPullRefreshEnable(true);
		xlview.setXListViewListener(this);
		mHandler = new Handler();
		
		
		// endT is now and startT the same moment three years earlier, both formatted with the
		// 24-hour HH.
		Date date = new Date();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		endT = sDateFormat.format(date);
		Calendar c = Calendar.getInstance(); 

		c.setTime(new Date());
		c.add(Calendar.YEAR, -3); 
		Date m3 = c.getTime();
	
		startT = sDateFormat.format(m3);
		
		// 取本地数据
		handler.sendEmptyMessage(GETLOCAL);
		// 清空alarmInfo、FileInfo表数据
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			
			// The right title text is the clear action; it asks for confirmation before deleting
			// this gid's stored alarms.
			@Override
			public void ClickRight() {
				Log.v("test", "i am before the showdialog");
				showdialog();
			
			}
			
			@Override
			public void ClickLeft() {
				finish();
			}
		});
	
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Ends both pull indicators and stamps the refresh time; the refresh and load-more tasks call
	 * it whatever their outcome.
	 */
	private void onLoad() {
		xlview.stopRefresh();
		xlview.stopLoadMore();

		xlview.setRefreshTime(sDateFormat.format(new Date()));
	}
	
	@Override
	public void onRefresh() {
			
		// After two seconds, a running walk only closes the indicator and shows the onload toast,
		// so the walk is not cut short. Otherwise the task drops any channel and fetches the
		// newest page through ifgetstarted.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				if(whichfilename!=0){
					onLoad();
					handler.sendEmptyMessage(ONLOAD);
					Log.v("test", "i am in the whichfilename!=0");
					
					
				}else{
					
					refreshed_flag = true;
					stop();
					ifgetstarted();
					adapter.notifyDataSetChanged();
					onLoad();
				}
				
			}
		}, 2000);
	}

	/**
	 * After three seconds, picks one of three paths from the stored count and the walk state.
	 */
	@Override
	public void onLoadMore() {
		
		// Nothing is scheduled once the activity is closing.
		if (this.isFinishing()) {
		    return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences share_count = getApplicationContext().getSharedPreferences("count", Context.MODE_APPEND); 
		    	int local_count = share_count.getInt(testgid, -1);
		    	
		    	
		    			
		    	// A stored count of -1 means no count was ever saved, or the clear dialog reset
		    	// it. In that case there is nothing to page back from, so a full refresh runs
		    	// instead.
		    	if(local_count==-1){
		    		
		    		refreshed_flag = true;
					
					
					stop();
					ifgetstarted();
					adapter.notifyDataSetChanged();
					onLoad();
		    	}
				else if(whichfilename!=0){
					onLoad();
					handler.sendEmptyMessage(ONLOAD);
					Log.v("test", "i am in the whichfilename!=0");
				}else{
					
					// With no walk running, page back from the stored count through getdata2.
					stop();
					ifgetstarted2();
					adapter.notifyDataSetChanged();
					onLoad();
				}
				
			}
		}, 3000);
		
	}
	
	
	/**
	 * 连接
	 */
	private void connectTo(String gid, String userName, String password) {
		
			// Opens a new channel for gid, with settingSource as its listener, and marks a
			// download as wanted. The request itself is sent from onAuthorized once the device
			// accepts the login.
			System.out.println("connect: " + gid);
			settingChannel = new GlnkChannel(settingSource);
			settingChannel.setMetaData(gid, userName, password, 0, 3, 0);// 为传入的探头数据设置channel
			settingChannel.setModeChangeable(true);
			
			settingChannel.start();
			flag_download=true;
			
	}
	
	/**
	 * Appends the next page of local alarms after those already shown, and rebuilds the three file
	 * lists for that page only. Example: with 10 local alarms and 7 shown it adds indices 7 to 9;
	 * with 20 local and none shown it adds 0 to 6. With none shown the branch runs even for an
	 * empty table and leaves empty file lists. When every local alarm is already shown, nothing
	 * changes and the old file lists stay.
	 */
	public void put_localdata_to_showlist(){
		int size_th= time.size();  //当前已显示的条数
		 List<Long> a_alarmid =  new ArrayList<Long>();
		if(size_th < local_alarminfo_list_gid.size() || size_th==0){//显示的条数少于数据库里的条数 ，更新时间到show界面
			
			// At most 7 rows per page; the first branch takes all that remain when fewer than 7
			// are left.
			if((local_alarminfo_list_gid.size()-size_th)<7){
				for(int i = 0 ;i<local_alarminfo_list_gid.size()-size_th; i++){
					time.add(local_alarminfo_list_gid.get(size_th+i).getAlarmTime()); //本地localalarm表中的数据
					alarmid_time.add(local_alarminfo_list_gid.get(size_th+i).getAlarmId());
					a_alarmid.add(local_alarminfo_list_gid.get(size_th+i).getAlarmId());
					
				}
			}else{
				for(int i = 0 ;i<7; i++){
					time.add(local_alarminfo_list_gid.get(size_th+i).getAlarmTime()); //本地localalarm表中的数据
					alarmid_time.add(local_alarminfo_list_gid.get(size_th+i).getAlarmId());
					a_alarmid.add(local_alarminfo_list_gid.get(size_th+i).getAlarmId());
				}
			
			}
				
				
			send_filename = new ArrayList<String>();
			filename = new ArrayList<String>();
			alarmidlist_file = new ArrayList<Long>();
		//取本地数据 图片
			for(int j = 0; j< a_alarmid.size() ;j++){
				for(int i=0;i< local_fileinfo_list_alarmid.size();i++){
					if(local_fileinfo_list_alarmid.get(i).getAlarmId()==a_alarmid.get(j)){
					send_filename.add(local_fileinfo_list_alarmid.get(i).getFileName());
					String[] alarmidlist = mySplit(local_fileinfo_list_alarmid.get(i).getFileName(),"/");
			    	filename.add(alarmidlist[alarmidlist.length-1]);
			    	alarmidlist_file.add(local_fileinfo_list_alarmid.get(i).getAlarmId());
					}	
				}
			}
			Log.v("test", "-----send_filename---->"+send_filename);
		}
    	
	}
	
	
	/**
	 * Reloads both local lists: alarms whose gid equals testgid, sorted by descending id, and
	 * every file row whose alarm id matches one of them. Returns -1 when the alarm table is empty,
	 * leaving both lists empty. Otherwise it returns 0, even after a DbException, which is only
	 * printed. The finally block closes the database on every path.
	 */
	public int getLocalData(){
		
		DbUtils db = DbUtils.create(getApplicationContext());
	    List<AlarmInfo> alarmInfoList = new ArrayList<AlarmInfo>();
		local_alarminfo_list_gid = new ArrayList<AlarmInfo>();
		List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
		local_fileinfo_list_alarmid = new ArrayList<FileInfo>();
		try {
			alarmInfoList = db.findAll(AlarmInfo.class);
			
			
			if(alarmInfoList!=null&&alarmInfoList.size()>0){
					for (int i = 0; i < alarmInfoList.size(); i++) {
						if (alarmInfoList.get(i).getGid().equals(testgid))
							local_alarminfo_list_gid.add(alarmInfoList.get(i));
					}
					local_alarminfo_list_gid = sortAlarmId(local_alarminfo_list_gid);
					fileInfoList = db.findAll(FileInfo.class);
					for (int i = 0; i < fileInfoList.size(); i++) {
						for (int j = 0; j < local_alarminfo_list_gid.size(); j++) {
							if (fileInfoList.get(i).getAlarmId() == local_alarminfo_list_gid.get(j).getAlarmId())
								local_fileinfo_list_alarmid.add(fileInfoList.get(i));
						}
					}
					
			}else{
				return -1;
				
			}
			

			
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			db.close();			
		}
		Log.v("test", "local_fileinfo_list_alarmid.toString()--------->"+local_fileinfo_list_alarmid.toString());
		return 0;
		
	}
	
	/**
	 * Sorts the given list in place, largest alarm id first, and returns that same list; a null or
	 * empty list yields a new empty list. Example: ids 3, 9, 5 become 9, 5, 3.
	 */
	public List<AlarmInfo> sortAlarmId(List<AlarmInfo> list){
		List<AlarmInfo> newlist = new ArrayList<AlarmInfo>();
        if(list!=null && list.size() > 0){
            // 按alarmid从大到小排序
            Collections.sort(list, new Comparator<Object>() {  
                public int compare(Object a, Object b) {  
                    return Long.valueOf(((AlarmInfo)b).getAlarmId()).compareTo(Long.valueOf(((AlarmInfo)a).getAlarmId()));  
                }  
            }); 
            newlist = list;
        }
		
		return newlist;
		
	}
	
	/**
	 * True when the count stored for testgid equals count_update. A missing entry reads as -1, so
	 * it never matches a positive count.
	 */
	public boolean if_count_same(int count_update){

		SharedPreferences share_count = getApplicationContext().getSharedPreferences("count", Context.MODE_APPEND); 
    	int local_count = share_count.getInt(testgid, -1);
    	Log.v("test", "i am the local count aaaaaaaaaaaaaaaaaaa---------------------->"+local_count);
		if(local_count == count_update){
			return true;
		}else{
			return false;
		}	
	}
	
	/**
	 * Loads an older page from the server. If the server count differs from the stored one, the
	 * stored count is used instead, or 0 when missing, so paging lines up with the count getdata
	 * saved. With count 20: 0 shown gives limit 7 and startIndex 13, 7 shown gives 7 and 6, 14
	 * shown gives 6 and 0, and 20 shown returns -1.
	 */
	public int getdata2(){
		
		
		// coun_get 为获取到的报警信息的条数，有条数去存储时间，alarmid_return
		MessageInfo msg = returnCodeResolve_alarm.getalarmcount(getApplicationContext(),1,testgid,startT,endT);	
		
		if(msg==null) return -1;
		String rc_count =msg.getErrCode();
		int coun_return = (Integer) msg.getBean1();
		int coun_get =(Integer) msg.getBean2();
		
		
		if(coun_get>0){
			//和本地保存的条数比较
			if(if_count_same(coun_get)){  //条数一样
				Log.v("test", "----------------------->in the count  same");
					
			}else{//条数不一样://读取本地条数，显示更多条报警 
				SharedPreferences share = getApplicationContext().getSharedPreferences("count", Context.MODE_APPEND); 
		    	int local_myalarmid = share.getInt(testgid, 0);	
		    	coun_get = local_myalarmid;
			}
			
			int size_th= time.size();
			
			if(size_th<coun_get){
				if((coun_get-size_th)>=7){
					limit = 7;
					
				}else{
					limit = coun_get-size_th;
				}
				//在已显示的条数之后，最多再取7条
				startIndex = coun_get-size_th-limit;
				
				msg = returnCodeResolve_alarm.getalarminfo(getApplicationContext(),1,testgid,startT,endT,startIndex,limit);
				
				if(msg==null) return -1;
				String rc_return =msg.getErrCode();
				int coun_return_ = (Integer) msg.getBean1();
				ArrayList<AlarmInfo> list_info_return = (ArrayList<AlarmInfo>) msg.getBean2();
				
				if(list_info_return==null){
					return -1;
				}
				Log.v("test1", list_info_return.toString());
		
				// The page is saved locally first. It is then appended in reverse of the returned
				// order, so the last returned item becomes the first new row.
				alarmutil.saveAlarmInfo(getApplicationContext(), list_info_return,testgid);
									
				
				for(int i = 0 ;i< list_info_return.size(); i++){
						time.add(list_info_return.get(list_info_return.size()-i-1).getAlarmTime()); 
						alarmid_time.add(list_info_return.get(list_info_return.size()-i-1).getAlarmId());
				}
				
				
				List<Long> alarmidlist = new ArrayList<Long>();
				
				for(int j = 0 ;j< list_info_return.size(); j++){
					alarmidlist.add(list_info_return.get(list_info_return.size()-j-1).getAlarmId());
				}
					
			
				
				// Asks for the files of the same alarms. A null list or a nonzero error code
				// returns -1, although the rows above were already added.
				msg = returnCodeResolve_alarm.getalarmfile(getApplicationContext(),1, alarmidlist);
				if(msg==null) return -1;
				String rc_file =msg.getErrCode();
				int coun_return_file = (Integer) msg.getBean1();	
				ArrayList<FileInfo> list_file= (ArrayList<FileInfo>) msg.getBean2();
				
				
				if(list_file==null){
					Log.v("test", "list_file == null---------------->");
					return -1;
				}
				Log.v("test1", list_file.toString());
				if(Integer.parseInt(rc_file) != 0){
					//获取文件列表出错
					Log.v("test", "Integer.parseInt(rc_file) != 0---------------->");
					return -1;
				}
				
				alarmutil.saveFileInfo(getApplicationContext(), list_file);
				
				// Replaces the file lists with this page's files only, again reversed, so the next
				// walk covers just this page.
				send_filename = new ArrayList<String>();
				filename = new ArrayList<String>();
				alarmidlist_file = new ArrayList<Long>();
				
				for(int i = 0 ;i< list_file.size(); i++){
						send_filename.add(list_file.get(list_file.size()-i-1).getFileName());
						String[] filenamelist = mySplit(list_file.get(list_file.size()-i-1).getFileName(),"/");
				    	filename.add(filenamelist[filenamelist.length-1]);
				    	alarmidlist_file.add(list_file.get(list_file.size()-i-1).getAlarmId());
				}
				
				Log.v("test", "filename.size():"+filename.size()+"\nalarmidlist_file.size():"+alarmidlist_file.size());
				
				
				for(int i = 0;i<alarmidlist_file.size();i++){
					
				}
					
			adapter.notifyDataSetChanged();
			return 0;
			
		}else{
			return -1;
		}
	
		}
		return -1;
}
	
	/**
	 * Fetches the newest page. If the server count equals the stored one, it posts 21 (NO_NEWDATA)
	 * and returns -1 without touching the rows. Otherwise it stores the new count, clears both row
	 * lists and requests the last limit entries. Example: 20 alarms give limit 7 and startIndex
	 * 13; 4 alarms give limit 4 and startIndex 0.
	 */
	public int getdata(){
		
		
		// coun_get 为获取到的报警信息的条数，有条数去存储时间，alarmid_return
		MessageInfo msg = returnCodeResolve_alarm.getalarmcount(getApplicationContext(),1,testgid,startT,endT);
		
		if(msg==null) return -1;
		if(msg.getBean1() == null||msg.getBean2() == null)  return -1;
		
		
		String rc_count =msg.getErrCode();
		int coun_return = (Integer) msg.getBean1();
		int coun_get =(Integer) msg.getBean2();
		
		
		if(coun_get>0){
			//和本地保存的条数比较
			if(if_count_same(coun_get)){  //条数一样
				Message msg1 = handler.obtainMessage();
				msg1.what = 21;
				handler.sendMessage(msg1);
				return -1;
					
			}else{	//条数不一样-》有新的数据更新
				Log.v("test", "----------------------->in the count not same");
				SharedPreferences share_count = getApplicationContext().getSharedPreferences("count", Context.MODE_APPEND); 
				SharedPreferences.Editor editor1 = share_count.edit();   
				// The count is saved before the page is fetched, so even if a later step returns
				// -1, the next refresh finds the counts equal.
				editor1.putInt(testgid, coun_get);  //user count sp记录每个gid的报警信息总条数
				editor1.commit();  
				
				// Clearing here makes size_th zero below, so this path always starts from the
				// newest page.
				time.clear();
				alarmid_time.clear();
				
				int size_th= time.size();
				
				if(size_th<coun_get){
					if((coun_get-size_th)>=7){
						limit = 7;
						
					}else{
						limit = coun_get-size_th;
					}
					//在已显示的条数之后，最多再取7条
					startIndex = coun_get-size_th-limit;
					
					msg = returnCodeResolve_alarm.getalarminfo(getApplicationContext(),1,testgid,startT,endT,startIndex,limit);
					
					if(msg==null) return -1;
					String rc_return =msg.getErrCode();
					int coun_return_ = (Integer) msg.getBean1();
					ArrayList<AlarmInfo> list_info_return = (ArrayList<AlarmInfo>) msg.getBean2();
					
					if(list_info_return==null){
						return -1;
					}
					
					alarmutil.saveAlarmInfo(getApplicationContext(), list_info_return,testgid);
					
					
					for(int i = 0 ;i< list_info_return.size(); i++){
							time.add(list_info_return.get(list_info_return.size()-i-1).getAlarmTime()); 
							alarmid_time.add(list_info_return.get(list_info_return.size()-i-1).getAlarmId());
					}
					
					
					List<Long> alarmidlist = new ArrayList<Long>();
					
					for(int j = 0 ;j< list_info_return.size(); j++){
						alarmidlist.add(list_info_return.get(list_info_return.size()-j-1).getAlarmId());
					}
						
				
					
					msg = returnCodeResolve_alarm.getalarmfile(getApplicationContext(), 1, alarmidlist);
					if(msg==null) return -1;
					String rc_file =msg.getErrCode();
					int coun_return_file = (Integer) msg.getBean1();	
					ArrayList<FileInfo> list_file= (ArrayList<FileInfo>) msg.getBean2();
					
					
					if(list_file==null){
						Log.v("test", "list_file == null---------------->");
						return -1;
					}
					if(Integer.parseInt(rc_file) != 0){
						//获取文件列表出错
						Log.v("test", "Integer.parseInt(rc_file) != 0---------------->");
						return -1;
					}
					
					alarmutil.saveFileInfo(getApplicationContext(), list_file);
					
					send_filename = new ArrayList<String>();
					filename = new ArrayList<String>();
					alarmidlist_file = new ArrayList<Long>();
					
					for(int i = 0 ;i< list_file.size(); i++){
							send_filename.add(list_file.get(list_file.size()-i-1).getFileName());
							String[] filenamelist = mySplit(list_file.get(list_file.size()-i-1).getFileName(),"/");
					    	filename.add(filenamelist[filenamelist.length-1]);
					    	alarmidlist_file.add(list_file.get(list_file.size()-i-1).getAlarmId());
					}
					
					Log.v("test", "filename.size():"+filename.size()+"\nalarmidlist_file.size():"+alarmidlist_file.size());
					
					
					for(int i = 0;i<alarmidlist_file.size();i++){
						
					}
						
				adapter.notifyDataSetChanged();
				return 0;
				
			}else{
				return -1;
			}
		
			}
	
		}
		
		return -1;
}
	
	/**
	 * Plain String.split, so regex is read as a regular expression and trailing empty segments are
	 * dropped.
	 */
	public static String[] mySplit(String str,String regex){
	
    return  str.split(regex);
	
	}
	
	
	/**
	 * A fetched page starts the image walk. On -1 it falls back to the local tables, rereading
	 * them first after a full refresh, and appends the next local page. Exceptions are swallowed,
	 * so onLoadMore still ends the indicator.
	 */
	public void ifgetstarted2(){
		try{
			int i = getdata2();
			Log.v("test", "i am the if_getstarted i:"+i);
			if(i==0){
				getstarted();
				
			}else if(i==-1){
				
				if(refreshed_flag){
					getLocalData();
					refreshed_flag =false;
				}
				
				put_localdata_to_showlist();				
			}
		}catch(Exception e){
		
		}
	}

	/**
	 * A fetched page starts the image walk; on -1 only the pull indicators are ended. Exceptions
	 * are swallowed.
	 */
	public void ifgetstarted(){
		try{
			int i = getdata();
			if(i==0){
				getstarted();
				
				
			}else if(i==-1){
				onLoad();
				
			}
				
		}catch(Exception e){
		
		}

	}
	
	/**
	 * Same walk as getstarted, with two differences. After opening a channel or sending a request,
	 * it goes straight to the next entry instead of waiting for the callbacks. An entry already on
	 * disk ends the call there.
	 */
	public void getstarted_local(){
		
		if(filename!=null&&alarmidlist_file!=null){
			Log.v("test", "getstarted_local----whichfilename:--------->"+whichfilename+"filename.size()------->"+filename.size());
			if(whichfilename+1 > filename.size()){
				
				Log.v("test", "-------------->取完一次请求的图片了");
				
				whichfilename =0;
				Log.v("test", "-------------->------------->取完一次请求的图片了");
				
				adapter.notifyDataSetChanged();
				
			
				stop();
				
				return ;
			}
			//一张一张取图片
			the_filename = filename.get(whichfilename);
			the_alarmid = alarmidlist_file.get(whichfilename);
			the_sendfilename=send_filename.get(whichfilename);
			Log.v("test", "the_sendfilename-------------->"+the_sendfilename);
			
			whichfilename+=1;
			
			if(getExtensionName(the_filename).equals("jpg")||getExtensionName(the_filename).equals("png")){
				
				if(if_exist(the_filename)){
					Log.v("test", "i am in the exist--------->");
					
				}else{
					if(settingChannel == null){
						Log.v("test", "i am in the connect---settingchannel==null------>");
						connectTo(testgid, "admin", "admin");//connect to camera
						
					}else{ 
						Log.v("test", "i am in the connect------settingch!=null--->");
						sendname(the_sendfilename);  //发送图片名
						
					}
					getstarted_local();
				}
				
			}else{
				getstarted_local();
			}
		}
	}
	
	
	/**
	 * Advances the walk by one entry. After the last entry it resets whichfilename to 0, refreshes
	 * the rows and closes the channel. Non-images and images already on disk are skipped by
	 * recursing. For a missing image it opens a channel or sends on the open one, then returns
	 * until a callback moves on. With 3 entries, calls take indices 0, 1 and 2, and the fourth
	 * call ends the walk.
	 */
	public void getstarted(){
		   
		if(filename!=null&&alarmidlist_file!=null){
				Log.v("test", "whichfilename:--------->"+whichfilename+"filename.size()------->"+filename.size());
				if(whichfilename+1 > filename.size()){
					
					Log.v("test", "-------------->取完一次请求的图片了");
					
					whichfilename =0;
					
					adapter.notifyDataSetChanged();
					
					stop();
					
					return ;
				}
			//一张一张取图片
			the_filename = filename.get(whichfilename);
			the_alarmid = alarmidlist_file.get(whichfilename);
			the_sendfilename=send_filename.get(whichfilename);
			Log.v("test", "the_sendfilename-------------->"+the_sendfilename);
			
			// Advanced before the fetch, so during a download the current entry is
			// whichfilename-1; onDisconnected steps back by one to retry it.
			whichfilename+=1;
			
			if(getExtensionName(the_filename).equals("jpg")||getExtensionName(the_filename).equals("png")){
				
				if(if_exist(the_filename)){
					getstarted();
				}else{
					Log.v("test", "i am in the connect--------->");
					if(settingChannel == null){
						Log.v("test", "i am in the connect---settingchannel==null------>");
						connectTo(testgid, "admin", "admin");//connect to camera
						
					}else{ 
						Log.v("test", "i am in the connect------settingch!=null--->");
						sendname(the_sendfilename);  //发送图片名
						
					}
				}
				
			}else{

				getstarted();
			}
		
			
		}
	
	
	

	}
	

	
	/**
	 * True when the gid's picture folder holds a non-empty file with exactly this name; a hit also
	 * refreshes the rows. Returns false when storage is not mounted or the folder cannot be
	 * listed, so the image is requested again.
	 */
	private boolean if_exist(String file_name){
		getFileNameNoEx(file_name);
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String dir = "/sdcard/DCIM/ControlCam2/testalarm/" + Constants.userName + "/" + testgid+"/";  //图片所在文件夹的路径
			
		
			  File file = new File(dir);   
			   //给定目录下的所有文件与文件夹
			   File[] files=file.listFiles();
			   if(files==null) return false;
			   for(int i=0;i<files.length;i++){
				   System.out.println("files[i].length()"+files[i].length());
			   if(files[i].getName().toString().equals(file_name)&&files[i].length()>0){ //存在图片且图片大小>0
				   System.out.println("return ture");
				   adapter.notifyDataSetChanged();
				   
				   return true;   
			   }
			   }
		}
		return false;
		
	}
	
	/**
	 * Sends a download request for the stored path str on the open channel, and does nothing
	 * without one. rs starts at 1, so an IOException counts as a failed send; any nonzero result
	 * moves the walk on to the next entry.
	 */
	public void sendname(String str){
		
		if (settingChannel != null) {
			
			int rs = 1;
			_TLV_V_DownloadRecordRequest request = new _TLV_V_DownloadRecordRequest();
			try {
				rs = settingChannel.sendData(TLV_T_DOWNLOAD_RECORD_REQ,request.serialize(str));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (rs != 0) {
				getstarted();
			}
			Log.v("test", "rs---------------------------->"+rs);
		}	
	}
	
	/** 
     * Java文件操作 获取文件扩展名 
     *  
     */ 
	
    public static String getExtensionName(String filename) { 
        if ((filename != null) && (filename.length() > 0)) { 
            int dot = filename.lastIndexOf('.'); 
            if ((dot >-1) && (dot < (filename.length() - 1))) { 
                return filename.substring(dot + 1); 
            } 
        } 
        return filename; 
    } 

    /** 
     * Java文件操作 获取不带扩展名的文件名 
     *  
     */ 
    public static String getFileNameNoEx(String filename) { 
        // Returns the text before the last dot, and the whole name when there is no dot: a.b.jpg
        // gives a.b, and name. gives name.
        if ((filename != null) && (filename.length() > 0)) { 
            int dot = filename.lastIndexOf('.'); 
            if ((dot >-1) && (dot < (filename.length()))) { 
                return filename.substring(0, dot); 
            } 
        } 
        return filename; 
    } 
	
	/**
	 * Stops and releases the channel, then nulls it so the next download opens a fresh one; with
	 * no channel it does nothing.
	 */
	private void stop(){
		if(settingChannel != null){
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The channel is closed on both onStop and onDestroy.
		stop();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first press of back finishes the screen; repeats and other keys go to the
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount()==0){
			
			finish();
			
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	
	@Override
	protected void onStop() {
		stop();
		super.onStop();
		
	}
	
	/**
	 * Renders one row per entry of timelist, which is the activity's time list.
	 */
	public class AlarmItemAdapter extends BaseAdapter {
		private ArrayList<String> timelist = null;
		 private boolean which = false;

		
		public AlarmItemAdapter(ArrayList<String> timelist,boolean which) {
			this.timelist = timelist;
			this.which = which;
		
		}
		
		@Override
		public int getCount() {
			// A null list gives no rows.
			return timelist == null ? 0 : timelist.size();
		}

		@Override
		public Object getItem(int position) {
	
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		/*
                         * pos 代表了 当前getView的位置 坐标
                         */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Inflates a new row on each call without reading convertView. The ViewHolder
			// constructor stores itself as the tag, so reading the tag back returns that same
			// holder.
			View view = View.inflate(getApplicationContext(), R.layout.alarmitem_view, null);
			ViewHolder viewholder = new ViewHolder(view);
			viewholder = (ViewHolder) view.getTag();
			viewholder.time.setText(timelist.get(pos));
			
			Long alarmid = alarmid_time.get(pos);
			// Video files of this row's alarm, and the video files of every listed alarm, both go
			// to the player. Each call queries the database once for this row and once per listed
			// alarm.
			List<String> file_names = get_mediaurl(alarmid);
			
			//所有报警的视频文件列表
			ArrayList<String> allfiles = new ArrayList<String>();
			
			for(int i=0;i<alarmid_time.size();i++){
				List<String> temp = get_mediaurl(alarmid_time.get(i));
				if(temp!=null&&temp.size()>0){
					for(int j=0;j<temp.size();j++){
						allfiles.add(temp.get(j));
					}
					
				}
			}
			
			
			final Intent intent = new Intent(AlarmItemActivity.this, AlarmMediaPlay.class);   //跳转界面并传递列表数据
		    try{
			// With no video for this alarm, get(0) throws and the catch skips the remaining
			// extras; the button is disabled just below.
			intent.putExtra("alarmmedia", file_names.get(0));
			intent.putExtra("gid", testgid);
			intent.putStringArrayListExtra("allfilename", allfiles);
		    }catch(Exception e){
		    	
		    }
			
			if(file_names!=null&&file_names.size()==0){ //没有视频记录时
				viewholder.history_mv.setTextColor(getResources().getColor(R.color.background_white));
				viewholder.history_mv.setEnabled(false);
			}
			viewholder.history_mv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Clears the walk cursor before opening the player, so onRefresh and
					// onLoadMore no longer treat a walk as running.
					whichfilename = 0;
					startActivity(intent);
				}
				
			});
			 
			

			//pic1
			
			List<String> files;
			// Up to three local image paths for this alarm. Each slot has its own try because
			// get(1) and get(2) throw when fewer paths exist, and that image view is then left as
			// inflated.
			files = get_picurl(alarmid);
			if(files.size()>0){
				try{
					if(files.get(0)!=null&&!files.get(0).equals("")){
						
						bitmapUtils.display(viewholder.pic1, files.get(0));
						
						//点击图片跳转图片显示界面
				
						final Intent intentpic1 = new Intent(AlarmItemActivity.this, ImageShower.class);
				    	intentpic1.putExtra("url", files.get(0));
				
				    	viewholder.pic1.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								startActivity(intentpic1);
								
							}
						});
				    	
				   } 
						
				}catch(Exception e){
					
				}

				
					try{
						if(files.get(1)!=null&&!files.get(1).equals("")){
							
							bitmapUtils.display(viewholder.pic2, files.get(1));
							
					final Intent intentpic2 = new Intent(AlarmItemActivity.this, ImageShower.class);
					intentpic2.putExtra("url", files.get(1));
					
					viewholder.pic2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							startActivity(intentpic2);
							
						}
					});
							
					
					}
				}catch(Exception e){
							
						}
					
					
					try{
						if(files.get(2)!=null&&!files.get(2).equals("")){
							
							bitmapUtils.display(viewholder.pic3, files.get(2));
							
					final Intent intentpic3 = new Intent(AlarmItemActivity.this, ImageShower.class);
					intentpic3.putExtra("url", files.get(2));
					
					viewholder.pic3.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							startActivity(intentpic3);
							
						}
					});
							
						}
								
					}catch(Exception e){
					
								}
					
			
			}
			
			return view;
		}
	
		
		class ViewHolder{
			
	
			TextView time;
			ImageView devicepic;
			TextView explain;
			ImageView pic1;
			ImageView pic2;
			ImageView pic3;
			TextView history_mv;
			
			/**
			 * Looks up the row's views and attaches itself as the view's tag.
			 */
			public ViewHolder(View view){
				time = (TextView) view.findViewById(R.id.time_alarm);
				devicepic = (ImageView) view.findViewById(R.id.alarm_devicepic);
				explain = (TextView) view.findViewById(R.id.tv_alarmexplain);
				pic1 = (ImageView) view.findViewById(R.id.alarm_pic1);
				 pic2 = (ImageView) view.findViewById(R.id.alarm_pic2);
				 pic3 = (ImageView) view.findViewById(R.id.alarm_pic3);
				 history_mv = (TextView) view.findViewById(R.id.his_mv);
				view.setTag(this);
				
			}
			
		}
	}
	/**
	 * Decodes an image from the whole array; an empty array gives null, and BitmapFactory also
	 * returns null for bytes it cannot decode.
	 */
	public Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Scans every stored file row and returns the stored paths belonging to alarmid whose last /
	 * segment ends in avi. Opens and closes the database on each call; a DbException gives an
	 * empty list.
	 */
	public List<String> get_mediaurl(Long alarmid){
		List<String> url = new ArrayList<String>();
		
		
		DbUtils db = DbUtils.create(getApplicationContext());
		List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
		List<FileInfo> file = new ArrayList<FileInfo>();
		
		try {

			fileInfoList = db.findAll(FileInfo.class);			
			if(fileInfoList!=null){
				for(int i=0;i<fileInfoList.size();i++){
					if(alarmid.equals(fileInfoList.get(i).getAlarmId())||alarmid==fileInfoList.get(i).getAlarmId())
					file.add(fileInfoList.get(i));
				}
			}
			
			if(file.size()>0){
				for(int a=0;a<file.size();a++){
					String[] filename = mySplit(file.get(a).getFileName(),"/");  //按"/"分割后取最后一段的扩展名
					if(getExtensionName(filename[filename.length-1]).equals("avi")){
						url.add(file.get(a).getFileName());
					}
					
				}
				return url;
			}else{
				
				return url;
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			db.close();			
		}
		return url;	
		
	}
	
	/**
	 * Like get_mediaurl but for jpg and png, and it returns local paths rather than stored ones.
	 * Each path is the folder if_exist checks, from user name and gid, plus the last segment.
	 * Paths are added only while external storage is mounted.
	 */
	public List<String> get_picurl(Long alarmid){
		List<String> pic = new ArrayList<String>();
		
		DbUtils db = DbUtils.create(getApplicationContext());
		List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
		List<FileInfo> file = new ArrayList<FileInfo>();
		
		try {

			fileInfoList = db.findAll(FileInfo.class);			
			if(fileInfoList!=null){
				for(int i=0;i<fileInfoList.size();i++){
					if(alarmid.equals(fileInfoList.get(i).getAlarmId())||alarmid==fileInfoList.get(i).getAlarmId())
					file.add(fileInfoList.get(i));
				}
			}
			
			if(file.size()>0){
				for(int a=0;a<file.size();a++){
					String[] filename = mySplit(file.get(a).getFileName(),"/");  //按"/"分割后取最后一段的扩展名
					if(getExtensionName(filename[filename.length-1]).equals("jpg")||getExtensionName(filename[filename.length-1]).equals("png")){
						
						if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							pic.add("/sdcard/DCIM/ControlCam2/testalarm/" + Constants.userName + "/" + testgid+"/"+filename[filename.length-1]);
							
						}
					}
					
				}
				return pic;
			}else{
				
				return pic;
			}
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			db.close();			
		}
		return pic;	
	
		
	}
	
	/**
	 * Channel listener for one download at a time. A successful login sends the request, the
	 * response sizes the buffer, data chunks fill it, and the end marker saves the image and posts
	 * GET_STARTED.
	 */
	class MySettingDataSource extends DataSourceListener2{

		@Override
		public void onConnecting() {
		}

		@Override
		public void onDisconnected(int reason) {
			Log.v("test", "-------> onDisconnected");
			
			// During a walk, steps the cursor back to the entry being fetched and calls getstarted
			// to retry it; with the cursor at 0 nothing happens.
			if(whichfilename!=0){
				Log.v("test", "-------> i am on the ondisconnected after the stop()");
				whichfilename-=1;
				getstarted();
			}
		}


		@Override
		public void onConnected(int mode, String ip, int port) {
			Log.v("test", "-------> onConnected");
		}
		
		@Override
		public void onModeChanged(int channelId, String gid, int result) {
			
		}

		@Override
		public void onReConnecting() {
			Log.v("test", "-------> onReConnecting");
			// Clearing the flag here means the authorization that follows a reconnect does not
			// send the request again.
			flag_download = false;
		}

		@Override
		public void onAuthorized(int result) {
			super.onAuthorized(result);
			Log.v("test", result+"---onAuthorized------>");			
			try{
				// Only result 1 with a download pending sends the request for the current entry;
				// any other result only shows a toast.
				if(result != 1){
					
					Toast.makeText(getApplicationContext(), "验证失败，请重新获取数据", Toast.LENGTH_SHORT).show();
				
				}
				else if(result == 1&& flag_download){
					
					sendname(the_sendfilename);//验证成功后才发送命令
				
				}
			}catch(Exception e){
				
			}
			
			
		}
		
		@Override
		public void onIOCtrl(int type, byte[] data) {
			
			switch (type) {
			case TLV_T_FILEDATA://二进制
				Log.v("test", "in the TLV_T_FILEDATA------>");
				
				
				// Data arriving with no buffer allocated drops the channel. A chunk larger than
				// the space left throws BufferOverflowException, which is ignored, and that chunk
				// is not stored.
				if(bufall==null) {
					stop();
					return ;
					
				} 
				
				try {
					bufall.put(data);
				} catch (Exception e) {}
				
				break;
			case TLV_T_DOWNLOAD_FILE_EOF:  //结束标志
				if(bufall==null) return ;
				
				if(bufall != null){
					// Decodes the whole backing array and saves it under the current file name
					// without its extension. The buffer is then freed and GET_STARTED posted for
					// the next entry.
					Log.v("test", "in the TLV_T_DOWNLOAD_FILE_EOF----before the savebitmap-->");
					//往本地保存图片
					saveBitmaptoPng.save2(getApplicationContext(),Bytes2Bimap(bufall.array()), getFileNameNoEx(the_filename), Constants.userName, testgid);
					
				}
				
				bufall.clear();
				bufall = null;
				
				flag_download=false;
				
				Log.v("test", "in the TLV_T_DOWNLOAD_FILE_EOF------>");
				
				handler.sendEmptyMessage(GET_STARTED);
				
				
				
				break;										
			case TLV_T_DOWNLOAD_RECORD_RSP:  //下载文件响应
				Log.v("test", "in the TLV_T_DOWNLOAD_RECORD_RSP------>");
				try {
		        	downResp = _TLV_V_DownloadRecordResponse.deserialize(data, 0);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Log.v("test", "downResp.result------>"+downResp.result);
				Log.v("test", "downResp.length------>"+downResp.length);
				
				// A result other than 1 refuses the file, and the handler then drops the channel
				// and moves on.
				if(downResp.result != 1){
				
					handler.sendEmptyMessage(STOP_CHANNEL);
					
					Log.v("test", "i am in the downResp.result != 1 afterr the getstarted");

					return ;
				}
				System.out.println("downResp.length " + downResp.length);
				// The cap is 300 * 1024 = 307200 bytes; a larger file is skipped the same way as a
				// refusal.
				if(downResp.length > (300 * 1024)){
					
					// 文件过大，不下载
					handler.sendEmptyMessage(STOP_CHANNEL);
					
					Log.v("test", "downResp.length------>more than 100k");
					
				}else{
					// The buffer is exactly the announced length, so the end of file step decodes
					// all of it.
					bufall = ByteBuffer.allocate(downResp.length);
				}	
				
				break;

			}
			
	
			// Types that reach the end of the switch are also passed to the base listener.
			super.onIOCtrl(type, data);
		}

		@Override
		public void onPermision(int p) {
		}

		public void onRecvDevRecVersion(int majorVer, int minorVer) {
		}
	}
	
	/**
	 * After confirmation, deletes the file rows of each of this gid's alarms, then the alarm rows,
	 * the shown rows and the gid's image folder. It also resets the stored count to -1, so the
	 * next load-more does a full refresh. Nothing is cleared when the alarm query returns null.
	 */
	private void showdialog(){
		
		Log.v("test", "i am in the showdialog");
		new AlertDialog.Builder(this).setTitle(R.string.dialog_system_tip)
		.setMessage(R.string.dialog_delete_singlecache)
		.setPositiveButton(R.string.dialog_confirm,   
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(testgid==null) return ;
				
				DbUtils db = DbUtils.create(getApplicationContext().getApplicationContext());	
				
				try {
					List<AlarmInfo> alarmInfoList = db.findAll(Selector.from(AlarmInfo.class).where("gid", "=", testgid)); //Alarm
					if(alarmInfoList != null){
						for(int i=0;i<alarmInfoList.size();i++){
							Log.v("test", alarmInfoList.get(i).toString());
							List<FileInfo> temp = db.findAll(Selector.from(FileInfo.class).where("alarmId","=",alarmInfoList.get(i).getAlarmId())); //File
							
							if(temp!=null&&!temp.isEmpty()){
								db.deleteAll(temp);
								Log.v("test", temp.toString());
							}
							
						
						}
						db.deleteAll(alarmInfoList);
						
						time.clear();
						alarmid_time.clear();
						adapter.notifyDataSetChanged();
						deleteDir(testgid);
						SharedPreferences share_count = getApplicationContext().getSharedPreferences("count", Context.MODE_APPEND); 
						SharedPreferences.Editor editor1 = share_count.edit();   
						editor1.putInt(testgid, -1);  //user count sp记录每个gid的报警信息总条数
						editor1.commit(); 
						
					}
					
										
				} catch (DbException e) {
					e.printStackTrace();
				} finally {
					db.close();			
				}

			}
		})
		.setNegativeButton(R.string.dialog_cancel,
		 new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
		}
		 }).show();		
		
	}
	
	/**
	 * Removes each file directly inside the gid folder under PackageUtil's cache directory,
	 * clearing its bitmap cache entry first, then the folder itself. File.delete removes a folder
	 * only when it is empty, so a subfolder keeps it in place.
	 */
	public void deleteDir(String dir_name) { 
		
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String dir = PackageUtil.getSaveCacheDir().toString() + "/ControlCam2/testalarm/" + Constants.userName + "/"+dir_name;
			
			File files = new File(dir);  //图片与文件夹	
			if (files.exists() && files.isDirectory()) {
					for (File item : files.listFiles()) {
						Log.v("test", item.getPath().toString());
						bitmapUtils.clearCache(item.getPath().toString());  //清理内存bitmap 缓存
						if (item.isFile()){  
							item.delete();
						}
					}
					files.delete();  
		}
			
		}
		
		} 
	
	
	public void if_local_lateset(){
		
	}
	
}
