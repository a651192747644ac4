/*
 * Lays out four SingleVideoView children either as a two-by-two grid or with one focused child
 * filling the whole area, and routes play, stop, recording, talk and PTZ requests to the right
 * child. Which channel of which device is started is tracked in playingState, keyed by gid and
 * then channel, and each change is pushed to the registered IChannelStateObserver instances
 * through update(). Slot placements per page are kept in PageInfos objects that VideoPosCeater
 * archives and restores, so a page change can stop the current channels and then restore or
 * rebuild the next page. Touch handling moves the focus on a tap, enters full mode on a double tap
 * within 300 ms and turns a horizontal swipe of more than 100 px in grid mode into a page change.
 * onUpdateChannels starts the first automatic paging pass one second after a child reports its
 * channels.
 */
package com.pritevo.anycam.activity.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.playstate.IChannelPlayState;
import com.pritevo.anycam.activity.video.playstate.IChannelStateObserver;
import com.pritevo.anycam.activity.video.playstate.IFocusViewChange;
import com.pritevo.anycam.activity.video.playstate.IRecordState;
import com.pritevo.anycam.activity.video.playstate.IVideoViewState;
import com.pritevo.anycam.activity.video.playstate.PageInfos;
import com.pritevo.anycam.activity.video.playstate.PlayInfoPerVideo;
import com.pritevo.anycam.activity.video.playstate.StartPlayVideo;
import com.pritevo.anycam.activity.video.playstate.StopPlayVideo;
import com.pritevo.anycam.activity.video.playstate.VideoPosCeater;
import com.pritevo.anycam.utils.Log;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.protocol.OWSP_StreamType;

