/*
 * Stand-in for the common part of the UPM persistence beans (com.jaltatia.coreservice.persistence), which no
 * registry serves: the row id, the version the UPM server checks on update, and whether a value was set since
 * the last clearUpdatedValues() (the server writes only changed entries).
 */
package com.jaltatia.coreservice.persistence;

public abstract class CsPersistent {

    private Long id;
    private int version;
    private boolean updated;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
        updated = true;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
        updated = true;
    }

    /** @return whether a value was set since the last {@link #clearUpdatedValues()} */
    public boolean isUpdated() {
        return updated;
    }

    public void clearUpdatedValues() {
        updated = false;
    }

    /** Marks a value as set; the setters of the beans call it. */
    protected void updated() {
        updated = true;
    }
}
