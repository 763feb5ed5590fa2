package com.jaltatia.apas.access.aclconfig;

import com.jaltatia.apas.access.level.AccessLevel;

/**
 * Callback interface to communicate information when Access Control Manager is
 * reached some decision about event.
 */
public interface DecisionCallback {
    /** Call this method if event should not be processed */
    public void block();

    /**
     * Call this method when event could be processed with a defined access
     * level
     * 
     * @param level
     *            - the level to be associated with the event.
     */
    public void allow(AccessLevel level);

    /** Call this method when event is put on hold */
    public void createPending();
}
