package com.jaltatia.apas.access.api;

/**
 * Defines rule priority levels (namely HIGH, MEDIUM and LOW).
 * 
 */

public enum RulePriority {
    /**
     * Declared from highest to lowest, so ordinal() grows as the priority drops.
     */
    HIGH, MEDIUM, LOW
};
