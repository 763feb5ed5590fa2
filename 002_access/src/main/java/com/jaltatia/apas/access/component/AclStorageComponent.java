/*
 * Builds the ACL storage stack when the component framework calls startup, then forwards most
 * AclStorage queries and updates to the resulting AclManager. Startup creates the JDBC wrapper, an
 * AclDB over it, a Panther RMI bridge, the AclStorageDB, the privacy list getter, setter and
 * manager, and finally the AclManager, which it then starts. The manager field is the shared state
 * all pass-through methods use, so they rely on startup having reached setManager. Create, update,
 * delete and findAcls calls also record a last-action message and timestamp in the component
 * status.
 */
package com.jaltatia.apas.access.component;

import com.jaltatia.apas.access.aclconfig.AclLevelState;
import com.jaltatia.apas.access.aclconfig.AclManager;
import com.jaltatia.apas.access.aclconfig.AclStorageDB;
import com.jaltatia.apas.access.aclconfig.NamedAclLevel;
import com.jaltatia.apas.access.aclconfig.PresenceACL;
import com.jaltatia.apas.access.aclconfig.PrivacyList;
import com.jaltatia.apas.access.aclconfig.PrivacyListGetter;
import com.jaltatia.apas.access.aclconfig.PrivacyListManager;
import com.jaltatia.apas.access.aclconfig.PrivacyListSetter;
import com.jaltatia.apas.access.api.AccessUpdateListener;
import com.jaltatia.apas.access.api.AclStorage;
import com.jaltatia.apas.access.api.AclStorageException;
import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.RulePriority;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.db.AclDB;
import com.jaltatia.apas.access.db.AclStoragePantherRmi;
import com.jaltatia.apas.access.level.AccessLevel;
import com.jaltatia.apas.dbfactory.DBFactory;
import com.jaltatia.apas.domainconverter.DomainConverter;
import com.jaltatia.apas.fw.api.component.Component;
import com.jaltatia.apas.fw.api.configmanager.ConfigManager;
import com.jaltatia.apas.fw.api.status.ComponentStatus;
import com.jaltatia.apas.jdbc.JDBCWrapper;
import com.jaltatia.apas.logging.codes.APASCode;
import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.logging.util.LogUtils;
import com.jaltatia.apas.pantherclient.PantherAclClient;
import com.jaltatia.apas.pantherclient.PantherClientConfig;
import com.jaltatia.apas.replica.Replicator;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides access to the ACL storage component. This is still an interface, but the interface is
 * not the component interface. It's the AclStorage.
 * 
 */

@Singleton
public class AclStorageComponent implements AclStorage, Component {
    /**
     * The operational logger carries the startup, failure and shutdown codes; the debug logger
     * only receives method enter and exit traces.
     */
    private final Log spiritLogger = Log.getOperationalLogger("com.jaltatia.presence.server",
            "AclStorage");
    private final Log debugLog = Log.getDebugLogger("com.jaltatia.presence.server",
            "AclStorage", this.getClass());
    /**
     * Lifecycle flags and the last-action record; getStatus hands out a copyOf this object rather
     * than the object itself.
     */
    private final ComponentStatus status = new ComponentStatus(AclStorageComponentDescriptor.NAME);

    private final ConfigManager configManager;
    private final DBFactory dbFactory;
    private final Replicator replica;
    private final DomainConverter domainConverter;

    /**
     * The AclManager built in startup, held through the AclStorage interface; it stays null until
     * startup reaches setManager.
     */
    private AclStorage manager;
    private AclStorageDB aclStorageDB;
    private JDBCWrapper jdbc;
    private PantherAclClient pantherAclClient;

    /**
     * Only stores the injected dependencies and marks the status enabled; no database or Panther
     * work happens until startup.
     */
    @Inject
    public AclStorageComponent(ConfigManager configManager, DBFactory dbFactory, Replicator repl,
            DomainConverter domainConverter) {
        this.configManager = configManager;
        this.dbFactory = dbFactory;
        this.replica = repl;
        this.domainConverter = domainConverter;
        status.setEnabled(true);
        setLasAction("<create>");
    }

