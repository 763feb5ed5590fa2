/*
 * Stand-in for the UPM contact bean (com.jaltatia.coreservice.persistence.contactlist), which no registry serves:
 * a row of cscontact, owned by a user or public.
 */
package com.jaltatia.coreservice.persistence.contactlist;

import com.jaltatia.coreservice.persistence.user.CsPerson;
import com.jaltatia.coreservice.persistence.user.CsUser;

public class CsContact extends CsPerson {

    private CsUser owner;

    public void setOwner(CsUser owner) {
        this.owner = owner;
        updated();
    }
}
