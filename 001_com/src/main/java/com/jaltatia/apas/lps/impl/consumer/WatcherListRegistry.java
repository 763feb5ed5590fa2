package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.impl.UserImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps track of all presence subscriptions on per presentity basis. It is used to remove
 * all presence subscriptions in case when user is to be deleted.
 * Methods of this class are synchronized to avoid collisions between concurrent callers.
 *
 */
class WatcherListRegistry
{
    private final Map<UserID, WatcherList> presentityIdToWatcherListMap = 
        new HashMap<UserID, WatcherList>();

    public synchronized void register(final UserID user, final WatcherList wList)
    {
        if (wList == null)
        {
            throw new IllegalArgumentException();
        }
        // An existing list for the same user is replaced without being terminated.
        presentityIdToWatcherListMap.put(user, wList);        
    }

    public synchronized WatcherList get(final UserID user)
    {
		return presentityIdToWatcherListMap.get(user);
    }

    /**
     * Removes a WatcherList from the registry.
     * 
     * @param wl
     * @return true if the presentityIdToWatcherListMap has removed the WatcherList.
     */
    public synchronized boolean remove(final WatcherList wl)
    {        
        // Matches by value, and only one entry holding this list is removed.
        return presentityIdToWatcherListMap.values().remove(wl);
    }

    /**
     * Terminates all subscriptions in the system. All WatcherLists as well.
     */
    public synchronized void terminateAllSubscriptions(final String reason)
    {
        Iterator<WatcherList> it = presentityIdToWatcherListMap.values().iterator();
        while (it.hasNext())
        {
            WatcherList watcherList = it.next();
            // The map is cleared after the loop instead of removing entries during iteration. Each
            // list keeps its termination reason, so late additions to it are rejected.
            watcherList.subscriptionTerminated(reason);
        }
        presentityIdToWatcherListMap.clear();
        
    }

    /**
     * Update the authorization of subscription according to filter already configured 
     * within each subscription. If watcherId is null the update is applied to all 
     * watchers. Otherwise just for that one watcher.
     * If presentityId is not null then update is applied only to subscriptions for
     * that presentity. Otherwise update is applied to all presentities.
     * If both presentityId and watcherId are null then
     * all subscriptions for all presentities for all watchers are updated.
     * 
     * @param presentityId
     * @param watcherId
     */
    synchronized void updateAuthorization(final UserID presentityId, final EntityID watcherId)
    {
        // A null presentity means every registered list. watcherId is passed on, so null there
        // means every watcher.
        if (presentityId == null)
        {
            updateAllPresentities(watcherId);
        }
        else
        {
            WatcherList wl = presentityIdToWatcherListMap.get(presentityId);
            if (wl != null)
            {
                wl.updateAuthorization(watcherId);
            }
        }
    }

    private void updateAllPresentities(final EntityID watcherId)
    {
        for (WatcherList watcherList : presentityIdToWatcherListMap.values())
        {
            watcherList.updateAuthorization(watcherId);
        }
    }

    /**
     * Removes single subscription (but notifies it first). The WatcherList is dropped
     * from the registry once it becomes empty.
     * @param subscription
     * @param status
     * @param reason
     * @return the WatcherList which contained the subscription, or null if none
     */
    synchronized WatcherList removeSubscription(final ManageredSubscription subscription, 
                                             final Subscription.Status status, 
                                             final String reason)
    {
        // The presentity must be a UserImpl, otherwise this throws ClassCastException.
        UserID presentityId = ((UserImpl)subscription.getPresentityID()).getId();
        WatcherList wl = presentityIdToWatcherListMap.get(presentityId);

        if (wl != null)
        {
            if (wl.removeSubscription(subscription, status, reason))
            {
                // The list leaves the registry only when this removal emptied it.
                presentityIdToWatcherListMap.remove(presentityId);
            }
        }
        
        // The list is returned even if the subscription was not in it.
        return wl;
    }
}
