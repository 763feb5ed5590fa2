package com.jaltatia.apas.localdb;

import java.util.Collection;

/**
 * Listener for list changes.
 */
public interface ListListener {

    /**
     * Called when a batch of list entries added
     * @param listId
     * @param addedEntries
     */
    void entriesAdded(ListDB listId, Collection<EntityDB> addedEntries);

    /**
     * Called when batch of entries removed.
     * All existing entries reported when removal event received
     *
     * @param listId
     * @param removedEntries
     */
    void entriesRemoved(ListDB listId, Collection<EntityDB> removedEntries);

    /**
     * List is removed from user list structure.
     * All previously provided members should be removed.
     * Following additions might be actually reentry of same list.
     * @param listId
     * @param reason
     */
    void listNotAvailable(ListDB listId, String reason);
}
