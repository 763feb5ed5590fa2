/*
 * Turns presence ACL changes into persistence rule objects and sends them as create, update or
 * delete calls through the Panther ACL client, while lookups are refused here. Each write builds a
 * CsPresUserDefault rule when there is no watcher or a CsPresUserACLEntry otherwise, attaches its
 * info-type accesses, wraps it in one AvPresAcRule and hands the client's results to checkResults
 * or validate, which throw on the first failure. Updates and deletes start from a DbPresenceACL,
 * so the stored rule's id and version go along with the request. The methods that take user names
 * look them up through the AclStorage given to setAclStorage, so that setter must be called before
 * any of them.
 */
package com.jaltatia.apas.access.db;

import com.jaltatia.apas.access.aclconfig.AclLevelState;
import com.jaltatia.apas.access.aclconfig.NamedAclLevel;
import com.jaltatia.apas.access.aclconfig.PresenceACL;
import com.jaltatia.apas.access.aclconfig.PrivacyList;
import com.jaltatia.apas.access.api.AclSource;
import com.jaltatia.apas.access.api.AclStorage;
import com.jaltatia.apas.access.api.AclStorageException;
import com.jaltatia.apas.access.api.ContactID;
import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.RulePriority;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.pantherclient.PantherAclClient;
import com.jaltatia.coreservice.persistence.contactlist.CsContact;
import com.jaltatia.coreservice.persistence.presence.CsPresACRule;
import com.jaltatia.coreservice.persistence.presence.CsPresAccessType;
import com.jaltatia.coreservice.persistence.presence.CsPresInfoType;
import com.jaltatia.coreservice.persistence.presence.CsPresInfoTypeAccess;
import com.jaltatia.coreservice.persistence.presence.CsPresUserACLEntry;
import com.jaltatia.coreservice.persistence.presence.CsPresUserDefault;
import com.jaltatia.coreservice.persistence.user.CsPerson;
import com.jaltatia.coreservice.persistence.user.CsUser;
import com.jaltatia.coreservice.um.domain.exceptions.UPMErrorDetails;
import com.jaltatia.mgmt.upm.client.bean.AvPersonID;
import com.jaltatia.mgmt.upm.client.bean.AvPresAcRule;
import com.jaltatia.mgmt.upm.client.bean.AvPresResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Wrapper of {@link PantherAclClient} - against ACL storage.
 * Only save requests are going to panther.
 */
public class AclStoragePantherRmi implements AclSource {
	/**
	 * Remote client that receives every create, update and delete request built in this class.
	 */
	private final PantherAclClient pantherAclClient;
	/**
	 * Maps info-type labels, such as "All", to CsPresInfoType objects whenever a new access entry
	 * is created.
	 */
	private final InfotypeResolver localDB;
	
	/**
	 * Set after construction rather than in the constructor; only the name-based methods and their
	 * helpers read it, to look up user ids and stored ACLs.
	 */
	private AclStorage aclStorage;
	public void setAclStorage(AclStorage aclStorage) { 
		this.aclStorage=aclStorage;
	}
	
	private static final Logger  LOG_DEBUG = Logger.getLogger(AclStoragePantherRmi.class);
	
	public AclStoragePantherRmi( PantherAclClient pantherAclClient, InfotypeResolver localDB) {
		this.localDB = localDB;
		this.pantherAclClient =  pantherAclClient;
	}

	@Override
	public void createUserAcl(UserID presentityID, EntityID watcherID, Map<NamedAclLevel, AclLevelState> levels) throws AclStorageException {
		
		// log the caller's stack trace for debugging
		StringWriter sw = new StringWriter();
		// A throwable is built only to print the current call stack into the writer, so the debug
		// log shows which caller asked for the create.
		new Throwable("").printStackTrace(new PrintWriter(sw));
		String stackTrace = sw.toString();
		
		LOG_DEBUG.debug("Stacktrace: "+stackTrace);
				
		
		// A null watcher means the presentity's default rule; any watcher gives a per-watcher
		// entry.
		CsPresACRule rule;
		if (watcherID == null)
			rule = prepareUserDefault(presentityID);
		else 
			rule = prepareUserAcl(presentityID, watcherID);
		Set<CsPresInfoTypeAccess> csPresInfoTypeAccesses = new HashSet<CsPresInfoTypeAccess>();
		
		// The access set starts empty, so updateLevels only adds one entry per key of levels, each
		// resolved through localDB; an unknown label throws before anything is sent.
		updateLevels(csPresInfoTypeAccesses, levels, rule);
		rule.setCsPresInfoTypeAccesses(csPresInfoTypeAccesses);

		AvPresAcRule avRule = prepareAvRule(presentityID, watcherID, rule);
		
		Collection<AvPresAcRule> rules = Collections.singleton(avRule);
		
		// One rule is sent per call, wrapped in a single-element collection.
		Collection<AvPresResult> results = pantherAclClient.createCsPresACRule(rules);
		
		checkResults(results);
	}

