package com.jaltatia.apas.access.db;

/**
 * A watcher outside this system, known only by its URI. External users have no database id and are equal when
 * their URIs are.
 */
public class ExternalUser extends EntityIDimpl {

	public ExternalUser(String uri) {
		// Every external user has id 0, so equality goes by URI alone, which must not be null.
		super(0, uri, EntityType.EXTERNAL_USER);
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ExternalUser && getName().equals(((ExternalUser) obj).getName());
	}
}
