/*
 * Stand-in for the maker's presence server space entry TransientAccessControlEntry, which no registry serves: a
 * change of what a presentity lets a watcher see, which the server applies to the PresenceRelationshipEntry of the
 * same id and then takes.
 */
package com.jaltatia.presence.dataobject.space;

import com.jaltatia.presence.dataobject.constants.AccessControlState;
import com.gigaspaces.annotation.pojo.SpaceId;

public class TransientAccessControlEntry {
    @SpaceId
    private String id;
    private String presentityId;
    private String watcherId;
    private AccessControlState accessControlState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public AccessControlState getAccessControlState() {
        return accessControlState;
    }

    public void setAccessControlState(AccessControlState accessControlState) {
        this.accessControlState = accessControlState;
    }
}
