/*
 * Decides whether a watcher may see a presentity's presence by reading relationship, user and
 * config entries from a data grid, and writes privacy-list policies back into that grid. Access is
 * resolved in tiers: a self-watch is allowed and a tenant mismatch is blocked. After that the
 * per-pair relationship entry decides, then the user default entry "p<id>_UD", then the system
 * entry "SD", and ALLOW applies when none of these exists. Creating, updating and deleting stored
 * rules goes through a remote ACL client instead. onStart builds that client and the grid handle,
 * and registers this object for relationship-entry notifications, so it must run before any other
 * call. onEvent turns each notified grid change into authorization change events for listeners.
 */
package com.jaltatia.apas.lps.impl.transport.authorization;

import com.jaltatia.apas.access.aclconfig.AccessControl;
import com.jaltatia.apas.access.aclconfig.AclLevelState;
import com.jaltatia.apas.access.aclconfig.NamedAclLevel;
import com.jaltatia.apas.access.aclconfig.PresenceACL;
import com.jaltatia.apas.access.aclconfig.PrivacyList;
import com.jaltatia.apas.access.api.AclStorageException;
import com.jaltatia.apas.access.api.ContactID;
import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.db.DbPresenceACL;
import com.jaltatia.apas.access.filter.AccessFilter;
import com.jaltatia.apas.access.filter.FilterFactory;
import com.jaltatia.apas.access.level.AccessLevel;
import com.jaltatia.apas.access.level.InvalidStringFormatException;
import com.jaltatia.apas.access.level.Utils;
import com.jaltatia.apas.lps.api.Authorization;
import com.jaltatia.apas.lps.api.AuthorizationChangeType;
import com.jaltatia.apas.lps.api.DefaultAuthorization;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.LpsException;
import com.jaltatia.apas.lps.api.NamedLevel;
import com.jaltatia.apas.lps.api.Service;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.WatcherAuthorization;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.impl.ExternalUserIDImpl;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;
import com.jaltatia.apas.lps.impl.LpsProperties;
import com.jaltatia.apas.lps.impl.UserIDImpl;
import com.jaltatia.apas.lps.impl.lifecycle.LifecycleException;
import com.jaltatia.apas.lps.impl.transport.AuthorizationListener;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.DataGridUtils;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.LpsDataGridImpl;
import com.jaltatia.apas.pantherclient.PantherAclClient;
import com.jaltatia.apas.pantherclient.PantherClientConfig;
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
import com.jaltatia.presence.datagrid.common.DataGridException;
import com.jaltatia.presence.dataobject.constants.AccessControlState;
import com.jaltatia.presence.dataobject.space.HandleEntry;
import com.jaltatia.presence.dataobject.space.IMConfigEntry;
import com.jaltatia.presence.dataobject.space.PresenceRelationshipEntry;
import com.jaltatia.presence.dataobject.space.TransientAccessControlEntry;
import com.jaltatia.presence.dataobject.space.UserEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.log4j.Logger;
import org.openspaces.core.GigaSpace;
import org.openspaces.events.SpaceDataEventListener;
import org.openspaces.events.notify.SimpleNotifyContainerConfigurer;
import org.openspaces.events.notify.SimpleNotifyEventListenerContainer;
import org.springframework.transaction.TransactionStatus;

/**
 * Serves as the authorization transport and also as the grid notify listener for
 * PresenceRelationshipEntry changes; onStart registers the listener and onStop removes it.
 */
public class DataGridAuthorization extends AbstractAuthorization implements SpaceDataEventListener<PresenceRelationshipEntry> {

    private static final Logger LOG = Logger.getLogger(DataGridAuthorization.class);	
    /**
     * Id of the one relationship entry that holds the system-wide policy; handleEvent and
     * getPrivacyList match it exactly.
     */
    private static final String SYSTEM_DEFAULT_GS_ENTRY_ID = "SD";
    /**
     * Appended to "p" plus the presentity id to form the id of a user default entry, so presentity
     * 42 gives "p42_UD". handleEvent and getPrivacyList also use it to tell default entries apart
     * from per-watcher ones.
     */
    private static final String USER_DEFAULT_GS_ENTRY_SUFFIX = "_UD";		
    private PantherAclClient pantherAclClient;
	/**
	 * Property keys whose values onStart copies into the ACL client config: host, naming port,
	 * login and password.
	 */
	private static final String SMGR_HOST = "smgr.host";
	private static final String SMGR_NAMING_PORT = "smgr.naming.port";
	private static final String SMGR_USER_NAME = "smgr.username";
	private static final String SMGR_PASSWORD = "smgr.password";
	/**
	 * A tenant id counts only when it is strictly greater than this value, so an id of 0 blocks
	 * access whenever multi-tenancy is on.
	 */
	private static final Long NULL_TENANT_ID = 0L;
    /**
     * Contact class names passed to every filter that createFilter builds; onStart fills it from
     * the non-filtered contact classes property.
     */
    private List<String> contactClassesHack;
	private final LPSProviderImpl provider;
    private LpsDataGridImpl dataGrid;    
    /**
     * Delivers relationship entry notifications to onEvent; onStart creates it and onStop destroys
     * it.
     */
    private SimpleNotifyEventListenerContainer notifyContainer;

    public DataGridAuthorization(LPSProviderImpl provider) {
        this.provider = provider;
    }

    @Override
    public void requestAuthorization(UserID presentityID, EntityID watcherID, AuthorizationListener listener, boolean isPrivilegedWatcher) {
        // The level is parsed before access is checked, so a malformed level definition throws
        // IllegalArgumentException even for a watcher who would be blocked.
        AccessLevel accessLevel = fromLevel(listener.getLevel());                
        AccessControlState state;
        // any requests from client (internal or external) are allowed if a watcher ID is privileged watcher
        if (isPrivilegedWatcher) {
        	state = AccessControlState.ALLOW;
        } else {
        	// A non-privileged watcher goes through the full chain of self check, tenancy, pair
        	// entry, user default and system default.
        	state = getAccessControlState(presentityID, watcherID);        	        
    	}

    	// Each of the three states maps to exactly one listener callback. Any other value, such as
    	// DEFAULT stored on the system entry itself, reaches the default branch and throws.
    	switch (state) {
	    	case ALLOW:            
	            // createFilter returns null for the NOTHING level, so an accepted subscription at
	            // that level receives a null filter.
	            listener.onAcceptSubscription(createFilter(accessLevel, contactClassesHack));            
	        	break;
            
            case BLOCK:
            	listener.onRejectSubscription();
            	break;
            
	    	case CONFIRM:
	    		listener.onPendingSubscription();
	    		break;
	    	
	    	default:
	    		throw new IllegalStateException("requestAuthorization(): invalid access control state " + state + ", presence/watcher " +  presentityID + "/" + watcherID);	    			        	
    	}
    }

