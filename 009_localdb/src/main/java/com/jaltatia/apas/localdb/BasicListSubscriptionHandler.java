package com.jaltatia.apas.localdb;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Handler for list subscriptions
 */
class BasicListSubscriptionHandler {
    /**
     * May be null, which marks a user's default list.
     */
    private final ListDB listId;
    private final Set<ListListener> listeners = new HashSet<ListListener>();
    private final Collection<EntityDB> members = new HashSet<EntityDB>();
    /**
     * Stays false until the first addEntries, so an empty first load still marks the list as
     * loaded and is reported once.
     */
    private boolean initialized = false;

    public BasicListSubscriptionHandler(ListDB listId) {
        this.listId = listId;
    }

    /**
     * Adds a new listener to the list.
     * If list already initialized - delegates the list content to the new listener.
     * @param listener new listener
     * @return TRUE if new listener was added
     */
    synchronized boolean add(ListListener listener) {
        boolean updated = listeners.add(listener);
        // A late subscriber receives the current members as one added batch. Before the first load
        // it receives nothing.
        if(updated && initialized)
            listener.entriesAdded(listId, members);
        return updated;
    }

    /**
     * Removes the listener from list.
     * Sends a list removed command to the removed listener.
     * @param listener
     * @return TRUE if the listener is removed.
     */
    synchronized boolean remove(ListListener listener) {
        // The leaving listener is told that all current members were removed, whatever the removal
        // result.
        if(!members.isEmpty()) listener.entriesRemoved(listId, members);
        return listeners.remove(listener);

    }

    /**
     * If no listeners are subscribed, the handler is considered to be empty
     * @return
     */
    synchronized boolean isEmpty() {
        return listeners.isEmpty();
    }

    /**
     * add entries to handler.<br>
     * In case addedList is empty but the handler already initialized, this call has no effect.<br>
     * This prevents empty List event from processing.
     * @param addedList
     */
    synchronized void addEntries(Collection<EntityDB> addedList) {
        if(addedList.isEmpty() && initialized) return;
        initialized = true;
        members.addAll(addedList);
        for(ListListener l : listeners) {
            l.entriesAdded(listId, addedList);
        }
    }

    /**
     * Processes remove list command
     * @param removedList
     */
    synchronized void removeEntries(Collection<EntityDB> removedList) {
        if(removedList.isEmpty()) return;
        members.removeAll(removedList);
        for(ListListener l : listeners) {
            l.entriesRemoved(listId, removedList);
        }
    }

    /**
     * Process list_not_available command
     * @param reason the reason
     */
    synchronized void listNotAvailable(String reason) {
        for(ListListener l : listeners) {
            l.listNotAvailable(listId, reason);
        }
        // Listeners are notified before members are cleared. initialized stays true, so a later
        // empty addEntries is ignored.
        members.clear();
    }

    /**
     * Get current list state.
     * @return
     */
    synchronized Collection<EntityDB> getListMembers() {
        return new HashSet<EntityDB>(members);
    }

    /**
     * Get the list id
     * @return id for list on this handler
     */
    ListDB getListId() {
        return listId;
    }

    /**
     * Updates the handler with given list.
     * Detects added and removed entries and sends appropriate events.
     * @param fullList
     */
    synchronized void updateList(Collection<EntityDB> fullList) {
        // Example: members {a,b} and fullList {b,c} give removed {a} and added {c}. Removals are
        // sent before additions.
        HashSet<EntityDB> addedList = new HashSet<EntityDB>(fullList);
        addedList.removeAll(members);
        HashSet<EntityDB> removedList = new HashSet<EntityDB>(members);
        removedList.removeAll(fullList);
        removeEntries(removedList);
        addEntries(addedList);
    }
}
