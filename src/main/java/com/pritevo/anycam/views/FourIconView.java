/*
 * A compound LinearLayout that inflates a four-icon layout into itself and forwards taps on
 * take-photo, record, listen and fullscreen to a FourIconHandler. Each listener reads the handler
 * when tapped, so taps before setFourIconClickListener is called do nothing. Other methods toggle
 * three capture icons, swap two icon images and hide a footer view.
 */
package com.pritevo.anycam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritevo.anycam.R;
import com.pritevo.anycam.handle.FourIconHandler;

public class FourIconView extends LinearLayout {

	private Context mContext;
	private View mainView;
	private ImageView iv_takephoto, iv_record, iv_listen, iv_fullscreen;
	/**
	 * Read at tap time, so replacing it affects buttons that are already wired.
	 */
	FourIconHandler handler;

	public FourIconView(Context context) {
		this(context, null);
	}

	public FourIconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The shorter constructors funnel here with null attributes and a zero style.
	 */
	public FourIconView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mainView = mInflater.inflate(R.layout.four_icon_view, this);
		iv_takephoto = (ImageView) mainView.findViewById(R.id.takephoto);
		iv_record = (ImageView) mainView.findViewById(R.id.record);
		iv_listen = (ImageView) mainView.findViewById(R.id.listen);
		iv_fullscreen = (ImageView) mainView.findViewById(R.id.fullscreen);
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

		iv_fullscreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.fullscreen();
				}
			}
		});
	}

	/**
	 * Fullscreen is left out and keeps its current enabled state.
	 */
	public void setSomeEnable() {
		iv_listen.setEnabled(true);
		iv_record.setEnabled(true);
		iv_takephoto.setEnabled(true);
	}

	public void setSomeUnEnable() {
		iv_listen.setEnabled(false);
		iv_record.setEnabled(false);
		iv_takephoto.setEnabled(false);
	}

	public void setlistenImage(int id) {
		iv_listen.setImageResource(id);
	}

	public void setrecordImage(int id) {
		iv_record.setImageResource(id);
	}

	public void setFourIconClickListener(FourIconHandler h) {
		this.handler = h;
	}

	/**
	 * GONE removes the footer from layout so it takes no space; no method here shows it again.
	 */
	public void setLocal() {
		mainView.findViewById(R.id.recordfootView)
				.setVisibility(View.GONE);
	}

}
