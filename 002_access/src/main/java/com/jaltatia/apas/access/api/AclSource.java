package com.jaltatia.apas.access.api;

import com.jaltatia.apas.access.aclconfig.AclLevelState;
import com.jaltatia.apas.access.aclconfig.NamedAclLevel;
import com.jaltatia.apas.access.aclconfig.PresenceACL;
import com.jaltatia.apas.access.aclconfig.PrivacyList;

import java.util.Map;

/**
 * This interface comprises the ACL-related methods that should be available for components other
 * than the main ACL storage component (those are in AclStorage, which extends this interface).
 * 
 * The methods here comprise the query methods of the AclStorage interface.
 * 
 */
public interface AclSource {
    /**
     * Find the ACL associated with the given presentity, watcher and priority level. More
     * specifically, the call returns the ACL that would be associated with a call to
     * createUser(presentity, watcherId) at the indicated priority. Note this is the only call that
     * deals with system rules.
     * 
     * The returned ACL might have a rule identifier and it might not. If none exists, or if
     * something has an identical rule (for the priority, watcher and presentity in question), then
     * the returned ACL won't have an identifier, otherwise it has the identifier of the rule that
     * defined what levels will be in the ACL.
     * 
     * An ACL is always returned -- if the system manager does not allow a subscription, its
     * canSubscribeTo method will just return false.
     * 
     * @param presentityID the user who is the subject of the call
     * @param watcherID who is doing the subscribing
     * @param priority the priority level at which to calculate
     * @return the ACL (even if the answer is "cannot subscribe")
     */
    PresenceACL findAcl(UserID presentityID, EntityID watcherID, RulePriority priority);

    /**
     * Returns a PresenceACL to represent either the high or low priority system rule.
     * 
     * @param priority which priority to return, either high or low.
     * @return the system rule of the requested level, as a PresenceACL
     */
    PresenceACL getSytemRule(RulePriority priority);

    /**
     * Updates a user access control list to a new set of access levels.
     * 
     * @param acl the ACL to be updated, including the presentity ID and ACL identifier. An
     *            identifier of {@link PresenceACL#UNDEFINED} is an error.
     * @param newLevels the new set of levels to associate with this ACL, as a map from named
     *            category to access level
     * @throws AclStorageException if there is a storage problem updating the ACL
     */
    void updateUserAcl(PresenceACL acl, Map<NamedAclLevel, AclLevelState> newLevels)
            throws AclStorageException;

    /**
     * Removes a stored ACL; the returned flag comes from the storage implementation.
     */
    boolean deleteUserAcl(PresenceACL acl) throws AclStorageException;

    /**
     * Typed counterpart of createUserACL; levels maps each named category to its access level, as
     * in updateUserAcl.
     */
    void createUserAcl(UserID presentityID, EntityID cantactId,
            Map<NamedAclLevel, AclLevelState> levels) throws AclStorageException;

    /**
     * These String variants take user and contact names instead of UserID and EntityID; only the
     * capitalised ACL suffix tells them apart from the typed methods.
     */
    void deleteUserACL(String userId, String contactId) throws AclStorageException;

    /**
     * acl carries the new access setting in string form.
     */
    void modifyUserACL(String userId, String contactId, String acl) throws AclStorageException;

    void createUserACL(String userId, String contactId, String acl) throws AclStorageException;

    /**
     * Retrieves the privacy list for a user.
     *
     * @param presentityId
     * @return a privacy list
     * @throws Exception If there is a storage problem
     */
    PrivacyList getPrivacyList(String presentityId) throws Exception;

    /**
     * Replaces the privacy list for the specified user with the new list.
     * 
     * @param presentityId
     * @param privacyList
     * @throws Exception
     */
    PrivacyList setPrivacyList(String presentityId, PrivacyList privacyList) throws Exception;

    /**
     * Updates the privacy list for a user
     *
     * @param presentityId
     * @param watcherId
     * @param aclString
     * @throws Exception
     */
    PrivacyList setPrivacyListItem(String presentityId, String watcherId, String aclString)
            throws Exception;
}
