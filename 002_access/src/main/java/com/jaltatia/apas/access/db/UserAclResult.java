package com.jaltatia.apas.access.db;

import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.RulePriority;
import com.jaltatia.apas.access.api.UserID;

/**
 * Result of the parsing of an ACL retrieved from the database.
 *
 */
class UserAclResult {
    /**
     * All fields are final and set only by a constructor.
     */
    private final long aclId;
    private final EntityID watcherId;
    private final int version;
    private final RulePriority priority;
    private final UserID presentityId;

    
    /**
     * @return the presentityId
     */
    public UserID getPresentityId() {
        return presentityId;
    }

    
    /**
     * @return the priority
     */
    public RulePriority getPriority() {
        return priority;
    }

    /**
     * @param aclId
     * @param watcherId
     * @param version
     */
    public UserAclResult(long aclId, EntityID watcherId, int version) { 
        // Simple user based rule. 
        this.aclId = aclId;
        this.watcherId = watcherId;
        this.version = version;  
        // This constructor leaves priority and presentity null.
        this.priority = null;
        this.presentityId = null;
    }
    
    /**
     * A constructor for a system-wide ACL.
     * @param aclId
     */
    public UserAclResult(long aclId, int version, RulePriority priority) {
        // Leaves both watcher and presentity null, as for a rule with NULL PresentityID and
        // WatcherID.
        this.aclId = aclId;
        this.version = version;
        this.priority = priority;
        this.watcherId = null;
        this.presentityId = null;
    }
    
    /**
     * Construct for a rule with presentity and watcher (either may be null).
     * @param aclId
     * @param version
     * @param priority
     * @param presId
     * @param watcher
     */
    public UserAclResult(long aclId, int version, RulePriority priority, UserID presId, EntityID watcher) {
        // A null presentity marks a system ACL for the watcher, and a null watcher marks a user
        // default.
        this.aclId = aclId;
        this.watcherId = watcher;
        this.presentityId = presId;
        this.version = version;
        this.priority = priority;
    }
    
    /**
     * @return the aclId
     */
    public long getAclId() {
        return aclId;
    }

    /**
     * @return the watcherId
     */
    public EntityID getWatcherId() {
        return watcherId;
    }

    /**
     * @return the version
     */
    public int getVersion() {
        return version;
    }
}
