package com.jaltatia.apas.lps.impl.consumer;

import com.jaltatia.apas.localdb.ListDB;
import com.jaltatia.apas.lps.api.consumer.ResourceList;

/**
 * This class has the capability to reference a list through a Presentity. It essentially holds the list id.
 * 
 * Note that the Presentity interface is defined to a presentity, and thus contains the getName() method.
 * 
 * 
 */
class ResourceListImpl implements ResourceList {

	private final ListDB id;

	public ResourceListImpl(ListDB listId) {
		super();
		this.id = listId;
	}

	/**
	 * ListSubscriptionImpl casts its presentity to this type to reach the list id for storage
	 * calls.
	 */
	ListDB getId() {
		return id;
	}

	public String getName() {
		// A null id is allowed and shows a fixed placeholder name.
		return id == null ? "#User Default#" : id.getName();
	}

	@Override
	public String toString() {
		return "LIST " + getId() + " - " + getName();
	}
}
