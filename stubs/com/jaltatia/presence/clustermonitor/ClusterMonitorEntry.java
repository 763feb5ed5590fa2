/*
 * Stand-in for the maker's presence server space entry ClusterMonitorEntry, which no registry serves: a node of the
 * presence server's cluster.
 */
package com.jaltatia.presence.clustermonitor;

import com.gigaspaces.annotation.pojo.SpaceId;

public class ClusterMonitorEntry {
    @SpaceId
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
