package com.jaltatia.apas.access.api;

/**
 * An identifier for a user, watcher or presentity involved in access control, contact lists or
 * posting. All extension elements, identities and such are also sus, and might be used in contexts
 * where a sus is valid. The key difference is, a suindicates not only an extension or domain name,
 * but also the contact ID of its contact list in the system (the initial contact list, for this
 * SU). UserIDs can be used as subscribers or watchers as a general rule, though it would be
 * unwisewise to allow a presentity to subscribe to its own presence status.
 * 
 * The IDs here provide services not directly available from a string as well. For example, a UserID
 * can have listeners associated with it. If the UserID remains active, listeners can be added
 * indefinitely, without duplication.
 * 
 * Because of the possibility of distributed operation, these IDs should be used only to reference
 * objects in the same Manager. They are not copyable across a distributed business case.
 * 
 * The way we get these things is through the "lookup" methods of UserFactory. The first time an ID
 * is looked up (by name -- in the future that might be sus), a new ID will be created. Since there
 * is a global name cache in the ID factory, and a user must be in a system shutdown before it can
 * be removed from that cache, no two objects of the same name will be created, there can only be
 * one. The elements of a non-equality test can simply be != instead of !equals so long as the user
 * exist within the same static manager.
 * 
 */
public interface UserID extends EntityID {
    /**
     * Add a listener -- if the ID doesn't already have that listener, it will be added and
     * notified when the user's name changes.
     */
    void addUserListener(UserListener user);

    /**
     * Remove this listener. Safe if the given listener was never registered.
     */
    void removeUserListener(UserListener user);

    /**
     * Removes all listeners registered on this user.
     */
    void removeAllUserListeners();
}
