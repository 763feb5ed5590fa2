/*
 * Pushes presence publications into the data grid as tuple entries plus one publication event
 * entry, each leased for the publication's remaining lifetime. A caller gets a DataGridPublication
 * from getPublication and then calls publish: the publication works out its new state and entity
 * tags, its presence text is bound to an envelope, grid entries are written, moved or deleted
 * according to that state, and an expiry is scheduled. The expiry timer is started in onStart and
 * calls reportExpiry on a publication when its time runs out. Failures reach both the
 * publication's listener and the transport exception listener.
 */
package com.jaltatia.apas.lps.impl.transport.s2s.datagrid;

import com.jaltatia.apas.domainconverter.DomainConverter;
import com.jaltatia.apas.lps.api.LpsException;
import com.jaltatia.apas.lps.api.Service;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.impl.ExpirationEvent;
import com.jaltatia.apas.lps.impl.ExpirationListener;
import com.jaltatia.apas.lps.impl.ExpirationManagerImpl;
import com.jaltatia.apas.lps.impl.LpsProperties;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycle;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycleListener;
import com.jaltatia.apas.lps.impl.publisher.Publication;
import com.jaltatia.apas.lps.impl.services.AbstractService;
import com.jaltatia.apas.lps.impl.transport.PublishTransportManager;
import com.jaltatia.apas.lps.impl.transport.TransportExceptionListener;
import com.jaltatia.presence.datagrid.common.DataGridException;
import com.jaltatia.presence.dataobject.binding.PresenceDataBinder;
import com.jaltatia.presence.dataobject.binding.PresenceXml2JavaBindingUtil;
import com.jaltatia.presence.dataobject.common.PresenceEnvelope;
import com.jaltatia.presence.dataobject.constants.PublishState;
import com.jaltatia.presence.dataobject.constants.RetentionType;
import com.jaltatia.presence.dataobject.space.PublicationEventEntry;
import com.jaltatia.presence.dataobject.space.TupleEntry;
import com.j_spaces.core.client.SQLQuery;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class DataGridPublishTransportManager extends AbstractService implements
        PublishTransportManager, LpsLifecycleListener {

    private static final Logger LOG = Logger
            .getLogger(DataGridPublishTransportManager.class);


    private LpsDataGridImpl dataGrid;
    private TransportExceptionListener exceptionListener;
    /**
     * Keyed by publication object, so the equals and hashCode of DataGridPublication (presentity
     * ID plus publisher) decide which scheduled expiry a later cancel or set replaces.
     */
    private final ExpirationManagerImpl<DataGridPublication> expiryTimer = new ExpirationManagerImpl<>(
            new ExpirationListener<DataGridPublication>() {
                @Override
                public void onExpiration(ExpirationEvent<DataGridPublication> e) {
                    DataGridPublication publication = e.getExpirationKey();
                    publication.reportExpiry();
                }
            });
    private LpsLifecycle lifecycle;
    private LpsProperties lpsProperties;
    private DomainConverter dc;


    public DataGridPublishTransportManager() {
        super("Datagrid Publish Manager");           //$NON-NLS-1$
    }


    /**
     * Re-sends a publication under its existing state. adjustExpiration first shrinks the stored
     * expiration to the seconds still left, so the re-send does not extend the lifetime.
     */
    void handlePublishNearExpiration(DataGridPublication publication) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Republishing for : '" + publication.getPresentityId() + "' - " + publication);    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        // The private publish locks the same monitor again, which Java allows because monitors are
        // reentrant; the lock keeps adjust and send atomic with respect to other publishes of this
        // publication.
        synchronized (publication) {
            publication.adjustExpiration();
            publish(publication);
        }
    }


    @Override
    public void onStart(LpsProperties lpsProps) {
        // Clears any error left from an earlier run, because onResume re-enters this method.
        reportAsyncError(null);
        setStatus(Service.Status.INPROGRESS);
        this.lpsProperties = lpsProps;
        // The grid is assigned only here, so getPublication and publishing depend on onStart
        // having run.
        this.dataGrid = DataGridUtils.getDataGrid(lpsProps);

        LOG.debug("onStart() dataGrid=" + dataGrid);    //$NON-NLS-1$

        expiryTimer.start();

        setStatus(Service.Status.STARTED);
    }


    @Override
    public void onStop() {
        // Only the status changes here; the grid reference and the expiry timer are left as they
        // are.
        setStatus(Service.Status.INPROGRESS);
        LOG.debug("onStop() dataGrid=" + dataGrid);    //$NON-NLS-1$
        setStatus(Service.Status.STOPPED);
    }

    @Override
    public void onSuspend() {
        onStop();
    }

    @Override
    public void onResume() {
        // Reuses the properties stored by the last onStart.
        onStart(this.lpsProperties);
    }


    @Override
    public void setLpsLifecycle(LpsLifecycle lpsLifecycle) {
        this.lifecycle = lpsLifecycle;
        lpsLifecycle.addLpsLifecycleListener(this);

    }


    @Override
    public void setDomainConverter(DomainConverter dc) {
        this.dc = dc;
    }


    @Override
    public void setExceptionListener(TransportExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }


    @Override
    public void publish(Publication publication, String presenceDoc, int expiration) throws InvalidStatusException {
        if(LOG.isDebugEnabled()){
            LOG.debug("Adding publish request to publish queue " + presenceDoc); //$NON-NLS-1$
        }

        // Checked before the publication is touched, so a rejected call leaves its state and tags
        // unchanged.
        lifecycle.checkStarted();

        if (publication instanceof DataGridPublication) {
            DataGridPublication pub = (DataGridPublication) publication;
            // This sets state, tags and expiry, and the private publish then acts on them. Other
            // Publication types are logged and dropped without an error.
            pub.republish(presenceDoc, expiration);
            publish(pub);
            LOG.debug("publish(): done");    //$NON-NLS-1$
        } else {
            LOG.warn("publish(): not a GS publication, ignore");    //$NON-NLS-1$
        }


    }


    @Override
    public Publication getPublication(Object publisher, String presentityID) {
        // Looks up the grid UUID once, at creation. The publication keeps it for every later grid
        // write.
        return new DataGridPublication(publisher, dataGrid.getUuid(presentityID), presentityID);
    }


    private void publish(DataGridPublication publication) {
        synchronized (publication) {
            try {
                // getPresence returns null once expiration is 0, for example after reportError or
                // clearExpiration.
                PresenceEnvelope presence = PresenceDataBinder.getInstance().getPresenceObject(publication.getPresence());

                // The lease is in milliseconds but getTimeLeft rounds up to whole seconds: 3.2 s
                // left gives 4, so 4000 ms.
                publishPresenceToCore(presence, publication.getPresentityUUID(),
                        publication.getCurrentEtag(), publication.getPreviousEtag(),
                        publication.getState(), publication.getTimeLeft() * 1000L);

                // Runs only if the grid calls did not throw, so the listener hears publishedOK
                // only for a completed write.
                setAndStartExpiryTimer(publication);

            } catch (Exception e) {
                // reportError clears the presence and sets the expiration to 0, so a later
                // handlePublishNearExpiration sends no presence for this publication.
                LOG.error("publish() failed: ", e);    //$NON-NLS-1$
                publication.reportError(e);
                reportException(e, LpsException.Severity.MEDIUM);
            }
        }
    }

    private void setAndStartExpiryTimer(DataGridPublication publication) {
        // Cancelling first leaves at most one pending expiry per publication.
        expiryTimer.cancelExpiration(publication);

        int iExpires = publication.getTimeLeft();

        // A lifetime already used up is reported as expired at once, not as success.
        if (iExpires == 0) {
            publication.reportExpiry();
        } else {
            // The date is measured from now, using the rounded-up seconds, so it can fall up to a
            // second after the stored expiry time.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.SECOND, iExpires);
            Date expires = c.getTime();

            publication.reportPublishOk(expires);
            expiryTimer.setExpiration(publication, expires);
        }
    }

    /**
     * The error is recorded as the service's async error and, when a listener is set, forwarded
     * wrapped with the given severity.
     */
    private void reportException(final Exception e, LpsException.Severity severity) {
        reportAsyncError(e);
        LOG.error("Exception creating publish request", e);    //$NON-NLS-1$
        if (exceptionListener != null) {
            exceptionListener.exceptionThrown(new LpsException(e, severity));
        }
    }


    private void publishPresenceToCore(PresenceEnvelope presence, String presentityUUID, String currentEtag, String previousEtag,
                                       PublishState state, long expiresMillis) throws DataGridException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("publishPresenceToCore(): uuid=" + presentityUUID + ", currentEtag=" + currentEtag + ", previousEtag=" + previousEtag + ", state=" + state + ", expires=" + expiresMillis);    //$NON-NLS-1$
        }

        // Tuples are updated before the event entry, so a failure in the tuple step leaves the
        // event entry untouched.
        updateTuples(presence, presentityUUID, currentEtag, previousEtag, state, expiresMillis);
        updatePublicationEventEntry(presentityUUID, currentEtag, previousEtag, state, expiresMillis);

        if (LOG.isDebugEnabled()) {
            LOG.debug("publishPresenceToCore() done " + presentityUUID + ":" + currentEtag);
        }
    }

    private void updatePublicationEventEntry(String presentityUUID, String currentEtag, String previousEtag, PublishState state, long expiresMillis) throws DataGridException {

        // INITIAL adds a new entry keyed by the current tag, REFRESH and MODIFY move the entry
        // from the previous tag to the current one, and REMOVE deletes it by the current tag.
        // ERROR and any other state leave it alone.
        if (state == PublishState.INITIAL) {
            PublicationEventEntry pubEventEntry = new PublicationEventEntry(currentEtag, presentityUUID);
            dataGrid.write(pubEventEntry, expiresMillis);
        } else if (state == PublishState.REFRESH || state == PublishState.MODIFY) {
            refreshPublicationEvent(presentityUUID, currentEtag, previousEtag, expiresMillis);
        } else if (state == PublishState.REMOVE) {
            deletePublicationEvent(currentEtag);
        }
    }

    private void updateTuples(PresenceEnvelope presence, String presentityUUID, String currentEtag, String previousEtag, PublishState state, long expiresMillis) throws DataGridException {
        // For MODIFY and REMOVE, tuples stored under the previous tag are deleted, except those
        // with RETAIN retention. The explicit null test keeps tuples with no retention value in
        // the match.
        if (state == PublishState.MODIFY || state == PublishState.REMOVE) {
            SQLQuery<TupleEntry> deleteOldTupleQuery = new SQLQuery<TupleEntry>(TupleEntry.class,
                    "publicationEventId = ? and (retention is null or retention <> ?)")
                    .setParameter(1, previousEtag)
                    .setParameter(2, RetentionType.RETAIN);

            dataGrid.delete(deleteOldTupleQuery);
        }

        // MODIFY deletes before it writes, so the new tuples under the current tag are not part of
        // the delete. REFRESH touches no tuples; their leases are not renewed here.
        if (state == PublishState.INITIAL || state == PublishState.MODIFY) {
            List<TupleEntry> tupleEntryList = PresenceXml2JavaBindingUtil.getTupleEntries(currentEtag, presentityUUID, presence.getPidf().getTuple());
            dataGrid.updateOrWriteMultiple(tupleEntryList.toArray(), expiresMillis);
        }
    }

    /**
     * The template sets only the publish ID, and its unset fields match any value, so entries are
     * deleted by tag alone.
     */
    private void deletePublicationEvent(String publishId) throws DataGridException {
        // delete the PublicationEventEntry matching this publish id
        PublicationEventEntry template = new PublicationEventEntry();

        //set the ID to be the etag we want to delete
        template.setPublishId(publishId);

        // delete the record
        dataGrid.delete(template);
        LOG.debug("deletePublicationEvent() done");    //$NON-NLS-1$
    }

    /**
     * The entry is found by the previous tag and the UUID, renamed to the new tag, and written
     * back with a new lease.
     */
    private void refreshPublicationEvent(String presentityUUID, String publishId, String previousPublishId, long expiresMillis) throws DataGridException {
        // read the PublicationEventEntry instance for the previous publish id and uuid
        PublicationEventEntry template = new PublicationEventEntry(previousPublishId, presentityUUID);
        PublicationEventEntry publication = (PublicationEventEntry) dataGrid.read(template);

        // If no entry is found, a warning is logged but nothing is thrown, so publish still
        // reports success.
        if (publication != null) {
            // update its id to be the new ID and write it back again
            publication.setPublishId(publishId);

            // A zero lease deletes the entry rather than updating it.
            if (expiresMillis == 0L) { // should never be 0 for a non-remove publish
                LOG.warn("refreshPublicationEvent() non-remove PUB with expires=0; cleaning up");    //$NON-NLS-1$
                dataGrid.delete(publication);
            } else {
                dataGrid.partialUpdate(publication, expiresMillis);
            }
        } else {
            LOG.warn("refreshPublicationEvent() failed to find PublicationEventEntry for PUB refresh, presentity=" + presentityUUID        //$NON-NLS-1$ //$NON-NLS-2$
                    + ", publishId=" + publishId + ", previousPublishId=" + previousPublishId);    //$NON-NLS-1$ //$NON-NLS-2$
        }
        LOG.debug("refreshPublicationEvent() done");    //$NON-NLS-1$
    }


}
