/*
 * Stand-in for the UPM presence information type access bean (com.jaltatia.coreservice.persistence.presence),
 * which no registry serves: a row of cspresinfotypeaccess, the access type a rule gives to one information type.
 */
package com.jaltatia.coreservice.persistence.presence;

import com.jaltatia.coreservice.persistence.CsPersistent;

public class CsPresInfoTypeAccess extends CsPersistent {

    private CsPresInfoType csPresInfoType;
    private CsPresAccessType csPresAccessType;
    private CsPresACRule csPresACRule;

    public CsPresInfoType getCsPresInfoType() {
        return csPresInfoType;
    }

    public void setCsPresInfoType(CsPresInfoType csPresInfoType) {
        this.csPresInfoType = csPresInfoType;
        updated();
    }

    public CsPresAccessType getCsPresAccessType() {
        return csPresAccessType;
    }

    public void setCsPresAccessType(CsPresAccessType csPresAccessType) {
        this.csPresAccessType = csPresAccessType;
        updated();
    }

    public void setCsPresACRule(CsPresACRule csPresACRule) {
        this.csPresACRule = csPresACRule;
        updated();
    }
}
