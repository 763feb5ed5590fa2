package com.jaltatia.apas.localdb;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps at most one handler per list id. All map access is guarded by this instance's lock,
 * including calls into createSubscriptionHandler and subscriptionRemoved.
 */
public abstract class AbstractListStorage<HandlerType extends BasicListSubscriptionHandler> implements ListStorage {
    /**
     * List id to handler map
     */
    private final Map<ListDB,HandlerType> handlers = new HashMap<ListDB,HandlerType>();

    /**
     * {@inheritDoc}
     * <p>
     *     Lookups for handler by list id and adds a new one if none exists.
     * </p>
     */
    synchronized public boolean subscribe(ListDB listId, ListListener listener) {
        // A handler is created only when the first listener subscribes to a list.
        HandlerType handler = handlers.get(listId);
        if(handler == null) {
            handler = createSubscriptionHandler(listId);
            handlers.put(listId, handler);
        }
        return handler.add(listener);
    }

    /**
     * Abstract  method for subscription handler creation.
     * @param listId the list id
     * @return Handler instance
     */
    protected abstract HandlerType createSubscriptionHandler(ListDB listId);

    /**
     * {@inheritDoc}
     * <p>
     *     Removed the listener from the handler.<br>
     *     If handler has no listeners it is removed from local map
     * </p>
     */
    synchronized public boolean unsubscribe(ListDB listId, ListListener listener) {
        HandlerType handler = handlers.get(listId);
        if(handler == null) {
            return false;
        } else{
            boolean updated = handler.remove(listener);
            // The handler is dropped as soon as its last listener leaves, and subscriptionRemoved
            // is then called once with it.
            if(handler.isEmpty()) {
                HandlerType removed = handlers.remove(listId);
                subscriptionRemoved(removed);
            }
            return updated;
        }
    }

    /**
     * Every handler reports its list as unavailable before the map is cleared. subscriptionRemoved
     * is not called on this path.
     */
    synchronized void stop(String reason) {
        Iterator<HandlerType> iterator = handlers.values().iterator();
        while (iterator.hasNext()) {
            HandlerType handler = iterator.next();
            handler.listNotAvailable(reason);
        }
        handlers.clear();
    }

    /**
     * Abstract method for subscription handler removal.
     * @param handler removed subscription handler
     */
    protected abstract void subscriptionRemoved(HandlerType handler);

    /**
     * Returns list of incremental list subscriptions
     * @return
     */
    synchronized Collection<ListDB> getSubscribedLists() {
        // Returns a copy, so callers can iterate without holding this lock.
        return new HashSet<ListDB>(handlers.keySet());
    }

    synchronized HandlerType getListHandler(ListDB listId) {
        return handlers.get(listId);
    }

    /**
     * One-shot listener that waits up to {@code WAITING_TIME} ms for the first list event
     * and hands out the added entries.
     */
    static class ListListenerImpl implements ListListener {
        private Collection<EntityDB> entries;
        private boolean updated = false;
        @Override
        public synchronized void entriesAdded(ListDB l, Collection<EntityDB> addedEntries) {
            this.entries = addedEntries;
            updated = true;
            notifyAll();
        }

        @Override
        public synchronized void entriesRemoved(ListDB l, Collection<EntityDB> removedEntries) {
            updated = true;
            notifyAll();
        }

        @Override
        public synchronized void listNotAvailable(ListDB l, String reason) {
            updated = true;
            notifyAll();
        }

        synchronized Collection<EntityDB> getEntries() {
            try{
                long start = System.currentTimeMillis();
                // The elapsed-time check keeps spurious wakeups from ending the wait early.
                // entries stays null if the first event is a removal or unavailability, or if no
                // event arrives within WAITING_TIME.
                while(!updated && (System.currentTimeMillis()-start < WAITING_TIME))
                    wait(WAITING_TIME);
            }catch(InterruptedException ie) {/*no biggie*/}
            return entries;
        }
    }
    private static final int WAITING_TIME = 1000;

    @Override
    public Collection<EntityDB> getListContent(ListDB listId) {
        // A list that already has a handler answers from its cached members. Otherwise a temporary
        // listener subscribes, waits for the first event and unsubscribes again.
        HandlerType handler = getListHandler(listId);
        if(handler != null)
            return handler.getListMembers();
        ListListenerImpl listener = new ListListenerImpl();
        subscribe(listId, listener);
        try {
            return listener.getEntries();
        } finally {
            // Unsubscribing in finally releases the temporary handler even if the wait ends by
            // interruption.
            unsubscribe(listId, listener);
        }
    }
}
