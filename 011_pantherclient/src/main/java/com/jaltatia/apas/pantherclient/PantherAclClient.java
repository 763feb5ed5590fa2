/*
 * Sends create, delete and update requests for access-control rules to the ACL model of the shared
 * UPM client. Each request runs on a three-thread pool whose threads log in with the configured
 * credentials before their first task. getInstance must be called first: it runs the base init
 * with the config, which builds the shared UPM client, and then constructs the single instance,
 * whose constructor reads the ACL model from that client. Each operation returns null when init
 * has not run, when the submitted call throws, or when the model itself returns null.
 */
package com.jaltatia.apas.pantherclient;

import com.jaltatia.coreservice.um.domain.ACLModel;
import com.jaltatia.mgmt.upm.client.bean.AvPresAcRule;
import com.jaltatia.mgmt.upm.client.bean.AvPresResult;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client which interact with PANTHER Access Control list
 */
public class PantherAclClient extends PantherUPMClient {

    private static final int POOL_SIZE = 3;

    /**
     * The pool is static, so every instance shares the same three threads; the factory marks them
     * as daemon threads and logs each one in.
     */
    private static final ExecutorService pool = Executors.newFixedThreadPool(POOL_SIZE, new UPMClientThreadFactory(
            "ACL"));

    private ACLModel model = null;

    private static PantherAclClient instance = null;

    /**
     * Object to lock on instance creation.
     */
    private static Object lock = new Object();

    /**
     * Constructor
     */
    public PantherAclClient() {
        // This depends on init having set upmClient; constructing the class before init
        // dereferences a null field and throws NullPointerException.
        model = upmClient.getACLModel();
    }

    /**
     * Create an instance of the Panther Access Control List client.
     *
     * @param config the config used to create the client. This must not be null.
     * @return the instance.
     */
    public static PantherAclClient getInstance(PantherClientConfig config) {
        // The null check comes before the instance check, so a null config throws even after the
        // instance exists.
        if (config == null) {
            throw new IllegalArgumentException("Config can not be null");
        }
        if(instance == null) {
            synchronized(lock) {
                // The second check inside the lock stops two racing callers from both running
                // init. Only the first config is used, and configs passed in later calls are
                // ignored.
                if(instance == null) {
                    PantherUPMClient.init(config);
                    instance = new PantherAclClient();
                }
            }
        }

        return instance;
    }

    /**
     * Create ACL rules
     * @param rules a list of rules
     */
    public Collection<AvPresResult> createCsPresACRule(final Collection<AvPresAcRule> rules) {
        if (pantherConfig == null) {
            LOG_DEBUG.warn("UPM Client not initialized!");
            return null;
        }

        Collection<AvPresResult> result = null;
        try {
            // get() blocks the caller until a pool thread finishes the call. Running it on a pool
            // thread means the model call carries the login context that UPMClientThread set on
            // that thread.
            result = pool.submit(
                    new Callable<Collection<AvPresResult>>() {

                        @Override
                        public Collection<AvPresResult> call() throws Exception {
                            return model.createCsPresACRule(rules);
                        }
                    }).get();
        }
        catch (Exception e) {
            // A failure in the model surfaces here wrapped in ExecutionException, as does an
            // interrupted wait. It is logged and swallowed, so result stays null.
            LOG_DEBUG.warn("Failed to create ACL", e);
        }
        return result;
    }

    /**
     * Delete ACL rules
     * @param rules a list of rules
     */
    public Collection<AvPresResult> deleteCsPresACRule(final Collection<AvPresAcRule> rules) {
        if (pantherConfig == null) {
            LOG_DEBUG.warn("UPM Client not initialized!");
            return null;
        }

        Collection<AvPresResult> result = null;
        try {
            result = pool.submit(new Callable<Collection<AvPresResult>>() {

                @Override
                public Collection<AvPresResult> call() throws Exception {
                    return model.deleteCsPresACRule(rules);
                }
            }).get();
        }
        catch (Exception e) {
            LOG_DEBUG.warn("Failed to delete ACL", e);
        }
        return result;
    }

    /**
     * Update ACL rules
     * @param rules a list of rules
     */
    public Collection<AvPresResult> updateCsPresACRule(final Collection<AvPresAcRule> rules) {
        if (pantherConfig == null) {
            LOG_DEBUG.warn("UPM Client not initialized!");
            return null;
        }

        Collection<AvPresResult> result = null;
        try {
            result = pool.submit(new Callable<Collection<AvPresResult>>() {

                @Override
                public Collection<AvPresResult> call() throws Exception {
                    return model.updateCsPresACRule(rules);
                }
            }).get();
        }
        catch (Exception e) {
            LOG_DEBUG.warn("Failed to delete ACL", e);
        }
        return result;
    }
}
