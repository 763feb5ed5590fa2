package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.filter.AccessFilter;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.api.consumer.Watcher;
import com.jaltatia.apas.lps.impl.UserImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * The WatcherID list holds a list of lists for containing ManageredSubscriptions
 * for different filters (AccessFilters).
 * 
 * 
 */

public class WatcherList
{

    private static final Logger LOG = Logger.getLogger(WatcherList.class);

    /**
     * We track the subscriptions in 2 ways. First map from Filter to the set of
     * Subscriptions for that filter (i.e. based on the watcher). Second, a map
     * from watcher to the subscriptions for that watcher. We need so to remove
     * subscriptions for a given watcher to possibly remove the watcher itself
     * from the watcher list.
     * 
     */
    private final Map<AccessFilter, SubscriptionIdList> filterToSubscriptionIdListMap = 
        new HashMap<AccessFilter, SubscriptionIdList>();
    private final SubscriptionIdList muteSubscriptions;
    private final Map<EntityID, Set<ManageredSubscription>> watcherIdToSubscriptionIdSet = 
        new HashMap<EntityID, Set<ManageredSubscription>>();
    private Element currentPresenceDoc = null;
    private String terminationReason;
    private final PresenceTransform presenceTransform;
    private String ipsId;

    /**
     * Constructor.
     * @param ipsId The subject of this list.
     */
    public WatcherList(final String ipsId, final PresenceTransform presenceTransform)
    {
        if (ipsId == null)
        {
            throw new IllegalArgumentException();
        }
        this.ipsId = ipsId;
        this.presenceTransform = presenceTransform;
        // The mute list gets a bare presence document carrying only the entity attribute.
        Element doc = new Element("presence", Namespace.getNamespace("urn:ietf:params:xml:ns:pidf"));
        doc.setAttribute("entity", ipsId);
        // The mute list has no filter and is never put in the filter map. updatePresence therefore
        // never reaches it, and its subscriptions always see the bare document above.
        muteSubscriptions = new SubscriptionIdList(this.presenceTransform, null, doc);
    }

