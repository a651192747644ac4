/*
 * Holds one storage plan entry that xUtils annotations map to the cloudcombo table, with rid,
 * name, dmaxsize, recorddays and description persisted as strings. The target type and the
 * CloudRentInfo list are held in memory only, so a database save and reload does not keep them.
 * toString prints the persisted columns as a brace-delimited key list.
 */
package com.pritevo.anycam.activity.cloudrecord;

import com.pritevo.anycam.api.bean.EntryBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;

/**
 * 套餐信息
 */
@Table(name = "cloudcombo")
public class CloudCombo extends EntryBase {

    @Transient
    private String targettype;
    public String getTargettype() {
        return targettype;
    }

    public void setTargettype(String targettype) {
        this.targettype = targettype;
    }

    /**
     * Also transient, and null until setRentInfos is called; the getter returns the same list
     * object it holds, so a caller that changes that list changes this entry.
     */
    @Transient
    private ArrayList<CloudRentInfo> rentInfos;

    public ArrayList<CloudRentInfo> getRentInfos() {
        return rentInfos;
    }

    public void setRentInfos(ArrayList<CloudRentInfo> rentInfos) {
        this.rentInfos = rentInfos;
    }


    /**
     * 套餐标识
     */
    @Column(column = "rid")
    private String rid;

    /**
     * 标识名称
     */
    @Column(column = "name")
    private String name;

    /**
     * 存储大小
     */
    @Column(column = "dmaxsize")
    private String dmaxSize;

    /**
     * 存储天数
     */
    @Column(column = "recorddays")
    private String recordDays;

    /**
     * 描述
     */
    @Column(column = "description")
    private String description;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDmaxSize() {
        return dmaxSize;
    }

    public void setDmaxSize(String dmaxSize) {
        this.dmaxSize = dmaxSize;
    }

    public String getRecordDays() {
        return recordDays;
    }

    public void setRecordDays(String recordDays) {
        this.recordDays = recordDays;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Appends the five persisted columns in a fixed order, without quotes or escaping, and prints
     * a null field as null; for example, rid 3 and name Basic with the rest unset give
     * {"rid":3,"name":Basic,"dmaxsize":null,"recorddays":null,"description":null}.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");

        sb.append("\"rid\":");
        sb.append(rid);
        sb.append(",");

        sb.append("\"name\":");
        sb.append(name);
        sb.append(",");

        sb.append("\"dmaxsize\":");
        sb.append(dmaxSize);
        sb.append(",");

        sb.append("\"recorddays\":");
        sb.append(recordDays);
        sb.append(",");

        sb.append("\"description\":");
        sb.append(description);

        sb.append("}");

        return sb.toString();
    }
}
