/*
 * View contract for requesting a verification code: supplies the entered user name and code, runs
 * a countdown, toggles the button, shows toasts and dialogs, and moves on.
 */
package com.pritevo.anycam.IView;

public interface IGetVerifyCodeView {
    void getVerifyCode();
    void startCount(int time);
    void enableButton(boolean flag);
    void showToast(int rid);
    void showToast(String str);
    void cancelWaitingDialog();
    void showWaitingDialog();
    void go2InputPwd();
    String getInputUserName();
    String getInputVersionCode();
    void onFailedCodes();
}
