package com.jaltatia.apas.access.aclconfig;

import com.jaltatia.apas.logging.log.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements logic for update-on-read cache of the Privacy List.
 */
public class PrivacyListManager {
    private static final Log LOG_DEBUG = Log.getOperationalLogger("com.jaltatia.presence.server",  // NOSONAR
            "AuthzManager");
    private PrivacyListGetter privacyListGetter;
    private PrivacyListSetter privacyListSetter;
    private PrivacyList.ACL systemDefault;
    /**
     * Keys are user names exactly as passed, so differently cased names get separate entries even
     * though storage matches login names case-insensitively. ConcurrentHashMap rejects null
     * values, so a null list from the getter fails on put.
     */
    private Map<String, PrivacyList> privacyListCache = new ConcurrentHashMap<String, PrivacyList>();

    /**
     * PrivacyListManager constructor. Creates an instance of the PrivacyListManager class and sets up the PrivacyList getter/setter
     * strategies.
     *
     * @param privacyListGetter
     *            Privacy List interface to get types from storage.
     * @param privacyListSetter
     *            Privacy List interface to set types in storage.
     */
    public PrivacyListManager(PrivacyListGetter privacyListGetter, PrivacyListSetter privacyListSetter) {
        LOG_DEBUG.finer("PrivacyListManager()");
        this.privacyListGetter = privacyListGetter;
        this.privacyListSetter = privacyListSetter;
    }

    /**
     * Get PrivacyList for a given user. Retrieves the entire privacy list of the given presentity.
     *
     * @param ipsUserName
     *            Presentity whose list we want.
     *
     * @return a copy of the cached privacy list
     * @throws Exception
     */
    public PrivacyList getPrivacyList(String ipsUserName) throws Exception {
        LOG_DEBUG.finer("PrivacyListManager getPrivacyListItem, username : " + ipsUserName);
        PrivacyList privacyList = privacyListCache.get(ipsUserName);
        if (privacyList == null) {
            // Cache miss, retrieve from storage and cache it
            privacyList = privacyListGetter.getPrivacyList(ipsUserName);
            // Check-then-put is not atomic: two concurrent misses both load from storage and the
            // last put wins.
            privacyListCache.put(ipsUserName, privacyList);
        }
        // Callers get a clone, so changes they make never reach the cached instance.
        return (PrivacyList) privacyList.clone();
    }

    /**
     * Get System Default ACL.
     *
     * @return
     * @throws Exception
     */
    public PrivacyList.ACL getSystemDefault() throws Exception {
        LOG_DEBUG.finer("PrivacyListManager getSystemDefault");
        // Loaded once and reused until resetSystemDefault or clearCache; a null from the getter
        // means it is fetched again on the next call.
        if (systemDefault == null) {
            systemDefault = privacyListGetter.getSystemDefault();
        }
        return systemDefault;
    }

    /**
     * Reset System Default ACL.
     */
    public void resetSystemDefault() {
        systemDefault = null;
    }

