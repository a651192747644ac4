/*
 * View contract for notification settings: loads the settings model, redraws the switch to match
 * the chosen state and saves the selected mode.
 */
package com.pritevo.anycam.IView;

import com.pritevo.anycam.model.ISetttingModel;

public interface ISettingView {

    ISetttingModel loadSettings();

    /**
     * 根据选择的开关,更新控件
     *
     * @param isCheck 是否被选中
     */
    void updateNotigyView(boolean isCheck);

    void saveNotifyMode(ISetttingModel insidemodel);

}
