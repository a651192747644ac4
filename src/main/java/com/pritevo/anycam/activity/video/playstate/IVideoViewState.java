/*
 * Callback given new column and row counts, and whether columns changed.
 */
package com.pritevo.anycam.activity.video.playstate;

public interface IVideoViewState {
	public void updateVideoNumbers(int columnNum,int rowNum,boolean changeColumn);
}
