/*
 * Stores one pushed alarm as an xUtils row of table alarmmessage, with every field a string except
 * the issee flag. Identity is textual: equals and hashCode both build on toString, which joins
 * gid, channelId, alarmTime, type and alarminfo with '|'. Two alarms therefore match when those
 * five agree, even if recordName, typeCode or issee differ.
 */
package com.pritevo.anycam.activity.message;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.pritevo.anycam.api.bean.EntryBase;

import java.io.Serializable;

/** One alarm received by push: kept in the database and shown by the message screens. */
@Table(name = "alarmmessage")
public class AlarmMessage extends EntryBase implements Serializable {
    @Column(column = "alarminfo")
    private String alarminfo;
    @Column(column = "recordName")
    private String recordName;
    @Column(column = "channelId")
    private String channelId;
    @Column(column = "alarmTime")
    private String alarmTime;
    @Column(column = "gid")
    private String gid;
    @Column(column = "type")
    private String type;
    @Column(column = "typeCode")
    private String typeCode;
    /**
     * Neither constructor sets it, so a newly built alarm starts with issee false.
     */
    @Column(column = "issee")
    private boolean issee;

    /**
     * Lets the database layer create an empty object to fill from a row.
     */
    public AlarmMessage() {
    }

    public AlarmMessage(String alarminfo, String recordName, String channelId, String alarmTime, String gid,
                        String type, String typeCode) {
        this.alarminfo = alarminfo;
        this.recordName = recordName;
        this.channelId = channelId;
        this.alarmTime = alarmTime;
        this.gid = gid;
        this.type = type;
        this.typeCode = typeCode;
    }

    public String alarminfo() {
        return alarminfo;
    }

    public String recordName() {
        return recordName;
    }

    public String channelId() {
        return channelId;
    }

    public String alarmTime() {
        return alarmTime;
    }

    public String gid() {
        return gid;
    }

    public String getGid() {
        return gid;
    }

    public String type() {
        return type;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public boolean issee() {
        return issee;
    }

    @Override
    public String toString() {
        // A null field prints as "null"; for example gid "g1", channel "0", time "t", type
        // "motion" and null info give "g1|0|t|motion|null".
        return gid + "|" + channelId + "|" + alarmTime + "|" + type + "|" + alarminfo;
    }

    @Override
    public boolean equals(Object o) {
        // Kept consistent with hashCode because both use the same string, so hashed collections
        // treat matching alarms as one.
        return o instanceof AlarmMessage && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
