/*
 * A horizontally scrolling control strip for a video player. It inflates a layout of buttons into
 * itself and turns each button click into a numeric code from OnPTZControlClick. That code and the
 * clicked view go to a single listener, and clicks are dropped while no listener is set. Every
 * constructor inflates the same layout, so the strip behaves the same whether built from XML or
 * from code. The update methods work the other way: the player calls them to redraw the audio,
 * talk, record, stream and video-control buttons so they match its state.
 */
package com.pritevo.anycam.activity.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.pritevo.anycam.R;
import com.pritevo.protocol.OWSP_StreamType;

public class FramePTZView extends HorizontalScrollView {
    /**
     * Holds at most one listener; setting a new one replaces the old, and null makes every click a
     * no-op.
     */
    private OnPTZControlClick onPtzClick = null;

    /**
     * The listener tells buttons apart by these codes, 0 to 14, each one distinct; the view
     * argument lets it read the clicked widget's own state, such as a checkbox's checked flag.
     */
    public interface OnPTZControlClick {
        public static final int CODE_CAPTURE = 0;
        public static final int CODE_RECORD = 1;
        public static final int CODE_AUDIO = 2;
        public static final int CODE_TALK = 3;
        public static final int CODE_SW_LAND = 4;
        public static final int CODE_ZOOM_INC = 5;
        public static final int CODE_ZOOM_DEC = 6;
        public static final int CODE_FOCUS_INC = 7;
        public static final int CODE_FOCUS_DEC = 8;
        public static final int CODE_IRIS_INC = 9;
        public static final int CODE_IRIS_DEC = 10;
        public static final int CODE_UNLOCK = 11;
        public static final int CODE_STEAM_CHANGE = 12;
        public static final int CODE_CONTROL_VIDEO = 13;
        public static final int CODE_STOP_VIDEO = 14;
        void onPTZClick(View view, int code);
    }

    public FramePTZView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPTZLayout(context);
    }


    public FramePTZView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPTZLayout(context);
    }

    public FramePTZView(Context context) {
        super(context);
        initPTZLayout(context);
    }

    private void initPTZLayout(Context context) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated layout as a child of this view and
        // returns this view, so the lookups below search the new children; a HorizontalScrollView
        // allows only one direct child, so the layout needs a single root.
        View mView = mLayoutInflater.inflate(R.layout.layout_ptz_view, this);

        // Each button below gets its own listener that only forwards a fixed code to setOnClick,
        // so adding a button means adding a code to the interface and one more block here.
        mView.findViewById(R.id.ima_capture).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_CAPTURE);
            }
        });

        mView.findViewById(R.id.ima_record).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_RECORD);
            }
        });

        mView.findViewById(R.id.ima_audio).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_AUDIO);
            }
        });

        mView.findViewById(R.id.ima_talk).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_TALK);
            }
        });

        mView.findViewById(R.id.ima_switch_land).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_SW_LAND);
            }
        });

        mView.findViewById(R.id.iv_zoom_inc).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_ZOOM_INC);
            }
        });
        mView.findViewById(R.id.iv_zoom_dec).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_ZOOM_DEC);
            }
        });

        mView.findViewById(R.id.iv_focus_increase).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_FOCUS_INC);
            }
        });
        mView.findViewById(R.id.iv_focus_decrease).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_FOCUS_DEC);
            }
        });

        mView.findViewById(R.id.iv_iris_inc).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_IRIS_INC);
            }
        });
        mView.findViewById(R.id.iv_iris_dec).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_IRIS_DEC);
            }
        });

        mView.findViewById(R.id.img_unlock_activity).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_UNLOCK);
            }
        });

        // The view id is ima_straam, and it maps to CODE_STEAM_CHANGE; updateStreamType reads the
        // same id as a CheckBox.
        mView.findViewById(R.id.ima_straam).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_STEAM_CHANGE);
            }
        });

        // For a CheckBox, the click listener runs after the checked state has toggled, so the
        // listener can read the new state from the view it receives.
        mView.findViewById(R.id.cbx_stop_video).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_STOP_VIDEO);
            }
        });

        mView.findViewById(R.id.cbx_control_video).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnClick(v, OnPTZControlClick.CODE_CONTROL_VIDEO);
            }
        });
    }

    /**
     * Every button goes through this one null check, so clicks made before a listener is attached
     * are simply lost.
     */
    private void setOnClick(View v, int code) {
        if (onPtzClick != null) {
            onPtzClick.onPTZClick(v, code);
        }
    }

    public void setOnPTZControlClick(OnPTZControlClick listen) {
        this.onPtzClick = listen;
    }

    /**
     * mute true shows the volume-off selector, and false shows the volume-on image.
     */
    public void updateAudioStatus(boolean mute) {
        ImageView mImageView = (ImageView) findViewById(R.id.ima_audio);
        mImageView.setImageResource(mute ? R.drawable.selector_volume_off : R.drawable.volume_small_grey_on_preesed);
    }

    public void updateTalkStatus(boolean onTalk) {
        ImageView mImageView = (ImageView) findViewById(R.id.ima_talk);
        mImageView.setImageResource(onTalk ? R.drawable.selector_microphone_off : R.drawable.microphone_small_on_pressed);

    }

    public void updateRecordStatus(boolean recordVideo) {
        ImageView mImageView = (ImageView) findViewById(R.id.ima_record);
        mImageView.setImageResource(recordVideo ? R.drawable.video_small_off : R.drawable.video_small_on);
    }

    /**
     * Checked only when the mode equals OWSP_VIEWMODE_HD; any other mode leaves the box unchecked.
     */
    public void updateStreamType(int steamMode) {
        CheckBox mCheckBox = (CheckBox) findViewById(R.id.ima_straam);
        mCheckBox.setChecked(steamMode == OWSP_StreamType.OWSP_VIEWMODE_HD);
    }

    /**
     * Enabling and checking are separate: blCanStop sets whether the box can be tapped, and
     * blVideoOn sets its check mark. setChecked does not run the OnClickListener, so this update
     * sends no CODE_CONTROL_VIDEO back to the listener.
     */
    public void updateControlVideoState(boolean blCanStop, boolean blVideoOn) {
        findViewById(R.id.cbx_control_video).setEnabled(blCanStop);
        CheckBox mControlVideoBox = (CheckBox) findViewById(R.id.cbx_control_video);
        mControlVideoBox.setChecked(blVideoOn);
    }
}
