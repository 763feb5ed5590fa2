/*
 * Stand-in for the UPM user ACL entry bean (com.jaltatia.coreservice.persistence.presence), which no registry
 * serves: a presentity's rule for one watcher, a user or contact, or an external watcher URI (discriminator 'U').
 */
package com.jaltatia.coreservice.persistence.presence;

import com.jaltatia.coreservice.persistence.user.CsPerson;

public class CsPresUserACLEntry extends CsPresACRule {

    private CsPerson watcher;
    private String externalWatcherURI;

    public void setWatcher(CsPerson watcher) {
        this.watcher = watcher;
        updated();
    }

    public void setExternalWatcherURI(String externalWatcherURI) {
        this.externalWatcherURI = externalWatcherURI;
        updated();
    }
}
