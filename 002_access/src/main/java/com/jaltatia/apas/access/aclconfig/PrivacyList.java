/*
 * Holds a user's privacy rules as an ordered list of items, each pairing a user name with an ACL
 * and a level: USER rules name one user, while USER_DEFAULT and SYSTEM_DEFAULT rules carry an
 * empty name and act as fallbacks. A list is built from a caller's item list or by parsing a
 * jabber:iq:privacy list element. It is edited in place through add, modify, remove and the
 * default setters, and turned back into a privacy query element. The item list is shared state:
 * the getter returns the live list, so changes a caller makes to it are seen by every method here.
 * Cloning copies each item, so a clone can be sorted or edited without touching the source.
 */
package com.jaltatia.apas.access.aclconfig;

import com.jaltatia.apas.logging.log.Log;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

public class PrivacyList implements Cloneable {
	private static final Log LOG_DEBUG = Log.getDebugLogger(
		"com.jaltatia.presence.server", "AuthzManager",
		PrivacyList.class);
	/**
	 * Backing list. The list constructor stores the caller's list by reference, while the parsing
	 * constructor and clone create new LinkedLists.
	 */
	List<Item> privacyList;
	
	/**
	 * Each constant carries a numeric value from 1 to 3, and the conversion methods below choose
	 * their branch by comparing that value.
	 */
	public enum ACL {
		ALLOW(1), DENY(2), CONFIRM (3);

		private int value;

        private ACL(int value) {
				this.value = value;
        }

        //
        // AclLevelState gui state range includes PENDING, which is mapped to DENY; unknown states give null
        //
        public static ACL aclLevelStateStrToAcl(String aclStr) {
            // Matching is exact and case-sensitive, so "allow" gives null here; a null argument
            // throws NullPointerException.
            if (aclStr.equals("ALLOW")) {
                return ACL.ALLOW;
            } else if (aclStr.equals("BLOCK")) {
                return ACL.DENY;
            } else if ( aclStr.equals("CONFIRM")) {
                return ACL.CONFIRM;
            } else if ( aclStr.equals("PENDING")) {
                return ACL.DENY;        // map undetermined gui state as deny
            }
            return null;
        }

        //
        // Map ALLOW, DENY and CONFIRM to the gui AclLevelState; anything else gives null
        //
        public AclLevelState aclToAclLevelState() {
            // DENY maps to the gui state BLOCK, mirroring the BLOCK string that
            // aclLevelStateStrToAcl reads as DENY.
            if (value == PrivacyList.ACL.ALLOW.value) {
                return AclLevelState.ALLOW;
            }
            else if (value == PrivacyList.ACL.DENY.value) {
                return AclLevelState.BLOCK;
            }
            else if (value == PrivacyList.ACL.CONFIRM.value) {
                return AclLevelState.CONFIRM;
            }
            else {
                return null;
            }
        }

        //
        // Convert this acl to the string that is understood by the XMPP plugin
        //
        public String acl2String() {
				// These strings are the action values that stringToACL reads, so
				// stringToACL(acl2String()) returns the same constant for each of the three ACLs.
				if (value == PrivacyList.ACL.DENY.value) {
					return "deny";
				} else if (value == PrivacyList.ACL.ALLOW.value) {
                    return "allow";
                } else if (value == PrivacyList.ACL.CONFIRM.value) {
					return "confirm";
                } else {
                    return "unknown";
                }
        }

        //
        // Convert String to ACL
        //
        public static ACL stringToACL(String xmppAction) {
            // compareTo returning 0 is an exact, case-sensitive match; the parsing constructor
            // rejects the whole list when this returns null.
            if (xmppAction.compareTo("allow") == 0 ) {
                return ACL.ALLOW;
            }
            else if  (xmppAction.compareTo("deny") == 0 ) {
                return ACL.DENY;
            }
            else if  (xmppAction.compareTo("confirm") == 0 ) {
                return ACL.CONFIRM;
            }
            else {
               return null;
            }
        }
	}
	
	/**
	 * Declaration order matters: FullComparator ranks by ordinal, so USER sorts before
	 * USER_DEFAULT, which sorts before SYSTEM_DEFAULT.
	 */
	public enum ACL_LEVEL {
		USER, USER_DEFAULT, SYSTEM_DEFAULT
	}

	/**
	 * Fields are public and mutable; modify changes acl on an item already in the list, so anyone
	 * holding that item sees the change.
	 */
	public static class Item implements Cloneable {
		public String userName;
		public PrivacyList.ACL acl;
		public PrivacyList.ACL_LEVEL aclLevel;

		public Item(PrivacyList.ACL_LEVEL aclLevel, String userName,
				PrivacyList.ACL acl) {
			this.aclLevel = aclLevel;
			this.userName = userName;
			this.acl = acl;
		}

