package com.jaltatia.apas.localdb;

import com.jaltatia.apas.jdbc.exception.DataNotFoundException;
import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.replica.DBBatchListener;
import com.jaltatia.apas.replica.Replicator;
import com.jaltatia.apas.replica.RowEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A realization of a list monitor through Replication
 */
public class ReplicationListMonitor implements DBBatchListener, ListMonitor
{
  /**
   * Interface logger.
   */
  private final Log interfaceLogger = Log.getOperationalLogger( "com.jaltatia.presence.server",
      "ResourceListManagementService.Core" );

  /**
   * DB table names that we are monitoring
   */
  static final String LIST_TABLE = "cscontactlist";
  static final String LISTMEMBER_TABLE = "cscontactlistmember";
  static final String USER_TABLE = "csuser";

  /**
   * List of tables to register for replication
   */
  private static final String[] TABLES_TO_LISTEN =
  { LIST_TABLE, LISTMEMBER_TABLE, USER_TABLE};

  /**
   * List of tables that needs old data in replication
   */
  private static final String[] TABLES_WITH_OLD_DATA =
  { USER_TABLE};

  /**
   * Instance of a replication
   */
  private Replicator replicator;
  private final RLStorage storage;

  /**
   * Constructor
   * @param replica the replicator to listen on
   * @param storage the list storage
   */
  public ReplicationListMonitor( Replicator replica, RLStorage storage )
  {
    replicator = replica;
    this.storage = storage;
  }

  /**
   * Subscribe on replicator
   */
  void start()
  {
    interfaceLogger.fine("ReplicationListMonitor.start()");

    if (replicator != null) {
      replicator.addBatchListener(this, TABLES_TO_LISTEN, TABLES_WITH_OLD_DATA);
    }
  }

  /**
   * Unsubscribe from the replicator
   */
  void stop()
  {
    interfaceLogger.fine("ReplicationListMonitor.stop()");

    if (replicator != null) {
      replicator.removeBatchListener(this);
    }
  }

  // ===================================================================
  // Collecting incoming changes

  /**
   * Map  for collecting updates received in a batch and Type (CRUD) of update
   */
  private final Map<ListDB, RowEvent.Type> updateEvents = new HashMap<ListDB, RowEvent.Type>();
  private final Set<UserDB> deletedUsers = new HashSet<UserDB>();
  private final Map<UserDB, ListDB> updatedUserDefaultLists = new HashMap<UserDB, ListDB>();

  // ===================================================================
  // Processing Incoming Notifications

