package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.localdb.ListDB;
import com.jaltatia.apas.localdb.ListStorage;
import com.jaltatia.apas.localdb.UserDB;

/**
 * Hands out contact lists and their storage per watcher. Implementations are started before use
 * and stopped on shutdown, and start and stop also govern the components behind the returned
 * storage.
 */
interface ContactListFactory {

	/**
	 * The operation used to start the list factory and associated components.
	 */
	void start();

	/**
	 * The operation used to stop the list factory and associated components.
	 */
	void stop();

	/**
	 * Returns a reference to the contact list of the given watcher.
	 * 
	 * @param listName - the name of the requested list
	 * @param watcher - the owner of the list
	 * @return an instance of ListDb which is needed when putting a listener
	 */
	ListDB getListByName(String listName, UserDB watcher);

	/**
	 * Provide access to a subscribable contact list of the given watcher.
	 * 
	 * @return instance of ListStorage for the watcher's contact list
	 */
	ListStorage getFlatListStorage(UserDB watcher);
}
