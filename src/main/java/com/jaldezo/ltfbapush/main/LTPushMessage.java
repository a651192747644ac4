/*
 * Holds the fields of one alarm push message as plain strings with getters and setters.
 */
package com.jaldezo.ltfbapush.main;

public class LTPushMessage {

    private String channel_no;
    private String alarm_time;
    private String alarm_type;
    private String gid;
    private String LTMessageID;

    @Override
    public String toString() {
        // Joins all five fields as name:value pairs in a fixed order; an unset field prints as
        // "null", for example "gid:null".
        return "alarm_time:" + alarm_time + " alarm_type:" + alarm_type +
                " channel_no:" + channel_no + " gid:" + gid + " LTMessageID:" + LTMessageID + " ";
    }

    public String getChannelNo() {
        return channel_no;
    }

    public void setChannelNo(String channel_no) {
        this.channel_no = channel_no;
    }

    public String getAlarmTime() {
        return alarm_time;
    }

    public void setAlarmTime(String alarm_time) {
        this.alarm_time = alarm_time;
    }

    public String getAlarmType() {
        return alarm_type;
    }

    public void setAlarmType(String alarm_type) {
        this.alarm_type = alarm_type;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getLTMessageID() {
        return LTMessageID;
    }

    public void setLTMessageID(String LTMessageID) {
        this.LTMessageID = LTMessageID;
    }
}
