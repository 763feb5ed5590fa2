package com.jaltatia.apas.domainconverter;

import com.jaltatia.apas.dbfactory.DBFactory;
import com.jaltatia.apas.domainconverter.dataaccess.DomainConverterDataAccess;
import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.logging.util.LogUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Caches login name and ps handle both ways, plus login name to SIP handle, filling entries lazily
 * from the database. Misses are not cached, so an unknown name goes to the database on every call.
 * The federation state is static and shared by all instances.
 */
public class PresenceHandleMapper implements DomainConverter {

	public static final String CROSS_DOMAIN_COMMUNICATION_VAR = "CROSS_DOMAIN_COMMUNICATION";
	
	private static final Log operLog = Log.getOperationalLogger("com.jaltatia.presence.server","DomainConverter");
	private final Log debugLog = Log.getDebugLogger("com.jaltatia.presence.server","DomainConverter",getClass());

    /**
     * Static, so each new mapper replaces the data access that the static federation check uses.
     * close on any instance closes this shared object.
     */
    private static DomainConverterDataAccess dataAccess;
    private final Map<String, String> getLoginNameByPSHandleMap    = new ConcurrentHashMap<String, String>();
    private final Map<String, String> getPSHandleByLoginNameMap    = new ConcurrentHashMap<String, String>();
    private final Map<String, String> getSIPHandleByLoginNameMap    = new ConcurrentHashMap<String, String>();
    /**
     * Replaced wholesale by setExternalDomains. Lookups are exact and case-sensitive.
     */
    private static Set<String> allowableExternalDomains = new HashSet<String>();
    private static boolean isFederatedSystem = false;
    private static boolean allowCrossDomainComm = true;

    private final static int DELAY_REMOVE_MINUTES = 1;
	/**
	 * One static executor shared by all instances, so delayed removals run one at a time on a
	 * single thread.
	 */
	private final static ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		
    public PresenceHandleMapper(DBFactory dbFactory) {
		LogUtils.traceMethodEnter(debugLog, "ctor", "");
		
        dataAccess = new DomainConverterDataAccess(dbFactory);
        
        String allowCrossDomainCommEnv = System.getenv().get(CROSS_DOMAIN_COMMUNICATION_VAR);
        // Only "false" in any case disables cross-domain communication. Unset, "no" or any other
        // value leaves it enabled, so "FALSE" gives false and "0" gives true.
        allowCrossDomainComm = ! "false".equalsIgnoreCase(allowCrossDomainCommEnv); 
		operLog.fine("Allow " + CROSS_DOMAIN_COMMUNICATION_VAR + " as set in ENV Var: " + allowCrossDomainCommEnv);
		
		LogUtils.traceMethodExit(debugLog, "ctor", "");
    }//ctor


	/**
	 * Called during shutdown
	 */
	public void close() {
		dataAccess.close();
	}//close


    /**
     * Given a login name, this method returns the corresponding ps handle
     * based on PS_HANDLE field in the Users table. Looks up the domain converter
     * map first, if exists returns the ps handle, otherwise, check the
     * databases and add the ps handle into the domain converter map for
     * later use.
     * 
     * @param loginName
     *            login name
     * @return corresponding ps handle
     */
    @Override
    public String convertToIPS(String loginName) {
		LogUtils.traceMethodEnter(debugLog, "convertToIPS", loginName);
		
        String psHandle = getPSHandleByLoginNameMap.get(loginName);
        // A null result from the database is not stored, so the next call queries again.
        if (psHandle == null) {
            psHandle = dataAccess.getPSHandleByLoginName(loginName);
            if (psHandle != null) {
            	addToDomainConverterMap(psHandle, loginName);//Save into the map for next look up
            } else {
            	debugLog.warn("convertToIPS: Could not find ps handle for " + loginName + " in DB.");
            }
        }
        
		LogUtils.traceMethodExit(debugLog, "convertToIPS", loginName, (psHandle == null) ? "null" : psHandle);
        return psHandle;
    }//convertToIPS()


