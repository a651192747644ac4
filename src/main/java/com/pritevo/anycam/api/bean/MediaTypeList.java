/*
 * Holds one media category's fields as plain strings, through setters only; nothing in this class
 * reads the values back.
 */
package com.pritevo.anycam.api.bean;

/** A media category of the server. */
public class MediaTypeList {
    /**
     * Every field stays null until its setter is called.
     */
    private String parentid;
    private String typeid;
    private String typename;
    private String icon;

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
