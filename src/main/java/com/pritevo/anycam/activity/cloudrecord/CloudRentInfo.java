/*
 * Holds one rent option as a database row through the xUtils annotations: each @Column field is
 * stored in table cloudrentinfo under the column named in its annotation, while state is
 * @Transient and lives only in memory. Every stored value, rent included, is kept as a string, so
 * a caller that needs numbers must parse them.
 */
package com.pritevo.anycam.activity.cloudrecord;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.pritevo.anycam.api.bean.EntryBase;

/** One rent option (price and period) of a cloud storage plan. */
@Table(name = "cloudrentinfo")
public class CloudRentInfo extends EntryBase {
    /**
     * The column strings set the stored schema, so renaming a Java field keeps its column while
     * changing a column string moves the data to a new column.
     */
    @Column(column = "rid")
    private String rid;
    @Column(column = "name")
    private String name;
    @Column(column = "storagerid")
    private String storagerid;
    /**
     * Kept as text exactly as set; no number format is checked here.
     */
    @Column(column = "rent")
    private String rent;
    @Column(column = "renttype")
    private String renttype;
    @Column(column = "description")
    private String description;
    /** 1 while the option is selected in the list. */
    @Transient
    private int state;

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

    public void setStoragerid(String storagerid) {
        this.storagerid = storagerid;
    }

    public String getRent() {
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    public String getRenttype() {
        return renttype;
    }

    public void setRenttype(String renttype) {
        this.renttype = renttype;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getState() {
        return state;
    }

    /**
     * Not stored, so an object read back from the database starts with state 0, not selected.
     */
    public void setState(int state) {
        this.state = state;
    }
}
