/*
 * Stand-in for the maker's presence server space entry PresenceRequestEntry, which no registry serves: a watcher's
 * request for the presence of a presentity of another domain, written by an application (its id) under a short
 * lease.
 */
package com.jaltatia.presence.dataobject.space;

public class PresenceRequestEntry {
    private String presentityId;
    private String watcherId;
    private Type type;
    private String applicationId;

    public String getPresentityId() {
        return presentityId;
    }

    public void setPresentityId(String presentityId) {
        this.presentityId = presentityId;
    }

    public String getWatcherId() {
        return watcherId;
    }

    public void setWatcherId(String watcherId) {
        this.watcherId = watcherId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void xsetApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public enum Type {
        GET_SUBSCRIBE, UNSUBSCRIBE
    }
}
