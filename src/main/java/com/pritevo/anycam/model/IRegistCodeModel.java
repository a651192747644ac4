/*
 * Contract exposing a verification-code type, language and settable user name.
 */
package com.pritevo.anycam.model;

public interface IRegistCodeModel {
    public int getVerifyCode(); //获取验证码的类型

    public String getUserName();

    public String getLanguageType();

    public void setUserName(String username);
}
