/*
 * Draws a scrollable 24-hour timeline strip centred on the time held in buleData. It shows a red
 * centre indicator, hour and half-hour ticks, and green bars for recorded intervals given as
 * parallel startTime/endTime lists. After start(), a handler tick moves the time forward one
 * second; a horizontal drag shifts it ten seconds per pixel, and each change is followed by
 * invalidate(). When the finger lifts, TL resolves the position into a TIME and a percent, which
 * go to the IPaintView listener; a thread from jump_check makes similar jumps every two seconds.
 * Many fields are static, so all instances share the current time, the paints and the scratch
 * lists.
 */
package com.pritevo.anycam.views.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pritevo.anycam.R;
import com.pritevo.anycam.views.timeline.bean.Data;
import com.pritevo.anycam.views.timeline.handle.IPaintView;
import com.pritevo.anycam.views.timeline.utilsforTL.String2Data;
import com.pritevo.anycam.views.timeline.utilsforTL.TIME;
import com.pritevo.anycam.views.timeline.utilsforTL.TL;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PaintView extends View {

	private static final String TAG = "PaintView";
	/**
	 * Static, so every instance shares it; it is set from the display width in pixels, not the
	 * view width, and the last constructor to run wins.
	 */
	static int screenWidth;
	int screenHeight;
	/**
	 * Seconds spanned by half the strip, e.g. width 1080 gives 540 / 200 * 3600 = 9720 s (2 h 42
	 * min).
	 */
	float halfScreemSecord;
	static float first_all_left, first_all_right;
	static float leftline, rightline;
	static float first_left_add, first_right_add;
	/**
	 * The static geometry below is initialised before this instance field, so the indicator runs
	 * from 82 to 188, three pixels past each edge of the outer rectangle (85 to 185).
	 */
	float indicateLineStartY = outRectTop - 3;
	float indicateLineStopY = outRectBottom + 3;
	static int time_leftfirst, time_rightfirst, time_leftbeside_first,
			time_rightbeside_first;
	/**
	 * Pixels per hour of timeline; tick spacing, bar widths and the visible time window all scale
	 * from it.
	 */
	int perHourDis = 200;
	float lineStart = outRectBottom;
	float shortLineStop = outRectBottom + 15;
	float longLineStop = outRectBottom + 30;
	float textTimeY = outRectBottom + 30;
	/**
	 * The outer strip spans y 85 to 185 and the inner band 100 to 170; the tick marks start at the
	 * strip's bottom edge.
	 */
	static float outRectTop = 85;
	static float outRectBottom = outRectTop + 100;
	static float inRectTop = outRectTop + 15;
	static float inRectBottom = outRectBottom - 15;
	RectF outRect;
	RectF inRectF;
	/**
	 * x_temp01 holds the last x seen in a drag, so each ACTION_MOVE applies only the movement
	 * since the previous event.
	 */
	float x_temp01 = 0, y_temp01 = 0, x_temp02 = 0, y_temp02 = 0;
	static int temp;

	/**
	 * Time under the centre indicator, shared by all instances and changed in place by ticks and
	 * drags.
	 */
	static Data buleData = new Data();
	static Calendar calendar = Calendar.getInstance();
	private static Paint the_paint = new Paint();
	private static Paint the_paint_green = new Paint();
	/**
	 * Pattern used to parse Data.toString() in calcuteCurrentTime; the parse must match it for any
	 * time shift to happen.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
			Locale.getDefault());
	/**
	 * Reused scratch lists: each call clears and refills them, so a returned list is only valid
	 * until the next call.
	 */
	static List<Data> left_right_list = new ArrayList<Data>();
	static List<Data> getarea_list = new ArrayList<Data>();
	static List<Data> area_list = new ArrayList<Data>();
	static List<Data> get_leftrightList = new ArrayList<Data>();
	
	public static Thread t = null;
	static boolean is_B_A;
	static TimerTask task;
	static Timer timer;

	Data leftData = new Data(), rightData = new Data();
	static Date date = null;
	static Data the_on_time_buledata = null;
	static float leftAreaSecord = 0, rightAreaSecord = 0;
	static String standard_str;
	static boolean flag_drawtime = false;
	static String currentTime;

	/**
	 * Both constructors cache the AM/PM labels, measure the display and size both rectangles to
	 * its full width; the shared green paint takes its colour here.
	 */
	public PaintView(Context context) {
		super(context);

		STR_AM_LABEL = getResources().getString(R.string.label_am);
		STR_PM_LABEL = getResources().getString(R.string.label_pm);

		initScreenSize(context);

		outRect = new RectF(0, outRectTop, screenWidth, outRectBottom);
		inRectF = new RectF(0, inRectTop, screenWidth, inRectBottom);
		the_paint_green.setColor(getResources().getColor(R.color.GREEN));
	}

	/**
	 * Message code for the once-per-second clock tick handled below.
	 */
	final int ADD = 23;
	public boolean startflag = false;
	/**
	 * Created without a Looper argument, so it runs on the thread that built the view and may call
	 * invalidate() directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case ADD:
				Log.v("test", "i am in the add");
				// Clearing startflag stops the chain: the next tick does not reschedule itself.
				if (startflag) {
					calcuteCurrentTime(1, buleData, buleData);
					invalidate();
					sendEmptyMessageDelayed(ADD, 1000);
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Ensures check() starts the self-check thread at most once.
	 */
	public boolean flag2 = true;
	/**
	 * Parallel lists: startTime.get(i) and endTime.get(i) bound the same recording, and fileName
	 * is passed with them to TL.
	 */
	ArrayList<Data> startTime = new ArrayList<Data>();
	ArrayList<Data> endTime = new ArrayList<Data>();
	ArrayList<String> fileName = new ArrayList<String>();
	String gid = new String();

	TL tl = new TL();
	/**
	 * Volatile so the self-check thread sees stopcheck() from another thread and leaves its loop.
	 */
	public volatile boolean selfCHehecked = false;
	boolean ifDrawAll = false;
	private boolean is24Format = false;
	private final String STR_AM_LABEL ; 
	private final String STR_PM_LABEL ;
	private IPaintView listener = null;

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		STR_AM_LABEL = getResources().getString(R.string.label_am);
		STR_PM_LABEL = getResources().getString(R.string.label_pm);

		initScreenSize(context);

		outRect = new RectF(0, outRectTop, screenWidth, outRectBottom);
		inRectF = new RectF(0, inRectTop, screenWidth, inRectBottom);
		the_paint_green.setColor(getResources().getColor(R.color.GREEN));

	}

	public void setPaintViewListener(IPaintView lsnr) {
		listener = lsnr;
	}

	public PaintView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	
	/**
	 * Only a null time is filtered out; the listener is used directly, so setPaintViewListener
	 * must be called before any jump.
	 */
	public void jump(TIME time, int percent, Data data) {
		if (time == null) {
			return;
		}
	
		listener.jumped(time, percent, data);

	}

	public void jump_check() {

		t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Set inside run, so a stopcheck() made before the thread actually runs is
				// overridden.
				selfCHehecked = true;
				is_B_A = false;
				while (selfCHehecked) {
					Log.v("test", "i am in the self check");
					if (startTime == null || startTime.size() <= 0) {
						Log.v(TAG, "i am in the self check  error ");
					} else {
						// Only when tl.be_af returns true does the thread jump to the point
						// returned by get_first_last.
						is_B_A = tl.be_af(startTime, endTime, buleData);
						if (is_B_A) {
							// 当前时间不在记录点上，寻求最近的时间点
							TIME temp = tl.get_first_last(buleData, startTime,
									endTime, gid, fileName);
							jump(temp, 0, null);
						}

						// With two or more recordings it also jumps to the point
						// get_time_through_blank returns, passing percent 0 and no data.
						if (startTime.size() > 1) {
							TIME time_through_blank = tl
									.get_time_through_blank(startTime, endTime,
											buleData, gid, fileName);
							jump(time_through_blank, 0, null);
						}

						try {
							Thread.sleep(2000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}

				}

			}
		});
		t.start();

	}

	/**
	 * Runs get_time_through_blank once on the calling thread, the same step the self-check loop
	 * repeats.
	 */
	public void jumpIt() {

			TIME time_through_blank = tl.get_time_through_blank(startTime,
					endTime, buleData, gid, fileName);
			jump(time_through_blank, 0, null);

	}

	public void stopcheck() {
		selfCHehecked = false;
	}

	/**
	 * Only sets the flag; checking resumes only if the thread's loop has not already exited.
	 */
	public void startcheck() {
		selfCHehecked = true;
	}

	public void stop() {
		startflag = false;
		stopcheck();
	}

	public void check() {

		// Starts the thread only if jump_check has created it and it has not yet run; a thread
		// that has already started is left alone.
		if (flag2 && t != null && t.getState() == Thread.State.NEW) {
			t.start();
			flag2 = false;

		}

	}

	public void start() {
		startflag = true;
		// Removing pending ticks first keeps repeated start() calls from running parallel
		// one-second chains.
		handler.removeMessages(ADD);
		handler.sendEmptyMessage(ADD);
		Log.e(TAG, "start " + Thread.currentThread().getStackTrace()[2].getLineNumber());
	}

	public void setBlueData(Data data) {
	
		buleData = data;
		
		// Passes the view's own lists back in, so only buleData really changes.
		setParams(startTime, endTime, fileName, buleData, gid);//刷新数据
	}

	public Data getBlueData() {
		return buleData;
	}

	/**
	 * Replaces the recording lists but keeps the current time.
	 */
	public void setParams(ArrayList<Data> startTime, ArrayList<Data> endTime,
			ArrayList<String> fileName, String gid) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.fileName = fileName;
		this.gid = gid;
	}

	public void setParams(ArrayList<Data> startTime, ArrayList<Data> endTime,
			ArrayList<String> fileName, Data buleData, String gid) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.fileName = fileName;
		this.buleData = buleData;
		this.gid = gid;
		
		Log.e(TAG, "setParams " + Thread.currentThread().getStackTrace()[2].getLineNumber());
	}

	private List<Data> getLeftandRightBorderTime() {
		left_right_list.clear();
		// Window is buleData ± halfScreemSecord; leftData and rightData are reused instance
		// objects filled in place.
		halfScreemSecord = screenWidth / 2f / perHourDis * 3600;
		calcuteCurrentTime(-(int) halfScreemSecord, buleData, leftData);
		calcuteCurrentTime((int) halfScreemSecord, buleData, rightData);
		left_right_list.add(leftData);
		left_right_list.add(rightData);
		return left_right_list;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The current-time label above the strip is drawn only while a finger is down;
		// drawTimeText also sets the text size that the tick labels then use.
		if (!flag_drawtime) {
			drawRect(canvas);
			drawTimeLine(canvas);
			drawTimeArea(canvas);
			indicateLine(canvas);
		} else {
			drawRect(canvas);
			drawTimeText(canvas);
			drawTimeLine(canvas);
			drawTimeArea(canvas);
			indicateLine(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x_temp01 = x;
			y_temp01 = y;
			flag_drawtime = true;
			break;
		case MotionEvent.ACTION_MOVE:
			x_temp02 = x;
			y_temp02 = y;
			// A zero start x is treated as no previous position, so the event only records x.
			if (!(x_temp01 == 0)) {

				temp = (int) ((x_temp01 - x) > 0 ? (x_temp01 - x) : (x - x_temp01));

				// Dragging left moves time forward: e.g. a 30-pixel leftward move adds 10 * 30 =
				// 300 s to buleData.
				if (x_temp01 > x) {
					calcuteCurrentTime(10 * temp, buleData, buleData);
					invalidate();

				} else if (x_temp01 < x) {
					calcuteCurrentTime(-10 * temp, buleData, buleData);
					invalidate();
				}
				x_temp01 = x_temp02;
			}
			break;

		case MotionEvent.ACTION_UP:
			the_on_time_buledata = buleData;

			// With no recordings, lifting the finger only clears the label flag.
			if (startTime != null && startTime.size() > 0) {
				TIME time = tl.if_on_time(buleData, startTime, endTime, gid,
						fileName);

				if (time == null) {
					Log.v("test", "-----percent   0----->");
					jump(tl.getTIME(startTime, endTime, buleData, gid,
							fileName), 0, null);
				} else {
					Log.v("test", "-----percent  not 0----->");
					// Percent is start.getMuch(current) * 100 / start.getMuch(end), cast to int;
					// e.g. values of 600 and 2400 give 25.
					int percent = (int) (String2Data.string2data(time.getStartTime())
							.getMuch(the_on_time_buledata) * 100f / String2Data.string2data(
							time.getStartTime()).getMuch(
							String2Data.string2data(time.getEndTime())));
					jump(tl.getTIME(startTime, endTime, buleData, gid,
							fileName), percent, the_on_time_buledata);
				}
			}
			flag_drawtime = false;
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Shifts standarData by tag seconds (negative goes back) and writes the result field by field
	 * into returnData. Both may be the same object, because the source is turned into text first.
	 * The lenient Calendar carries across minute, hour, day and month borders. On a parse failure
	 * returnData is left unchanged.
	 */
	private static void calcuteCurrentTime(int tag, Data standarData,
			Data returnData) {

		if (standarData != null) {
			standard_str = standarData.toString();
		} else {
			Log.e("paintView", "standarData == null");
			return;
		}

		if (standard_str != null) {
			try {
				date = sdf.parse(standard_str);
				calendar.setLenient(true);
				calendar.setTime(date);
				calendar.add(Calendar.SECOND, tag);
				returnData.setYear(calendar.get(Calendar.YEAR));
				// Calendar months are zero-based, so one is added to store 1 to 12.
				returnData.setMonth(calendar.get(Calendar.MONTH) + 1);
				returnData.setDay(calendar.get(Calendar.DAY_OF_MONTH));
				returnData.setHour(calendar.get(Calendar.HOUR_OF_DAY));
				returnData.setMinute(calendar.get(Calendar.MINUTE));
				returnData.setSecord(calendar.get(Calendar.SECOND));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else{
			Log.e("paintView", "standard_str == null");
		}
	}

	/**
	 * Window borders filled by getArea; drawTimeArea reads them only after that call.
	 */
	Data left, right;

	private void drawTimeArea(Canvas canvas) {

		leftAreaSecord = 0;
		rightAreaSecord = 0;

		if (startTime == null || startTime.size() <= 0) {
			return;
		}

		for (int i = 0; i < startTime.size(); i++) {

			// getArea also refreshes left and right, so leftAreaTemp must be computed after it.
			getarea_list = getArea(startTime.get(i), endTime.get(i));
			if (getarea_list == null) {
				continue;
			}

			// Bar edges are measured in seconds from the left border. A bound on a different day
			// from left gets 24 h added: e.g. left 23:00:00 and start 00:30:00 next day give 86400
			// + 1800 - 82800 = 5400 s, i.e. 1.5 h * 200 = 300 px.
			int leftAreaTemp = left.getHour() * 3600 + left.getMinute() * 60
					+ left.getSecord();

			Data Left = getarea_list.get(0);
			if (Left.getDay() == left.getDay()) {
				leftAreaSecord = Left.getHour() * 3600 + Left.getMinute() * 60
						+ Left.getSecord() - leftAreaTemp;
			} else {
				leftAreaSecord = (Left.getHour() + 24) * 3600
						+ Left.getMinute() * 60 + Left.getSecord()
						- leftAreaTemp;
			}

			Data Right = getarea_list.get(1);
			if (Right.getDay() == left.getDay()) {
				rightAreaSecord = Right.getHour() * 3600 + Right.getMinute()
						* 60 + Right.getSecord() - leftAreaTemp;
			} else {
				rightAreaSecord = (Right.getHour() + 24) * 3600
						+ Right.getMinute() * 60 + Right.getSecord()
						- leftAreaTemp;
			}

			leftline = (leftAreaSecord / 3600) * perHourDis;
			rightline = (rightAreaSecord / 3600) * perHourDis;
			canvas.drawRect(leftline, inRectTop, rightline, inRectBottom,
					the_paint_green);
		}

	}

	/**
	 * Clips one recording to the visible window and returns its start and end as a shared
	 * two-element list (recording or window bounds). It returns null when end is not after start,
	 * when the recording lies wholly outside the window, or when a case falls through the checks.
	 */
	private List<Data> getArea(Data start, Data end) {

		area_list.clear();
		get_leftrightList.clear();

		get_leftrightList = getLeftandRightBorderTime();
		left = get_leftrightList.get(0);
		right = get_leftrightList.get(1);

		if (end.BigerThan1(start)) {
			if (left.BigerThan1(end)) {
				return null;
			} else if (end.BigerThan1(left) && right.BigerThan1(end)) {
				if (start.BigerThan1(left)) {
					area_list.add(start);
					area_list.add(end);
				} else {
					area_list.add(left);
					area_list.add(end);
				}
				return area_list;
			} else if (end.BigerThan1(right)) {
				if (left.BigerThan1(start)) {
					area_list.add(left);
					area_list.add(right);
					return area_list;
				}
				/* 开始时间在右侧时间之前，左侧时间之开始 */
				else if (start.BigerThan1(left) && right.BigerThan1(start)) {
					area_list.add(start);
					area_list.add(right);
					return area_list;
				} else if (start.BigerThan1(right)) {
					return null;
				}

			} else if (start.BigerThan1(right)) {
			}

		}

		return null;
	}

	private void drawRect(Canvas canvas) {
		the_paint.setColor(Color.GRAY);
		the_paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(outRect, the_paint);
		// the_paint stays in STROKE style, so the inner band is outlined rather than filled.
		the_paint.setColor(getResources().getColor(R.color.timebackground));
		canvas.drawRect(inRectF, the_paint);
	}

	private void indicateLine(Canvas canvas) {
		the_paint.setColor(Color.RED);
		canvas.drawLine(screenWidth / 2, indicateLineStartY, screenWidth / 2,
				indicateLineStopY, the_paint);

	}

	public void drawTimeLine(Canvas canvas) {

		the_paint.setColor(Color.GRAY);
		// The hour mark for buleData's hour sits left of centre by the minute fraction, e.g. width
		// 1080 at 10:15 puts hour 10 at 540 - 50 = 490 and hour 11 at 690.
		first_left_add = buleData.getMinute() / 60f * perHourDis;
		first_right_add = perHourDis - first_left_add;

		first_all_left = screenWidth / 2 - first_left_add;
		first_all_right = screenWidth / 2 + first_right_add;

		canvas.drawLine(first_all_right, lineStart, first_all_right,
				longLineStop, the_paint);
		canvas.drawLine(first_all_right - perHourDis / 2, lineStart,
				first_all_right - perHourDis / 2, shortLineStop, the_paint);
		time_rightfirst = buleData.getHour() + 1;
		// Hour labels wrap modulo 24, so 23 + 1 is shown as 0.
		if (time_rightfirst >= 24) {
			time_rightfirst -= 24;
		}
		canvas.drawText(getTimeText(time_rightfirst), first_all_right + 5,
				textTimeY, the_paint);
		canvas.drawLine(first_all_left, lineStart, first_all_left, longLineStop,
				the_paint);
		canvas.drawLine(first_all_left + perHourDis / 2, lineStart,
				first_all_left + perHourDis / 2, shortLineStop, the_paint);
		time_leftfirst = buleData.getHour();
		if (time_leftfirst == 24) {
			time_leftfirst -= 24;
		}
		canvas.drawText(getTimeText(time_leftfirst), first_all_left + 5,
				textTimeY, the_paint);
		int i = 0;
		int j = 1;
		// Adds hour ticks outward on each side while they stay on screen; each step also draws the
		// half-hour ticks on both sides, so some are drawn twice.
		while (first_all_right + perHourDis <= screenWidth) {
			first_all_right += perHourDis;
			canvas.drawLine(first_all_right, lineStart, first_all_right,
					longLineStop, the_paint);
			canvas.drawLine(first_all_right + perHourDis / 2, lineStart,
					first_all_right + perHourDis / 2, shortLineStop, the_paint);
			canvas.drawLine(first_all_right - perHourDis / 2, lineStart,
					first_all_right - perHourDis / 2, shortLineStop, the_paint);
			j++;
			time_rightbeside_first = buleData.getHour() + j;
			if (time_rightbeside_first >= 24) {
				time_rightbeside_first -= 24;
			}
			canvas.drawText(getTimeText(time_rightbeside_first),
					first_all_right + 5, textTimeY, the_paint);
		}

		while (first_all_left - perHourDis >= 0) {
			first_all_left -= perHourDis;
			canvas.drawLine(first_all_left, lineStart, first_all_left,
					longLineStop, the_paint);
			canvas.drawLine(first_all_left + perHourDis / 2, lineStart,
					first_all_left + perHourDis / 2, shortLineStop, the_paint);
			canvas.drawLine(first_all_left - perHourDis / 2, lineStart,
					first_all_left - perHourDis / 2, shortLineStop, the_paint);
			i--;
			time_leftbeside_first = buleData.getHour() + i;
			if (time_leftbeside_first < 0) {
				time_leftbeside_first += 24;
			}
			canvas.drawText(getTimeText(time_leftbeside_first), first_all_left
					+ 5, textTimeY, the_paint);
		}
	}

	private String getTimeText(int i) {
		String text = String.valueOf(i);
		if (is24Format) {
			return text;
		}
		// Only hours above 12 get the PM label: 13 shows as PM label + "1:00", 12 as AM label +
		// "12:00", 0 as AM label + "0:00".
		if (i > 12) {
			text = STR_PM_LABEL + (i - 12) + ":00";
		} else {
			text = STR_AM_LABEL + i + ":00";
		}
		return text;
	}

	private String getCurrentTime() {
		// Minutes and seconds are not zero-padded, e.g. 9:5:3; currentTime always keeps the
		// 24-hour form.
		String text = String.valueOf(buleData.getHour() + ":"
				+ buleData.getMinute() + ":" + buleData.getSecord());
		currentTime = text;
		if (!is24Format) {
			int hour = buleData.getHour();
			if (hour > 12) {
				text = STR_PM_LABEL + (hour - 12) + ":" + buleData.getMinute()
						+ ":" + buleData.getSecord();
			} else {
				text = STR_AM_LABEL + hour
						+ ":" + buleData.getMinute() + ":" + buleData.getSecord();
			}
		}
		return text;
	}
	
	private void drawTimeText(Canvas canvas) {
		the_paint.setTextSize(23);
		the_paint.setColor(Color.BLACK);

		// Drawn just above the strip (y 77), roughly centred on the indicator.
		canvas.drawText(getCurrentTime(), screenWidth / 2 - 30,
				77, the_paint);
	}

	// 获取屏幕的长与宽 高
	private void initScreenSize(Context context) {

		WindowManager walg = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		walg.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

}
