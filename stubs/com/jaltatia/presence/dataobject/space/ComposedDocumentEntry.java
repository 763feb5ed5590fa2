/*
 * Stand-in for the maker's presence server space entry ComposedDocumentEntry, which no registry serves: the presence
 * of a presentity the server composes from the tuples of its publications: the tuples and the activity they
 * aggregate to.
 */
package com.jaltatia.presence.dataobject.space;

import com.jaltatia.presence.dataobject.constants.ActivityType;
import com.gigaspaces.annotation.pojo.SpaceId;

import java.util.List;

public class ComposedDocumentEntry {
    @SpaceId
    private String presentityUUID;
    private List<TupleEntry> tuples;
    private ActivityType aggregatedPresence;

    public String getPresentityUUID() {
        return presentityUUID;
    }

    public void setPresentityUUID(String presentityUUID) {
        this.presentityUUID = presentityUUID;
    }

    public List<TupleEntry> getTuples() {
        return tuples;
    }

    public void setTuples(List<TupleEntry> tuples) {
        this.tuples = tuples;
    }

    public ActivityType getAggregatedPresence() {
        return aggregatedPresence;
    }

    public void setAggregatedPresence(ActivityType aggregatedPresence) {
        this.aggregatedPresence = aggregatedPresence;
    }
}
