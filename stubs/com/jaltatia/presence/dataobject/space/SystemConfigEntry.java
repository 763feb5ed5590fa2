/*
 * Stand-in for the maker's presence server space entry SystemConfigEntry, which no registry serves: the presence
 * server's settings, its version among them.
 */
package com.jaltatia.presence.dataobject.space;

public class SystemConfigEntry {
    private String psVersion;

    public String getPsVersion() {
        return psVersion;
    }

    public void setPsVersion(String psVersion) {
        this.psVersion = psVersion;
    }
}
