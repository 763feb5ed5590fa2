/*
 * Stand-in for the UPM presence access type (com.jaltatia.coreservice.persistence.presence), which no registry
 * serves. Stored by name in cspresinfotypeaccess.cspresaccesstype.
 */
package com.jaltatia.coreservice.persistence.presence;

public enum CsPresAccessType {
    ALLOW, BLOCK, CONFIRM, PENDING
}
