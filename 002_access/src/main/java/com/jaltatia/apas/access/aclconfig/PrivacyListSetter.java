package com.jaltatia.apas.access.aclconfig;

import com.jaltatia.apas.access.api.AclStorage;
import com.jaltatia.apas.access.api.AclStorageException;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.db.AclDB;
import com.jaltatia.apas.access.db.DbPresenceACL;
import com.jaltatia.apas.dbfactory.DBFactory;
import com.jaltatia.apas.domainconverter.DomainConverter;
import com.jaltatia.apas.jdbc.exception.DataNotFoundException;
import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.pantherclient.PantherAclClient;
import com.jaltatia.coreservice.persistence.presence.CsPresAccessType;
import com.jaltatia.coreservice.persistence.presence.CsPresInfoType;
import com.jaltatia.coreservice.persistence.presence.CsPresInfoTypeAccess;
import com.jaltatia.coreservice.persistence.presence.CsPresUserACLEntry;
import com.jaltatia.coreservice.persistence.user.CsPerson;
import com.jaltatia.coreservice.persistence.user.CsUser;
import com.jaltatia.coreservice.um.domain.exceptions.UPMErrorDetails;
import com.jaltatia.mgmt.upm.client.bean.AvPersonID;
import com.jaltatia.mgmt.upm.client.bean.AvPresAcRule;
import com.jaltatia.mgmt.upm.client.bean.AvPresResult;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Context sensitive to modifying privacy list.
 */
public class PrivacyListSetter {
    private final static Log LOG_DEBUG =
            Log.getDebugLogger("com.jaltatia.presence.server", "AuthzManager", PrivacyListSetter.class);

    private PantherAclClient pantherAclClient;
    private AclDB aclDb;
    private DomainConverter domainConverter;
    private AclStorage aclStorage;

    /**
     * Sets the aclStorage variable.
     * @param aclStorage the aclStorage in this context
     */
    public void setAclStorage(AclStorage aclStorage) {
        // Must be called before use, because every user lookup goes through this storage.
        this.aclStorage = aclStorage;
    }

    /**
     * Base constructor.
     * @param pantherAclClient the panther client
     * @param dbFactory the SQL DB factory
     * @param converter the UPM <-> IPS domain convertor
     */
    public PrivacyListSetter(PantherAclClient pantherAclClient, DBFactory dbFactory, DomainConverter converter) {
        this.pantherAclClient = pantherAclClient;
        this.domainConverter = converter;
        // The ACL database is built once per instance from the factory, under fixed component
        // names.
        this.aclDb = new AclDB(dbFactory.create("com.jaltatia.presence.server", "AclStorage"), domainConverter);
    }

    /**
     * Create object in database.
     * @param presentityName the owner user name
     * @param watcherName the watcher user name
     * @param acl the ACL to be created
     * @throws AclStorageException thrown when db fails to persist object
     */
    public void createUserACL(String presentityName, String watcherName, PrivacyList.ACL acl)
            throws AclStorageException {
        LOG_DEBUG.finer("PrivacyListSetter.createUserACL(" + presentityName + ", " + watcherName + ", " + acl + ")");

        // make sure we're dealing with UPM domain, if not, convert name
        String upmPresentityName = domainConverter.convertToPanther(presentityName);
        String upmWatcherName = domainConverter.convertToPanther(watcherName);

        LOG_DEBUG.finer("PrivacyListSetter.createUserACL("
                            + upmPresentityName + ", " + upmWatcherName + ", " + acl + ")");

        AvPresAcRule avRule = null;

        CsPresUserACLEntry csRule = new CsPresUserACLEntry();
        // The presentity lookup is not guarded, so an unknown presentity propagates out of this
        // method instead of becoming an AclStorageException.
        csRule.setPresentity(upmUserNameToCsUser(upmPresentityName));
        Set<CsPresInfoTypeAccess> csPresInfoTypeAccesses = new HashSet<CsPresInfoTypeAccess>();

        // Looked up on every call. A missing "All" info type fails with RuntimeException, not
        // AclStorageException.
        CsPresInfoType infotype = aclDb.findInfoType("All");
        if (infotype == null) {
            // Should not reach here
            throw new RuntimeException("Can not find infotype for label: All");
        }

        CsPresInfoTypeAccess newEntry = new CsPresInfoTypeAccess();
        // Enum PresIPSAccessLevel should match SimpleCS exactly
        CsPresAccessType accessType = CsPresAccessType.valueOf(acl.aclToAclLevelState().toString());
        newEntry.setCsPresAccessType(accessType);
        newEntry.setCsPresInfoType(infotype);
        newEntry.setCsPresACRule(csRule);
        csPresInfoTypeAccesses.add(newEntry);
        csRule.setCsPresInfoTypeAccesses(csPresInfoTypeAccesses);

        CsPerson watcher = null;

        // if watchers are from federated domains, they are not known to UPM
        // We'll try to resolve them in UPM and set their acls by user name
        // If found watcher is NOT external, get his name from UPM and create ACL by name
        // If watcher is from another domain, set his ACL by URI
        try {
            // DataNotFoundException must be unchecked, since upmUserNameToCsUser declares none.
            // Swallowing it leaves watcher null, so the federated check below decides.
            watcher = upmUserNameToCsUser(upmWatcherName);
        } catch (DataNotFoundException e) {
            // ignore, probably dealing with from federated domain watcher
            LOG_DEBUG.finest("User not found [" + upmWatcherName + "]; checking if watcher is external. "
                                     + e.getMessage());
        }

        if (watcher != null) {
            // Local watchers are identified to UPM by name only.
            AvPersonID avWatcherId = new AvPersonID(upmWatcherName, null, null);
            csRule.setWatcher(watcher);
            avRule = new AvPresAcRule(csRule, upmPresentityName, avWatcherId);
        } else if (domainConverter.isFederatedDomainUser(watcherName)) {
            csRule.setExternalWatcherURI(watcherName);
            avRule = new AvPresAcRule(csRule, upmPresentityName, watcherName);
        } else {
            // A watcher that is neither resolvable locally nor federated gets no rule, and nothing
            // is sent.
            throw new AclStorageException("Watcher not found " + watcherName);
        }

        // Exactly one rule is sent, so validate sees at most one result.
        Collection<AvPresAcRule> avRules = java.util.Collections.singleton(avRule);
        Collection<AvPresResult> results = pantherAclClient.createCsPresACRule(avRules);

        validate(results);
        LOG_DEBUG.finer("PrivacyListSetter.createUserACL finished");
    }

