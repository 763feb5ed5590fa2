/*
 * Answers presence ACL queries from per-user privacy lists rather than from the wrapped
 * AclStorage. Names are converted through the DomainConverter, the PrivacyListManager yields one
 * ACL, and that ACL's state is wrapped as a PresenceACL with a single level spanning everything.
 * Update events from the wrapped storage arrive through onUpdate, which marks the user's privacy
 * list dirty and reloads it. It forwards the event to this manager's own listeners unless the
 * reload shows no difference or the check fails. start and stop drive the wrapped storage and
 * switch the two caches on and off, while user ACL collections, the level map and user lookup pass
 * straight to the wrapped storage.
 */
package com.jaltatia.apas.access.aclconfig;

import com.jaltatia.apas.access.api.AbstractUpdateSource;
import com.jaltatia.apas.access.api.AccessUpdateDetails;
import com.jaltatia.apas.access.api.AccessUpdateListener;
import com.jaltatia.apas.access.api.AclStorage;
import com.jaltatia.apas.access.api.AclStorageException;
import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.RulePriority;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.db.ExternalUser;
import com.jaltatia.apas.access.level.AccessLevel;
import com.jaltatia.apas.domainconverter.DomainConverter;
import com.jaltatia.apas.logging.log.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AclManager extends AbstractUpdateSource implements AclStorage, AccessUpdateListener {

    private static final Log OPER_LOG = Log.getOperationalLogger("com.jaltatia.presence.server", "AclStorage");

    /**
     * Cache of ACLs.
     */
    private final AclCache<Long, PresenceACL[]> cache;
    private final AclStorage source;
    /**
     * A capacity of Integer.MAX_VALUE makes this cache effectively unbounded, so puts add entries
     * without displacing others.
     */
    private final AclCache<Long, PresenceACL> localUpdates = new AclCache<Long, PresenceACL>(Integer.MAX_VALUE);
    private PrivacyListManager privacyListManager;

    private DomainConverter domainConverter;

    /**
     * Constructor for AclManager
     *
     * @param source Storage from which full ACL will be fetched
     * @param cacheSize Size of the cache
     */
    public AclManager(AclStorage source, int cacheSize, PrivacyListManager privacyListManager, DomainConverter domainConverter) {
        this.source = source;
        // The source may be null here. When it is present, this manager registers itself so that
        // the source's events reach onUpdate and the other listener callbacks.
        if (source != null) {
            source.addListener(this);
        }
        this.privacyListManager = privacyListManager;
        this.domainConverter = domainConverter;
        cache = new AclCache<Long, PresenceACL[]>(cacheSize);
        OPER_LOG.finest("AclManager.new : " + (domainConverter == null));
    }

    /**
     * only medium priority is supported
     */
    @Override
    public PresenceACL findAcl(UserID presentityID, EntityID watcherID, RulePriority priority) {
        if (OPER_LOG.isInfoEnabled()) {
            OPER_LOG.info("AclManager.findAcl() p=" + presentityID + " w=" + watcherID + " priority=" + priority);
        }

        // Both IDs null asks for the system-wide default, which is handled before the priority
        // check; getSytemRule applies the same MEDIUM-only rule itself.
        if ((presentityID == null) && (watcherID == null)) {
            return getSytemRule(priority);
        }

        // Any priority other than MEDIUM, null included, yields null.
        if (!RulePriority.MEDIUM.equals(priority)) {
            OPER_LOG.finest("AclManager.findAcl Unsupported rule priority: " + priority);
            return null;
        }

        String ipsPresentityName = null;
        String ipsWatcherName = null;

        // A null presentity leaves its name null, and that null is still passed to the privacy
        // list manager below.
        if (presentityID != null) {
            ipsPresentityName = domainConverter.convertToIPS(presentityID.getName());
        } else {
            OPER_LOG.finest("presentityID is null");
        }    
              
        if (watcherID != null) {
            if (watcherID instanceof ExternalUser) {
                // external watcher names are not converted, so we leave as is.
                ipsWatcherName = watcherID.getName();
            } else {
                ipsWatcherName = domainConverter.convertToIPS(watcherID.getName());
            }
            OPER_LOG.finest("watcherID is " + ipsWatcherName);
        } else {
            OPER_LOG.finest("watcherID is null");
        }    
                
        PrivacyList.ACL acl = null;

        try {
          // Without a watcher the presentity's default ACL applies; otherwise the ACL for that
          // presentity and watcher pair is used.
          if (watcherID == null) {
             acl = privacyListManager.getUserDefaultACL(ipsPresentityName);
          } else {
             acl = privacyListManager.getUserACL(ipsPresentityName, ipsWatcherName);
          }
        } catch (Exception e) {
          // Any lookup failure is logged only at finest level and reported as no ACL, so callers
          // see the same null as for an absent rule.
          OPER_LOG.finest("Error: AclManager.findAcl: failed to retrieve ACL, Exception: "+ e.toString());
          return null;
        }

        if (acl == null) {
          return null;
        }
        
        // A null state, like a null ACL, means no rule; a non-null state becomes the only level.
        AclLevelState aclLevelState = acl.aclToAclLevelState();
        
        if (aclLevelState == null) {
          return null;
        }
        
        Map<NamedAclLevel, AclLevelState> levels = new HashMap<NamedAclLevel, AclLevelState>();
        // One level named U over AccessLevel.EVERYTHING carries the whole decision, and the
        // returned ACL keeps the caller's original IDs, not the converted names.
        levels.put(new NamedAclLevel("U", AccessLevel.EVERYTHING), aclLevelState);
          
        return new PresenceACL(presentityID, watcherID, levels);
    }


    /**
     * One-shot gate: once released it stays open, so each lockKey claim creates a fresh KeyLock
     * instead of reusing one.
     */
    private static class KeyLock {
        private boolean free = false;

        public KeyLock() {
        }


        /**
         * Loops on the flag so that a spurious wake-up waits again. An interruption restores the
         * thread's interrupt flag and surfaces as an unchecked exception.
         */
        synchronized void waitForMe() {
            try {
                while (!free) {
                    wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new RuntimeException("Interrupted", e);
            }
        }

        synchronized void release() {
            free = true;
            notifyAll();
        }
    }

    /**
     * Maps each claimed key to the gate its holder will open. Access is guarded by synchronizing
     * on the map itself.
     */
    private final Map<Long, KeyLock> lockedKeys = new HashMap<Long, KeyLock>();

    void lockKey(Long key) {
        /**
         * 1) look for key lock
         * 2) if exists : wait for this lock to be released and loop
         * 3) if not exists : create and exit
         */
        while (true) {
            // After a wake-up the loop checks again, because another waiter may have claimed the
            // key first. Waiting happens outside the map monitor, so other keys can still be
            // claimed and released.
            KeyLock lockedTo;
            // Checking and inserting under one monitor makes the claim atomic, so two threads
            // cannot both find the key free.
            synchronized (lockedKeys) {
                lockedTo = lockedKeys.get(key);
                if (lockedTo == null) {
                    lockedKeys.put(key, new KeyLock());
                    return;
                }
            }
            // Key locked. Wait until it is unlocked.
            lockedTo.waitForMe();
        }
    }

    void unlockKey(Long key) {
        KeyLock lockedTo;
        synchronized (lockedKeys) {
            // The entry is removed before the gate opens, so woken waiters find the key free or
            // freshly claimed. Unlocking a key that is not held does nothing.
            lockedTo = lockedKeys.remove(key);
            if (lockedTo == null) {
                return; 
            }
        }
        // Released outside the map monitor, so the map's monitor and a gate's monitor are never
        // held together.
        lockedTo.release();
    }

    /**
     * @param priority priority by which a rule will be looked
     * @return PresenceACL object with effective rule
     */
    @Override
    public PresenceACL getSytemRule(RulePriority priority) {
        if (!RulePriority.MEDIUM.equals(priority)) {
            OPER_LOG.finest("AclManager.getSytemRule Unsupported rule priority: " + priority);
            return null;
        }

        PrivacyList.ACL acl = null;

        try {
          acl = privacyListManager.getSystemDefault();
        } catch (Exception e) {
          OPER_LOG.finest("Error: AclManager.getSytemRule failed to retrieve systemDefault: Exception: "+ e.toString());
          return null;
        }
        
        AclLevelState aclLevelState = acl.aclToAclLevelState();
        if (aclLevelState == null) {
          return null;
        }
        
        Map<NamedAclLevel, AclLevelState> levels = new HashMap<NamedAclLevel, AclLevelState>();
        // The system rule is a single level named SD over everything, with no presentity or
        // watcher attached.
        levels.put(new NamedAclLevel("SD", AccessLevel.EVERYTHING), aclLevelState);
         
        return new PresenceACL(null, null, levels);
    }

    /**
     * Invoked when external event takes place causing access records update
     *
     * @param updateDetails update description
     */
    @Override
    public void onUpdate(AccessUpdateDetails updateDetails) {
        
        UserID presentity = updateDetails.getPresentityID();
        
        OPER_LOG.finest("AclManager onUpdate: PresentityID: " + presentity 
                + ", WatcherID: " + updateDetails.getWatcherID()
                + ", Priority: " + updateDetails.getPriority()
                + ", Type: " + updateDetails.getType());
        
        Boolean isUpdate = true;
        String ipsPresentityName = null;
        if (presentity != null) {
            // With a presentity ID the name is converted; without one, the JID carried by the
            // event is used as given.
            ipsPresentityName = domainConverter.convertToIPS(presentity.getName());
        } else {
            ipsPresentityName = updateDetails.getPresentityJid();
        }

        if (ipsPresentityName != null) {
            try {       
                // The old list is read before the entry is marked dirty, so the read after the
                // mark reloads it and the two versions can be compared.
                PrivacyList oldList = privacyListManager.getPrivacyList(ipsPresentityName);
                
                // invalidate the cached list so that the next read reloads it
                OPER_LOG.finest("AclManager.onUpdate calling: privacyListManager.setCacheEntryDirty " + ipsPresentityName);
                privacyListManager.setCacheEntryDirty(ipsPresentityName);
                // For any type but DELETE, an empty delta between old and new list suppresses the
                // event.
                if (updateDetails.getType() != AccessUpdateDetails.Type.DELETE) {
                    PrivacyList newList = privacyListManager.getPrivacyList(ipsPresentityName);
                    PrivacyListItemDelta privacyListItemDelta = new PrivacyListItemDelta();
                    List<PrivacyListItemDelta> deltas = privacyListItemDelta.getDelta(oldList, newList);
                    
                    if (deltas.isEmpty()) {
                        OPER_LOG.finest("Nothing to update for " + ipsPresentityName);
                        isUpdate = false;
                    }
                } else if (updateDetails.getWatcherID() == null && updateDetails.getPriority() == null) {
                    // A DELETE with neither watcher nor priority is handled as removal of the user
                    // and passed to deleteAsWatcher. Other deletes just invalidate the entry and
                    // still fire.
                    OPER_LOG.finest("AclManager.onUpdate handling delete user " + ipsPresentityName);
                    privacyListManager.deleteAsWatcher(ipsPresentityName);
                }
             } catch (Exception e) {
             OPER_LOG.warn("Can not check privacy list : ", e);
             // A failure anywhere in the check drops the event.
             isUpdate = false;
          }   
        } else {
          // With no name at all, the whole privacy list cache is cleared, and the event is still
          // forwarded.
          privacyListManager.clearCache();   
        }
        
        if (isUpdate) {
            fireUpdate(updateDetails);
        }
    }

    static Long calculateKey(UserID presentityID, EntityID watcherID) {
        // Combines the hash codes as 2147483647 * hash(presentity) + hash(watcher) in long
        // arithmetic, with null counting as 0. For hashes 1 and 2 the key is 2147483649, and two
        // nulls give 0.
        long prime = Integer.MAX_VALUE;
        long result = presentityID == null ? 0 : presentityID.hashCode();
        result = prime * result + (watcherID == null ? 0 : watcherID.hashCode());
        return result;
    }

    @Override
    public void updateUserAcl(PresenceACL acl, Map<NamedAclLevel, AclLevelState> newLevels) throws AclStorageException {
        OPER_LOG.info("AclManager.updateUserAcl: Not implemented");
    }

    @Override
    public boolean deleteUserAcl(PresenceACL acl) throws AclStorageException {
      throw new RuntimeException("AclManager Not implemented");
    }

    @Override
    public void createUserAcl(UserID presentityID, EntityID watcherID, Map<NamedAclLevel, AclLevelState> levels) throws AclStorageException {
        OPER_LOG.info("AclManager.createUserAcl: Not implemented");
    }

    @Override
    public Collection<PresenceACL> getUserAcls(UserID presentityID) throws AclStorageException {
        // Unlike findAcl, ACL collections, the level map and user lookup come from the wrapped
        // storage, so these calls need a non-null source.
        return source.getUserAcls(presentityID);
    }

    @Override
    public Map<String, AccessLevel> getLevelMap() throws AclStorageException {
        return source.getLevelMap();
    }

    @Override
    public void onNoMoreUpdates() {
        fireNoMoreUpdates();

    }

    @Override
    public void onUpdatesAvailable() {
        // clear cache and let everybody know
        cache.clear();
        // Clearing first matters: setActive only clears when the flag changes, so an already
        // active cache would otherwise keep its old entries.
        cache.setActive(true);
        fireUpdatesAvailable();
    }

    @Override
    public void start(Map<String, String> config) throws AclStorageException {
        // Both caches are reset and activated before the source starts, so no entry from before
        // start survives.
        cache.clear();
        cache.setActive(true);

        localUpdates.clear();
        localUpdates.setActive(true);

        source.start(config);
        // Once the source has started, listeners receive an update whose four details are all
        // null.
        fireUpdate(new AccessUpdateDetails(null, null, null, null));
    }

    @Override
    public void stop() {
        // The source is stopped first, and deactivating each cache also empties it, since the flag
        // changes from true.
        source.stop();
        cache.setActive(false);
        localUpdates.setActive(false);
    }


    @Override
    public PresenceACL[] findAcls(UserID presentityID, EntityID watcherID) {
        throw new RuntimeException("AclManager Not implemented");
    }
    
    @Override
    public void deleteUserACL(String ipsPresentityName, String ipsWatcherName) throws AclStorageException {
        throw new RuntimeException("AclManager Not implemented");
    }
    
    @Override
    public void modifyUserACL(String ipsPresentityName, String ipsWatcherName, String aclAccess) throws AclStorageException {
        throw new RuntimeException("AclManager Not implemented");
    }
    
    @Override
    public void createUserACL(String ipsPresentityName, String ipsWatcherName, String acl) throws AclStorageException {
        throw new RuntimeException("AclManager Not implemented");
    }
    
    @Override
    public PrivacyList
        getPrivacyList(String ipsUserName) throws Exception {
        // Privacy list calls pass straight to the privacy list manager with the names as given,
        // with no domain conversion, unlike findAcl and onUpdate.
        return privacyListManager.getPrivacyList(ipsUserName); 
    }
    
    @Override
    public PrivacyList
    setPrivacyList(String ipsUserName, PrivacyList modifiedPrivacyList)
      throws Exception {
        return privacyListManager.setPrivacyList(ipsUserName, modifiedPrivacyList);
    }
    
    @Override
    public PrivacyList
    setPrivacyListItem(String ipsPresentityName, String ipsWatcherName, String acl)
      throws Exception {
        return privacyListManager.setPrivacyListItem(ipsPresentityName, ipsWatcherName, acl);
    }

    @Override
    public UserID getUserByName(String loginName) {
        return source.getUserByName(loginName);
    }

}
