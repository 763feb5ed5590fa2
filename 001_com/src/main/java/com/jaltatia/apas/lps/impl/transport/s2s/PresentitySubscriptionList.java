/*
 * Queues presentity URIs to subscribe or unsubscribe, and hands them one batch at a time to a
 * sending thread as an ad hoc list body. Callers feed addPresentities and removePresentities. The
 * sender blocks in getAdhlStringAndLock until four things hold: the list is unlocked, there is
 * pending work or a renew request, and any suspend period has passed. It then gets a body of at
 * most 100 URIs, deletes first, shrunk to fit maxBatchSize. The list stays locked until unlock
 * reports the outcome: success drops the sent URIs from the pending sets, while failure keeps them
 * for the next batch. stop makes waiting senders return null.
 */
package com.jaltatia.apas.lps.impl.transport.s2s;

import com.jaltatia.apas.lps.impl.transport.s2s.utils.AdhocListHelper;
import com.jaltatia.apas.lps.impl.transport.s2s.utils.BatchHandler;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * List of presentities to be subscribed for notifications
 */
public class PresentitySubscriptionList {

    private static final Logger LOG = Logger.getLogger(PresentitySubscriptionList.class);

    /**
     * Pending adds in insertion order, so the oldest requests are batched first; a URI stays here
     * until an unlock with success.
     */
    private final Set<String> addUris = new LinkedHashSet<String>();
    private final Set<String> deleteUris = new LinkedHashSet<String>();
    /**
     * Snapshots of the URIs in the batch now being sent; getAdHocList fills them and unlock, start
     * or clear empty them.
     */
    private final Set<String> deleteInProgress = new HashSet<String>();
    private final Set<String> addInProgress = new HashSet<String>();
    private final String listName;
    private String listUri;
    private long maxBatchSize = BatchHandler.getMinBatchSize();
    private boolean locked = false;
    private boolean stopped = false;
    private static final int MAX_ENTRIES = 100;
    private boolean renewFlag = false;
    /**
     * Wall-clock millisecond time before which no batch is handed out; it starts at construction
     * time, so there is no initial delay.
     */
    private long resumeAfter = System.currentTimeMillis ();

    public PresentitySubscriptionList(final String listName) {
        this.listName = listName;
    }

    public void setListUri(final String listUri) {
        this.listUri = listUri;
    }