    /**
     * validate response from UPM and throw an error when the request failed.
     * @param results the response to validate
     * @throws AclStorageException when there is an error message
     */
    public void validate(Collection<AvPresResult> results) throws AclStorageException {

        LOG_DEBUG.finer("PrivacyListSetter.validate");
        // A null response is an error, but an empty collection passes without an exception.
        if (results == null) {
            throw new AclStorageException("Invalid result: Null");
        }

        // For now, assume a single result.
        for (AvPresResult r : results) {
            // The first failed result throws, and later results are not inspected.
            if (!r.getResult()) {
                Collection<UPMErrorDetails> errors = r.getErrors();
                // A failure that carries no error details still throws, with a generic message.
                if (errors.isEmpty()) {
                    throw new AclStorageException("Invalid result: Unknown");
                } else {
                    // For two errors, codes 12 and 34 with messages "x" and "y", the message is
                    // "Invalid result: [12 - x; 34 - y]".
                    StringBuffer errorDetails = new StringBuffer();
                    errorDetails.append("[");
                    Iterator<UPMErrorDetails> it = errors.iterator();
                    while (it.hasNext()) {
                        UPMErrorDetails error = it.next();
                        errorDetails.append(error.getErrorCode());
                        errorDetails.append(" - ");
                        errorDetails.append(error.getErrorMessage());
                        if (it.hasNext()) {
                            errorDetails.append("; ");
                        }
                    }
                    errorDetails.append("]");
                    throw new AclStorageException("Invalid result: " + errorDetails.toString());
                }
            }
        }
    }