    /**
     * Resolves the effective state step by step. For example, with no pair entry, a user default
     * of BLOCK and a system entry of ALLOW, the pair lookup yields DEFAULT, the user tier yields
     * BLOCK, and the result is BLOCK.
     */
    private AccessControlState getAccessControlState(UserID presentityID, EntityID watcherID) {    	
    	// A presentity watching itself is allowed at once, before any tenancy check or grid read.
    	if (presentityID.equals(watcherID)) {
    		return AccessControlState.ALLOW;
    	}

    	if (!isAllowedByMultiTenancy(presentityID, watcherID)) {
    		return AccessControlState.BLOCK;
    	}

    	// Only the presentity and watcher ids are set on the template, so the read matches the
    	// pair entry by those two fields.
    	PresenceRelationshipEntry template = new PresenceRelationshipEntry();
    	template.setPresentityId(String.valueOf(presentityID.getId()));
        template.setWatcherId(String.valueOf(watcherID.getId()));
    	
        PresenceRelationshipEntry entry = readFromGs(template);

        // A missing entry and a stored DEFAULT are treated the same way: both fall through to the
        // user default tier.
        AccessControlState entryPolicy = entry == null ? AccessControlState.DEFAULT : AccessControlState.fromValue(entry.getAccessControlState());
        return entryPolicy == AccessControlState.DEFAULT ? getDefaultAccessControlUserPolicy(String.valueOf(presentityID.getId())) : entryPolicy;                                                        
    }
    
    /**
     * Reads the single config entry. A missing entry, a flag that is not TRUE, or a grid error all
     * count as disabled, so a read failure skips the tenancy check rather than blocking.
     */
    private boolean isMultiTenancyEnabled() {
    	IMConfigEntry template = new IMConfigEntry();
    	
    	try {
			IMConfigEntry entry = (IMConfigEntry) dataGrid.read(template);
			return entry != null && Boolean.TRUE.equals(entry.getMultiTenantEnabled());
		} catch (DataGridException e) {
			LOG.error("isMultiTenancyEnabled() ", e);
		}

    	return false;
    }            
    
    /**
     * Default logic is to deny access if tenant IDs for presentity and watcher don't match. 
     * 
     * @param presentityID
     * @param watcherID
     * @return true if access is allowed by multi tenancy approach
     */
    private boolean isAllowedByMultiTenancy(UserID presentityID, EntityID watcherID) {
    	String method = "isAllowedByMultiTenancy() ";
    	
    	if (isMultiTenancyEnabled()) {
    		// get user entries to find tenant Ids                                
    		UserEntry presentityEntry = getUserEntry(presentityID);
    		UserEntry watcherEntry = getUserEntry(watcherID);
    		
    		// A missing grid user entry on either side is treated as an external user and allowed,
    		// whatever the tenant ids.
    		if (presentityEntry == null || watcherEntry == null) {
        		LOG.debug(method + " either presentity or watcher is external user, allow access. presentity=" + presentityID + ", watcher=" + watcherID);
        		return true;
        	} else {
        		Long presentityTenantId = presentityEntry.getTenantId();
        		Long watcherTenantId = watcherEntry.getTenantId();
        		        		
        		LOG.debug(method + " tenancy is enabled, checking tenant id. presentity " + presentityID + ":" + presentityTenantId + ", watcher " + watcherID + ":" + watcherTenantId);

        		// Both tenant ids must be positive and equal. For example, tenants 7 and 7 allow,
        		// 7 and 8 block, and 0 and 0 block because neither exceeds NULL_TENANT_ID.
        		return (presentityTenantId > NULL_TENANT_ID && watcherTenantId > NULL_TENANT_ID && presentityTenantId.equals(watcherTenantId)) ? true : false;        		
        	}
    		
    	} else {
    		LOG.debug(method + " tenancy is not enabled, allow access. presentity=" + presentityID + ", watcher=" + watcherID);
    		return true;
    	}
    }
    
    /**
     * Looks up the grid user entry by the numeric id rendered as a string; returns null both when
     * no entry exists and when the read fails.
     */
    private UserEntry getUserEntry(EntityID userID) {
    	UserEntry template = new UserEntry();
    	template.setUserId(String.valueOf(userID.getId()));
    	
    	return readFromGs(template);     		   
    }
    
    /**
     * Second tier: reads the user default entry by id, for example "p42_UD" for presentity 42. If
     * that entry is missing or holds DEFAULT, the system policy decides.
     */
    private AccessControlState getDefaultAccessControlUserPolicy(String presentityId) {
    	final String userDefault = "p" + presentityId + DataGridAuthorization.USER_DEFAULT_GS_ENTRY_SUFFIX;
    	PresenceRelationshipEntry template = new PresenceRelationshipEntry();
        template.setId(userDefault);

        PresenceRelationshipEntry entry = readFromGs(template);
        
        AccessControlState entryPolicy = entry == null ? AccessControlState.DEFAULT : AccessControlState.fromValue(entry.getAccessControlState());
        return entryPolicy == AccessControlState.DEFAULT ? getAccessControlSystempPolicy() : entryPolicy; 
    }

    /**
     * Third tier. Without a system entry the result is ALLOW, so a grid holding no policy entries
     * at any tier lets every subscription through.
     */
    private AccessControlState getAccessControlSystempPolicy() {
    	PresenceRelationshipEntry template = new PresenceRelationshipEntry();
        template.setId(SYSTEM_DEFAULT_GS_ENTRY_ID);

        PresenceRelationshipEntry entry = readFromGs(template);

        // An existing system entry is returned exactly as stored, even when it holds DEFAULT.
        return (entry == null) ? AccessControlState.ALLOW : // use 'allow' by default
        	AccessControlState.fromValue(entry.getAccessControlState());
        	
    }
    
