package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.access.filter.AccessFilter;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.impl.utils.JDomUtils;

import java.util.Collection;
import java.util.HashSet;

import org.jdom.Element;

/**
 * Data structure that holds ManageredSubscriptionIds based on the current status.
 * 
 */
class SubscriptionIdList
{
    // List of subscriptions: all subscriptions must appear on this List,
    // and no subscription may appear on any other list
    private final Collection<ManageredSubscription> subscriptions = new HashSet<>();

    /**
     * Local presence document
     */
    private String currentPresenceDoc;

    private final AccessFilter filter;

    private final PresenceTransform presenceTransform;

    SubscriptionIdList(
    	final PresenceTransform pTransform,
    	final AccessFilter accessFilter,
    	final Element presenceDoc)
    {
        presenceTransform = pTransform;
        filter = accessFilter;
        // The filter and transform fields must be assigned first, because setPresence reads both.
        // Its change flag is ignored here, and a null document leaves the list without a document.
        setPresence(presenceDoc);
    }

    void moveInSubscription(final ManageredSubscription subId)
    {
        subscriptions.add(subId);
    }

    boolean removeSubscription(final ManageredSubscription subId)
    {
        return subscriptions.remove(subId);
    }

    boolean contains(final ManageredSubscription subId)
    {
        return subscriptions.contains(subId);
    }

    /**
     * Get the current presence document
     */
    String getPresenceDocument()
    {
        return currentPresenceDoc;
    }

    /**
     * Set the current presence to a given JDOM element
     * @param doc - presence document in XML form.
     * @return true if the doc differs from the current doc,
     * and therefore an update should be notified, false if not
     */
    private boolean setPresence(final Element doc)
    {
        // A null document clears the stored text but reports no change, so listed subscriptions
        // are not notified.
        if(doc == null)
        {
            currentPresenceDoc  = null;
            return false;
        }
        
        // The filter runs before the transform, so the transform only sees what this list's filter
        // lets through.
        Element filteredDoc = (filter != null) ? filter.filter(doc) : doc;

        if(presenceTransform != null)
        {
            filteredDoc = presenceTransform.transform(filteredDoc);
        }
        String newDoc = JDomUtils.toString(filteredDoc);

        // Change is detected by comparing serialised text. While no document is stored, any
        // non-null document counts as a change.
        if((currentPresenceDoc != null) && newDoc.equals(currentPresenceDoc))
        {
            // already configured with the same doc
            return false;
        }
        currentPresenceDoc = newDoc;
        return true;
    }

    /**
     * update the presence and send updates to all listed subscriptions
     */
    void updatePresence(final Element doc)
    {
        // Subscriptions are notified only when the serialised document actually changed. Repeating
        // the same presence sends nothing.
        if(setPresence(doc))
        {
            // make notification in lists
            for(ManageredSubscription next : subscriptions)
            {
                next.updatePresenceNotify();
            }
        }        
    }

    /**
     * Terminates all subscriptions in the list and removes them from the list.
     */
    void terminateAll(final String reason)
    {
        for(ManageredSubscription sub : subscriptions)
        {
            sub.setStatus(Subscription.Status.ERROR, reason);
            sub.clearCurrentSubscriptionList();
        }
        
        // The set is cleared only after the loop, so it is not modified while being iterated.
        subscriptions.clear();
    }
    
    AccessFilter getFilter()
    {
       return filter;
    }
    
    
    boolean isEmpty()
    {
        return subscriptions.isEmpty();
    }
}
