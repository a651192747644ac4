/*
 * Stores a verification-code type and a language that are fixed at construction, plus a user name
 * that starts null and is set later through setUserName.
 */
package com.pritevo.anycam.model.impl;

import com.pritevo.anycam.model.IRegistCodeModel;

public class RegisteredCodeModel implements IRegistCodeModel {
    private String language;
    private int verifyCodeType;
    private String username;

    /**
     * The integer type comes first, then the language. Neither value is checked.
     */
    public RegisteredCodeModel(int vctype, String planguage) {
        this.language = planguage;
        this.verifyCodeType = vctype;
    }

    @Override
    public int getVerifyCode() {
        return verifyCodeType;
    }

    @Override
    public String getUserName() {
        return username;
    }

    @Override
    public String getLanguageType() {
        return language;
    }

    @Override
    public void setUserName(String username) {
        this.username = username;
    }
}