    /**
     * Returns the ACL used for the presence authorization between the presentity and watcher.
     * <p/>
     * First checks if the user has a defined ACL for the watcher inside the Privacy List. If the watcher ACL is not defined, then
     * it takes the user default. If user default is not defined (deleted) then it takes the system default ACL.
     *
     * @param ipsPresentity
     *            presence user login name
     * @param ipsWatcher
     *            presence user login name
     * @return ACL used for authorization
     * @throws Exception
     */
    public PrivacyList.ACL getEffectiveACL(String ipsPresentity, String ipsWatcher) throws Exception {
        if (LOG_DEBUG.isFinerEnabled()) {
            LOG_DEBUG.finer("PrivacyListManager getEffectiveACL: presentity: " + ipsPresentity + " watcher " + ipsWatcher);
        }
        PrivacyList privacyList = privacyListCache.get(ipsPresentity);
        if (privacyList == null) {
            // Cache miss
            if (LOG_DEBUG.isFinestEnabled()) {
                LOG_DEBUG.finest("PrivacyListManager.getEffectiveACL() privacyList returned null for " + ipsPresentity
                        + ", fetching from DB");
            }
            privacyList = privacyListGetter.getPrivacyList(ipsPresentity);
            // Now cache it.
            privacyListCache.put(ipsPresentity, privacyList);
        }

        // The cached list is iterated directly, not a clone, so this path only reads it.
        Iterator<PrivacyList.Item> itr = privacyList.getPrivacyList().iterator();
        PrivacyList.Item userDefault = null;
        // Shadows the field: the fallback uses the system default item in this user's list, never
        // getSystemDefault().
        PrivacyList.Item systemDefault = null;

        // The first USER item naming the watcher returns at once. For USER_DEFAULT and
        // SYSTEM_DEFAULT the last one seen wins. An unknown level throws when reached, even if a
        // later item would have matched.
        while (itr.hasNext()) {
            PrivacyList.Item item = itr.next();
            if (item.aclLevel.compareTo(PrivacyList.ACL_LEVEL.USER) == 0) {
                // Case-sensitive exact match, unlike the equalsIgnoreCase self check in
                // setPrivacyListItem.
                if (item.userName.compareTo(ipsWatcher) == 0) {
                    return item.acl;
                }
            } else if (item.aclLevel.compareTo(PrivacyList.ACL_LEVEL.USER_DEFAULT) == 0) {
                userDefault = item;
            } else if (item.aclLevel.compareTo(PrivacyList.ACL_LEVEL.SYSTEM_DEFAULT) == 0) {
                systemDefault = item;
            } else {
                throw new RuntimeException("ERROR: Internal Application error, unsupported ACL_LEVEL");
            }
        }
        // Found Nothing, take user default. If not defined take system default

        if (userDefault != null) {
            if (LOG_DEBUG.isFineEnabled()) {
                LOG_DEBUG.fine("PrivacyListManager.getEffectiveACL: presentity: " + ipsPresentity + " watcher " + ipsWatcher
                        + " returns " + userDefault.acl);
            }
            return userDefault.acl;
        } else {
            if (systemDefault != null) {
                if (LOG_DEBUG.isFineEnabled()) {
                    LOG_DEBUG.fine("PrivacyListManager.getEffectiveACL: presentity: " + ipsPresentity + " watcher "
                            + ipsWatcher + " returns system default " + systemDefault.acl);
                }
                return systemDefault.acl;
            }
        }
        LOG_DEBUG.warn("PrivacyListManager.getEffectiveACL: unable to retrieve System Default");
        throw new RuntimeException("Internal Application Error. Unable to retrieve System default.");
    }

    /**
     * Returns the user policy ACL object for a presentity.
     *
     * @param ipsPresentity
     *            Presentity name.
     * @return
     * @throws Exception
     */
    public PrivacyList.ACL getUserDefaultACL(String ipsPresentity) throws Exception {
        PrivacyList privacyList = privacyListCache.get(ipsPresentity);
        if (privacyList == null) {
            privacyList = privacyListGetter.getPrivacyList(ipsPresentity);
            // Now cache it.
            privacyListCache.put(ipsPresentity, privacyList);
        }

        // Returns the first USER_DEFAULT item, or null when there is none; no system default
        // fallback here.
        Iterator<PrivacyList.Item> itr = privacyList.getPrivacyList().iterator();

        while (itr.hasNext()) {
            PrivacyList.Item item = itr.next();
            if (item.aclLevel.compareTo(PrivacyList.ACL_LEVEL.USER_DEFAULT) == 0) {
                LOG_DEBUG.finer("PrivacyListManager getUserDefaultACL: found user policy " + item.acl.name()
                        + " ACL for presentity: " + ipsPresentity);
                return item.acl;
            }
        }
        LOG_DEBUG.finer("PrivacyListManager getUserDefaultACL: no user policy ACL found for presentity: " + ipsPresentity);
        return null;
    }

    /**
     * Returns the ACL set for a user in the privacy list.
     *
     * @param presentity
     *            presence user login name
     * @param watcher
     *            presence user login name
     * @return ACL user is set to in the privacy list
     * @throws Exception
     */
    public PrivacyList.ACL getUserACL(String presentity, String watcher) throws Exception {
        if (LOG_DEBUG.isFinerEnabled()) {
            LOG_DEBUG.finer("PrivacyListManager.getUserACL(presentity,watcher) (" + presentity + ", " + watcher + ")");
        }
        PrivacyList privacyList = privacyListCache.get(presentity);
        if (privacyList == null) {
            // Cache miss
            LOG_DEBUG.finest("PrivacyListManager.getUserACL() privacyList returned null, fetching from DB");

            privacyList = privacyListGetter.getPrivacyList(presentity);

            // Now cache it.
            privacyListCache.put(presentity, privacyList);
        }

        // Only an explicit USER rule for the watcher counts; null means none, with no default
        // fallback.
        Iterator<PrivacyList.Item> itr = privacyList.getPrivacyList().iterator();
        while (itr.hasNext()) {
            PrivacyList.Item item = itr.next();
            if ((item.aclLevel.compareTo(PrivacyList.ACL_LEVEL.USER) == 0) && (item.userName.compareTo(watcher) == 0)) {
                if (LOG_DEBUG.isFineEnabled()) {
                    LOG_DEBUG.fine("PrivacyListManager.getUserACL(presentity,watcher) (" + presentity + ", " + watcher + ")"
                            + " " + item.acl);
                }
                return item.acl;
            }
        }
        return null;
    }

