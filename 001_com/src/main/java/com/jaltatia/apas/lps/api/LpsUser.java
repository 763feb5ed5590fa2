package com.jaltatia.apas.lps.api;

public interface LpsUser {
    
    /**
     * Gets user name.
     * 
     * @return
     */
    String getName();
    /**
     * This parameter will contain an UUID allowing to make distinctions among followers with the same URI,
     * but in different application instances
     * @return
     */
    String getUuid();
    
    /**
     * Returns true if object is an instance of User.
     * In case of true object could be casted to User.
     * External Watcher locations and identities can't setup using API
     * @return true if internal (user) and false if external watcher 
     */
    boolean isInternal();
}
