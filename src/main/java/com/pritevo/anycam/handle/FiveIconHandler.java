package com.pritevo.anycam.handle;

/**
 * Receives the clicks of FiveIconView's buttons: media, speaking, focus, iris and zoom.
 */
public interface FiveIconHandler {
	void takephoto();

	void record();

	void listen();

	void speaking();

	void fullscreen();

	void focus_increase();

	void focus_decrease();

	void iris_dec();

	void iris_inc();

	void zoom_dec();

	void zoom_inc();
}
