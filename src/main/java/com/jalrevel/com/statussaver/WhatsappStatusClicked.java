/*
 * Serializable holder for one grid image in selection mode: path, name, a modified text that can
 * only be set, and the checked flag behind its check button.
 */
package com.jalrevel.com.statussaver;

import java.io.Serializable;

/**
 * A status image in the grid's selection mode, shown with a check button.
 */
public class WhatsappStatusClicked implements Serializable {

    private String path;
    private String name;
    private String modified;
    /**
     * Starts false, so a new item is unchecked until setChecked(true).
     */
    private boolean checked;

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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
