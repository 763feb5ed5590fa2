/*
 * Stand-in for the maker's presence server space entry PresenceRelationshipEntry, which no registry serves: what a
 * presentity lets a watcher see, by presentity and watcher uuid, on the watcher's contact list; the id
 * "w<watcher>_p<presentity>", "p<user>_UD" for a user's default (keyed by its watcher) and "SD" for the system's
 * default. The access control state is an AccessControlState name, null for the default.
 */
package com.jaltatia.presence.dataobject.space;

import com.gigaspaces.annotation.pojo.SpaceId;

public class PresenceRelationshipEntry {
    @SpaceId
    private String id;
    private String presentityId;
    private String watcherId;
    private String accessControlState;
    private Long contactListId;
    private Boolean isExternalWatcher;
    private Boolean isExternalPresentity;
    private Boolean isExternalManaged;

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

    public String getAccessControlState() {
        return accessControlState;
    }

    public void setAccessControlState(String accessControlState) {
        this.accessControlState = accessControlState;
    }

    public Long getContactListId() {
        return contactListId;
    }

    public void setContactListId(Long contactListId) {
        this.contactListId = contactListId;
    }

    public Boolean getIsExternalWatcher() {
        return isExternalWatcher;
    }

    public void setIsExternalWatcher(Boolean isExternalWatcher) {
        this.isExternalWatcher = isExternalWatcher;
    }

    public Boolean getIsExternalPresentity() {
        return isExternalPresentity;
    }

    public void setIsExternalPresentity(Boolean isExternalPresentity) {
        this.isExternalPresentity = isExternalPresentity;
    }

    public void setIsExternalManaged(Boolean isExternalManaged) {
        this.isExternalManaged = isExternalManaged;
    }

    /** False unless set. */
    public boolean getIsExternalManaged() {
        return Boolean.TRUE.equals(isExternalManaged);
    }
}