    /**
     * Given a psHandle, this method returns the corresponding
     * login name based on PS_HANDLE field in the Users table. Looks up the
     * domain converter map first, if exists returns login name, otherwise,
     * check the databases and add the login name into the domain converter
     * map for later use.
     * 
     * If the psHandle is a federated user(id@domain) that is not in the users table,
     * then the same psHandle is returned back.
     * 
     * @param psHandle psUsername convert to login name
     * @return corresponding login name
     */
    @Override
    public String convertToPanther(String psHandle) {
		LogUtils.traceMethodEnter(debugLog, "convertToPanther", psHandle);
        
		//If we are dealing with a federated system and if the psHandle is a federated external user (id@domain), return it directly (if not in db)
    	if (isFederatedDomainUser(psHandle))
    	{
    		return psHandle;
    	}
    	
    	String loginName = getLoginNameByPSHandleMap.get(psHandle);
        if (loginName == null) {
        	//Not found from the domain converter map, so check from the databases
        	loginName = dataAccess.getLoginNameByPSHandle(psHandle);            
        	if (loginName != null) {
        		addToDomainConverterMap(psHandle, loginName);//Save into the map for next look up
        	} else {
            	debugLog.warn("convertToPanther: Could not find login name for " + psHandle + " in DB.");
            }
        }

        
		LogUtils.traceMethodExit(debugLog, "convertToPanther", psHandle, (loginName == null) ? "null" : loginName);
        return loginName;
    }//convertToPanther()


	/**
     * Given a login name, this method returns the SIP handle based on
     * SIP Handle field in the Users table. Looks up the
     * SIP Handle map first, if exists returns the SIP handle, otherwise,
     * check the databases and add the SIP handle into the SIP handle
     * map for later use.
     * 
     * @param loginName login name convert to sip handle
     * @returns The SIP handle associated with the specified login name
     *          or null if not found.
     */
	@Override
	public String getSipHandle(String loginName) {
		LogUtils.traceMethodEnter(debugLog, "convertToSIP", loginName);

		String sipHandle = getSIPHandleByLoginNameMap.get(loginName);
        if (sipHandle == null) {
        	//Not found from the SIP Handle map, so check from the databases
        	sipHandle = dataAccess.getSIPHandleByLoginName(loginName);            
            if (sipHandle != null) {
            	addToSIPHandleMap(sipHandle, loginName);//Save into the map for next look up
            } else {
            	debugLog.warn("convertToSIP: Could not find sip handle for " + loginName + " in DB.");
            }
        }

		LogUtils.traceMethodExit(debugLog, "convertToSIP", loginName, (sipHandle == null) ? "null" : sipHandle);
		return sipHandle;

	}//getSipHandle()
	
	
    /**
     * Remove user from map
     * 
     * Schedule a delayed run to remove user from domain converter
     * 
     * @param user login name
     */

    @Override
    public void removeFromDomainConverterMap(final String user) {
        if (user == null) {
        	debugLog.warn("removeFromDomainConverterMap: user is null");
            return ;
        }

    	debugLog.finest("Scheduled removeFromDomainConverterMap " + user);

        executor.schedule(new Runnable() {
			@Override
			public void run() {
				LogUtils.traceMethodEnter(debugLog, "removeFromDomainConverterMap run", user);

				try{
					// The user may be a login name or a ps handle, so both directions are looked
					// up. When only one resolves, the user itself fills the other side. Example:
					// login "a" gives handle "h" and convertToPanther("a") gives null, so "h" and
					// "a" are both removed. These lookups may first reload the entries from the
					// database.
					String psHandle = convertToIPS(user);
					String loginName = convertToPanther(user);

					if (psHandle == null && loginName != null)
						psHandle = user;
					else if (loginName == null && psHandle != null)
						loginName = user;

					// If neither lookup resolves, nothing is removed. The SIP handle map is never
					// cleared here.
					if(psHandle != null){
						getLoginNameByPSHandleMap.remove(psHandle);
						debugLog.warn("DomainConverter - psHandle " + psHandle + " to loginName " + loginName + " mapping has been removed");
					}
					if(loginName != null){
						getPSHandleByLoginNameMap.remove(loginName);
						debugLog.warn("DomainConveter - loginName " + loginName + " to psHandle " + psHandle + " mapping has been removed");
					}

					LogUtils.traceMethodExit(debugLog, "removeFromDomainConverterMap run", user);
				}catch(Exception e){
					debugLog.warn("Error removing " + user + " from domain converter map", e);
				}
			}
        },DELAY_REMOVE_MINUTES, TimeUnit.MINUTES);
    }   
    
    
    /**
     * Add user to domain converter map
     * 
     * @param psHandle the user's ps handle
     * @param loginName the user's login name
     */
    private void addToDomainConverterMap(String psHandle, String loginName){
		LogUtils.traceMethodEnter(debugLog, "addToDomainConverterMap", psHandle);
        // Both directions are overwritten, but the old reverse entries stay. If "a" moves from
        // handle "h1" to "h2", then "h1" still maps to "a".
        String origLoginName = getLoginNameByPSHandleMap.put(psHandle, loginName);//Save into the map for next look up
        String origPSHandle = getPSHandleByLoginNameMap.put(loginName, psHandle);//Save into the map for next look up        
        debugLog.fine("addToDomainConverterMap: Added login name: " + loginName + " and ps handle: " + psHandle + " mapping. The original login name: " + origLoginName + " and ps handle: " + origPSHandle + " was replaced.");        
		LogUtils.traceMethodExit(debugLog, "addToDomainConverterMap", origPSHandle, origLoginName);
    }//addToDomainConverterMap()

    
    /**
     * Add user to SIP Handle map
     * 
     * @param loginName the a user's login name
     * @param sipHandle the user's sip handle
     */
	 private void addToSIPHandleMap(String sipHandle, String loginName) {
		 LogUtils.traceMethodEnter(debugLog, "addToSIPHandleMap", sipHandle);
		 String origPSHandle = getSIPHandleByLoginNameMap.put(loginName, sipHandle);//Save into the map for next look up
		 debugLog.fine("addToSIPHandleMap: Added login name: " + loginName + " and sip handle: " + sipHandle + " mapping. The original login name and ps handle: " + origPSHandle + " was replaced.");        
		 LogUtils.traceMethodExit(debugLog, "addToSIPHandleMap", origPSHandle);

	 }//addToSIPHandleMap()


