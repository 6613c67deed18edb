/*
 * Serializable holder for one status video: path and name with getters and setters, plus a
 * modified text that can only be set.
 */
package com.jalrevel.com.statussaver;

import java.io.Serializable;

/**
 * A status video in the videos list.
 */
public class WhatsappStatusVids implements Serializable {

    private String path;
    private String name;
    private String modified;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }
}
