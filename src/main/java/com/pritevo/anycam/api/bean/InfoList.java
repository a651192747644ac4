/*
 * Holds the fields of one news entry as plain strings. Only setters exist, so the values are
 * written from outside and never read back through this class.
 */
package com.pritevo.anycam.api.bean;

/** A news entry of the server. */
public class InfoList {
    /**
     * Kept exactly as received; no field is parsed or checked here.
     */
    private String mid;
    private String title;
    private String content;
    private String contentid;
    private String addtime;

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
