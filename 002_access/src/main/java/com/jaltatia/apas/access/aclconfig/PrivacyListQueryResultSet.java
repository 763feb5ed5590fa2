/*
 * Holds one raw row of the privacy-list query as strings: the rule's discriminator code, the
 * watcher name (null for default rows) and the access type.
 */
package com.jaltatia.apas.access.aclconfig;

class PrivacyListQueryResultSet {
    public String aclLevel;
    public String userName;
    public String acl;

    /**
     * Constructor.
     */
    public PrivacyListQueryResultSet(String aclLevel, String userName, String acl) {
        this.aclLevel = aclLevel;
        this.userName = userName;
        this.acl = acl;
    }

    @Override
    public String toString() {
        return ("PrivacyListQueryResultSet(" + aclLevel + "," + userName + "," + acl + ")");
    }
}
