/*
 * Draws a two-hour window of time centred on mCalendar: green bars for the files, hourly ticks and
 * a red centre line, and keeps currentFile in step with that centre. Time moves in three ways:
 * dragging (pixels converted to milliseconds across SPAN_MS), a once-a-second runnable while
 * playing, and the setCalendar, setTimeData and playNextVideoFile calls. landOnFile picks the file
 * under the centre and reports its name only when it differs from notifiedFileName, so each
 * landing on a new file is reported once. setCurrentFile seeds that name to suppress the report.
 * The playing runnable advances the time and redraws, but does not call landOnFile.
 */
package com.pritevo.anycam.views.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Horizontal time ruler of the recordings: the red centre line is mCalendar, green bars are the
 * files, with a tick each hour. Dragging moves the time; when the centre comes to rest on another
 * file (after a drag, or when the time or the files are set from code) that file becomes the
 * current one and the listener gets its name.
 */
public class ScalePanel extends View {

    /**
     * onValueChange gets each drag step in pixels, onValueChangeEnd gets the time on release, and
     * onValueChangeAndGetFileName gets a file newly landed on.
     */
    public interface OnPannelValueChangeListener {
        void onValueChangeEnd(Calendar calendar);

        void onValueChange(float offset);

        void onValueChangeAndGetFileName(String fileName);
    }

    /** Time shown across the whole width. */
    private static final long SPAN_MS = 2 * 60 * 60 * 1000L;

    /**
     * Changing this field directly only moves the drawing; it skips landOnFile and the listener.
     */
    public Calendar mCalendar = Calendar.getInstance();
    public boolean isinit;

    /**
     * Never null, because setTimeData replaces null with an empty list. A given list is kept as
     * passed, not copied.
     */
    private ArrayList<TVideoFile> files = new ArrayList<TVideoFile>();
    private TVideoFile currentFile;
    /**
     * The last file name reported to the listener or seeded by setCurrentFile; it starts as null,
     * so the first landing is always reported.
     */
    private String notifiedFileName;
    private OnPannelValueChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private boolean playing;

    /**
     * Reposts itself each second only while playing is true, so clearing the flag ends the chain
     * after at most one more run.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                mCalendar.add(Calendar.SECOND, 1);
                invalidate();
                postDelayed(this, 1000);
            }
        }
    };

    public ScalePanel(Context context) {
        super(context);
    }

    public ScalePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValueChangeListener(OnPannelValueChangeListener listener) {
        this.listener = listener;
    }

    public void setCalendar(Calendar calendar) {
        setCalendar(calendar.getTimeInMillis());
    }

    /**
     * The drawing is invalidated first, then landOnFile may report a file, so a listener sees the
     * new time already in mCalendar.
     */
    public void setCalendar(long timeInMillis) {
        mCalendar.setTimeInMillis(timeInMillis);
        invalidate();
        landOnFile();
    }

    public void setTimeData(ArrayList<TVideoFile> data) {
        files = data == null ? new ArrayList<TVideoFile>() : data;
        invalidate();
        landOnFile();
    }

    public TVideoFile getCurrentFile() {
        return currentFile;
    }

    /** A shown file that the caller makes current is its own choice: landing on it tells nothing. */
    public void setCurrentFile(TVideoFile file) {
        currentFile = file;
        // When the file is not in the list (or is null), notifiedFileName is left alone, and a
        // later landing on it still gets reported.
        if (files.contains(file)) {
            notifiedFileName = file.fileName;
        }
        invalidate();
    }

    /** While playing, the centre moves on one second each second. */
    public void freshPlayingProgress(boolean isPlaying) {
        // The pending runnable is removed first, so repeated calls with true never stack two
        // chains, which would advance two seconds each second.
        removeCallbacks(progress);
        playing = isPlaying;
        if (isPlaying) {
            postDelayed(progress, 1000);
        }
    }

