/*
 * Turns presence documents from the data grid into NotificationEvents for subscribed presentities
 * and passes them to a NotifyListener. init clears state and opens a notify container on
 * ComposedDocumentEntry. Each event is mapped back to a presentity URI through
 * presentityUuidToUriMap, and events for UUIDs not in the map are dropped. addPresentities records
 * each URI under its grid UUID and pushes the document now in the grid as a first notification,
 * while removePresentities only forgets the mapping. A lease renewal event rebuilds the container,
 * and the map size is published as an application detail. setNotifyListener must come before any
 * event or addPresentities call, or handleNotificationEvent throws.
 */
package com.jaltatia.apas.lps.impl.transport.s2s.datagrid;

import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.impl.transport.NotificationEvent;
import com.jaltatia.apas.lps.impl.transport.NotifyListener;
import com.jaltatia.apas.lps.impl.utils.JDomUtils;
import com.jaltatia.presence.datagrid.common.DataGridException;
import com.jaltatia.presence.dataobject.binding.DataBinderException;
import com.jaltatia.presence.dataobject.binding.PresenceDataBinder;
import com.jaltatia.presence.dataobject.binding.PresenceJava2XmlBindingUtil;
import com.jaltatia.presence.dataobject.common.PresenceEnvelope;
import com.jaltatia.presence.dataobject.constants.ActivityType;
import com.jaltatia.presence.dataobject.space.ComposedDocumentEntry;
import com.jaltatia.presence.dataobject.space.TupleEntry;
import com.jaltatia.presence.dataobject.space.UserEntry;
import com.google.common.eventbus.Subscribe;

import ietf.params.xml.ns.pidf.Tuple;
import ietf.params.xml.ns.pidf.data_model.Person;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jini.lease.LeaseRenewalEvent;

import org.apache.log4j.Logger;
import org.openspaces.core.GigaSpace;
import org.openspaces.events.SpaceDataEventListener;
import org.openspaces.events.notify.SimpleNotifyContainerConfigurer;
import org.openspaces.events.notify.SimpleNotifyEventListenerContainer;
import org.springframework.transaction.TransactionStatus;

