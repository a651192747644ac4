/*
 * Contract for a user name and a settable boolean notification-mode flag.
 */
package com.pritevo.anycam.model;

public interface ISetttingModel {
    public void setNotifyMode(boolean isVibrate);  //0代表有声音  1代表震动

    public boolean getNotifyMode();

    public String getUserName();
}
