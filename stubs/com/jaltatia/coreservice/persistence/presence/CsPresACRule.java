/*
 * Stand-in for the UPM presence ACL rule bean (com.jaltatia.coreservice.persistence.presence), which no registry
 * serves: a row of cspresacrule with the presentity it belongs to and its information type accesses.
 */
package com.jaltatia.coreservice.persistence.presence;

import com.jaltatia.coreservice.persistence.CsPersistent;
import com.jaltatia.coreservice.persistence.user.CsUser;

import java.util.Set;

public abstract class CsPresACRule extends CsPersistent {

    private CsUser presentity;
    private Set<CsPresInfoTypeAccess> csPresInfoTypeAccesses;

    public void setPresentity(CsUser presentity) {
        this.presentity = presentity;
        updated();
    }

    public Set<CsPresInfoTypeAccess> getCsPresInfoTypeAccesses() {
        return csPresInfoTypeAccesses;
    }

    public void setCsPresInfoTypeAccesses(Set<CsPresInfoTypeAccess> csPresInfoTypeAccesses) {
        this.csPresInfoTypeAccesses = csPresInfoTypeAccesses;
        updated();
    }
}
