/*
 * Stand-in for the maker's presence server space entry DomainEntry, which no registry serves: a domain of presence
 * handles.
 */
package com.jaltatia.presence.dataobject.space;

import com.gigaspaces.annotation.pojo.SpaceId;

public class DomainEntry {
    @SpaceId
    private Long domainId;
    private String domainName;

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }
}
