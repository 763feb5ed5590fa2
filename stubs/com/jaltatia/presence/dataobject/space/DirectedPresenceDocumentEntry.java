/*
 * Stand-in for the maker's presence server space entry DirectedPresenceDocumentEntry, which no registry serves: the
 * presence of a presentity of another domain, as the server got it for a watcher who asked for it
 * (PresenceRequestEntry).
 */
package com.jaltatia.presence.dataobject.space;

import com.jaltatia.presence.dataobject.constants.ActivityType;

import java.util.List;

public class DirectedPresenceDocumentEntry {
    private String watcherUUID;
    private String externalPresentityHandle;
    private List<TupleEntry> tuples;
    private ActivityType aggregatedPresence;

    public String getWatcherUUID() {
        return watcherUUID;
    }

    public void setWatcherUUID(String watcherUUID) {
        this.watcherUUID = watcherUUID;
    }

    public String getExternalPresentityHandle() {
        return externalPresentityHandle;
    }

    public void setExternalPresentityHandle(String externalPresentityHandle) {
        this.externalPresentityHandle = externalPresentityHandle;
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
