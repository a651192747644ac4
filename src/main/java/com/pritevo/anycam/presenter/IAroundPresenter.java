/*
 * Contract for loading nearby device videos for display.
 */
package com.pritevo.anycam.presenter;

public interface IAroundPresenter
{
	/**
	 * 加载周围视频
	 */
	public void loadArundData();
}
