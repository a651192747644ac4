/*
 * Getter-only contract for user, password, token, language, phone type, security question and
 * answer.
 */
package com.pritevo.anycam.model;

public interface IRegisteredModle {
    public String getUser();

    public String getPwd();

    public String getToken();

    public String getlanguageType();

    public String getPhoneType();

    public String getSecurityAn();

    public String getSecurityQu();
}
