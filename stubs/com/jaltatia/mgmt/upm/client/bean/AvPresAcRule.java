/*
 * Stand-in for the UPM client's presence ACL rule request (com.jaltatia.mgmt.upm.client.bean), which no registry
 * serves: a rule with the presentity's login name and its watcher, a person or an external watcher URI, for the
 * UPM server to resolve. Names may be null when the rule is known by its id.
 */
package com.jaltatia.mgmt.upm.client.bean;

import com.jaltatia.coreservice.persistence.presence.CsPresACRule;

public class AvPresAcRule {

    private final CsPresACRule rule;
    private final String presentityLoginName;
    private final AvPersonID watcher;
    private final String externalWatcherURI;

    public AvPresAcRule(CsPresACRule rule, String presentityLoginName, AvPersonID watcher) {
        this(rule, presentityLoginName, watcher, null);
    }

    public AvPresAcRule(CsPresACRule rule, String presentityLoginName, String externalWatcherURI) {
        this(rule, presentityLoginName, null, externalWatcherURI);
    }

    private AvPresAcRule(CsPresACRule rule, String presentityLoginName, AvPersonID watcher, String externalWatcherURI) {
        this.rule = rule;
        this.presentityLoginName = presentityLoginName;
        this.watcher = watcher;
        this.externalWatcherURI = externalWatcherURI;
    }

    public CsPresACRule getRule() {
        return rule;
    }

    public String getPresentityLoginName() {
        return presentityLoginName;
    }

    public AvPersonID getWatcher() {
        return watcher;
    }

    public String getExternalWatcherURI() {
        return externalWatcherURI;
    }
}
