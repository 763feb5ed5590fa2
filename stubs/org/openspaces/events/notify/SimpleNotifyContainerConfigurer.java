/*
 * Stand-in for GigaSpaces' SimpleNotifyContainerConfigurer: builds a notify container on a space for a template,
 * a listener and the operations to hear (write alone when none is chosen; notifyAll adds take, update and lease
 * expiration). Registrations in the in-JVM space do not expire, so autoRenew and the lease listener are not needed.
 */
package org.openspaces.events.notify;

import com.gigaspaces.events.NotifyActionType;

import java.util.EnumSet;
import java.util.Set;

import net.jini.lease.LeaseListener;

import org.openspaces.core.GigaSpace;
import org.openspaces.events.SpaceDataEventListener;

public class SimpleNotifyContainerConfigurer {
    private final GigaSpace gigaSpace;
    private final Set<NotifyActionType> actions = EnumSet.noneOf(NotifyActionType.class);
    private Object template;
    private SpaceDataEventListener<?> listener;

    public SimpleNotifyContainerConfigurer(GigaSpace gigaSpace) {
        this.gigaSpace = gigaSpace;
    }

    public SimpleNotifyContainerConfigurer template(Object template) {
        this.template = template;
        return this;
    }

    public SimpleNotifyContainerConfigurer eventListener(SpaceDataEventListener<?> eventListener) {
        this.listener = eventListener;
        return this;
    }

    public SimpleNotifyContainerConfigurer leaseListener(LeaseListener leaseListener) {
        return this;
    }

    public SimpleNotifyContainerConfigurer autoRenew(boolean autoRenew) {
        return this;
    }

    /** Events of one container reach its listener one by one in their order anyway. */
    public SimpleNotifyContainerConfigurer fifo(boolean fifo) {
        return this;
    }

    public SimpleNotifyContainerConfigurer notifyWrite(Boolean notify) {
        return choose(notify, NotifyActionType.NOTIFY_WRITE);
    }

    public SimpleNotifyContainerConfigurer notifyUpdate(Boolean notify) {
        return choose(notify, NotifyActionType.NOTIFY_UPDATE);
    }

    public SimpleNotifyContainerConfigurer notifyTake(Boolean notify) {
        return choose(notify, NotifyActionType.NOTIFY_TAKE);
    }

    public SimpleNotifyContainerConfigurer notifyAll(Boolean notify) {
        return choose(notify, NotifyActionType.values());
    }

    public SimpleNotifyEventListenerContainer notifyContainer() {
        Set<NotifyActionType> chosen = actions.isEmpty() ? EnumSet.of(NotifyActionType.NOTIFY_WRITE) : actions;
        return new SimpleNotifyEventListenerContainer(gigaSpace, template, chosen, listener);
    }

    private SimpleNotifyContainerConfigurer choose(Boolean notify, NotifyActionType... types) {
        for (NotifyActionType type : types) {
            if (Boolean.TRUE.equals(notify)) {
                actions.add(type);
            } else {
                actions.remove(type);
            }
        }
        return this;
    }
}
