/*
 * Serializable data holder for one grid image, with path, name and modified text; being
 * Serializable lets a list of them travel in an Intent, as the viewer is opened with a "LIST"
 * extra.
 */
package com.jalrevel.com.statussaver;

import java.io.Serializable;

/**
 * A status image in the plain grid.
 */
public class WhatsappStatus implements Serializable {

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

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }
}
