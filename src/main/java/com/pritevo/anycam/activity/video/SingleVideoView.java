/*
 * Plays one camera stream inside a RelativeLayout tile through GlnkPlayer, with a
 * connection-status label, a REC label and a loading spinner over the picture, and turns touches
 * into PTZ commands or local zoom and pan. play(PlayArguments) first tears down any current
 * stream, then builds a GlnkDataSource by GID or by IP and joins it to an AViewRenderer and a new
 * player. This view listens to both, so connection and auth events update the status text and are
 * passed on to an optional IOnGetDeviceResponse. Zoom and pan share rawScale, lastRatio,
 * totalTranslate and curBitmapWidth/Height. initMatrix sets them whenever the picture must be
 * refitted, and scaleVideo and one-finger drags then update them, rebuilding the renderer matrix
 * from scratch each time.
 */
package com.pritevo.anycam.activity.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.playstate.IRecordState;
import com.pritevo.anycam.activity.video.playstate.StartRecodVideo;
import com.pritevo.anycam.activity.video.playstate.StopRecordVideo;
import com.pritevo.anycam.utils.Encrypt;
import com.pritevo.anycam.utils.Log;
import com.pritevo.anycam.utils.ULog;
import com.pritevo.protocol.OWSP_StreamType;
import com.pritevo.protocol._TLV_V_VideoModeRequest;

import glnk.client.GlnkClient;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.util.HashMap;

/**
 * Acts as both the renderer's size listener and the data source's listener, so one instance
 * receives every event for the stream it started. Callbacks other than auth, connection, remote
 * file, IO control and talk responses have empty bodies.
 */
public class SingleVideoView extends RelativeLayout implements VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener {

    /**
     * Only stored in currentStatus to record whether the last pinch move spread or closed the
     * fingers.
     */
    public static final int STATUS_ZOOM_IN = 2; //放大
    public static final int STATUS_ZOOM_OUT = 3; //缩小
    private static final String TAG = SingleVideoView.class.getSimpleName();
    /**
     * Passed as the second argument of every PTZ command, including the stop command sent by
     * stopPTZ.
     */
    private static final int DEFAULT_PTZ_ARG = 4; // ptz幅度
    private AView mVideoView = null;/*视频播放画面*/
    private GlnkPlayer player = null;
    private String mVodFile = null;
    private TextView mTxtStatus = null;/*连接状态*/
    private TextView mTxtRec = null;/*录像状态*/
    /**
     * Both margins are in dp and are multiplied by mDensity. The REC label reuses them swapped, as
     * its top and right margins.
     */
    private int LEFT_MARGIN = 10;
    private int BOTTOM_MARGIN = 2;
    private float mDensity = 1.0f;
    private String gid = null;
    public int index = -1;
    private boolean isFocusView = false;
    /**
     * Raw screen coordinates of the touch-down point. While dragging a zoomed picture they move
     * forward to the latest point on each move, so each move event pans by its own delta only.
     */
    float startX;
    float startY;
    float endX, endY;
    /**
     * A one-finger drag must pass 100 raw pixels on at least one axis before a PTZ command is
     * sent.
     */
    private static final int MIN_MOVE = 100;


    /**
     * Pan delta for the current move event. An axis is zeroed when applying it would pull that
     * image edge inside the view.
     */
    private float[] movedDistance = new float[2]; //移动的距离
    private int currentStatus = STATUS_ZOOM_IN; //缩放状态
    private boolean isSingleView = false;
    /**
     * Holds the action code of the last ptz call and goes back to -1 in stopPTZ.
     */
    private int lastCMD = -1;
    private IGetChannels channelListener = null;
    private IOnGetDeviceResponse onGetDeviceResponse = null;
    /**
     * Changed only by actionSwitchStream, and only after the device channel accepts the request.
     */
    public int streamType = OWSP_StreamType.OWSP_VIEWMODE_SD; //记录视频质量,默认标清
    /**
     * Set to zero after a double tap, so a third quick tap starts a new pair instead of resetting
     * again.
     */
    private long lastClickTime = 0;

    /***
     * 双击缩放,水平移动
     * */
    public float scale; //双指的缩放系数
    /**
     * Fit scale found by initMatrix, and the lower bound scaleVideo keeps lastRatio at.
     */
    private float rawScale; //原始缩放系数
    /**
     * Set only by play(PlayArguments). Until then, touches fall through to the superclass and
     * clearScreen and getFrame do nothing.
     */
    private VideoRenderer mRender; //渲染器
    private final int CODE_MODE_FULL = 0; //全屏模式
    private final int CODE_MODE_NORMAL = 1; //非全屏模式
    private int view_mode = CODE_MODE_NORMAL;//默认非全屏
    /**
     * Makes ACTION_UP send a PTZ stop only after a ptz command has gone out.
     */
    private boolean hasSendCmd = false; //是否发送了控制指令

    private double lastDisBetweenFingers = 0; //上一次双指间的距离
    private final int CODE_TOUCH_ZOOM = 1; //缩放
    private final int CODE_TOUCH_PTZ = 0; //移动,PTZ
    /**
     * Set to -1 when a finger lifts or the gesture is cancelled, so the next move needs a fresh
     * down event to choose PTZ or zoom.
     */
    private int touchMode = CODE_TOUCH_PTZ; //缩放或移动的模式
    private PlayArguments playArguments;
    /**
     * Video size from the last onVideoSizeChanged. It stays 0 until the renderer reports one, and
     * the double-tap reset and scaleVideo read it.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;

    /**
     * Size in view pixels of the picture as it is now drawn, after fitting or zooming.
     */
    private float curBitmapWidth = 0, curBitmapHeight = 0;

