/*
 * Stand-in for the maker's PresenceEnvelope, which no registry serves: a PIDF presence document as objects.
 */
package com.jaltatia.presence.dataobject.common;

import ietf.params.xml.ns.pidf.Presence;

public class PresenceEnvelope {
    private final Presence pidf = new Presence();

    public Presence getPidf() {
        return pidf;
    }
}