  /**
   * Receiving notifications from replicator
   */
  @Override
  public void onBatchPreCommit(long batchId, List<RowEvent> events)
  {
    interfaceLogger.finest("ReplicationListMonitor.onBatchPreCommit()");

    // One lock on updateEvents also guards deletedUsers and updatedUserDefaultLists. Post-commit
    // and rollback take the same lock, so a batch is collected, flushed and cleared without
    // overlap.
    synchronized (updateEvents) {

      for(RowEvent event: events) {
        interfaceLogger.finest("ReplicationListMonitor.onBatchPreCommit event " + event);
        String[] data = event.getColumns();
        // Rows without column values fall back to the key values, so data[0] below reads whichever
        // array is present.
        if (data == null) data = event.getKeys();

        if (LIST_TABLE.equalsIgnoreCase(event.getTable()) )
        {
          try {
            ListDB list = convertList(event);
            addEvent( list, event.getType() );
          } catch (DataNotFoundException e) {
            //skip event
          }

        } else
          if (LISTMEMBER_TABLE.equalsIgnoreCase(event.getTable()) )
          {
            int listIdIndex = event.getColumnIndex( CONTACT_LIST_ID_COLUMN );
            try {
              RowEvent.Type type = event.getType();
              if (type == RowEvent.Type.UPDATE || type == RowEvent.Type.INSERT) {
                //
                // 1. UPDATE/INSERT Event for listmember generates UPDATE on list
                //
                // potential problem with inserting it in a DB as a new list
                // however, it should not appear in a DB as long as foreign keys hold
                ListDB list = new ListDB( Long.parseLong( data[listIdIndex] ), "--Not set--" );
                addEvent( list, RowEvent.Type.UPDATE );
              }
              // An UPDATE goes through both branches: the list named in the row and the list
              // storage returns for the member id (data[0]) are both marked as updated. If that
              // lookup finds nothing, the first branch's UPDATE is kept.
              if (type == RowEvent.Type.DELETE || type == RowEvent.Type.UPDATE) {
                //
                // 2. DELETE/UPDATE Event for listmember generates UPDATE on the list it belonged to
                //
                ListDB list = storage.getRListByListMember( Long.parseLong( data[0] ) );
                addEvent( list, RowEvent.Type.UPDATE );
              }
            } catch (DataNotFoundException e) {
              //skip UPDATE event
            }

          } else
          if (USER_TABLE.equalsIgnoreCase(event.getTable())) {

            UserDB user = new UserDB(Long.parseLong(data[0]), "--Not set--");

            if (event.getType() == RowEvent.Type.DELETE) {
              //
              // 1. DELETE
              //
              deletedUsers.add(user);
            } else if (event.getType() == RowEvent.Type.UPDATE) {
              //
              // 2. UPDATE
              //
              ListDB list = null;
              String[] names = event.getColumnNames();
              try {
                int idx = getIndexByName( names, DEFAULT_CONTACT_LIST_ID_COLUMN);
                String strListId = data[idx];
                String[] oldData = event.getOldData();
                String oldStrListId = oldData == null ? null : oldData[idx];
                // Skips the user when the default list id did not change. A null oldData counts as
                // a null old id, so any non-null new id is treated as a change.
                if (isSame(strListId, oldStrListId)) continue;

                // A null new id stores a null list, which later makes the monitor drop its list
                // subscription and push null to its listeners.
                if (strListId != null) {
                  long id = Long.parseLong( strListId );
                  list = new ListDB(id, "--Not set--");
                }
                updatedUserDefaultLists.put(user, list);
              } catch (Exception e) {
                interfaceLogger.warn("ReplicationListMonitor.onBatchPreCommit", e);
              }

            } else {
              // INSERTED, no interests
            }
          }
      }

    }

    interfaceLogger.finest("ReplicationListMonitor.onBatchPreCommit EXIT");
  }

  /**
   * Compares 2 objects, null-safe
   * @param o1 first object
   * @param o2 second object
   * @return true if both are null or equal
   */
  static boolean isSame(Object o1, Object o2)
  {
    if (o1 != null) {
      return o1.equals( o2 );
    }
    return o2 == null;
  }

  /**
   * Returns the index of the column by name in a {@link RowEvent}.
   *
   * @param names
   *          - collection of column names
   * @param columnName
   *          column name
   * @return index of the column in {@link RowEvent} columns
   */
  static int getIndexByName( String[] names, String columnName ) throws Exception
  {
    for (int i = 0; i < names.length; i++) {
      if (columnName.equalsIgnoreCase(names[i])) {
        return i;
      }
    }

    throw new Exception("Column not found: " + columnName );
  }

  /**
   * Combine several update events which come at a given time into a single UPDATE event to send
   * later to subscribers
   */
  private void addEvent( ListDB event, RowEvent.Type type )
  {
    interfaceLogger.finest("ReplicationListMonitor.addEvent ENTER " + type);

    // look if there is another event already
    RowEvent.Type prevType = updateEvents.get( event );

    // if no event was already in the list then add this one
    if (prevType == null) {
      updateEvents.put( event, type );

    } else {

      /*
       * Apply some combinational rules for events on the same list
       */
      if (prevType == RowEvent.Type.DELETE) {
        // Examples within one batch: DELETE then INSERT gives UPDATE, INSERT then DELETE leaves no
        // event, UPDATE then DELETE gives DELETE. After a removal, the next event starts fresh.
        if (type == RowEvent.Type.INSERT) {
          // delete + insert = update
          updateEvents.put( event, RowEvent.Type.UPDATE );
        }
        // otherwise ignore this second event;

      } else if (prevType == RowEvent.Type.INSERT) {
        if (type == RowEvent.Type.DELETE) {
          // remove insert event
          updateEvents.remove( event );
        }
        // ignore update,

      } else {

        // a new delete/insert overrides a previous update,
        // a new update is ignored
        if (type != RowEvent.Type.UPDATE) {
          updateEvents.put( event, type );
        }
      }
    }

    interfaceLogger.finest("ReplicationListMonitor.addEvent EXIT " + type);
  }

