package com.jaltatia.apas.localdb;

/**
 * Offers two kinds of subscription: per list through DbListListener, and per user default list
 * through DbUserListener. Each subscribe call has a matching unsubscribe call.
 */
public interface ListMonitor {
    /**
     * Subscribes listener to listUpdated events of list with provided id.<br>
     * Same listener can listen to any number of lists
     *
     * @param listId   the list id
     * @param listener receives updates of update, creation and deletion events.
     */
    void subscribe(ListDB listId, DbListListener listener);

    /**
     * Removes listener for list
     *
     * @param listId the list id
     * @param listener the listener
     */
    void unsubscribe(ListDB listId, DbListListener listener);

    /**
     * Subscribes for updates of the user's default list.
     * Removal of the user is reported as well.
     *
     * @param user     the user
     * @param listener the listener
     */
    void subscribeDefaultList(UserDB user, DbUserListener listener);

    /**
     * unsubscribe for user events
     *
     * @param user the user
     * @param listener the listener
     */
    void unsubscribeDefaultList(UserDB user, DbUserListener listener);
}
