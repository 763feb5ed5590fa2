package com.jaltatia.apas.access.db;

import com.jaltatia.apas.access.aclconfig.PresenceACL;
import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.UserID;

/**
 * A class sent to the Executor to allow it to send the results to the
 * right caller.
 */
public class QueryForAcls {
    private final UserID presentityID; // Null for "default" query
    private final EntityID watcherID; // Null only if we want to retrieve the admin ACL.
    private PresenceACL result[];
    private Exception exception; 
    private boolean ready = false;

    private final int type;
    
    /**
     * This is a bit flag tested with a bitwise AND, so the other type values must stay below 4.
     */
    static final int WATCHER_RELATED = 4; // bit value
    
    /**
     * The values are 0, 1, 2, 3 (1|2), 4 and 5. They index GetMultiUserAcls' six-entry SQL array,
     * so they must stay below 6.
     */
    static final int USER_ACL_USER = 0; // Query for ACL (X, Y) where X and Y are users
    static final int USER_ACL_WATCHER = WATCHER_RELATED|USER_ACL_USER; // Query for ACL (X, a) where a is a watcher (maybe) from the contact list of X.
    static final int SYSTEM_ACL_USER = 1; // Query for ACL (NULL, Y) where Y is a user.    
    static final int SYSTEM_ACL_WATCHER = WATCHER_RELATED|SYSTEM_ACL_USER; // Query for ACL (NULL, a) where a is a watcher.
    static final int USER_DEFAULT = 2; // Query for ACL (X, NULL) where X is an existing user    
    static final int SYSTEM_WIDE = 3; // Query for the system-wide ACL        
    
    
    /**
     * Construct
     * @param presentity - the presence information owner.
     * @param watcher - the watcher (a user or an external entity).
     */
    public QueryForAcls(UserID presentity, EntityID watcher) {
        this.presentityID = presentity;
        this.watcherID = watcher;
        // For example, a null presentity with a user watcher gives 1, and null for both gives 3
        // (SYSTEM_WIDE). A presentity with an external watcher gives 4.
        int typeBits = 0;
        if (presentity == null) {
            typeBits |= SYSTEM_ACL_USER;
        }
        if (watcher == null) {
            typeBits |= USER_DEFAULT;
        } else if (!(watcher instanceof UserID)) {
            typeBits |= WATCHER_RELATED;
        }
        this.type = typeBits;
    }
    
    public UserID getPresentityID() {
        return presentityID;
    }
    public EntityID getWatcherID() {
        return watcherID;
    }
    
    
    /**
     * 
     * @param aclResult - results stored in case we manage to fullfil this request.
     */
    public void storeResult(PresenceACL aclResult[]) {
        this.result = aclResult;
        synchronized (this) {
            this.ready = true;
            this.notify(); // Awake the thread waiting for results
        }
    }
    
    /**
     * 
     * @return the results of the database lookup (waiting for them, if necessary).
     */
    public PresenceACL[] getResults() {
        // Waits until storeResult or storeException sets ready. An interrupt ends the wait and is
        // rethrown wrapped in a RuntimeException.
        try {
            synchronized (this) {
                while (!ready) {
                    this.wait();
                }
            }
        } catch (InterruptedException e) {
            this.exception = e;
        }
        // A stored exception takes precedence over any stored result.
        if (this.exception instanceof RuntimeException) { // Just re-throw instead of wrapping.
            throw (RuntimeException)this.exception;
        } else if (this.exception != null) {
            throw new RuntimeException("Unexpected exception", this.exception);
        }
        return result;        
    }
    
    /**
     * Store an exception, to be thrown to the caller.
     * @param e
     */
    public void storeException(Exception e) {
        this.exception = e;
        synchronized (this) {
            this.ready = true;
            this.notify();
        }        
    }

    /**
     * @return query type.
     */
    public int getType() {
        return type;
    }
}
