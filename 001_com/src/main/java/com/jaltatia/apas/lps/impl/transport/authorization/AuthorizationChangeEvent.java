/*
 * Immutable pair of the presentity whose ACL changed and the affected watcher, built by
 * AbstractAuthorization.fireAuthorizationChange.
 */
package com.jaltatia.apas.lps.impl.transport.authorization;

import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.UserID;

public class AuthorizationChangeEvent {

    private final EntityID watcherId;
    private final UserID presentityId;

    /**
     * Arguments are taken as presentity first, then watcher.
     */
    public AuthorizationChangeEvent(UserID presentityId, EntityID watcherId) {
        this.watcherId = watcherId;
        this.presentityId = presentityId;
    }

    public UserID getPresentityId() {
        return presentityId;
    }

    public EntityID getWatcherId() {
        return watcherId;
    }
    
}
