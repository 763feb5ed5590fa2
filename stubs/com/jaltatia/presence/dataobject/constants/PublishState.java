/*
 * Stand-in for the maker's presence server constant PublishState, which no registry serves: the step of a
 * publication.
 */
package com.jaltatia.presence.dataobject.constants;

public enum PublishState {
    INITIAL, REFRESH, MODIFY, REMOVE, ERROR
}