    /**
     * modify an ACL rule.
     * @param presentityName the owner user name
     * @param watcherName the watcher user name
     * @param acl the ACL to be modified
     * @throws AclStorageException thrown when db fails to persist object
     */
    public void modifyUserACL(String presentityName, String watcherName, PrivacyList.ACL acl)
            throws AclStorageException {
        LOG_DEBUG.finer("PrivacyListSetter.modifyUserACL(" + presentityName + ", " + watcherName + ", " + acl + ")");

        // make sure we're dealing with UPM domain, if not, convert name
        String upmPresentityName = domainConverter.convertToPanther(presentityName);
        String upmWatcherName = domainConverter.convertToPanther(watcherName);

        AvPresAcRule avRule = null;

        CsPresUserACLEntry csRule = new CsPresUserACLEntry();
        csRule.setPresentity(upmUserNameToCsUser(upmPresentityName));


        // Throws RuntimeException when no rule exists for this pair. This happens before the
        // watcher is resolved, so a missing rule is reported ahead of an unknown watcher.
        DbPresenceACL dbPresenceACL = getDbPresenceACL(upmPresentityName, upmWatcherName);

        LOG_DEBUG.finer("PrivacyListSetter.modifyUserACL("
                            + dbPresenceACL.getVersion() + ", " + dbPresenceACL.getId() + ", "
                            + dbPresenceACL.getInfoTypeAccesses() + ")");

         // The stored version and id make the update target the existing rule rather than describe
         // a new one.
         csRule.setVersion(dbPresenceACL.getVersion());
         csRule.setId(dbPresenceACL.getId());

        // The set is new, but its elements are the stored entry objects, which the loop below
        // changes in place.
        Set<CsPresInfoTypeAccess> accesses = new HashSet(dbPresenceACL.getInfoTypeAccesses());
        csRule.setCsPresInfoTypeAccesses(accesses);
        Set<CsPresInfoTypeAccess> csPresInfoTypeAccesses = csRule.getCsPresInfoTypeAccesses();
        csRule.setCsPresInfoTypeAccesses(csPresInfoTypeAccesses);
        csRule.clearUpdatedValues();

        Iterator<CsPresInfoTypeAccess> itr = csPresInfoTypeAccesses.iterator();
        while (itr.hasNext()) {
            CsPresInfoTypeAccess existing = itr.next();
            // Each entry is re-pointed at the new rule and cleared before its access type is set,
            // so the new type is the last change made to it.
            existing.setCsPresACRule(csRule);
            existing.clearUpdatedValues();
            // Enum PresIPSAccessLevel should match SimpleCS exactly
            CsPresAccessType accessType = CsPresAccessType.valueOf(acl.aclToAclLevelState().toString());
            existing.setCsPresAccessType(accessType);
        }

        CsPerson watcher = null;

            // if watchers are from federated domains, they are not known to UPM
            // We'll try to resolve them in UPM and set their acls by user name
            // If found watcher is NOT external, get his name from UPM and create ACL by name
            // If watcher is from another domain, set his ACL by URI
        try {
            watcher = this.upmUserNameToCsUser(upmWatcherName);
        } catch (DataNotFoundException e) {
            // ignore, probably dealing with from federated domain watcher
            LOG_DEBUG.finest("User not found [" + upmWatcherName + "]; checking if watcher is external. "
                                     + e.getMessage());
        }

        if (watcher != null) {
            AvPersonID avWatcherId = new AvPersonID(upmWatcherName, null, null);
            csRule.setWatcher(watcher);
            avRule = new AvPresAcRule(csRule, upmPresentityName, avWatcherId);
        } else if (domainConverter.isFederatedDomainUser(watcherName)) {
            csRule.setExternalWatcherURI(watcherName);
            avRule = new AvPresAcRule(csRule, upmPresentityName, watcherName);
        } else {
            throw new AclStorageException("Watcher not found " + watcherName);
        }

        Collection<AvPresAcRule> avRules = java.util.Collections.singleton(avRule);
        Collection<AvPresResult> results = pantherAclClient.updateCsPresACRule(avRules);

        validate(results);
        LOG_DEBUG.finer("PrivacyListSetter.modifyUserACL finished");
    }

    /**
     * Delete ACL from database.
     * @param presentityName the owner user name
     * @param watcherName the watcher user name
     * @throws AclStorageException thrown when db fails to persist object
     */
    public void deleteUserACL(String presentityName, String watcherName) throws AclStorageException {
        LOG_DEBUG.finer("PrivacyListSetter.deleteUserACL(" + presentityName + ", " + watcherName + ")");

        // make sure we're dealing with UPM domain, if not, convert name
        String upmPresentityName = domainConverter.convertToPanther(presentityName);
        String upmWatcherName = domainConverter.convertToPanther(watcherName);

        AvPresAcRule avRule = null;

        CsPresUserACLEntry csRule = new CsPresUserACLEntry();
        csRule.setPresentity(upmUserNameToCsUser(upmPresentityName));

        DbPresenceACL dbPresenceACL = getDbPresenceACL(upmPresentityName, upmWatcherName);

        // Version and id identify the stored entry to delete
         csRule.setVersion(dbPresenceACL.getVersion());
         csRule.setId(dbPresenceACL.getId());

        // Delete sends no accesses. The id and version set above are what identify the rule.
        csRule.setCsPresInfoTypeAccesses(null);

        CsPerson watcher = null;

        try {
            watcher = upmUserNameToCsUser(upmWatcherName);
        } catch (DataNotFoundException e) {
            // ignore, probably dealing with from federated domain watcher
            LOG_DEBUG.finest("User not found [" + upmWatcherName + "]; checking if watcher is external. "
                                     + e.getMessage());
        }

        // if watchers are from federated domains, they are not known to UPM
        // We'll try to resolve them in UPM and set their acls by user name
        // If found watcher is NOT external, get his name from UPM and create ACL by name
        // If watcher is from another domain, set his ACL by URI
        if (watcher != null) {
            AvPersonID avWatcherId = new AvPersonID(upmWatcherName, null, null);
            csRule.setWatcher(watcher);
            avRule = new AvPresAcRule(csRule, upmPresentityName, avWatcherId);
        } else if (domainConverter.isFederatedDomainUser(watcherName)) {
            csRule.setExternalWatcherURI(watcherName);
            avRule = new AvPresAcRule(csRule, upmPresentityName, watcherName);
        } else {
            throw new AclStorageException("Watcher not found " + watcherName);
        }

        Collection<AvPresAcRule> avRules = java.util.Collections.singleton(avRule);
        Collection<AvPresResult> results = pantherAclClient.deleteCsPresACRule(avRules);

        validate(results);
        LOG_DEBUG.finer("PrivacyListSetter.deleteUserACL(" + upmPresentityName + ", " + upmWatcherName + ") : finished");
    }