    /** Moves the centre to the start of the file after the current one. */
    public void playNextVideoFile() {
        // Looks for the earliest start strictly after the current file's start, or after the
        // centre when there is none. With files at 10:00, 10:30 and 11:00 and the current one at
        // 10:30, the centre moves to 11:00. When no later file exists, nothing changes.
        long after = currentFile == null ? mCalendar.getTimeInMillis() : currentFile.getStartTimeInMills();
        TVideoFile next = null;
        for (TVideoFile file : files) {
            if (file.getStartTimeInMills() > after
                    && (next == null || file.getStartTimeInMills() < next.getStartTimeInMills())) {
                next = file;
            }
        }
        if (next != null) {
            setCalendar(next.getStartTimeInMills());
        }
    }

    private void landOnFile() {
        TVideoFile landed = null;
        for (TVideoFile file : files) {
            // where two files touch, the time is the start of the later one
            if (file.isWithinTime(mCalendar)
                    && (landed == null || file.getStartTimeInMills() > landed.getStartTimeInMills())) {
                landed = file;
            }
        }
        // When the centre is in a gap, currentFile keeps its earlier value and nothing is
        // reported.
        if (landed != null) {
            currentFile = landed;
            if (!landed.fileName.equals(notifiedFileName)) {
                notifiedFileName = landed.fileName;
                if (listener != null) {
                    listener.onValueChangeAndGetFileName(landed.fileName);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float offset = event.getX() - lastX;
                lastX = event.getX();
                if (getWidth() > 0) {
                    // Dragging right moves to an earlier time. At a width of 1000 px, a 100 px
                    // step gives -100 × 7,200,000 / 1000 = -720,000 ms, which is 12 minutes back.
                    mCalendar.add(Calendar.MILLISECOND, (int) (-offset * SPAN_MS / getWidth()));
                }
                if (listener != null) {
                    listener.onValueChange(offset);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onValueChangeEnd(mCalendar);
                }
                // Only the release lands on a file, so the listener is not flooded with names of
                // files crossed mid-drag.
                landOnFile();
                break;
        }
        // Returning true for every event keeps the move and up events coming after the down event.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.rgb(38, 50, 56));
        long centre = mCalendar.getTimeInMillis();
        long left = centre - SPAN_MS / 2;
        // At a width of 1200 px, one pixel is 6,000 ms, so a one-minute file is 10 px wide.
        float pxPerMs = width / (float) SPAN_MS;
        paint.setColor(Color.rgb(76, 175, 80));
        for (TVideoFile file : files) {
            float x1 = (file.getStartTimeInMills() - left) * pxPerMs;
            float x2 = (file.getEndTimeTnMills() - left) * pxPerMs;
            // Bars wholly outside the window are skipped; partly visible ones are drawn and
            // clipped at the edge.
            if (x2 >= 0 && x1 <= width) {
                canvas.drawRect(x1, height / 3f, x2, height * 2 / 3f, paint);
            }
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 5f);
        // The clone keeps mCalendar's time zone for the hour labels. The first tick is the hour at
        // or before the left edge, so with a left edge of 09:20 the ticks fall at 09:00
        // (off-screen), 10:00 and 11:00.
        Calendar tick = (Calendar) mCalendar.clone();
        tick.setTimeInMillis(left);
        tick.set(Calendar.MINUTE, 0);
        tick.set(Calendar.SECOND, 0);
        tick.set(Calendar.MILLISECOND, 0);
        while (tick.getTimeInMillis() <= left + SPAN_MS) {
            float x = (tick.getTimeInMillis() - left) * pxPerMs;
            canvas.drawLine(x, 0, x, height / 4f, paint);
            canvas.drawText(String.format("%02d:00", tick.get(Calendar.HOUR_OF_DAY)), x + 2, height - 4, paint);
            tick.add(Calendar.HOUR_OF_DAY, 1);
        }
        paint.setColor(Color.RED);
        // The centre line is drawn last, so it stays on top of the bars and ticks.
        canvas.drawLine(width / 2f, 0, width / 2f, height, paint);
    }
}
