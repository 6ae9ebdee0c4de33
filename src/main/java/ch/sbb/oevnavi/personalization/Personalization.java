package ch.sbb.oevnavi.personalization;

import java.io.Serializable;

/**
 * The user's setting for one home tile or module: its place in the list and whether it is shown.
 * PersonalizationCache stores these fields as JSON, keyed by the uid.
 */
public class Personalization implements Serializable {
    private String uid;
    private int sort;
    private boolean visible;

    public Personalization(String uid, int sort, boolean visible) {
        this.uid = uid;
        this.sort = sort;
        this.visible = visible;
    }

    public String getUid() {
        return uid;
    }

    public int getSort() {
        return sort;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
