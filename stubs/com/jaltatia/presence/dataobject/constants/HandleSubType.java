/*
 * Stand-in for the maker's presence server constant HandleSubType, which no registry serves: the kind of a user's
 * handle.
 */
package com.jaltatia.presence.dataobject.constants;

public enum HandleSubType {
    JALTATIA_XMPP, JALTATIA_SIP
}
