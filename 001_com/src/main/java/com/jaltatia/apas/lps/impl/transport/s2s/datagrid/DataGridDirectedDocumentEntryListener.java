package com.jaltatia.apas.lps.impl.transport.s2s.datagrid;

import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.impl.consumer.LightweightSubscriptionImpl;
import com.jaltatia.apas.lps.impl.transport.NotificationEvent;
import com.jaltatia.apas.lps.impl.transport.NotifyListener;
import com.jaltatia.presence.datagrid.common.DataGridException;
import com.jaltatia.presence.dataobject.binding.PresenceDataBinder;
import com.jaltatia.presence.dataobject.binding.PresenceJava2XmlBindingUtil;
import com.jaltatia.presence.dataobject.common.PresenceEnvelope;
import com.jaltatia.presence.dataobject.constants.ActivityType;
import com.jaltatia.presence.dataobject.space.DirectedPresenceDocumentEntry;
import com.jaltatia.presence.dataobject.space.PresenceRequestEntry;
import com.jaltatia.presence.dataobject.space.TupleEntry;
import com.google.common.eventbus.Subscribe;

import ietf.params.xml.ns.pidf.Tuple;
import ietf.params.xml.ns.pidf.data_model.Person;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jini.lease.LeaseRenewalEvent;

import org.apache.log4j.Logger;
import org.openspaces.core.GigaSpace;
import org.openspaces.events.SpaceDataEventListener;
import org.openspaces.events.notify.SimpleNotifyContainerConfigurer;
import org.openspaces.events.notify.SimpleNotifyEventListenerContainer;
import org.springframework.transaction.TransactionStatus;

/**
 * Event listener for Directed Document entries written or updated in the data grid.<br/>
 * The class is responsible for notifying the subscriptions registered for the watcher and presentity of a changed
 * entry.<br/><br/>
 * The instance can be in two states - it can have notification container set (after {@link #init init()} has been
 * called and no {@link #stop()} after that) or not.<br/>
 * When the notification container is not set the instance should not be used.
 */
public class DataGridDirectedDocumentEntryListener implements SpaceDataEventListener<DirectedPresenceDocumentEntry> {
    private static final Logger LOG = Logger.getLogger(DataGridDirectedDocumentEntryListener.class);

    private LpsDataGridImpl dataGrid;
    private NotifyListener notifyListener;
    private SimpleNotifyEventListenerContainer notifyContainer;

    /**
     * Keyed by getKey(watcher, presentity). Every read and write of this map in onEvent, subscribe
     * and unsubscribe holds this instance's monitor.
     */
    private final Map<String, Set<Subscription>> subscriptions; // <watcherUUID-presentityHandle, Set<Subscription>>

    /**
     * Lease passed with every subscribe and unsubscribe request entry written to the grid.
     */
    private final long REQUEST_ENTRY_LEASE_TIME = 500;

    /**
     * Constructs an instance and prepares the subscriptions map. The notification container is not initialised.
     *
     */
    public DataGridDirectedDocumentEntryListener() {
        this.subscriptions = new HashMap();
    }

    /**
     * Initialises the instance.<br/>
     * First, the subscriptions map is cleared, second the notification container is created, third, the listener is
     * registered.
     * <br/>
     * If the data grid is not given, NPE is thrown.
     *
     * @throws NullPointerException If the data grid is null.
     */
    public void init(LpsDataGridImpl grid) {
        // The grid must be assigned first because createNotifyContainer() reads it. A null grid
        // throws NPE there, before anything is registered.
        this.dataGrid = grid;
        // Clearing before the container exists means events from the new container only ever see
        // subscriptions made after this call.
        this.subscriptions.clear();
        notifyContainer = createNotifyContainer();
        dataGrid.register(this);
        LOG.debug("init() done");
    }

    private SimpleNotifyEventListenerContainer createNotifyContainer() {
        final DirectedPresenceDocumentEntry template = new DirectedPresenceDocumentEntry();
        // An empty template matches every DirectedPresenceDocumentEntry. Both writes and updates
        // are delivered, in FIFO order, and the grid is the lease listener so it can react to
        // lease renewal.
        final SimpleNotifyContainerConfigurer containerTemplate =
            new SimpleNotifyContainerConfigurer(this.dataGrid.getGigaSpace()).template(template).leaseListener(this.dataGrid).autoRenew(true).eventListener(
                this).notifyWrite(true).notifyUpdate(true).fifo(true);

        SimpleNotifyEventListenerContainer container = containerTemplate.notifyContainer();
        LOG.debug("createNotifyContainer() template="+template+", notifyContainer="+notifyContainer);
        return container;
    }

