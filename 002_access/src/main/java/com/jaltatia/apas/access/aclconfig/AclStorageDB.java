/*
 * Keeps presence access rules reachable by delegating writes to an AclSource and reads to an
 * AclDB, and turns replicated row changes into access update notifications. When a replicator is
 * given, start registers this object as a batch listener. onBatchPreCommit turns each batch's row
 * events into a merged set of AccessUpdateDetails plus renamed users, deleted users and deleted
 * handles. onBatchPostCommit then fires them through fireUpdate and empties the collections, and
 * onBatchRollBack discards them; all of that state is guarded by the updateEvents monitor.
 * findAcls puts queries on a queue shared under its own monitor, and the two worker threads
 * created in start drain it, grouping queries of the same type into batches of three.
 */
package com.jaltatia.apas.access.aclconfig;

import com.jaltatia.apas.access.api.AbstractUpdateSource;
import com.jaltatia.apas.access.api.AccessUpdateDetails;
import com.jaltatia.apas.access.api.AclSource;
import com.jaltatia.apas.access.api.AclStorage;
import com.jaltatia.apas.access.api.AclStorageException;
import com.jaltatia.apas.access.api.ContactID;
import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.RulePriority;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.access.db.AclDB;
import com.jaltatia.apas.access.db.DbPresenceACL;
import com.jaltatia.apas.access.db.ExternalUser;
import com.jaltatia.apas.access.db.QueryForAcls;
import com.jaltatia.apas.access.db.UserIDimpl;
import com.jaltatia.apas.access.level.AccessLevel;
import com.jaltatia.apas.jdbc.exception.DataNotFoundException;
import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.replica.DBBatchListener;
import com.jaltatia.apas.replica.Replicator;
import com.jaltatia.apas.replica.RowEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of {@link AclStorage} interface, which combines database
 * access with replicator to dynamically maintain AccessControl configuration in
 * the memory.
 */
public class AclStorageDB extends AbstractUpdateSource implements AclStorage, DBBatchListener {

    /**
     * Operational logger used for fine and finest tracing of batch handling and for warnings about
     * unusable handle rows.
     */
    private static final Log OPER_LOG = Log.getOperationalLogger("com.jaltatia.presence.server", //
            "AclStorage");

    /** Timeout to stop thread, in milliseconds */
    private static final long THREAD_STOP_TIMEOUT = 500;

    /** Number of queries of the same type processed together as a batch */
    private static final int BATCH_SIZE = 3;

    /** Name of the table for the set of rules */
    static final String ACL_TABLE = "cspresacrule";

    /**
     * Name of the table that contains information types;
     */
    static final String INFOTYPE_TABLE = "cspresinfotype";

    /**
     * Name of the table that contains accessibility for information type to the
     * type access level;
     */
    static final String INFOTYPEACC_TABLE = "cspresinfotypeaccess";

    /**
     * Name of the table that contains addresses of the contacts.
     */
    static final String CONTACT_ADDRESS_TABLE = "cscontactaddress";

    /**
     * User table; its loginname, id and isdeleted columns are located by name in each row event.
     */
    static final String USER_TABLE = "csuser";
    
    /*
     * cshandle table
     */
    static final String HANDLES_TABLE = "cshandle";

    // Tables that have to be monitored;
    static final String[] TABLES_TO_MONITOR = new String[] { //
            ACL_TABLE, //
            INFOTYPE_TABLE, INFOTYPEACC_TABLE, //
            CONTACT_ADDRESS_TABLE, //
            USER_TABLE, HANDLES_TABLE };

    /**
     * Passed to the replicator as the tables whose pre-commit handling reads event.getOldData();
     * the rule and info type tables are left out, and their handling uses only current columns,
     * keys or the event type.
     */
    static final String[] TABLES_WITH_OLDDATA = new String[] { //
            INFOTYPEACC_TABLE, //
            CONTACT_ADDRESS_TABLE, //
            USER_TABLE, HANDLES_TABLE };

    // Columns of the cspresacrule table;
    static final String DISCRIMINATOR_COLUMN = "discriminator";

