/*
 * Carries the fields read from one push message. The fields are filled through setters, and only
 * alarmTime, channelId and typeCode can be read back.
 */
package com.pritevo.anycam.notification;

/**
 * The fields read from one push message: alarm type 0 is a 433 sensor alarm, 1 a device alarm,
 * 2 a prompt; a control message keeps only its original text.
 */
public class ServiceAlarmMessage {

    /**
     * The message text as received, kept alongside any fields parsed from it.
     */
    private String orgAlarmInfo;
    /**
     * An int field defaults to 0, so a message whose setAlarmType is never called reads as type 0.
     */
    private int alarmType;
    /**
     * Every String field stays null until its setter is called; a message type fills only the
     * fields it carries.
     */
    private String alarminfo;
    private String companyID;
    private String gid;
    private String typeCode;
    private String certificate;
    private String deviceName;
    private String channelId;
    private String typeName;
    /**
     * Stored as received text; no date parsing or format check happens here.
     */
    private String alarmTime;
    private String sensorName;
    private String gatewayId;
    private String token;
    private String ptype;
    private String message;
    private String remark;
    private String pemname;

    public void setOrgAlarmInfo(String orgAlarmInfo) {
        this.orgAlarmInfo = orgAlarmInfo;
    }

    /**
     * Any int is accepted; values other than 0, 1 and 2 are not rejected here.
     */
    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setAlarminfo(String alarminfo) {
        this.alarminfo = alarminfo;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPemname(String pemname) {
        this.pemname = pemname;
    }

    /**
     * One of only three getters; the other fields are written but not read through this class.
     */
    public String getAlarmTime() {
        return alarmTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
