/*
 * Stand-in for the UPM user bean (com.jaltatia.coreservice.persistence.user), which no registry serves: a row of
 * csuser. SYSTEM_USER is the owner name given for contacts that belong to no user (public contacts).
 */
package com.jaltatia.coreservice.persistence.user;

public class CsUser extends CsPerson {

    public static final String SYSTEM_USER = "system";

    private String loginName;
    private boolean isEnabled = true;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
        updated();
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        updated();
    }
}
