/*
 * Stand-in for the maker's presence server (PS), which can't be had: it starts the embedded space "/./<name>" that
 * the LPS finds by name, writes its version (SystemConfigEntry) and its cluster node (ClusterMonitorEntry), and
 * reacts to what the LPS writes as the LPS waits for it to:
 * - tuples of a presentity written, updated, taken or expired give the presentity's ComposedDocumentEntry (the
 *   tuples not marked for removal; the activity of a manual disposition, else the foremost ActivityType among
 *   theirs, else AVAV_OFFLINE), changes coming close together composed once;
 * - a PublicationEventEntry taken (the publication removed) takes the tuples published under it;
 * - an IngressMessageEntry gives an EgressMessageEntry for each recipient handle (an ERROR_OFFLINE one back to the
 *   sender for a handle of no user) and is taken;
 * - a TransientAccessControlEntry sets the state of the PresenceRelationshipEntry of its id (writing one when there
 *   is none) and is taken.
 * Users, domains, handles and relationships are not its business: whoever plays the server writes them.
 */
package com.jaltatia.presence.server;

import com.jaltatia.presence.clustermonitor.ClusterMonitorEntry;
import com.jaltatia.presence.dataobject.constants.AccessControlState;
import com.jaltatia.presence.dataobject.constants.ActivityType;
import com.jaltatia.presence.dataobject.constants.HandleSubType;
import com.jaltatia.presence.dataobject.constants.MessageType;
import com.jaltatia.presence.dataobject.constants.RetentionType;
import com.jaltatia.presence.dataobject.space.ComposedDocumentEntry;
import com.jaltatia.presence.dataobject.space.DomainEntry;
import com.jaltatia.presence.dataobject.space.EgressMessageEntry;
import com.jaltatia.presence.dataobject.space.HandleEntry;
import com.jaltatia.presence.dataobject.space.IngressMessageEntry;
import com.jaltatia.presence.dataobject.space.PresenceRelationshipEntry;
import com.jaltatia.presence.dataobject.space.PublicationEventEntry;
import com.jaltatia.presence.dataobject.space.SystemConfigEntry;
import com.jaltatia.presence.dataobject.space.TransientAccessControlEntry;
import com.jaltatia.presence.dataobject.space.TupleEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.openspaces.core.GigaSpace;
import org.openspaces.core.GigaSpaceConfigurer;
import org.openspaces.core.space.UrlSpaceConfigurer;
import org.openspaces.events.SpaceDataEventListener;
import org.openspaces.events.notify.SimpleNotifyContainerConfigurer;
import org.openspaces.events.notify.SimpleNotifyEventListenerContainer;

public class PresenceServer {
    public static final String VERSION = "7.0-stand-in";

    private static final Logger LOG = Logger.getLogger(PresenceServer.class);
    private static final long COMPOSE_DELAY_MILLIS = 50;
    private static final long EGRESS_LEASE_MILLIS = 60000;

