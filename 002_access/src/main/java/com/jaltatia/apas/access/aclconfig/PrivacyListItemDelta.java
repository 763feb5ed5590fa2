/*
 * Describes one change between two privacy lists, as a DELTA kind plus the affected item, and
 * computes all such changes with getDelta. getDelta sorts clones of both lists by name and walks
 * them together like a merge. It compares USER items only, so default rules never appear in the
 * result.
 */
package com.jaltatia.apas.access.aclconfig;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PrivacyListItemDelta {
	public PrivacyList.Item privacyListItem;
	public DELTA delta;

	public enum DELTA {
		ADDED, DELETED, MODIFIED
	}

	public PrivacyListItemDelta(DELTA delta, PrivacyList.Item privacyListItem) {
		this.delta = delta;
		this.privacyListItem = privacyListItem;
	}
	
	public PrivacyListItemDelta() {
	}


	/**
	 * Pairs USER items by name. A name only in the original gives DELETED with the original item,
	 * a name only in the modified list gives ADDED, and a name in both gives MODIFIED with the
	 * modified item when level or acl differ. Example: original [alice allow, bob deny] and
	 * modified [bob allow, carol deny] give DELETED alice, MODIFIED bob allow and ADDED carol, in
	 * name order.
	 */
	public List<PrivacyListItemDelta> getDelta(
			PrivacyList originalPrivacyList,
			PrivacyList modifiedPrivacyList) {
		
		// Sorting happens on clones so the callers' lists keep their order.
		PrivacyList originalPrivacyListClone = (PrivacyList) originalPrivacyList.clone();
		PrivacyList modifiedPrivacyListClone = (PrivacyList) modifiedPrivacyList.clone();
		
		List<PrivacyListItemDelta>privacyListDelta = new LinkedList<PrivacyListItemDelta>();
			
		PrivacyList.Item.UserNameComparator userNameComparator = new PrivacyList.Item.UserNameComparator();
		PrivacyList.Item.FullComparator fullComparator = new PrivacyList.Item.FullComparator();

		List<PrivacyList.Item>originalPrivacyListItems = originalPrivacyListClone.getPrivacyList();
		List<PrivacyList.Item>modifiedPrivacyListItems = modifiedPrivacyListClone.getPrivacyList();
		
		Collections.sort(originalPrivacyListItems, userNameComparator);
		Iterator<PrivacyList.Item>originalPrivacyListItemItr = originalPrivacyListItems.iterator();
		
		Collections.sort(modifiedPrivacyListItems, userNameComparator);
		Iterator<PrivacyList.Item>modifiedPrivacyListItemItr = modifiedPrivacyListItems.iterator();
		
		PrivacyList.Item  originalPrivacyListItem = itrNext(originalPrivacyListItemItr);
		PrivacyList.Item modifiedPrivacyListItem = itrNext(modifiedPrivacyListItemItr);
		
		while(originalPrivacyListItem != null || modifiedPrivacyListItem != null	) {
			// Non-USER items are skipped before the null checks, so a side holding only defaults
			// counts as exhausted.
			if (originalPrivacyListItem != null && originalPrivacyListItem.aclLevel != PrivacyList.ACL_LEVEL.USER) {
				originalPrivacyListItem = itrNext(originalPrivacyListItemItr);
				continue;
			}
			
			if (modifiedPrivacyListItem != null && modifiedPrivacyListItem.aclLevel != PrivacyList.ACL_LEVEL.USER) {
				modifiedPrivacyListItem = itrNext(modifiedPrivacyListItemItr);
				continue;
			}
			
			// Here the original item is a USER item and the modified side is exhausted, so each
			// remaining original rule was deleted.
			if (modifiedPrivacyListItem == null) {
				privacyListDelta.add(new PrivacyListItemDelta(PrivacyListItemDelta.DELTA.DELETED, originalPrivacyListItem));
				originalPrivacyListItem = itrNext(originalPrivacyListItemItr);
				continue;
			} 
			
			if (originalPrivacyListItem == null) {
				privacyListDelta.add(new PrivacyListItemDelta(PrivacyListItemDelta.DELTA.ADDED, modifiedPrivacyListItem));
				modifiedPrivacyListItem = itrNext(modifiedPrivacyListItemItr);
				continue;
			}
			
			
			int comparisionResult = userNameComparator.compare(originalPrivacyListItem, modifiedPrivacyListItem);
			if (comparisionResult == 0) {
				if( fullComparator.compare(originalPrivacyListItem, modifiedPrivacyListItem) !=0) {
					privacyListDelta.add(new PrivacyListItemDelta(PrivacyListItemDelta.DELTA.MODIFIED, modifiedPrivacyListItem));
				}
				originalPrivacyListItem = itrNext(originalPrivacyListItemItr);
				modifiedPrivacyListItem = itrNext(modifiedPrivacyListItemItr);
				continue;
			} else if (comparisionResult < 0) {
				privacyListDelta.add(new PrivacyListItemDelta(PrivacyListItemDelta.DELTA.DELETED, originalPrivacyListItem));
				originalPrivacyListItem = itrNext(originalPrivacyListItemItr);
				continue;
			}
			
			privacyListDelta.add(new PrivacyListItemDelta(PrivacyListItemDelta.DELTA.ADDED, modifiedPrivacyListItem));
			modifiedPrivacyListItem = itrNext(modifiedPrivacyListItemItr);
		}
		return privacyListDelta; 
	}
	
	/**
	 * Null marks the end of a list, so a list holding null items would end the walk early.
	 */
	public PrivacyList.Item itrNext(Iterator<PrivacyList.Item>itr) {
		return (itr.hasNext()) ? itr.next() : null;
	}
	
	public String toString() {
		return "Operation: " + delta + " " + privacyListItem;
	}
}
