/*
 * Resolves a watcher's contact lists and hands out per-watcher list storages, both backed by
 * presence relationship entries read from the data grid. The constructor obtains the grid from the
 * properties and builds one update listener, which every storage created here shares. start() and
 * stop() only switch that shared listener's grid notifications on and off. getListByName reads
 * entries matching the watcher id to find a list id. getFlatListStorage creates a storage the
 * first time a watcher asks and returns the cached one after that.
 */
package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.localdb.ListDB;
import com.jaltatia.apas.localdb.ListStorage;
import com.jaltatia.apas.localdb.UserDB;
import com.jaltatia.apas.lps.impl.LpsProperties;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.DataGridUtils;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.LpsDataGridImpl;
import com.jaltatia.presence.datagrid.common.DataGridException;
import com.jaltatia.presence.dataobject.space.PresenceRelationshipEntry;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

final class DataGridContactListFactory implements ContactListFactory {
	private static final Logger					LOG= Logger.getLogger(DataGridContactListFactory.class);
	private final LpsDataGridImpl				dataGrid;
	private final DataGridContactListUpdateListener 	contactListUpdateListener;
	/**
	 * Cache of storages by watcher; since it is a HashMap, reuse depends on UserDB's equals and
	 * hashCode.
	 */
	private final Map<UserDB, ListStorage>		storageMap;

	public DataGridContactListFactory(LpsProperties properties) {
		this.dataGrid= DataGridUtils.getDataGrid(properties);
		this.contactListUpdateListener= new DataGridContactListUpdateListener(dataGrid);
		this.storageMap= new HashMap<UserDB, ListStorage>();
	}

	/*
	 * (non-Javadoc)
	 * @see com.jaltatia.apas.lps.impl.consumer.ContactListFactory#start()
	 */
	@Override
	public void start() { this.contactListUpdateListener.start(); }

	/*
	 * (non-Javadoc)
	 * @see com.jaltatia.apas.lps.impl.consumer.ContactListFactory#stop()
	 */
	@Override
	public void stop() { this.contactListUpdateListener.stop(); }

	/*
	 * (non-Javadoc)
	 * @see com.jaltatia.apas.lps.impl.consumer.ContactListFactory#getListByName(java.lang.String, com.jaltatia.apas.localdb.UserDB)
	 */
	@Override
	public ListDB getListByName(String listName, UserDB user) {
		// A null watcher never touches the grid and gets a list with id 0 under the requested
		// name.
		if( user == null ) {
			LOG.info("external watcher will just create an empty list");
			return new ListDB(0L, listName);
		}
		PresenceRelationshipEntry template= new PresenceRelationshipEntry();
		template.setWatcherId(String.valueOf(user.getId()));
		try {
			PresenceRelationshipEntry entries[]= (PresenceRelationshipEntry[])dataGrid.readMultiple(template);
			if (entries != null) {
				for (PresenceRelationshipEntry entry: entries) {
					// The first entry not marked as externally managed supplies the list id;
					// entries come back in whatever order readMultiple returns them.
					if (entry.getIsExternalManaged() == false) {
						Long contactListId= entry.getContactListId();
						return new ListDB(contactListId, listName);
					}
				}
			}
		} catch (DataGridException e) {
			LOG.error("getListByName() failed, list="+listName+", user="+user, e);
		}
		// Reached when the read returns null, finds only externally managed entries, or fails; the
		// caller still gets a list, with id 0.
		return new ListDB(0L, listName);
	}

	/*
	 * (non-Javadoc)
	 * @see com.jaltatia.apas.lps.impl.consumer.ContactListFactory#getFlatListStorage(com.jaltatia.apas.localdb.UserDB)
	 */
	@Override
	public ListStorage getFlatListStorage(UserDB watcher) {
		// The check and the insert share one lock, so two threads asking for the same watcher get
		// the same storage instance.
		synchronized( storageMap ) {
			if (storageMap.containsKey(watcher)) {
				return storageMap.get(watcher);
			}
			ListStorage listStorage= new DataGridContactListStorage(watcher, dataGrid, contactListUpdateListener);
			storageMap.put(watcher, listStorage);
			return listStorage;
		}
	}
}
