/*
 * Wraps a PresenceACL as an API Authorization. At construction it converts the ACL's level map
 * into API level types and resolves the presentity and watcher IDs to objects through the
 * provider. Two static maps translate level states in both directions; both are filled by the same
 * associate calls, so they mirror each other. Equality and hash code depend only on the resolved
 * presentity and watcher, not on levels or pending state.
 */
package com.jaltatia.apas.lps.impl.transport.authorization;

import com.jaltatia.apas.access.aclconfig.AclLevelState;
import com.jaltatia.apas.access.aclconfig.NamedAclLevel;
import com.jaltatia.apas.access.aclconfig.PresenceACL;
import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.level.AccessLevel;
import com.jaltatia.apas.lps.api.Authorization;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.NamedLevel;
import com.jaltatia.apas.lps.api.consumer.Presentity;
import com.jaltatia.apas.lps.api.consumer.Watcher;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;
import com.jaltatia.apas.lps.impl.LevelImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Authorization is a watcher status on the given presentity.
 */

abstract class AuthorizationImpl implements Authorization {

    /**
     * Converted once in the constructor, so later changes to the ACL's levels are not seen here,
     * whereas isPending reads the ACL on each call.
     */
    private final Map<NamedLevel, LevelState> levels;
    private final PresenceACL acl;
    private final Presentity presentity;
    private final Watcher watcher;

    private static final Map<AclLevelState, LevelState> LEVEL_STATE_MAP = new HashMap<AclLevelState, LevelState>();
    private static final Map<LevelState, AclLevelState> ACL_LEVEL_STATE_MAP = new HashMap<LevelState, AclLevelState>();

    static {
        associate(AclLevelState.ALLOW, LevelState.ALLOWED);
        associate(AclLevelState.BLOCK, LevelState.BLOCKED);
        associate(AclLevelState.CONFIRM, LevelState.CONFIRM);
        associate(AclLevelState.PENDING, LevelState.PENDING);
        associate(AclLevelState.UNDEFINED, LevelState.UNDEFINED);
    }

    /**
     * @param acl acl from the system
     */
    public AuthorizationImpl(PresenceACL acl, LPSProviderImpl provider) throws InvalidStatusException {

        this.acl = acl;
        this.levels = convertLevelMap(acl.getLevels());

        UserID presentityId = acl.getPresentityID();
        // A null ID leaves the field null without asking the provider; equals and hashCode treat
        // null as an ordinary value.
        if (presentityId == null) {
            this.presentity = null;
        }
        else {
            this.presentity = provider.getUser(presentityId);
        }

        EntityID watcherId = acl.getWatcherID();
        if (watcherId == null) {
            this.watcher = null;
        }
        else if (watcherId instanceof UserID) {
            this.watcher = provider.getUser((UserID)watcherId);
        }
        else {
            this.watcher = new WatcherAdapter(watcherId);
        }
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the runtime class's hash and folds in presentity, then watcher, with
        // multiplier 31, where a null part adds 0; with both null the result is 961 times the
        // class hash.
        int result = this.getClass().hashCode();
        Object presentityId = getPresentityId();
        result = prime * result + ((presentityId == null) ? 0 : presentityId.hashCode());
        Object watcherId = getWatcherId();
        result = prime * result + ((watcherId == null) ? 0 : watcherId.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Any AuthorizationImpl qualifies; presentity and then watcher are compared, each
        // null-safely.
        if (!(obj instanceof AuthorizationImpl)) return false;
        
        final AuthorizationImpl other = (AuthorizationImpl)obj;
        Object presentityId = getPresentityId();
        Object watcherId = getWatcherId();

        if (presentityId == null) {
            if (other.getPresentityId() != null) return false;
        }
        else if (!presentityId.equals(other.getPresentityId())) return false;

        if (watcherId == null) {
            if (other.getWatcherId() != null) return false;
        }
        else if (!watcherId.equals(other.getWatcherId())) return false;
        
        return true;
    }

    /**
     * Lets a non-user EntityID act as a Watcher by delegating name, string form, hash and equality
     * to the wrapped entity.
     */
    private static class WatcherAdapter implements Watcher {

        private final EntityID entity;

        public WatcherAdapter(EntityID watcher) {
            entity = watcher;
        }

        @Override
        public String getName() {
            return entity.getName();
        }

        @Override
        public String toString() {
            return entity.toString();
        }

        @Override
        public int hashCode() {
            return entity.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Two adapters compare their wrapped entities; for any other object the wrapped
            // EntityID's own equals decides, so an adapter can be compared directly with a bare
            // EntityID.
            if (obj instanceof WatcherAdapter) {
                return entity.equals(((WatcherAdapter) obj).entity);
            }
            else {
                return entity.equals(obj);
            }
        }
    }

    /**
     * Writes both maps together so every state pair is registered in both directions.
     */
    private static void associate(AclLevelState aclState, LevelState state) {
        LEVEL_STATE_MAP.put(aclState, state);
        ACL_LEVEL_STATE_MAP.put(state, aclState);
    }

    static Map<NamedLevel, LevelState> convertLevelMap(Map<NamedAclLevel, AclLevelState> aclLevels) {
        // Builds a new map sized to the input, and a state never registered through associate maps
        // to a null value.
        Map<NamedLevel, LevelState> result = new HashMap<NamedLevel, LevelState>(aclLevels.size());

        for (Map.Entry<NamedAclLevel, AclLevelState> entry : aclLevels.entrySet()) {
            Level level;
            level = LevelImpl.fromAccessLevel(entry.getKey().getLevel());
            NamedLevel key = new NamedLevelImpl(entry.getKey().getLabel(), level);
            LevelState value = LEVEL_STATE_MAP.get(entry.getValue());
            result.put(key, value);
        }

        return result;
    }

    /**
     * Inverse of convertLevelMap: it builds ACL keys from each level's name and access level and
     * maps states back through ACL_LEVEL_STATE_MAP.
     */
    static Map<NamedAclLevel, AclLevelState> convertToAclLevelMap(Map<NamedLevel, LevelState> levels) {
        Map<NamedAclLevel, AclLevelState> result = new HashMap<NamedAclLevel, AclLevelState>(levels.size());

        for (Map.Entry<NamedLevel, LevelState> entry : levels.entrySet()) {
            AccessLevel level;
            level = LevelImpl.toAccessLevel(entry.getKey().getLevel());
            NamedAclLevel key = new NamedAclLevel(entry.getKey().getName(), level);
            AclLevelState value = ACL_LEVEL_STATE_MAP.get(entry.getValue());
            result.put(key, value);
        }
        return result;
    }

    /**
     * Returns the resolved Presentity object rather than an ID, or null when the ACL had no
     * presentity ID.
     */
    public Presentity getPresentityId() {
        return presentity;
    }

    public Watcher getWatcherId() {
        return watcher;
    }

    public boolean isPending() {
        return acl.isPending();
    }

    @Override
    public Map<NamedLevel, LevelState> getLevels() {
        // Returns a fresh map, so callers cannot change this authorization's levels, though key
        // and value objects are shared.
        return new HashMap<NamedLevel, LevelState>(levels);
    }

    PresenceACL getAcl() {
        return acl;
    }
}