  /**
   * Subscription list.
   */
  private final Map<ListDB, List<DbListListener>> subscribers = new ConcurrentHashMap<ListDB, List<DbListListener>>();

  /**
   * Notify all subscribed listeners of a change event
   */
  void processUpdate( ListDB list, RowEvent.Type type )
  {
    interfaceLogger.finest("ReplicationListMonitor.processUpdate ENTER " + type + " " + list );

    // Read without the lock, so a list subscribed during this call may be missed for this event.
    List<DbListListener> subscribersForList = subscribers.get( list );
    if (subscribersForList == null) {
      // nobody subscriber for this list, ignore event
      return;
    }

    // collect listeners into a separate list because
    // callback into RLMService may result in change to subscribers
    ArrayList<DbListListener> copy;
    // The LinkedList is copied under the lock. Callbacks run on the copy, so listeners may
    // subscribe or unsubscribe, as replaceList does, without breaking the iteration.
    synchronized (subscribers) {
      copy = new ArrayList<DbListListener>( subscribersForList );
    }

    // now walk through each listener and run callback
    for (DbListListener subscriber: copy) {
      switch (type) {
        case DELETE     : subscriber.listDeleted(list); break;
        case UPDATE     : subscriber.listUpdated(list); break;
        // INSERT and any type other than DELETE or UPDATE are reported as a created list.
        default         : subscriber.listCreated(list); break;
      }
    }

    interfaceLogger.finest("ReplicationListMonitor.processUpdate EXIT " + type );
  }

  // ===================================================================
  // Lists subscription

  /**
   * Adds a subscription to the list
   */
  @Override
  public void subscribe( ListDB list, DbListListener subscriber )
  {
    // The LinkedList values are not thread-safe. Every read or change of them must hold the
    // subscribers lock.
    synchronized (subscribers) {
      List<DbListListener> value = subscribers.get( list );
      if (value == null) {
        value = new LinkedList<DbListListener>();
        subscribers.put( list, value );
      }

      // The same subscriber added twice is stored twice and is called twice per event.
      value.add( subscriber );
    }
  }

  /**
   * Removes subscription to the list
   */
  @Override
  public void unsubscribe( ListDB list, DbListListener subscriber )
  {
    synchronized (subscribers) {
      List<DbListListener> value = subscribers.get( list );
      if(value == null) return;

      value.remove(subscriber);

      // remove this list from subscribers if there are no more subscribers on it
      if(value.isEmpty()) subscribers.remove( list );
    }
  }

  /**
   * Builds a list from a contact list row event
   * @param event the row event
   * @return the list the event refers to
   */
  private ListDB convertList( RowEvent event ) {

    RowEvent.Type type = event.getType();
    if (type == RowEvent.Type.DELETE) {
      return new ListDB( Long.parseLong( event.getKeys()[0] ), "--Not set--");
    } else {
      // Non-delete rows are expected to carry the list id in column 0 and the name in column 1.
      long id = Long.parseLong(event.getColumns()[0]);
      String name = event.getColumns()[1];

      return new ListDB( id, name );
    }
  }

