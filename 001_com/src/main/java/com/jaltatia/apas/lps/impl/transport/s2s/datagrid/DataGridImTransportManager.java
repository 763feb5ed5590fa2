package com.jaltatia.apas.lps.impl.transport.s2s.datagrid;

import com.jaltatia.apas.lps.api.ImEntity;
import com.jaltatia.apas.lps.api.ImSession;
import com.jaltatia.apas.lps.api.Service;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.impl.LpsProperties;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycle;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycleListener;
import com.jaltatia.apas.lps.impl.services.AbstractService;
import com.jaltatia.apas.lps.impl.transport.ImTransportManager;
import com.jaltatia.apas.lps.impl.transport.TransportExceptionListener;
import com.jaltatia.presence.clustermonitor.ClusterMonitorEntry;
import com.jaltatia.presence.datagrid.common.DataGridException;
import com.jaltatia.presence.dataobject.constants.ChatState;
import com.jaltatia.presence.dataobject.constants.MessageType;
import com.jaltatia.presence.dataobject.space.IngressMessageEntry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.RandomUtils;
import org.apache.log4j.Logger;

/**
 * The implementation of {@link ImTransportManager}.
 *
 * <p>
 * Messages sent through this manager are written into the data grid as Ingress Message Entries (IME), built from the
 * sender, the recipients' presence handles, the thread id and the transient data ({@link ChatState chatState} and
 * body) provided by the invoker. Each IME is assigned to one randomly selected cluster node.
 */