    /**
     * Looks up the Panther client configuration from the config manager on each call and passes it
     * to PantherAclClient.getInstance; startup calls this once and keeps the result in
     * pantherAclClient.
     */
    public PantherAclClient getPantherAclClient() {
        PantherClientConfig config =
                configManager.getConfig(PantherClientConfig.class, null);
        return PantherAclClient.getInstance(config);
    }

    @Override
    public void startup() {
        LogUtils.traceMethodEnter(debugLog, "startup", "");
        setLasAction("startup");

        status.setConfigured(true);
        try {
            status.setStarting(true);
            // The JDBC wrapper is created first because AclDB needs it; shutdown closes it.
            jdbc = dbFactory.create("com.jaltatia.presence.server", "AclStorage");

            AclDB db = new AclDB(jdbc, domainConverter);
            pantherAclClient = getPantherAclClient();

            AclStoragePantherRmi panther = new AclStoragePantherRmi(pantherAclClient, db);
            aclStorageDB = new AclStorageDB(panther, db, replica);

            // An empty map is passed to manager.start below.
            Map<String, String> config = new HashMap<>();

            // For PrivacyList, aclManager requires it and they require aclManager.
            PrivacyListSetter privacyListSetter = new PrivacyListSetter(pantherAclClient,
                    dbFactory, domainConverter);
            // The getter is built with the setter, and both are given the AclManager later because
            // the manager needs them first.
            PrivacyListGetter privacyListGetter = new PrivacyListGetter(dbFactory,
                    domainConverter, privacyListSetter);

            PrivacyListManager privacyListManager = new PrivacyListManager(privacyListGetter, privacyListSetter);

            // The AclManager cache uses the fixed default of 1000 entries.
            int cacheSize = AclStorageConfig.DEFAULT_CACHE_SIZE;
            AclManager aclManager =
                    new AclManager(aclStorageDB, cacheSize, privacyListManager, domainConverter);

            // Completes the circular wiring: the setter and getter can only receive the AclManager
            // once it exists.
            privacyListSetter.setAclStorage(aclManager);
            privacyListGetter.setAclStorage(aclManager);

            // The manager is set before starting it, so if start fails the shutdown in the catch
            // block can still stop it.
            setManager(aclManager);
            try {
                manager.start(config);
                
            } catch (AclStorageException e) {
                // Wrapping the checked exception lets it reach the outer catch, which logs,
                // releases resources and rethrows.
                throw new RuntimeException(e);
            }

            spiritLogger.info(APASCode.ACLST_STARTED_UP);
            status.setStarting(false);
            status.setStarted(true);
        } catch (RuntimeException ex) {
            // Any RuntimeException from a partial build ends here; shutdown null-checks each
            // resource, so only what was created gets released before the exception is rethrown.
            spiritLogger.error(APASCode.ACLST_FAILED_STARTUP, ex, LogUtils.toString(ex));
            shutdown();
            throw ex;
        }
        LogUtils.traceMethodExit(debugLog, "startup", "");
    }

    void setManager(AclStorage manager) {
        this.manager = manager;
    }

    /**
     * Each resource is null-checked so this works after a failed startup; aclStorageDB and jdbc
     * are cleared after release, so a second call skips them.
     */
    @Override
    public void shutdown() {
        setLasAction("shutdown");
        status.setStopping(true);
        LogUtils.traceMethodEnter(debugLog, "shutdown", "");
        if (manager != null) {
            manager.stop();
        }
        if (aclStorageDB != null) {
            aclStorageDB.stop();
            aclStorageDB = null;
        }
        if (jdbc != null) {
            jdbc.close();
            jdbc = null;
        }
        spiritLogger.info(APASCode.ACLST_SHUTDOWN);
        status.setStarted(false);
        status.setStopping(false);
        LogUtils.traceMethodExit(debugLog, "shutdown", "");
    }

    /**
     * Stamps the status with the current time and the given message; called with the action name
     * after each recorded operation succeeds.
     */
    void setLasAction(String msg) {
        status.setTimestamp(new Date());
        status.setLastActivityString(msg);
    }

    @Override
    public ComponentStatus getStatus() {
        return status.copyOf();
    }

    // *****************************************
    // The following are pass-through methods from the AclManager, which is the actual inner object
    // that this class provides 'bridges' to.