        /**
         * Throws AclStorageException for the first result whose flag is false and returns normally
         * if all succeed or the collection is empty. Error details are joined as code, " - ",
         * message, separated by "; " inside brackets: codes E1 and E2 with messages x and y give
         * "Invalid result: [E1 - x; E2 - y]". A failed result with no details gives "Invalid
         * result: Unknown".
         */
        private void checkResults(Collection<AvPresResult> results)
                        throws AclStorageException {
                for (AvPresResult r : results) {
					if (!r.getResult()) {
						Collection<UPMErrorDetails> errors = r.getErrors();
						if (errors.isEmpty()) {
							throw new AclStorageException("Invalid result: Unknown");
						}
						StringBuffer errorDetails = new StringBuffer();
						errorDetails.append("[");
						for (Iterator<UPMErrorDetails> it = errors.iterator(); it.hasNext();) {
							UPMErrorDetails error = it.next();
							errorDetails.append(error.getErrorCode()).append(" - ").append(error.getErrorMessage());
							if (it.hasNext()) {
								errorDetails.append("; ");
							}
						}
						errorDetails.append("]");
						throw new AclStorageException("Invalid result: "+errorDetails.toString());
					}
				}
        }
	
	/**
	 * Builds the remote identity of the watcher: a contact is named by its owner's name plus its
	 * own name, any other entity by its name alone, and a null watcher stays null for a default
	 * rule.
	 */
	private AvPresAcRule prepareAvRule(UserID presentityID, EntityID watcherID, CsPresACRule rule) {
		AvPersonID watcher = null;
		if(watcherID!= null){
			if (watcherID instanceof ContactID) {
				String ownerName = null;
				UserID owner = ((ContactID)watcherID).getOwner();
				if (owner != null) {
					ownerName = owner.getName();
				} else {
					// contacts without an owner belong to the system user
					ownerName = CsUser.SYSTEM_USER;
				}
				watcher = new AvPersonID(null, ownerName, watcherID.getName());
			} else {
				watcher = new AvPersonID(watcherID.getName(), null, null);
			}
		}
		return new AvPresAcRule(rule, presentityID.getName(), watcher);
	}

	private CsPresUserDefault prepareUserDefault(UserID presentityID) {
		CsPresUserDefault rule = new CsPresUserDefault();
		// Only the presentity is set, since a default rule has no watcher.
		rule.setPresentity((CsUser) convertEntity(presentityID));
		return rule;
	}

	private CsPresUserACLEntry prepareUserAcl( UserID presentityID, EntityID watcherID) {
		CsPresUserACLEntry rule = new CsPresUserACLEntry();
		rule.setPresentity((CsUser) convertEntity(presentityID));
		// The watcher may be a user or a contact; convertEntity picks the matching persistence
		// class.
		rule.setWatcher(convertEntity(watcherID));
		return rule;
	}


	@Override
	public boolean deleteUserAcl( PresenceACL acl) throws AclStorageException {
		
		// getCsPresAcl rejects anything not read from storage, so only rules with a stored id and
		// version can be deleted.
		CsPresACRule rule = getCsPresAcl(acl);
		// The accesses are dropped so the delete request carries just the rule itself.
		rule.setCsPresInfoTypeAccesses(null);

        AvPresAcRule avRule = prepareAvRule(acl.getPresentityID(), acl.getWatcherID(), rule);
        Collection<AvPresAcRule> rules = Collections.singleton(avRule);
        Collection<AvPresResult> res = pantherAclClient.deleteCsPresACRule(rules);
        checkResults(res);
				
		// Returns false once the delete has succeeded; a failed delete throws instead of
		// returning.
		return false;
	}

