package com.jaltatia.apas.pantherclient;

import com.jaltatia.apas.logging.util.LogUtils;
import com.jaltatia.coreservice.persistence.comm.CsHandleSubTypeEnum;
import com.jaltatia.coreservice.persistence.user.CsUser;
import com.jaltatia.coreservice.um.domain.UserMgmtModel;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client which interact with PANTHER Users
 */
public class PantherUsrMgmtClient extends PantherUPMClient {

    private static final int POOL_SIZE = 5;
    /**
     * Five threads, separate from the three in the ACL client's pool.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(
            POOL_SIZE, new UPMClientThreadFactory("UsrMgmt"));
    private static PantherUsrMgmtClient instance = null;
    private UserMgmtModel model = null;

    /**
     * Constructor
     */
    public PantherUsrMgmtClient() {
        model = upmClient.getUserMgmtModel();
    }

    /**
     * Create an instance of the Panther Usr Management client.
     *
     * @param config the config used to create the client. This must not be null.
     * @return the instance.
     */
    public static PantherUsrMgmtClient getInstance(PantherClientConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("Config can not be null");
       }
        if(instance == null) {
           // Runs only on first creation. It replaces the static client and config shared with
           // PantherAclClient, whose model was taken from the previous client.
           PantherUPMClient.init(config);
           instance = new PantherUsrMgmtClient();
        }
        return instance;
    }

    /**
     * Get a CsUser using a loginname
     * @param loginname the loginname to use
     * @return either a populated CsUser or null.
     */
    public CsUser getUserByLoginname(final String loginname) throws Exception {
        if (pantherConfig == null) {
            LOG_DEBUG.warn("UPM Client not initialized!");
            return null;
        }

        CsUser result = null;
        try {
            result = pool.submit(new Callable<CsUser>() {

                @Override
                public CsUser call() throws Exception {
                    return model.getUserByLoginname(loginname, null);
                }
            }).get();
        }
        catch (Exception e) {
            // Only the login name goes into the warning. The exception itself is logged only at
            // fine level.
            LOG_DEBUG.warn("Failed to fetch user " + loginname);
            if(LOG_DEBUG.isFineEnabled()) {
                LOG_DEBUG.fine("Received UPM exception: ", e);
            }
        }
        if (result != null) {
            LogUtils.traceMethodExit(LOG_DEBUG, "getUserFromSMGR", result.getLoginName());
        }
        return result;
    }

    /**
     * Update a CsUser and its associated handles
     *
     * @param user the user to update
     * @return the updated user or null if something went wrong.
     */
    public CsUser updateUser(final CsUser user) {
        if (pantherConfig == null) {
            LOG_DEBUG.warn("UPM Client not initialized!");
            return null;
        }

        CsUser result = null;
        try {
            result = pool.submit(new Callable<CsUser>() {
                @Override
                public CsUser call() throws Exception {
                    return model.updateUser(user);
                }
            }).get();
        }
        catch (Exception e) {
            // Failures whose message contains this duplicate-handle text are not warned about. The
            // result is still null in that case.
            if(!e.getMessage().contains("UPM_1102 handle with this handle already exists")) {
                LOG_DEBUG.warn("Failed to update user[" + user.getLoginName() + "] exception[" + e.getMessage() + "]");
            }
            if(LOG_DEBUG.isFineEnabled()) {
                LOG_DEBUG.fine("Received UPM exception: ", e);
            }
        }
        if (result != null) {
            LogUtils.traceMethodExit(LOG_DEBUG, "updateUser", result.getLoginName());
        }
        return result;
    }

     /**
      * Gets the enumerations for a CsTypedHandle subtype from Panther UPM.
      *
      * @param type the subtype.
      * @return the list of enumerations.
      */
     public List<CsHandleSubTypeEnum> getEnumTypes(Class<CsHandleSubTypeEnum> type)  {
         // Runs on the caller's thread, so the login context set on pool threads does not apply.
         // This call has no init check.
         return model.getEnumTypes(type);
     }

}
