/*
 * Holds the account profile as strings, one per JSON key. Callers fill it either with the
 * ten-argument constructor or field by field through setters, and read it back through getters.
 * The session token (stoken) is set separately from the rest of the profile.
 */
package com.pritevo.anycam.api.bean;

/** The account's profile ("uinfo" of the server); field names are the JSON keys. */
public class User {
    private String rid;
    private String userid;
    private String userpwd;
    private String openid;
    private String nickname;
    private String sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    /**
     * The ten-argument constructor does not set this field, so it stays null until setStoken is
     * called.
     */
    private String stoken;

    /**
     * Leaves every field null, so the object can be built empty and filled through setters.
     */
    public User() {
    }

    /**
     * Sets every field except stoken, in the order of the parameters; an argument passed in the
     * wrong position is stored under the wrong key without any error.
     */
    public User(String rid, String userid, String userpwd, String openid, String nickname, String sex,
                String province, String city, String country, String headimgurl) {
        this.rid = rid;
        this.userid = userid;
        this.userpwd = userpwd;
        this.openid = openid;
        this.nickname = nickname;
        this.sex = sex;
        this.province = province;
        this.city = city;
        this.country = country;
        this.headimgurl = headimgurl;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    /**
     * The accessor is spelled getUserId/setUserId while the field is userid; code that maps JSON
     * by field name sees "userid", while code that maps by accessor sees "userId".
     */
    public String getUserId() {
        return userid;
    }

    public void setUserId(String userid) {
        this.userid = userid;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getStoken() {
        return stoken;
    }

    public void setStoken(String stoken) {
        this.stoken = stoken;
    }
}
