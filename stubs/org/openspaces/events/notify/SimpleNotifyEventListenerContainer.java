/*
 * Stand-in for GigaSpaces' SimpleNotifyEventListenerContainer: hands its listener a copy of each entry matching its
 * template on the operations chosen, one at a time and in order, on its own thread, until destroyed.
 */
package org.openspaces.events.notify;

import com.j_spaces.core.client.EntryArrivedRemoteEvent;
import com.gigaspaces.events.NotifyActionType;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.openspaces.core.GigaSpace;
import org.openspaces.events.SpaceDataEventListener;

public class SimpleNotifyEventListenerContainer {
    private static final Logger LOG = Logger.getLogger(SimpleNotifyEventListenerContainer.class);

    private final GigaSpace gigaSpace;
    private final Object template;
    private final Set<NotifyActionType> actions;
    private final SpaceDataEventListener<Object> listener;
    private final ExecutorService events;
    private volatile boolean active = true;

    @SuppressWarnings("unchecked")
    SimpleNotifyEventListenerContainer(GigaSpace gigaSpace, Object template, Set<NotifyActionType> actions,
            SpaceDataEventListener<?> listener) {
        this.gigaSpace = gigaSpace;
        this.template = template;
        this.actions = actions;
        this.listener = (SpaceDataEventListener<Object>) listener;
        this.events = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "notify-" + template.getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        });
        gigaSpace.addContainer(this);
    }

    /** Called by the space, in the order of its operations, with the entry as it is stored. */
    public void offer(NotifyActionType type, Object entry) {
        if (active && actions.contains(type) && GigaSpace.matches(template, entry)) {
            Object data = GigaSpace.copy(entry);
            events.execute(() -> deliver(type, data));
        }
    }

    private void deliver(NotifyActionType type, Object data) {
        if (active) {
            try {
                // No transaction status is ever passed in this stub; the real container hands one
                // over when it runs under a transaction manager.
                listener.onEvent(data, gigaSpace, null, new EntryArrivedRemoteEvent(type, data));
            } catch (RuntimeException e) {
                LOG.warn("listener " + listener + " failed on " + type + " of " + data, e);
            }
        }
    }

    public void destroy() {
        active = false;
        gigaSpace.removeContainer(this);
        events.shutdown();
    }

    @Override
    public String toString() {
        return "SimpleNotifyEventListenerContainer[" + template.getClass().getSimpleName() + " " + actions + "]";
    }
}
