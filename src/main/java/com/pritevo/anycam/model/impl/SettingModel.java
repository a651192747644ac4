/*
 * Keeps a user name fixed at construction and a vibrate flag that starts false. Only setNotifyMode
 * changes the flag, and getNotifyMode returns whatever it was last set to.
 */
package com.pritevo.anycam.model.impl;

import com.pritevo.anycam.model.ISetttingModel;

public class SettingModel implements ISetttingModel {
    private boolean isVibrate;
    private String userName;


    public SettingModel(String userName) {
        isVibrate = false;
        this.userName = userName;
    }

    @Override
    public void setNotifyMode(boolean isVibrate) {

        this.isVibrate = isVibrate;
    }

    @Override
    public boolean getNotifyMode() {
        return isVibrate;
    }

    @Override
    public String getUserName() {
        return userName;
    }
}
