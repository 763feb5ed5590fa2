/*
 * Holds the static state shared by the Panther clients: the config, the JNDI connection properties
 * and the UPMClient built from them. It also defines the thread type and factory that their
 * executor pools use. init points the naming lookup at the JBoss naming context factory on the
 * configured host and naming port. Each factory thread runs a one-time login with the config's
 * login and password before its first task, so model calls made on those threads carry that login
 * context.
 */
package com.jaltatia.apas.pantherclient;

import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.rmi.util.RMIUtility;
import com.jaltatia.mgmt.upm.client.common.UPMClient;

import java.util.Properties;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Context;

public abstract class PantherUPMClient {


    protected static final Log LOG_DEBUG = Log.getDebugLogger("com.jaltatia.presence.server", "UPMClient",
           PantherUPMClient.class);

    /**
     * The name of the naming context factory.
     */
    private static final String NAMING_CONTEXT_FACTORY =
            "org.jnp.interfaces.NamingContextFactory";

    /**
     * The name of the naming context factory packages.
     */
    private static final String FACTORY_URL_PACKAGES = "org.jboss.naming:org.jnp.interfaces";

    protected static UPMClient upmClient = null;

    protected static Properties connectionProperties = new Properties();

    protected static PantherClientConfig pantherConfig = null;


    /**
     * Each call replaces the config, the properties and the client. Subclass instances that
     * already read a model from the previous client keep using it.
     */
    protected static void init(PantherClientConfig config) {
        LOG_DEBUG.fine("Initializing PantherUPMClient");
        pantherConfig = config;
        connectionProperties = new Properties();
        connectionProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY, NAMING_CONTEXT_FACTORY);
        connectionProperties.setProperty("java.naming.factory.url.pkgs", FACTORY_URL_PACKAGES);
        String url = "jnp://" + pantherConfig.getHost() + ":" + pantherConfig.getNamingPort();
        connectionProperties.setProperty(Context.PROVIDER_URL, url);
        upmClient = new UPMClient(false, connectionProperties);
        LOG_DEBUG.fine("UPM client initialized");
    }

    static class UPMClientThread extends Thread {

        boolean threadInitialized = false;

        public UPMClientThread(Runnable r) {
            super(r);
        }

        @Override
        public void run() {
            // For a pool thread, run() is entered only once and the executor's task loop runs
            // inside super.run(), so the login happens once per thread.
            if (!threadInitialized) {
                init();
            }
            super.run();
        }

        public void init() {
            try {
                LOG_DEBUG.fine("Initializing thread " + Thread.currentThread().getName());
                String username = pantherConfig.getLogin();
                String password = pantherConfig.getPassword();
                // The login is set only when both values are present. Otherwise the thread is
                // still marked initialized and runs its tasks without a login context.
                if (username != null && password != null) {
                    RMIUtility.setLoginContext(username, password);
                }
                threadInitialized = true;
            }
            catch (Throwable e) {
                LOG_DEBUG.warn("Failed to initialize security context");
            }
        }
    }

    static class UPMClientThreadFactory implements ThreadFactory {

        private String componentName;

        /**
         * The counter starts at 1, so the first ACL thread is named "UPM-ACL-Thread-1".
         */
        private AtomicInteger count = new AtomicInteger(1);

        public UPMClientThreadFactory(String name) {
            this.componentName = name;
        }

        public Thread newThread(Runnable r) {
            String threadName = "UPM-" + componentName + "-Thread-" + count.getAndIncrement();
            LOG_DEBUG.fine("Creating thread " + threadName);
            UPMClientThread thread = new UPMClientThread(r);
            thread.setName(threadName);
            // Daemon threads let the JVM exit even though the static pools are never shut down.
            thread.setDaemon(true);
            return thread;
        }
    }
}
