package com.jaltatia.apas.access.api;

import java.util.Arrays;

/**
 * What an access update is about: a presentity (by id or, for a deleted handle, by jid), a watcher and a rule
 * priority, any of which may be null, and the kind of change. Two details are equal when they are about the same
 * things, whatever the kind of change, so that the changes of one batch can be merged.
 */
public class AccessUpdateDetails {

    public enum Type {
        CREATE, UPDATE, DELETE
    }

    private final UserID presentityID;
    private final EntityID watcherID;
    private final RulePriority priority;
    private final String presentityJid;
    private final Type type;

    /**
     * The jid is null for updates addressed by id.
     */
    public AccessUpdateDetails(UserID presentityID, EntityID watcherID, RulePriority priority, Type type) {
        this(presentityID, watcherID, priority, null, type);
    }

    /**
     * A deleted handle is known by its jid only, so id, watcher and priority are null.
     */
    public AccessUpdateDetails(String presentityJid, Type type) {
        this(null, null, null, presentityJid, type);
    }

    private AccessUpdateDetails(UserID presentityID, EntityID watcherID, RulePriority priority, String presentityJid,
            Type type) {
        this.presentityID = presentityID;
        this.watcherID = watcherID;
        this.priority = priority;
        this.presentityJid = presentityJid;
        this.type = type;
    }

    public UserID getPresentityID() {
        return presentityID;
    }

    public EntityID getWatcherID() {
        return watcherID;
    }

    public RulePriority getPriority() {
        return priority;
    }

    public String getPresentityJid() {
        return presentityJid;
    }

    public Type getType() {
        return type;
    }

    /**
     * The type is left out, so a CREATE and an UPDATE of the same subject are equal. Arrays.equals
     * and Arrays.hashCode accept the null fields.
     */
    private Object[] subject() {
        return new Object[] { presentityID, watcherID, priority, presentityJid };
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AccessUpdateDetails && Arrays.equals(subject(), ((AccessUpdateDetails) obj).subject());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(subject());
    }

    @Override
    public String toString() {
        return "AccessUpdateDetails" + Arrays.toString(subject()) + " " + type;
    }
}