	/**
	 * Builds a persistence object holding only id and names: a UserID becomes an enabled CsUser
	 * whose login and display names all equal the entity name, and a ContactID becomes a CsContact
	 * whose owner, if present, is converted the same way. Any other EntityID type throws a
	 * RuntimeException.
	 */
	private CsPerson convertEntity( EntityID entity) {
		if (entity instanceof UserID) {
			CsUser user = new CsUser();
			user.setId(entity.getId());
			user.setLoginName(entity.getName());
			user.setIsEnabled(true);
			String name = entity.getName();
			user.setDisplayName(name);
			user.setDisplayNameAscii(name);
			user.clearUpdatedValues();
			return user;
		}
		if (entity instanceof ContactID) {
			CsContact contact = new CsContact();
			contact.setId(entity.getId());
			contact.setDisplayName(entity.getName());
			contact.setDisplayNameAscii(entity.getName());
			UserID owner = ((ContactID)entity).getOwner();
			if (owner != null) {
				contact.setOwner((CsUser) convertEntity(owner));
			}
			contact.clearUpdatedValues();
			return contact;
		}
		throw new RuntimeException("Unknown entity type "+entity.getClass().getName());
	}

	/**
	 * Rebuilds the rule to send from a stored ACL, choosing the rule type by watcher as
	 * createUserAcl does and copying the stored id and version. Anything that is not a
	 * DbPresenceACL carries no stored id or version and is rejected with "Concurrent update".
	 */
	private CsPresACRule getCsPresAcl( PresenceACL acl) throws AclStorageException {
		// Updates are allowed only for objects read from db
		if (!(acl instanceof DbPresenceACL)) {
			throw new AclStorageException("Concurrent update");
		}
		DbPresenceACL dbacl = (DbPresenceACL) acl;
		EntityID watcherID = acl.getWatcherID();
		UserID presentityID = acl.getPresentityID();
		
		CsPresACRule rule;
		if (watcherID == null)
			rule = prepareUserDefault(presentityID);
		else 
			rule = prepareUserAcl(presentityID, watcherID);

		rule.setVersion(dbacl.getVersion());
		rule.setId(dbacl.getId());
		// A new set is made so that entries removed by updateLevels stay in the DbPresenceACL
		// list, though the access objects themselves are shared and get modified in place.
		Set<CsPresInfoTypeAccess> accesses = new HashSet<CsPresInfoTypeAccess>(dbacl.getInfoTypeAccesses());
		rule.setCsPresInfoTypeAccesses(accesses);
		return rule;
	}

	@Override
	public void updateUserAcl(PresenceACL acl, Map<NamedAclLevel, AclLevelState> newLevels) throws AclStorageException {

		// log the caller's stack trace for debugging
		StringWriter sw = new StringWriter();
		new Throwable("").printStackTrace(new PrintWriter(sw));
		String stackTrace = sw.toString();
		
		LOG_DEBUG.debug("Stacktrace: "+stackTrace);

		
		CsPresACRule rule = getCsPresAcl(acl);
		rule.clearUpdatedValues();
		Set<CsPresInfoTypeAccess> csPresInfoTypeAccesses = rule.getCsPresInfoTypeAccesses();
		
		// Nothing is sent when updateLevels reports no change, for example when newLevels names
		// the same labels with the same states as the stored accesses.
		if (updateLevels(csPresInfoTypeAccesses, newLevels, rule)) {
			
			AvPresAcRule avRule = new AvPresAcRule(rule, null /* no id needed - rule itself contains references to user and watcher */, (AvPersonID)null);
			Collection<AvPresAcRule> rules = Collections.singleton(avRule);
			checkResults(pantherAclClient.updateCsPresACRule(rules));
		}
	}

