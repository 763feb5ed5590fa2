/*
 * Resolves an info type name to its CsPresInfoType persistence object.
 */
package com.jaltatia.apas.access.db;

import com.jaltatia.coreservice.persistence.presence.CsPresInfoType;

public interface InfotypeResolver {

    CsPresInfoType findInfoType(String infotypeName);

}
