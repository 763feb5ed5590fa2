/*
 * Stand-in for the UPM client (com.jaltatia.mgmt.upm.client.common), which no registry serves. The real client
 * looks the UPM server up over JBoss naming with the given environment; this one hands out the stand-in models,
 * which work on the local database (see UPMStore), so the environment is not used.
 */
package com.jaltatia.mgmt.upm.client.common;

import com.jaltatia.coreservice.um.domain.ACLModel;
import com.jaltatia.coreservice.um.domain.UserMgmtModel;

import java.util.Properties;

public class UPMClient {

    public UPMClient(boolean secure, Properties environment) {
    }

    public ACLModel getACLModel() {
        return new ACLModel();
    }

    public UserMgmtModel getUserMgmtModel() {
        return new UserMgmtModel();
    }
}
