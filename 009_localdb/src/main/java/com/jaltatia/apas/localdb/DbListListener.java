package com.jaltatia.apas.localdb;

/**
 * Interface for list updates.
 */
public interface DbListListener {
    /**
     * Events are keyed by ListDB, so receivers match them through its equals.
     */
    void listUpdated(ListDB list);

    void listDeleted(ListDB list);

    void listCreated(ListDB list);
}
