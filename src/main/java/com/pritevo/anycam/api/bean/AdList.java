/*
 * Holds one advertisement's five values, all as strings, each set through its own setter; addtime
 * keeps whatever text it was given.
 */
package com.pritevo.anycam.api.bean;

/** An advertisement of the server. */
public class AdList {
    private String adid;
    private String title;
    private String content;
    private String adtype;
    private String addtime;

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
