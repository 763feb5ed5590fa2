/*
 * Stand-in for the maker's presence server constant ChatState, which no registry serves: the XMPP chat state of a
 * message.
 */
package com.jaltatia.presence.dataobject.constants;

public enum ChatState {
    ACTIVE, COMPOSING, PAUSED, GONE
}