		/*
		 * Ordering of items in the pivacy list is important, and we want null values to sort first
		 */
	
	    public static class UserNameComparator implements Comparator<PrivacyList.Item> {
	        /**
	         * Named items compare by String order, and two items with null or empty names compare
	         * equal whatever their level. Example: "" against "bob" gives -1, and "bob" against
	         * "alice" gives a positive value.
	         */
	        public int compare(PrivacyList.Item privacyListItemLhs, PrivacyList.Item privacyListItemRhs) {
	    		if ((privacyListItemLhs.userName != null && privacyListItemLhs.userName.length() != 0)
	    			|| (privacyListItemRhs.userName != null && privacyListItemRhs.userName.length() != 0)) {
	    			if (privacyListItemLhs.userName != null && privacyListItemLhs.userName.length() != 0) {
	    				if (privacyListItemRhs.userName != null && privacyListItemRhs.userName.length() != 0) {
	    					return privacyListItemLhs.userName.compareTo(privacyListItemRhs.userName);
	    				} else {
	    					return 1;
	    				}
	    			} else {
	        			return -1;
	    			}
	    		}
	    		return 0;	// both names are empty or null
	        }
	    }
		
	    public static class FullComparator implements Comparator<PrivacyList.Item> {
	        /**
	         * Uses the same name rule as UserNameComparator, then breaks ties on equal names by
	         * aclLevel ordinal and then by acl ordinal (ALLOW, DENY, CONFIRM). getDelta reads a
	         * non-zero result here as a changed rule for the same name. Two unnamed items still
	         * compare equal without looking at level or acl.
	         */
	        public int compare(PrivacyList.Item privacyListItemLhs, PrivacyList.Item privacyListItemRhs) {
	    		if ((privacyListItemLhs.userName != null && privacyListItemLhs.userName.length() != 0)
	    			|| (privacyListItemRhs.userName != null && privacyListItemRhs.userName.length() != 0)) {
	    			if (privacyListItemLhs.userName != null && privacyListItemLhs.userName.length() != 0) {
	    				if (privacyListItemRhs.userName != null && privacyListItemRhs.userName.length() != 0) {
	    					int result = privacyListItemLhs.userName.compareTo(privacyListItemRhs.userName);
	    					if (result != 0) {
	    						return result;
	    					}
	    					
	    					if (privacyListItemLhs.aclLevel.ordinal() < privacyListItemRhs.aclLevel.ordinal()) {
	    						return -1;
	    					} else if (privacyListItemLhs.aclLevel.ordinal() > privacyListItemRhs.aclLevel.ordinal()) {
	    						return 1;
	    					}
	    					
	    					if (privacyListItemLhs.acl.ordinal() < privacyListItemRhs.acl.ordinal()) {
	    						return -1;
	    					} else if (privacyListItemLhs.acl.ordinal() > privacyListItemRhs.acl.ordinal()) {
	    						return 1;
	    					}
	    					return 0;
	    				} else {
	    					return 1;
	    				}
	    			} else {
	        			return -1;
	    			}
	    		}
	    		return 0;	// both names are empty or null
	        }
	    }

		/**
		 * Copies the three references into a new Item; the name string and enum constants are
		 * immutable, so the copy is independent of the source.
		 */
		public Object clone() {
			return new Item(aclLevel, userName, acl);
		}

		@Override
		public String toString() {
			return "userName: " + userName + " acl: " + acl + " aclLevel: "
					+ aclLevel;
		}
	}

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public PrivacyList(List<Item> privacyList) {
		this.privacyList = privacyList;
	}

	/**
	 * Accepts only a list element whose children are all item elements, throwing on the first
	 * child that breaks a rule. An item without a type attribute becomes a SYSTEM_DEFAULT with an
	 * empty name. Type "jid" needs a non-empty value and becomes a USER item, and any other type
	 * is rejected. Item order in the element is kept.
	 */
	public PrivacyList(Element privacyListElement) throws Exception {
		if (privacyListElement == null || !privacyListElement.getName().equals("list")) {
			throw new Exception("Invalid privacyListElement: " + privacyListElement);	
		}
		
		privacyList = new LinkedList<Item>();

		List<Element> children = privacyListElement.getChildren();
		for (Iterator<Element> iterator = children.iterator(); iterator
				.hasNext();) {
			Element child = iterator.next();
			if (!child.getName().equals("item")) {
				throw new Exception("Error: Invalid PrivacyList (1): "
						+ privacyListElement.toString());
			}

			Attribute actionAttribute = child.getAttribute("action");
			if (actionAttribute == null) {
				throw new Exception("Error: Invalid PrivacyList (2): "
						+ privacyListElement.toString());
			}
			
			PrivacyList.ACL acl = PrivacyList.ACL.stringToACL(actionAttribute.getValue());
			if (acl == null) {
				throw new Exception("Error: Invalid PrivacyList (3): "
						+ privacyListElement.toString());
			}
			
			Attribute typeAttribute = child.getAttribute("type");
			if (typeAttribute == null) {
				privacyList.add(new PrivacyList.Item(
						PrivacyList.ACL_LEVEL.SYSTEM_DEFAULT, "", acl));
			} else if (typeAttribute.getValue().compareTo("jid") == 0) {
				Attribute valueAttribute = child.getAttribute("value");
				if (valueAttribute == null) {
					throw new Exception("Error: Invalid PrivacyList (4): "
							+ privacyListElement.toString());
				}
				String valueStr = valueAttribute.getValue();
				if (valueStr.length() == 0) {
					throw new Exception("Error: Invalid PrivacyList (5): "
							+ privacyListElement.toString());
				} else {
					privacyList.add(new PrivacyList.Item(
							PrivacyList.ACL_LEVEL.USER, valueStr, acl));
				}
			} else {
				throw new Exception("Error: Invalid PrivacyList (6): "
						+ privacyListElement.toString());
			}
		}
	}

