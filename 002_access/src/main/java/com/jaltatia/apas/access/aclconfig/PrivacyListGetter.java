/*
 * Loads privacy lists from the database and turns each row into a PrivacyList item.
 * getSystemDefault and getPrivacyList run a PrivacyListQuery through the JDBC wrapper created in
 * the constructor. Both pass every row through getPrivacyListItem, which maps the level code and
 * acl text and converts user names via the DomainConverter. When multi-tenancy is on,
 * getPrivacyList keeps a named rule only when the watcher and the named user share a positive
 * tenant id. It deletes the other rules through the PrivacyListSetter, so reading a list can
 * change stored data.
 */
package com.jaltatia.apas.access.aclconfig;

import com.jaltatia.apas.access.api.AclStorage;
import com.jaltatia.apas.access.tenancy.TenancyDatabase;
import com.jaltatia.apas.dbfactory.DBFactory;
import com.jaltatia.apas.domainconverter.DomainConverter;
import com.jaltatia.apas.jdbc.JDBCWrapper;
import com.jaltatia.apas.logging.log.Log;

import java.util.LinkedList;
import java.util.List;

public class PrivacyListGetter {
	private static final Log LOG_DEBUG = Log.getDebugLogger(
		"com.jaltatia.presence.server", "AuthzManager",
		PrivacyListGetter.class);
	
	/**
	 * Created once per getter from the DBFactory and handed to the TenancyDatabase, so queries and
	 * tenant lookups go through the same wrapper.
	 */
	private final JDBCWrapper jdbc;
	private final DomainConverter domainConverter;
    private final TenancyDatabase tenancyDataBase;
	private final PrivacyListSetter privacyListSetter;
	private AclStorage aclStorage;
	
	/**
	 * Inject the AclStorage into the PrivacyListGetter after instantizing the PrivacyListGetter. 
	 * 
	 * @param aclStorage
	 */
	public void setAclStorage(AclStorage aclStorage) {
	    this.aclStorage = aclStorage;
	}
	
	public PrivacyListGetter(DBFactory dbFactory,
			DomainConverter domainConverter,
			PrivacyListSetter privacyListSetter) {

		LOG_DEBUG
				.finer("PrivacyListGetter");
		jdbc = dbFactory.create("com.jaltatia.presence.server",
				"AclStorage");

		this.domainConverter = domainConverter;
        tenancyDataBase = new TenancyDatabase(jdbc);
		
		this.privacyListSetter = privacyListSetter;
	}

	/**
	 * Returns the acl of the first row that getPrivacyListItem can convert, and throws when none
	 * can. That acl is null if the row's acl text is not ALLOW, BLOCK, CONFIRM or PENDING.
	 */
	public   PrivacyList.ACL getSystemDefault() throws Exception {
		LOG_DEBUG
			.finer("PrivacyListGetter.getSystemDefault()");
		PrivacyListQuery sqlQuery = new PrivacyListQuery(null, false);
		List<PrivacyListQueryResultSet> resultSets = jdbc.queryForList(sqlQuery);
		for (PrivacyListQueryResultSet rs : resultSets) {		
			LOG_DEBUG
				.finer("PrivacyListGetter: " + rs);
			PrivacyList.Item item = getPrivacyListItem(rs);
			if (item != null) {
				return item.acl;
			}
		}
		throw new Exception("Error: Failed to retrieve system default ");		
	}
		
