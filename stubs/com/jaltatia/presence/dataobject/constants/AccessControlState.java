/*
 * Stand-in for the maker's presence server constant AccessControlState, which no registry serves: what a presentity
 * lets a watcher see; DEFAULT defers to the user's default and then to the system's. Relationship entries hold it by
 * name.
 */
package com.jaltatia.presence.dataobject.constants;

public enum AccessControlState {
    ALLOW, BLOCK, CONFIRM, DEFAULT;

    /** The state of the name, DEFAULT for null. */
    public static AccessControlState fromValue(String value) {
        return value == null ? DEFAULT : valueOf(value);
    }
}
