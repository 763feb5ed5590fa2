package com.jaltatia.apas.jdbc;

/**
 * Declares callback for database status change notification.
 * Registered listener instances receive the notification if database connectivity status is changed.
 *
 */
public interface DBStatusChangeListener {

    /**
     * Called on database connection status change.
     *
     * @param status new status.
     * @param cause root cause caused change event or null,
     *            if status was set to OK.
     */
    void statusChanged(DBStatus status, Throwable cause);
}
