/*
 * Stand-in for the maker's presence server space entry IMConfigEntry, which no registry serves: the server's instant
 * messaging settings.
 */
package com.jaltatia.presence.dataobject.space;

public class IMConfigEntry {
    private Boolean multiTenantEnabled;

    public Boolean getMultiTenantEnabled() {
        return multiTenantEnabled;
    }

    public void setMultiTenantEnabled(Boolean multiTenantEnabled) {
        this.multiTenantEnabled = multiTenantEnabled;
    }
}
