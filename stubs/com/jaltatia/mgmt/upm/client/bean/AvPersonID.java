/*
 * Stand-in for the UPM client's person identifier (com.jaltatia.mgmt.upm.client.bean), which no registry serves:
 * names a user by login name, or a contact by its owner's login name (CsUser.SYSTEM_USER for public contacts)
 * and its display name.
 */
package com.jaltatia.mgmt.upm.client.bean;

public class AvPersonID {

    private final String loginName;
    private final String ownerLoginName;
    private final String contactName;

    public AvPersonID(String loginName, String ownerLoginName, String contactName) {
        this.loginName = loginName;
        this.ownerLoginName = ownerLoginName;
        this.contactName = contactName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getOwnerLoginName() {
        return ownerLoginName;
    }

    public String getContactName() {
        return contactName;
    }

    @Override
    public String toString() {
        return loginName != null ? loginName : ownerLoginName + "/" + contactName;
    }
}
