/*
 * Wraps one video tile: a RelativeLayout holding an AView drawn by an AViewRenderer, a GlnkPlayer
 * that plays a BaseDataSource into that renderer, and pan-tilt commands sent over the source's
 * channel. A caller sets a source with setDataSource, then calls start; the player is created
 * lazily and reused until stop or stopPlaying drops it. setLayoutParams stores the rect that sizes
 * the tile. winSizeReset then records the decoded video size and fits the picture to that rect
 * with a matrix, so the rect must be set before a size arrives. A WindowHandler passes queued
 * messages to the onHandleMessage hook.
 */
package com.pritevo.anycam.activity.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.BaseDataSource;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.lang.ref.WeakReference;

public class VideoWindow {
	/**
	 * The handler consumes these two codes without acting on them; every other message code goes
	 * to onHandleMessage.
	 */
	private final static int SURFACE_RENDER = 100;
	private final static int SURFACE_RESUME = 101;
	
	protected int order=0;
	protected RelativeLayout videoLayout=null;
	protected Rect rect=null;
	protected GlnkPlayer player=null;
	public AViewRenderer mRenderer=null;
	public AView mAview;
	/**
	 * Hook for subclasses; receives every message whose code is neither SURFACE_RENDER nor
	 * SURFACE_RESUME.
	 */
	protected void onHandleMessage(Message msg){}
	