import glnk.media.GlnkDataSource;
import glnk.media.GlnkPlayer;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiVideoView extends ViewGroup implements SingleVideoView.IGetChannels {
    private final static String TAG = MultiVideoView.class.getSimpleName();
    /**
     * Set by isAllstop() to whether any child is playing; perFormStopAll() stops everything when
     * it is true and otherwise replays the stopped channels.
     */
    public boolean isAllStop = false;
    /**
     * Channel each slot was playing when stopAllVideo() ran, indexed like mAllVideoViews, with
     * 1024 for a slot that was idle; playForPageInfostop() replays only channels listed here.
     */
    public int stopchannels[];
    /**
     * Screen rectangle the focus child occupied before moveTouchView() shifted it.
     */
    Rect rectOld;
    /**
     * The four children; the array index is the slot, and onLayout() places slot 0 top-left, 1
     * top-right, 2 bottom-left and 3 bottom-right.
     */
    public SingleVideoView[] mAllVideoViews;
    /**
     * The child that receives focused actions such as PTZ, talk, recording and stream switch, and
     * that fills the view in full and single mode.
     */
    public SingleVideoView mFocusVideo;
    /**
     * One shared state object stored in playingState for every channel a child has started; the
     * same instance is reused for all channels.
     */
    private StopPlayVideo playingPlayState = new StopPlayVideo();
    /**
     * Returned by getDeviceChannelState() for any channel with no entry in playingState.
     */
    private StartPlayVideo waitingPlayState = new StartPlayVideo();
    private boolean autoPlayFull = false;
    /**
     * gid, then channel, to state for channels started here; updateStateForWaiting() removes
     * entries and drops a gid's map once it is empty.
     */
    private HashMap<String, HashMap<Integer, IChannelPlayState>> playingState = new HashMap<>();
    private ArrayList<IChannelStateObserver> mChannelObservers = new ArrayList<>();
    private ArrayList<IVideoViewState> mVideoStatesObservers = new ArrayList<>();
    private SingleVideoView.IOnGetDeviceResponse onGetDeviceResponse = null;
    private SingleVideoView.IGetChannels channelUpdateListener = null;
    private IFocusViewChange focusViewChange = null;
    /**
     * Read by updateAllViewNum(), which shows the page control only above 1; stays -1 until
     * playNextFullVideo() first runs with a real count.
     */
    int channelTotal = -1;
    /**
     * Device whose channel map update() sends to observers; set by play() and
     * setAutoPlayChannel().
     */
    private String selectGid = null;
    private VideoPosCeater mPosCreater = new VideoPosCeater();
    /**
     * Zero-based page index changed by swipes and kept between 0 and MAX_PAGE by
     * playNextFullVideo().
     */
    private int currentPage = 0;
    /**
     * Slot placements for the current page; null when the store holds nothing for page 0, in which
     * case saveVideoPosition() creates it on the first play.
     */
    PageInfos mPageInfos = mPosCreater.restore(0);
    /**
     * Clone of the last arguments given to play(); used as the template for channels started by
     * paging and by resume.
     */
    private PlayArguments mBackupPlayArgument = null;
    /**
     * Last valid page index, computed in playNextFullVideo(); -1 until then, so the page loop in
     * stopDefineVideo() makes no passes before that.
     */
    private int MAX_PAGE = -1;
    private int mViewNums = 0;
    /**
     * Raw screen coordinates of the last ACTION_DOWN and ACTION_UP, compared in onTouchEvent() to
     * detect a swipe.
     */
    float startX = 0, startY = 0;
    float endY = 0, endX = 0;
    private onTouchCallBack onTouchCallBack;
    /**
     * Values of viewMode: NORMAL is the two-by-two grid, FULL shows the focus across the whole
     * view after a double tap, SINGLE is the start mode in which only the focus is laid out and
     * double tap is off.
     */
    private final int CODE_MODE_FULL = 1;
    private final int CODE_MODE_NORMAL = 0;
    private final int CODE_MODE_SINGLE = 2;
    private int viewMode = CODE_MODE_NORMAL;
    /**
     * Time of the previous ACTION_DOWN for double-tap detection; reset to 0 after a double tap so
     * a third tap starts a new pair.
     */
    private long lastClickTime = 0;
    private Context context;
    private SingleVideoView lastSelectVideo = null;
    /**
     * Set once the delayed first paging pass from onUpdateChannels() has run; later channel
     * updates are ignored until onSaveInstanceState() clears it.
     */
    private boolean freshed = false;

    /**
     * Every constructor builds the same four children in single mode through init().
     */
    public MultiVideoView(Context context) {
        super(context);
        this.context = context;
        init(4, 1);
    }

    public MultiVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(4, 1);
    }

    public MultiVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(4, 1);

    }

    /**
     * Returns the focus child's lastRatio; init() always sets a focus before this can be called.
     */
    public float getScale() {
        return mFocusVideo.lastRatio;
    }


    /**
     * Puts a channel on the focus in single or full mode, otherwise on an idle view. A view that
     * is already busy is stopped first and its channel marked waiting.
     */
    public boolean play(PlayArguments argu) {
        // In grid mode getIdleView(false) keeps the focus while it is idle and only looks for
        // another idle child once the focus is playing, falling back to the focus when all four
        // play.
        SingleVideoView mVideoView = null;
        if (viewMode == CODE_MODE_FULL || viewMode == CODE_MODE_SINGLE) {
            mVideoView = mFocusVideo;
        } else {
            mVideoView = getIdleView(false);
        }
        // Replacing a busy child drops its channel from playingState and removes its placement
        // from the current page, so restoring this page later does not bring the replaced channel
        // back.
        if (mVideoView != null && mVideoView.isPlaying()) {
            PlayArguments tempargs = mVideoView.getPlayingInfos();
            updateStateForWaiting(tempargs.gid, tempargs.channel);
            if (mPageInfos != null) {
                ArrayList<PlayInfoPerVideo> mInfos = mPageInfos.getVideoInfos();
                PlayArguments backup = mVideoView.getPlayingInfos();
                PlayInfoPerVideo toRemove = null;
                for (PlayInfoPerVideo temp :
                        mInfos) {
                    // Entries match on channel plus a case-insensitive gid; a playing gid of null
                    // matches nothing.
                    if (temp.channel == backup.channel && backup.gid != null && backup.gid.equalsIgnoreCase(temp.gid)) {
                        toRemove = temp;
                        break;
                    }
                }
                if (toRemove != null) {
                    mInfos.remove(toRemove);
                }
            }
            mVideoView.stop();
        }
        //when view sub videos ,must call setGetDeveiceResponse;
        if (onGetDeviceResponse != null && mVideoView != null) {
            mVideoView.setOnGetDeviceResponse(onGetDeviceResponse);
        }
        // The child reports its channel count back through this view's onUpdateChannels(), which
        // starts the first paging pass.
        mVideoView.setChannelUpdateListener(this);
        boolean doesplay = mVideoView.play(argu);
        // Only a successful start marks the channel as playing, while the placement, selected gid
        // and backup arguments below are recorded even when play fails.
        if (doesplay) {
            HashMap<Integer, IChannelPlayState> channels = playingState.get(argu.gid);
            if (channels == null) {
                channels = new HashMap<>();
                playingState.put(argu.gid, channels);
            }
            channels.put(argu.channel, playingPlayState);
        }
        // Stores the slot index against gid and channel on the current page so paging back can put
        // the channel in the same slot.
        saveVideoPosition(argu.gid, argu.channel, mVideoView.index);
        selectGid = argu.gid;
        // Kept as the template whose gid and other settings paging reuses for each new channel.
        mBackupPlayArgument = argu.clone();
        update();
        return doesplay;
    }

    //for single screen
    public void ptz(final int way, final int speed) {
        mFocusVideo.ptz(way, speed);
    }

    public void stopPTZ() {
        mFocusVideo.stopPTZ();
    }


    public void setPressTalk(boolean ontouch) {
        mFocusVideo.setPressTalk(ontouch);
    }

    public GlnkPlayer getFocusPlayer() {
        return mFocusVideo.getPlayer();
    }

    public void stopPlaying() {
        mFocusVideo.stopPlaying();
    }

    public void stopAllVideo() {
        if (mFocusVideo == null) {
            return;
        }
        // Each slot's channel is recorded before it is stopped, so perFormStopAll() can later
        // resume exactly those channels.
        stopchannels = new int[mAllVideoViews.length];
        for (int i = 0, length = mAllVideoViews.length; i < length; i++) {
            if (mAllVideoViews[i].isPlaying()) {
                PlayArguments temp = mAllVideoViews[i].getPlayingInfos();
                stopchannels[i] = temp.channel;
            } else {
                stopchannels[i] = 1024;
            }
            mAllVideoViews[i].stop();
            // The whole map is cleared, not only this slot's channel.
            playingState.clear();
        }
        if (focusViewChange != null) {
            // Tells the focus listener, with the argument order setFocusView() uses, that the
            // focus is not talking or tracking, on SD stream, with channel -1.
            focusViewChange.updateNewFocusInfo(mFocusVideo, true, false, false, OWSP_StreamType.OWSP_VIEWMODE_SD, -1);
        }
    }

    public void stop(PlayArguments arguments) {
        if (arguments == null) {
            return;
        }
        // Falls back to the focus when no child plays this gid and channel, so a stop for an
        // unknown channel stops the focus.
        SingleVideoView temp = getPlayingVideo(arguments);
        temp.clearScreen();
        temp.stop();
        if (temp == mFocusVideo) {
            // Only stopping the focus is reported to the focus listener, together with the stopped
            // channel.
            if (focusViewChange != null) {
                focusViewChange.updateNewFocusInfo(temp, false, false, false, OWSP_StreamType.OWSP_VIEWMODE_SD, arguments.channel);
            }
        }
        if (arguments != null) {
            updateStateForWaiting(arguments.gid, arguments.channel);
        }
        update();
        // Reports 1 in full or single mode and 4 in the grid as the view count.
        updateAllViewNum(viewMode != CODE_MODE_NORMAL ? 1 : 4);
    }

    /*channel may null*/
    private void stopDefineVideo(final SingleVideoView video) {
        // Stops one child, marks its channel waiting, then records its slot on the current page
        // and removes the same entry from the other pages so the channel is placed on this page
        // only.
        PlayArguments args = video.getPlayingInfos();
        video.stop();
        if (args != null) {
            updateStateForWaiting(args.gid, args.channel);
        }
        // The current page is reloaded from the store instead of using mPageInfos, and a blank
        // page is created if nothing was archived.
        mPageInfos = mPosCreater.restore(currentPage);
        if (mPageInfos == null) {
            mPageInfos = new PageInfos(mAllVideoViews.length, currentPage);
        }
        ArrayList<PlayInfoPerVideo> mPageInfo = mPageInfos.getVideoInfos();

        PlayInfoPerVideo temp = new PlayInfoPerVideo();
        temp.videoIndex = video.index;
        temp.gid = args.gid;
        temp.channel = args.channel;

        if (!mPageInfo.contains(temp)) {
            mPageInfo.add(temp);
        }
        mPosCreater.archived(mPageInfos);
        //delete from other page
        for (int i = 0; i < MAX_PAGE; i++) {
            if (i == currentPage) {
                continue;
            }
            mPageInfos = mPosCreater.restore(i);
            if (mPageInfos == null) {
                continue;
            }
            mPageInfo = mPageInfos.getVideoInfos();
            if (mPageInfo.contains(temp)) {
                mPageInfo.remove(temp);
            }

        }
    }


    public synchronized void setVideoNums(final int numberCount) {
        // numberCount is not read: each call sets full mode, sizes the focus to this view's
        // current width and height and reports mode value 1 to the view-count observers.
        viewMode = CODE_MODE_FULL;
        requestLayout();
        mFocusVideo.setSingleView(true);
        mFocusVideo.winSizeReset(getWidth(), getHeight());
        updateAllViewNum(CODE_MODE_FULL);
    }

    public void performViewChange() {
        // Because setVideoNums() ignores its argument, both branches end in full mode.
        if (viewMode == CODE_MODE_NORMAL) {
            setVideoNums(1);
        } else {
            setVideoNums(4);
        }
    }

    public void perFormStopAll() {
        // isAllStop holds whatever isAllstop() last computed: when true every child is stopped;
        // otherwise, if a stop was recorded, the current page's entries whose channels are in
        // stopchannels are played again from mBackupPlayArgument.
        if (isAllStop) {
            playingState.clear();
            stopAllVideo();
            updateAllViewNum(viewMode != CODE_MODE_NORMAL ? 1 : 4);
        } else if (stopchannels != null) {
            ArrayList<PlayInfoPerVideo> mInfos = mPageInfos.getVideoInfos();
            playForPageInfostop(mInfos, mBackupPlayArgument);

        }
        update();
    }




    public boolean isAllstop() {
        // Returns true when at least one child is playing and caches that in isAllStop.
        isAllStop = false;
        for (int i = 0, length = mAllVideoViews.length; i < length; i++) {
            if (mAllVideoViews[i].isPlaying()) {
                isAllStop = true;
                break;
            }
        }
        return isAllStop;
    }


    public IChannelPlayState getDeviceChannelState(String gid, int channel) {

        // A device or channel with no entry counts as waiting; started channels return the shared
        // playing state object.
        if (playingState.get(gid) == null) {
            return waitingPlayState;
        } else {
            IChannelPlayState tempState = playingState.get(gid).get(channel);
            if (tempState == null) {
                return waitingPlayState;
            } else {
                return tempState;
            }
        }
    }

    public GlnkDataSource getSource() {
        return mFocusVideo.getSource();
    }

    public void clearFocusScreen() {
        mFocusVideo.clearScreen();
    }

    public void release() {
        mFocusVideo.release();
    }

    public boolean isPlaying() {
        if (mFocusVideo == null) {
            return false;
        }
        return mFocusVideo.isPlaying();
    }

    public Bitmap getFrame() {
        return mFocusVideo.getFrame();
    }

    public boolean startRecordVideo(String filename) {
        // filename must contain ".mp4": the part before it, e.g. "clip" from "clip.mp4", names a
        // snapshot of the current frame saved with the ".ngp" suffix before recording starts.
        Bitmap src = getFrame();
        String name = filename.substring(0, filename.indexOf(".mp4"));
        if (src != null) {

            // Both branches save the snapshot the same way.
            if (Constants.NoLogin) {
                saveBitmaptoPng.save(src, name, ".ngp");
            } else {
                saveBitmaptoPng.save(src, name, ".ngp");
            }
            if (src != null && src.isRecycled()) {
                src.recycle();
            }
        }
        // Recording starts even when no frame was available for the snapshot.
        return mFocusVideo.startRecordVideo(filename);
    }

    public void stopRecordVideo() {
        mFocusVideo.stopRecordVideo();
    }

    public PlayArguments getFocusPlayingInfos() {
        if (mFocusVideo == null) {
            return null;
        }
        return mFocusVideo.getPlayingInfos();
    }

    public void setAutoPlayChannel(String gid, int channel) {
        // Ignored when the gid already matches case-insensitively; otherwise it becomes the device
        // whose channels update() reports.
        if (selectGid != null && selectGid.equalsIgnoreCase(gid)) {
            return;
        }
        selectGid = gid;
    }

    public void setOnGetDeviceResponse(SingleVideoView.IOnGetDeviceResponse responseListener) {
        this.onGetDeviceResponse = responseListener;
    }

    public void setChannelUpdateListener(SingleVideoView.IGetChannels listener) {
        this.channelUpdateListener = listener;
    }

    public void setFocusVideoChangeListener(IFocusViewChange listener) {
        focusViewChange = listener;
    }

    public void addObserver(IChannelStateObserver observer) {
        mChannelObservers.add(observer);
    }

    public void addViewNumStateObserver(IVideoViewState observer) {
        mVideoStatesObservers.add(observer);
    }

    public void updateAllViewNum(int mode) {
        // mode is passed on as given: callers use 1 or 4 as a view count, and setVideoNums()
        // passes CODE_MODE_FULL, which is also 1. The page control is visible only when
        // channelTotal exceeds 1.
        boolean hasVideoPlaying = false;
        for (int i = 0, length = mAllVideoViews.length; i < length; i++) {
            if (mAllVideoViews[i].isPlaying()) {
                hasVideoPlaying = true;
                break;
            }
        }

        for (IVideoViewState temp : mVideoStatesObservers) {
            temp.updateVideoNumbers(mode, channelTotal > 1 ? View.VISIBLE : View.GONE, hasVideoPlaying);
        }
    }

    public IRecordState getFocusVideoRecordState() {
        if (mFocusVideo == null) {
            return null;
        }
        return mFocusVideo.getRecordVideoState();
    }

    public boolean actionSwitchStream() {
        if (mFocusVideo == null) {
            return false;
        }
        // Only a playing focus switches stream; setFocusView() then runs again so the focus
        // listener receives the new stream type.
        if (mFocusVideo.isPlaying()) {
            mFocusVideo.actionSwitchStream();
            setFocusView(mFocusVideo);
            return true;
        }
        return false;
    }


    private void init(int maxvideoNums, int number) {
        // Children are added in array order, so before any bringToFront() child index and slot
        // index agree. The first child becomes focus and the view starts in single mode;
        // updateAllViewNum() here notifies no one, as no observer can be registered during
        // construction.
        mAllVideoViews = new SingleVideoView[maxvideoNums];
        for (int i = 0; i < maxvideoNums; i++) {
            mAllVideoViews[i] = new SingleVideoView(getContext(), i);
            if (i == 0) {
                mFocusVideo = mAllVideoViews[0];
            }
            addView(mAllVideoViews[i]);
        }
        updateAllViewNum(number);
        viewMode = CODE_MODE_SINGLE;
        mAllVideoViews[0].setSingleView(true);
    }

    private SingleVideoView getIdleView(boolean isChangedPage) {
        // Without a focus, child 0 becomes focus and is returned. Single mode always returns the
        // focus. With isChangedPage set, or while the focus plays, the first non-playing child in
        // slot order is returned, or the focus when all four play; otherwise the idle focus is
        // reused.
        if (mFocusVideo == null) {
            return setFocusView(mAllVideoViews[0]);
        }
        if (viewMode == CODE_MODE_SINGLE) {
            return mFocusVideo;
        }
        if (isChangedPage || mFocusVideo.isPlaying()) {
            for (int i = 0, length = mAllVideoViews.length; i < length; i++) {
                if (!mAllVideoViews[i].isPlaying()) {
                    return mAllVideoViews[i];
                }
            }
            return mFocusVideo;
        } else {
            return mFocusVideo;
        }
    }

    private void updateStateForWaiting(String gid, int channel) {
        if (gid == null) {
            return;
        }
        // Removing a gid's last channel removes its map as well, so update() then sends null for
        // that device and getDeviceChannelState() returns the waiting state.
        if (playingState.get(gid) != null) {
            playingState.get(gid).remove(channel);
            if (playingState.get(gid).size() < 1) {
                playingState.remove(gid);
            }
        }
    }

    public SingleVideoView setFocusView(SingleVideoView focus) {
        mFocusVideo = focus;
        // bringToFront() moves the child to the end of the drawing order so a full-size focus
        // covers the others; onLayout() positions children through mAllVideoViews, so grid slots
        // stay put, though getChildAt() order in onMeasure() changes.
        focus.bringToFront();
        if (focusViewChange != null) {
            IRecordState record = focus.getRecordVideoState();
            boolean isStart = false;
            if (record != null) {
                isStart = record.getRecording();
            }
            PlayArguments temp = focus.getPlayingInfos();
            int ch = -1;
            if (temp != null) {
                ch = temp.channel;
            }
            // The second argument is true when the focus is not recording; the channel is -1 when
            // nothing plays on the focus.
            focusViewChange.updateNewFocusInfo(focus, !isStart, focus.isTalking(), focus.isTracking(), focus.getStreamType(), ch);
        }
        // The focus gets the focus background and every other child gray.
        mFocusVideo.setLayoutBg(R.color.focus_view_bg);
        for (int i = 0, length = mAllVideoViews.length; i < length; i++) {
            if (mFocusVideo == mAllVideoViews[i]) {
                continue;
            }
            mAllVideoViews[i].setLayoutBg(R.color.GRAY);
        }
        return mFocusVideo;
    }

    private void playNextFullVideo(int direction, int channelCount) {
        // direction is -1 for the previous page, 1 for the next and 0 for the first automatic
        // pass.
        if (channelCount == -1) { //has not refresh
            return;
        }
        // channelTotal is set to 1 before the count check, so each call that passes the -1 test
        // leaves it at 1, and a count below 2 stops here.
        channelTotal = 1;
        if (channelCount < 2) {
            return;
        }
        // Until the first automatic pass has completed, paging first drops out of full or single
        // mode into the grid.
        if (!freshed) {
            mFocusVideo.setSingleView(false);
            viewMode = CODE_MODE_NORMAL;
            updateAllViewNum(4);
            requestLayout();
        }
        // A move before page 0 is undone and nothing else happens.
        currentPage += direction;
        if (currentPage < 0) {
            currentPage -= direction;
            return;
        }
        // Pages hold four channels. With a remainder the last partial page is index pages, e.g. 6
        // channels give rest 2, pages 1, MAX_PAGE 1; an exact multiple has no partial page, e.g. 8
        // give pages 2, MAX_PAGE 1. A move past MAX_PAGE is undone.
        int total = channelTotal;
        int rest = total % mAllVideoViews.length;
        int pages = total / mAllVideoViews.length;
        if (rest != 0) {
            MAX_PAGE = pages;
            if (currentPage < 0) {
                currentPage = pages;
            } else if (currentPage > pages) {
                currentPage -= direction;
                return;
            }
        } else {
            MAX_PAGE = pages - 1;
            if (currentPage < 0) {
                currentPage = MAX_PAGE;
            } else if (currentPage > MAX_PAGE) {
                currentPage -= direction;
                return;
            }
        }
        // Arguments of any playing child, else the last play() arguments, serve as the template
        // for channels started on the new page.
        PlayArguments backup = null;
        for (int i = 0, length = mAllVideoViews.length; i < length; i++) {
            if (mAllVideoViews[i].isPlaying()) {
                backup = mAllVideoViews[i].getPlayingInfos();
                break;
            }
        }
        if (backup == null) {
            backup = mBackupPlayArgument;
        }
        if (direction == 0) {
            // The first pass plays channels 1 up to min(4, channelTotal) - 1 on idle children.
            playForNullPageInfo(1, Math.min(mAllVideoViews.length, channelTotal), backup);
        } else if (direction == -1) {
            Log.d(TAG, "direct right == -1 + curPage " + currentPage);
            // The page being left is archived before the new one is restored and all children are
            // stopped, so stopAllVideo() still records which channels were playing.
            if (mPageInfos != null) {
                mPosCreater.archived(mPageInfos);
            }
            mPageInfos = mPosCreater.restore(currentPage);
            stopAllVideo();
            if (mPageInfos == null) {
                Log.d(TAG, "mPageInfos == null " + currentPage);
                mPageInfos = new PageInfos(mAllVideoViews.length, currentPage);
                //从头开始
                int playCount = Math.min(channelTotal, mAllVideoViews.length * (currentPage + 1));
                playForNullPageInfo(mAllVideoViews.length * currentPage, playCount, backup);
            } else {
                ArrayList<PlayInfoPerVideo> mInfos = mPageInfos.getVideoInfos();
                Log.d(TAG, "mPageInfos  != null " + currentPage + " size = " + mInfos.size());
                playForPageInfo(mInfos, backup);
            }
        } else if (direction == 1) {
            Log.d(TAG, "direct == 1 + curPage " + currentPage);
            // Same steps as for -1, with the stored-layout case tested first.
            if (mPageInfos != null) {
                mPosCreater.archived(mPageInfos);
            }
            mPageInfos = mPosCreater.restore(currentPage);
            stopAllVideo();
            if (mPageInfos != null) {
                ArrayList<PlayInfoPerVideo> mInfos = mPageInfos.getVideoInfos();
                Log.d(TAG, "mPageInfos  != null " + currentPage + " size = " + mInfos.size());
                playForPageInfo(mInfos, backup);
            } else {
                Log.d(TAG, "mPageInfos  == null " + currentPage);
                mPageInfos = new PageInfos(mAllVideoViews.length, currentPage);
                //从头开始
                int playCount = Math.min(channelTotal, mAllVideoViews.length * (currentPage + 1));
                playForNullPageInfo(mAllVideoViews.length * currentPage, playCount, backup);
            }
        }
        // After a page change the grid is reported as four views and child 0 becomes focus.
        updateAllViewNum(4);
        update();
        setFocusView(mAllVideoViews[0]);
    }

    private void playForPageInfo(ArrayList<PlayInfoPerVideo> mInfos, final PlayArguments backup) {
        // Replays a stored page: each entry's channel starts from a clone of backup, and any
        // channel already on the target child is marked waiting and stopped first.
        for (PlayInfoPerVideo temp :
                mInfos) {
            PlayArguments args = backup.clone();
            if (args == null) {
                continue;
            }
            args.channel = temp.channel;
            int index = temp.videoIndex;
            // An entry with a slot index goes back to that slot. An entry with videoIndex -1 takes
            // the first idle view, or the focus when all are busy.
            SingleVideoView idleVideo = (index != -1) ? mAllVideoViews[index] : getIdleView(true);
            if (idleVideo.isPlaying()) {
                PlayArguments currentRray = idleVideo.getPlayingInfos();
                updateStateForWaiting(currentRray.gid, currentRray.channel);
                idleVideo.stop();
            }
            // A failed start leaves the channel out of playingState and moves on to the next
            // entry.
            boolean play = idleVideo.play(args);
            if (!play) {
                continue;
            }
            HashMap<Integer, IChannelPlayState> mUpdateObj = playingState.get(args.gid);
            if (mUpdateObj == null) {
                mUpdateObj = new HashMap<>();
                playingState.put(args.gid, mUpdateObj);
            }
            mUpdateObj.put(args.channel, playingPlayState);
            update();
        }
    }

    private void playForPageInfostop(ArrayList<PlayInfoPerVideo> mInfos, final PlayArguments backup) {
        // Same replay as playForPageInfo(), limited to entries whose channel is in stopchannels.
        // With stopchannels {0, 3, 1024, 1024}, an entry for channel 3 matches at index 1 and
        // plays, while channel 2 runs index up to 4 and is skipped.
        for (PlayInfoPerVideo temp :
                mInfos) {
            PlayArguments args = backup.clone();
            if (args == null) {
                continue;
            }
            // An empty stopchannels array lets every entry through, since the first test already
            // fails at index 0.
            int index = 0;
            while (true) {
                // only replay channels that were stopped
                if (index < stopchannels.length && temp.channel != stopchannels[index]) {
                    index++;
                    if (index == stopchannels.length) {
                        break;
                    }
                    continue;
                }
                args.channel = temp.channel;
                int index2 = temp.videoIndex;
                SingleVideoView idleVideo = (index2 != -1) ? mAllVideoViews[index2] : getIdleView(true);
                if (idleVideo.isPlaying()) {
                    PlayArguments currentRray = idleVideo.getPlayingInfos();
                    updateStateForWaiting(currentRray.gid, currentRray.channel);
                    idleVideo.stop();
                }
                boolean play = idleVideo.play(args);
                if (!play) {
                    break;
                }
                HashMap<Integer, IChannelPlayState> mUpdateObj = playingState.get(args.gid);
                if (mUpdateObj == null) {
                    mUpdateObj = new HashMap<>();
                    playingState.put(args.gid, mUpdateObj);
                }
                mUpdateObj.put(args.channel, playingPlayState);
                update();
                break;
            }
        }
    }

    private void playForNullPageInfo(int begin, int end, final PlayArguments backup) {
        // Starts channels begin to end - 1 on idle children, records each successful start as a
        // new mPageInfos entry with the child's slot, and archives the page when done.
        for (int i = begin; i < end; i++) {
            boolean can = false;
            for (PlayInfoPerVideo temp : mPageInfos.getVideoInfos()) {
                if (temp.channel == i) {
                    can = true;
                }
            }
            PlayArguments args = backup.clone();
            if (args == null) {
                continue;
            }
            args.channel = i;
            //check is should play
            HashMap<Integer, IChannelPlayState> mUpdateObj = playingState.get(args.gid);
            if (mUpdateObj == null) {
                mUpdateObj = new HashMap<>();
                playingState.put(backup.gid, mUpdateObj);
            }
            IChannelPlayState tempState = mUpdateObj.get(args.channel);
            // A channel that already has a state whose getState() returns 0 is skipped.
            if (tempState != null && tempState.getState() == 0) {
                continue;
            }
            // When all four children are busy, getIdleView(true) returns the focus and that child
            // is asked to play.
            SingleVideoView temp = getIdleView(true);
            boolean play = temp.play(args);
            if (play) {
                PlayInfoPerVideo record = new PlayInfoPerVideo();
                record.channel = args.channel;
                record.videoIndex = temp.index;
                record.gid = args.gid;
                mPageInfos.add(record);
                mUpdateObj.put(args.channel, playingPlayState);
                update();
            }
        }
        mPosCreater.archived(mPageInfos);
    }

    private void saveVideoPosition(String gid, int channel, int index) {
        // Appends to the current page's record, creating it for currentPage when missing.
        if (mPageInfos == null) {
            mPageInfos = new PageInfos(mAllVideoViews.length, currentPage);
        }
        PlayInfoPerVideo temp = new PlayInfoPerVideo();
        temp.channel = channel;
        temp.videoIndex = index;
        temp.gid = gid;
        mPageInfos.add(temp);
    }

    private SingleVideoView getPlayingVideo(PlayArguments args) {
        // Matches gid case-insensitively plus channel; children with no playing info are skipped.
        for (int i = 0, length = mAllVideoViews.length; i < length; i++) {
            PlayArguments temp = mAllVideoViews[i].getPlayingInfos();
            if (temp == null) {
                continue;
            }
            if (args.gid.equalsIgnoreCase(temp.gid) && args.channel == temp.channel) {
                return mAllVideoViews[i];
            }
        }
        return mFocusVideo;
    }

    private void update() {
        // Each observer receives only selectGid's channel map, which is null when that device has
        // no started channels.
        int length = mChannelObservers.size();
        for (IChannelStateObserver temp : mChannelObservers) {
            temp.updateChannel(playingState.get(selectGid));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("onMeasure", "onMeasure multi");
        // Sizes are set through layout params: the focus gets the full offered size in full or
        // single mode, and every other child half the width and half the height, e.g. 1080 x 720
        // gives 540 x 360. One params object is shared by several children.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int count = mAllVideoViews.length;


        int childWidth = 0;
        int childHeight = 0;
        int width = 0;
        int height = 0;

        RelativeLayout.LayoutParams FullparamsFullself = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FullparamsFullself.height = heightSize;
        FullparamsFullself.width = widthSize;

        RelativeLayout.LayoutParams LayoutParamsWrapIt = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParamsWrapIt.height = heightSize / 2;
        LayoutParamsWrapIt.width = widthSize / 2;

        for (int i = 0; i < count; i++) {
            if (mAllVideoViews[i] == mFocusVideo) {
                if (viewMode == CODE_MODE_FULL || viewMode == CODE_MODE_SINGLE) {
                    mFocusVideo.setLayoutParams(FullparamsFullself);
                } else {
                    mFocusVideo.setLayoutParams(LayoutParamsWrapIt);
                }
            } else {
                mAllVideoViews[i].setLayoutParams(LayoutParamsWrapIt);
            }
        }

        // Because each child's params hold pixel sizes, measuring against the parent spec ends
        // with each child measured at that size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int n = getChildCount();
        // The bare EXACTLY constant used as a spec carries size 0, but pixel-sized params still
        // measure each child at its params size; this view then takes the full offered size.
        if (n < 2 || viewMode == CODE_MODE_SINGLE) {
            measureChildren(MeasureSpec.EXACTLY, MeasureSpec.EXACTLY);
            setMeasuredDimension(widthSize, heightSize);
            return;
        }

        int leftWidth = 0;
        int rightWidth = 0;
        int topHeight = 0;
        int bottomHeight = 0;

        // Children 0 and 1 form the top row and 2 and 3 the bottom row, so leftWidth and
        // rightWidth add up each row's width and topHeight and bottomHeight each column's height.
        // Widths come from the last layout pass, so they are 0 before the first one.
        for (int i = 0; i < n; i++) {
            SingleVideoView child = (SingleVideoView) getChildAt(i);
            childWidth = child.getWidth();
            childHeight = getHeight() / 2;
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();


            if (i == 0 || i == 1) {
                leftWidth += childWidth + layoutParams.leftMargin
                        + layoutParams.rightMargin;
            }
            if (i == 2 || i == 3) {
                rightWidth += childWidth + layoutParams.leftMargin
                        + layoutParams.rightMargin;
            }
            if (i == 0 || i == 2) {
                topHeight += childHeight + layoutParams.topMargin
                        + layoutParams.bottomMargin;
            }
            if (i == 1 || i == 3) {
                bottomHeight += childHeight + layoutParams.topMargin
                        + layoutParams.bottomMargin;
            }
        }
        width = Math.max(leftWidth, rightWidth);
        height = Math.max(topHeight, bottomHeight);

        // The summed size is used only for a dimension whose spec is not EXACTLY.
        if ((viewMode == CODE_MODE_FULL || viewMode == CODE_MODE_SINGLE) && mFocusVideo != null) {
            setMeasuredDimension(widthSize, heightSize);
        } else {
            setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize
                    : width, heightMode == MeasureSpec.EXACTLY ? heightSize
                    : height);
        }
    }

    /**
     * Slots are placed by mAllVideoViews index, each at its measured size. A full-size focus
     * therefore gets left and top 0 in any slot, e.g. slot 3 in 1080 x 720 gives 1080 - 1080 = 0,
     * and covers the whole view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.d("onLayout", "onLayout");
        int childCount = getChildCount();
        if (mFocusVideo == null) {
            mFocusVideo = (SingleVideoView) getChildAt(0);
        }

        // The touch callback goes to whichever child is focus at each layout pass.
        mFocusVideo.setOnTouchCallBack(onTouchCallBack);
        // In single mode only the focus is laid out; the other children keep their previous
        // bounds.
        if (childCount < 2 || viewMode == CODE_MODE_SINGLE) {
            mFocusVideo.layout(0, 0, getWidth(), getHeight());
            return;
        }

        int cl = 0, ct = 0, cr = 0, cb = 0;

        for (int i = 0; i < childCount; i++) {
            SingleVideoView child = mAllVideoViews[i];
            cl = 0;
            ct = 0;
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            MarginLayoutParams cParams = (MarginLayoutParams) child
                    .getLayoutParams();

            switch (i) {
                case 0:
                    cl = cParams.leftMargin;
                    ct = cParams.topMargin;
                    break;
                case 1:
                    cl = getWidth() - cWidth - cParams.leftMargin
                            - cParams.rightMargin;
                    ct = cParams.topMargin;
                    break;
                case 2:
                    cl = cParams.leftMargin;
                    ct = getHeight() - cHeight - cParams.bottomMargin;
                    break;
                case 3:
                    cl = getWidth() - cWidth - cParams.leftMargin
                            - cParams.rightMargin;
                    ct = getHeight() - cHeight - cParams.bottomMargin;
            }

            cr = cl + cWidth;
            cb = ct + cHeight;

            child.layout(cl, ct, cr, cb);

        }
    }

    @Override
    public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {

        super.setLayoutParams(params);
    }

    /**
     * MarginLayoutParams, or the RelativeLayout params set in onMeasure(), which extend it, so the
     * casts in onMeasure() and onLayout() hold.
     */
    @Override
    public android.view.ViewGroup.LayoutParams generateLayoutParams(
            AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT,
                MarginLayoutParams.MATCH_PARENT);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams generateLayoutParams(
            android.view.ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.d("dispatch", "dispatch onInterceptTouchEvent  multi");
        // ACTION_DOWN is never intercepted, so children still get it. In grid mode moves are taken
        // over so a swipe reaches onTouchEvent(); in full and single mode children keep them;
        // every ACTION_UP is intercepted.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d("dispatch", "dispatch onIntercept  ACTION_DOWN multi");
                SingleVideoView temp;
                // Raw screen coordinates are used because getSelectRect() compares against each
                // child's on-screen position.
                startX = event.getRawX();
                startY = event.getRawY();
                temp = getSelectedVideo((int) startX, (int) startY);


                //不能全屏,不能双击
                if (viewMode != CODE_MODE_SINGLE) {
                    // A second down within 300 ms on the current focus counts as a double tap; any
                    // other down restarts the timer.
                    long time = System.currentTimeMillis() - lastClickTime;
                    if (time > 0 && time < 300 && temp == mFocusVideo) {//点击同一个view,屏幕旋转回来需要重置时间并且不能全屏
                        Log.d(TAG, "dispatch double click  multi");
                        dealDoubleClickAction();
                        lastClickTime = 0;
                    } else {
                        lastClickTime = System.currentTimeMillis();
                    }

                }

                if (temp != mFocusVideo && !(viewMode == CODE_MODE_FULL)) { //全屏，焦点一直是当前屏幕
                    setFocusView(temp);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("dispatch", "dispatch onIntercept  ACTION_MOVE multi");
                //全屏不一样
                if (viewMode == CODE_MODE_FULL || viewMode == CODE_MODE_SINGLE) {
                    return false;
                } else {
                    if (viewMode == CODE_MODE_NORMAL) {
                        return true;
                    } else {
                        Log.d("dispatch", "dispatch onIntercept  ACTION_UP multi");
                        return true;
                    }
                }
            case MotionEvent.ACTION_UP:
                Log.d("dispatch", "dispatch onIntercept  ACTION_UP multi");
                return true;
        }
        return super.onInterceptTouchEvent(event);
    }


    public com.pritevo.anycam.activity.video.MultiVideoView.onTouchCallBack getOnTouchCallBack() {
        return onTouchCallBack;
    }

    public void setOnTouchCallBack(com.pritevo.anycam.activity.video.MultiVideoView.onTouchCallBack onTouchCallBack) {
        this.onTouchCallBack = onTouchCallBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("dispatch", "dispatch onTouchEvent  multi");
        // onTouchCallBack fires for every event that reaches this view.
        if (onTouchCallBack != null) {
            onTouchCallBack.callBack();
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_DOWN multi");
                return true;
            case MotionEvent.ACTION_MOVE:
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_MOVE multi");
                return true;
            case MotionEvent.ACTION_UP:
                Log.d("dispatch", "dispatch onTouchEvent  ACTION_UP multi");

                endX = event.getRawX();
                endY = event.getRawY();
                //左右滑动
                if (viewMode == CODE_MODE_NORMAL) { //multi video
                    // A rightward drag of more than 100 px goes to the previous page and a
                    // leftward one to the next; shorter drags only reset the stored coordinates.
                    // Vertical movement is not checked.
                    float distanceX = endX - startX;
                    if (distanceX > 100) {//right flip;
                        Log.d(TAG, "dispatch Right flip");
                        playNextFullVideo(-1, channelTotal);
                    } else if (distanceX < -100) { //left flip
                        Log.d(TAG, "dispatch left flip");
                        playNextFullVideo(1, channelTotal);
                    }
                    endX = 0;
                    endY = 0;
                    startX = 0;
                    startY = 0;
                    return true;
                }

                return super.onTouchEvent(event);


        }
        return super.onTouchEvent(event);
    }

    private SingleVideoView getSelectedVideo(int x, int y) {
        // Children are tested in slot order, so where rectangles overlap, as with a full-size
        // focus, the lowest slot wins; a point outside every child returns the focus.
        for (int i = 0, length = mAllVideoViews.length; i < length; i++) {
            if (getSelectRect(mAllVideoViews[i]).contains(x, y)) {
                return mAllVideoViews[i];
            }
        }
        return mFocusVideo;
    }

    private void dealDoubleClickAction() {
        if (viewMode == CODE_MODE_NORMAL) {
            setVideoNums(1);
        } else {
            setVideoNums(4);
        }
        lastClickTime = 0;
    }

    private void moveTouchView(int tempX, int tempY) {
        // Shifts the focus child's on-screen rectangle by tempX and tempY pixels and lays it out
        // there.
        Rect rect = getSelectRect(mFocusVideo);
        rectOld = getSelectRect(mFocusVideo);
        rect.left += tempX;
        rect.top += tempY;
        rect.right += tempX;
        rect.bottom += tempY;
        mFocusVideo.layout(rect.left, rect.top, rect.right, rect.bottom);
        int centerX = (rect.left + rect.right) / 2;
        int centerY = (rect.top + rect.bottom) / 2;
        //move the view under the new center into the old place
        for (int i = 0, length = mAllVideoViews.length; i < length; i++) {
            SingleVideoView temp = mAllVideoViews[i];
            if (temp == mFocusVideo) {
                continue;
            }
            Rect temRect = getSelectRect(temp);
            if (temRect.contains(centerX, centerY)) {
                temp.layout(rectOld.left, rectOld.top, rectOld.right, rect.bottom);
                rectOld = temRect;
            }
        }


    }

    private Rect getSelectRect(View touchView) {
        Rect rect = new Rect();
        int[] xy = new int[2];
        // getDrawingRect() gives local bounds, which are then moved to the screen position; an
        // unscrolled 540 x 360 child at screen (0, 200) gives (0, 200, 540, 560).
        touchView.getDrawingRect(rect);
        touchView.getLocationOnScreen(xy);
        rect.left = xy[0];
        rect.top = xy[1];
        rect.right += xy[0];
        rect.bottom += xy[1];
        return rect;
    }

    /**
     * Called by children once they know their channel count, which is not used: the outer listener
     * always gets 1. Alarm playback skips automatic paging; otherwise after one second on the UI
     * thread playNextFullVideo(0, 1) runs and freshed is set, so later updates return at once.
     */
    @Override
    public void onUpdateChannels(int channelCount) {
        if (freshed) {
            return;
        }
        if (channelUpdateListener != null) {
            channelUpdateListener.onUpdateChannels(1);
        }
        if (mBackupPlayArgument != null) {
            if (mBackupPlayArgument.isAlarm) {
                return;
            }
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                playNextFullVideo(0, 1);
                freshed = true;
            }
        }, 1000);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Clearing freshed lets the next channel update after a state save run the delayed pass
        // again.
        freshed = false;
        return super.onSaveInstanceState();
    }

    public boolean sendData2Device(int globalcontrol, byte[] data) {
        // Data goes only to a playing focus; otherwise the result is false.
        if (mFocusVideo != null && mFocusVideo.isPlaying()) {
            return mFocusVideo.sendData2Device(globalcontrol, data);
        }

        return false;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }


    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

    /**
     * Callback handed to the focus child in onLayout() and invoked on every touch event this view
     * handles.
     */
    public interface onTouchCallBack {

        void callBack();
    }
}