	/**
	 * Makes csPresInfoTypeAccesses match newLevels in place and returns whether anything changed.
	 * Each existing access is looked up by its info-type label: kept and retyped if its state
	 * differs, removed if the label is absent; leftover labels become new accesses. Example:
	 * stored A and B at state X, newLevels A at X and C at Y, keeps A unchanged, removes B, adds C
	 * at Y and returns true.
	 */
	private boolean updateLevels(Set<CsPresInfoTypeAccess> csPresInfoTypeAccesses, Map<NamedAclLevel, AclLevelState> newLevels, CsPresACRule theRule) {
		boolean updated = false;
		// Starts with every requested label and loses each one matched by an existing access,
		// leaving only the labels that still need an entry.
		HashSet<NamedAclLevel> infotypesToInclude = new HashSet<NamedAclLevel>(newLevels.keySet());
		for (Iterator<CsPresInfoTypeAccess> it = csPresInfoTypeAccesses.iterator(); it.hasNext();) {
			CsPresInfoTypeAccess existing = it.next();
			String label = existing.getCsPresInfoType().getLabel();

			// Each access is pointed at theRule before the keep-or-remove decision, so every kept
			// entry refers to the object that goes to the client.
			existing.setCsPresACRule(theRule);
			existing.clearUpdatedValues();
			
			// The lookup key is built from the stored label alone, with no state.
			NamedAclLevel nl = new NamedAclLevel(label, null);
			AclLevelState levelState = newLevels.get(nl);
			if (levelState != null) {
				infotypesToInclude.remove(nl);
				// The state's string form must be a CsPresAccessType constant name, otherwise
				// valueOf throws IllegalArgumentException.
				CsPresAccessType accessType = CsPresAccessType.valueOf(levelState.toString());
				// Identity comparison is enough because enum constants are singletons.
				if (existing.getCsPresAccessType() != accessType) {
					existing.setCsPresAccessType(accessType);
					updated = true;
				}
			} else {
				// Removing through the iterator keeps the loop from failing with
				// ConcurrentModificationException.
				it.remove();
				updated = true;
			}
		}
		// now infotypesToInclude contains information type entires which are present in newLevels collection but are not in csPresInfoTypeAccesses collection
		if (!infotypesToInclude.isEmpty()) {
			updated = true;

			for (NamedAclLevel aclEntry : infotypesToInclude) {
				// An unknown label throws a RuntimeException, leaving any entries already added in
				// the set.
				CsPresInfoType infotype = localDB.findInfoType(aclEntry.getLabel()); 
				if (infotype == null) {
					throw new RuntimeException("Can not find infotype for label: "+aclEntry.getLabel());
				}
				CsPresInfoTypeAccess newEntry = new CsPresInfoTypeAccess();
				
				CsPresAccessType accessType = CsPresAccessType.valueOf(newLevels.get(aclEntry).toString());
				newEntry.setCsPresAccessType(accessType);
				newEntry.setCsPresInfoType(infotype);
				newEntry.setCsPresACRule(theRule);
				csPresInfoTypeAccesses.add(newEntry);
			}
		}
		return updated;
	}

	/**
	 * Lookups always throw here; this class only performs writes.
	 */
	@Override
	public PresenceACL findAcl( UserID presentityID, EntityID watcherID, RulePriority priority) {
		throw new UnsupportedOperationException("Should be performed by local DB");
	}

	@Override
	public PresenceACL getSytemRule(RulePriority priority) {
		throw new UnsupportedOperationException("Should be performed by local DB");
	}
	
	/**
	 * Creates a per-watcher rule between two users given by name, with a single access for the
	 * "All" info type whose state is the acl string, which must be a CsPresAccessType constant
	 * name. Both names are resolved through aclStorage, and the watcher is sent to the client by
	 * name only.
	 */
	@Override
	public void createUserACL(String upmPresentityName, String upmWatcherName, String acl) throws AclStorageException {

		LOG_DEBUG.debug("AclStoragePantherRmi.createUserACL("+upmPresentityName+", "+upmWatcherName+", "+acl+")");
		
		CsPresUserACLEntry csRule = new CsPresUserACLEntry();
		csRule.setPresentity(this.upmUserNameToCsUser(upmPresentityName));
		csRule.setWatcher(this.upmUserNameToCsUser(upmWatcherName));
		
		Set<CsPresInfoTypeAccess> csPresInfoTypeAccesses = new HashSet<CsPresInfoTypeAccess>();
		
	    CsPresInfoType infotype = localDB.findInfoType("All");
	    if (infotype == null)
	      throw new RuntimeException("Can not find infotype for label: All");
	      
	    CsPresInfoTypeAccess newEntry = new CsPresInfoTypeAccess();
	    CsPresAccessType accessType = CsPresAccessType.valueOf(acl);
	    newEntry.setCsPresAccessType(accessType);
	    newEntry.setCsPresInfoType(infotype);
	    newEntry.setCsPresACRule(csRule);
		csPresInfoTypeAccesses.add(newEntry);
		
		csRule.setCsPresInfoTypeAccesses(csPresInfoTypeAccesses);
		
		AvPersonID avWatcherId = new AvPersonID(upmWatcherName, null, null);
	    AvPresAcRule avRule = new AvPresAcRule(csRule, upmPresentityName, avWatcherId);
		
		Collection<AvPresAcRule> avRules = Collections.singleton(avRule);
		Collection<AvPresResult> results = pantherAclClient.createCsPresACRule(avRules);
		
		this.validate(results);
		
    	LOG_DEBUG.debug("AclStoragePantherRmi.createUserACL finished");
	}
	
