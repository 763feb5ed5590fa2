package com.jaltatia.apas.access.api;

/**
 * The mask for Sus. It just identifies it as something we think could be a watcher, but it
 * otherwise has no functionality.
 * 
 */
public interface ContactID extends EntityID {
    /**
     * Returns the UserID that this contact belongs to.
     */
    public UserID getOwner();
}
