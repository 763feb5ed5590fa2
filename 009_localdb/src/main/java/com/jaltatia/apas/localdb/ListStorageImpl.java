package com.jaltatia.apas.localdb;

import java.util.Collection;
import java.util.Collections;

/**
 * DB Queries/updates consumer for certain user.
 * Maintains relation between concept of Lists and DB entities.
 */
public class ListStorageImpl extends AbstractListStorage<BasicListSubscriptionHandler> implements ListStorage, DbListListener{
    /**
     * Owner of this list storage instance
     */
    private final UserDB user;
    /**
     * List change monitor
     */
    private final ListMonitor listMonitor;
    /**
     * Underlying DB storage API
     */
    private final RLStorage storage;

    /**
     * Shared empty entry collection.
     */
    static final Collection<EntityDB> EMPTY_LIST = Collections.emptyList();
    /**
     * Handler of the user's default (surface) list.
     */
    class DefaultListSubscriptionHandler extends BasicListSubscriptionHandler implements DbUserListener {

        /**
         * A null list id marks the default list. AbstractListStorage stores it under the null key.
         */
        public DefaultListSubscriptionHandler() {
            super(null);
        }

        @Override
        public void updateList(ListDB list) {
            // A missing default list or missing entries count as an empty list, so subscribers see
            // every member removed rather than listNotAvailable.
            if(list == null) {
                updateList(EMPTY_LIST);
                return;
            }
            Collection<EntityDB> entries = getListEntries(list);
            if(entries == null) {
                updateList(EMPTY_LIST);
            } else
                updateList(entries);
        }

        @Override
        public void userDeleted() {
            listNotAvailable("User deleted");
        }
    }

    /**
     * A single handler per storage instance, reused for every default-list subscription.
     */
    private final DefaultListSubscriptionHandler defaultListHandler = new DefaultListSubscriptionHandler();

    /**
     * Initializes a new instance.
     * @param listMonitor list storage events registration facility
     * @param storage DB data access facility
     * @param user user to filter data
     */
    ListStorageImpl(ListMonitor listMonitor, RLStorage storage, UserDB user) {
        this.listMonitor = listMonitor;
        this.user = user;
        this.storage = storage;
    }

    @Override
    protected BasicListSubscriptionHandler createSubscriptionHandler(ListDB listId) {
        // A null id means the user's default list, which is subscribed per user rather than per
        // list.
        if(listId != null) {
            BasicListSubscriptionHandler handler = new BasicListSubscriptionHandler(listId);
            listMonitor.subscribe(listId, this);
            // Content is loaded before the handler is returned, so its first listener receives the
            // members at once.
            updateHandler(handler);
            return handler;
        } else {
            listMonitor.subscribeDefaultList(user, defaultListHandler);
            return defaultListHandler;
        }
    }

    @Override
    protected void subscriptionRemoved(BasicListSubscriptionHandler handler) {
        // A null id identifies the default-list handler.
        if(handler.getListId() == null)
            listMonitor.unsubscribeDefaultList(user, defaultListHandler);
        else
            listMonitor.unsubscribe(handler.getListId(), this);
    }

    @Override
    synchronized public void listUpdated(ListDB list) {
        // Events for lists without a local handler are ignored.
        BasicListSubscriptionHandler handler = getListHandler(list);
        if(handler != null)
            updateHandler(handler);
    }

    void updateHandler(BasicListSubscriptionHandler handler) {
        Collection<EntityDB> entries = getListEntries(handler.getListId());
        // A null result means the list no longer exists, so listeners get listNotAvailable instead
        // of removals.
        if(entries == null)
            handler.listNotAvailable("Deleted");
        else
            handler.updateList(entries);
    }
    /**
     * Gets the current list entries.
     * @param listID the list
     * @return if list not exists - returns null. otherwise returns list members
     */
    Collection<EntityDB> getListEntries(ListDB listID) {
        // Always requests flattened content, filtered by this storage's user.
        return storage.getRListContent(listID, user, true);
    }

    @Override
    synchronized public void listDeleted(ListDB list) {
        BasicListSubscriptionHandler handler = getListHandler(list);
        if(handler == null) return;
        handler.listNotAvailable("Deleted");
    }

    @Override
    public void listCreated(ListDB list) {/* list creation needs no handling */ }
}