    public synchronized void addPresentities(final Collection<String> presentityUris) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("addPresentities : " + presentityUris);
        }
        addUris.addAll(presentityUris);
        notifyIfNotEmpty();
    }

    public synchronized void removePresentities(final Collection<String> presentityUris) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("removePresentities : " + presentityUris);
        }
        // A URI still waiting to be added is just dropped from the adds instead of being sent as a
        // delete; e.g. adds {a,b} and a removal of {b,c} leave adds {a} and queue only c for
        // deletion.
        final Set<String> toBeDeleted = new HashSet<String>(presentityUris);
        toBeDeleted.removeAll (addUris);
        addUris.removeAll(presentityUris);
        deleteUris.addAll(toBeDeleted);
        notifyIfNotEmpty();
    }

    /**
     * Wait till at least 1 presentity is added or deleted.
     * lock presentity list.
     * Adhl body
     */
    public synchronized String getAdhlStringAndLock() throws InterruptedException {
        // When no suspend is in effect, waitTime is 0, and wait(0) blocks until some call
        // notifies. During a suspend it wakes when the period ends and recomputes the condition.
        for (long waitTime = getWaitingTime (); locked || (!renewFlag && isEmpty()) || waitTime > 0; waitTime = getWaitingTime()){
            if (LOG.isDebugEnabled()) {
                LOG.debug("removeAdhlStringAndLock waiting. locked : " + locked
                        + ", renewFlag : " + renewFlag + "hasNoPresentities() : " + isEmpty());
            }
            // Checked only inside the loop, so if the loop condition is already false the call
            // still returns a batch after stop.
            if (stopped) {
                LOG.debug("Is stopped. RETURNING null");
                return null;
            }
            wait(waitTime);
        }

        // If getAdHocList throws because a single URI is too long, the list is left unlocked and
        // renewFlag keeps its value.
        final String adhl = getAdHocList();
        if (LOG.isDebugEnabled()) {
            LOG.debug("removeAdhlStringAndLock returning : " + adhl);
        }
        locked = true;
        renewFlag = false;
        return adhl;
    }

    /**
     * Milliseconds left of the suspend period, clamped at zero; e.g. 2000 ms after suspend(5000)
     * this returns 3000.
     */
    private long getWaitingTime () {
        final long retValue = resumeAfter - System.currentTimeMillis ();
        if (retValue < 0) {
            return 0;
        }
        return retValue;
    }

    public synchronized void renew() {
        renewFlag = true;
        notifyAll();
    }

    /**
     * Copies everything when from holds fewer than maxEntries, otherwise the first maxEntries in
     * from's iteration order; a zero or negative limit copies nothing.
     */
    private void addInitialEntries(final Set<String> to, final Collection<String> from, final int maxEntries) {
        if (from.size() < maxEntries) {
            to.addAll(from);
        } else {
            final Iterator<String> it = from.iterator();
            for (int i = 0; i < maxEntries && it.hasNext(); i++) {
                to.add(it.next());
            }
        }
    }

    private String getAdHocList() {
        // Reached only through renewFlag, since the wait loop does not otherwise exit on an empty
        // list; the body is built with a null entry collection.
        if (isEmpty()) {
            return AdhocListHelper.getAddAdhl(listUri, listName, null);
        }
        int maxEntries = MAX_ENTRIES;
        // Deletes take the 100 slots first: with 30 deletes and 200 adds the batch is 30 deletes
        // plus 70 adds, and with 130 deletes it is 100 deletes and no adds.
        addInitialEntries(deleteInProgress, deleteUris, maxEntries);
        maxEntries -= deleteInProgress.size();

        addInitialEntries(addInProgress, addUris, maxEntries);
        // A URI queued both for deletion and for re-adding goes out only as a delete here; its add
        // stays pending for a later batch.
        addInProgress.removeAll (deleteInProgress);

        String adhl = AdhocListHelper.getAdhl(listUri, listName, addInProgress, deleteInProgress);
        if (adhl.length() > maxBatchSize) {
            // While deletes are pending, the adds are dropped from this batch entirely and only
            // the deletes are shrunk.
            if (deleteUris.isEmpty()) {
                adhl = getReducedBatchAdhl(addInProgress);
            } else {
                addInProgress.clear();
                adhl = getReducedBatchAdhl(deleteInProgress);
            }
        }

        return adhl;
    }

    /**
     * Halves batchSet until the body fits, e.g. 100 entries go 50, 25, 13, 7, 4, 2, 1; URIs
     * dropped here stay pending and go out later. A single URI that still does not fit is removed
     * from its pending set for good, and the exception is thrown with both in-progress sets
     * emptied.
     */
    private String getReducedBatchAdhl(final Set<String> batchSet) {
        String adhl = AdhocListHelper.getAdhl(listUri, listName, addInProgress, deleteInProgress);
        while (adhl.length() > maxBatchSize) {
            if (batchSet.size() == 1) {
                final String uri = batchSet.iterator().next();
                if (batchSet == deleteInProgress) {
                    deleteUris.remove(uri);
                } else {
                    addUris.remove(uri);
                }
                addInProgress.clear();
                deleteInProgress.clear();
                throw new IllegalArgumentException ("getReducedBatchAdhl(): Can not create adHockList for presentity "
                        + uri);
            }
            removeHalfOfEntries(batchSet);
            adhl = AdhocListHelper.getAdhl(listUri, listName, addInProgress, deleteInProgress);
        }
        return adhl;
    }

    /**
     * Removes size/2 entries from the front of the set's iteration order, which for these HashSets
     * is unspecified; 5 entries leave 3.
     */
    private void removeHalfOfEntries(final Set<String> batchSet) {
        final int size = batchSet.size() / 2;
        final Iterator<String> it = batchSet.iterator();
        for (int i = 0; i < size; i++) {
            it.next();
            it.remove();
        }
    }

    /**
     *  The method unlocks the subscription list
     *
     * @param success	- true if notification for subscription was delivered successfully, false otherwise.
     */
    public synchronized void unlock(final boolean success) {
        LOG.debug("unlock : ENTER, success = " + success);

        if (!locked) {
            LOG.debug("unlock is called, but the list is not locked");
            return;
        }
        // removedWileInProgress holds adds that removePresentities dropped from addUris while they
        // were being sent; they were never queued as deletes, so they are queued now.
        if (success) {
            final Set<String> removedWileInProgress = new HashSet<String>(addInProgress);
            removedWileInProgress.removeAll (addUris);
            addUris.removeAll(addInProgress);
            deleteUris.removeAll(deleteInProgress);
            deleteUris.addAll (removedWileInProgress);
        } else if (addInProgress.isEmpty() && deleteInProgress.isEmpty()) {
            renewFlag = true;
        }

        addInProgress.clear();
        deleteInProgress.clear();
        locked = false;

        notifyIfNotEmpty();
    }

    /**
     * notify wakes a single waiting thread, whereas renew and stop wake all of them.
     */
    private void notifyIfNotEmpty() {
        if (!isEmpty() || renewFlag) {
            notify();
        }
    }

    /**
     * Drops all pending and in-flight URIs without waking waiters; stopped and renewFlag keep
     * their values.
     */
    public synchronized void clear() {
        LOG.debug("clear : ENTER");
        addUris.clear();
        deleteUris.clear();
        addInProgress.clear();
        deleteInProgress.clear();
        locked = false;
    }

    /**
     * Check if the Subscription list has no presentities
     * @return true	 if both Add && Delete lists are empty
     */
    public boolean isEmpty() {
        return (addUris.isEmpty() && deleteUris.isEmpty());
    }

    public void setMaxBatchSize(final BatchHandler batchHandler) {
        maxBatchSize = batchHandler.getBatchSize();
    }

    public synchronized void stop() {
        stopped = true;
        notifyAll ();
    }

    /**
     * Pending sets are kept and only in-flight snapshots are forgotten, so the URIs of an
     * unconfirmed batch are sent again.
     */
    public synchronized void start() {
        stopped = false;
        addInProgress.clear();
        deleteInProgress.clear();
        locked = false;
        notifyIfNotEmpty ();
    }

    /**
     * No notify is issued, so a waiting sender sees the new resumeAfter only when it next wakes;
     * one blocked in wait(0) keeps waiting until other activity notifies it.
     */
    public void suspend(final int tryAfter) {
        LOG.info("Suspending S2S for " + tryAfter);
        resumeAfter = System.currentTimeMillis () + tryAfter;
    }
}