    public void setNotifyListener(final NotifyListener listener) {
        this.notifyListener = listener;
    }

    /**
     * Stops notifying this listener about data grid events. Unregisters from the {@link LpsDataGridImpl}, destroys the
     * notification container. Clears the subscription map.<br/>
     * Call {@link #init init()} later to enable the listener again.
     */
    public void stop() {
        // Unregisters before destroying the container. The null container afterwards marks the
        // unusable state the class description refers to.
        dataGrid.unregister(this);
        if (notifyContainer != null) {
            notifyContainer.destroy();
        }
        notifyContainer = null;
        subscriptions.clear();
    }

    /**
     * Handles the event. Notifies the notify listener and the subscriptions relevant for the entry, if any exist.
     *
     * @param entry DirectedPresenceDocumentEntry from data grid.
     * @param gs GigaSpace which was responsible for invoking this listener. Not used.
     * @param tx TransactionStatus which was responsible for invoking this listener. Not used.
     * @param ob Additional data. Not used.
     */
    @Override
    public void onEvent(final DirectedPresenceDocumentEntry entry, final GigaSpace gs, final TransactionStatus tx,
        final Object ob) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("onEvent() "+entry);
        }
        // A null entry carries no watcher or presentity, so there is nothing to match.
        if (entry == null) {
            return;
        }

        try {
            final String watcher = entry.getWatcherUUID();
            final String presentity = entry.getExternalPresentityHandle();
            // A match only happens when the entry's watcher UUID equals the decimal string
            // subscribe() built from the long watcher id.
            final String key = getKey(watcher, presentity);
            Set<Subscription> subs = null;
            // The set is copied under the lock so callbacks run outside it. Concurrent subscribe
            // or unsubscribe calls then cannot change the set being iterated.
            synchronized (this) {
                if (subscriptions.containsKey(key)) {
                    subs = new HashSet(subscriptions.get(key)); //defensive copy to prevent CMEs
                }
            }
            if (subs != null) {
                // Notify registered watchers
                final List<TupleEntry> tupleEntries = entry.getTuples();
                final ActivityType activityType = entry.getAggregatedPresence();
                // The notify listener is called once per matched event, before any subscription
                // callback. It must be set through setNotifyListener() before events arrive;
                // otherwise the resulting exception ends in the catch below and no subscription is
                // notified.
                final NotificationEvent notificationEvent =  DataGridComposedDocumentEntryListener.getNotificationEvent(presentity, tupleEntries, activityType);
                notifyListener.onNotify(notificationEvent);

                // The PIDF document is built and serialised once and the same string is handed to
                // every subscription.
                List<Tuple> tuples = PresenceJava2XmlBindingUtil.getTuples(tupleEntries);
                Person person = PresenceJava2XmlBindingUtil.getPerson(activityType);
                PresenceEnvelope presence = new PresenceEnvelope();
                presence.getPidf().setEntity(presentity);
                presence.getPidf().getTuple().addAll(tuples);
                presence.getPidf().getAny().add(person);
                String presenceXmlString = null;
                presenceXmlString = PresenceDataBinder.getInstance().getPresenceString(presence);

                // Every registered subscription must be a LightweightSubscriptionImpl. An
                // exception from one callback stops the loop, so later subscriptions miss this
                // event.
                for (Subscription sub : subs) {
                    ((LightweightSubscriptionImpl) sub)
                        .getListener().presenceChanged(sub, sub.getPresentityID(), presenceXmlString);
                }
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("onEvent() done: no listener; event ignored. key="+key);
                }
            }
        } catch (final Exception e) {
            // Failures are logged and swallowed so the notify container keeps delivering later
            // events.
            LOG.error("onEvent() failed to process event", e);
        }
    }

    /**
     * Registers a {@link Subscription Subscription} for notifications related to a given watcher for a given
     * presentity and writes a subscribe request entry to the data grid.
     *
     * @param watcherId ID of the watcher
     * @param presentity Presentity handle for which the watcher wants to be notified.
     * @param sub Subscription to be notified
     */
    public synchronized void subscribe(final long watcherId, final String presentity,
        Subscription sub) {
        LOG.debug("subscribe()");
        final String watcherIdString = Long.toString(watcherId);
        final String key = getKey(watcherIdString, presentity);
        // Subscriptions for the same watcher and presentity share one set, so adding an equal
        // subscription twice keeps a single element.
        if (subscriptions.containsKey(key)) { // there are already subscriptions for this scope
            LOG.debug("subscribe() adding subscription to existing set of subscriptions");
            subscriptions.get(key).add(sub);
        } else { // first subscription for this scope
            LOG.debug("subscribe() adding subscription to a new set of subscriptions");
            Set<Subscription> listeners = new HashSet();
            listeners.add(sub);
            subscriptions.put(key, listeners);
        }

        // A GET_SUBSCRIBE request is written on every call, even when the key already had
        // subscriptions. A failed write is only logged and the local registration stays.
        final PresenceRequestEntry entry =
            createPresenceRequestEntry(PresenceRequestEntry.Type.GET_SUBSCRIBE, presentity, watcherIdString);

        try {
            DataGridUtils.getDefaultDataGrid().write(entry, REQUEST_ENTRY_LEASE_TIME);
        } catch (final DataGridException e) {
            LOG.error("subscribe() datagrid write failed", e);
        }
    }

    /**
     * Cancels a subscription for notifications related to a given watcher for a given presentity and writes an
     * unsubscribe request entry to the data grid.
     *
     * @param watcherId ID of the watcher
     * @param presentity Presentity handle for which the watcher wants to cancel being notified about.
     * @param sub Subscription to be removed.
     */
    public synchronized void unsubscribe(final long watcherId, final String presentity,
        Subscription sub) {
        LOG.debug("unsubscribe()");
        final String watcherIdString = Long.toString(watcherId);
        final String key = getKey(watcherIdString, presentity);
        if (subscriptions.containsKey(key)) { // there are subscriptions for this scope
            final Set<Subscription> listeners = subscriptions.get(key);
            listeners.remove(sub);
            LOG.debug("unsubscribe() listener removed");

            // Removing the emptied set keeps the map from growing and makes onEvent treat the key
            // as unsubscribed.
            if (listeners.isEmpty()) {
                subscriptions.remove(key);
                LOG.debug("unsubscribe() done: subscription map cleaned for key "+key);
            }
        } else {
            LOG.warn("unsubscribe() nothing to unsubscribe for key "+key);
        }

        // An UNSUBSCRIBE request is written on every call, even when nothing was registered for
        // the key.
        final PresenceRequestEntry entry =
            createPresenceRequestEntry(PresenceRequestEntry.Type.UNSUBSCRIBE, presentity, watcherIdString);

        try {
            DataGridUtils.getDefaultDataGrid().write(entry, REQUEST_ENTRY_LEASE_TIME);
        } catch (final DataGridException e) {
            LOG.error("unsubscribe() datagrid write failed", e);
        }
    }

    private PresenceRequestEntry createPresenceRequestEntry(final PresenceRequestEntry.Type type,
        final String presentity, final String watcherIdString) {
        final PresenceRequestEntry entry = new PresenceRequestEntry();
        entry.setPresentityId(presentity);
        entry.setWatcherId(watcherIdString);
        entry.setType(type);
        entry.xsetApplicationId(LpsApplicationId.getApplicationId());
        return entry;
    }

    private String getKey(final String watcher, final String presentity) {
        // Example: watcher "42" and presentity "p1" give "42-p1".
        return watcher + "-" + presentity;
    }

    /**
     * Recreates the container when the notification lease has expired in order to continue monitoring data grid.
     * Before recreating, destroys the previous notification container
     *
     * @param event LeaseRenewalEvent
     */
    @Subscribe
    public void onLeaseRenewalEvent(final LeaseRenewalEvent event) {
        LOG.debug("onLeaseRenewalEvent() entry");
        // The old container is destroyed before a new one is created, so two containers never
        // deliver the same event.
        if (notifyContainer != null) {
            notifyContainer.destroy();
        }
        notifyContainer = createNotifyContainer();
        LOG.debug("onLeaseRenewalEvent() exit "+notifyContainer);
    }
}