	public List<Item> getPrivacyList() {
		return privacyList;
	}

	/**
	 * Builds a query element holding a list named "public" in the jabber:iq:privacy namespace,
	 * with one jid item per USER rule and a final typeless item for the default. The order counter
	 * starts at 1 and rises for every item of any level, so USER items leave gaps where default
	 * items sat, and the default item takes the final counter plus one. Example: [USER a,
	 * USER_DEFAULT, USER b] gives a order 2, b order 4 and the default order 5.
	 */
	public Element getPrivacyListAsElement() throws Exception {
		final String JABBER_IQ_PRIVACY_NS_STR = "jabber:iq:privacy";
		final Namespace JABBER_IQ_PRIVACY_NS = Namespace
				.getNamespace(JABBER_IQ_PRIVACY_NS_STR);

		Element privacyListElement = new Element("query", JABBER_IQ_PRIVACY_NS);
		Element publicListElement = new Element("list", JABBER_IQ_PRIVACY_NS);
		publicListElement.setAttribute("name", "public");
		privacyListElement.addContent(publicListElement);

		PrivacyList.Item defaultItem = null;
		int i = 1;
		Element itemElement = null;
		for (Iterator<PrivacyList.Item> itr = privacyList.iterator(); itr
				.hasNext();) {
			PrivacyList.Item item = itr.next();
			i++;
			itemElement = null;
			if (item.aclLevel == PrivacyList.ACL_LEVEL.USER) {
				String aclString = item.acl.acl2String();
				// Only allow is written as allow; USER rules with deny or confirm are both written
				// as deny.
				if (aclString.compareTo("allow") != 0) {
					aclString = "deny";
				}
				itemElement = new Element("item", JABBER_IQ_PRIVACY_NS);
				itemElement.setAttribute("action", aclString);
				itemElement.setAttribute("order", Integer.toString(i));
				itemElement.setAttribute("type", "jid");
				itemElement.setAttribute("value", item.userName);
				publicListElement.addContent(itemElement);
			} else if (item.aclLevel == PrivacyList.ACL_LEVEL.USER_DEFAULT) {
				// A USER_DEFAULT always replaces the chosen default, while a SYSTEM_DEFAULT is
				// taken only if none is chosen yet. A user default therefore wins over the system
				// default in either order, and with several user defaults the last one is used.
				defaultItem = item;
			} else if (item.aclLevel == PrivacyList.ACL_LEVEL.SYSTEM_DEFAULT
					&& defaultItem == null) {
				defaultItem = item;
	        	LOG_DEBUG.finer("PrivacyList Retrived: " + item.acl.acl2String() + " " + item.acl);
			}
		}

		// Throws when the list has neither kind of default, so every built element ends with a
		// default item.
		if (defaultItem == null) {
			throw new Exception(
					"ERROR: Invalid privacylist, default value not set");
		}
		// Unlike USER items, the default keeps its own action text, so a CONFIRM default is
		// written as confirm. It carries no type, which the parsing constructor reads back as a
		// SYSTEM_DEFAULT.
		Element defaultItemElement = new Element("item", JABBER_IQ_PRIVACY_NS);
		defaultItemElement
				.setAttribute("action", defaultItem.acl.acl2String());
		defaultItemElement.setAttribute("order", Integer.toString(i + 1));
		publicListElement.addContent(defaultItemElement);

		return privacyListElement;

	}

