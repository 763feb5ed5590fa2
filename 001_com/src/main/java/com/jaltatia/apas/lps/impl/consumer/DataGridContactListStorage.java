/*
 * Serves one watcher's contact list from the data grid. Reads use a relationship-entry template
 * and turn each matching entry into a UserDB contact. subscribe first pushes the current contents
 * to the listener, then registers it with the shared update listener, which reports later
 * additions and removals.
 */
package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.localdb.EntityDB;
import com.jaltatia.apas.localdb.ListDB;
import com.jaltatia.apas.localdb.ListListener;
import com.jaltatia.apas.localdb.ListStorage;
import com.jaltatia.apas.localdb.UserDB;
import com.jaltatia.apas.lps.impl.ExternalUserIDImpl;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.LpsDataGridImpl;
import com.jaltatia.presence.datagrid.common.DataGridException;
import com.jaltatia.presence.dataobject.space.PresenceRelationshipEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.log4j.Logger;

final class DataGridContactListStorage implements ListStorage {
	private static final Logger						LOG= Logger.getLogger(DataGridContactListStorage.class);
	private final LpsDataGridImpl						dataGrid;
	private final DataGridContactListUpdateListener 	gsContactListListener;
	private final UserDB 							watcher;

	public DataGridContactListStorage(UserDB watcher, LpsDataGridImpl dataGrid, DataGridContactListUpdateListener gsContactListListener) {
		this.watcher= watcher;
		this.dataGrid= dataGrid;
		this.gsContactListListener= gsContactListListener;
	}

	/**
	 * Matches entries by the list's id, so only that list's contacts are returned.
	 */
	@Override
	public Collection<EntityDB> getListContent(ListDB listDb) {
		PresenceRelationshipEntry template= new PresenceRelationshipEntry();
		template.setContactListId(listDb.getId());
		return getContactsByTemplate(template);
	}

	/**
	 * Converts matching entries to contacts, skipping any without a presentity id and any whose id
	 * ends in "_UD". A DataGridException is logged, not thrown, so callers may get an empty list.
	 */
	private List<EntityDB> getContactsByTemplate(PresenceRelationshipEntry template) {
		List<EntityDB> contacts= new ArrayList<EntityDB>();
		try {
			PresenceRelationshipEntry entries[]= (PresenceRelationshipEntry[])dataGrid.readMultiple(template);
			if (entries != null) {
				for (PresenceRelationshipEntry entry: entries) {
					if (entry.getPresentityId() != null) {
						if (entry.getId().endsWith("_UD") == false) {
							// Presentity may be external or internal user, the isExternalPresentity flag indicates this
							Long presentityId;
							// External presentity ids are mapped to a numeric id through
							// ExternalUserIDImpl. Internal ids are parsed directly, so they must
							// be numeric strings; a NumberFormatException here is not caught.
							if( BooleanUtils.isTrue(entry.getIsExternalPresentity()) ) {
								presentityId= ExternalUserIDImpl.getUser(entry.getPresentityId()).getId();
							} else {
								presentityId= Long.valueOf(entry.getPresentityId());
							}
							UserDB user= new UserDB(presentityId, dataGrid.getUserLoginName(entry.getPresentityId()));
							contacts.add(user);
						}
					}
				}
			}
		} catch (DataGridException e) {
			LOG.error("getContactsByTemplate() failed "+template, e);
		}
		return contacts;
	}

	/**
	 * Matches on the watcher id alone, so it gathers contacts from every entry this watcher owns,
	 * whatever their list.
	 */
	public Collection<EntityDB> getDefaultListContent() {
		PresenceRelationshipEntry template= new PresenceRelationshipEntry();
		template.setWatcherId(String.valueOf(watcher.getId()));
		return getContactsByTemplate(template);
	}

	@Override
	public boolean subscribe(ListDB listDb, ListListener listener) {
		// The initial snapshot comes from the watcher-wide query, not from listDb's id. The result
		// is true unless this exact list and listener pair was already registered.
		Collection<EntityDB> contacts= getDefaultListContent();
		listener.entriesAdded(listDb, contacts);
		return gsContactListListener.subscribe(watcher, listDb, listener);
	}

	@Override
	public boolean unsubscribe(ListDB listDb, ListListener listener) {
		return this.gsContactListListener.unsubscribe(watcher, listDb, listener);
	}
}
