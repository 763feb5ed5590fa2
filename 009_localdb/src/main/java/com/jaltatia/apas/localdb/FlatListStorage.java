package com.jaltatia.apas.localdb;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Flat structure of list calls.
 * All entries from the incremental lists propagated to surface list members.
 * The sub-lists themselves are not reported, only their entries.
 */
public class FlatListStorage extends AbstractListStorage<FlatListStorage.FlatListSubscriptionHandler> implements ListStorage{
    /**
     * The per-list storage being wrapped. Each flat handler subscribes to its own list and to
     * every nested list found in it.
     */
    private final ListStorage storage;

    /**
     * Flat list is spread along sublists.
     * Extension of {@link BasicListSubscriptionHandler} takes care of surface membership,
     * and reading content from sublist, so duplicates are removed.
     */
    class FlatListSubscriptionHandler extends BasicListSubscriptionHandler implements ListListener {
        /**
         * Holds the handler's own list and every nested list found so far. addChild subscribes
         * each one exactly once.
         */
        private final HashSet<ListDB> children = new HashSet<ListDB>();

        public FlatListSubscriptionHandler(ListDB listId) {
            super(listId);
            // The own list is the first child, so its entries arrive through entriesAdded like
            // those of any nested list.
            addChild(listId);
        }

        @Override
        public void entriesAdded(ListDB listId, Collection<EntityDB> addedEntries) {
            // Entries already supplied by another child are dropped. Example: x in both the root
            // list and sublist S is reported once.
            HashSet<EntityDB> candidates = removeDuplicates(listId, addedEntries);
            Iterator<EntityDB> it = candidates.iterator();
            //find internal lists and add them to children set
            while(it.hasNext()) {
                EntityDB current = it.next();
                if(current instanceof ListDB) {
                    // Nested lists are not reported as members. They are subscribed instead, so
                    // their entries are merged into this list.
                    it.remove();
                    addChild((ListDB)current);
                }
            }
            addEntries(candidates);
        }

        private HashSet<EntityDB> removeDuplicates(ListDB listId, Collection<EntityDB> entries) {
            HashSet<EntityDB> candidates = new HashSet<EntityDB>(entries);
            //prevent double report of entries already provided by other subscribed lists
            for (ListDB child : children) {
                //don't subtract this list from itself.
                if(!nullSafeEquals(listId, child))
                    candidates.removeAll(storage.getListContent(child));
            }
            return candidates;
        }

        @Override
        public void entriesRemoved(ListDB listId, Collection<EntityDB> removedEntries) {
            HashSet<EntityDB> candidates = removeDuplicates(listId, removedEntries);
            Iterator<EntityDB> it = candidates.iterator();
            //find internal lists and remove their subscriptions
            while(it.hasNext()) {
                EntityDB current = it.next();
                if(current instanceof ListDB) {
                    it.remove();
                    // The own list is never unsubscribed here. Only nested lists are detached.
                    if(!current.equals(getListId()))
                        removeChild((ListDB) current);
                }
            }
            removeEntries(candidates);
        }

        @Override
        public void listNotAvailable(ListDB listId, String reason) {
            // Only the own list becoming unavailable clears this handler. A nested list becoming
            // unavailable just detaches it.
            if(nullSafeEquals(getListId(), listId))
                super.listNotAvailable(reason);
            else {
                //disconnect sublist
                removeChild(listId);
            }
        }

        private synchronized void addChild(ListDB listId) {
            // The set check stops a list from being subscribed twice, which also stops lists that
            // contain each other from recursing.
            if(children.add(listId))
                storage.subscribe(listId, this);
        }

        private synchronized void removeChild(ListDB listId) {
            if(children.remove(listId))
                storage.unsubscribe(listId, this);
        }
    }

    /**
     * Flat list storage decorates the given storage
     * with flat representation of original lists
     * @param storage
     */
    public FlatListStorage(ListStorage storage) {
        this.storage = storage;
    }

    @Override
    protected FlatListSubscriptionHandler createSubscriptionHandler(ListDB listId) {
        return new FlatListSubscriptionHandler(listId);
    }

    @Override
    protected void subscriptionRemoved(FlatListSubscriptionHandler removed) {
        //unsubscribe the handler from its own list
        storage.unsubscribe(removed.getListId(), removed);
    }

    /**
     * Evaluates equality in a null safe manner
     * @param o1
     * @param o2
     * @return TRUE if o1 equals o2 and both are not null or if both are null.
     * FALSE otherwise
     */
    static boolean nullSafeEquals(Object o1, Object o2) {
        // Two nulls count as equal, which matches the default list's null id.
        if(o1 != null)
            return o1.equals(o2);
        else
            return o2 == null;
    }
}