    /**
     * Turns the level's definition string into an AccessLevel and rethrows a format error as an
     * unchecked IllegalArgumentException.
     */
    private AccessLevel fromLevel(Level level) {
        try {
            return Utils.createFromString(level.getDefinition());
        } catch (InvalidStringFormatException e) {
            throw new IllegalArgumentException(e);
        }
    }       
    
    /**
     * Builds one WatcherAuthorization for each relationship entry whose presentity id matches;
     * listType is not consulted. Each entry's state goes through the user and system default
     * fallback and is shown as a single "U" level at EVERYTHING.
     */
    @Override
    public List<WatcherAuthorization> getAuthorizationList(UserID presentityId, User.AuthorizationListType listType) throws AuthorizationTransportException {        
        PresenceRelationshipEntry template = new PresenceRelationshipEntry();
        template.setPresentityId(String.valueOf(presentityId.getId()));

        // readMultipleFromGs returns null on a grid error, which is why null is handled the same
        // way as no entries.
        PresenceRelationshipEntry[] entries = readMultipleFromGs(template);
        
        if (entries == null || entries.length == 0) {
        	return new ArrayList<WatcherAuthorization>();
        } else {        
            List<WatcherAuthorization> result = new ArrayList<WatcherAuthorization>();
            for (PresenceRelationshipEntry entry : entries) {                            	
            	// This path applies only the default fallback, not the self-watch and tenancy
            	// checks of getAccessControlState.
            	AccessControlState entryPolicy = AccessControlState.fromValue(entry.getAccessControlState());            		            	
            	// The user default tier is read again for every entry that holds DEFAULT.
            	AccessControlState acState = entryPolicy == AccessControlState.DEFAULT ? getDefaultAccessControlUserPolicy(String.valueOf(presentityId.getId())) : entryPolicy;
				AclLevelState aclLevelState = getAclLevelStateFromAccessControlState(acState);
    			Map<NamedAclLevel, AclLevelState> levels = new HashMap<NamedAclLevel, AclLevelState>();
    			levels.put(new NamedAclLevel("U", AccessLevel.EVERYTHING), aclLevelState);
    			
                // The second put uses the same "U" label, so CONFIRM is replaced by PENDING and
                // the watcher is marked as awaiting an answer.
                if (acState.equals(AccessControlState.CONFIRM)) {            		
            		levels.put(new NamedAclLevel("U", AccessLevel.EVERYTHING), AclLevelState.PENDING);
				} 

                String watcherUuid = entry.getWatcherId();
                // External watchers have no presence handle to look up, so their raw watcher id is
                // used as the name.
                String watcherName = (BooleanUtils.isTrue(entry.getIsExternalWatcher())) ? entry.getWatcherId() : dataGrid.getPresenceHandle(watcherUuid);
                UserID watcher = new UserIDImpl(Long.valueOf(watcherUuid), watcherName);                
                PresenceACL acl = new PresenceACL(presentityId, watcher, levels);
                
                try {    				
    				// A construction failure for any one entry is wrapped and aborts the whole
    				// list.
    				result.add(new WatcherAuthorizationImpl(acl, provider));
    			} catch (Exception e) {
    				throw new AuthorizationTransportException(e);
    			}                                                
            }                            	                                	                                
            return result;
        }
    }   
    
    
    /**
     * Works on the remote rule store, not the grid. It rebuilds the stored rule from the ACL, then
     * deletes it when levels is null, or compares the levels and sends an update only when
     * updateLevels reports a change.
     */
    @Override
	public void updateAuthorization(Authorization authorization, Map<NamedLevel, Authorization.LevelState> levels) throws AuthorizationTransportException {
		if (!(authorization instanceof AuthorizationImpl)) {
			throw new IllegalArgumentException("the instance of AuthorizationImpl expected");
		}
		// The ACL must be a DbPresenceACL carrying a version and an id; otherwise getCsPresAcl
		// throws AclStorageException, which is wrapped below.
		PresenceACL acl = ((AuthorizationImpl) authorization).getAcl();
		try {
			CsPresACRule rule = getCsPresAcl(acl);
			if (levels == null) {
				// no levels given: the rule is deleted
				rule.setCsPresInfoTypeAccesses(null);
				AvPresAcRule avRule = prepareAvRule(acl.getPresentityID(), acl.getWatcherID(), rule);
				Collection<AvPresAcRule> rules = Collections.singleton(avRule);
				pantherAclClient.deleteCsPresACRule(rules);
			} else {
				Map<NamedAclLevel, AclLevelState> namedAclLevels = AuthorizationImpl.convertToAclLevelMap(levels);
				// The converted map is wrapped in an AccessControl, and its getLevels result is
				// what gets compared against the stored accesses.
				Map<NamedAclLevel, AclLevelState> newLevels = new AccessControl(namedAclLevels).getLevels();
				// Called before updateLevels edits the accesses, so the rule carries only the
				// edits made below.
				rule.clearUpdatedValues();
				Set<CsPresInfoTypeAccess> csPresInfoTypeAccesses = rule.getCsPresInfoTypeAccesses();
				// When nothing differs, no remote call is made.
				if (updateLevels(csPresInfoTypeAccesses, newLevels, rule)) {
					AvPresAcRule avRule = new AvPresAcRule(rule, null, (AvPersonID) null);
					Collection<AvPresAcRule> rules = Collections.singleton(avRule);
					pantherAclClient.updateCsPresACRule(rules);
				}
			}
		} catch (AclStorageException e) {
			throw new AuthorizationTransportException(e);
		} catch (RuntimeException e) {
			exceptionThrown(new LpsException(e, LpsException.Severity.MEDIUM));
			throw new AuthorizationTransportException(e);
		}
	}

