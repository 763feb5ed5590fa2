/*
 * A PresenceACL as read from storage, extended with the stored rule's id and version, its raw
 * info-type accesses and its priority. AclStoragePantherRmi accepts only this type for updates and
 * deletes, and copies the id and version into the rule it sends.
 */
package com.jaltatia.apas.access.db;

import com.jaltatia.apas.access.aclconfig.AclLevelState;
import com.jaltatia.apas.access.aclconfig.NamedAclLevel;
import com.jaltatia.apas.access.aclconfig.PresenceACL;
import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.RulePriority;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.coreservice.persistence.presence.CsPresInfoTypeAccess;

import java.util.List;
import java.util.Map;

public class DbPresenceACL extends PresenceACL {
	/**
	 * Held by reference, and getInfoTypeAccesses returns this same list; AclStoragePantherRmi
	 * copies it into a set before adding or removing entries.
	 */
	private final List<CsPresInfoTypeAccess> infoTypeAccesses;
	private final int version;
	private final long id;
	private final RulePriority priority;

	/**
	 * @param version - VERSION of corresponding panther object (csRule)
	 * @param id - ID of corresponding panther object (csRule)
	 */
	public DbPresenceACL( UserID presentityID, EntityID watcherID, Map<NamedAclLevel, AclLevelState> levels, List<CsPresInfoTypeAccess> infoTypeAccesses, int version, long id, RulePriority priority) {
		super(presentityID, watcherID, levels);
		this.infoTypeAccesses = infoTypeAccesses;
		this.version = version;
		this.id = id;
		this.priority = priority;
	}

	public List<CsPresInfoTypeAccess> getInfoTypeAccesses() {
		return infoTypeAccesses;
	}

	public int getVersion() {
		return version;
	}

	public long getId() {
		return id;
	}

	public RulePriority getPriority() {
		return priority;
	}
}
