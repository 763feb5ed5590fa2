package com.jaltatia.apas.localdb;

import java.util.Collection;

/**
 * Lists storage service API
 */
public interface ListStorage {
    /**
     * Subscribes to list update events.
     * @param listId the list id
     * @param listener the event listener
     * @return TRUE if the listener was added.
     */
    boolean subscribe(ListDB listId, ListListener listener);

    /**
     * Unsubscribes from list
     * @param listId the list id
     * @param listener the listener
     * @return TRUE if the listener was removed.
     */
    boolean unsubscribe(ListDB listId, ListListener listener);

    /**
     * Retrieves the list content.
     * @param listId the list id
     * @return if list not registered locally - return just current list contents, do not subscribe for events.
     */
    Collection<EntityDB> getListContent(ListDB listId);
}
