/*
 * Stand-in for the maker's PresenceDataGridImpl, which no registry serves: the presence server's entries in its
 * GigaSpaces space, read, written under leases, updated and deleted by template (delete also by SQLQuery). A failure
 * of the space comes out as a DataGridException.
 */
package com.jaltatia.presence.datagrid;

import com.j_spaces.core.client.UpdateModifiers;
import com.jaltatia.presence.datagrid.common.DataGridException;

import java.util.concurrent.Callable;

import org.openspaces.core.GigaSpace;

public class PresenceDataGridImpl {
    private static final long FOREVER = Long.MAX_VALUE;

    private final GigaSpace space;

    public PresenceDataGridImpl(GigaSpace gigaSpace) {
        this.space = gigaSpace;
    }

    public <T> T read(T template) throws DataGridException {
        return call("read", template, () -> space.read(template));
    }

    public <T> T[] readMultiple(T template) throws DataGridException {
        return call("readMultiple", template, () -> space.readMultiple(template));
    }

    public void write(Object entry) throws DataGridException {
        write(entry, FOREVER);
    }

    public void write(Object entry, long leaseMillis) throws DataGridException {
        updateOrWrite(entry, leaseMillis);
    }

    public void updateOrWrite(Object entry) throws DataGridException {
        updateOrWrite(entry, FOREVER);
    }

    public void updateOrWrite(Object entry, long leaseMillis) throws DataGridException {
        write(entry, leaseMillis, UpdateModifiers.UPDATE_OR_WRITE);
    }

    public void updateOrWriteMultiple(Object[] entries, long leaseMillis) throws DataGridException {
        synchronized (space) {
            for (Object entry : entries) {
                updateOrWrite(entry, leaseMillis);
            }
        }
    }

    /** Updates the non-null fields of the entry of the same id, which must be in the space, and renews its lease. */
    public void partialUpdate(Object entry, long leaseMillis) throws DataGridException {
        write(entry, leaseMillis, UpdateModifiers.PARTIAL_UPDATE);
    }

    /** Deletes every entry matching the template or SQLQuery. */
    public void delete(Object templateOrQuery) throws DataGridException {
        call("delete", templateOrQuery, () -> {
            space.clear(templateOrQuery);
            return null;
        });
    }

    private void write(Object entry, long leaseMillis, int modifiers) throws DataGridException {
        call("write", entry, () -> {
            space.write(entry, leaseMillis, 0, modifiers);
            return null;
        });
    }

    private static <R> R call(String operation, Object argument, Callable<R> call) throws DataGridException {
        try {
            return call.call();
        } catch (Exception e) {
            throw new DataGridException(operation + " failed for " + argument, e);
        }
    }
}
