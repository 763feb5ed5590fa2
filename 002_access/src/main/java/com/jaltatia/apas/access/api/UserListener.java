package com.jaltatia.apas.access.api;

/**
 * Registered through UserID.addUserListener to hear about name changes.
 */
public interface UserListener {
    /**
     * @param user this user
     * @param name new name for the user
     */
    void onNameChanged(UserID user, String name);
}
