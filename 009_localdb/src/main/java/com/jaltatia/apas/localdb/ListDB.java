package com.jaltatia.apas.localdb;

/**
 * Represents a list of contacts.
 */
public class ListDB extends EntityDB {

    /**
     * A list is itself an EntityDB, so lists can appear as entries of other lists.
     */
    public ListDB(long id, String name) {
        super(id, name);
    }
}
