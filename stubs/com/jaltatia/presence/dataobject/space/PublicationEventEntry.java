/*
 * Stand-in for the maker's presence server space entry PublicationEventEntry, which no registry serves: a live
 * publication of a presentity, by its entity tag (publish id).
 */
package com.jaltatia.presence.dataobject.space;

import com.gigaspaces.annotation.pojo.SpaceId;

public class PublicationEventEntry {
    @SpaceId
    private String id;
    private String publishId;
    private String presentityUUID;

    public PublicationEventEntry() {
    }

    public PublicationEventEntry(String publishId, String presentityUUID) {
        this.publishId = publishId;
        this.presentityUUID = presentityUUID;
    }

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getPresentityUUID() {
        return presentityUUID;
    }
}
