package com.jaltatia.apas.lps.impl.transport.authorization;

/**
 * The interface that listens to the changes in user authorizations. These events
 *  come from outside of the LPS so in terms of the LPS correspond to the ACL changes events.
 */

public interface AuthorizationChangeListener {

    /**
     * Will be invoked in the context of some internal service or worker thread. Implementing 
     * classes must copy the most possible quickly and report the event to the LPS own 
     * executor pool asking the LPS to process the event.
     * @param event - Authorization change event.
     */
    
    public void onAuthorizationChange(AuthorizationChangeEvent event);
}