public final class DataGridComposedDocumentEntryListener implements
       SpaceDataEventListener<ComposedDocumentEntry>
{

    /**
     * Key under which the number of monitored presentities is published through LpsProvider.
     */
    private static final String APP_DETAIL_COMPOSED_DOC_SUB_COUNT = "ComposedDocSubCount";
    private static final Logger LOG = Logger.getLogger(DataGridComposedDocumentEntryListener.class);
    private LpsDataGridImpl dataGrid;
    private SimpleNotifyEventListenerContainer notifyContainer;
    private NotifyListener notifyListener;

    /**
     * UUID to URI for subscribed presentities; the wrapper makes each single get, put or remove
     * atomic between notify threads and subscribing callers. Adding the same URI again overwrites
     * its entry and leaves the count unchanged.
     */
    private final Map<String, String> presentityUuidToUriMap = Collections.synchronizedMap(new HashMap<String, String>());

    @Override
    public void onEvent(final ComposedDocumentEntry composedDocumentEntry,
                        final GigaSpace gigaSpace,
                        final TransactionStatus transcationStatus,
                        final Object ob)
    {
        if (LOG.isDebugEnabled()) {
        	LOG.debug("onEvent() received processed document " + composedDocumentEntry + ", transactionStatus=" + transcationStatus);
        }

        // A missing user or a failed read gives null, and a null lookup finds nothing unless a URI
        // was stored under a null UUID.
        final String uuid = getUuid (composedDocumentEntry);

        final String presentityUri = presentityUuidToUriMap.get(uuid);
        if (presentityUri != null) {
            final NotificationEvent notificationEvent = getNotificationEvent(presentityUri, composedDocumentEntry);
            handleNotificationEvent (notificationEvent);
        } else {
        	if (LOG.isDebugEnabled()) {
        		LOG.debug("onEvent(): event addressed to " + uuid + " is not being monitored. Ignore");
        	}
        }
    }
    /**
     * Reads a UserEntry whose userId equals the document's presentity UUID and returns that
     * userId, so a found user yields the same UUID; any exception is logged and turned into null.
     */
    private String getUuid (final ComposedDocumentEntry composedDocumentEntry) {
		final UserEntry template = new UserEntry ();
		template.setUserId (composedDocumentEntry.getPresentityUUID ());
		try {
			final UserEntry user = (UserEntry)dataGrid.read (template);
			return (user == null) ? null : user.getUserId();
		} catch (Exception e) {
			LOG.warn ("getUuid() - failed to get user entry with uuid "
					+ composedDocumentEntry.getPresentityUUID (), e);
			return null;
		}
    }

    private NotificationEvent getNotificationEvent(final String presentity,
                                                   final ComposedDocumentEntry composedDocumentEntry)
    {
        // A null entry, as addPresentities passes when no document was found or the read failed,
        // still produces an event with no tuples and unknown activity.
        return (composedDocumentEntry != null) ?
                getNotificationEvent(presentity,
                                     composedDocumentEntry.getTuples(),
                                     composedDocumentEntry.getAggregatedPresence()) :
                getNotificationEvent(presentity,
                                     new ArrayList(),
                                     ActivityType.AVAV_UNKNOWN);
    }

    /**
     * Builds a PIDF envelope whose entity is the presentity URI, holding the converted tuples and
     * one Person for the activity. It serializes the envelope to XML and parses that back with
     * JDomUtils as the event's rpid, passing null as the third constructor argument. A binding
     * failure is logged and gives null.
     */
    public static NotificationEvent getNotificationEvent(final String presentity,
                                                         final List<TupleEntry> tupleEntries,
                                                         final ActivityType activityType)
    {
        final List<Tuple> tuples = PresenceJava2XmlBindingUtil
                .getTuples(tupleEntries);
        final Person person = PresenceJava2XmlBindingUtil
                .getPerson(activityType);

        final PresenceEnvelope presence = new PresenceEnvelope();
        presence.getPidf().setEntity(presentity);
        presence.getPidf().getTuple().addAll(tuples);
        presence.getPidf().getAny().add(person);

        try
        {
           final String presenceXmlString = PresenceDataBinder
                   .getInstance().getPresenceString(presence);
           return new NotificationEvent(presentity,
                                        JDomUtils
                                           .parseMessage(presenceXmlString),
                                        null);
        }
        catch (final DataBinderException e)
        {
           LOG.warn("getNotificationEvent(), failed to parse presence string - " + presence, e);
           return null;
        }
    }

    private void handleNotificationEvent(final NotificationEvent notification) {
        
    	// Tested before the null check, so even a failed binding throws when no listener is set.
    	if (notifyListener == null) {
    		throw new IllegalStateException ("handleNotificationEvent(): notifyListener is not set");
    	}
        if (notification == null) {
        	LOG.warn("handleNotificationEvent(), invalid input ");
        	return;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Presentity Uri: " + notification.getPresentityURI());
            LOG.debug("Presence Doc: " + notification.getRpid());
        }

        // Events without a presentity URI are dropped silently; an rpid of null is reported as a
        // termination rather than a notification.
        if (notification.getPresentityURI() != null) {
        	if (notification.getRpid() != null) {
        		notifyListener.onNotify(notification);
        	} else {
        		notifyListener.onTerminate(notification);
        	}
        }
    }

	public void init(final LpsDataGridImpl grid) {

        this.dataGrid = grid;
        // A re-init after stop therefore starts with no subscriptions; presentities must be added
        // again.
        presentityUuidToUriMap.clear();
        this.notifyContainer = createNotifyContainer ();
        // Undone by unregister in stop.
        dataGrid.register(this);
        // Publishes a count of 0, since the map was just cleared.
        updateAppDetailWithSubCount();
        LOG.debug ("init() done");
    }

    /**
     * The template sets no fields, so the container is not limited to subscribed presentities and
     * filtering happens in onEvent. notifyAll(true) asks for every notification type, and
     * autoRenew keeps the lease alive with dataGrid as lease listener.
     */
    private SimpleNotifyEventListenerContainer createNotifyContainer () {
        final ComposedDocumentEntry template = new ComposedDocumentEntry();

        final SimpleNotifyContainerConfigurer containerTemplate =
                                      new SimpleNotifyContainerConfigurer
                                          (dataGrid.getGigaSpace())
                                          .template (template)
                                          .leaseListener (dataGrid)
                                          .autoRenew (true)
                                          .eventListener(this)
                                          .notifyAll(true);

        final SimpleNotifyEventListenerContainer container = containerTemplate.notifyContainer();
        LOG.debug ("createNotifyContainer() template=" + template + ", notifyContainer=" + notifyContainer);

        return container;
    }
    
    public void stop () {
        dataGrid.unregister(this);
        // The field is null before init, after a previous stop, or if a lease renewal is in the
        // middle of replacing it.
        if (this.notifyContainer != null) {
        	this.notifyContainer.destroy();
        }
        this.notifyContainer = null;
        presentityUuidToUriMap.clear();
        removeSubCountFromAppDetail();
    }
    
    public void addPresentities(final Collection<String> presentityUris) {
        for (final String presentityUri : presentityUris) {
            // Map keys come from dataGrid.getUuid while events are resolved through getUuid's
            // UserEntry read; both must yield the same string for events to match.
            final String uuid = dataGrid.getUuid (presentityUri);
            presentityUuidToUriMap.put(uuid, presentityUri);
            // Updated per URI, so the published count rises step by step during a large add;
            // removePresentities updates it once at the end.
            updateAppDetailWithSubCount();

            final ComposedDocumentEntry template = new ComposedDocumentEntry();
            template.setPresentityUUID(uuid);
            ComposedDocumentEntry composedDocumentEntry = null;
            try {
                composedDocumentEntry = (ComposedDocumentEntry)dataGrid.read(template);
            } catch (final DataGridException e) {
                LOG.warn("addPresentities(): failed for " + presentityUri, e);
            }

            LOG.debug("addPresentities(): received presence document for presentity " + presentityUri + ", " + composedDocumentEntry);
            final NotificationEvent notificationEvent = getNotificationEvent(presentityUri, composedDocumentEntry);
            // This first notification goes out even for a URI already subscribed, so a duplicate
            // add repeats it.
            handleNotificationEvent(notificationEvent);
        }
    }
    private void updateAppDetailWithSubCount() {
        LpsProvider.getLpsProvider().addApplicationDetail(APP_DETAIL_COMPOSED_DOC_SUB_COUNT,
        												  String.valueOf(presentityUuidToUriMap.size()));
    }

    private void removeSubCountFromAppDetail() {
        LpsProvider.getLpsProvider().removeApplicationDetail(APP_DETAIL_COMPOSED_DOC_SUB_COUNT);
    }

    public void removePresentities(final Collection<String> presentityUris) {
        for (final String presentityUri : presentityUris) {
        	// Nothing is sent to the listener on removal; later events for this UUID are just
        	// ignored in onEvent.
        	presentityUuidToUriMap.remove(dataGrid.getUuid(presentityUri));
        }
        updateAppDetailWithSubCount();
    }
    
    public void setNotifyListener(final NotifyListener listener) {
    	notifyListener = listener;
    }

    /**
     * Only the destroy is guarded by the null check; a new container with the same template is
     * always created.
     */
    @Subscribe
    public void onLeaseRenewalEvent (final LeaseRenewalEvent event) {
        LOG.debug ("onLeaseRenewalEvent() entry");
    	if (notifyContainer != null) {
    		notifyContainer.destroy ();
    	}
        
    	notifyContainer = createNotifyContainer ();
        LOG.debug ("onLeaseRenewalEvent() exit " + notifyContainer);

    }

}
