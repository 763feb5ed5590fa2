/*
 * Stand-in for the maker's presence server space entry HandleEntry, which no registry serves: a handle of a user
 * (the part before @) in a domain, of a kind.
 */
package com.jaltatia.presence.dataobject.space;

import com.jaltatia.presence.dataobject.constants.HandleSubType;

public class HandleEntry {
    private String handle;
    private Long domainId;
    private HandleSubType handleSubType;
    private String userId;

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public void setHandleSubType(HandleSubType handleSubType) {
        this.handleSubType = handleSubType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
