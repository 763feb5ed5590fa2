package com.jaltatia.apas.access.api;

import com.jaltatia.apas.access.aclconfig.PresenceACL;
import com.jaltatia.apas.access.level.AccessLevel;

import java.util.Collection;
import java.util.Map;

/**
 * <p>
 * AclStorage is a singleton (at least per location) that handles all of the ACL storage and
 * management for the presence system. It manages calculation of rules that are missing in the
 * database (the context for that being the creation of a user), and provides the common calls for
 * modifying and querying the collection of ACLs indicated by the current system manager. Because it
 * is the implementation of a singleton, it must start running as soon as an access level map is
 * provided to its constructor, and will not stop (unless the server fails and is restarted) until
 * it has no remaining pending transactions. This class is responsible for automatically filling in
 * NULL levels in ACL update calls to prevent them from scribbling on undesired levels.
 * </p>
 * 
 * <p>
 * NOTE: This interface requires that the caller deal with the level map only. If, in the future, we
 * move to a situation where the storage layer needs to go to the DB to create a new lmap on the
 * MAM, then we will need to extend this interface so that its create method doesn't require a map
 * (or it just won't work).
 * </p>
 * 
 */
public interface AclStorage extends AclSource, UpdateSource {
    /**
     * @param presentityID
     * @return the collection of all ACLs for the given presentity, sorted by order of priority.
     * @throws AclStorageException
     */
    Collection<PresenceACL> getUserAcls(UserID presentityID) throws AclStorageException;

    /**
     * @return the current level map
     * @throws AclStorageException
     */
    Map<String, AccessLevel> getLevelMap() throws AclStorageException;

    /**
     * Start running.
     * 
     * @param config this is a placeholder; presently, it doesn't do anything
     * @throws AclStorageException
     */
    void start(Map<String, String> config) throws AclStorageException;

    /**
     * Can be called before the object is actually garbage collected.
     */
    void stop();

    /**
     * Finds the applicable ACLs for the specified watcher and presentity. Typically up to three,
     * but could possibly be four with a user override. Also includes applicable system rules.
     * 
     * @param presentityID owner of the ACL
     * @param watcherID subscriber to the that ACL
     * @return the collection of all affected ACLs
     */
    PresenceACL[] findAcls(UserID presentityID, EntityID watcherID);

    /**
     * Returns the user with the indicated name, or null if there is none.
     * 
     * @param loginName the name to find
     * @return the user with that name, or null
     */
    UserID getUserByName(String loginName);
}
