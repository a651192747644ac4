/*
 * Holds one device's cloud-recording subscription row, which xUtils annotations map to the
 * cloudrecordDevice table, with every value kept as a string. The annotated columns link a device
 * number to a plan (storagerid) and a storage service (rentrid), along with registration and
 * expiry times, space size, status and operation type. msgId, days and storageName sit alongside
 * with their own accessors. toString prints only some of the fields.
 */
package com.pritevo.anycam.activity.cloudrecord;

import com.pritevo.anycam.api.bean.EntryBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 设备的云录像信息
 */
@Table(name = "cloudrecordDevice")
public class CloudRecordDevice extends EntryBase {


    private String msgId;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }


    private String days;

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }


    /**
     * storageName is mapped to the storagename column but is left out of toString.
     */
    @Column(column = "storagename")
    private String storageName;

    public String getStorageName() {
        return storageName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    /**
     * 目标类型
     */
    @Column(column = "targettype")
    private String targettype;

    /**
     * 标识
     */
    @Column(column = "rid")
    private String rid;

    /**
     * 设备号
     */
    @Column(column = "devno")
    private String devno;

    /**
     * 套餐标识
     */
    @Column(column = "storagerid")
    private String storagerid;

    /***
     * 存储服务标识
     */
    @Column(column = "rentrid")
    private String rentrid;

    /**
     * 注册时间
     */
    @Column(column = "regtime")
    private String regtime;

    /**
     * 到期时间
     */
    @Column(column = "exptime")
    private String exptime;

    /**
     * 存储空间大小
     */
    @Column(column = "dsize")
    private String dsize;

    /**
     * 状态
     */
    @Column(column = "status")
    private String status;

    /**
     * 操作类型
     */
    @Column(column = "optype")
    private String optype;

    public String getTargettype() {
        return targettype;
    }

    public void setTargettype(String targettype) {
        this.targettype = targettype;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getDevno() {
        return devno;
    }

    public void setDevno(String devno) {
        this.devno = devno;
    }

    public String getStoragerid() {
        return storagerid;
    }

    public void setStoragerid(String storagerid) {
        this.storagerid = storagerid;
    }

    public String getRentrid() {
        return rentrid;
    }

    public void setRentrid(String rentrid) {
        this.rentrid = rentrid;
    }

    public String getRegtime() {
        return regtime;
    }

    public void setRegtime(String regtime) {
        this.regtime = regtime;
    }

    /**
     * The accessors for the exptime field are named getExptimeString and setExptimeString, so
     * callers read or set the expiry time through these names.
     */
    public String getExptimeString() {
        return exptime;
    }

    public void setExptimeString(String exptime) {
        this.exptime = exptime;
    }

    public String getDsize() {
        return dsize;
    }

    public void setDsize(String dsize) {
        this.dsize = dsize;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOptype() {
        return optype;
    }

    public void setOptype(String optype) {
        this.optype = optype;
    }

    /**
     * Appends eight fields in a fixed order, without quotes, and prints a null field as null:
     * devno, storagerid, regtime, exptime (under the key "exption"), dsize, status, optype and
     * targettype. rid, rentrid, storageName, msgId and days are not printed. For example, devno D1
     * with every other field unset gives
     * {"devno":D1,"storagerid":null,"regtime":null,"exption":null,"dsize":null,"status":null,"optype":null,"targettype":null}.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");

        sb.append("\"devno\":");
        sb.append(devno);
        sb.append(",");

        sb.append("\"storagerid\":");
        sb.append(storagerid);
        sb.append(",");

        sb.append("\"regtime\":");
        sb.append(regtime);
        sb.append(",");

        sb.append("\"exption\":");
        sb.append(exptime);
        sb.append(",");

        sb.append("\"dsize\":");
        sb.append(dsize);
        sb.append(",");

        sb.append("\"status\":");
        sb.append(status);
        sb.append(",");

        sb.append("\"optype\":");
        sb.append(optype);
        sb.append(",");

        sb.append("\"targettype\":");
        sb.append(targettype);

        sb.append("}");

        return sb.toString();
    }
}
