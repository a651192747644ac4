package com.pritevo.anycam.presenter;

public interface ISettingPresenter {
	/**
	 * 保存通知状态
	 * 
	 * @param isOpen
	 */
	public void saveNotifyNode(boolean isOpen);

	/**
	 * 初始化视图显示
	 */
	public void initNotifyView();
}