	/**
	 * Stay zero until winSizeReset runs; viewLocateTo rebuilds the matrix only when both are
	 * positive.
	 */
	protected int videoWidth=0,videoHeight=0;
	/**
	 * Set true only by winSizeReset, not by start, so start keeps accepting calls until the first
	 * video size is reported.
	 */
	protected boolean playing=false;
	protected BaseDataSource source = null;
	protected ViewTouchListener viewTouchListener=null;
	/**
	 * -1 means no command is active; a ptz call repeating this code is dropped until stopPTZ
	 * clears it.
	 */
	private int lastCMD=-1;//云台控制命令码
	/**
	 * Holds the window weakly so that a queued or delayed message does not keep the window
	 * reachable.
	 */
	protected static class WindowHandler extends Handler{
		WeakReference<VideoWindow> videoWin=null;
		public WindowHandler(VideoWindow win) {
			videoWin=new WeakReference<VideoWindow>(win);
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SURFACE_RENDER:
				break;
			case SURFACE_RESUME:
				break;
			default:
				if(videoWin.get()!=null) videoWin.get().onHandleMessage(msg);
			}
		}		
	}
	protected WindowHandler winHandler=null;
	/**
	 * Resets the layout's margins, adds a fresh full-size AView with its renderer, and tags the
	 * layout with this window so a later window on the same layout can find and remove this view.
	 */
	public VideoWindow(Context c, int order, RelativeLayout layout,
			int screenNum) {
		
		videoLayout = layout;
		setOrder(order);
		RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) videoLayout
				.getLayoutParams();
		// A layout without params gets MATCH_PARENT ones; existing params are cast, so they must
		// be RelativeLayout params.
		if (pp == null)
			pp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		pp.leftMargin = 0;
		pp.topMargin = 0;
		videoLayout.setLayoutParams(pp);
		
		RelativeLayout.LayoutParams pp2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pp2.leftMargin = 0;
		pp2.topMargin = 0;
		// A window made again on the same layout (a reconnect) replaces the view of the one before.
		if (layout.getTag() instanceof VideoWindow) {
			layout.removeView(((VideoWindow) layout.getTag()).mAview);
		}
		mAview=new AView(c);
		mAview.setBackgroundColor(Color.BLACK);
		mRenderer=new AViewRenderer(c, mAview);
		// add view to window's layout
		layout.addView(mAview, pp2);
		videoLayout.setTag(this);
		winHandler = new WindowHandler(this);
	}
	
	private ViewInvalidateImgCallback invalidateCallBack;
	public ViewInvalidateImgCallback getInvalidateCallBack() {
		return invalidateCallBack;
	}
	public void setInvalidateCallBack(
			ViewInvalidateImgCallback invalidateCallBack) {
		this.invalidateCallBack = invalidateCallBack;
		// Only a null callback is pushed to the renderer here; a non-null one reaches frames
		// through the wrapper that start installs.
		if(invalidateCallBack==null){
			if(mRenderer!=null)
				mRenderer.setInvalidateCallBack(null);
		}
	}
	public Bitmap getFrame(){
		return this.mRenderer.getFrame();
	}
	public void setDataSource(BaseDataSource source){
		this.source = source;
	}
	public void setOnVideoSizeChangedListener(VideoRenderer.OnVideoSizeChangedListener listener){
		this.mRenderer.setOnVideoSizeChangedListener(listener);
	}
	/**
	 * Returns false when already playing, when no source is set, or when the player throws (the
	 * trace is printed); an existing player is reused instead of prepared again.
	 */
	public boolean start(){
		if(playing == true)
		{
            return false;
		}
		if(source == null)
		{
			return false;
		}
		try {
			if (player==null){
				player=new GlnkPlayer();
				player.prepare();
			}
			// The wrapper reads invalidateCallBack on every frame, so replacing the callback later
			// takes effect without restarting.
			AViewRenderer.InvalidateImgCallback callback=new AViewRenderer.InvalidateImgCallback() {
				@Override
				public void imgCallback() {
					if(invalidateCallBack!=null) 
						invalidateCallBack.imgCallback();					
				}
			};
			mRenderer.setInvalidateCallBack(callback);
			player.setDataSource(source);
			player.setDisplay(mRenderer);
			player.start();
			return true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return false;
	}
	
	/**
	 * Unlike stop, this does not call stop on the source; it only drops the reference.
	 */
	public void stopPlaying()
	{
        if(player !=null)
        {
        	player.stop();
        }
		playing = false;
         player = null;
		source = null;
	}
	
	public void stop(){
        if(player !=null)
        {
        	player.stop();
        }
        if(source != null)
        {
        	source.stop();
        }

		
		playing = false;
        source = null;
		player = null;
	}
	public void clearScreen(){
		mRenderer.clearScreen();
	}
	public boolean isPlaying(){
		return playing;
	}
	/**
	 * Releases the player but keeps the reference, so getPlayer still returns it afterwards.
	 */
	public void release(){
		if(player!=null)
			player.release();
	}
	/**
	 * Half-duplex talk: true mutes the speaker and opens the microphone, false does the opposite.
	 */
	public void setPressTalk(boolean bEnable)
	{
		if(player!=null)
		{
			player.setSpeakerMute(bEnable);
			player.setMicrophoneMute(bEnable == true ? false : true);
		}
		
	}
	
	public GlnkPlayer getPlayer() {
		return player;
	}
	public void setSpeakerMute(boolean isMute){
		if(this.player!=null)
			player.setSpeakerMute(isMute);
	}
	public void setMicrophoneMute(boolean isMute){
		if(this.player!=null)
			player.setMicrophoneMute(isMute);
	}
	public View getLayout(){
		return videoLayout;
	}
	public void setViewTouchListener(ViewTouchListener listener){
		this.viewTouchListener=listener;
		videoLayout.setOnTouchListener(viewTouchListener);
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	/**
	 * Requires rect to be set through setRect or setLayoutParams first.
	 */
	public boolean contains(int x, int y) {
		return rect.contains(x,y);
	}
	public ViewGroup.LayoutParams getLayoutParams() {
		return videoLayout.getLayoutParams();
	}
	/**
	 * The rect's right and bottom are used as width and height, not as edges: Rect(10,20,320,240)
	 * places a 320x240 tile at (10,20).
	 */
	public void setLayoutParams(Rect rect,int order) {
		setRect(rect);
		RelativeLayout.LayoutParams pp=(RelativeLayout.LayoutParams)videoLayout.getLayoutParams();
        pp.leftMargin=rect.left;
        pp.topMargin=rect.top;
        pp.width=rect.right;
        pp.height=rect.bottom;
        videoLayout.setLayoutParams(pp);
        setOrder(order);
        viewLocateTo(rect.right,rect.bottom);
	}
	public void moveTo(int left,int top){
		RelativeLayout.LayoutParams pp=(RelativeLayout.LayoutParams)videoLayout.getLayoutParams();
        pp.leftMargin=left;
        pp.topMargin=top;
        videoLayout.setLayoutParams(pp);
	}
	
	/**
	 * Does nothing unless both sizes are positive; otherwise it sizes the view, then resets the
	 * touch listener when there is one, or else refits the matrix once a video size is known.
	 */
	private void viewLocateTo(int w,int h){
		if(w>0 && h>0){
			View view=mRenderer.getView();
			RelativeLayout.LayoutParams pp=(RelativeLayout.LayoutParams)view.getLayoutParams();
			pp.leftMargin=0;
			pp.topMargin=0;
			pp.width=w;
			pp.height=h;
	        view.setLayoutParams(pp);
			if(!isDragable() && viewTouchListener!=null && rect!=null){
				viewTouchListener.reset(this,rect.right,rect.bottom,videoWidth,videoHeight);
				
			}else{
				if(videoWidth>0 && videoHeight>0){
					Matrix mtx=new Matrix();
					initMatrix(mtx, videoWidth,videoHeight);
					mRenderer.matrixChangeTo(mtx);
				}
			}
		}
	}
	public Rect getRect() {
		return rect;
	}
	public void setRect(Rect rect) {
		this.rect = rect;
	}
	public void moveStart(boolean b) {
		
		videoLayout.bringToFront();
		
	}
	public void moveStop(boolean restoreFlag) {
		// Posts SURFACE_RESUME, delayed 100 ms when restoreFlag is true; the handler takes no
		// action on that code.
		Message msg=winHandler.obtainMessage(SURFACE_RESUME, (Boolean)restoreFlag);
		winHandler.sendMessageDelayed(msg, restoreFlag?100:0);
	}
	public Matrix scaleTo(Matrix mtx) {
		return mRenderer.matrixChangeTo(mtx);
	}
	
	public boolean isDragable(){
		return false;
	}
	public boolean onViewClick(){
		return false;
	}
	public BaseDataSource getDataSource(){
		return this.source;
	}
	
	/**
	 * Sends the command only for a GlnkDataSource, but lastCMD is updated for any source.
	 */
	public void ptz(int ptzCmd,int step)
	{
		if(lastCMD == ptzCmd)
		{
			return ;
		}
		lastCMD = ptzCmd;
		if(source != null && source instanceof GlnkDataSource)
		{
			((GlnkDataSource) source).getGlnkChannel().sendPTZCmd(ptzCmd, step);
		}
	}
	
	public void stopPTZ()
	{
		if(source != null && source instanceof GlnkDataSource)
		{
			((GlnkDataSource) source).getGlnkChannel().sendPTZCmd(0, 4);
		}
		lastCMD = -1;
	}
	
	/**
	 * Records the decoded video size and marks the window playing; without a touch listener,
	 * initMatrix rebuilds the matrix returned by the renderer, which needs rect already set.
	 */
	public void winSizeReset(final int videoW,final int videoH){
		this.videoWidth=videoW;
		this.videoHeight=videoH;
		
		if(!isDragable() && viewTouchListener!=null && rect!=null){
			viewTouchListener.reset(this,rect.right,rect.bottom,videoW,videoH);
			
		}else{
			Matrix mtx=mRenderer.getMatrix();
			initMatrix(mtx,videoW,videoH);
		}
		playing=true;
	}
	
	/**
	 * Scales the video by the smaller of w/videoW and h/videoH and centres it on the other axis.
	 * For a 640x480 rect and 1920x1080 video, the ratios are 0.333 and 0.444, so the scale is
	 * 0.333 and the top offset is (480-360)/2=60. A 320x180 video gets scale 2 with the same 60
	 * offset.
	 */
	private void initMatrix(Matrix mtx,int videoW,int videoH){
		mtx.reset();
		final int w=rect.right;
		final int h=rect.bottom;
		if(videoW<=w && videoH<=h){//视频窗口小于显示区域
			float scaleW=w/(videoW*1.0f),scaleH=h/(videoH*1.0f),scale=0;
			if(scaleW>scaleH){//按高填充，左右居中显示
				scale=scaleH;
				float left=(w-videoW*scale)/2;
				mtx.postScale(scale, scale);
				mtx.postTranslate(left, 0);
			}else{//按宽填充，上下居中显示
				scale=scaleW;
				float top=(h-videoH*scale)/2;
				mtx.postScale(scale, scale);
				mtx.postTranslate(0, top);			
			}
			
		}else if(w/(videoW*1.0f) < h/(videoH*1.0f)){//按宽填充，上下居中显示
			float scale=w/(videoW*1.0f);
			mtx.postScale(scale, scale);
			
			float top=(h-videoH*scale)/2;
			mtx.postTranslate(0, top);
			
		}else{//按高填充，左右居中显示
			float scale=h/(videoH*1.0f);

			mtx.postScale(scale, scale);
			float left=(w-videoW*scale)/2;
			mtx.postTranslate(left, 0);
		}
	}

	/**
	 * Called once for each renderer invalidate, through the wrapper that start installs.
	 */
	public static interface ViewInvalidateImgCallback{
		public void imgCallback();
	}
}