    /**
     * Read together with the discriminator column to derive a RulePriority through
     * AclDB.derivePriority.
     */
    static final String PRIORITY_COLUMN = "cspresacpriority";

    /**
     * Rule column holding the presentity's numeric id, resolved through localDb.getUserById.
     */
    static final String PRESENTITY_ID_COLUMN = "presentityid";

    /**
     * Rule column holding the watcher's numeric id, resolved through localDb.getEntityById in the
     * presentity's context.
     */
    static final String WATCHER_ID_COLUMN = "watcherid";

    /**
     * cspresacruleid, common for cspresacrule and cspresinfotypeaccess
     */
    static final String ACL_ID_COLUMN = "cspresacruleid";

    // Columns of the cscontactaddress database table;
    static final String ADDRESS_COLUMN = "address";

    /**
     * Numeric contact id; a value of 0 after parsing is treated as having no contact, so no owner
     * lookup is made.
     */
    static final String CONTACT_COLUMN = "cscontactid";

    // Columns of the csuser database table;
    static final String USERNAME_COLUMN = "loginname";

    /**
     * User primary key; its old value keys the rename map and builds the UserID reported on
     * delete.
     */
    static final String ID_COLUMN = "id";

    static final String DELETED_COLUMN = "isdeleted";
    
    /**
     * Handle subtype column, compared with the Jabber subtype id from localDb to pick which
     * deleted or changed handles to report.
     */
    static final String HANDLE_SUBTYPE_COLUMN = "cshandlesubtypeid";
    
    /**
     * Handle value whose old content is reported as a deleted handle.
     */
    static final String HANDLE_COLUMN = "handle";
    
    /** Underlying storage of the ACL */
    private final AclSource storage;

    /** Underlying database access */
    private final AclDB localDb;

    /** Replicator object */
    private final Replicator replicator;

    /** Threads processing the queue of ACL queries */
    private Thread workingThread1;
    /**
     * Second worker running the same processQueue loop on the same queue, so two queries or
     * batches can be worked on at once.
     */
    private Thread workingThread2;
    
    /**
     * Constructor of the storage.
     * 
     * @param storage
     *            - underlying storage of the data.
     * @param localDb
     *            - local database access used to look up the ACL data.
     * @param replica
     *            - replicator object if the local replica is configured, or
     *            <code>null</code> if replica is turned off.
     */
    public AclStorageDB(AclSource storage, AclDB localDb, Replicator replica) {
        // A null replicator means start registers no batch listener, so no row events arrive and
        // no updates are fired from replication.
        this.storage = storage;
        this.localDb = localDb;
        this.replicator = replica;
    }

