/*
 * Contact identity whose equality and hash use the CONTACT type and id; the owning user, possibly
 * null, is kept alongside.
 */
package com.jaltatia.apas.access.db;

import com.jaltatia.apas.access.api.ContactID;
import com.jaltatia.apas.access.api.UserID;

public class ContactIDimpl extends EntityIDimpl implements ContactID {
	private final UserID owner;
	
	public ContactIDimpl(long id, String name, UserID owner) {
		super(id, name, EntityType.CONTACT);
		this.owner = owner;
	}

	@Override
	public UserID getOwner() {
		return owner;
	}
}
