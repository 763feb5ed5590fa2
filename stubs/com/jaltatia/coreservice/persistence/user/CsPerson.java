/*
 * Stand-in for the UPM person bean (com.jaltatia.coreservice.persistence.user), which no registry serves: what a
 * user and a contact share, an ACL rule's watcher.
 */
package com.jaltatia.coreservice.persistence.user;

import com.jaltatia.coreservice.persistence.CsPersistent;

public abstract class CsPerson extends CsPersistent {

    private String displayName;
    private String displayNameAscii;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        updated();
    }

    public String getDisplayNameAscii() {
        return displayNameAscii;
    }

    public void setDisplayNameAscii(String displayNameAscii) {
        this.displayNameAscii = displayNameAscii;
        updated();
    }
}
