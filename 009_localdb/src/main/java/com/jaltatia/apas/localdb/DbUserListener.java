package com.jaltatia.apas.localdb;

/**
 * Interface for user data updates.
 */
public interface DbUserListener {
    /**
     * Update the list.
     * @param list the list created/updated
     */
    void updateList(ListDB list);

    /**
     * Special case for user deletion
     */
    void userDeleted();

}
