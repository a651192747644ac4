package com.pritevo.anycam.handle;

/**
 * Receives the clicks of FourIconView's photo, record, listen and fullscreen buttons.
 */
public interface FourIconHandler {
	void takephoto();

	void record();

	void listen();

	void fullscreen();
}
