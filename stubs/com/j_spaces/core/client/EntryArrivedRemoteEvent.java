/*
 * Stand-in for GigaSpaces' EntryArrivedRemoteEvent: the source a notify container hands its listener, telling the
 * operation that raised the notification and the entry.
 */
package com.j_spaces.core.client;

import com.gigaspaces.events.NotifyActionType;

/**
 * Unlike GigaSpaces' class, which returns the entry from getObject(), this stub has no getter for
 * it; only toString shows it.
 */
public class EntryArrivedRemoteEvent {
    private final NotifyActionType notifyActionType;
    private final Object entry;

    public EntryArrivedRemoteEvent(NotifyActionType notifyActionType, Object entry) {
        this.notifyActionType = notifyActionType;
        this.entry = entry;
    }

    public NotifyActionType getNotifyActionType() {
        return notifyActionType;
    }

    @Override
    public String toString() {
        return "EntryArrivedRemoteEvent[" + notifyActionType + ", " + entry + "]";
    }
}
