/*
 * Relays contact list changes from a GigaSpaces space to local list listeners. start registers a
 * notify container that calls onEvent whenever a presence relationship entry is written or taken.
 * onEvent looks up the list and listener pairs registered for the entry's contact list id, and
 * handleContactUpdate reports the entry's presentity to each of them as added or removed.
 * subscribe and unsubscribe maintain that registry, resolving a null list to the watcher's default
 * contact list read from the grid. The registry map is shared between the event thread and callers
 * and is guarded by its own monitor.
 */
package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.localdb.EntityDB;
import com.jaltatia.apas.localdb.ListDB;
import com.jaltatia.apas.localdb.ListListener;
import com.jaltatia.apas.localdb.UserDB;
import com.jaltatia.apas.lps.impl.ExternalUserIDImpl;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.LpsDataGridImpl;
import com.jaltatia.presence.datagrid.common.DataGridException;
import com.jaltatia.presence.dataobject.space.PresenceRelationshipEntry;
import com.gigaspaces.events.NotifyActionType;
import com.j_spaces.core.client.EntryArrivedRemoteEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;
import org.openspaces.core.GigaSpace;
import org.openspaces.events.SpaceDataEventListener;
import org.openspaces.events.notify.SimpleNotifyContainerConfigurer;
import org.openspaces.events.notify.SimpleNotifyEventListenerContainer;
import org.springframework.transaction.TransactionStatus;

public final class DataGridContactListUpdateListener implements SpaceDataEventListener<PresenceRelationshipEntry> {
	private static final Logger LOG= Logger.getLogger(DataGridContactListUpdateListener.class);

	/**
	 * Holds one list and listener registration; equals compares both parts by identity, so
	 * unsubscribe only matches a pair built from the same list and listener instances that were
	 * passed to subscribe.
	 */
	private class ListDbToListenerPair implements Map.Entry<ListDB, ListListener> {
		private final ListDB listDb;
		private ListListener listener;

		ListDbToListenerPair(ListDB listDb, ListListener listener) {
			this.listDb= listDb;
			this.listener= listener;
		}

		@Override
		public ListDB getKey() {
			return listDb;
		}

		@Override
		public ListListener getValue() {
			return listener;
		}

		@Override
		public ListListener setValue(ListListener listener) {
			this.listener= listener;
			return listener;
		}

		@Override
		public boolean equals(Object other) {
			if ((other== null) || (other.getClass() != this.getClass())) return false;
			ListDbToListenerPair otherPair= (ListDbToListenerPair)other;
			return ((this.getKey() == otherPair.getKey())&&(this.getValue() == otherPair.getValue()));
		}

		@Override
		public int hashCode() {
			return new HashCodeBuilder().append(this.listDb).append(this.listener).hashCode();
		}

		@Override
		public String toString() {
			return this.listDb + "_" + this.listener;
		}
	}

	private final LpsDataGridImpl dataGrid;
	private SimpleNotifyEventListenerContainer notifyContainer;
	/**
	 * Maps a contact list id to its registered pairs; every read and write happens inside
	 * synchronized(listenersMapByListId).
	 */
	private final Map<Long, List<ListDbToListenerPair>> listenersMapByListId= new HashMap<Long, List<ListDbToListenerPair>>();

	public DataGridContactListUpdateListener(LpsDataGridImpl dataGrid) {
		this.dataGrid= dataGrid;
	}

	@Override
	public void onEvent(PresenceRelationshipEntry relationShipEntry, GigaSpace gigaSpace, TransactionStatus transactionStatus, Object ob) {
		if(LOG.isDebugEnabled()) {
    			LOG.debug("onEvent() received processed document " + relationShipEntry + ", transactionStatus=" + transactionStatus + 
    				", ob class=" + ob.getClass().getSimpleName() + ", ob=" + ob);
        	}
		Long listId = relationShipEntry.getContactListId();
		List<ListDbToListenerPair> pairs;
		// The pairs are copied under the lock so listener callbacks run without holding it and are
		// not affected by concurrent subscribe or unsubscribe calls.
		synchronized( listenersMapByListId ) {
			pairs= listenersMapByListId.containsKey(listId) ? new ArrayList<ListDbToListenerPair>(listenersMapByListId.get(listId)) : null;
		}
		if (pairs != null) {
			// Only remote arrival events carry the notify action type, so other event objects are
			// ignored even when the list is monitored.
			if( ob instanceof EntryArrivedRemoteEvent ) {
				EntryArrivedRemoteEvent event= (EntryArrivedRemoteEvent) ob;
        	 		handleContactUpdate(pairs, relationShipEntry, event);
			}
        } else {
            	if(LOG.isDebugEnabled()) {
                	LOG.debug("onEvent(): entry update for contact list id" + listId + " is not being monitored. Ignore");
            	}
        }
	}

