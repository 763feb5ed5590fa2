/*
 * Stand-in for the maker's presence server space entry TupleEntry, which no registry serves: a published PIDF tuple
 * of a presentity, with the publication (entity tag) it came in, its retention, its activity and whether that is a
 * manual disposition; the tuple itself is kept as PIDF XML. Its id is "<presentity uuid>:<tuple id>", so that a
 * tuple published again replaces the one of the same id.
 */
package com.jaltatia.presence.dataobject.space;

import com.jaltatia.presence.dataobject.constants.ActivityType;
import com.jaltatia.presence.dataobject.constants.RetentionType;
import com.gigaspaces.annotation.pojo.SpaceId;

public class TupleEntry {
    @SpaceId
    private String id;
    private String presentityUUID;
    private String publicationEventId;
    private RetentionType retention;
    private ActivityType activity;
    private Boolean manualDisposition;
    private String xml;

    public void setId(String id) {
        this.id = id;
    }

    public String getPresentityUUID() {
        return presentityUUID;
    }

    public void setPresentityUUID(String presentityUUID) {
        this.presentityUUID = presentityUUID;
    }

    public void setPublicationEventId(String publicationEventId) {
        this.publicationEventId = publicationEventId;
    }

    public RetentionType getRetention() {
        return retention;
    }

    public void setRetention(RetentionType retention) {
        this.retention = retention;
    }

    public ActivityType getActivity() {
        return activity;
    }

    public void setActivity(ActivityType activity) {
        this.activity = activity;
    }

    public Boolean getManualDisposition() {
        return manualDisposition;
    }

    public void setManualDisposition(Boolean manualDisposition) {
        this.manualDisposition = manualDisposition;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