  /**
   * Database replication events batch committed
   *
   * @param batchId
   *          the id of the replication batch committed.
   * @param events
   *          list of row events in the batch
   */
  @Override
  public void onBatchPostCommit(long batchId, List<RowEvent> events)
  {
    interfaceLogger.finest("ReplicationListMonitor.onBatchPostCommit ENTER");
    // Callbacks run while this lock is held. Locks then nest as updateEvents, subscribedUsers,
    // subscribers. Other code must not take them in reverse order.
    synchronized (updateEvents) {
      for (Map.Entry<ListDB, RowEvent.Type> event : updateEvents.entrySet())
      {
        processUpdate( event.getKey(), event.getValue() );
      }

      // Deletions run before default-list changes. A user deleted in the same batch has no monitor
      // left, so its default-list update is ignored.
      for (UserDB user: deletedUsers) {
        userDeleted( user );
      }

      for (Map.Entry<UserDB, ListDB> entry: updatedUserDefaultLists.entrySet()) {
        updateUserDefaultList( entry.getKey(), entry.getValue() );
      }

      // Cleared only after all notifications, so the next batch starts empty.
      clear();
    }
    interfaceLogger.finest("ReplicationListMonitor.onBatchPostCommit EXIT");
  }

  /**
   * Drops all collected changes
   */
  private void clear()
  {
    updatedUserDefaultLists.clear();
    updateEvents.clear();
    deletedUsers.clear();
  }

  /**
   * Replication transaction rolled back.
   *
   * @param batchId
   *          the id of the event batch rolled back
   */
  @Override
  public void onBatchRollBack(long batchId)
  {
    synchronized (updateEvents) {
      // Collected changes of a rolled-back batch are dropped without notifying anyone.
      clear();
    }
  }

  /**
   * Called when the replica becomes active or inactive; on activation all subscribers are refreshed
   */
  @Override
  public void replicaActive(boolean isActive)
  {
    interfaceLogger.finest("ReplicationListMonitor.replicaActive " + isActive);

    if (!isActive) return;

    // 1.  send updates to all listeners on all lists
    HashSet<ListDB> copy = new HashSet<ListDB>(subscribers.keySet());
    for (ListDB listId: copy)
      processUpdate(listId, RowEvent.Type.UPDATE);

    // 2. send user default list event
    updateAllUserDefaultLists();
  }

  // ===================================================================
  // Users' default lists subscription

  class UserDefaultListMonitor implements DbListListener {

    /**
     * The subscribed list for a user
     */
    private ListDB theList;


    /**
     * A list of listeners who have subscribed to a theList for a user
     */
    private final Set<DbUserListener> listeners = new HashSet<DbUserListener>();

    /**
     * Replace the current subscribed theList for a particular user with the given one
     * @param newValue
     */
    void replaceList( ListDB newValue ) {
      // No-op when the list is unchanged. Otherwise the old subscription is removed before the new
      // one is added, and listeners are notified even when the new list is null.
      if (theList == null && newValue == null) return;
      if (theList != null && newValue != null && theList.equals( newValue )) return;

      if (theList != null) {
        //
        // we need to remove the user's theList from subscription with a listener
        //
        ReplicationListMonitor.this.unsubscribe( theList, this);
      }
      theList = newValue;

      if (theList != null) {
        //
        // we need to add the user's theList
        //
        ReplicationListMonitor.this.subscribe( newValue, this);
      }

      // finally, send an event to all listeners
      updateSubscribers();
    }

    /**
     * Notifies all listeners that new theList has been added for a user or an existing theList has been updated
     */
    void updateSubscribers() {
      for (DbUserListener listener: listeners) {
        listener.updateList(theList);
      }
    }

    /**
     * Notifies all listeners that a user has been deleted
     */
    void userDeleted() {
      for (DbUserListener listener: listeners) {
        listener.userDeleted();
      }
    }

    /**
     * Adds a listener for user list notifications
     * @param listener a listener
     */
    void addListener( DbUserListener listener ) {
      listeners.add( listener );
      // A new listener gets the current list at once, possibly null, so it does not have to wait
      // for a change.
      listener.updateList( theList );
    }

    /**
     * Deletes a listener for user list notifications
     * @param listener a listener
     */
    void removeListener( DbUserListener listener ) {
      listeners.remove( listener );
    }

    /**
     * Return true if no one is interested in notifications for this user anymore
     * @return true if there are no listeners
     */
    boolean isEmpty() {
      return listeners.isEmpty();
    }

    @Override
    public void listCreated(ListDB listId) {
      // nothing to do on list creation
    }

