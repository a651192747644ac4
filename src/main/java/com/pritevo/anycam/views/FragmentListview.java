/*
 * Shows the user's device list (cameras by default) in a swipe-menu list and keeps each row's
 * online status and last thumbnail current. The device list comes from Constants.listServer,
 * loaded from the local database or Constants.getListInInfo2 depending on login mode. Every view
 * refresh re-filters and sorts it through ProcessLetterUtis.sortGidForLetter. Statuses arrive by
 * local broadcast, are saved in the "status" preferences and reach the adapter through a debounced
 * handler message. Thumbnails are read from the cache folder into mGidPics. Swiping a row offers
 * edit and delete, a tap opens GlnkPlayActivity, and server deletes report back through the same
 * handler.
 */
package com.pritevo.anycam.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.example.topnewgrid.tools.DataTools;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.DeviceEditActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.image.BitMapLruCacheHelper;
import com.pritevo.anycam.image.FileCacheUtils;
import com.pritevo.anycam.image.ImageDowloader;
import com.pritevo.anycam.utils.DeviceStatusManager;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.PackageUtil;
import com.pritevo.anycam.utils.ProcessLetterUtis;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FragmentListview extends Fragment{
	
	/**
	 * Bundle key under which onSaveInstanceState stores mContent and onCreate reads it back after
	 * recreation.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
		
	/**
	 * Tab title; only "Camera" or "摄像头" makes the list visible and sets deveiceType to "1" in
	 * onCreate.
	 */
	private String mContent = "Camera";
	
	private com.baoyz.swipemenulistview.SwipeMenuListView mListView;
	private MylistAdapter mAdapter;
	private RelativeLayout layout;
	private Context context;
	private int screenWidth;
	private int screenHeight; 	
	/**
	 * Stays "-1" unless onCreate sees the camera title; deviceFilter and sortGidForLetter keep
	 * devices whose gidtype equals this value or equals "5".
	 */
	private String deveiceType = "-1";			//根据进入的列表不同过滤掉那些对应的设备信息
	private static final String TAG = "FragmentListview";

	private ArrayList<Integer> statuslist = new ArrayList<Integer>();						//真是状态
	/**
	 * Device gid mapped to its status as a decimal string, e.g. "1"; filled from preferences by
	 * updatestatusMap and updated by onChanged.
	 */
	private HashMap<String,String> mGidStatus = new HashMap<String,String>();
	/**
	 * Lowercased gid without extension mapped to the lowercased thumbnail path, e.g. "ab12" ->
	 * ".../lastpicture/ab12.jpg"; lookups lowercase getDevno() to match.
	 */
	private HashMap<String,String> mGidPics = new HashMap<String,String>();	
	
	String gidpaly = "";
	//遍历获取的图片路径和名字
	ArrayList<String> path = new ArrayList<String>();   
	/**
	 * Parallel to path: index i holds the file name of path.get(i) without its extension; both are
	 * rebuilt together by updatepic.
	 */
	ArrayList<String> picname = new ArrayList<String>();
	
	/**
	 * Device from the most recent row tap; initDialog and its animation callback read gid, user
	 * and password from it.
	 */
	private DeviceInfo info;
	private float pic2height;
	private int toXDelta;
	private int toYDelta;
	private float toX;
	private float toY;
	private Bitmap bitMap;
	String filePath;
	
	
	public FragmentListview(){

	}
	
	/**
	 * The argument is not stored; onCreate falls back to getActivity() when context is still null.
	 */
	public FragmentListview(Context context){

	}
	
	private final int UPDATE_STATE_FLAG = 30;
	/**
	 * Handles messages on the thread that built the fragment: what 30 is the debounced status
	 * refresh sent by onChanged, 1 carries the server delete result requested by delete(), 0
	 * carries a plain result string.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			 switch (msg.what){
			 case 30:
				 // The adapter may not exist yet when onCreate found no device list, so it is
				 // built here on first demand and attached before statuses are pushed.
				 if (mAdapter == null) {
						mAdapter = new MylistAdapter(statuslist ,ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,deveiceType),getActivity().getApplicationContext(),path,picname);
						mListView.setAdapter(mAdapter);
					}
					mAdapter.updateRealStatus(mGidStatus);
				 break;
			 case 1:
				 DialogUtil.instance();
				 DialogUtil.dismissDialog();
					// For what 1 the payload is a map with "gid" and "errocode"; a missing error
					// code is treated as a network failure and skips the thumbnail cleanup below.
					Map<String, String> map = (Map<String, String>) msg.obj;
					String gid = map.get("gid");
					String result = map.get("errocode");
					if (result == null) {
						Toast.makeText(getActivity(), R.string.network_fail,0).show();
						return;
					}
					switch (result) {
					case "1":
						((MainActivity)getActivity()).deleteSeverviceDevices(gid);
						// Only on success ("1") is the device removed from the local DeviceInfo
						// table and Constants.listServer reloaded, so the adapter refresh that
						// follows sees the shorter list.
						DbUtils dbU = DbUtils.create(context.getApplicationContext());
						try {
							//删除db缓存数据
							dbU.delete(DeviceInfo.class,WhereBuilder.b("devno", "=",gid));
							Constants.listServer = dbU.findAll(DeviceInfo.class);						
						} catch (DbException e) {
							e.printStackTrace();
						}finally
						{
							dbU.close();
						}
						Toast.makeText(getActivity(), R.string.delete_device_success,0).show();				
						mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,deveiceType));
						break;
						
					case "4":
						Toast.makeText(getActivity(), R.string.device_not_exist, 0).show();
					case "2":
						Toast.makeText(getActivity(), R.string.delete_device_fail,0).show();
						break;
					default:
						Toast.makeText(getActivity(), R.string.delete_device_fail_other,0).show();
						break;
					}
					
					// For every non-null result the cached thumbnail "<gid>.jpg" is looked up so
					// its memory and disk cache entries can be dropped.
					String imagepath = PackageUtil.getSaveCacheDir().toString()+Constants.JALDEZO_LASTPICTURE;                    //本地或缓存图片路径
					
					File folder = new File(imagepath);
					if (folder.exists()&&folder.isDirectory()) {
						if(folder.isDirectory()){
							File[] files = folder.listFiles();
							if (files!=null && files.length>0) {      //图片数组    	
								for (int i=0;i<files.length;i++) {
									File file = files[i];
									if (file.getName().equals(gid+".jpg")) {
										Log.v(TAG, file.getPath());
										// Cache keys are the file path with all non-word
										// characters removed, e.g. "/c/lastpicture/ab12.jpg"
										// becomes "clastpictureab12jpg"; the same key form is used
										// by initDialog when reading the bitmap.
										BitMapLruCacheHelper.getInstance().removeBitmapFromMenCache(file.getPath().replaceAll("[^\\w]", ""));
										FileCacheUtils filecacheutils = new FileCacheUtils(getActivity());
										filecacheutils.removeFromSDCard(file.getPath().replaceAll("[^\\w]", ""));
									}
								}
							}
						}
					}
					
					break;
			
			case 0:
				
				DialogUtil.dismissDialog();
				String result_2 = (String) msg.obj;
				if (result_2 == null) {
					Toast.makeText(getActivity(), R.string.network_fail,0).show();
					return;
				}
				
				if (result_2.equals("1")) {
					Toast.makeText(getActivity(), R.string.delete_device_success,0).show();
					mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,deveiceType));
				}
				
				break;
		}
}
			
	};
	
	
	
	public FragmentListview(String mContent,Context context) {
		this.mContent = mContent;
		this.context = context;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fragments recreated by the system go through the no-argument constructor, so context is
		// taken from the activity here.
		if (context == null) {
			context = getActivity();
		}
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CONTENT)) {
				mContent = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		super.onCreate(savedInstanceState);     
		DisplayMetrics dm = new DisplayMetrics();	 
		// Screen size is kept for initDialog, which sizes the full-screen dialog and the enlarged
		// picture from it.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);	 
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the ListView is kept from this inflated layout; onCreateView detaches it from this
		// parent and puts it in its own container.
		View layout = inflater.inflate(R.layout.layout_listview, null);//找到mlistview所在的   layout  文件
		mListView = (SwipeMenuListView) layout.findViewById(R.id.listView);
		mListView.setDividerHeight(0);                                          //设置ListView分割线无

		if (!mContent.equals("Camera") && !mContent.equals("摄像头")) {
			mListView.setVisibility(View.GONE);

		}else {
			mListView.setVisibility(View.VISIBLE);
			deveiceType = "1";
		}
		
		// In no-login mode the list comes from Constants.getListInInfo2; when logged in listServer
		// is left as already loaded; otherwise the DeviceInfo table is read.
		if (Constants.NoLogin){
			Constants.getListInInfo2(getActivity());
		}else {
			//查询第一次获取暂时为设备列表数据
			if (!GlnkApplication.HAS_LOGIN) {
				DbUtils dbU = DbUtils.create(getActivity().getApplicationContext());
				try {

					Constants.listServer = dbU.findAll(DeviceInfo.class);				
				} catch (DbException e) {
					e.printStackTrace();
				}finally {
					dbU.close();
				}
			}
		
		}
		// Without a device list no adapter is built here; the handler's what 30 branch creates one
		// later.
		if (Constants.listServer != null) {		
			mAdapter = new MylistAdapter(statuslist, ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,deveiceType),getActivity().getApplicationContext(),path,picname,mListView);
			
			mAdapter.updateRealStatus(mGidStatus);
			mAdapter.updateRealPics(mGidPics);
			
			//listView滑动监听器
			mListView.setOnScrollListener(mAdapter.new MyOnScrollListener());			
		}

		if (mAdapter != null) {		
			mListView.setAdapter(mAdapter);			
		}

		
		// Cached statuses and thumbnails are read in a task posted to the main thread, where the
		// adapter reads the same lists and map.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				updatestatusMap();
				updatepic();
			}
		});		
		
		// The swipe menu and click listeners are installed even without an adapter, since they
		// read Constants.listServer on each event.
		initswipelistview();
		
	/*初始化公共接收器*/
		initReceiver();
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {	
		// A new container is built on every call, so the single ListView created in onCreate is
		// reused across view recreations.
		layout = new RelativeLayout(getActivity());
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.setGravity(Gravity.CENTER);
		
		layout.removeAllViews();
		layout.setBackgroundResource(R.drawable.fish_bg);
		ViewParent vParent = mListView.getParent();
		// A view can have only one parent, so the ListView is removed from the previous container
		// before being added here.
		if (vParent != null) {
			((ViewGroup) vParent).removeView(mListView);
		}
		
		layout.addView(mListView);
		// When not logged in the adapter is fed the whole DeviceInfo table directly, without the
		// type filter and letter sort used elsewhere.
		if (!GlnkApplication.HAS_LOGIN) {
			if (mAdapter != null) {
				DbUtils dbU = DbUtils.create(context.getApplicationContext());
				try {
					mAdapter.updatelist(dbU.findAll(DeviceInfo.class));
				} catch (DbException e) {
					e.printStackTrace();
				}finally
				{
					dbU.close();
				}
				
			}
			
		}
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mAdapter != null) {
			mAdapter.isInit = false;
		}
		// Every known gid is registered with GlnkClient on the thread pool, off the main thread;
		// the loop reads listServer as it stands when the task runs.
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {						
				GlnkClient glnk = GlnkClient.getInstance();
				if (Constants.listServer != null) {
					for (int i = 0; i < Constants.listServer.size(); i++) {
						glnk.addGID(Constants.listServer.get(i).getDevno());
					}
				}
			}
		});

			
		// Constants.updatepic is raised elsewhere to ask for a thumbnail rescan; the flag is
		// cleared once the rescan has run here.
		if (Constants.updatepic) {
			updatepic();
			Constants.updatepic = false;
		}
		
		// On each resume the adapter gets the freshly filtered list, the status map and the
		// thumbnail lists in that order.
		if (mAdapter != null) {	
			mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,deveiceType));
			mAdapter.updateRealStatus(mGidStatus);			
			mAdapter.updatepic(path, picname);							
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (mAdapter != null) {			
			mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,deveiceType));
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != bitMap && bitMap.isRecycled()) {
			bitMap.recycle();
		}
		unregisterReceiver();
	}


	public static FragmentListview newInstance(String content,Context context) {		
		return new FragmentListview(content,context);
	}
	
	
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Listens for status changes and push notices on the app-local broadcast bus;
	 * unregisterReceiver in onDestroy removes the same receiver.
	 */
	private void initReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jaldezo.DeviceStatusManager.OnChanged.CALL");
		//注册push消息接受
		filter.addAction("com.jaldezo.DeviceStatusManager.onPushSvrInfo.CALL");
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		localBroadcastManager.registerReceiver(deviceStatusListener, filter);
	}
	private void unregisterReceiver(){
		localBroadcastManager.unregisterReceiver(deviceStatusListener);
	}
	//处理设备状态的广播接收器
	private BroadcastReceiver deviceStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reads devId from the extras and forwards the status currently held by
			// DeviceStatusManager; ids not in its map are skipped.
			if(action.equalsIgnoreCase("com.jaldezo.DeviceStatusManager.OnChanged.CALL")){
				//有设备状态更新。
				String devId = (String)intent.getExtras().get("devId");
				ConcurrentHashMap<String, DeviceStatusManager.DeviceStatusObject> statusMap = DeviceStatusManager.getInstance().getStatusMap();
				if(statusMap.containsKey(devId)){
					DeviceStatusManager.DeviceStatusObject statusObj = statusMap.get(devId);
					onChanged(devId,statusObj.getDevStatus());

				}
			}
		}
	};


	/**
	 * Builds a full-screen dialog whose small picture starts exactly over the tapped row's
	 * thumbnail and animates up to a full-width picture, then opens the player.
	 */
	private void initDialog(final int position){
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog,null);
		View v = mListView.getChildAt(0);
		// Row top is estimated from the first visible child: e.g. child top -20, position 5, first
		// visible 3, row height 200 gives -20 + 2*200 = 380.
		int toheight = v.getTop() + (position - mListView.getFirstVisiblePosition()) * v.getHeight();
		View converView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
		ImageView viewimg = (ImageView)layout.findViewById(R.id.picture);
		ImageView viewimg2 = (ImageView)layout.findViewById(R.id.picture2);


		/*动画从按下到弹出框画面开始*/

		RelativeLayout.LayoutParams layoutParamsimg = (RelativeLayout.LayoutParams) viewimg.getLayoutParams();

		/*动画设置宽高*/
		layoutParamsimg.height = converView.findViewById(R.id.picture).getHeight();
		// The animated picture starts with the same size as the row's own thumbnail view.
		layoutParamsimg.width = converView.findViewById(R.id.picture).getWidth();


		layoutParamsimg.setMargins(DataTools.dip2px(getActivity(), 10), DataTools.dip2px(getActivity(), 100) + toheight, 0, 0);
		if (info.getGidtype().equals("12")||info.getGidtype().equals("13")) {
			layoutParamsimg.setMargins(DataTools.dip2px(getActivity(), 10), DataTools.dip2px(getActivity(), 100)+toheight, 0, 0);
		}
		viewimg.setLayoutParams(layoutParamsimg);

		RelativeLayout.LayoutParams layoutParamsimg2 = (RelativeLayout.LayoutParams) viewimg2.getLayoutParams();
		if (info.getGidtype().equals("12")||info.getGidtype().equals("13")) {
			pic2height = screenHeight* 3.5f/7;
		}else {
			// Integer arithmetic here: with height 1920, 1920*3/7 = 822; gidtype "12" or "13"
			// instead uses 3.5f/7, giving 960.0.
			pic2height = screenHeight* 3/7;
		}
		layoutParamsimg2.height = (int) pic2height;
		layoutParamsimg2.width = screenWidth;
		viewimg2.setLayoutParams(layoutParamsimg2);


		// Thumbnail lookup by lowercased gid; with no entry, or no cached bitmap for it, both
		// pictures show the testlist drawable stretched with FIT_XY.
		String imgpath = mGidPics.get(info.getDevno().toLowerCase());
		if (imgpath == null) {
			viewimg.setImageResource(R.drawable.testlist);
			viewimg2.setImageResource(R.drawable.testlist);
			viewimg.setScaleType(ImageView.ScaleType.FIT_XY);
			viewimg2.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		if (imgpath !=null) {
			ImageDowloader dowloader = new ImageDowloader(getActivity());
			bitMap = dowloader.showCacheBitmap(imgpath.replaceAll("[^\\w]", ""));
			if (bitMap == null) {
				viewimg.setImageResource(R.drawable.testlist);
				viewimg2.setImageResource(R.drawable.testlist);
				viewimg.setScaleType(ImageView.ScaleType.FIT_XY);
				viewimg2.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			if(bitMap!=null){
				viewimg.setImageBitmap(bitMap);	
				viewimg2.setImageBitmap(bitMap);
			}
		}

		final Dialog dialog = new Dialog(context,R.style.dialogStyle2);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by the user; only the animation-end callback closes it.
		dialog.setCancelable(false);

		dialog.setContentView(layout);

		/*设置dialog宽高以及起始位置*/
		Window dialogWindowpic = dialog.getWindow();
		WindowManager.LayoutParams lpicdialog = dialogWindowpic.getAttributes();
		dialogWindowpic.setGravity(Gravity.LEFT | Gravity.TOP);
		lpicdialog.width = screenWidth;

		lpicdialog.height = screenHeight;

		dialogWindowpic.setAttributes(lpicdialog);

		dialog.show();

		// The list is hidden while the dialog animates and made visible again 1300 ms after the
		// player starts.
		mListView.setVisibility(View.INVISIBLE);


		AnimationSet  child = new AnimationSet(true);
		child.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				/*跳转到播放界面*/
				Intent intent = new Intent(getActivity(), GlnkPlayActivity.class);

				gidpaly = info.getDevno();
				intent.putExtra("gid", info.getDevno());
				intent.putExtra("user", info.getDevuser());
				intent.putExtra("pswd", info.getDevpwd());
				intent.putExtra("gidtype", "1");
				intent.putExtra("pic", mGidPics.get(info.getDevno().toLowerCase()));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.fromalpha, R.anim.toalpha);	

				dialog.dismiss();	 


				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mListView.setVisibility(View.VISIBLE);
					}
				}, 1300);
			}
		});


		// The animation is built 200 ms after show(), reading each picture's width, height and
		// image matrix at that time.
		handler.postDelayed(new Runnable() {


			@Override
			public void run() {
				int[] imageSize = getImageViewCaculate(viewimg);
				int[] imageSize2 = getImageViewCaculate(viewimg2);

				int[] padding = getPaddingofImage(viewimg, imageSize);
				int[] padding2 = getPaddingofImage(viewimg2, imageSize2);

				// Scale factors are the ratio of drawn image sizes, e.g. 1080 wide enlarged over
				// 270 wide gives toX = 4.
				toX = (float) imageSize2[0] / imageSize[0];
				toY = (float) imageSize2[1] / imageSize[1];
				ScaleAnimation sa = new ScaleAnimation(1, toX, 1, toY);
				sa.setDuration(500);
				// Offsets move the small picture from its margin (10 dp left, row top plus 50 dp,
				// or 100 dp for types "12"/"13") to the large one, corrected by each picture's
				// centering padding.
				toXDelta =(int) (-DataTools.dip2px(getActivity(), 10) + (padding2[0] -padding[0]*toX));
				toYDelta =(int) (-( toheight + DataTools.dip2px(getActivity(), 50)) + (padding2[1]-padding[1]*toY));
				if (info.getGidtype().equals("12")||info.getGidtype().equals("13")) {
					toXDelta =(int) (-DataTools.dip2px(getActivity(), 10) + (padding2[0] -padding[0]*toX));
					toYDelta =(int) (-(toheight + DataTools.dip2px(getActivity(), 100)) + (padding2[1]-padding[1]*toY));
				}
				// The translate deltas are divided by the scale factors, e.g. toXDelta -400 with
				// toX 4 passes -100.
				TranslateAnimation ta = new TranslateAnimation(0, toXDelta/toX, 0, toYDelta/toY);
				ta.setDuration(500);
				child.addAnimation(ta);

				child.addAnimation(sa);
				viewimg.startAnimation(child); 
			}
		}, 200);

	}





	/**
	 * Returns the space left on each side when a drawn image of the given size is centered in the
	 * view, e.g. width 300 with an image drawn 240 wide gives 30.
	 */
	private int[] getPaddingofImage(ImageView img,int[] neededWidthAndHeight) {

		int[] padingofImage = new int[2];

		int paddingX = (img.getWidth() - neededWidthAndHeight[0]) / 2;
		int paddingY = (img.getHeight() - neededWidthAndHeight[1]) / 2;

		padingofImage[0] = paddingX;
		padingofImage[1] = paddingY;

		return padingofImage;
	}




	/**
	 * 计算出ImageView中的图片的实际位置和大小
	 * */
	private int[] getImageViewCaculate(ImageView imageView) {  

		int[] imgXY_WH= new int[2];

		// Intrinsic drawable bounds are multiplied by the matrix scale to get the on-screen size;
		// with no drawable set this call would throw.
		float imgWidth = imageView.getDrawable().getBounds().width();
		float imgHeight = imageView.getDrawable().getBounds().height();

		Matrix matrix = imageView.getImageMatrix();  

		float[] values = new float[10];
		// Matrix.getValues fills nine values; index 0 is the X scale and index 4 the Y scale.
		matrix.getValues(values);

		float widthScale  = values[0];
		float heightScale  = values[4];

		Log.d("lxy", "scale_X = "+widthScale+", scale_Y = "+heightScale);

		imgXY_WH[0] = (int) (imgWidth*widthScale);
		imgXY_WH[1] = (int) (imgHeight*heightScale);


		return imgXY_WH;


	}  



	//按字母顺序排序gid
	private List<DeviceInfo> sortGidForLetter(List<DeviceInfo> listall){
		
		//定义排序后的集合
     	HashMap<String, DeviceInfo> listrexturn = new HashMap<String,DeviceInfo>();
       	// Returns null, not an empty list, when there are no devices.
       	if (listall == null || listall.size() == 0) {
			return null;
		}   
        /*过滤IPC*/
		for (DeviceInfo deviceInfo : listall) {
			if (deviceInfo.getGidtype().equals(deveiceType) || deviceInfo.getGidtype().equals("5")) {			
				// Devices are keyed by name, so two devices with the same name keep only the later
				// one.
				listrexturn.put(deviceInfo.getDevname(), deviceInfo);
			}
			}

            int size = listrexturn.size();

        	String[] arrs = new String[size];

        	Set set = listrexturn.entrySet();
        	Iterator itl = set.iterator();
        	int i =0;
        	/*遍历添加数据*/
        	while (itl.hasNext()) {            		
        		Map.Entry<String, DeviceInfo> mapentry = (Map.Entry<String, DeviceInfo>) itl.next();
        		arrs[i]= mapentry.getKey();
                i+=1;   	
                // Stops once as many keys as the map holds have been copied, which is also where
                // the iterator ends.
                if (i == listrexturn.size()) {
					break;
				}
        	}

        	/*排序*/
        	Arrays.sort(arrs, String.CASE_INSENSITIVE_ORDER);
        	
        	List<DeviceInfo> llll = new ArrayList<DeviceInfo>();
        	for (int j = 0; j < size; j++) {
        		DeviceInfo entity = listrexturn.get(arrs[j]);
        		llll.add(entity);
			}
		return llll;		
	}

	//设备过滤
	public List<DeviceInfo> deviceFilter(List<DeviceInfo> listall) {

		// Same type rule as the sort (deveiceType or "5") but keeps order and duplicates, and
		// returns an empty list for null or empty input.
		List<DeviceInfo> listrexturn = new ArrayList<DeviceInfo>();
		if (listall ==null || listall.size() == 0) {
			return listrexturn;
		}
		/*过滤IPC*/
		for (DeviceInfo deviceInfo : listall) {
				if (deviceInfo.getGidtype().equals(deveiceType) ||deviceInfo.getGidtype().equals("5")) {			
					listrexturn.add(deviceInfo);
				}
			}
		return listrexturn;
	}



	
	/**
	 * Row index where the last swipe started, set by onSwipeStart; the edit action reads the
	 * device at this index.
	 */
	int whichgid;
	
	protected void showToastLong(int msgId) {
		Toast.makeText(getActivity(), msgId, Toast.LENGTH_LONG).show();
	}
    /**
     * 登陆状态下删除设备
     * @param dinfo
     */
    private void showdialog(final DeviceInfo dinfo) {
		// Deleting is only offered in no-login mode or when logged in; otherwise a toast asks the
		// user to log in, worded by whether login failed.
		if (Constants.NoLogin || GlnkApplication.HAS_LOGIN){
		new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_system_tip)
		.setMessage(R.string.dialog_delete_device)
		.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DbUtils dbu = DbUtils.create(context.getApplicationContext());
				// No-login mode deletes the matching DeviceInfo2 row by devno and reloads the list
				// from it; logged-in mode deletes the DeviceInfo row and re-reads that table.
				if (Constants.NoLogin){
					try {
						DeviceInfo2 selectinfo2 = dbu.findFirst(Selector.from(DeviceInfo2.class)
								.where("devno","=", dinfo.getDevno()));
						dbu.delete(selectinfo2);
						Constants.getListInInfo2(getActivity());
					} catch (DbException e) {
						e.printStackTrace();
					}finally{
						// The finally block refreshes the adapter and closes the database whether
						// or not the delete threw.
						mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,deveiceType));
						dbu.close();
					}
}else{
	try {
		dbu.delete(dinfo);
		/*更新设备列表*/
		Constants.listServer = dbu.findAll(DeviceInfo.class);	
	} catch (DbException e) {
		e.printStackTrace();
	}finally{
		mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,deveiceType));
		dbu.close();
	}   
}

	}
	})
	.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {		
			}
	}).show();
				
	}else {
				if (Constants.loginFail) {
					showToastLong(R.string.please_login_fail);
				}else {
					showToastLong(R.string.please_login);
				}
			}
		
		
	}
    
    /**
     * Confirmation dialog for a server-side delete; confirming calls delete(gid) and then closes
     * the dialog, and the dialog cannot be cancelled by touch or back.
     */
    public void showdialog(final String gid){
		DialogAllCueUtils dialog = new DialogAllCueUtils(getActivity(), getString(R.string.dialog_system_tip),
                                         getString(R.string.dialog_delete_device),new DialogAllCueUtils.onPositiveListener() {
					
					@Override
					public void showDialogPositive(Dialog  dd) {
						delete(gid);
						dd.dismiss();						
					}
				},new DialogAllCueUtils.onNegativeListener() {
					
					@Override
					public void showDialogNegative(Dialog dd) {
						dd.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.showDialog();
		
}
    
    private void delete( String  gid){
    	// The loading dialog shown here is dismissed by the handler's case 1 branch.
    	DialogUtil.instance().showLoadingDialog(getActivity(), "");
    	final int isDelete =1;
    	final String gid_final = gid;
    	MyThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// Passes this fragment's handler and the value 1, which matches the handler's case
				// 1 branch that reads the "gid" and "errocode" map.
				returnCodeResolve.devicedelete(getActivity(),Constants.userName,gid_final,String.valueOf(isDelete),handler,1);
				
			}
		});
    }

	
	/**
	 * Strips the last extension: "ab12.jpg" gives "ab12", "a.b.jpg" gives "a.b", a name without a
	 * dot or a null or empty name comes back unchanged.
	 */
	public static String getFileNameNoEx(String filename) {   
		if ((filename != null) && (filename.length() > 0)) {   
			int dot = filename.lastIndexOf('.');   
			if ((dot >-1) && (dot < (filename.length()))) {   
				return filename.substring(0, dot);   
			}   
		}   
		return filename;   
	} 
	
	private void updatepic (){
		// Does nothing unless external storage is mounted; the lists are cleared only in that
		// case, before the folder is read.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path.clear();
			picname.clear();
			filePath = PackageUtil.getSaveCacheDir().toString()+"/jaldezo/lastpicture/";
			File file =new File(filePath);
			File[] tempList = file.listFiles();
			if (tempList==null) {
				return ;
			}
			for (int i=0;i<tempList.length;i++) {
				// Zero-length files are skipped, so an empty thumbnail file produces no row
				// picture.
				if (tempList[i].length() >=1) {
					path.add(tempList[i].toString());
					picname.add(getFileNameNoEx(tempList[i].getName().toString()));	
					// mGidPics is not cleared first, so entries from earlier scans stay until
					// overwritten.
					mGidPics.put(getFileNameNoEx(tempList[i].getName().toString().toLowerCase()), tempList[i].toString().toLowerCase());
				}											
			}
		}
	}
	
	private void updatestatusMap(){
		// Loads statuses from preferences only while the map is empty, so live values set by
		// onChanged are not overwritten; a gid never saved reads as "0".
		if (mGidStatus.isEmpty()) {			
			SharedPreferences sprPreferences = getActivity().getApplicationContext().getSharedPreferences("status", Context.MODE_APPEND);
			if (Constants.listServer != null) {
				for (int i = 0; i < Constants.listServer.size(); i++) {
					String gid = Constants.listServer.get(i).getDevno();	
					mGidStatus.put(gid, String.valueOf(sprPreferences.getInt(gid, 0)));										
				}
			}
		}
	}
	
	@Override  
    public void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        outState.putString(KEY_CONTENT, mContent);  
    } 
	
	/*设备状态改变回调
	 * 1. 判断是否有必要更新；如果有，则保存最新的状态，并更新页面
	 * 2. 更新完成后，保存到缓存。*/
	public void onChanged(String devId,int status) {

		List<DeviceInfo> devs = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,deveiceType);
		// Nothing is done when no device passes the type filter.
		if(devs == null) return;
        
        // 1. 更新数据
        String temp = mGidStatus.get(devId);

        // An unchanged status ends the call, so repeated broadcasts neither rewrite preferences
        // nor trigger a refresh.
        if(temp!=null && temp.equalsIgnoreCase(String.valueOf(status)))
        	return;
        
        mGidStatus.put(devId,String.valueOf(status));
        if(mAdapter!=null){
        	mAdapter.updateRealStatus(mGidStatus);
    	}
        
        // 将最新状态转存入缓存
        SharedPreferences prefs = getActivity().getSharedPreferences("status", Context.MODE_APPEND);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(devId, status);
        // commit() writes synchronously, so the value is on disk before the refresh is scheduled;
        // updatestatusMap reads the same "status" file on the next start.
        editor.commit();
        
  
		// Debounce: any pending refresh is dropped and a new one is sent in 1000 ms, so a burst of
		// changes gives a single what 30 refresh after the last one.
		handler.removeMessages(UPDATE_STATE_FLAG);
		handler.sendEmptyMessageDelayed(UPDATE_STATE_FLAG, 1000);
	}

	private int dp2px(int dp) {
		// Converts dp to pixels with the screen density, e.g. 85 dp at density 2.0 gives 170 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
	}
	
	
	
	 /**
	  * Installs the two-item swipe menu (index 0 edit, index 1 delete), its click handling, the
	  * swipe-start tracking that sets whichgid, and the tap that opens the player.
	  */
	 public void initswipelistview(){
		//  step1: 
	        SwipeMenuCreator creator = new SwipeMenuCreator() {

	            @Override
	            public void create(SwipeMenu menu) {
	                // create "open" item
	                SwipeMenuItem EditItem = new SwipeMenuItem(
	                        context);
	                EditItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
	                		     0xC9, 0xCE)));
	                // set item width
	                EditItem.setWidth(dp2px(85));
	                // set item title
	                String edit = getResources().getString(R.string.edit);
	                Log.d(TAG, edit);
	                EditItem.setTitle(edit);
	                
	                // set item title font color
	                EditItem.setTitleColor(Color.WHITE);
	                // set a icon
	                Drawable drawableEdit;
	                Drawable drawableDelete;
	                 // The theme-taking getDrawable overload exists from API 21 on; older versions
	                 // use the one-argument form.
	                 if (Build.VERSION.SDK_INT > 20) {
	                	 drawableEdit = getResources().getDrawable(R.drawable.ic_edit,getActivity().getTheme());
		                 drawableDelete = getResources().getDrawable(R.drawable.ic_delete,getActivity().getTheme());
					 } else {
						 drawableEdit = getResources().getDrawable(R.drawable.ic_edit);
						 drawableDelete = getResources().getDrawable(R.drawable.ic_delete);
					}
	                EditItem.setIcon(drawableEdit);
	                // add to menu
	                menu.addMenuItem(EditItem);

	                // create "delete" item
	                SwipeMenuItem deleteItem = new SwipeMenuItem(
	                        context);
	                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
	                        0x3F, 0x25)));
	                String delete = getResources().getString(R.string.delete);
	       
	                // set a icon
	                deleteItem.setIcon(drawableDelete);

	                // set item width
	                deleteItem.setWidth(dp2px(80));
	                deleteItem.setTitle(delete);

	                // set item title font color
	                deleteItem.setTitleColor(Color.WHITE);
	                // add to menu
	                menu.addMenuItem(deleteItem);
	            }
	        };


	        // set creator
	        mListView.setMenuCreator(creator);



	      // step 2 listener item click event
	        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The list is rebuilt on every click with the same filter and sort the adapter was
				// given, so indexes line up with the visible rows.
				List<DeviceInfo> listPaas = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,deveiceType);

				switch (index) {
				case 0:			

					if (listPaas.isEmpty()) {
						return false;
					}

					Intent intent = new Intent();
					intent.setClass(getActivity(),DeviceEditActivity.class);
					// Edit opens DeviceEditActivity with the gid and the DeviceInfo of the row
					// where the last swipe began.
					intent.putExtra("gid", listPaas.get(whichgid).getDevno());
					intent.putExtra("device",listPaas.get(whichgid));						
					startActivity(intent);

					break;
					
				case 1:

					if (listPaas.isEmpty()) {
						return false;
					}

					int positiondelete = whichgid;	

					String gid  = listPaas.get(positiondelete).getDevno();

					String pushflag =  listPaas.get(positiondelete).getPushflag();

					// The confirmation dialog is built for the clicked row, and the adapter is
					// refreshed right after showing it; the dialog's own confirm handler refreshes
					// again after deleting.
					showdialog(listPaas.get(position));

					//设备信息刷新
					mAdapter.updatelist(ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer, deveiceType));


					break;
					
				default:
					break;
				}
				return false;
			}
		});

	        // step 3. listener menu open or close event（ 监听Item是否执行滑动）
	        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
	            @Override
	            public void onSwipeStart(int position) {
	                // swipe start
	            	whichgid=position;

	            	
	            }
	            @Override
	            public void onSwipeEnd(int position) {
	                // swipe end
	            }
	           
	        });


	      //item点击事件    
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	        	
                	
				    @Override
				    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			        // Maps the tapped position into the freshly sorted, type-filtered list; the
			        // "pic" extra is null when the device has no cached thumbnail.
			        info = ProcessLetterUtis.getInstance().sortGidForLetter(Constants.listServer,deveiceType).get(position);
			        
			        Intent intent = new Intent(getActivity(), GlnkPlayActivity.class);
			        
			        gidpaly = info.getDevno();
			        intent.putExtra("gid", info.getDevno());
			        intent.putExtra("user", info.getDevuser());
			        intent.putExtra("pswd", info.getDevpwd());
			        intent.putExtra("gidtype", "1");
			        intent.putExtra("pic", mGidPics.get(info.getDevno().toLowerCase()));
			        startActivity(intent);
			        getActivity().overridePendingTransition(R.anim.fromalpha, R.anim.toalpha);	
			        
			        }
			        });
	            }
	 
	 
}
