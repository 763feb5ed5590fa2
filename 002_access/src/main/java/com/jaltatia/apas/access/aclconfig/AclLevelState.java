package com.jaltatia.apas.access.aclconfig;

/**
 * Represents a status semantics of an access level.
 */
public enum AclLevelState {

    ALLOW,
    BLOCK,
    CONFIRM,
    /**
     * AccessControl treats PENDING and UNDEFINED alike: neither grants nor blocks.
     */
    PENDING,
    UNDEFINED

}