    /**
     * Sets policy rule for the watcher.
     * <p/>
     * Creates the rule if not exists for that watcher or updates if policy rule already exists.
     *
     * @param ipsPresentityName
     *            presentity name (user login name)
     * @param ipsWatcherName
     *            watcher name (user login name)
     * @param xmppAction
     */
    public synchronized PrivacyList setPrivacyListItem(String ipsPresentityName, String ipsWatcherName, String xmppAction) throws Exception {
        LOG_DEBUG.finer("PrivacyListManager setPrivacyListItem (ipsPresentityName, ipsWatcherName, xmppAction) ("
                + ipsPresentityName + ", " + ipsWatcherName + ", " + xmppAction + ")");
        PrivacyList privacyList;

        // This is a clone, so the cache stays untouched until the storage write succeeds and the
        // put below replaces the entry.
        privacyList = getPrivacyList(ipsPresentityName);

        // A rule for oneself (names equal ignoring case) is skipped and the current list comes
        // back unchanged.
        if (!ipsPresentityName.equalsIgnoreCase(ipsWatcherName)) {
            PrivacyList.Item privacyListItem = privacyList.findItem(ipsWatcherName);

            PrivacyListItemDelta.DELTA delta = null;
            PrivacyList.ACL acl = PrivacyList.ACL.stringToACL(xmppAction);

            if (privacyListItem == null) {
                delta = PrivacyListItemDelta.DELTA.ADDED;
            } else {
                // An unchanged ACL needs no storage write.
                if (privacyListItem.acl == acl) {
                    // return a clone so the cache won't be directly updated
                    return (PrivacyList) privacyList.clone();
                }
                // The ACL has changed, so the existing item gets modified.
                delta = PrivacyListItemDelta.DELTA.MODIFIED;
            }

            PrivacyList.Item newPrivacyListItem = new PrivacyList.Item(PrivacyList.ACL_LEVEL.USER, ipsWatcherName, acl);

            // Storage is written before the list is changed, so a failing setter leaves the cached
            // list as it was.
            if (delta == PrivacyListItemDelta.DELTA.ADDED) {
                privacyListSetter.createUserACL(ipsPresentityName, ipsWatcherName, newPrivacyListItem.acl);
                privacyList.add(newPrivacyListItem);
            } else {
                privacyListSetter.modifyUserACL(ipsPresentityName, ipsWatcherName, newPrivacyListItem.acl);
                privacyList.modify(newPrivacyListItem);
            }
            // Readers already holding the previous instance keep it; only later lookups see the
            // new list.
            privacyListCache.put(ipsPresentityName, privacyList);
        }
        // return a clone so the cache won't be directly updated
        return (PrivacyList) privacyList.clone();
    }

