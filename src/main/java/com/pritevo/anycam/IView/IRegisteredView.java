/*
 * View contract for a registration step: supplies the security question, the answer and both
 * password entries, shows the result and moves on after success.
 */
package com.pritevo.anycam.IView;

public interface IRegisteredView {
    void showRegisteredResult(int setBackLanguage);

    void showRegisteredResult(String reqDeviceInfo);

    //注册成功的时候跳转
    void go2NextPage();

    String getSecurityQu();

    String getSecurityAn();

    String getFirstEdtPwd();

    String getConfirmEdtPwd();
}