    @Override
    public void listDeleted(ListDB listId) {
      // Called from processUpdate without subscribedUsers held, so the lock is taken here before
      // touching theList.
      synchronized (subscribedUsers) {
        if (listId.equals( theList )) //subscribed list was deleted
          replaceList( null );
      }
    }

    @Override
    public void listUpdated(ListDB listId) {
      synchronized (subscribedUsers) {
        if (listId.equals( theList )) //subscribed list has been updated
          updateSubscribers();
      }
    }

  }

  /**
   * Stores all users, who have subscribers for updates of their default list
   */
  private final Map<UserDB, UserDefaultListMonitor> subscribedUsers = new HashMap<UserDB, UserDefaultListMonitor>();

  /**
   * @see com.jaltatia.apas.localdb.ListMonitor#subscribeDefaultList(com.jaltatia.apas.localdb.UserDB, com.jaltatia.apas.localdb.DbUserListener)
   */
  @Override
  public void subscribeDefaultList(UserDB user, DbUserListener userListener) {
    synchronized (subscribedUsers) {
      UserDefaultListMonitor monitor = subscribedUsers.get(user);
      if (monitor == null) {
        monitor = new UserDefaultListMonitor();

        // The monitor is stored even when no default list exists, so a later user update can still
        // attach one.
        subscribedUsers.put(user, monitor);

        // query default list for the new user and set listener for the list
        try {
          ListDB listId = storage.getDefaultRList(user);
          monitor.replaceList(listId);
        } catch (DataNotFoundException e) {
          // no list found, continue
        }
      }

      // finally, add this listener to subscribers' list
      monitor.addListener(userListener);
    }
  }

  /**
   * Refresh default lists for all users who have been subscribed for this
   */
  private void updateAllUserDefaultLists() {
    synchronized (subscribedUsers) {
      Set<Map.Entry<UserDB, UserDefaultListMonitor>> entries = subscribedUsers.entrySet();
      for (Map.Entry<UserDB, UserDefaultListMonitor> entry: entries) {
        UserDB user = entry.getKey();
        UserDefaultListMonitor monitor = entry.getValue();

        ListDB listId = null;
        try {
          listId = storage.getDefaultRList(user);
        } catch (DataNotFoundException e) {
          // no default list any more
        }
        monitor.replaceList( listId );
      }
    }
  }

  /**
   * @see com.jaltatia.apas.localdb.ListMonitor#unsubscribeDefaultList(com.jaltatia.apas.localdb.UserDB, com.jaltatia.apas.localdb.DbUserListener)
   */
  @Override
  public void unsubscribeDefaultList(UserDB user, DbUserListener userListener) {

    synchronized (subscribedUsers) {
      UserDefaultListMonitor monitor = subscribedUsers.get(user);

      if (monitor == null) return;

      monitor.removeListener( userListener );

      if (monitor.isEmpty()) {
        // no more listeners for this user, remove monitor from the map
        subscribedUsers.remove( user );
        // The listener set is already empty, so this only drops the list subscription.
        monitor.replaceList( null );
      }
    }

  }

  void updateUserDefaultList(UserDB user, ListDB list) {

    synchronized (subscribedUsers) {
      UserDefaultListMonitor monitor = subscribedUsers.get(user);

      if (monitor == null) return;

      monitor.replaceList( list );
    }

  }

  /**
   * Prepare cleanup for the given user due to user deleted operation
   * @param user the user
   */
  void userDeleted(UserDB user) {

    synchronized (subscribedUsers) {
      // The monitor leaves the map before its listeners are notified.
      UserDefaultListMonitor monitor = subscribedUsers.remove(user);
      if (monitor == null) return;

      // notify subscribers that the user has been deleted
      monitor.userDeleted();
    }

  }

  /**
   * Represents a field in CSUSER db table
   */
  static final String DEFAULT_CONTACT_LIST_ID_COLUMN = "defaultcontactlistid";

  /**
   * Represents a foreign key field in CSCONTACTLISTMEMBER to CSCONTACTLIST db table
   */
  static final String CONTACT_LIST_ID_COLUMN = "cscontactlistid";

}
