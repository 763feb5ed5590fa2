package com.jaltatia.apas.lps.impl.transport.s2s.datagrid;

import com.jaltatia.apas.lps.api.ImEntity;
import com.jaltatia.apas.lps.api.ImSession;
import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.presence.dataobject.constants.ChatState;
import com.jaltatia.presence.dataobject.constants.MessageType;
import com.jaltatia.presence.dataobject.space.EgressMessageEntry;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.jini.lease.LeaseRenewalEvent;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.openspaces.core.GigaSpace;
import org.openspaces.events.SpaceDataEventListener;
import org.openspaces.events.notify.SimpleNotifyContainerConfigurer;
import org.openspaces.events.notify.SimpleNotifyEventListenerContainer;
import org.springframework.transaction.TransactionStatus;

/**
 * Event listener for {@link EgressMessageEntry} entries (i.e. Egress Messages).
 * After this instance is created, it must be initialised with data grid by the {@link #init(LpsDataGridImpl)} method.
 */
public final class DataGridEgressMessageEntryListener implements
    SpaceDataEventListener<EgressMessageEntry> {

    /**
     * Application detail key under which the number of user-id subscriptions is published.
     */
    private static final String APP_DETAIL_EME_SUB_COUNT = "EmeSubCount";

    private static final Logger LOG = Logger.getLogger(DataGridEgressMessageEntryListener.class);

    /** storing the datagrid instance to interact with presence engine */
    private LpsDataGridImpl dataGrid;

    /** notification container built by a {@link SimpleNotifyContainerConfigurer} */
    private SimpleNotifyEventListenerContainer notifyContainer;

    /**
     * keep track of ImListener for all the pojo clients that want to be listening for IM<br/>
     * each pojo client may register several subscriptions (listeners) for different users.<br/>
     * each incoming EME is matched by its recipient user id to a registered {@link ImListener}
     */
    private final Map<String, ImListener> userIdToImListenerMap = new ConcurrentHashMap<String, ImListener>();

    /** threadId to {@link ImListener} instance */
    private final Map<String, ImListener> threadIdToImListenerMap = new ConcurrentHashMap<String, ImListener>();

    /**
     * Constructs an instance.
     */
    public DataGridEgressMessageEntryListener() {
        // EMPTY
    }

    /**
     * {@inheritDoc}
     *
     * @see
     * org.openspaces.events.SpaceDataEventListener#
     * onEvent(java.lang.Object, org.openspaces.core.GigaSpace, org.springframework.transaction.TransactionStatus,
     * java.lang.Object)
     */
    @Override
    public void onEvent(final EgressMessageEntry eme, final GigaSpace gigaSpace,
        final TransactionStatus transcationStatus, final Object ob) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("onEvent() received " + eme + ", transactionStatus=" + transcationStatus + ", ob="
                + ob.toString());
        }

        // Any exception from handling is logged and swallowed so the container keeps delivering.
        try {

            handleEvent(eme);

        } catch (final Exception e) {
            LOG.error("onEvent() failed", e);
        }
    }

    private void handleEvent(final EgressMessageEntry eme) {
        /* check if monitored by userId, then by threadId */
        final String toUserId = eme.getToUserId();
        final String threadId = eme.getThreadId();
        // A user-id match wins over a thread-id match, so each EME reaches at most one listener. A
        // null user id or thread id makes the ConcurrentHashMap lookup throw, which ends in
        // onEvent's log.
        if (userIdToImListenerMap.containsKey(toUserId)) {
            LOG.debug("handleEvent() notify listener for user " + toUserId);
            notifyListener(userIdToImListenerMap.get(toUserId), eme);
        } else if (threadIdToImListenerMap.containsKey(eme.getThreadId())) {
            LOG.debug("handleEvent() notify listener for threadId " + threadId);
            notifyListener(threadIdToImListenerMap.get(threadId), eme);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("handleEvent(): eme is neither monitored by userId nor threadId, ignore. " + eme);
            }
        }
    }

    private void notifyListener(final ImListener listener, final EgressMessageEntry eme) {
        final String toUserId = eme.getToUserId();
        final String toUserName = this.dataGrid.getUserLoginName(toUserId);
        final String fromUserId = eme.getFromUserId();
        final String fromUserName = this.dataGrid.getUserLoginName(fromUserId);
        // The recipient comes first and the sender second. Each recipient handle is then resolved
        // from handle to UUID to login name, skipping names equal to either of those two. Example:
        // to "bob", from "ann", handles resolving to bob, ann and carl give [bob, ann, carl].
        // Repeated other names are not removed.
        final List<String> allParticipants = new ArrayList<String>();
        allParticipants.add(toUserName);
        allParticipants.add(fromUserName);
        for (final String handle : eme.getRecipientsHandles()) {
            final String receiver = this.dataGrid
                .getUserLoginName(this.dataGrid.getUuidByPresenceHandle(handle));
            if (!receiver.equals(fromUserName) && !receiver.equals(toUserName)) {
                allParticipants.add(receiver);
            }
        }
        final String threadId = eme.getThreadId();
        // The session belongs to the recipient's login name.
        final ImSession imSession = new ImSession(toUserName, allParticipants, threadId);

        if (LOG.isDebugEnabled()) {
            LOG.debug("notifyListener(): session=" + imSession + ", listener=" + listener + ", eme=" + eme);
        }

        final String msg = eme.getBody();
        // An entry without a chat state is handled as ACTIVE.
        final ChatState chatState = eme.getChatState() == null ? ChatState.ACTIVE : eme.getChatState();
        switch (chatState) {
            case COMPOSING:
                listener.onImComposing(imSession, fromUserName);
                break;
            case PAUSED:
                listener.onImPause(imSession, fromUserName);
                break;
            case ACTIVE:
                // An ACTIVE entry with a null or empty body carries nothing to deliver and is
                // dropped.
                if (StringUtils.isEmpty(msg)) {
                    LOG.debug("notifyListener() empty message body is ignored in active state " + threadId);
                    break;
                }

                // Error types are routed to onImErrorReceived together with the message type, so
                // the listener can tell the cause apart.
                if (isErrorMsgType(eme.getMessageType())) {
                    LOG.debug("notifyListener() received error msg ");
                    listener.onImErrorReceived(imSession, fromUserName, msg, eme.getMessageType());
                } else {
                    listener.onImReceived(imSession, fromUserName, msg);
                }
                break;
            case GONE:
                listener.onImGone(imSession, fromUserName);
                break;
            default:
                // Any other chat state is only logged.
                LOG.debug("notifyListener(), not handled state " + chatState);
        }
    }

    /**
     * Only these five message types count as errors; every other type is delivered as a normal IM.
     */
    private boolean isErrorMsgType(final MessageType msgType) {
        return (msgType == MessageType.ERROR_DND || msgType == MessageType.ERROR_INTER_DOMAIN_BLOCKING
            || msgType == MessageType.ERROR_MULTI_TENANCY_BLOCK || msgType == MessageType.ERROR_OFFLINE || msgType == MessageType.ERROR_SERVICE_UNAVAILABLE);
    }

    public void init(final LpsDataGridImpl grid) {
        // The grid must be assigned first because createNotifyContainer() reads it. The count is
        // published at once, so the detail exists even with no subscriptions.
        this.dataGrid = grid;
        this.notifyContainer = createNotifyContainer();
        this.dataGrid.register(this);
        updateAppDetailWithSubCount();
        LOG.debug("init() done");
    }

    private SimpleNotifyEventListenerContainer createNotifyContainer() {
        final EgressMessageEntry template = new EgressMessageEntry();
        // Only writes are delivered; updates to existing EMEs do not reach this listener.
        final SimpleNotifyContainerConfigurer containerTemplate =
            new SimpleNotifyContainerConfigurer(this.dataGrid.getGigaSpace()).template(template).leaseListener(
                this.dataGrid).autoRenew(true).eventListener(this).notifyWrite(true);

        SimpleNotifyEventListenerContainer container = containerTemplate.notifyContainer();
        LOG.debug("createNotifyContainer() template=" + template + ", notifyContainer=" + this.notifyContainer);
        return container;
    }

    /**
     * Stops the listener from receiving data grid notifications.
     */
    public void stop() {
        this.dataGrid.unregister(this);
        if (this.notifyContainer != null) {
            this.notifyContainer.destroy();
        }
        this.notifyContainer = null;
        // Only the user-id map is cleared here; thread-id subscriptions remain in place.
        this.userIdToImListenerMap.clear();
        removeSubCountFromAppDetail();
    }

    /**
     * Subscribe for all response and receive IMs for the user specified
     *
     * @param user the specified {@link ImEntity}
     * @param listener the specified {@link ImListener}
     */
    public void subscribeForIm(final ImEntity user, final ImListener listener) {
        if (listener == null || user == null) {
            throw new IllegalArgumentException("subscribeForIm(): null im listener or userId");
        }

        final String userId = user.getUuid();
        // One listener per user id: a later subscription for the same user replaces the earlier
        // one.
        this.userIdToImListenerMap.put(userId, listener);
        updateAppDetailWithSubCount();
    }

    /**
     * Removes the subscription from the internal list of listeners
     *
     * @param user the specified user
     */
    public void unsubscribeForIm(final ImEntity user) {
        if (user == null) {
            throw new IllegalArgumentException("unsubscribeForIm(): null userId");
        }

        final String userId = user.getUuid();
        this.userIdToImListenerMap.remove(userId);
        updateAppDetailWithSubCount();
    }

    private void updateAppDetailWithSubCount() {
        // The published count reflects only user-id subscriptions, including when it is refreshed
        // after thread-id changes.
        LpsProvider.getLpsProvider()
            .addApplicationDetail(APP_DETAIL_EME_SUB_COUNT, String.valueOf(this.userIdToImListenerMap.size()));
    }

    private void removeSubCountFromAppDetail() {
        LpsProvider.getLpsProvider().removeApplicationDetail(APP_DETAIL_EME_SUB_COUNT);
    }

    /**
     * Subscribe for all response and receive IMs for the threadId specified
     *
     * @param threadId the specified threadId
     * @param listener {@link ImListener} instance
     */
    public void subscribeForImWithThreadId(final String threadId, final ImListener listener) {
        // isEmpty rejects both null and "".
        if (listener == null || StringUtils.isEmpty(threadId)) {
            throw new IllegalArgumentException("subscribeForImWithThreadId(): null im listener or threadId");
        }

        // One listener per thread id: a later subscription replaces the earlier one.
        this.threadIdToImListenerMap.put(threadId, listener);
        updateAppDetailWithSubCount();
    }

    /**
     * Removes the subscription from the internal list of listeners of threadId
     *
     * @param threadId the specified threadId
     */
    public void unsubscribeForImWithThreadId(final String threadId) {
        if (StringUtils.isEmpty(threadId)) {
            throw new IllegalArgumentException("unsubscribeForImWithThreadId(): null threadId");
        }

        this.threadIdToImListenerMap.remove(threadId);
        updateAppDetailWithSubCount();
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
        if (this.notifyContainer != null) {
            this.notifyContainer.destroy();
        }
        this.notifyContainer = createNotifyContainer();
        LOG.debug("onLeaseRenewalEvent() exit " + this.notifyContainer);
    }

}