public class DataGridImTransportManager extends AbstractService implements ImTransportManager,
    LpsLifecycleListener {

    /** The {@link Logger} instance for this class. */
    private static final Logger LOG = Logger.getLogger(DataGridImTransportManager.class);

    /** {@link TransportExceptionListener} instance */
    private TransportExceptionListener exceptionListener;

    /** {@link LpsDataGridImpl} instance */
    private LpsDataGridImpl dataGrid;

    /** {@link LpsLifecycle} instance */
    private LpsLifecycle lifecycle;

    /** {@link LpsProperties} instance */
    private LpsProperties lpsProperties;

    /**
     * Instantiates a new data grid im transport manager.
     */
    public DataGridImTransportManager() {
        super("Datagrid IM Manager");
    }

    /**
     * Starts the IM manager. Gets the appropriate {@link LpsDataGridImpl data grid} instance.
     *
     * @param lpsProps the lps property object
     */
    @Override
    public void onStart(final LpsProperties lpsProps) {
        reportAsyncError(null);
        // Status stays INPROGRESS while the data grid is looked up and becomes STARTED only
        // afterwards.
        setStatus(Service.Status.INPROGRESS);
        this.lpsProperties = lpsProps;
        this.dataGrid = DataGridUtils.getDataGrid(lpsProps);
        LOG.debug("onStart() dataGrid=" + this.dataGrid);
        setStatus(Service.Status.STARTED);
    }

    /**
     * Stops the IM manager.
     */
    @Override
    public void onStop() {
        // Stopping changes only the status; the data grid reference is kept, so onResume can
        // simply start again.
        setStatus(Service.Status.INPROGRESS);
        LOG.debug("onStop() dataGrid=" + this.dataGrid);
        setStatus(Service.Status.STOPPED);
    }

    /**
     * Suspends the IM manager by stopping it.
     */
    @Override
    public void onSuspend() {
        onStop();
    }

    /**
     * Resumes the IM manager by starting it with the last properties.
     */
    @Override
    public void onResume() {
        // Resumes with the properties from the last onStart. Without an earlier start these are
        // null.
        onStart(this.lpsProperties);
    }

    /**
     * Notifies this manager that the {@link LpsLifecycle} bean has been set, from which other required dependencies can
     * be retrieved.
     *
     * @param lpsLifecycle
     */
    @Override
    public void setLpsLifecycle(final LpsLifecycle lpsLifecycle) {
        this.lifecycle = lpsLifecycle;
        // Registers this manager for lifecycle callbacks as soon as the lifecycle is known.
        lpsLifecycle.addLpsLifecycleListener(this);
    }

    /**
     * Sets the exception listener.
     */
    @Override
    public void setExceptionListener(final TransportExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    /**
     * Send an IM message on the specified conversation from the specified user. It creates IME entry based on the
     * {@link ImSession session} and write into data grid.
     *
     * @param imSession the specified {@link ImSession}
     * @param sender the specified {@link ImEntity}
     * @param chatState the specified {@link ChatState}
     * @param message the specified message
     *
     * @exception InvalidStatusException if LPS is stopped.
     */
    @Override
    public void send(final ImSession imSession, final ImEntity sender, final ChatState chatState,
        final String message) throws InvalidStatusException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("send(): sending message " + message + " on conversation " + imSession);
        }

        // Throws InvalidStatusException before any lookup or grid write takes place.
        this.lifecycle.checkStarted();

        // The session's recipients are login names and are resolved to presence handles.
        send(sender.getUuid(), getRecipientsHandlesByUser(imSession.getRecipients()), imSession.getThreadId(), chatState,
            message);
        LOG.debug("send(): done");
    }

    private void send(final String senderUuid, final Set<String> receipients, final String threadId,
        final ChatState chatState, final String message) {
        final IngressMessageEntry ime = new IngressMessageEntry();
        ime.setFromUserHandle(this.dataGrid.getPresenceHandle(senderUuid));
        ime.setFromUserId(senderUuid);
        ime.setThreadId(threadId);
        ime.setRecipientsHandles(receipients);
        ime.xsetMessageType(MessageType.CHAT);
        // With exactly one recipient the IME is directed to that handle. Zero or several
        // recipients use the fixed "stanza-optimizer" handle.
        if (receipients.size() == 1) {
            ime.xsetDirectedToHandle(receipients.iterator().next());
        } else {
            ime.xsetDirectedToHandle("stanza-optimizer");
        }
        ime.setBody(message);
        ime.setChatState(chatState);
        ime.setTimestamp(System.currentTimeMillis());
        // The node id is null when no cluster node is found or the read fails; the IME is still
        // written with it.
        ime.setNodeId(selectOneAvailablePsNode());

        try {
            // A failed write is only logged, so the caller is not told the message was not sent.
            this.dataGrid.write(ime);
        } catch (final DataGridException e) {
            LOG.error("send() unable to write IME to space" + ime, e);
        }
    }

    private String selectOneAvailablePsNode() {
        final ClusterMonitorEntry template = new ClusterMonitorEntry();

        try {
            /* reads all cluster nodes, regardless of their type */
            final ClusterMonitorEntry[] nodes =
                (ClusterMonitorEntry[]) this.dataGrid.readMultiple(template);
            if (nodes == null || nodes.length <= 0) {
                return null;
            } else {
                final int count = nodes.length;
                // The upper bound is exclusive: with 3 nodes the index is 0, 1 or 2.
                final int randomIndex = RandomUtils.nextInt(0, count);
                return nodes[randomIndex].getId();
            }
        } catch (final DataGridException e) {
            LOG.error("selectOneAvailablePsNode() unable to read cluster monitor entry", e);
            return null;
        }

    }

    private Set<String> getRecipientsHandles(final List<String> receivers) {
        final Set<String> receipients = new HashSet<String>();
        for (final String participant : receivers) {
            receipients.add(this.dataGrid.getPresenceHandle(participant));
        }
        return receipients;
    }

    private Set<String> getRecipientsHandlesByUser(final List<String> receivers) {
        // Each name falls back step by step. An unknown login name is kept as given, and a known
        // UUID without a presence handle is kept as the UUID. The set removes duplicates.
        final Set<String> receipients = new HashSet<String>();
        for (final String participant : receivers) {
            final String uuid = this.dataGrid.getUuidByLoginName(participant);
            if (uuid == null) {
                receipients.add(participant);
                continue;
            }

            final String presenceHandle = this.dataGrid.getPresenceHandle(uuid);
            if (presenceHandle == null) {
                receipients.add(uuid); /* for robustness: restoring uuid */
                continue;
            }
            receipients.add(presenceHandle);
        }
        return receipients;
    }

    /**
     * Send an IM message from the specified user to the specified receivers on the given thread. It creates IME entry
     * based on the receivers' login names and write into data grid.
     *
     * @param sender the specified {@link ImEntity}
     * @param receivers the login names of the receivers
     * @param threadId the specified threadId
     * @param chatState the specified {@link ChatState}
     * @param message the specified message
     */
    @Override
    public void send(final ImEntity sender, final List<String> receivers, final String threadId,
        final ChatState chatState, final String message) throws InvalidStatusException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("send(): sending message " + message + " from " + sender + " to "+receivers.toString()+" threadId="+threadId);
        }

        this.lifecycle.checkStarted();

        // Receivers are login names, resolved exactly as for session-based sends.
        send(sender.getUuid(), getRecipientsHandlesByUser(receivers), threadId, chatState, message);

        LOG.debug("send(): done");
    }
}
