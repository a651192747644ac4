/*
 * A compound LinearLayout that inflates a fixed layout into itself and turns taps on eleven icons
 * into calls on one FiveIconHandler. The constructor looks up nine ImageViews plus two zoom
 * buttons and gives each a listener that reads the handler field at tap time. Because of that, the
 * handler can be set or replaced with setFiveIconClickListener at any point after construction,
 * and taps made before then are ignored. The remaining methods enable or disable four capture
 * icons as a group and swap three icon images.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritevo.anycam.R;
import com.pritevo.anycam.handle.FiveIconHandler;

public class FiveIconView extends LinearLayout {

	private Context mContext;
	private View mainView;
	/**
	 * Kept as fields so the enable and image setters can reach them later; the two zoom buttons
	 * are not stored because only their click wiring uses them.
	 */
	private ImageView iv_takephoto, iv_record, iv_listen, iv_speak,
			iv_fullscreen, iv_focus_increase, iv_focus_decrease,
			iv_iris_dec_five, iv_iris_inc_five;
	/**
	 * Every listener checks this for null when tapped, so a null handler turns taps into no-ops
	 * instead of crashes.
	 */
	FiveIconHandler handler;

	/**
	 * The one- and two-argument constructors pass null attributes and a zero style down to the
	 * three-argument constructor, where all setup happens.
	 */
	public FiveIconView(Context context) {
		this(context, null);
	}

	public FiveIconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FiveIconView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as the root, the layout's views become children of this LinearLayout, and the
		// returned view is this itself, so the lookups below search those children.
		mainView = mInflater.inflate(R.layout.five_icon_view, this);
		// The casts assume these ids are ImageViews in the layout; an id missing from the layout
		// yields null, and the later setOnClickListener call then throws a NullPointerException.
		iv_takephoto = (ImageView) mainView.findViewById(R.id.takephoto);
		iv_record = (ImageView) mainView.findViewById(R.id.record);
		iv_listen = (ImageView) mainView.findViewById(R.id.listen);
		iv_speak = (ImageView) mainView.findViewById(R.id.speak);
		iv_fullscreen = (ImageView) mainView.findViewById(R.id.fullscreen);
		iv_focus_increase = (ImageView) mainView
				.findViewById(R.id.iv_focus_increase_five);
		iv_focus_decrease = (ImageView) mainView
				.findViewById(R.id.iv_focus_decrease_five);
		iv_iris_dec_five = (ImageView) mainView
				.findViewById(R.id.iv_iris_dec_five);
		iv_iris_inc_five = (ImageView) mainView
				.findViewById(R.id.iv_iris_inc_five);

		iv_iris_dec_five.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.iris_dec();
				}
			}
		});
		iv_iris_inc_five.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.iris_inc();
				}
			}
		});

		iv_focus_increase.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.focus_increase();
				}
			}
		});
		iv_focus_decrease.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.focus_decrease();
				}
			}
		});
		iv_takephoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.takephoto();
				}
			}
		});
		iv_record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.record();
				}
			}
		});
		iv_listen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.listen();
				}
			}
		});

		iv_speak.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.speaking();
				}
			}
		});

		iv_fullscreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.fullscreen();
				}
			}
		});
		// The zoom buttons need no cast because setOnClickListener is defined on View.
		mainView.findViewById(R.id.iv_zoomdec_five).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (handler != null) {
							handler.zoom_dec();
						}

					}
				});
		mainView.findViewById(R.id.iv_zoominc_five).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (handler != null) {
							handler.zoom_inc();
						}
					}
				});
	}

	/**
	 * Only listen, record, speak and take-photo are toggled; fullscreen, focus, iris and zoom stay
	 * as they are.
	 */
	public void setSomeEnable() {
		iv_listen.setEnabled(true);
		iv_record.setEnabled(true);
		iv_speak.setEnabled(true);
		iv_takephoto.setEnabled(true);
	}

	public void setSomeUnEnable() {
		iv_listen.setEnabled(false);
		iv_record.setEnabled(false);
		iv_speak.setEnabled(false);
		iv_takephoto.setEnabled(false);
	}

	/**
	 * The argument is a drawable resource id, and the icon keeps it until the next call.
	 */
	public void setlistenImage(int id) {
		iv_listen.setImageResource(id);
	}

	public void setspeakImage(int id) {
		iv_speak.setImageResource(id);
	}

	public void setrecordImage(int id) {
		iv_record.setImageResource(id);
	}

	/**
	 * Passing null stops all forwarding without removing the listeners.
	 */
	public void setFiveIconClickListener(FiveIconHandler h) {
		this.handler = h;
	}
}
