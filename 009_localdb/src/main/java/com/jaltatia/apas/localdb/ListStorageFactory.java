package com.jaltatia.apas.localdb;

import com.jaltatia.apas.jdbc.JDBCWrapper;
import com.jaltatia.apas.replica.Replicator;

import java.util.HashMap;
import java.util.Map;

/**
 * Main Service API: provides implementation to list of user custom storage queries
 */
public class ListStorageFactory {
    /**
     * Underlying DB API
     */
    private final RLstorageDB persistentLayer;

    /**
     * Per user {@link ListStorageImpl} instances.
     */
    private final Map<UserDB,ListStorageImpl> listStorageByUser = new HashMap<UserDB,ListStorageImpl>();

    /**
     * Each flat storage wraps that user's instance from listStorageByUser, so both maps hold one
     * instance per user.
     */
    private final Map<UserDB,FlatListStorage> flatStorageByUser = new HashMap<UserDB, FlatListStorage>();

    /**
     * Monitor for list changes.
     */
    private final ReplicationListMonitor monitor;

    /**
     * Create a new factory instance.
     * @param jdbc to query database
     * @param replica to subscribe for list updates.
     */
    public ListStorageFactory(JDBCWrapper jdbc, Replicator replica) {
        // The same RLstorageDB serves the monitor and every per-user storage.
        persistentLayer = new RLstorageDB(jdbc);
        monitor = new ReplicationListMonitor(replica, persistentLayer);
    }

    /**
     * Retrieves proper (cached) instance of {@link ListStorageImpl} for user
     * @param user the user
     * @return
     */
    public ListStorage getListStorage(UserDB user) {
        // getFlatListStorage reaches this check when it creates an instance for a null user.
        if(user == null)
            throw new NullPointerException("user is null");
        // Locking the map makes lookup and creation one step, so concurrent callers share a single
        // instance per user.
        synchronized (listStorageByUser) {
            ListStorageImpl storage = listStorageByUser.get(user);
            if(storage == null) {
                storage = new ListStorageImpl(monitor, persistentLayer, user);
                listStorageByUser.put(user, storage);
            }
            return storage;
        }
    }

    public ListStorage getFlatListStorage(UserDB user) {
        synchronized (flatStorageByUser) {
            FlatListStorage flatStorage = flatStorageByUser.get(user);
            if(flatStorage == null) {
                // Takes the listStorageByUser lock while holding the flatStorageByUser lock. stop
                // takes them in the same order.
                ListStorage listStorage = getListStorage(user);
                flatStorage = new FlatListStorage(listStorage);
                flatStorageByUser.put(user, flatStorage);
            }
            return flatStorage;
        }
    }

    public UserDB getUserByName(String name) {
        return persistentLayer.getUserByName(name);
    }

    public ListDB getDefaultList(UserDB user) {
        if(user == null)
            throw new NullPointerException("user is null");
        return persistentLayer.getDefaultRList(user);
    }

    public ListDB getListByName(String name, UserDB user) {
        if(user == null)
            throw new NullPointerException("user is null");
        return persistentLayer.getRListByName(name, user);
    }

    /**
     * Starts the change monitors.
     */
    public void start() {
        monitor.start();
    }

    /**
     * Stops the change monitors.
     * All loaded instance of {@link ListStorageImpl} are stopped and cleared.
     * If further requests to {@link #getListStorage} done to this factory, new {@link ListStorageImpl} instance is created.
     */
    public void stop() {
        monitor.stop();
        synchronized (flatStorageByUser) {
            synchronized (listStorageByUser) {
                // Flat storages are stopped and cleared before the storages they wrap.
                for(FlatListStorage storage : flatStorageByUser.values())
                    storage.stop("Stopped");
                flatStorageByUser.clear();
                for(ListStorageImpl storage : listStorageByUser.values())
                    storage.stop("Stopped");
                listStorageByUser.clear();
            }
        }
    }
}