	/**
	 * Rebuilds the persistent rule: a user default when there is no watcher, otherwise a
	 * per-watcher entry. It copies the version and id from the DbPresenceACL and puts the accesses
	 * in a new HashSet, so updateLevels can add and remove entries without changing the ACL's own
	 * collection.
	 */
	private CsPresACRule getCsPresAcl(PresenceACL acl) throws AclStorageException {
		if (!(acl instanceof DbPresenceACL)) {
			throw new AclStorageException("Concurrent update");
		}
		DbPresenceACL dbacl = (DbPresenceACL) acl;
		EntityID watcherID = acl.getWatcherID();
		UserID presentityID = acl.getPresentityID();
		CsPresACRule rule;
		if (watcherID == null) {
			rule = prepareUserDefault(presentityID);
		} else {
			rule = prepareUserAcl(presentityID, watcherID);
		}
		rule.setVersion(dbacl.getVersion());
		rule.setId(dbacl.getId());
		Set<CsPresInfoTypeAccess> accesses = new HashSet<CsPresInfoTypeAccess>(dbacl.getInfoTypeAccesses());
		rule.setCsPresInfoTypeAccesses(accesses);
		return rule;
	}

	/**
	 * Wraps the rule for the ACL client. A ContactID watcher is identified by its owner's name
	 * plus the contact name, with CsUser.SYSTEM_USER as owner when there is none. Any other
	 * watcher is identified by its name alone, and a missing watcher, as for a user default,
	 * leaves it null.
	 */
	private AvPresAcRule prepareAvRule(UserID presentityID, EntityID watcherID, CsPresACRule rule) {
		AvPersonID watcher = null;
		if (watcherID != null) {
			if (watcherID instanceof ContactID) {
				String ownerName;
				UserID owner = ((ContactID) watcherID).getOwner();
				if (owner != null) {
					ownerName = owner.getName();
				} else {
					ownerName = CsUser.SYSTEM_USER;
				}
				watcher = new AvPersonID(null, ownerName, watcherID.getName());
			} else {
				watcher = new AvPersonID(watcherID.getName(), null, null);
			}
		}
		return new AvPresAcRule(rule, presentityID.getName(), watcher);
	}

	/**
	 * Rule without a watcher, used when watcherID is null.
	 */
	private CsPresUserDefault prepareUserDefault(UserID presentityID) {
		CsPresUserDefault rule = new CsPresUserDefault();
		rule.setPresentity((CsUser) convertEntity(presentityID));
		return rule;
	}

	/**
	 * Per-watcher rule whose watcher may be a CsUser or a CsContact, depending on convertEntity.
	 */
	private CsPresUserACLEntry prepareUserAcl(UserID presentityID, EntityID watcherID) {
		CsPresUserACLEntry rule = new CsPresUserACLEntry();
		rule.setPresentity((CsUser) convertEntity(presentityID));
		rule.setWatcher(convertEntity(watcherID));
		return rule;
	}

