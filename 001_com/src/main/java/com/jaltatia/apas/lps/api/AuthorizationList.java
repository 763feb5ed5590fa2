/*
 * Holds a mutable access control list of Items, each giving a username, an ACL verdict and the
 * level it applies at. add and modify find entries by level plus username, and findItem matches
 * only USER-level entries. The set default methods replace the first entry of their level. The
 * list passed to the constructor is changed in place, while clone copies every Item into a new
 * LinkedList.
 */
package com.jaltatia.apas.lps.api;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AuthorizationList implements Cloneable {

	// a list of the ACL items.
	List<AuthorizationList.Item> authorizationList;

	public enum ACL {
		ALLOW("Allow"), DENY("Deny"), CONFIRM("Confirm");

		private ACL(String value) {
			this.value = value;
		}

		private String value;
	}

	public enum ACL_LEVEL {
		USER, USER_DEFAULT, SYSTEM_DEFAULT
	}

	/**
	 * Fields are public and mutable, so anyone holding an Item can change an entry already stored
	 * in a list.
	 */
	public static final class Item implements Cloneable {

		public Item(ACL_LEVEL aclLevel, String username, ACL acl) {
			this.aclLevel = aclLevel;
			this.username = username;
			this.acl = acl;
		}

		/* public variables of type Item */
		public String username;
		public ACL acl;
		public ACL_LEVEL aclLevel;

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#clone()
		 */
		@Override
		public Object clone() {
			// Copies the three references; enums and String are immutable, so the copy shares no
			// mutable state.
			return new Item(aclLevel, username, acl);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "userName: " + username + " acl: " + acl + " aclLevel: "
					+ aclLevel;
		}
	}

	/**
	 * Keeps the given list without copying, so changes made here show in the caller's list. The
	 * list must support add and iterator removal.
	 */
	public AuthorizationList(List<AuthorizationList.Item> authorizationList) {
		this.authorizationList = authorizationList;
	}

	public List<AuthorizationList.Item> getAuthorizationList() {
		return this.authorizationList;
	}

	/**
	 * Returns the first USER entry whose username equals watcherName exactly (case-sensitive);
	 * default entries are never returned, and null means none matched.
	 */
	public AuthorizationList.Item findItem(String watcherName) {

		for (AuthorizationList.Item nextItem : this.authorizationList) {
			if (nextItem.username.equals(watcherName)
					&& nextItem.aclLevel == AuthorizationList.ACL_LEVEL.USER) {
				return nextItem;
			}
		}
		return null; // not found
	}

	/**
	 * Ignores null, and ignores any item whose level and username match an existing entry, so the
	 * first entry for a key wins; otherwise it appends.
	 */
	public void add(AuthorizationList.Item item) {

		if (null == item) {
			return;
		}
		for (AuthorizationList.Item nextItem : this.authorizationList) {
			if ((item.aclLevel == nextItem.aclLevel)
					&& item.username.equals(nextItem.username)) {
				return; // in this case we don't change the existing item.
			}
		}
		// use only with users and never set default.
		this.authorizationList.add(item);
	}

	/**
	 * Copies only the acl onto the first entry with the same level and username; if no entry
	 * matches, nothing is added.
	 */
	public void modify(AuthorizationList.Item item) {

		if (null == item) {
			return;
		}
		Iterator<AuthorizationList.Item> iterator = this.authorizationList
				.iterator();
		while (iterator.hasNext()) {
			AuthorizationList.Item nextItem = iterator.next();
			if ((item.aclLevel == nextItem.aclLevel)
					&& item.username.equals(nextItem.username)) {
				nextItem.acl = item.acl; // in this case we will not set the
											// username
				return;
			}
		}
	}

	/**
	 * Silently ignores null or non-SYSTEM_DEFAULT items. It then removes the first SYSTEM_DEFAULT
	 * entry and appends the new one, e.g. [USER a, SYSTEM_DEFAULT deny] plus SYSTEM_DEFAULT allow
	 * gives [USER a, SYSTEM_DEFAULT allow].
	 */
	public void setSystemDefault(AuthorizationList.Item systemDefault) {

		if (null == systemDefault
				|| systemDefault.aclLevel != AuthorizationList.ACL_LEVEL.SYSTEM_DEFAULT) {
			// error
			return;
		}
		Iterator<AuthorizationList.Item> iterator = this.authorizationList
				.iterator();
		while (iterator.hasNext()) {
			AuthorizationList.Item nextItem = iterator.next();
			if (nextItem.aclLevel == AuthorizationList.ACL_LEVEL.SYSTEM_DEFAULT) {
				iterator.remove();
				break;
			}
		}
		this.authorizationList.add(systemDefault);
	}

	public AuthorizationList.Item getSystemDefault() {

		for (AuthorizationList.Item nextItem : this.authorizationList) {
			if (nextItem.aclLevel == AuthorizationList.ACL_LEVEL.SYSTEM_DEFAULT) {
				return nextItem;
			}
		}

		return null; // not found
	}

	/**
	 * Works like setSystemDefault, but for USER_DEFAULT entries.
	 */
	public void setUserDefault(AuthorizationList.Item userDefault) {

		if (null == userDefault
				|| userDefault.aclLevel != AuthorizationList.ACL_LEVEL.USER_DEFAULT) {
			// error
			return;
		}
		Iterator<AuthorizationList.Item> iterator = this.authorizationList
				.iterator();
		while (iterator.hasNext()) {
			AuthorizationList.Item nextItem = iterator.next();
			if (nextItem.aclLevel == AuthorizationList.ACL_LEVEL.USER_DEFAULT) {
				iterator.remove();
				break;
			}
		}
		this.authorizationList.add(userDefault);
	}

	public AuthorizationList.Item getUserDefault() {

		for (AuthorizationList.Item nextItem : this.authorizationList) {
			if (nextItem.aclLevel == AuthorizationList.ACL_LEVEL.USER_DEFAULT) {
				return nextItem;
			}
		}

		return null; // not found
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public AuthorizationList clone() {
		// Builds new Items in a new LinkedList, so edits to the clone never reach this instance.
		List<Item> newList = new LinkedList<Item>();
		for (AuthorizationList.Item nextItem : this.authorizationList) {
			newList.add(new AuthorizationList.Item(nextItem.aclLevel,
					nextItem.username, nextItem.acl));
		}
		return new AuthorizationList(newList);
	}

}
