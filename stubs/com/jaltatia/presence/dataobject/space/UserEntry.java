/*
 * Stand-in for the maker's presence server space entry UserEntry, which no registry serves: a user of the platform,
 * by uuid and login name, with the tenant it belongs to.
 */
package com.jaltatia.presence.dataobject.space;

import com.gigaspaces.annotation.pojo.SpaceId;

public class UserEntry {
    @SpaceId
    private String userId;
    private String loginName;
    private Long tenantId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }
}
