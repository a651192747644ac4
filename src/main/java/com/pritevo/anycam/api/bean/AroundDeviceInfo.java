/*
 * Holds one public camera of the around list as thirteen string fields, each filled through its
 * own setter with no checks or conversion. Values that look numeric or structured, such as chanums
 * or devgps, stay as text, so a caller that needs numbers or coordinates must parse them itself.
 */
package com.pritevo.anycam.api.bean;

/** A public camera of the "around" video list. */
public class AroundDeviceInfo {
    private String typeId;
    private String rid;
    private String devno;
    private String devname;
    private String devuser;
    private String devpwd;
    private String chanums;
    private String devgps;
    private String devPlace;
    private String activities;
    private String showFlag;
    private String imgUrl;
    private String contentid;

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setDevno(String devno) {
        this.devno = devno;
    }

    public void setDevname(String devname) {
        this.devname = devname;
    }

    public void setDevuser(String devuser) {
        this.devuser = devuser;
    }

    public void setDevpwd(String devpwd) {
        this.devpwd = devpwd;
    }

    /**
     * Kept as given: "4" stays the text "4" until a caller parses it.
     */
    public void setChanums(String chanums) {
        this.chanums = chanums;
    }

    public void setDevgps(String devgps) {
        this.devgps = devgps;
    }

    public void setDevPlace(String devPlace) {
        this.devPlace = devPlace;
    }

    public void setActivities(String activities) {
        this.activities = activities;
    }

    public void setShowFlag(String showFlag) {
        this.showFlag = showFlag;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }
}