    /**
     * Converts IPS Username to UPM Username.
     * Converts the IPS username to the UPM corresponding username by getting the UPM user details.
     * @param userName Username in the IPS domain
     * @return CSUser object containing the UPM specific details of the user
    */
    public CsUser ipsUserNameToCsUser(String userName) {
        // Converts first, so callers may pass either an IPS or a UPM name.
        String upmUserName = domainConverter.convertToPanther(userName);
        return upmUserNameToCsUser(upmUserName);
    }

    /**
     * Converts UPM Username to CsUser.
     * Builds a CsUser for the UPM username, using the user id looked up in the ACL storage.
     * @param userName Username in the UPM domain
     * @return CSUser object containing the UPM specific details of the user
     */
    public CsUser upmUserNameToCsUser(String userName) {
        CsUser csUser = new CsUser();
        // aclStorage is not set by the constructor; setAclStorage must be called before any method
        // that reaches here, or this line throws NullPointerException.
        UserID userID = aclStorage.getUserByName(userName);
        LOG_DEBUG.finest("PrivacyListSetter.upmUserNameToCsUser() user=" + userName + " id=" + userID.getId());
        csUser.setId(userID.getId());
        csUser.setLoginName(userName);
        // Display names are filled with the login name, and the user is always marked enabled.
        // Only the id comes from storage.
        csUser.setDisplayName(userName);
        csUser.setDisplayNameAscii(userName);
        csUser.setIsEnabled(true);
        // Cleared after all fields are set, so this object carries no pending changes when it is
        // attached to a rule.
        csUser.clearUpdatedValues();
        return csUser;
    }

    /**
     * Fectches DbPresenceACL from the DB.
     * Searches for the presence acl based on the presenceName and watcherName stored in the database
     * @param upmPresentityName UPM Presence Name for which search has to be perfomed
     * @param upmWatcherName UPMWatcher Name for which search has to be perfomed
     * @return DBPresenceACL object containing the UPM specific details of the user
     */
    public DbPresenceACL getDbPresenceACL(String upmPresentityName, String upmWatcherName) {
        UserID presentityID = aclStorage.getUserByName(upmPresentityName);

        Collection<PresenceACL> presenceACLs = aclDb.getUserAcls(presentityID);
        if (domainConverter.isFederatedDomainUser(upmWatcherName)) {
            for (PresenceACL presenceACL : presenceACLs) {
                // Federated watchers have no local user id, so they are matched by stored watcher
                // name, and entries with a null name are skipped.
                if ((presenceACL.getWatcherID().getName() != null)
                        && (presenceACL.getWatcherID().getName().equals(upmWatcherName))) {
                    LOG_DEBUG.finer("PrivacyListSetter.getDbPresenceACL: found ACL for " + upmWatcherName);
                    // Assumes aclDb returns DbPresenceACL instances; any other PresenceACL type
                    // causes a ClassCastException here.
                    return (DbPresenceACL) presenceACL;
                }
            }
        } else { // from local domain, get his ACL by UserId
            // Local watchers are matched by user id. This lookup fails the same way as any unknown
            // user if the watcher is not in storage.
            UserID watcherID = aclStorage.getUserByName(upmWatcherName);
            for (PresenceACL presenceACL : presenceACLs) {
                LOG_DEBUG.finer("PrivacyListSetter.getDbPresenceACL: WatcherId " + watcherID.getId());
                if (presenceACL.getWatcherID().getId() == watcherID.getId()) {
                    return (DbPresenceACL) presenceACL;
                }
            }
        }

        // Reached when no stored rule matches the watcher, including when the presentity has no
        // rules at all.
        throw new RuntimeException("Unable to retrive User ACL for (presenity, watcher): ("
                                       + upmPresentityName + ", " + upmWatcherName + ")");
    }

}