    /**
     * Registers for row events, then sets runProcessing before starting the workers so their loop
     * does not end at once. Each thread is created only while its field is null, so a second start
     * without stop spawns no extra workers.
     */
    @Override
    public void start(Map<String, String> config) {
        if (replicator != null)
            replicator.addBatchListener(this, TABLES_TO_MONITOR, TABLES_WITH_OLDDATA);
        runProcessing = true;
        if(workingThread1 == null)
        {
	        // The worker ends when processQueue returns after runProcessing is cleared, or when an
	        // interrupt escapes wait; in that case the stack trace is printed.
	        workingThread1 = new Thread(new Runnable() {
	
	            public void run() {
	                try {
	                    processQueue();
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	        }, "ACLrequester 1");
	        workingThread1.start();
        }
        if(workingThread2 == null)
        {
	        workingThread2 = new Thread(new Runnable() {
	
	            public void run() {
	                try {
	                    processQueue();
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	        }, "ACLrequester 2");
	        workingThread2.start();
        }
    }

    /**
     * Unregisters from the replicator, then clears runProcessing and wakes every waiting worker
     * under the queue lock so each re-checks the flag. Each worker is joined for up to
     * THREAD_STOP_TIMEOUT milliseconds and interrupted if still alive. The fields are nulled so a
     * later start creates fresh threads.
     */
    @Override
    public void stop() {
        if (replicator != null)
            replicator.removeBatchListener(this);
        if (workingThread1 != null) {
            synchronized (queryQueue) {
                runProcessing = false;
                queryQueue.notifyAll();
                try {
                    workingThread1.join(THREAD_STOP_TIMEOUT);
                } catch (InterruptedException e) {
                    workingThread1.interrupt();
                }
                try {
                    workingThread2.join(THREAD_STOP_TIMEOUT);
                } catch (InterruptedException e) {
                    workingThread2.interrupt();
                }
            }
            if (workingThread1.isAlive())
                workingThread1.interrupt();
            if (workingThread2.isAlive())
                workingThread2.interrupt();
            workingThread1 = null;
            workingThread2 = null;
        }
    }

    /**
     * Writes go straight to the AclSource storage, while every lookup below goes to localDb.
     */
    public void createUserAcl(UserID presentityID, EntityID watcherID, //
            Map<NamedAclLevel, AclLevelState> levelStates) //
            throws AclStorageException {
        storage.createUserAcl(presentityID, watcherID, levelStates);
    }

    public boolean deleteUserAcl(PresenceACL acl) throws AclStorageException {
        return storage.deleteUserAcl(acl);
    }


    public void updateUserAcl(PresenceACL acl, Map<NamedAclLevel, AclLevelState> newLevels) throws AclStorageException {
        storage.updateUserAcl(acl, newLevels);
    }

    public Map<String, AccessLevel> getLevelMap() {
        return localDb.getLevelMap();
    }

    public Collection<PresenceACL> getUserAcls(UserID presentityID) {
        return localDb.getUserAcls(presentityID);
    }

    /**
     * Chooses the lookup by which ids are given. With neither id it returns the system rule for
     * the priority, with only the presentity that user's default, and with only the watcher the
     * system rule for that watcher. With both ids, MEDIUM reads the plain user rule and every
     * other priority the enforced rule at that priority. A DataNotFoundException from any lookup
     * yields null.
     */
    public PresenceACL findAcl(UserID presentityID, EntityID watcherID, RulePriority priority) {
        try {
            if (presentityID == null && watcherID == null)
                return getSytemRule(priority);
            else if (watcherID == null)
                return localDb.getUserDefault(presentityID);
            else if (presentityID == null)
                return localDb.getSystemAcl(watcherID);
            else
                switch (priority) {
                    // The order of case labels does not affect matching; HIGH and any priority
                    // other than MEDIUM reach the same enforced-rule lookup.
                    default:
                        return localDb.getEnfUserAcl(presentityID, watcherID, priority);
                    case MEDIUM:
                        return localDb.getUserAcl(presentityID, watcherID);
                    case HIGH:
                        return localDb.getEnfUserAcl(presentityID, watcherID, priority);
                }
        } catch (DataNotFoundException e) {
            return null;
        }
    }

    /**
     * Maps the priority onto system-wide rules. HIGH reads the HIGH system rule, MEDIUM reads the
     * LOW system rule, and any other value reads the system default. A missing row falls through
     * to return null.
     */
    public PresenceACL getSytemRule(RulePriority priority) {
        try {
            switch (priority) {
                case HIGH:
                    return localDb.getSystemRule(RulePriority.HIGH);
                default:
                    return localDb.getSystemDefault();
                case MEDIUM:
                    return localDb.getSystemRule(RulePriority.LOW);
            }
        } catch (DataNotFoundException e) {
        }
        return null;
    }

    public UserID getUserByName(String loginName) {
        return localDb.getUserByName(loginName);
    }

    public ContactID findContactByURI(String uri, UserID owner) {
        return localDb.getContactByUri(uri, owner);
    }
    
    /**
     * Events are reduced to a minimal set in the pre commit and fired in the
     * post commit. Access to this state is guarded by the updateEvents lock.
     */
    private boolean infotypesUpdated = false;

    /**
     * Merged change per rule target for the current batch; the value is the row event type after
     * merging by addEvent, and may be null for the info-type marker event.
     */
    private final Map<AccessUpdateDetails, RowEvent.Type> updateEvents = new HashMap<AccessUpdateDetails, //
            RowEvent.Type>();

    /**
     * Maps a user id to its new login name, collected when an update changes loginname, and
     * applied to cached UserIDs after commit.
     */
    private final Map<Long, String> updatedUserNames = new HashMap<Long, String>();

    /**
     * Users whose row was deleted in the batch, each built from the row's old id and name.
     */
    private final Set<UserID> deletedUsers = new HashSet<UserID>();
    
    /**
     * Old handle values of Jabber-subtype handle rows that were updated or deleted.
     */
    private final Set<String> deletedHandles = new HashSet<String>();
    

    /**
     * Only updateEvents is cleared at the start; the rename, deleted-user and deleted-handle
     * collections are emptied by post-commit or rollback. Events for tables not matched below are
     * ignored.
     */
    public void onBatchPreCommit(long batchId, //
            List<RowEvent> events) {
        OPER_LOG.fine("AclStorageDB.onBatchPreCommit()");
        synchronized (updateEvents) {
            OPER_LOG.fine("AclStorageDB.onBatchPreCommit() clearing updateEvents: " + updateEvents.size());
            updateEvents.clear();
            for (RowEvent event : events) {
                if (OPER_LOG.isFinestEnabled()) {
                    OPER_LOG.finest("AclStorageDB.onBatchPreCommit: event " + event);
                }

                // A rule row the lookups cannot resolve makes convertEvent throw
                // DataNotFoundException, and that event is dropped.
                if (ACL_TABLE.equalsIgnoreCase(event.getTable())) {
  
                    try {
                        AccessUpdateDetails notification = convertEvent(event);
                        addEvent(notification, event.getType());
                    } catch (DataNotFoundException e) {
                    }
                } else if (INFOTYPE_TABLE.equalsIgnoreCase(event.getTable())) {
                    // An info type change marks the batch so post-commit calls
                    // localDb.infoTypesUpdated. Only an UPDATE also queues an all-null details
                    // object with a null type.
                    infotypesUpdated = true;
                    if (event.getType() == RowEvent.Type.UPDATE)
                        addEvent(new AccessUpdateDetails(null, null, null, null), //
                                null);
                } else if (CONTACT_ADDRESS_TABLE.equalsIgnoreCase(event.getTable())) {
                    // Reports every address that gains or loses a rule target. For example, an
                    // update from "a" to "b" queues one event for "a" and one for "b". An update
                    // that leaves the address equal queues none. An insert queues only the new
                    // address, and a delete only the old one, with the contact id taken from the
                    // old data when the row event carries no new columns.
                    String oldAddress = null;
                    String newAddress = null;
                    long contactId = 0;

                    int addressIndex = event.getColumnIndex(ADDRESS_COLUMN);
                    int contactIndex = event.getColumnIndex(CONTACT_COLUMN);

                    RowEvent.Type eventType = event.getType();
                    if (eventType == RowEvent.Type.INSERT || eventType == RowEvent.Type.UPDATE) {
                        newAddress = event.getColumns()[addressIndex];
                        String contactIdStr = event.getColumns()[contactIndex];
                        if (contactIdStr != null)
                            contactId = Long.parseLong(contactIdStr);
                    }
                    String[] oldData = event.getOldData();
                    if (oldData != null) {
                        oldAddress = oldData[addressIndex];
                        if (contactId == 0) {
                            String contactIdStr = oldData[contactIndex];
                            if (contactIdStr != null)
                                contactId = Long.parseLong(contactIdStr);
                        }
                    }

                    // The owner is the contact's user; it stays null when there is no contact id
                    // or localDb has no owner for it.
                    UserID owner;
                    if (contactId != 0)
                        try {
                            owner = localDb.getContactOwner(contactId);
                        } catch (DataNotFoundException e) {
                            owner = null;
                        }
                    else
                        owner = null;

                    if (oldAddress != null && !oldAddress.equals(newAddress))
                        addEvent(new AccessUpdateDetails(owner, //
                                        new ExternalUser(oldAddress), null, //
                                        AccessUpdateDetails.Type.UPDATE), //
                                event.getType());
                    if (newAddress != null && !newAddress.equals(oldAddress))
                        addEvent(new AccessUpdateDetails(owner, //
                                        new ExternalUser(newAddress), null, //
                                        AccessUpdateDetails.Type.UPDATE), //
                                event.getType());
                } else if (INFOTYPEACC_TABLE.equalsIgnoreCase(event.getTable())) {
                    // Any modification of the accessibility rule is handled as
                    // an UPDATE;

                    int aclIdColumn = event.getColumnIndex(ACL_ID_COLUMN);

                    // Any change to an info type access row is reported as an UPDATE of its rule.
                    // The rule is found by its id, read from the old columns when present, else
                    // the current columns, else through the event's first key. A missing rule
                    // drops the event.
                    try {
                        String[] columns = event.getOldData();
                        if (columns == null)
                            columns = event.getColumns();

                        DbPresenceACL acl;
                        if (columns != null)
                            acl = localDb.getAclById(Long.parseLong(columns[aclIdColumn]));
                        else
                            acl = localDb.getAclByAccessId(Long.parseLong(event.getKeys()[0]));

                        addEvent(new AccessUpdateDetails(acl.getPresentityID(), acl.getWatcherID(), //
                                        acl.getPriority(), AccessUpdateDetails.Type.UPDATE), //
                                RowEvent.Type.UPDATE);
                    } catch (DataNotFoundException e) {
                    }
                } else if (USER_TABLE.equalsIgnoreCase(event.getTable())) {
                    // Inserts are ignored. Deletes and updates read the old row, so a row event
                    // without old data here would fail on the array access.
                    int nameColumn = event.getColumnIndex(USERNAME_COLUMN);
                    int idColumn = event.getColumnIndex(ID_COLUMN);
                    int isDeletedColumn = event.getColumnIndex(DELETED_COLUMN);
                    if (event.getType() != RowEvent.Type.INSERT) {
                        String oldName = event.getOldData()[nameColumn];
                        Long lId = Long.valueOf(event.getOldData()[idColumn]);
                        String oldDeleted = event.getOldData()[isDeletedColumn];

                        UserID userID = UserIDimpl.getUser(lId, oldName);

                        if (event.getType() == RowEvent.Type.DELETE) {
                            deletedUsers.add(userID);
                        } else if (event.getType() == RowEvent.Type.UPDATE) {
                            String newDeleted = event.getColumns()[isDeletedColumn];
                            String newName = event.getColumns()[nameColumn];

                            // A rename is recorded only when the login name changes; a later
                            // rename of the same id in the batch overwrites the earlier one.
                            if (!newName.equals(oldName)) {
                                updatedUserNames.put(lId, newName);
                            }
                        }
                    }
                }
                else if (HANDLES_TABLE.equalsIgnoreCase(event.getTable())) {
                    OPER_LOG.finest("AclStorageDB.onBatchPreCommit: handling cshandle table");
                    // Only updated or deleted rows count, since they are the ones whose old handle
                    // may no longer be valid.
                    if (event.getType() != RowEvent.Type.INSERT) {
                        OPER_LOG.finest("AclStorageDB.onBatchPreCommit: event is " + event.getType());
                        if (isHandleJabberSubType(event)) {
                            OPER_LOG.finest("AclStorageDB.onBatchPreCommit: handle is Jabber XMPP");
                            int handleColumnIdx = event.getColumnIndex(HANDLE_COLUMN);
                            String[] eventOldData = event.getOldData();
                            // Skips this event when the old data is too short to hold the handle
                            // column.
                            if (handleColumnIdx >= eventOldData.length) {
                                OPER_LOG.warn("AclStroageDB.onBatchPreCommit: cannot refer to handle column out of bounds in event old data");
                                continue;
                            }
                            String handle = event.getOldData()[handleColumnIdx];
                            OPER_LOG.finest("AclStorageDB.onBatchPreCommit: handle is " + handle);
                            if (handle != null) {
                                deletedHandles.add(handle);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Compares the row's old subtype id with localDb.getJabberHandleSubTypeId() as strings, so the
     * match needs the exact same text as String.valueOf produces. Missing old data, a column index
     * beyond it, or a null subtype value log a warning and count as no match.
     */
    private boolean isHandleJabberSubType(RowEvent event) {
        int handleSubTypeColumnIdx = event.getColumnIndex(HANDLE_SUBTYPE_COLUMN);
        String handleSubTypeId = String.valueOf(localDb.getJabberHandleSubTypeId());
        String[] eventOldData = event.getOldData();
        if (eventOldData == null) {
            OPER_LOG.warn("AclStroageDB.isHandleJabberSubType: event old data is null");
            return false;
        } else if (handleSubTypeColumnIdx >= eventOldData.length) {
            OPER_LOG.warn("AclStroageDB.isHandleJabberSubType: cannot refer to cshandletypeid column out of bounds in event old data");
            return false;
        }
        String eventHandleSubTypeId = event.getOldData()[handleSubTypeColumnIdx];
        if (eventHandleSubTypeId == null) {
            OPER_LOG.warn("AclStroageDB.isHandleJabberSubType: cannot determine handle type");
            return false;
        }
        return eventHandleSubTypeId.equals(handleSubTypeId);
    }



    /**
     * Fires everything collected in pre-commit while holding the updateEvents lock. Info types are
     * refreshed in localDb first, then merged rule events are fired, renames are applied to cached
     * UserIDs, deleted users are fired and passed to localDb.onDeleteUser, and deleted handles are
     * fired. Each collection is cleared after use.
     */
    public void onBatchPostCommit(long batchId, List<RowEvent> events) {
        OPER_LOG.fine("AclStorageDB.onBatchPostCommit()");
        if(OPER_LOG.isFinestEnabled())
        {
            for(RowEvent event : events)
            {
                OPER_LOG.finest("AclStorageDB.onBatchPostCommit() " + event);
            }
        }
        synchronized (updateEvents) {
            // Now fire the updates;
            if (infotypesUpdated) {
                localDb.infoTypesUpdated();
                infotypesUpdated = false;
            }
            OPER_LOG.finest("AclStorageDB.onBatchPostCommit() processing updateEvents: " + updateEvents.size());
            Set<AccessUpdateDetails> storedEvents = updateEvents.keySet();
            for (AccessUpdateDetails event : storedEvents) {
                if(OPER_LOG.isFinestEnabled())
                {
                    OPER_LOG.finest("AclStorageDB.onBatchPostCommit()" + event);
                }
                // A contact watcher is reported once per address the contact currently has, as an
                // ExternalUser with the same presentity, priority and type, and then once as the
                // contact itself.
                if (event.getWatcherID() instanceof ContactID) {

                    Collection<String> addresses = localDb.getContactAddresses(event.getWatcherID().getId());
                    for (String address : addresses) {
                        fireUpdate(new AccessUpdateDetails(event.getPresentityID(), //
                                new ExternalUser(address), event.getPriority(), //
                                event.getType()));
                    }
                    fireUpdate(event);

                } else
                    fireUpdate(event);
            }
            updateEvents.clear();

            for (Map.Entry<Long, String> entry : updatedUserNames.entrySet()) {
                UserIDimpl.setNameIfExists(entry.getKey(), entry.getValue());
            }
            updatedUserNames.clear();

            for (UserID user : deletedUsers) {
                fireUpdate(new AccessUpdateDetails(user, null, null, AccessUpdateDetails.Type.DELETE));
                localDb.onDeleteUser(user.getName());
            }
            deletedUsers.clear();
            
            for (String handle : deletedHandles) {
                fireUpdate(new AccessUpdateDetails(handle, AccessUpdateDetails.Type.DELETE));
            }
            deletedHandles.clear();
        }
    }

    /**
     * Drops everything gathered since pre-commit so nothing from a rolled-back batch is fired.
     */
    public void onBatchRollBack(long batchId) {
        synchronized (updateEvents) {
            infotypesUpdated = false;
            updateEvents.clear();
            updatedUserNames.clear();
            deletedUsers.clear();
            deletedHandles.clear();
        }
    }

    /**
     * Replica activity is forwarded as an updates-available or no-more-updates signal to this
     * source's listeners.
     */
    public void replicaActive(boolean isActive) {
        if (isActive)
            fireUpdatesAvailable();
        else
            fireNoMoreUpdates();
    }

    /**
     * Merges a new row event type with the one already stored for the same details. None stored:
     * keep the new type. DELETE then INSERT: becomes UPDATE. DELETE then anything else: unchanged.
     * INSERT then DELETE: removed, so a row created and removed in one batch fires nothing. INSERT
     * then anything else: stays INSERT. UPDATE then UPDATE: unchanged. UPDATE then INSERT or
     * DELETE: takes the new type. A stored null type reads as absent and is overwritten.
     */
    private void addEvent(AccessUpdateDetails event, RowEvent.Type type) {
        RowEvent.Type prevType = updateEvents.get(event);
        if (prevType == null) {
            updateEvents.put(event, type);
            return;
        }
        if (prevType == RowEvent.Type.DELETE) {
            if (type == RowEvent.Type.INSERT)
                replaceEvent(event, RowEvent.Type.UPDATE);
            return;
        }
        if (prevType == RowEvent.Type.INSERT) {
            if (type == RowEvent.Type.DELETE)
                updateEvents.remove(event);
            return;
        }
        // Now we know that previous event was an UPDATE;
        if (type == RowEvent.Type.UPDATE)
            return;
        replaceEvent(event, type);
    }

    /**
     * Builds new details whose own type matches the merged row type. The old key is removed before
     * the put because HashMap.put keeps an existing equal key object and would otherwise leave the
     * stale details in place.
     */
    private void replaceEvent(AccessUpdateDetails event, //
            RowEvent.Type type) {
        AccessUpdateDetails updateEvent = new AccessUpdateDetails(event.getPresentityID(), //
                event.getWatcherID(), event.getPriority(), convertType(type));
        updateEvents.remove(event);
        updateEvents.put(updateEvent, type);
    }

    /**
     * For inserts and updates, the target is read from the event's current columns. For deletes,
     * only the first key is used, and presentity, watcher and priority come from
     * localDb.getAclById. If that lookup finds nothing, DataNotFoundException reaches the caller.
     */
    private AccessUpdateDetails convertEvent(RowEvent event) {
        if(OPER_LOG.isFineEnabled())
        {
            OPER_LOG.fine("AclStorageDB.convertEvent() " + event);
        }
        AccessUpdateDetails.Type type = convertType(event.getType());

        if (type != AccessUpdateDetails.Type.DELETE) {
            return constructUpdateDetails(event, type);
        } else {
            long id = Long.parseLong(event.getKeys()[0]);
            DbPresenceACL acl = localDb.getAclById(id);
            OPER_LOG.finest("AclStorageDB.convertEvent acl=" + acl);
            return new AccessUpdateDetails(acl.getPresentityID(), acl.getWatcherID(), //
                    acl.getPriority(), type);
        }
    }

    /**
     * Resolves null column values to null ids. The presentity is resolved first because
     * getEntityById takes it as context for the watcher. The priority is derived from the
     * discriminator and priority column strings.
     */
    private AccessUpdateDetails constructUpdateDetails(RowEvent event, AccessUpdateDetails.Type type) {

        String[] columnVlaues = event.getColumns();
        UserID presentity = null;
        EntityID watcher = null;

        int discriminatorColumn = event.getColumnIndex(DISCRIMINATOR_COLUMN);
        int priorityColumn = event.getColumnIndex(PRIORITY_COLUMN);
        int presentityColumn = event.getColumnIndex(PRESENTITY_ID_COLUMN);
        int watcherColumn = event.getColumnIndex(WATCHER_ID_COLUMN);

        if (columnVlaues[presentityColumn] != null)
            presentity = localDb.getUserById(Long.parseLong(columnVlaues[presentityColumn]));
        if (columnVlaues[watcherColumn] != null)
            watcher = localDb.getEntityById(Long.parseLong(columnVlaues[watcherColumn]), presentity);
        
        String descriminator = columnVlaues[discriminatorColumn];
        String sPriority = columnVlaues[priorityColumn];
        RulePriority priority = AclDB.derivePriority(descriminator, sPriority);
      

        return new AccessUpdateDetails(presentity, watcher, priority, type);
    }

    /**
     * Any row event type other than INSERT or DELETE, UPDATE included, maps to an UPDATE
     * notification.
     */
    private AccessUpdateDetails.Type convertType(RowEvent.Type type) {
        switch (type) {
            case INSERT:
                return AccessUpdateDetails.Type.CREATE;
            case DELETE:
                return AccessUpdateDetails.Type.DELETE;
            default:
                return AccessUpdateDetails.Type.UPDATE;
        }
    }

    /**
     * FIFO of pending queries, shared by findAcls and both workers and accessed only under its own
     * monitor.
     */
    private LinkedList<QueryForAcls> queryQueue = new LinkedList<QueryForAcls>();

    /**
     * Loop condition for the workers, cleared by stop under the queue lock.
     */
    private boolean runProcessing;

    /**
     * Enqueues the query and wakes one waiting worker. It returns queueEntry.getResults(), and the
     * entry is filled by a worker through storeResult or storeException.
     */
    public PresenceACL[] findAcls(UserID presentityID, EntityID watcherID) {
        QueryForAcls queueEntry = new QueryForAcls(presentityID, watcherID);
        synchronized (queryQueue) {
            queryQueue.add(queueEntry);
            queryQueue.notify();
        }
        return queueEntry.getResults();
    }

    /**
     * Each round takes work under the lock and runs the database calls outside it, so the other
     * worker and findAcls are not held up. An empty queue waits, then loops to re-check
     * runProcessing. With fewer than BATCH_SIZE entries, the head is taken alone.
     */
    void processQueue() throws InterruptedException {
        while (runProcessing) {
            QueryForAcls q=null;
            List<QueryForAcls> qs = null;

            synchronized (queryQueue) {
                if (queryQueue.isEmpty()) {
                    queryQueue.wait();
                }
                else if(queryQueue.size()<BATCH_SIZE) {
                    q=queryQueue.pollFirst();
                }
                else {
                    // Try to collect a full batch of queries of the same type as the head
                    q=queryQueue.peek();
                    int type = q.getType();
                    qs = new ArrayList<QueryForAcls>(BATCH_SIZE);
                    qs.add(q);
                    for(int i=1; i<queryQueue.size() && qs.size()<BATCH_SIZE; i++) {
                        QueryForAcls q1 = queryQueue.get(i);
                        if(q1.getType() == type)
                            qs.add(q1);
                    }
                    if(qs.size()==BATCH_SIZE) {
                        queryQueue.removeAll(qs);
                        q=null;
                    }
                    else {
                        queryQueue.removeFirst();
                        qs=null;
                    }
                }
            }

            // A failed single lookup stores the exception on its query.
            if(q!=null) {
                try {
                    q.storeResult(localDb.findAcls(q.getPresentityID(), q.getWatcherID()));
                } catch (Exception e) {
                    q.storeException(e);
                }
            }
            // If the multi-query fails, the same exception is stored on every query in the batch.
            if(qs!=null) {
                try {
                    localDb.processUserMultiAclQuery(qs);
                }
                catch(Exception e) {
                    for(QueryForAcls q1: qs) {
                        q1.storeException(e);
                    }
                }
            }
        }
    }
    
    /**
     * Renders the throwable's stack trace into a string through a PrintWriter over a StringWriter,
     * flushing both before reading it.
     */
    public static String getStackTrace(final Throwable t) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }

	@Override
	public void deleteUserACL(String upmPresentityName,
			String upmWatcherName) throws AclStorageException {
	}

	@Override
	public void modifyUserACL(String upmPresentityName,
			String upmWatcherName, String aclAccess) throws AclStorageException {
	}

	@Override
	public void createUserACL(String upmPresentityName, String upmWatcherName,
			String acl) throws AclStorageException {
	}

	@Override
	public PrivacyList getPrivacyList(String ipsUserName) {
		return null;
	}

	@Override
	public PrivacyList setPrivacyList(String ipsUserName,
			PrivacyList modifiedPrivacyList) throws Exception {
		return null;
	}

	@Override
	public PrivacyList setPrivacyListItem(String ipsPresentityName,
			String ipsWatcherName, String aclString) throws Exception {
		return null;
	}
}
