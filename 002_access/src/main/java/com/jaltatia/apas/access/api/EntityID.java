package com.jaltatia.apas.access.api;

/**
 * The duplicated functionality for UserID and ContactID. See UserID for details.
 * 
 */
public interface EntityID {
    /**
     * @return the unique name for this entity
     */
    String getName();

    /**
     * Do not expect to distribute this ID across systems; its purpose is to allow efficient
     * communication on the local system.
     * 
     * @return a unique ID for this entity, local to this system (presence server instance).
     */
    long getId();
}