	/**
	 * Looks only at USER items and returns the first whose name equals the argument exactly, or
	 * null when none does; the returned item is the live one in the list.
	 */
	public PrivacyList.Item findItem(String ipsWatcherName) {
		for (Iterator<PrivacyList.Item> itr = privacyList.iterator(); itr
				.hasNext();) {
			PrivacyList.Item item = itr.next();
			if ((item.aclLevel.compareTo(PrivacyList.ACL_LEVEL.USER) == 0)
					&& item.userName.compareTo(ipsWatcherName) == 0) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Skips the new item when an item with the same level and name already exists, even if its acl
	 * differs, so modify is needed to change an existing rule. New items go to the end.
	 */
	public void add(PrivacyList.Item newItem) {
		for (Iterator<PrivacyList.Item> itr = privacyList.iterator(); itr
				.hasNext();) {
			PrivacyList.Item item = itr.next();
			if (newItem.aclLevel == item.aclLevel
					&& newItem.userName.compareTo(item.userName) == 0) {
				return;
			}
		}
		privacyList.add(newItem);
	}

	/**
	 * Updates, in place, the acl of the first item with the same level and name; it does nothing
	 * when there is no such item, so it never adds.
	 */
	public void modify(PrivacyList.Item newItem) {
		for (Iterator<PrivacyList.Item> itr = privacyList.iterator(); itr
				.hasNext();) {
			PrivacyList.Item item = itr.next();
			if (newItem.aclLevel == item.aclLevel
					&& newItem.userName.compareTo(item.userName) == 0) {
				item.acl = newItem.acl;
				return;
			}
		}
	}

	/**
	 * Removes only the first USER item with that name; null or empty names are ignored, so
	 * defaults are never removed here.
	 */
	public void remove(String userName) {
		if (null == userName || userName.isEmpty()) {
			return;
		}
		
		Iterator<PrivacyList.Item> itr = privacyList.iterator();
		while(itr.hasNext()) {
			
			PrivacyList.Item nextItem = itr.next();
			if ((nextItem.aclLevel == PrivacyList.ACL_LEVEL.USER) && 
					nextItem.userName.equals(userName)) {
				
				// The list is changed directly rather than through the iterator, so the loop must
				// stop at once: on a fail-fast list such as LinkedList, another next() would throw
				// ConcurrentModificationException.
				privacyList.remove(nextItem);
				break;
			}
		}
	}
	
	/**
	 * Removes the first SYSTEM_DEFAULT item, if there is one, and appends the given item at the
	 * end of the list; a null argument leaves the list unchanged.
	 */
	public void setSystemDefault(PrivacyList.Item systemDefault) {
		if (systemDefault == null) {
			return;
		}

		for (Iterator<PrivacyList.Item> itr = privacyList.iterator(); itr
				.hasNext();) {
			PrivacyList.Item item = itr.next();
			if (PrivacyList.ACL_LEVEL.SYSTEM_DEFAULT == item.aclLevel) {
				// Removing through the iterator keeps the iteration valid; only one existing
				// default is removed.
				itr.remove();
				break;
			}
		}
		privacyList.add(systemDefault);
	}

	/**
	 * Returns the first SYSTEM_DEFAULT item or null, logging each item it passes.
	 */
	public PrivacyList.Item getSystemDefault() {
		for (Iterator<PrivacyList.Item> itr = privacyList.iterator(); itr
				.hasNext();) {
			PrivacyList.Item item = itr.next();
			LOG_DEBUG.finer("PrivacyList getSystemDefault: " + item);
			if (item.aclLevel == PrivacyList.ACL_LEVEL.SYSTEM_DEFAULT) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Uses the same remove-and-append rule as setSystemDefault, applied to the USER_DEFAULT item.
	 */
	public void setUserDefault(PrivacyList.Item userDefault) {
		if (userDefault == null) {
			return;
		}

		for (Iterator<PrivacyList.Item> itr = privacyList.iterator(); itr
				.hasNext();) {
			PrivacyList.Item item = itr.next();
			if (PrivacyList.ACL_LEVEL.USER_DEFAULT == item.aclLevel) {
				itr.remove();
				break;
			}
		}
		privacyList.add(userDefault);
	}

	public PrivacyList.Item getUserDefault() {
		for (Iterator<PrivacyList.Item> itr = privacyList.iterator(); itr
				.hasNext();) {
			PrivacyList.Item item = itr.next();
			if (item.aclLevel == PrivacyList.ACL_LEVEL.USER_DEFAULT) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Returns true for every list.
	 */
	public Boolean isValid() {
		return true;
	}

	/**
	 * Copies each item into a new LinkedList, so sorting or editing the clone leaves this list and
	 * its items untouched; getDelta relies on this before it sorts.
	 */
	public Object clone() {
		List<PrivacyList.Item> privacyList = getPrivacyList();
		List<PrivacyList.Item> privacyListClone = new LinkedList<PrivacyList.Item>();
		for (Iterator<PrivacyList.Item> itr = privacyList.iterator(); itr
				.hasNext();) {
			PrivacyList.Item item = itr.next();
			privacyListClone.add((PrivacyList.Item) item.clone());
		}
		
		return new PrivacyList(privacyListClone);
	}

}