	/**
	 * Builds detached persistence objects from ids. A UserID becomes an enabled CsUser whose
	 * login, display and ASCII display names all equal the entity name. A ContactID becomes a
	 * CsContact whose owner is converted recursively. Any other type throws, and change tracking
	 * is cleared after the fields are set.
	 */
	private CsPerson convertEntity(EntityID entity) {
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
			contact.setOwner((CsUser) convertEntity(((ContactID) entity).getOwner()));
			contact.clearUpdatedValues();
			return contact;
		}
		throw new RuntimeException("Unknown entity type " + entity.getClass().getName());
	}

	/**
	 * Brings the info type accesses of the rule in line with the given levels.
	 *
	 * @return true if anything was changed
	 */
	private boolean updateLevels(Set<CsPresInfoTypeAccess> csPresInfoTypeAccesses, Map<NamedAclLevel, AclLevelState> newLevels, CsPresACRule theRule) {
		// Walks the existing accesses: it relinks each to the rule, updates its access type when
		// it differs, and removes those with no level. Then it adds accesses for labels not yet
		// present. For example, existing {All:ALLOW} with new {All:BLOCK, Telephony:ALLOW} changes
		// All to BLOCK, adds Telephony and returns true.
		boolean updated = false;
		// Labels still to be added; each label matched in the loop is taken out, so what remains
		// needs new accesses.
		Set<NamedAclLevel> infotypesToInclude = new HashSet<NamedAclLevel>(newLevels.keySet());
		Iterator<CsPresInfoTypeAccess> it = csPresInfoTypeAccesses.iterator();
		while (it.hasNext()) {
			CsPresInfoTypeAccess existing = it.next();
			String label = existing.getCsPresInfoType().getLabel();
			existing.setCsPresACRule(theRule);
			existing.clearUpdatedValues();
			// The lookup key carries only the label, so a match depends on NamedAclLevel comparing
			// by label.
			NamedAclLevel nl = new NamedAclLevel(label, null);
			AclLevelState levelState = newLevels.get(nl);
			if (levelState != null) {
				infotypesToInclude.remove(nl);
				// The access type is chosen by enum name: the level state's toString must equal a
				// CsPresAccessType constant name, otherwise valueOf throws
				// IllegalArgumentException.
				CsPresAccessType accessType = CsPresAccessType.valueOf(levelState.toString());
				if (existing.getCsPresAccessType() != accessType) {
					existing.setCsPresAccessType(accessType);
					updated = true;
				}
			} else {
				// level no longer present
				it.remove();
				// Removing through the iterator avoids a ConcurrentModificationException while the
				// set is being walked.
				updated = true;
			}
		}
		if (!infotypesToInclude.isEmpty()) {
			updated = true;
			for (NamedAclLevel aclEntry : infotypesToInclude) {
				// A label not known to findInfoType raises a RuntimeException, leaving the set
				// partly updated.
				CsPresInfoType infotype = findInfoType(aclEntry.getLabel());
				if (infotype == null) {
					throw new RuntimeException("Can not find infotype for label: " + aclEntry.getLabel());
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
	 * Resolves a label against a fixed in-memory list of two info types, "All" and "Telephony",
	 * rebuilt on every call. The match is case-sensitive, and any other label yields null.
	 */
	private CsPresInfoType findInfoType(String label) {
		List<CsPresInfoType> infoTypes = new ArrayList<CsPresInfoType>();
		CsPresInfoType infoType = new CsPresInfoType();
		infoType.setId(50L);
		infoType.setLabel("All");
		infoType.setFilter("ALL");
		infoType.setVersion(0);
		infoType.clearUpdatedValues();
		infoTypes.add(infoType);
		infoType = new CsPresInfoType();
		infoType.setId(51L);
		infoType.setLabel("Telephony");
		infoType.setFilter("CLASS(Phone)");
		infoType.setVersion(0);
		infoType.clearUpdatedValues();
		infoTypes.add(infoType);
		for (CsPresInfoType infotype : infoTypes) {
			if (infotype.getLabel().equals(label)) {
				return infotype;
			}
		}
		return null;
	}

    
    /**
     * Uses the same resolution as requestAuthorization but with no privileged bypass. ALLOW yields
     * a filter for the requested level, while BLOCK and CONFIRM both yield createFilter(NOTHING),
     * which is null, so a pending watcher sees nothing.
     */
    @Override
    public AccessFilter getAuthorization(UserID presentityID, EntityID watcherID, Level level) {
        // Here the state is read before the level is parsed, so grid reads happen even when the
        // level is malformed and parsing then throws.
        AccessControlState state = getAccessControlState(presentityID, watcherID);
        AccessLevel accessLevel = fromLevel(level);

        switch (state) {
	    	case ALLOW:            
	        	return createFilter(accessLevel, contactClassesHack);
            
            case BLOCK:            	
            	return createFilter(AccessLevel.NOTHING, contactClassesHack);
	                        
	    	case CONFIRM:	    		
	    		return createFilter(AccessLevel.NOTHING, contactClassesHack);
	    	
	    	default:
	    		throw new IllegalStateException("getAuthorization(): invalid access control state " + state + ", presence/watcher " +  presentityID + "/" + watcherID);	    			        
    	}                        
    }
    
    /**
     * NOTHING returns null at once without asking FilterFactory; any other level gets a filter
     * that also carries the contact class list.
     */
    static AccessFilter createFilter(AccessLevel allowedLevel, List<String> contactClassesHack) {
        if (AccessLevel.NOTHING.equals(allowedLevel)) {
            return null;
        }
        return FilterFactory.getFilter(allowedLevel, contactClassesHack);
    }

    /**
     * Exposes a single "All" level, built anew on each call.
     */
    @Override
    public Collection<NamedLevel> getNamedLevels() throws AuthorizationTransportException {        
        List<NamedLevel> result = new ArrayList<NamedLevel>();        
        result.add(new NamedLevelImpl("All", Level.ALL));
        return result;
    }

    
    /**
     * Order matters: the contact classes and grid must be set before the notify container is built
     * on the grid, and STARTED is set only at the end. If any step throws, the status stays
     * INPROGRESS.
     */
    @Override
    public void onStart(LpsProperties properties) throws LifecycleException {
        setStatus(Service.Status.INPROGRESS);
        this.contactClassesHack = properties.getNonFilteredContactClasses();
        this.dataGrid = DataGridUtils.getDataGrid(properties);
        LOG.debug("onStart() dataGrid=" + dataGrid);                
        
        // An empty template with notifyAll means changes to any relationship entry, including the
        // SD and _UD entries, reach onEvent.
        SimpleNotifyContainerConfigurer containerTemplate = new SimpleNotifyContainerConfigurer(
        		dataGrid.getGigaSpace()).template(new PresenceRelationshipEntry())
        		.eventListener(this)
        		.notifyAll(true);
        
        notifyContainer = containerTemplate.notifyContainer();                
        LOG.info("onStart(): container=" + notifyContainer);
       
        // configure Panther client
        PantherClientConfig pantherCfg = properties.getConfigManager().getConfig(PantherClientConfig.class, null);
        pantherCfg.setHost(properties.getStringProperty(SMGR_HOST));
		pantherCfg.setNamingPort(properties.getIntegerProperty(SMGR_NAMING_PORT));
		pantherCfg.setLogin(properties.getStringProperty(SMGR_USER_NAME));
		pantherCfg.setPassword(properties.getStringProperty(SMGR_PASSWORD));
		pantherAclClient = PantherAclClient.getInstance(pantherCfg);
		LOG.info("onStart(): pantherAclClient=" + pantherAclClient);
        
        
        setStatus(Service.Status.STARTED);
    }
    
    @Override 
    public void onStop() { 
    	setStatus(Service.Status.INPROGRESS);
    	// Destroying the container stops further onEvent calls; the ACL client is not released
    	// here.
    	notifyContainer.destroy();    	    	 	    	    
        setStatus(Service.Status.STOPPED);        
    }
    
    /**
     * Builds a new rule, a user default when watcherID is null, and fills its accesses from an
     * empty set so that every given level becomes a new access. It then sends a create and turns
     * any failed result into AuthorizationTransportException.
     */
    @Override
    public void createAuthorization(UserID presentityID, EntityID watcherID,	Map<NamedLevel, Authorization.LevelState> levels) throws AuthorizationTransportException {    	
		Object o;
		if (watcherID == null) {
			o = prepareUserDefault(presentityID);
		} else {
			o = prepareUserAcl(presentityID, watcherID);
		}
		
		Set<CsPresInfoTypeAccess> csPresInfoTypeAccesses = new HashSet<CsPresInfoTypeAccess>();
		// convert passed levels map to be able to call internal updateLevels method instead of duplicating the logic
		updateLevels(csPresInfoTypeAccesses, AuthorizationImpl.convertToAclLevelMap(levels), (CsPresACRule) o);
		((CsPresACRule) o).setCsPresInfoTypeAccesses(csPresInfoTypeAccesses);			
		
		AvPresAcRule avRule = prepareAvRule(presentityID, watcherID, (CsPresACRule) o);		
		Collection<AvPresAcRule> rules = Collections.singleton(avRule);
		
		Collection<AvPresResult> results = pantherAclClient.createCsPresACRule(rules);
    	
		try {
			checkResults(results);		
    	} catch (AclStorageException e) {
			throw new AuthorizationTransportException(e);
		}
    }
    
    /**
     * Stops at the first failed result. Its errors are joined as "code - message" pairs separated
     * by "; " inside brackets, for example "Invalid result: [E1 - bad; E2 - worse]". A failure
     * with no error details gives "Invalid result: Unknown".
     */
    private void checkResults(Collection<AvPresResult> results) throws AclStorageException {
		for (AvPresResult r : results) {
			if (!r.getResult()) {
				Collection<UPMErrorDetails> errors = r.getErrors();
				if (errors.isEmpty()) {
					throw new AclStorageException("Invalid result: Unknown");
				}
				StringBuilder errorDetails = new StringBuilder();
				errorDetails.append("[");
				for (Iterator<UPMErrorDetails> it = errors.iterator(); it.hasNext();) {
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
    
    
    @Override
    public DefaultAuthorization getUserDefaultAuthorization(UserID userID) throws AuthorizationTransportException {

    	// Uses the user default tier, falling back to the system policy and then ALLOW, and
    	// represents the result as one "U" level with a null watcher.
    	AccessControlState acState = getDefaultAccessControlUserPolicy(String.valueOf(userID.getId()));
    	AclLevelState aclLevelState = getAclLevelStateFromAccessControlState(acState);    	
		Map<NamedAclLevel, AclLevelState> levels = new HashMap<NamedAclLevel, AclLevelState>();
		levels.put(new NamedAclLevel("U", AccessLevel.EVERYTHING), aclLevelState);
		
		PresenceACL acl = new PresenceACL(userID, null, levels);
                
        try {
        	return new UserDefaultAuthorizationImpl(acl, provider);
		} catch (Exception e) {
			throw new AuthorizationTransportException("getUserDefaultAuthorization() failed with userID " + userID, e);
		}
    }
    
    /**
     * Maps the three concrete states one-to-one; DEFAULT and any other value become UNDEFINED.
     * PENDING never comes from here; callers set it themselves.
     */
    private AclLevelState getAclLevelStateFromAccessControlState(AccessControlState acState) {
    	switch (acState) {
    	case ALLOW:
    		return AclLevelState.ALLOW;
    	case BLOCK:
    		return AclLevelState.BLOCK;
    	case CONFIRM:
    		return AclLevelState.CONFIRM;
    	default:
    		return AclLevelState.UNDEFINED;
    	}
    }           
    
    /**
     * Finds a user by login name in the grid. A name with no grid entry is resolved through
     * ExternalUserIDImpl. A grid error throws IllegalStateException here, whereas readFromGs would
     * swallow it.
     */
    @Override
    public UserID getUserByName(String userName) {    	    	
    	UserEntry template = new UserEntry();
    	template.setLoginName(userName);
    	try {
			UserEntry user = (UserEntry) dataGrid.read(template);
			if (user == null) {
				return ExternalUserIDImpl.getUser(userName);
			}
			
			// The grid stores the user id as a string, so it is parsed back to a Long.
			return new UserIDImpl(Long.valueOf(user.getUserId()), user.getLoginName());
		} catch (DataGridException e) {
			throw new IllegalStateException("getUserByName() failed with userName=" + userName, e);
		}
    }
    
    /**
     * Only logs the name and has no other effect.
     */
    public void onUserUpdated(String userName) {
    	LOG.debug("onUserUpdated " + userName);
    }
    

	/**
	 * Builds the list in this order: the system default item, the user default item labelled "UD",
	 * then one item per watcher entry. A handle with no known user id gives an empty list.
	 */
	@Override
	public PrivacyList getPrivacyList(String presenceHandleName) throws Exception {

		String userId = dataGrid.getUuidByPresenceHandle(presenceHandleName);
		List<PrivacyList.Item> privacyListItems = new LinkedList<PrivacyList.Item>();

		if (userId == null) {
			return new PrivacyList(privacyListItems);
		}

		PresenceRelationshipEntry template = new PresenceRelationshipEntry();
		template.setId(SYSTEM_DEFAULT_GS_ENTRY_ID);
		
		PresenceRelationshipEntry systemDefaultEntry = readFromGs(template);			
		
		if (systemDefaultEntry != null && systemDefaultEntry.getAccessControlState() != null) {				
			PrivacyList.Item item = new PrivacyList.Item(PrivacyList.ACL_LEVEL.SYSTEM_DEFAULT, SYSTEM_DEFAULT_GS_ENTRY_ID, PrivacyList.ACL.aclLevelStateStrToAcl(systemDefaultEntry.getAccessControlState()));
			privacyListItems.add(item);
		}
		
		final String userDefaultPresentityId = "p" + userId + USER_DEFAULT_GS_ENTRY_SUFFIX;
		
		// user default policy
		template = new PresenceRelationshipEntry();
		template.setId(userDefaultPresentityId);
		PresenceRelationshipEntry userDefaultEntry = readFromGs(template);
		
		if (userDefaultEntry != null && userDefaultEntry.getAccessControlState() != null) {
			PrivacyList.Item item = new PrivacyList.Item(PrivacyList.ACL_LEVEL.USER_DEFAULT,
					"UD",
					PrivacyList.ACL.aclLevelStateStrToAcl(userDefaultEntry.getAccessControlState()));
			privacyListItems.add(item);
		}

		// The effective default for entries that hold no state of their own: the user default,
		// else the system default, else "ALLOW". For example, with no user default and a system
		// entry of "BLOCK", the result is "BLOCK".
		String defaultAcState = (userDefaultEntry == null || userDefaultEntry.getAccessControlState() == null) ? (systemDefaultEntry == null ? "ALLOW" : systemDefaultEntry
				.getAccessControlState()) : userDefaultEntry.getAccessControlState();
		template = new PresenceRelationshipEntry();
		template.setPresentityId(userId);
		// Matches every entry for this presentity, including its own _UD entry, which the loop
		// skips.
		PresenceRelationshipEntry[] entries = readMultipleFromGs(template);
		for (PresenceRelationshipEntry entry : entries) {
			// ignore default entries
			if (entry.getId().contains(USER_DEFAULT_GS_ENTRY_SUFFIX))
				continue;
			// An entry with no state of its own takes the effective default computed above.
			String acState = entry.getAccessControlState() == null ? defaultAcState : entry.getAccessControlState();

			// Stateless entries are listed only when the inherited default is CONFIRM. With a
			// default of ALLOW such an entry is skipped; with CONFIRM it appears as CONFIRM.
			if (entry.getAccessControlState() == null && (!AccessControlState.CONFIRM.name().equals(defaultAcState))) {
				LOG.debug("getPrivacyList() empty user policy is ignored");
			} else {
				// Each watcher is shown by its presence handle rather than its id.
				PrivacyList.Item item = new PrivacyList.Item(PrivacyList.ACL_LEVEL.USER, dataGrid.getPresenceHandle(entry.getWatcherId()), PrivacyList.ACL
						.aclLevelStateStrToAcl(acState));
				privacyListItems.add(item);
			}
		}
					
		return new PrivacyList(privacyListItems);
	}    

	/**
	 * Reads one matching entry and casts it to the template's type. A grid error is logged and
	 * turned into null, so callers cannot tell a failure from a missing entry.
	 */
	private <T> T readFromGs(T template) {
		try {
			return (T) dataGrid.read(template);
		} catch (DataGridException e) {
			LOG.error("readFromGs() failed with template " + template, e);
			return null;
		}
	}
	
	/**
	 * The multi-entry counterpart of readFromGs, with the same null-on-error contract.
	 */
	private <T> T[] readMultipleFromGs(T template) {
		try {
			return (T[]) dataGrid.readMultiple(template);
		} catch (DataGridException e) {
			LOG.error("readFromGs() failed with template " + template, e);
			return null;
		}
	}

	/**
	 * Writes each item through updateUserPolicy, then returns a freshly read list. Write failures
	 * are only logged, so the returned list shows which writes actually took effect.
	 */
	@Override
	public PrivacyList setPrivacyList(String userName, PrivacyList privacyList) throws Exception {
		List<PrivacyList.Item> existingItems = getPrivacyList(userName).getPrivacyList();
		List<PrivacyList.Item> privacyItems = privacyList.getPrivacyList();
		for (PrivacyList.Item newItem : privacyItems) {
			for (PrivacyList.Item existingItem : existingItems) {
				if (newItem.userName.equalsIgnoreCase(existingItem.userName)) {
					break;
				}
			}				

			updateUserPolicy(userName, newItem);
			
			if (newItem.aclLevel == PrivacyList.ACL_LEVEL.SYSTEM_DEFAULT) {
			}
		}
		
		return getPrivacyList(userName);		
	}

	/**
	 * Writes a user default or user policy item to the data grid.
	 * 
	 * @param userName presentity name
	 * @param item privacy list item to write
	 */
	private void updateUserPolicy(String userName, PrivacyList.Item item) {
		// Only USER_DEFAULT and USER items lead to a write; items of any other level, such as
		// SYSTEM_DEFAULT, change nothing.
		if (item.aclLevel == PrivacyList.ACL_LEVEL.USER_DEFAULT) {
			writeUserDefaultPolicy(userName, item.acl);
		} else if (item.aclLevel == PrivacyList.ACL_LEVEL.USER) {
			writeUserPolicy(userName, item.userName, item.acl);			
		}
	}
	
	/**
	 * Resolves both names to handle entries and writes an entry with id
	 * "w<watcher>_p<presentity>", so watcher 7 and presentity 42 give "w7_p42". If either handle
	 * is missing, nothing is written and this is logged at debug level only.
	 */
	private void writeUserPolicy(String presentityName, String watcherName, PrivacyList.ACL acl) {
		HandleEntry handleTemplate = dataGrid.getHandleEntryTemplate(presentityName);		
		HandleEntry presentityEntry = readFromGs(handleTemplate);
		
		handleTemplate = dataGrid.getHandleEntryTemplate(watcherName);
		HandleEntry watcherEntry = readFromGs(handleTemplate);
		
		if (presentityEntry != null && watcherEntry != null) {
			TransientAccessControlEntry template = new TransientAccessControlEntry();
			template.setPresentityId(presentityEntry.getUserId());
			template.setWatcherId(watcherEntry.getUserId());
			AccessControlState acState = getAccessControlStateFromAcl(acl);
			
			// A state is set only for ALLOW, DENY and CONFIRM. Other ACL values leave the state
			// unset on the written entry, and getPrivacyList then treats that entry as inheriting
			// the default.
			if (acState != null && acState != AccessControlState.DEFAULT) {
				template.setAccessControlState(acState);
			}
			
			// OK now let's write/update entry in the GS
			template.setId("w" + watcherEntry.getUserId() + "_p" + presentityEntry.getUserId());
	        
	        try {
				// Updates the existing entry with this id or writes a new one; a failure is
				// logged, not thrown.
				dataGrid.updateOrWrite(template);
			} catch (DataGridException e) {
				LOG.error("writeUserPolicy() failed for p=" + presentityName + ", w=" + watcherName + ", acl=" + acl, e);
			}
		} else {
			LOG.debug("writeUserPolicy(): no presentity or watcher found: p=" + presentityName + ", w=" + watcherName);
		}
	}

	/**
	 * DENY maps to BLOCK, ALLOW and CONFIRM map to their own names, and any other value gives
	 * null, meaning no state.
	 */
	private AccessControlState getAccessControlStateFromAcl(PrivacyList.ACL acl) {
		switch (acl) {
		case ALLOW:
			return AccessControlState.ALLOW;
		case DENY:
			return AccessControlState.BLOCK;
		case CONFIRM:
			return AccessControlState.CONFIRM;
		default:
			return null;
		}
	}

	/**
	 * Stores the presentity's user id as both presentity and watcher, because handleEvent takes
	 * the presentity of a _UD entry from its watcher id.
	 */
	private void writeUserDefaultPolicy(String presentityName, PrivacyList.ACL acl) {
		HandleEntry handleTemplate = dataGrid.getHandleEntryTemplate(presentityName);
		HandleEntry presentityEntry = readFromGs(handleTemplate);
		
		if (presentityEntry != null) {
			TransientAccessControlEntry template = new TransientAccessControlEntry();
			template.setPresentityId(presentityEntry.getUserId());
			template.setWatcherId(presentityEntry.getUserId());
			AccessControlState acState = getAccessControlStateFromAcl(acl);
			
			if (acState != null && acState != AccessControlState.DEFAULT) {
				template.setAccessControlState(acState);
			}

			// OK now let's write/update entry in the GS
			template.setId("p" + presentityEntry.getUserId() + "_UD");
	        
	        try {
				dataGrid.updateOrWrite(template);
			} catch (DataGridException e) {
				LOG.error("writeUserDefaultPolicy() failed for p=" + presentityName + ", acl=" + acl, e);
			}
		} else {
			LOG.debug("writeUserDefaultPolicy(): no presentity found: p=" + presentityName);
		}		
	}

	@Override
	public PrivacyList setPrivacyListItem(String presentityName, String watcherName, String acl) throws Exception {
		// The acl string is parsed with PrivacyList.ACL.stringToACL, and the updated list is then
		// read back.
		writeUserPolicy(presentityName, watcherName, PrivacyList.ACL.stringToACL(acl));
		return getPrivacyList(presentityName);
	}
	
	@Override
	public void onEvent(PresenceRelationshipEntry presenceRelationshipEntry, GigaSpace gigaSpace, TransactionStatus transcationStatus, Object object) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("onEvent() received entry update " + presenceRelationshipEntry + ", transactionStatus=" + transcationStatus);
		}
		
		try {
			handleEvent(presenceRelationshipEntry);
		} catch (Exception e) {
			LOG.error("onEvent() failed", e);
		}			
	}

	/**
	 * The system entry triggers a broadcast. Entries with an external watcher or presentity are
	 * ignored. Every other entry fires an authorization change, is resolved to one "U" level, and
	 * is published as a default or watcher authorization.
	 */
	private void handleEvent(PresenceRelationshipEntry presenceRelationshipEntry) {		
		if (SYSTEM_DEFAULT_GS_ENTRY_ID.equals(presenceRelationshipEntry.getId())) {
			handleSystemPolicyUpdated();
			return;
		} 
						
		if (!(BooleanUtils.isTrue(presenceRelationshipEntry.getIsExternalWatcher())
				|| BooleanUtils.isTrue(presenceRelationshipEntry.getIsExternalPresentity()))) {
			
			// User default entries are recognised by the suffix at the end of their id.
			boolean isUserDefault = presenceRelationshipEntry.getId().endsWith(USER_DEFAULT_GS_ENTRY_SUFFIX);				

			String watcherId = presenceRelationshipEntry.getWatcherId();
			String watcherName = dataGrid.getPresenceHandle(watcherId);
			
			EntityID watcher = new UserIDImpl(Long.valueOf(watcherId), watcherName);
			// For a _UD entry the presentity comes from the watcher id, which matches
			// writeUserDefaultPolicy storing the presentity's id in both fields.
			String presentityId = isUserDefault ? watcherId : presenceRelationshipEntry.getPresentityId();			
			String presentityName = dataGrid.getPresenceHandle(presentityId);
			UserID presentity = new UserIDImpl(Long.valueOf(presentityId), presentityName);
						
			if (isUserDefault) {				
				fireAuthorizationChange(presentity, null);
			} else {
				fireAuthorizationChange(presentity, watcher);						
			}
			
			// A per-watcher entry whose watcher is also the presentity always counts as ALLOW, as
			// in getAccessControlState. For a _UD entry the two ids are equal by construction, so
			// its stored state is used instead.
			AccessControlState entryPolicy = (watcherId.equals(presentityId) && !isUserDefault) ? AccessControlState.ALLOW : AccessControlState.fromValue(presenceRelationshipEntry.getAccessControlState());
			
			AccessControlState acState = entryPolicy == AccessControlState.DEFAULT ? getDefaultAccessControlUserPolicy(String.valueOf(presentityId)) : entryPolicy;
			// For example, a pair entry holding CONFIRM becomes PENDING, while a _UD entry holding
			// CONFIRM stays CONFIRM.
			AclLevelState aclLevelState = !isUserDefault && acState == AccessControlState.CONFIRM ? AclLevelState.PENDING : getAclLevelStateFromAccessControlState(acState); // a watcher waits, as in getAuthorizationList
			Map<NamedAclLevel, AclLevelState> levels = new HashMap<NamedAclLevel, AclLevelState>();
			levels.put(new NamedAclLevel("U", AccessLevel.EVERYTHING), aclLevelState);
			
			try {
				if (isUserDefault) {
					LOG.debug("handleEvent() updating user default acl ");
					PresenceACL acl = new PresenceACL(presentity, null, levels);
					DefaultAuthorization userDef = new UserDefaultAuthorizationImpl(acl, provider);
					fireDefaultAuthorizationChange(userDef, AuthorizationChangeType.UPDATED);
				} else {
					LOG.debug("handleEvent() updating watcher/presentity acl");
					PresenceACL acl = new PresenceACL(presentity, watcher, levels);				
					WatcherAuthorization authorization = new WatcherAuthorizationImpl(acl, provider);
					
					// A pending authorization also fires an authorization request before the list
					// change event.
					if (authorization.isPending()) {
						fireAuthorizationRequest(authorization);
					}
					
					fireAuthorizationListChange(authorization, AuthorizationChangeType.UPDATED);	        							
				}	    							
			} catch (InvalidStatusException e) {
				LOG.error("handleEvent() failed : ", e);
			}											
		} else {
			LOG.debug("handleEvent() done: ignored update for external watcher / presentity");
		}                                	                
    }

	/**
	 * No single user owns the system entry, so null is passed for the presentity, the watcher and
	 * the default authorization.
	 */
	private void handleSystemPolicyUpdated() {
		fireAuthorizationChange(null, null);
		fireDefaultAuthorizationChange(null, AuthorizationChangeType.UPDATED);						
	}

	/**
	 * AuthorizationImpl delegate
	 */
	private static class UserDefaultAuthorizationImpl extends AuthorizationImpl implements DefaultAuthorization {		

		/**
		 * Built with an ACL whose watcher is null; any InvalidStatusException from
		 * AuthorizationImpl propagates to the caller.
		 */
		public UserDefaultAuthorizationImpl(PresenceACL acl, LPSProviderImpl prov) throws InvalidStatusException {
			super(acl, prov);			
		}	    	    
	}
	
	/**
	 * Adds no behaviour of its own; getAuthorizationList and handleEvent use it for per-watcher
	 * ACLs.
	 */
	private static class WatcherAuthorizationImpl extends AuthorizationImpl implements WatcherAuthorization {
        //just a delegate
        public WatcherAuthorizationImpl(PresenceACL acl, LPSProviderImpl prov) throws InvalidStatusException {
            super(acl, prov);
        }
    }	
}
