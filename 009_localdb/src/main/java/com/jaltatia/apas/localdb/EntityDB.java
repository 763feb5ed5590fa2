package com.jaltatia.apas.localdb;

/**
 * An entity of the local database (user, contact or list): its row id and its name.
 * Two entities are equal when they are of the same kind and have the same id; the name may change.
 */
public abstract class EntityDB {

    private final long id;
    private final String name;

    protected EntityDB(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // The name is left out. Different kinds with the same id are not equal.
        return obj != null && obj.getClass() == getClass() && ((EntityDB) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Folds both halves of the id, as Long.hashCode does.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return name + "(" + id + ")";
    }
}
