/*
 * Stand-in for GigaSpaces' SpaceDataEventListener: hears the entries a notify container delivers.
 */
package org.openspaces.events;

import org.openspaces.core.GigaSpace;
import org.springframework.transaction.TransactionStatus;

public interface SpaceDataEventListener<T> {
    /** source is the EntryArrivedRemoteEvent telling the operation; no transaction runs here (txStatus null). */
    void onEvent(T data, GigaSpace gigaSpace, TransactionStatus txStatus, Object source);
}