    /**
     * Sets the privacy list for the user
     *
     * @param userName
     *            presence user login name
     * @param modifiedPrivacyList
     *            Privacy list which would replace this users Privacy list.
     * @return The modified privacy list
     * @throws Exception
     */
    public PrivacyList setPrivacyList(String userName, PrivacyList modifiedPrivacyList) throws Exception {
        LOG_DEBUG.finer("PrivacyListManager setPrivacyList");
        PrivacyList currentPrivacyList;

        // Remove user from the list as user can't change their privacy entry
        modifiedPrivacyList.remove(userName);
        currentPrivacyList = getPrivacyList(userName);
        // Defaults are taken from the current list and copied onto the new one after the writes,
        // replacing whatever the caller's list holds for them.
        PrivacyList.Item systemDefault = currentPrivacyList.getSystemDefault();
        LOG_DEBUG.finer("PrivacyListManager SystemDefault: " + systemDefault);
        PrivacyList.Item userDefault = currentPrivacyList.getUserDefault();
        LOG_DEBUG.finer("PrivacyListManager UserDefault: " + userDefault);

        PrivacyListItemDelta privacyListItemDelta = new PrivacyListItemDelta();
        List<PrivacyListItemDelta> deltas = privacyListItemDelta.getDelta(currentPrivacyList, modifiedPrivacyList);
        // Deltas are applied one at a time with no undo, so a failure can leave storage partly
        // updated. Dropping the cache entry makes the next read reload what storage actually
        // holds.
        try {
            for (PrivacyListItemDelta delta : deltas) {
                long startTime = System.currentTimeMillis();
                LOG_DEBUG.finer("PrivacyListManager Delta: " + delta);
                if (delta.delta == PrivacyListItemDelta.DELTA.ADDED) {
                    privacyListSetter.createUserACL(userName, delta.privacyListItem.userName, delta.privacyListItem.acl);
                } else if (delta.delta == PrivacyListItemDelta.DELTA.DELETED) {
                    privacyListSetter.deleteUserACL(userName, delta.privacyListItem.userName);
                } else {
                    privacyListSetter.modifyUserACL(userName, delta.privacyListItem.userName, delta.privacyListItem.acl);
                }
                long endTime = System.currentTimeMillis();
                LOG_DEBUG.finer("PrivacyListManager Delta: " + delta + " Time to process update: " + (endTime - startTime)
                        + " (ms)");
            }
        } catch (Exception e) {
            // First of all remove the cache entry, because otherwise the
            // cache will be out of synch with the DB
            LOG_DEBUG.finer("ERROR: Failed to update the PL for user: " + userName);
            // A missing entry is only logged; the original exception is still rethrown.
            if (privacyListCache.remove(userName) != null) {
                LOG_DEBUG.finer("Removed PL cache entry for user: " + userName);
            } else {
                LOG_DEBUG.finer("ERROR: Failed to remove PL cache entry for user: " + userName);
            }
            // Now re-throw the exception.
            throw e;
        }
        modifiedPrivacyList.setSystemDefault(systemDefault);
        modifiedPrivacyList.setUserDefault(userDefault);
        // Save in Cache for future query
        privacyListCache.put(userName, modifiedPrivacyList);

        // return a clone so the cache won't be directly updated
        return (PrivacyList) modifiedPrivacyList.clone();
    }

    /**
     * Set a cache entry dirty for a user
     *
     * @param ipsUserName
     */
    public synchronized void setCacheEntryDirty(String ipsUserName) {
        LOG_DEBUG.finer("setCacheEntryDirty(String ipsUserName) (" + ipsUserName + ")");
        // Removal forces the next lookup to reload from storage. An absent entry is only logged.
        if (privacyListCache.remove(ipsUserName) != null) {
            LOG_DEBUG.finer("Removed PL cache entry for user: " + ipsUserName);
        } else {
            LOG_DEBUG.finer("ERROR: Failed to remove PL cache entry for user: " + ipsUserName);
        }
    }

    /**
     * Delete a watcher as a Watcher from all lists
     *
     * @param ipsWatcherName
     *            Name of Watcher to remove
     */
    public synchronized void deleteAsWatcher(String ipsWatcherName) {
        LOG_DEBUG.fine("PrivacyListManager.deleteAsWatcher() " + ipsWatcherName);
        // Only lists already in the cache are changed, in place and never in storage. The
        // watcher's own list is skipped, and the key match is case-sensitive. Iteration is weakly
        // consistent, so entries added meanwhile may be missed.
        Set<Map.Entry<String, PrivacyList>> entrySet = privacyListCache.entrySet();
        if (entrySet != null) {
            for (Map.Entry<String, PrivacyList> entry : entrySet) {
                if (!entry.getKey().equals(ipsWatcherName)) {
                    PrivacyList privacyList = entry.getValue();
                    if (privacyList != null) {
                        privacyList.remove(ipsWatcherName);
                    }
                }
            }
        }
    }

    /**
     * Drops both the system default and every list, so later lookups reload everything from
     * storage.
     */
    public synchronized void clearCache() {
        LOG_DEBUG.finer("clearCache: clear cache completelly");
        // we need to clear also system default ACL
        resetSystemDefault();
        // so the next access to getEffectiveACL would fetch data from DB.
        privacyListCache.clear();
    }
}