    private final UrlSpaceConfigurer configurer;
    private final GigaSpace space;
    private final List<SimpleNotifyEventListenerContainer> containers = new ArrayList<>();
    private final Set<String> composing = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService composer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ps-composer");
        t.setDaemon(true);
        return t;
    });

    /** Starts the server on the space of this name ("presence" for the LPS). */
    public PresenceServer(String spaceName) {
        configurer = new UrlSpaceConfigurer("/./" + spaceName);
        space = new GigaSpaceConfigurer(configurer).gigaSpace();
        SystemConfigEntry config = new SystemConfigEntry();
        config.setPsVersion(VERSION);
        space.write(config);
        ClusterMonitorEntry node = new ClusterMonitorEntry();
        node.setId(spaceName + "-node-1");
        space.write(node);
        containers.add(listen(new TupleEntry(), (TupleEntry tuple) -> composeSoon(tuple.getPresentityUUID()))
                .notifyAll(true).notifyContainer());
        containers.add(listen(new PublicationEventEntry(), this::endPublication).notifyTake(true).notifyContainer());
        containers.add(listen(new IngressMessageEntry(), this::route).notifyWrite(true).notifyContainer());
        containers.add(listen(new TransientAccessControlEntry(), this::applyAccessControl)
                .notifyWrite(true).notifyUpdate(true).notifyContainer());
    }

    public GigaSpace getGigaSpace() {
        return space;
    }

    /** Stops the reactions and shuts the space down. */
    public void stop() {
        composer.shutdownNow();
        containers.forEach(SimpleNotifyEventListenerContainer::destroy);
        configurer.close();
    }

    private void composeSoon(String presentityUUID) {
        if (composing.add(presentityUUID)) {
            composer.schedule(() -> {
                composing.remove(presentityUUID);
                try {
                    compose(presentityUUID);
                } catch (RuntimeException e) {
                    LOG.warn("composing the presence of " + presentityUUID + " failed", e);
                }
            }, COMPOSE_DELAY_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    private void compose(String presentityUUID) {
        TupleEntry template = new TupleEntry();
        template.setPresentityUUID(presentityUUID);
        List<TupleEntry> tuples = new ArrayList<>();
        ActivityType aggregated = null;
        ActivityType manual = null;
        for (TupleEntry tuple : space.readMultiple(template)) {
            if (tuple.getRetention() != RetentionType.REMOVE) {
                tuples.add(tuple);
                ActivityType activity = tuple.getActivity();
                if (activity != null && Boolean.TRUE.equals(tuple.getManualDisposition())) {
                    manual = activity;
                } else if (activity != null && (aggregated == null || activity.compareTo(aggregated) < 0)) {
                    aggregated = activity;
                }
            }
        }
        ComposedDocumentEntry document = new ComposedDocumentEntry();
        document.setPresentityUUID(presentityUUID);
        document.setTuples(tuples);
        document.setAggregatedPresence(
                manual != null ? manual : aggregated != null ? aggregated : ActivityType.AVAV_OFFLINE);
        space.write(document);
    }

    private void endPublication(PublicationEventEntry publication) {
        TupleEntry tuples = new TupleEntry();
        tuples.setPresentityUUID(publication.getPresentityUUID());
        tuples.setPublicationEventId(publication.getPublishId());
        space.clear(tuples);
    }

    private void route(IngressMessageEntry message) {
        for (String handle : message.getRecipientsHandles()) {
            String userId = userOf(handle);
            EgressMessageEntry egress = new EgressMessageEntry();
            egress.setToUserId(userId != null ? userId : message.getFromUserId());
            egress.setFromUserId(userId != null ? message.getFromUserId() : handle);
            egress.setMessageType(userId != null ? message.getMessageType() : MessageType.ERROR_OFFLINE);
            egress.setThreadId(message.getThreadId());
            egress.setRecipientsHandles(message.getRecipientsHandles());
            egress.setBody(message.getBody());
            egress.setChatState(message.getChatState());
            space.write(egress, EGRESS_LEASE_MILLIS);
        }
        space.take(message);
    }

    /** The uuid of the user of an XMPP handle "handle@domain", null for none. */
    private String userOf(String presenceHandle) {
        String[] parts = presenceHandle == null ? new String[0] : presenceHandle.split("@");
        DomainEntry domain = new DomainEntry();
        domain.setDomainName(parts.length == 2 ? parts[1] : null);
        domain = parts.length == 2 ? space.read(domain) : null;
        if (domain == null) {
            return null;
        }
        HandleEntry handle = new HandleEntry();
        handle.setHandle(parts[0]);
        handle.setDomainId(domain.getDomainId());
        handle.setHandleSubType(HandleSubType.JALTATIA_XMPP);
        handle = space.read(handle);
        return handle == null ? null : handle.getUserId();
    }

    private void applyAccessControl(TransientAccessControlEntry change) {
        PresenceRelationshipEntry relationship = new PresenceRelationshipEntry();
        relationship.setId(change.getId());
        PresenceRelationshipEntry found = space.read(relationship);
        if (found == null) {
            relationship.setWatcherId(change.getWatcherId());
            // a user's default is kept by its watcher, the user (see DataGridAuthorization.handleEvent)
            relationship.setPresentityId(change.getId().endsWith("_UD") ? null : change.getPresentityId());
            found = relationship;
        }
        AccessControlState state = change.getAccessControlState();
        found.setAccessControlState(state == null ? null : state.name());
        space.write(found);
        space.take(change);
    }

    private <T> SimpleNotifyContainerConfigurer listen(T template, Reaction<T> reaction) {
        SpaceDataEventListener<T> listener = (data, gigaSpace, tx, source) -> {
            try {
                reaction.on(data);
            } catch (RuntimeException e) {
                LOG.warn("reaction to " + data + " failed", e);
            }
        };
        return new SimpleNotifyContainerConfigurer(space).template(template).eventListener(listener);
    }

    private interface Reaction<T> {
        void on(T entry);
    }
}