    /**
     * Midpoint between the two fingers, used as the pivot that scaleVideo keeps fixed on screen.
     */
    private float[] centerPoint = new float[2]; // 双指时中心点；
    /**
     * Current x and y offset of the picture's top-left corner in the view. The matrix is rebuilt
     * from this and lastRatio on every pan or zoom.
     */
    private float[] totalTranslate = new float[2]; // 所有的平移量
    private MultiVideoView.onTouchCallBack onTouchCallBack; //点击/触摸回调

    public SingleVideoView(Context context) {
        super(context);
        prepare(context);
    }

    /**
     * index is stored before prepare runs, so it is already set while the child views are built.
     */
    public SingleVideoView(Context context, int index) {
        super(context);
        this.index = index;
        prepare(context);
    }

    public SingleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare(context);
    }

    public boolean isSingleView() {
        return isSingleView;
    }

    public void setSingleView(boolean singleView) {
        isSingleView = singleView;
    }

    /**
     * Children are added in the order status text, REC label, spinner, video, so the video view is
     * on top at first. Each overlay therefore calls bringToFront when it is shown.
     */
    private void prepare(Context context) {
        mDensity = getResources().getDisplayMetrics().density;

        addConnectStatus();
        addRecordStatus();
        addProgressBar();
        addVideoView();
    }

    /**
     * Fills the parent. stop() also calls it after removing the old AView, which puts the fresh
     * one on top again.
     */
    private void addVideoView() {
        mVideoView = new AView(getContext());
        mVideoView.setBackgroundColor(Color.BLACK);
        LayoutParams videoParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoParam.leftMargin = 0;
        videoParam.topMargin = 0;
        addView(mVideoView, videoParam);
    }

    /**
     * The spinner stays hidden until play(PlayArguments) shows it.
     */
    private void addProgressBar() {
        LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setIndeterminate(true);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar_circle_1));
        addView(mProgressBar, param);
        mProgressBar.setVisibility(View.GONE);
    }

    private void addConnectStatus() {
        LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param.bottomMargin = (int) (BOTTOM_MARGIN * mDensity);
        param.leftMargin = (int) (LEFT_MARGIN * mDensity);
        mTxtStatus = new TextView(getContext());
        mTxtStatus.setTextColor(getResources().getColor(R.color.background_white));
        addView(mTxtStatus, param);
    }

    /**
     * The label is created hidden through updateRecStatus(false) and is shown only when a
     * recording starts.
     */
    private void addRecordStatus() {
        LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param.topMargin = (int) (BOTTOM_MARGIN * mDensity);
        param.rightMargin = (int) (LEFT_MARGIN * mDensity);
        mTxtRec = new TextView(getContext());
        mTxtRec.setTextColor(getResources().getColor(R.color.RED));
        mTxtRec.setText("REC");
        addView(mTxtRec, param);
        updateRecStatus(false);
    }

    private ProgressBar mProgressBar;


    /**
     * The tile's width and height are copied onto the inner AView. It gets a 2 px border in grid
     * mode and none when isSingleView, so setSingleView must come before this call for the margin
     * to apply.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        super.setLayoutParams(params);
        LayoutParams l_params = (LayoutParams) mVideoView.getLayoutParams();
        l_params.width = params.width;
        l_params.height = params.height;
        if (isSingleView) {
            l_params.setMargins(0, 0, 0, 0);
        } else {
            l_params.setMargins(2, 2, 2, 2);
        }
        mVideoView.setLayoutParams(l_params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d("Size", "size l = " + l + " t=" + t + " r=" + r + " b =" + b);
        if (mRender != null) {
            //width, height有可能为零
            Matrix m = ((AViewRenderer) mRender).getMatrix();
            initMatrix(m, mRender.getVideoWidth(), mRender.getVideoHeight());
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("onMeasure", "onMeasure video");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("Size", "size w = " + w + " h=" + h + " oldw=" + oldw + " oldH =" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    //初始化矩阵数据
    private void initMatrix(Matrix context_m, int videoWidth, int videoHeight) {
        //假如与屏幕相比较小，图像应该是放大
        lastRatio = 1f;
        scale = 1f;
        context_m.reset();

        final int win_w = getWidth();
        final int win_h = getHeight();
        // Frame fits inside the view on both axes, so it is scaled up.
        if (videoWidth <= win_w && videoHeight <= win_h) {
            final float scale_w = win_w / (1.0f * videoWidth);
            final float scale_h = win_h / (1.0f * videoHeight);
            // A larger width ratio means height is the limiting axis, so the picture fills the
            // height and is centred horizontally.
            if (scale_w > scale_h) {
                //原始缩放系数 和 最小缩放系数
                rawScale = scale_h;
                lastRatio = scale_h;
                context_m.postScale(scale_h, scale_h);
                //调节为一进一出，且正好贴合
                float total_x = (win_w - videoWidth * scale_h) / 2;
                context_m.postTranslate(total_x, 0);
                //设定记录背景图的宽高
                curBitmapWidth = (int) (videoWidth * scale_h);
                curBitmapHeight = (int) (videoHeight * scale_h);
                totalTranslate[0] = total_x;
                totalTranslate[1] = 0;
            } else {
                rawScale = scale_w;
                lastRatio = scale_w;
                context_m.postScale(scale_w, scale_w);
                //调节为一进一出，且正好贴合
                float total_y = (win_h - videoHeight * scale_w) / 2;
                context_m.postTranslate(0, total_y);
                //设定记录背景图的宽高
                curBitmapWidth = (int) (videoWidth * scale_w);
                curBitmapHeight = (int) (videoHeight * scale_w);
                totalTranslate[0] = 0;
                totalTranslate[1] = total_y;
            }
        } else {
            // Frame larger than the view on some axis: the smaller of the two ratios sets the
            // scale. View 1080x720, video 1920x1080 gives 0.5625 against 0.667, so it scales by
            // 0.5625 and shifts down by 56.25.
            if (win_w / (1.0f * videoWidth) < win_h / (1.0f * videoHeight)) {
                //原始缩放系数 和 最小缩放系数
                float scale_w = win_w / (1.0f * videoWidth);
                rawScale = scale_w;
                lastRatio = scale_w;
                context_m.postScale(scale_w, scale_w);
                //调节为一进一出，且正好贴合
                float total_y = (win_h - videoHeight * scale_w) / 2;
                context_m.postTranslate(0, total_y);
                //设定记录背景图的宽高
                curBitmapWidth = (int) (videoWidth * scale_w);
                curBitmapHeight = (int) (videoHeight * scale_w);
                totalTranslate[0] = 0;
                totalTranslate[1] = total_y;
            } else {
                //原始缩放系数 和 最小缩放系数
                float scale_h = win_h / (1.0f * videoHeight);
                rawScale = scale_h;
                lastRatio = scale_h;
                context_m.postScale(scale_h, scale_h);
                //调节为一进一出，且正好贴合
                float total_x = (win_w - videoWidth * scale_h) / 2;
                context_m.postTranslate(total_x, 0);
                //设定记录背景图的宽高
                curBitmapWidth = (int) (videoWidth * scale_h);
                curBitmapHeight = (int) (videoHeight * scale_h);
                totalTranslate[0] = total_x;
                totalTranslate[1] = 0;
            }
        }
    }

    /**
     * Stretches the frame to exactly videoWidth x videoHeight with a separate scale per axis. Each
     * centring offset comes out as zero, because each axis is scaled to exactly its target. For a
     * 640x360 frame and a 1280x720 target, the scales are 2 and 2. rawScale, lastRatio and
     * totalTranslate are left as they were.
     */
    public void winSizeReset(int videoWidth, int videoHeight) {
        if (mRender == null) return;
        Matrix context_m = ((AViewRenderer) mRender).getMatrix();
        int __videoWidth = mRender.getVideoWidth();
        int __videoHeight = mRender.getVideoHeight();

        //宽度为0时按视频尺寸重新初始化矩阵
        if (videoWidth == 0) {
            initMatrix(context_m, __videoWidth, __videoHeight);
            return;
        }
        context_m.reset();

        final float scale_w = videoWidth / (1.0f * __videoWidth);
        final float scale_h = videoHeight / (1.0f * __videoHeight);

        context_m.postScale(scale_w, scale_h);
        //调节为一进一出，且正好贴合
        float total_x = (videoWidth - __videoWidth * scale_w) / 2;
        float total_y = (videoHeight - __videoHeight * scale_h) / 2;
        context_m.postTranslate(total_x, total_y);
    }


    /**
     * Opens a GID stream with channel, stream type and session type all 0. The renderer is kept
     * only by the player, so mRender is not set. The return value is always false.
     */
    public boolean play(String gid, String user, String pwd) {
        VideoRenderer renderer = new AViewRenderer(getContext(), mVideoView);
        renderer.setOnVideoSizeChangedListener(this);
        source = new GlnkDataSource(GlnkClient.getInstance());
        source.setMetaData(gid, user, pwd, 0, 0, 0);
        this.gid = gid;
        source.setGlnkDataSourceListener(this);
        player = new GlnkPlayer();
        player.prepare();
        player.setDataSource(source);
        player.setDisplay(renderer);
        player.start();
        return false;
    }

    private GlnkDataSource source;/*媒体源*/


    public GlnkDataSource getSource() {
        return source;
    }

    /**
     * With omp_encrypt, the password is encrypted to bytes and set directly on the channel along
     * with the byte forms of gid and user. Otherwise the string metadata setter is used. The only
     * caller passes false. Both paths set the alive interval to 0.
     */
    private GlnkDataSource getDataSourceByGid(String gid, String user, String pwd, int channel, int streamType, int sessionType,
                                              boolean omp_encrypt) {
        GlnkDataSource source = new GlnkDataSource(GlnkClient.getInstance());
        if (omp_encrypt) {
            byte[] bytepwd = Encrypt.getEncryPwdByte(pwd);
            source.getGlnkChannel().setMetaData(gid.getBytes(), user.getBytes(), bytepwd, channel, streamType, sessionType);
        } else {
            source.setMetaData(gid, user, pwd, channel, streamType, sessionType);
        }
        source.getGlnkChannel().setAliveInterval(0);
        return source;
    }

    private GlnkDataSource getDataSourceByIp(String ip, int port, String user, String pwd, int channel, int streamType,
                                             int sessionType) {
        GlnkDataSource source = new GlnkDataSource(GlnkClient.getInstance());
        source.setMetaData2(ip, port, user, pwd, channel, streamType, sessionType);
        return source;
    }

    /*播放设备视频流，按GID或IP连接。
             * @param mPlayArguments 播放参数
             * @return 是否成功*/
    public boolean play(PlayArguments mPlayArguments) {
        stopPlaying();
        // Cleared so a wrong-password message from an earlier session no longer hides the
        // device-registration failure text.
        StausisShow = false;
        if (mPlayArguments == null) {
            throw new IllegalArgumentException("device cannot be null");
        }
        if (mPlayArguments.fileType == 0) {
            mVodFile = mPlayArguments.playFile;
        }

        if (mPlayArguments.connectType == 0) {
            if (mPlayArguments.gid == null || mPlayArguments.gid.trim().length() <= 1)
                return false;
            source = getDataSourceByGid(mPlayArguments.gid,
                    mPlayArguments.user,
                    mPlayArguments.pwd,
                    mPlayArguments.channel,
                    mPlayArguments.steamMode,
                    mPlayArguments.dataType,
                    false);
            gid = mPlayArguments.gid;
        } else if (mPlayArguments.connectType == 1) {
            source = getDataSourceByIp(mPlayArguments.ip,
                    mPlayArguments.port,
                    mPlayArguments.user,
                    mPlayArguments.pwd,
                    mPlayArguments.channel,
                    mPlayArguments.steamMode,
                    mPlayArguments.dataType);
        } else {
            return false;
        }
        mRender = new AViewRenderer(getContext(), mVideoView);
        mRender.setOnVideoSizeChangedListener(this);
        source.setGlnkDataSourceListener(this);
        player = new GlnkPlayer();
        player.prepare();
        player.setDataSource(source);
        player.setDisplay(mRender);
        player.start();
        // The spinner stays up until the renderer reports its first image.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();
        playArguments = mPlayArguments;
        // 添加图片被刷新的回调。
        AViewRenderer.InvalidateImgCallback mImgCallBack = new AViewRenderer.InvalidateImgCallback() {
            @Override
            public void imgCallback() {
                if (invalidateCallBack != null) {
                    invalidateCallBack.imgCallback();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        };
        ((AViewRenderer) mRender).setInvalidateCallBack(mImgCallBack);
        return true;
    }

    private ViewInvalidateImgCallback invalidateCallBack; //渲染器回调，用于监测当前是否有图片显示

    public ViewInvalidateImgCallback getInvalidateCallBack() {
        return invalidateCallBack;
    }

    /**
     * Passing null also removes the renderer's callback, so new frames no longer hide the spinner
     * until the next play.
     */
    public void setInvalidateCallBack(ViewInvalidateImgCallback invalidateCallBack) {
        this.invalidateCallBack = invalidateCallBack;
        if (invalidateCallBack == null && mRender != null)
            ((AViewRenderer) mRender).setInvalidateCallBack(null);
    }

    /**
     * Returns a clone so callers cannot change the stored arguments. It is null after stopPlaying
     * or if no play(PlayArguments) succeeded.
     */
    public PlayArguments getPlayingInfos() {
        if (playArguments == null) return null;
        return playArguments.clone();
    }

    public void setAViewBackground(int cid) {
        mVideoView.setBackgroundColor(cid);
    }

    public void setLayoutBg(int cid) {
        setBackgroundColor(getResources().getColor(cid));
    }

    /**
     * Sends the action code and its argument on the current channel. Codes 9 to 12 also set a
     * direction label, and other codes change no text. hasSendCmd is set even when there is no
     * source.
     */
    public void ptz(final int paramAction, final int param1) {
        lastCMD = paramAction;
        if (source != null) {
            if (source instanceof GlnkDataSource) {
                GlnkDataSource glnk = (GlnkDataSource) source;
                glnk.getGlnkChannel().sendPTZCmd(paramAction, param1);
                if (paramAction == 11)
                    updateStatus(R.string.left);
                else if (paramAction == 12)
                    updateStatus(R.string.right);
                else if (paramAction == 10)
                    updateStatus(R.string.down);
                else if (paramAction == 9)
                    updateStatus(R.string.up);
            }
        }
        hasSendCmd = true;
    }

    /**
     * Clears the direction text and sends action 0 with the default argument to end movement, then
     * clears the sent flag.
     */
    public void stopPTZ() {
        updateStatus("");
        if (source != null) {
            if (source instanceof GlnkDataSource) {
                GlnkDataSource glnk = (GlnkDataSource) source;
                glnk.getGlnkChannel().sendPTZCmd(0, DEFAULT_PTZ_ARG);
            }
        }
        lastCMD = -1;
        hasSendCmd = false;
    }

    /**
     * true mutes the speaker and unmutes the microphone, and false does the reverse.
     */
    public void setPressTalk(boolean b) {
        if (player != null) {
            player.setSpeakerMute(b);
            player.setMicrophoneMute(!b);
        }
    }

    public GlnkPlayer getPlayer() {
        return player;
    }

    /**
     * Ends any recording, clears the picture and releases the player, then drops player, source,
     * gid and playArguments. Unlike stop(), it keeps the listeners, the renderer and the AView.
     */
    public void stopPlaying() {
        if (source != null && source.isRecordingVideo()) {
            source.stopRecordVideo();
        }
        mProgressBar.setVisibility(View.GONE);
        if (player != null) {
            // The player is stopped and released, and the source is stopped, as in stop().
            clearScreen();
            player.stop();
            player.release();
        }
        if (source != null)
            source.stop();
        player = null;
        source = null;
        gid = null;
        if (playArguments != null)
            playArguments = null;
    }

    /**
     * Fuller teardown than stopPlaying. It also replaces the AView, drops the channel and
     * device-response listeners, clears the status text and the PTZ flag. playArguments are kept.
     */
    public void stop() {
        winSizeReset( -1,1);
        if (source != null && source.isRecordingVideo()) {
            source.stopRecordVideo();
        }
        removeView(mVideoView);
        addVideoView();
        if (player != null) {
            clearScreen();
            player.stop();
            player.release();
            player = null;
        }
        if (source != null) {
            source.stop();
            source = null;
        }
        gid = null;
        channelListener = null;
        onGetDeviceResponse = null;
        updateStatus("");
        clearScreen();
        mProgressBar.setVisibility(View.GONE);
        hasSendCmd = false;
    }

    public void clearScreen() {
        if (mRender == null) return;
        mRender.clearScreen();
    }

    /**
     * Releases the player but keeps the reference, so isPlaying still asks the released player.
     */
    public void release() {
        if (player != null)
            player.release();
    }

    public boolean isPlaying() {
        if (player != null)
            return player.isPlaying();
        return false;
    }

    public Bitmap getFrame() {
        if (player != null && mRender != null)
            return mRender.getFrame();
        return null;
    }



    /**
     * bringToFront is needed because the video view was added after the label and would otherwise
     * cover it.
     */
    public void updateStatus(String str) {
        mTxtStatus.setText(str);
        mTxtStatus.bringToFront();
    }

    public void updateStatus(int resId) {
        mTxtStatus.setText(resId);
        mTxtStatus.bringToFront();
    }




    //录像功能
/*录制画面。开始之后自动放到最前面。
          * @param fullPath 文件名
          * @return true添加成功，false失败*/


    public boolean startRecordVideo(String fullPath) {
        // Returns false with no source, and throws for a null or blank path. The library call
        // succeeds only when it returns 0, and the REC label follows that result.
        if (source == null)
            return false;
        if (fullPath == null) {
            throw new IllegalArgumentException("filename must be not null");
        }
        if (fullPath.trim().length() < 1) {
            throw new IllegalArgumentException("filename length must > 1");
        }
        boolean result = 0 == source.startRecordVideo(5, fullPath);
        ULog.d(TAG, " startRecordVideo result = " + result);
        updateRecStatus(result);
        return result;
    }

    //录像与截屏功能
    public IRecordState getRecordVideoState() {
        if (isPlaying()) {
            if (source.isRecordingVideo()) {
                return new StopRecordVideo();
            } else {
                return new StartRecodVideo();
            }
        } else {
            return null;
        }
    }

/*停止录像画面*/


    public void stopRecordVideo() {
        // The REC label is hidden even when there is no source.
        if (source != null)
            source.stopRecordVideo();
        updateRecStatus(false);
    }

    public void updateRecStatus(boolean isRecording) {
        mTxtRec.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        if (isRecording)
            mTxtRec.bringToFront();
    }

    /**
     * Set when auth fails with code 2 so a later disconnect with code -20 does not overwrite the
     * wrong-password message. play(PlayArguments) clears it.
     */
    private boolean StausisShow;

    @Override
    public void onAuthorized(int errcode) {
        Log.d(TAG, "errcode = " + errcode);
        if (onGetDeviceResponse != null)
            onGetDeviceResponse.onVideoAuthed(errcode);
        if (errcode == 1) {
            if (playArguments != null)
                updateStatus("");
            SharedPreferences ss = getContext().getApplicationContext().getSharedPreferences("status", Context.MODE_APPEND);
            if (gid == null)
                return;
            if (ss.getInt(gid, -1) < 0)
                ss.edit().putInt(gid, 2).commit();
            if (channelListener == null)
                return;
            if (player.getDataSource() == null)
                return;
            HashMap<String, Object> data = ((GlnkDataSource) player.getDataSource()).getDeviceInfo();
            if (data != null) {
                Integer channel_num = (Integer) data.get("channelNum");
                channelListener.onUpdateChannels(channel_num);
            }

        } else if (errcode == 2) {
            StausisShow = true;
            updateStatus(R.string.user_pswd_wrong);
        } else if (errcode == 24) {
            updateStatus(R.string.err_channel_video);
        } else if (errcode == 5) {
            updateStatus(R.string.err_max_user);
        } else if (errcode == 9) {
            updateStatus(R.string.err_channel);
        } else if (errcode == 31) {
            updateStatus(R.string.err_device);
        } else if (errcode == 4110) {
            updateStatus(R.string.device_cloud_isuseing);
        }
    }

    @Override
    public void onConnected(int reserved, String ip, int port) {
        updateStatus(R.string.onConnected);
    }

    @Override
    public void onConnecting() {
        updateStatus(R.string.onConnecting);
    }

    @Override
    public void onDisconnected(int errcode) {
        // Only these three codes update the UI and hide the spinner. Any other code leaves both as
        // they are but is still forwarded.
        if (errcode == -5400) {
            updateStatus(R.string.no_network);
            mProgressBar.setVisibility(View.GONE);
        } else if (errcode == -2) {
            updateStatus(R.string.offine);
            mProgressBar.setVisibility(View.GONE);
        } else if (errcode == -20) {
            mProgressBar.setVisibility(View.GONE);
            if (!StausisShow)
                updateStatus(R.string.register_the_failure_in_the_equipment);
        }
        if (onGetDeviceResponse != null)
            onGetDeviceResponse.onVideoDisconnect(errcode);
        Log.d(TAG, "errcode = " + errcode);
    }

    @Override
    public void onReConnecting() {
        updateStatus(R.string.on_re_Connecting);
    }

    @Override
    public void onRemoteFileResp(int cmdResp, int result, int files) {
        if (onGetDeviceResponse != null)
            onGetDeviceResponse.onVideoRemoteFileResp(cmdResp, result, files);
    }

    @Override
    public void onRemoteFileEOF() {
        if (onGetDeviceResponse != null)
            onGetDeviceResponse.onVideoRemoteFileEOF();
    }

    @Override
    public void onIOCtrl(int iotype, byte[] data) {
        if (onGetDeviceResponse != null)
            onGetDeviceResponse.onVideoIoCtrl(iotype, data);
    }
    @Override
    public void onIOCtrlByManu(byte[] packet) {
        if (onGetDeviceResponse != null)
            onGetDeviceResponse.onVideoIOCtrlByManu(packet);
    }
    @Override
    public void onTalkingResp(int cmdResp) {
        if (onGetDeviceResponse != null)
            onGetDeviceResponse.onVideoTalkResponse(cmdResp);
    }

    @Override
    public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
        initMatrix(((AViewRenderer) renderer).getMatrix(), width, height);
        videoHeight = height;
        videoWidth = width;
    }

    public void setChannelUpdateListener(IGetChannels listener) {
        this.channelListener = listener;
    }

    public void setOnGetDeviceResponse(IOnGetDeviceResponse listener) {
        this.onGetDeviceResponse = listener;
    }

    public int getStreamType() {
        return streamType;
    }

    public void actionSwitchStream() {
        // Asks for the other quality, so SD requests HD and HD requests SD, on the channel from
        // playArguments. It therefore expects a stream started with play(PlayArguments). The
        // message type and serialized request go straight to the channel, and streamType changes
        // only on a 0 result.
        if (source == null)
            return;
        _TLV_V_VideoModeRequest _request = new _TLV_V_VideoModeRequest();
        _request.channel = (short) playArguments.channel;
        _request.mode = streamType == OWSP_StreamType.OWSP_VIEWMODE_HD ? OWSP_StreamType.OWSP_VIEWMODE_SD : OWSP_StreamType.OWSP_VIEWMODE_HD;
        boolean result = false;
        int i = source.getGlnkChannel().sendData(431, _request.serialize());
        result = i == 0 ? true : false;
        if (result) {
            streamType = _request.mode;
        }
    }

    /**
     * These and the following empty overrides accept the data source's events and ignore them.
     */
    @Override
    public void onDataRate(int rate) {

    }

    @Override
    public void onVideoFrameRate(int framerate) {

    }

    @Override
    public void onAppVideoFrameRate(int framerate) {

    }

    @Override
    public void onPermision(int permision) {

    }

    @Override
    public void onModeChanged(int streamid, String streamname, int streamchl) {

    }

    @Override
    public void onJsonDataRsp(byte[] packet) {

    }

    @Override
    public void onAudioData(byte[] data, int len) {

    }

    @Override
    public void onVideoData(byte[] data, int len, int timestamp_ms, boolean isSoftDecode) {

    }

    @Override
    public void onEndOfFileCtrl(int ctrl) {

    }

    @Override
    public void onGetFwdAddr(int result, String addr, int port) {

    }

    @Override
    public void onLocalFileEOF() {

    }

    public void onLocalFileOpenResp(int result) {

    }

    @Override
    public void onLocalFileOpenResp(int result, int duration) {

    }

    @Override
    public void onLocalFilePlayingStamp(int stamp) {

    }

    @Override
    public void onOpenVideoProcess(int process) {

    }

    public void onRecvDevRecVersion(int version, int type) {

    }

    @Override
    public void onRemoteFileCtrlResp2(int cmd, int result) {

    }

    public MultiVideoView.onTouchCallBack getOnTouchCallBack() {
        return onTouchCallBack;
    }

    public void setOnTouchCallBack(MultiVideoView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    /**
     * Current absolute scale from video pixels to view pixels. It starts at the fit scale and
     * scaleVideo keeps it between rawScale and 9.
     */
    float lastRatio = 1f;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("dispatch", "dispatch onTouchEvent  video" + event.getAction());
        if (mRender == null) {
            return super.onTouchEvent(event);
        }
        if (onTouchCallBack != null) {
            onTouchCallBack.callBack();
        }
        // Raw getAction() values are compared, so pointer events carry their pointer index.
        // ACTION_POINTER_2_DOWN matches a second finger landing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://单点触控

                Log.d("dispatch", "dispatch onTouchEvent  ACTION_DOWN video");
                startX = event.getRawX();
                startY = event.getRawY();
                if (event.getPointerCount() == 1) {
                    touchMode = CODE_TOUCH_PTZ;
                } else if (event.getPointerCount() == 2) {
                    float x = Math.abs(event.getX(0) - event.getX(1));
                    float y = Math.abs(event.getY(0) - event.getY(1));
                    lastDisBetweenFingers = Math.sqrt(x * x + y * y);
                    touchMode = CODE_TOUCH_ZOOM;
                }
                // Two downs within 500 ms refit the picture through initMatrix, using the last
                // reported video size.
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    //双击后矩阵复位
                    if (mRender != null) {
                        initMatrix(((AViewRenderer) mRender).getMatrix(), videoWidth, videoHeight);
                    }
                    lastClickTime = 0;
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_MOVE video");
                if (event.getPointerCount() == 1 && touchMode == CODE_TOUCH_PTZ) {
                    //单指滑动处理
                    endX = event.getRawX();
                    endY = event.getRawY();
                    // The drag axis is chosen by the larger displacement. With dx 150 and dy 40,
                    // it is horizontal, and a rightward drag sends code 11. The start point is not
                    // updated, so each further move event past the threshold sends the command
                    // again.
                    if (scale == 1) {
                        //如果当前是原始大小，不可拖动，只可以上下左右移动控制PTZ
                        int xDiff = (int) Math.abs(endX - startX); // x轴位移大小
                        int yDiff = (int) Math.abs(endY - startY); // y轴位移大小
                        // Returning false here leaves small movements unconsumed.
                        if (xDiff < MIN_MOVE && yDiff < MIN_MOVE) {
                            return false;
                        }
                        if (xDiff > yDiff) {
                            if (endX > startX) {
                                // 向右
                                hasSendCmd = true; // 发送指令时，确保能够给设备发送停止指令
                                this.ptz(11, DEFAULT_PTZ_ARG); // 默认PTZ幅度
                            } else if (endX < startX) {
                                // 向左
                                this.ptz(12, DEFAULT_PTZ_ARG);
                            } else {
                                return false;
                            }
                        } else {
                            if (endY > startY) {
                                // 向下
                                this.ptz(9, DEFAULT_PTZ_ARG);
                            } else if (endY < startY) {
                                // 向上
                                this.ptz(10, DEFAULT_PTZ_ARG);
                            } else {
                                return false;
                            }
                        }
                    } else {
                        //如果当前已经放大，可拖动屏幕
                        final Matrix matrix = ((AViewRenderer) mRender).getMatrix();
                        matrix.reset();
                        movedDistance[0] = endX - startX;
                        movedDistance[1] = endY - startY;
                        startX = endX;
                        startY = endY;
                        //图像界与界面在一个水平线上处理
                        if (totalTranslate[0] + movedDistance[0] > 0) movedDistance[0] = 0;
                        if (totalTranslate[0] + movedDistance[0] < getWidth() - curBitmapWidth)
                            movedDistance[0] = 0;
                        if (totalTranslate[1] + movedDistance[1] > 0) movedDistance[1] = 0;
                        if (totalTranslate[1] + movedDistance[1] < getHeight() - curBitmapHeight)
                            movedDistance[1] = 0;
                        float afterSumX = totalTranslate[0] + movedDistance[0];
                        float afterSumY = totalTranslate[1] + movedDistance[1];
                        //对movedDistance[0]和movedDistance[1]进行加工
                        matrix.postScale(lastRatio, lastRatio);
                        matrix.postTranslate(afterSumX, afterSumY);
                        totalTranslate[0] = afterSumX;
                        totalTranslate[1] = afterSumY;
                        ((AViewRenderer) mRender).matrixChangeTo(matrix);
                    }
                } else if (event.getPointerCount() == 2) {
                    // 缩放功能
                    float x = Math.abs(event.getX(0) - event.getX(1));
                    float y = Math.abs(event.getY(0) - event.getY(1));
                    double moveLength = Math.sqrt(x * x + y * y);
                    if (moveLength > lastDisBetweenFingers) {
                        currentStatus = STATUS_ZOOM_IN;
                    } else {
                        currentStatus = STATUS_ZOOM_OUT;
                    }
                    // 进行缩放倍数检查，最大只允许将画面放大9倍
                    if ((currentStatus == STATUS_ZOOM_IN && lastRatio < 9)
                            || (currentStatus == STATUS_ZOOM_OUT && lastRatio > 0.25 && lastDisBetweenFingers > 0)) {
                        centerPoint[0] = (event.getX(0) + event.getX(1)) / 2;
                        centerPoint[1] = (event.getY(0) + event.getY(1)) / 2;
                        if (touchMode == CODE_TOUCH_PTZ || lastDisBetweenFingers == 0) {
                            scale = 1;
                            touchMode = CODE_TOUCH_ZOOM;
                        } else {
                            scale = (float) (moveLength / lastDisBetweenFingers);
                        }
                        Log.d(TAG, "two finger " + scale);
                        scaleVideo(scale);
                        // Stored so the next factor is relative to this move, not to where the
                        // pinch began.
                        lastDisBetweenFingers = moveLength;
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN: //多点触摸

            // Records the starting finger distance so the first pinch move has a baseline.
            case MotionEvent.ACTION_POINTER_2_DOWN: {
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_POINTER_DOWN video");
                float x = Math.abs(event.getX(0) - event.getX(1));
                float y = Math.abs(event.getY(0) - event.getY(1));
                lastDisBetweenFingers = Math.sqrt(x * x + y * y);
                touchMode = CODE_TOUCH_ZOOM;
                //更新上一次两指距离
                return true;
            }
            // Ends the gesture and stops the camera if a PTZ command was sent. A lift within 10 px
            // of the start point counts as a tap and is consumed. After panning, the start point
            // is the last move point.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchMode = -1;
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_UP video");
                if (source != null) {
                    if (source instanceof GlnkDataSource && hasSendCmd ) {
                        stopPTZ();
                    }
                }
                endX = event.getRawX();
                endY = event.getRawY();
                //如果move超过10个像素，将此次动作定义为MOVE, 否则定义为点击
                if (Math.abs(endX - startX) < 10 && Math.abs(endY - startY) < 10) {
                    //选择一个窗口
                    Log.d(TAG, "dispatch select the focus video multi");
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);

        }
    }
    /**
     * Multiplies lastRatio by the factor and keeps it between rawScale and 9, then rebuilds the
     * matrix. On an axis where the previous picture was smaller than the view, the picture is
     * centred. Otherwise the offset becomes t·f + c·(1−f), which keeps the point under the fingers
     * in place. For t -200, c 540 and f 1.2, that gives -348, which is then limited to [view −
     * picture size, 0].
     */
    private void scaleVideo(float scaleFactor) {
        if(scaleFactor == Float.POSITIVE_INFINITY || scaleFactor == Float.NEGATIVE_INFINITY
                || scaleFactor == Float.NaN ||mRender == null){
            return;
        }

        // A negative factor leaves everything unchanged.
        if (scaleFactor < 0) return;
        lastRatio = lastRatio * scaleFactor;
        if (lastRatio > 9) {
            lastRatio = 9;
        } else if (lastRatio < rawScale) {
            lastRatio = rawScale;
        }
        //图像中心点从前一次发生二指缩放时的位置为基点开始变化
        final Matrix matrix = ((AViewRenderer) mRender).getMatrix();
        matrix.reset(); //重置，以防叠加
        matrix.postScale(lastRatio, lastRatio);
        //对于scaleFactor和lastRatio进行加工处理
        //当前图片系数的宽高
        float curW = videoWidth * lastRatio;
        float curH = videoHeight * lastRatio;
        float trans_X, trans_Y;
        float width = getWidth(), height = getHeight();
        if (curBitmapWidth < width) { //左右拖动
            //宽度未占满
            trans_X = (width - curW) / 2;
        } else {
            //宽度占满，可左右拖动
            //总的平移量
            float total_x = totalTranslate[0] * scaleFactor + centerPoint[0] * (1 - scaleFactor);
            if (total_x > 0) total_x = 0;
            else if (width - total_x > curW) total_x = width - curW;
            //取值区间为(-INFINITY, 0]
            trans_X = total_x;
        }
        if (curBitmapHeight < height) {
            trans_Y = (height - curH) / 2;
        } else {
            //高度占满，可上下拖动
            //总的平移量
            float total_y = totalTranslate[1] * scaleFactor + centerPoint[1] * (1 - scaleFactor);
            if (total_y > 0) total_y = 0;
            else if (height - total_y > curH) total_y = height - curH;
            //取值区间为(-INFINITY, 0]
            trans_Y = total_y;
        }

        //对于movedDistance[0]和movedDistance[1]进行加工
        matrix.postTranslate(
                trans_X, trans_Y);
        totalTranslate[0] = trans_X;
        totalTranslate[1] = trans_Y;
        curBitmapWidth = curW;
        curBitmapHeight = curH;
        ((AViewRenderer) mRender).matrixChangeTo(matrix);
    }

    /**
     * Both queries report false when there is no source.
     */
    public boolean isTalking() {
        if (source != null)
            return source.isTalking();
        return false;
    }
    public boolean isTracking() {
        if (source != null)
            return source.isTracking();
        return false;
    }

    /**
     * true only when the channel returns 0 for the send. It is false with no source.
     */
    public boolean sendData2Device(int type,byte[] data) {
        if (source != null) {
            if (source instanceof GlnkDataSource) {
                GlnkDataSource glnk = (GlnkDataSource) source;
                return glnk.getGlnkChannel().sendData(type,data)==0;
            }
        }
        return false;
    }

    /**
     * Called on every renderer image refresh of a stream started by play(PlayArguments), before
     * the spinner is hidden.
     */
    public interface ViewInvalidateImgCallback {
        void imgCallback();
    }


    /**
     * Receives the device's channel count after a successful authorization.
     */
    public interface IGetChannels {
        void onUpdateChannels(int channels_num);
    }

    /**
     * Receives the data-source events this view passes on, called on whatever thread the data
     * source uses for its callbacks.
     */
    public interface IOnGetDeviceResponse {

        /*返回远程文件控制的结果。*/


        void onVideoRemoteFileResp(int type, int result, int files);

        void onVideoRemoteFileEOF();

        /**
         * Gets every auth code, including success, before the view updates its status text.
         */
        void onVideoAuthed(int errcode);

        /**
         * Gets every disconnect code, after the view has updated its status and spinner.
         */
        void onVideoDisconnect(int errcode);

        void onVideoTalkResponse(int CmdResp);
        void onVideoIoCtrl(int iotype, byte[] data);
        /*设备自定义的IO数据回调方法。*/


        void onVideoIOCtrlByManu(byte[] data);
    }


}