	/**
	 * Applies the same checks and message format as checkResults, after writing a debug line.
	 */
	private void validate(Collection<AvPresResult> results) throws AclStorageException {
		
		LOG_DEBUG.debug("AclStoragePantherRmi.validate");
		
		for (AvPresResult r : results) {
			if (!r.getResult()) {
				Collection<UPMErrorDetails> errors = r.getErrors();
				if (errors.isEmpty()) {
					throw new AclStorageException("Invalid result: Unknown");
				}
				StringBuffer errorDetails = new StringBuffer();
				errorDetails.append("[");
				for (Iterator<UPMErrorDetails> it = errors.iterator(); it.hasNext();) {
					UPMErrorDetails error = it.next();
					errorDetails.append(error.getErrorCode()).append(" - ").append(error.getErrorMessage());
					if (it.hasNext()) {
						errorDetails.append("; ");
					}
				}
				errorDetails.append("]");
				throw new AclStorageException("Invalid result: "+errorDetails.toString());
			}
		}
    }
	
	/**
	 * Loads the stored rule for the named presentity and watcher and sets each of its existing
	 * accesses to aclAccess, whatever their info type. No access is added if the stored rule has
	 * none, and the update is sent even when no value changed.
	 */
	@Override
	public void modifyUserACL(String upmPresentityName, String upmWatcherName, String aclAccess) throws AclStorageException {

    	LOG_DEBUG.debug("AclStoragePantherRmi.createUserACL("+upmPresentityName+", "+upmWatcherName+", "+aclAccess+")");
		
		CsPresUserACLEntry csRule = new CsPresUserACLEntry();
		csRule.setPresentity(this.upmUserNameToCsUser(upmPresentityName));
		csRule.setWatcher(this.upmUserNameToCsUser(upmWatcherName));
		
		DbPresenceACL dbPresenceACL = this.getDbPresenceACL(upmPresentityName, upmWatcherName);
		// Updates are allowed only for objects read from db
		csRule.setVersion(dbPresenceACL.getVersion());
		csRule.setId(dbPresenceACL.getId());
		Set<CsPresInfoTypeAccess> accesses = new HashSet<CsPresInfoTypeAccess>(dbPresenceACL.getInfoTypeAccesses());
		csRule.setCsPresInfoTypeAccesses(accesses);

		
	    CsPresInfoType infotype = localDB.findInfoType("All");
	    if (infotype == null)
	      throw new RuntimeException("Can not find infotype for label: All");
	      
	    Set<CsPresInfoTypeAccess> csPresInfoTypeAccesses = csRule.getCsPresInfoTypeAccesses();
		csRule.setCsPresInfoTypeAccesses(csPresInfoTypeAccesses);
		
		csRule.clearUpdatedValues();
	      
	    for (Iterator<CsPresInfoTypeAccess> itr = csPresInfoTypeAccesses.iterator(); itr.hasNext();) {
	    	LOG_DEBUG.debug("AclStoragePantherRmi.modifyUserACL (1)");
	    	
	    	CsPresInfoTypeAccess existing = itr.next();
	    	existing.setCsPresACRule(csRule);
	    	existing.clearUpdatedValues();
	    	
	    	CsPresAccessType accessType = CsPresAccessType.valueOf(aclAccess);
	    	existing.setCsPresAccessType(accessType);
	    }
		
	    AvPresAcRule avRule = new AvPresAcRule(csRule, null /* no id needed - rule itself contains references to user and watcher */, (AvPersonID)null);
		
		Collection<AvPresAcRule> avRules = Collections.singleton(avRule);
		Collection<AvPresResult> results = pantherAclClient.updateCsPresACRule(avRules);
		
		this.validate(results);
		
    	LOG_DEBUG.debug("AclStoragePantherRmi.modifyUserACL finished");
	}
	
