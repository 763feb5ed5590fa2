/*
 * Stand-in for GigaSpaces' NotifyActionType: the space operation a notification tells of.
 */
package com.gigaspaces.events;

public enum NotifyActionType {
    NOTIFY_WRITE, NOTIFY_UPDATE, NOTIFY_TAKE, NOTIFY_LEASE_EXPIRATION
}