	private void handleContactUpdate(List<ListDbToListenerPair> listDbToListenersPairs,
                                    PresenceRelationshipEntry entry,
                                    EntryArrivedRemoteEvent event) {
		NotifyActionType notificationType= event.getNotifyActionType();
		List<EntityDB> contacts= new ArrayList<EntityDB>();
		// BooleanUtils.isTrue treats a null flag as false, so only an explicit true routes the id
		// through ExternalUserIDImpl; otherwise the presentity id is converted directly to a long.
		long presentityId= BooleanUtils.isTrue(entry.getIsExternalPresentity()) ? ExternalUserIDImpl.getUser(entry.getPresentityId()).getId() : Long.valueOf(entry.getPresentityId()).longValue();
		// Every event reports exactly one contact, the presentity, with its login name fetched
		// from the grid.
		contacts.add(new UserDB(presentityId, dataGrid.getUserLoginName(entry.getPresentityId())));
		// A write means the relationship entry was added to the space and a take means it was
		// removed; these are the only two action types the container in start subscribes to.
		if( NotifyActionType.NOTIFY_WRITE.equals(notificationType)) {
			for( ListDbToListenerPair pair : listDbToListenersPairs ) {
	            		pair.getValue().entriesAdded(pair.getKey(), contacts);
			}
		} else if(NotifyActionType.NOTIFY_TAKE.equals(notificationType)) {
			for(ListDbToListenerPair pair : listDbToListenersPairs ) {
	            		pair.getValue().entriesRemoved(pair.getKey(), contacts);
			}
		} else {
	   		if(LOG.isDebugEnabled()) {
		    		LOG.debug("handleContactUpdate(): not handled notification type " + notificationType);
	    	   }
   		   }
	}

	/**
   * Associates this listener with the data grid and starts listening for event notifications.
   */
  	public void start() {
		GigaSpace gigaSpace= this.dataGrid.getGigaSpace();
		// An empty PresenceRelationshipEntry template matches every entry of that type, so
		// filtering by list id happens in onEvent rather than in the space.
		SimpleNotifyContainerConfigurer containerTemplate= new SimpleNotifyContainerConfigurer(gigaSpace).
			template(new PresenceRelationshipEntry()).
			eventListener(this).
			notifyWrite(true).
			notifyTake(true);
		this.notifyContainer= containerTemplate.notifyContainer();
    	LOG.info("start() done. container=" + this.notifyContainer);
  	}

  	/**
   * Destroys the notification container and drops all registered listeners.
   */
  	public void stop() {
    		// stop relies on start having run, since notifyContainer is only assigned there.
    		this.notifyContainer.destroy();
   	listenersMapByListId.clear();
  	}

  	/* (non-Javadoc)
   * @see com.jaltatia.apas.localdb.ListStorage#subscribe(com.jaltatia.apas.localdb.ListDB, com.jaltatia.apas.localdb.ListListener)
   */
	public boolean subscribe(UserDB watcher, ListDB listDb, ListListener listener) {
		// With a null listDb, the watcher's default list id is read from the grid before the lock
		// is taken; the stored pair keeps the null key, so unsubscribe must also pass null to
		// match it.
		Long listId= (listDb == null) ? getDefaultContactListId(watcher).longValue() : listDb.getId();
		synchronized( listenersMapByListId ) {
			List<ListDbToListenerPair> listeners= null;
			if (listenersMapByListId.containsKey(listId)) {
   	            		listeners=listenersMapByListId.get(listId);
			} else {
	        		listeners= new ArrayList<ListDbToListenerPair>();
			}
			ListDbToListenerPair pair= new ListDbToListenerPair(listDb, listener);
			// The return value reports whether this exact list and listener pair was not already
			// registered for the list id; for example, the second subscribe call with the same two
			// instances returns false.
			boolean existingListener= listeners.contains(pair);
	            	listeners.add(pair);
			listenersMapByListId.put(listId, listeners);
			return !existingListener;
		}
	}

	/* (non-Javadoc)
	   * @see com.jaltatia.apas.localdb.ListStorage#unsubscribe(com.jaltatia.apas.localdb.ListDB, com.jaltatia.apas.localdb.ListListener)
	   */
  	public boolean unsubscribe(UserDB subscriber, ListDB listDb, ListListener listener) {
		Long listId= (listDb == null) ? getDefaultContactListId(subscriber).longValue() : listDb.getId();
		synchronized( listenersMapByListId ) {
			if( !listenersMapByListId.containsKey(listId) ) return false;
			List<ListDbToListenerPair> listeners= listenersMapByListId.get(listId);
			ListDbToListenerPair pair= new ListDbToListenerPair(listDb, listener);
			// remove relies on the identity-based equals of the pair, so a listener equal to the
			// registered one but a different instance is not found.
			boolean result= (listeners == null)? true : listeners.remove(pair);
			// Removing the last pair deletes the list id entry, which makes onEvent treat further
			// updates for that list as unmonitored.
			if ((listeners != null)&&(listeners.isEmpty())) listenersMapByListId.remove(listId);
			return result;
		}
  	}

  	private Long getDefaultContactListId(UserDB watcher) {
		PresenceRelationshipEntry template = new PresenceRelationshipEntry();
		template.setWatcherId(String.valueOf(watcher.getId()));
		try {
			// Reads every relationship entry whose watcher id matches and returns the first
			// non-null contact list id found; it returns null when none exists or when the read
			// fails, and the failure is logged.
			PresenceRelationshipEntry entries[]= (PresenceRelationshipEntry[])dataGrid.readMultiple(template);
			if (entries == null) return null;
			for (PresenceRelationshipEntry entry: entries) {
				if (entry.getContactListId() != null) {
					return entry.getContactListId(); 
				}
			}
		} catch (DataGridException e) {
			LOG.error("getDefaultContactListId() failed "+template, e);
		}
		return null;
	}
}