	/**
	 * Deletes the stored rule between two named users using its id and version; getDbPresenceACL
	 * throws a RuntimeException when no such rule exists.
	 */
	@Override
	public void deleteUserACL(String upmPresentityName, String upmWatcherName) throws AclStorageException {
		
        LOG_DEBUG.debug("AclStoragePantherRmi.deleteUserACL("+upmPresentityName+", "+upmWatcherName+")");
		
		CsPresUserACLEntry csRule = new CsPresUserACLEntry();
		csRule.setPresentity(this.upmUserNameToCsUser(upmPresentityName));
		csRule.setWatcher(this.upmUserNameToCsUser(upmWatcherName));
		
		DbPresenceACL dbPresenceACL = this.getDbPresenceACL(upmPresentityName, upmWatcherName);
		// Updates are allowed only for objects read from db
		csRule.setVersion(dbPresenceACL.getVersion());
		csRule.setId(dbPresenceACL.getId());
		
		// delete all, dont update it!
		csRule.setCsPresInfoTypeAccesses(null);
		
		AvPersonID avWatcherId = new AvPersonID(upmWatcherName, null, null);
	    AvPresAcRule avRule = new AvPresAcRule(csRule, upmPresentityName, avWatcherId);
		
		Collection<AvPresAcRule> avRules = Collections.singleton(avRule);
		Collection<AvPresResult> results = pantherAclClient.deleteCsPresACRule(avRules);
		
		this.validate(results);
		
        LOG_DEBUG.debug("AclStoragePantherRmi.deleteUserACL("+upmPresentityName+", "+upmWatcherName+") : finished");
	}

	/**
	 * Builds a CsUser whose id comes from aclStorage.getUserByName and whose login and display
	 * names are the given name.
	 */
	private CsUser upmUserNameToCsUser(String userName) {
		CsUser csUser = new CsUser();
		
		UserID userID = aclStorage.getUserByName(userName);
		
		csUser.setId(userID.getId());
		csUser.setLoginName(userName);
		csUser.setDisplayName(userName);
		csUser.setDisplayNameAscii(userName);
		csUser.setIsEnabled(true);		
		csUser.clearUpdatedValues();
		
		return csUser;
	}
	
	/**
	 * Resolves both names, then returns the first of the presentity's stored ACLs whose watcher id
	 * equals the watcher user's id. Only the numeric id is compared, not the entity type, and the
	 * match is cast to DbPresenceACL.
	 */
	private DbPresenceACL getDbPresenceACL(String upmPresentityName, String upmWatcherName) throws AclStorageException {
		
		UserID watcherID = aclStorage.getUserByName(upmWatcherName);
		
		UserID presentityID = aclStorage.getUserByName(upmPresentityName);
		
		Collection<PresenceACL> presenceACLs = aclStorage.getUserAcls(presentityID);
		
		for (PresenceACL presenceACL : presenceACLs) {
			LOG_DEBUG.debug("AclStoragePantherRmi.getDbPresenceACL: WatcherId "+ watcherID.getId());
			if( (presenceACL.getWatcherID().getId() == watcherID.getId()) ){
				return (DbPresenceACL)presenceACL;
			}
		}
		
		throw new RuntimeException("Unable to retrive User ACL for (presenity, watcher): ("+upmPresentityName+", "+upmWatcherName+")");
	}
	
	/**
	 * The privacy-list methods contact nothing and return null.
	 */
	@Override
	public PrivacyList getPrivacyList(String ipsUserName){
	   return null;
	}
	
	@Override
	public  PrivacyList setPrivacyList(String ipsUserName, PrivacyList modifiedPrivacyList) throws Exception{
	   return null;
	}
	
	@Override
	public PrivacyList setPrivacyListItem(String ipsPresentityName, String ipsWatcherName, String aclString) throws Exception{
	   return null;
	}
	
}