    /**
     * Add a subscription to the list
     * 
     * @param subscription - a new ManageredSubscription
     */
    public synchronized void addSubscription(ManageredSubscription subscription)
    { 
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Adding subscription " + subscription + ", wacther: '" + 
                    subscription.getWatcherID() + "', presentity: '" + ipsId + "'");
        }

        // Once terminated, new subscriptions are marked ERROR and never registered. A null
        // termination reason does not count as terminated.
        if (isTerminated())
        {
            subscription.setStatus(Subscription.Status.ERROR, terminationReason);
            LOG.warn("Subscription is terminated: " + subscription);
            return;
        }

        // A duplicate throws here, before the move, so a rejected subscription never lands in any
        // list. New subscriptions always start in the mute list.
        addSubscriptionIdForWatcherId(subscription);
        subscription.moveTo(muteSubscriptions, false, null);
    }

    private SubscriptionIdList getSubscriptionIdList(final AccessFilter filter)
    {
        // A null filter maps to the mute list, which is not added to the filter map.
        if (filter == null) 
        {
            return muteSubscriptions;
        }
        SubscriptionIdList subscriptionIdList = filterToSubscriptionIdListMap.get(filter);

        if (subscriptionIdList == null)
        {
            // A new filter list is seeded with the last known presence. Before the first update,
            // or after termination, this is null and the list starts without a document.
            subscriptionIdList = new SubscriptionIdList(presenceTransform, filter, currentPresenceDoc);
            filterToSubscriptionIdListMap.put(filter, subscriptionIdList);
            LOG.debug("Filter list added for filter: " + filter);
        }
        
        return subscriptionIdList;
    }

  
    private void addSubscriptionIdForWatcherId(final ManageredSubscription subscription)
    {
        Watcher watcher = subscription.getWatcherID();
        final EntityID watcherId;
        // The watcher must be a UserImpl or an EntityID, otherwise the cast throws
        // ClassCastException. removeSubscription derives the key the same way, and the two must
        // stay in step.
        if (watcher instanceof UserImpl)
        {
            watcherId = ((UserImpl)watcher).getId();
        }
        else
        {
            watcherId = (EntityID)watcher;
        }
        
        Set<ManageredSubscription> subscriptionIds = 
            watcherIdToSubscriptionIdSet.get(watcherId);
        
        if (subscriptionIds == null)
        {
            subscriptionIds = new HashSet<ManageredSubscription>();
            watcherIdToSubscriptionIdSet.put(watcherId, subscriptionIds);
        }
        
        if (!subscriptionIds.add(subscription))
        {
            throw new IllegalArgumentException("The SubscriptionId was already used " + subscription);
        }
    }

    /**
     * Removes a subscription from the list, and reports if the list is empty
     * (i.e. no subscriptions)
     *  
     * @param subscription - the subscription to remove
     * @param status - the new status of the subscription
     * @param reason - String explaining the reason for the status change
     * @return true if the WatcherList is now empty
     */
    synchronized boolean removeSubscription(
        final ManageredSubscription subscription,
        final Subscription.Status status,
        final String reason)
    {
        Watcher watcher = subscription.getWatcherID();
        final EntityID watcherId;
        if (watcher instanceof UserImpl)
        {
            watcherId = ((UserImpl)watcher).getId();
        }
        else
        {
            watcherId = (EntityID)watcher;
        }
            
        Set<ManageredSubscription> subscriptionIds = 
            watcherIdToSubscriptionIdSet.get(watcherId);

        // An unknown watcher is ignored: the status is unchanged and false is returned.
        if (subscriptionIds == null)
        {
            return false;
        }

        if (subscriptionIds.remove(subscription))
        {
            if (subscriptionIds.isEmpty())
            {
                // Empty watcher sets are dropped, so isEmpty() is true exactly when no
                // subscription remains.
                watcherIdToSubscriptionIdSet.remove(watcherId);
            }
            removeFromList(subscription);
            subscription.setStatus(status, reason);
            subscription.clearCurrentSubscriptionList();
            // True only when this removed the last subscription of the last watcher.
            return isEmpty();
        }
        return false;
    }

    private boolean removeFromList(final ManageredSubscription subscription)
    {
        AccessFilter filter = subscription.getFilter();
        if (filter ==  null)
        {
            return muteSubscriptions.removeSubscription(subscription);
        }
        SubscriptionIdList subscriptionIdList =
            filterToSubscriptionIdListMap.get(filter);
        if (subscriptionIdList == null)
        {
            return false;
        }
        boolean result = subscriptionIdList.removeSubscription(subscription);
        // An empty filter list is discarded. A later move to the same filter builds a fresh list
        // from currentPresenceDoc.
        if (subscriptionIdList.isEmpty())
        {
            filterToSubscriptionIdListMap.remove(filter);
        }
        return result;
    }

    /**
     * Update the subscription list with a new presence document.
     * The document is filtered in each SubList according to the filter
     * for that list.
     *
     * @param doc the new presence document
     */
    public synchronized void updatePresence(final Element doc)
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Updating presence for : " + ipsId);
        }
        // Stored first so that filter lists created later start from this document.
        currentPresenceDoc = doc;
        for (SubscriptionIdList subIdList : filterToSubscriptionIdListMap.values()) 
        {
            subIdList.updatePresence(doc);
        }
    }

    /**
     * Mark the list and all the subscriptions in it as terminated.
     */
    public synchronized void subscriptionTerminated(final String reason)
    {
        terminationReason = reason;
        Iterator<SubscriptionIdList> subListIter = 
            filterToSubscriptionIdListMap.values().iterator();
        while (subListIter.hasNext())
        {
            SubscriptionIdList subList = subListIter.next();
            // Each list is unlinked through the iterator before it is terminated.
            subListIter.remove(); //Avoid CoModException
            subList.terminateAll(reason);
        }
        muteSubscriptions.terminateAll(reason);
        filterToSubscriptionIdListMap.clear();
        watcherIdToSubscriptionIdSet.clear();
        currentPresenceDoc  = null;
    }

    /**
     * @return the last known presence document
     */
    Element getPresence()
    {
        return currentPresenceDoc;
    }

    /**
     * Update the authorization for subscription. If watcherId is null then update for all watchers.
     * Otherwise, update just for that one
     * 
     * @param watcherId - watcher to update, all if null
     */
    public synchronized void updateAuthorization(final EntityID watcherId)
    {
        if (watcherId != null)
        {
            updateAuthorizationForWatcher(watcherId);
        }
        else
        {
            for (EntityID nextWatcherId : watcherIdToSubscriptionIdSet.keySet())
            {
                updateAuthorizationForWatcher(nextWatcherId);
            }
        }
    }

    private void updateAuthorizationForWatcher(final EntityID watcherId)
    {
        Set<ManageredSubscription> subscriptions = watcherIdToSubscriptionIdSet.get(watcherId);
        if (subscriptions != null)
        {
            for (ManageredSubscription sub : subscriptions) 
            {
                sub.reauthorize();        
            }
        }
    }
    
    /**
     * Move the ManageredSubscription to the list associated with filter.
     * @param subscription
     * @param filter
     */
    synchronized void moveSubscription(final ManageredSubscription subscription, final AccessFilter filter)
    {
        // remove from old filter list and subscription mgr subscription list
        AccessFilter oldFilter = subscription.getFilter();
        // The same filter, or null on both sides, is a no-op, so the subscription is not removed
        // and re-added.
        if (nullSafeEq(filter, oldFilter))
        {
            return;
        }
        
        removeFromList(subscription);
        SubscriptionIdList list = getSubscriptionIdList(filter);
        // The flag is true only when moving into a filtered list. Moving back to null puts the
        // subscription in the mute list.
        subscription.moveTo(list, filter != null, "Authorized");
    
    }

    /**
     * Comparison utility function which does not choke on
     * nulls.
     */
    static final boolean nullSafeEq(Object o1, Object o2)
    {
        if(o1 == null)
        {
            return (o2 == null);
        }
        return o1.equals(o2);
    }

    /**
     * @return true if the list currently holds any filtered subscription lists
     */
    boolean isSubscribed()
    {
        // Mute subscriptions do not count here. Only filtered lists do.
        return ! filterToSubscriptionIdListMap.isEmpty();
    }

    boolean isEmpty()
    {
        // Based on the watcher map, so mute subscriptions do count here.
        return watcherIdToSubscriptionIdSet.isEmpty();
    }

    private boolean isTerminated()
    {
        return terminationReason != null;
    }

    public String getIpsUri()
    {
        return ipsId;
    }

    public void setIpsUri(String ipsUri)
    {
        // The mute document's entity attribute keeps the id given to the constructor.
        this.ipsId = ipsUri;
    }
}
