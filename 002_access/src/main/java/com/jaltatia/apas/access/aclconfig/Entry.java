/*
 * Entry is a node in a circular doubly linked ring. A new entry points to itself. setNext splices
 * another entry in after this one, and disconnect unlinks it again. Each node holds a key and a
 * stored object. replaceLast reuses the node before this one, which is the ring's tail when this
 * entry is its head.
 */
package com.jaltatia.apas.access.aclconfig;

class Entry<KeyType, StoredType>
{
    private Entry<KeyType, StoredType> prev;
    private Entry<KeyType, StoredType> next;
    private StoredType object;
    private KeyType key;

    final StoredType getObject()
    {
        return object;
    }

    final void setObject(StoredType object)
    {
        this.object = object;
    }

    final KeyType replaceLast(KeyType k, StoredType o)
    {
        Entry<KeyType, StoredType> theLast = prev;
        theLast.object = o;
        KeyType oldKey = theLast.key;
        theLast.key = k;
        return oldKey;
    }

    Entry(StoredType object, KeyType key)
    {
        this.object = object;
        this.key = key;
        prev = this;
        next = this;
    }

    /**
     * Inserts otherEntry directly after this one, overwriting both of otherEntry's own links.
     */
    final void setNext(Entry<KeyType, StoredType> otherEntry)
    {
        otherEntry.next = next;
        otherEntry.prev = this;
        next.prev = otherEntry;
        next = otherEntry;
    }

    /**
     * The neighbours skip this entry, but its own prev and next still point at them.
     */
    final void disconnect()
    {
        prev.next = next;
        next.prev = prev;
    }

    void clear()
    {
        Entry<KeyType, StoredType> current = this;
        while(current.next != null)
        {
            Entry<KeyType, StoredType> backup = current.next;

            // unlink each entry; the loop ends when it reaches this entry again
            current.prev = null;
            current.next = null;
            current = backup;
        }

        prev = this;
        next = this;
    }

}