    @Override
    public boolean addListener(AccessUpdateListener listener) {
        return manager.addListener(listener);
    }

    @Override
    public void createUserAcl(UserID presentityID, EntityID watcherID,
            Map<NamedAclLevel, AclLevelState> levels) throws AclStorageException {
        manager.createUserAcl(presentityID, watcherID, levels);
        // The last action is recorded only after the manager call returns, so a thrown
        // AclStorageException leaves the status unchanged.
        setLasAction("createUserAcl for presentity " + presentityID + " and watcher "
                + watcherID);
    }

    @Override
    public void updateUserAcl(PresenceACL acl, Map<NamedAclLevel, AclLevelState> newLevels)
            throws AclStorageException {
        manager.updateUserAcl(acl, newLevels);
        // The acl must be non-null, since its presentity and watcher IDs are read for the status
        // message after the update.
        setLasAction("updateUserAcl for presentity " + acl.getPresentityID() + " and watcher "
                + acl.getWatcherID());
    }

    @Override
    public boolean deleteUserAcl(PresenceACL acl) throws AclStorageException {
        boolean ret = manager.deleteUserAcl(acl);
        setLasAction("deleteUserAcl for presentity " + acl.getPresentityID() + " and watcher "
                + acl.getWatcherID());
        return ret;
    }

    @Override
    public PresenceACL findAcl(UserID presentityID, EntityID watcherID, RulePriority priority) {
        return manager.findAcl(presentityID, watcherID, priority);
    }

    @Override
    public Map<String, AccessLevel> getLevelMap() throws AclStorageException {
        return manager.getLevelMap();
    }

    @Override
    public PresenceACL getSytemRule(RulePriority priority) {
        return manager.getSytemRule(priority);
    }

    @Override
    public Collection<PresenceACL> getUserAcls(UserID presentityID) throws AclStorageException {
        return manager.getUserAcls(presentityID);
    }

    @Override
    public boolean removeListener(AccessUpdateListener listener) {
        return manager.removeListener(listener);
    }

    /**
     * Lifecycle runs through the Component methods startup and shutdown, so calling
     * AclStorage.start or stop on this object has no effect.
     */
    @Override
    public void start(Map<String, String> config) {
        // Starting is done in startup()
    }

    @Override
    public void stop() {
        // Stopping is done in shutdown()
    }

    @Override
    public PresenceACL[] findAcls(UserID presentityID, EntityID watcherID) {
        // Unlike create, update and delete, the action is recorded before the lookup, so it is
        // logged even if the lookup throws.
        this.setLasAction("findAcls for presentity " + presentityID + " and watcher " + watcherID);
        return manager.findAcls(presentityID, watcherID);
    }

    @Override
    public UserID getUserByName(String loginName) {
        return manager.getUserByName(loginName);
    }

    /**
     * Renders the full stack trace of t into a string through an auto-flushing PrintWriter over a
     * StringWriter.
     */
    public static String getStackTrace(final Throwable t) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }

    /**
     * These string-based ACL operations return normally without touching the manager or the
     * status.
     */
    @Override
    public void deleteUserACL(String ipsPresentityName, String ipsWatcherName)
            throws AclStorageException {
        // Does nothing
    }

    @Override
    public void modifyUserACL(String ipsPresentityName, String ipsWatcherName, String aclAccess)
            throws AclStorageException {
        // Does nothing
    }

    @Override
    public void createUserACL(String ipsPresentityName, String ipsWatcherName, String acl)
            throws AclStorageException {
        // Does nothing
    }

    /**
     * Privacy list calls go straight to the manager and record no last action.
     */
    @Override
    public PrivacyList getPrivacyList(String ipsUserName) throws Exception {
        return manager.getPrivacyList(ipsUserName);
    }

    @Override
    public PrivacyList setPrivacyList(String ipsUserName, PrivacyList modifiedPrivacyList)
            throws Exception {
        return manager.setPrivacyList(ipsUserName, modifiedPrivacyList);
    }

    @Override
    public PrivacyList setPrivacyListItem(String ipsPresentityName, String ipsWatcherName,
            String aclString) throws Exception {
        return manager.setPrivacyListItem(ipsPresentityName, ipsWatcherName, aclString);
    }
}