	public static void setExternalDomains(String externalDomains) {
		allowableExternalDomains.clear();
		if (externalDomains != null) {
			// Leading whitespace or an empty string yields an empty first element, which is added
			// too. For example, " x.com y.com" gives "", "x.com" and "y.com", and an empty input
			// marks the system federated.
			String[] domains = externalDomains.split("\\s+"); // split on white space
			for(String domain : domains)
			{
				operLog.fine("Adding external domain: " + domain);
				allowableExternalDomains.add(domain);
			}
		}
		// The system is federated whenever at least one entry exists. Passing null clears the set
		// and disables federation.
		isFederatedSystem = (allowableExternalDomains.size() > 0);
		operLog.fine("isFederatedSystem set as " + isFederatedSystem);
	}


	@Override
	public boolean isFederatedDomainUser(String user) 
	{
		return isFederatedDomainUserStatic(user);
	}

	
	@Override
	public boolean isFederatedSystem() {
		return isFederatedSystemStatic();
	}
	

	@Override	
	public boolean isExternalUser(String user) {
		return isFederatedDomainUserStatic(user);
	}


	public static boolean isFederatedSystemStatic() {
		operLog.finest("isFederatedSystemStatic() done " + isFederatedSystem);
		return isFederatedSystem;
	}
	
	
	public static boolean isFederatedDomainUserStatic(String user) 
	{
		// Returns false before any validation, so null or empty input only throws on a federated
		// system.
		if(!isFederatedSystemStatic()) return false;
		if (user == null || user.isEmpty())
		{
			operLog.warn("Invalid user - either null or empty.");
			throw new IllegalArgumentException("Invalid user - " + (user == null ? "null" : "empty"));
		}

		// Ensure that user is in federated domain (id@domain)
		// Ensure the domain is on the list of external domains
		String[] watcherDomain = user.split("@");
		boolean externalDomain = false;
		if (watcherDomain.length > 1 && allowableExternalDomains.contains(watcherDomain[1])) {
			externalDomain = true;
		}
		if (!externalDomain) {
			operLog.finest("isFederatedDomainUserStatic()  " + user + " is an aura user.");   
			return false;
		}

	    // A user in an allowed external domain who also exists in the database counts as local,
	    // not federated.
	    if(dataAccess.userExists(user))
	    {
	    	operLog.finest("isFederatedDomainUserStatic()   done " + user + " false.");
	    	return false;
	    }
		operLog.finest("isFederatedDomainUserStatic()  done " + user + " true.");	    
	    return true;
	}


	public static boolean isAllowCrossDomainComm() {
		return allowCrossDomainComm;
	}
	
	/* No Implementation, always returns true.
	 * @see com.jaltatia.apas.domainconverter.DomainConverter#isReady()
	 */
	@Override
	public boolean isReady() {
		// Always true, regardless of setReady.
		return true;
	}
	
	/*
	 * Only logs the requested readiness.
	  @param ready
	 */
	public static void setReady(boolean ready){
		// Only logs the value and changes no state, so isReady is unaffected.
		operLog.warn("setReady() PresenceHandleMapper readiness set to " + ready);
	}
	
}
