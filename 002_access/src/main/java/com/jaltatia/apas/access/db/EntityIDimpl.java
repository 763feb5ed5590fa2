/*
 * Base identity for users, contacts and external users: two ids are equal when type and numeric id
 * match, and the name plays no part in equality or hashing, so setName leaves both unchanged.
 */
package com.jaltatia.apas.access.db;

import com.jaltatia.apas.access.api.EntityID;

public abstract class EntityIDimpl implements EntityID {
	protected enum EntityType {
		CONTACT,
		USER,
		EXTERNAL_USER
	};
	
	private final long id;
	private final EntityType type;
	private String name;
	private final int hash;

	public EntityIDimpl( long id, String name, EntityType type) {
		this.id = id;
		this.name = name;
		this.type = type;
		// With TYPE_SIZE 3, a USER (ordinal 1) with id 5 hashes to 16 and a CONTACT with id 5 to
		// 15; each type and id pair gets its own hash while 3 * id fits in an int.
		this.hash = type.ordinal() + (int)(TYPE_SIZE * id);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public long getId() {
		return id;
	}
	
	private static final int TYPE_SIZE = EntityType.values().length;
	
	@Override
	public int hashCode() {
		// hash is precalculated
		return hash;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Any subclass counts, so two instances with the same type and id are equal even if their
		// names or owners differ.
		if (obj instanceof EntityIDimpl) {
			if (type != ((EntityIDimpl)obj).type)
				return false;
			EntityIDimpl other = (EntityIDimpl) obj;
			return id == other.id;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return type.toString()+" "+String.valueOf(id)+" - '"+name+"'";  
	}

	/**
	 * @param name the name to set
	 */
	protected void setName( String name) {
		this.name = name;
	}
}
