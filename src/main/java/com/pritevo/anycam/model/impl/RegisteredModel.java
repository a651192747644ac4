/*
 * Holds seven registration strings that are set once in the constructor and returned unchanged by
 * the getters. There are no setters, so the values stay as they were passed for the life of the
 * object.
 */
package com.pritevo.anycam.model.impl;

import com.pritevo.anycam.model.IRegisteredModle;

public class RegisteredModel implements IRegisteredModle {
    private String useraneme;
    private String pwd;
    private String token;
    private String plang;
    private String phoneType;
    private String securityQu;
    private String securityAn;

    /**
     * Argument order is user, pwd, token, language, phone type, then question before answer. All
     * seven are String, so swapping question and answer compiles without error and silently swaps
     * what getSecurityQu and getSecurityAn return.
     */
    public RegisteredModel(String user, String pwd, String token, String plang, String phoneType, String securityQu, String securityAn) {
        this.useraneme = user;
        this.pwd = pwd;
        this.token = token;
        this.plang = plang;
        this.phoneType = phoneType;
        this.securityQu = securityQu;
        this.securityAn = securityAn;
    }

    @Override
    public String getSecurityAn() {
        return securityAn;
    }

    @Override
    public String getSecurityQu() {
        return securityQu;
    }

    @Override
    public String getUser() {
        return useraneme;
    }

    @Override
    public String getPwd() {
        return pwd;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getPhoneType() {
        return phoneType;
    }

    @Override
    public String getlanguageType() {
        return plang;
    }
}
