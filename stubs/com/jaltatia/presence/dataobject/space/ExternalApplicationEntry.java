/*
 * Stand-in for the maker's presence server space entry ExternalApplicationEntry, which no registry serves: an
 * application connected to the server (such as an LPS), by id, with its address and details, kept alive by a lease
 * it renews.
 */
package com.jaltatia.presence.dataobject.space;

import com.gigaspaces.annotation.pojo.SpaceId;

import java.util.Date;
import java.util.Map;

public class ExternalApplicationEntry {
    @SpaceId
    private String appId;
    private String ipAddress;
    private Map<String, String> appDetail;
    private Date lastUpdated;

    public ExternalApplicationEntry() {
    }

    public ExternalApplicationEntry(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Map<String, String> getAppDetail() {
        return appDetail;
    }

    public void setAppDetail(Map<String, String> appDetail) {
        this.appDetail = appDetail;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
