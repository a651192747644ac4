/*
 * Keeps the notification setting in step between the settings view and the model that the view
 * loads at construction time. saveNotifyNode updates that model and asks the view to persist it,
 * while initNotifyView pushes the model's current value back to the view.
 */
package com.pritevo.anycam.presenter.impl;

import com.pritevo.anycam.IView.ISettingView;
import com.pritevo.anycam.model.ISetttingModel;
import com.pritevo.anycam.presenter.ISettingPresenter;

public class SettingPresenter implements ISettingPresenter {
	
	private ISettingView mSettingView;
	
	private ISetttingModel mSettingModel;
	
	public SettingPresenter(ISettingView settingView,String userName) {
		mSettingView = settingView;
		mSettingModel = mSettingView.loadSettings();
	}

	@Override
	public void saveNotifyNode(boolean enable) {
		mSettingModel.setNotifyMode(enable);
		mSettingView.saveNotifyMode(mSettingModel);
	}

	@Override
	public void initNotifyView() {
		mSettingView.updateNotigyView(mSettingModel.getNotifyMode());
	}

}
