/*
 * Mutable holder of six String fields, all filled at once by the constructor and changeable one at
 * a time through setters. No field is checked, so any of them may be null or empty, and nothing
 * ties the fields to each other. Callers read the values back through the plain getters.
 */
package com.pritevo.anycam.model;

/**
 * 传感器设备模型
 */
public class SensorDeviceModel {

    private String senid;
    private String comname;
    private String acode;
    private String tcode;
    private String senname;
    private String pushflag;

    /**
     * Arguments follow field order: senid, comname, acode, tcode, senname, pushflag. All six are
     * String, so passing two of them in the wrong order still compiles and silently stores them in
     * the wrong fields.
     */
    public SensorDeviceModel(String senid, String comname, String acode, String tcode, String senname, String pushflag) {
        this.senid = senid;
        this.comname = comname;
        this.acode = acode;
        this.tcode = tcode;
        this.senname = senname;
        this.pushflag = pushflag;
    }

    public String getSenid() {
        return senid;
    }

    public String getComname() {
        return comname;
    }

    public String getAcode() {
        return acode;
    }

    public String getTcode() {
        return tcode;
    }

    public String getSenname() {
        return senname;
    }

    public String getPushflag() {
        return pushflag;
    }

    public void setSenid(String senid) {
        this.senid = senid;
    }

    public void setComname(String comname) {
        this.comname = comname;
    }

    public void setAcode(String acode) {
        this.acode = acode;
    }

    public void setTcode(String tcode) {
        this.tcode = tcode;
    }

    public void setSenname(String senname) {
        this.senname = senname;
    }

    public void setPushflag(String pushflag) {
        this.pushflag = pushflag;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, each wrapped in single quotes. A null field
        // prints as the text null, so an unset senid gives senid='null'.
        return "SensorDeviceModel{" +
                "senid='" + senid + '\'' +
                ", comname='" + comname + '\'' +
                ", acode='" + acode + '\'' +
                ", tcode='" + tcode + '\'' +
                ", senname='" + senname + '\'' +
                ", pushflag='" + pushflag + '\'' +
                '}';
    }
}