	/**
	 * The converted name drives the query and the tenant lookups, while the name as given goes to
	 * deleteUserACL and the error message.
	 */
	public PrivacyList getPrivacyList(String userName) throws Exception {

		LOG_DEBUG.finer("PrivacyListGetter.getPrivacyList(" + userName + ")");
     	String upmUserName = domainConverter.convertToPanther(userName);
		LOG_DEBUG.finer("PrivacyListGetter.getPrivacyList.upmUserName: " + upmUserName);
		PrivacyListQuery sqlQuery = new PrivacyListQuery(upmUserName, domainConverter.isFederatedSystem());
		List<PrivacyListQueryResultSet> resultSets = jdbc.queryForList(sqlQuery);

		List<PrivacyList.Item>privacyListItems = new LinkedList<PrivacyList.Item>();
		boolean isTenancyEnabled = tenancyDataBase.isMultiTenancyEnabled();
		
		for (PrivacyListQueryResultSet rs : resultSets) {		
	      	LOG_DEBUG.finer("PrivacyListGetter: " + rs);
			PrivacyList.Item item = getPrivacyListItem(rs);
			if (item != null) {
			
				// Default rules, which have an empty name, are kept without a tenant check, and so
				// are all rules when multi-tenancy is off.
				if (!privacyListItemHasUserName(item) || !isTenancyEnabled) {
					privacyListItems.add(item);
				} else {
					// userName is part of privacy list item
					// multi-tenancy supported
					// check for same tenant
					int watcherTenant = tenancyDataBase.getTenantId(upmUserName);
					String presentity = domainConverter.convertToPanther(item.userName);
					int presentityTenant = tenancyDataBase.getTenantId(presentity);
					
					// Both ids must match and be positive. Example: watcher tenant 3 with
					// named-user tenant 3 keeps the rule, while 3 with 5, or 0 with 0, deletes it.
					if (watcherTenant == presentityTenant && presentityTenant > 0 && watcherTenant > 0) {
						LOG_DEBUG.fine("Presentity: " + presentity + " tenantId: " + presentityTenant
								+ " and watcher: " + upmUserName + " tenant ID:" + watcherTenant
								+ " passed the tenancy check (same tenant)");
						privacyListItems.add(item);
					} else {
						// The rule is left out of the result and deleted from storage, so later
						// reads no longer return it.
						LOG_DEBUG.fine("Blocking " + upmUserName + " tenant ID:" + watcherTenant
								+ " and " + presentity + " tenantId: " + presentityTenant
								+ " due to being in different tenants");
						
						// remove non-matching rule
						privacyListSetter.deleteUserACL(userName, item.userName);
					}
				}
			}
		}

		PrivacyList privacyList = new PrivacyList(privacyListItems);
		if (privacyList.isValid()) { 
			return privacyList;
		}
		throw new Exception("Error: Failed to retrieve valid PL for user: " + userName + " PL: " + privacyList);		
	}
	
	/**
	 * 
	 * @param item
	 * @return true if the userName field exists so not a system or user default
	 */
	private boolean privacyListItemHasUserName(PrivacyList.Item item) {
	    // Null and empty names both count as no name.
	    return item.userName != null && !(item.userName.equals(""));
	}

	/**
	 * Returns null after logging for a level code other than U, UD or SD, and for a USER row
	 * without a user name; callers then skip that row. The acl in a returned item may be null when
	 * the acl text is unknown. UD and SD rows always get an empty name, whatever the row holds.
	 */
	private PrivacyList.Item getPrivacyListItem(
			PrivacyListQueryResultSet privacyListQueryResultSet) throws Exception {
	    
		PrivacyList.ACL_LEVEL aclLevel;
		String aclLevelStr = privacyListQueryResultSet.aclLevel;
		if (aclLevelStr.equals("U")) {
			aclLevel = PrivacyList.ACL_LEVEL.USER;
		} else if (aclLevelStr.equals("UD")) {
			aclLevel = PrivacyList.ACL_LEVEL.USER_DEFAULT;
		} else if (aclLevelStr.equals("SD")) {
			aclLevel = PrivacyList.ACL_LEVEL.SYSTEM_DEFAULT;
		} else {
			LOG_DEBUG
		    	.finer("ERROR: unsupported ACL level: " + aclLevelStr);
			return null;
		}
		
		String aclStr = privacyListQueryResultSet.acl;
		// note: ACL db level state converted from gui level state
		PrivacyList.ACL acl = PrivacyList.ACL.aclLevelStateStrToAcl(aclStr);
		if (aclLevel != PrivacyList.ACL_LEVEL.USER_DEFAULT 
			&& aclLevel != PrivacyList.ACL_LEVEL.SYSTEM_DEFAULT) {
			
			// This is normal PrivacyList case for a user ACL
			String user = privacyListQueryResultSet.userName;

	        if (user == null || user.length() == 0) {
	            LOG_DEBUG
	                .finer("ERROR: Unsupported ACL Entry, USER_DEFAULT ACL with a empty username: " +                        
	                        privacyListQueryResultSet);
	            return null;
	        }
	        
	        // External users of a federated system keep their stored name unconverted.
	        if (domainConverter.isFederatedSystem() && domainConverter.isExternalUser(user)) {
	        	LOG_DEBUG.finest("PrivacyList for external watcher " + privacyListQueryResultSet.userName);	        	
	        	return new PrivacyList.Item(aclLevel, user, acl);
	        }
	        
     		String ipsUserName = domainConverter.convertToIPS(privacyListQueryResultSet.userName);
     		// When conversion gives null, the stored name is kept so the rule is not dropped.
     		if (ipsUserName == null) {
     			LOG_DEBUG
		    		.warn("Unknown user "+ privacyListQueryResultSet.userName);
     			ipsUserName = privacyListQueryResultSet.userName;
     		}		  
     		
    		return new PrivacyList.Item(aclLevel, ipsUserName, acl);
		}
		
		//
		// We get here when it's a UD or SD.
		//
		return new PrivacyList.Item(aclLevel, "", acl);		
	}
}
