/*
 * Implements ContactListFactory over a ListStorageFactory built from a JDBC wrapper and a
 * replicator. Every method forwards unchanged to that single instance, which this class creates
 * and owns.
 */
package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.jdbc.JDBCWrapper;
import com.jaltatia.apas.localdb.ListDB;
import com.jaltatia.apas.localdb.ListStorage;
import com.jaltatia.apas.localdb.ListStorageFactory;
import com.jaltatia.apas.localdb.UserDB;
import com.jaltatia.apas.replica.Replicator;

final class JdbcContactListFactory implements ContactListFactory {
	private final ListStorageFactory listStorageFactory;

	public JdbcContactListFactory(JDBCWrapper jdbc, Replicator replicator) {
		// Created once per instance, so start and stop always act on the same object.
		listStorageFactory = new ListStorageFactory(jdbc, replicator);
	}

	@Override
	public void start() {
		listStorageFactory.start();
	}

	@Override
	public void stop() {
		listStorageFactory.stop();
	}

	@Override
	public ListDB getListByName(String listName, UserDB user) {
		return listStorageFactory.getListByName(listName, user);
	}

	@Override
	public ListStorage getFlatListStorage(UserDB watcher) {
		return listStorageFactory.getFlatListStorage(watcher);
	}
}
