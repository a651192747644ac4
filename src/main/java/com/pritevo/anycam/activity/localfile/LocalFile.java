/*
 * Describes one saved picture or video by path and file name, plus a selection flag; being
 * Serializable, it can travel in an Intent or Bundle.
 */
package com.pritevo.anycam.activity.localfile;

import java.io.Serializable;

/** A picture or video saved on the phone. */
public class LocalFile implements Serializable {
    /**
     * Public, yet also read and written through ischeck() and setIscheck; both reach this same
     * field.
     */
    public boolean ischeck;
    private String path;
    private String filename;

    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
