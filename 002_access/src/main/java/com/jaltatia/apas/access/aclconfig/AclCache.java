/*
 * Keeps up to maxSize values in a keyed cache whose entries are also linked through the Entry
 * chain this object heads, so lookups go through the TreeMap and ordering through the chain. A hit
 * in findAcl moves its entry to the front. Writes are ignored while the cache is inactive, and
 * switching the flag empties it.
 */
package com.jaltatia.apas.access.aclconfig;

import java.util.Map;
import java.util.TreeMap;

/**
 * The class for work with caching of ACLs for AclManager.
 */
class AclCache<KeyType, StoredType> extends Entry<KeyType, StoredType> {

  /**
   * A TreeMap with no comparator, so KeyType must be Comparable and a null key throws.
   */
  private final Map<KeyType, Entry<KeyType, StoredType>> storage = new TreeMap<KeyType, Entry<KeyType, StoredType>>();

  private final int maxSize;

  private boolean active = false;

  private int size = 0;

  public AclCache(final int maxSize) {
    // The cache itself is the head of the chain, so it carries no value or key.
    super(null, null);
    this.maxSize = maxSize;
  }

  private final Entry<KeyType, StoredType> addFirst(final StoredType o, final KeyType k) {
    final Entry<KeyType, StoredType> newEntry = new Entry<KeyType, StoredType>(o, k);
    setNext(newEntry);
    size++;
    return newEntry;
  }

  private final void moveFirst(final Entry<KeyType, StoredType> e) {
    e.disconnect();
    setNext(e);
  }

  private final boolean remove(final Entry<KeyType, StoredType> e) {
    if ((e == null) || (size == 0)) {
      return false;
    }

    e.disconnect();
    size--;
    return true;
  }

  /*
   * Public methods
   */

  public synchronized void put(final KeyType k, final StoredType o) {
    if (!active || (maxSize <= 0)) {
      return;
    }

    // Below capacity a new entry is linked at the front. At capacity, replaceLast supplies the
    // displaced key, and that entry is re-keyed and moved to the front, so size stays at maxSize.
    if (size < maxSize) {
      storage.put(k, addFirst(o, k));
    } else {
      final KeyType oldKey = replaceLast(k, o);
      final Entry<KeyType, StoredType> e = storage.remove(oldKey);
      storage.put(k, e);
      moveFirst(e);
    }
  }

  public synchronized boolean remove(final KeyType k) {
    return remove(storage.remove(k));
  }

  public synchronized boolean contains(final KeyType k) {
    return active && storage.containsKey(k);
  }

  public synchronized StoredType findAcl(final KeyType k) {
    final Entry<KeyType, StoredType> e = storage.get(k);

    if (e == null) {
      return null;
    }

    moveFirst(e);
    return e.getObject();
  }

  public synchronized void update(final KeyType k, final StoredType acl) {
    if (!active) {
      return;
    }

    final Entry<KeyType, StoredType> e = storage.get(k);

    if (e == null) {
      put(k, acl);
      return;
    }

    e.setObject(acl);
  }

  @Override
  public synchronized void clear() {
    storage.clear();
    super.clear();
    size = 0;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(final boolean newActive) {
    // Only a real change clears, so setActive(true) on an active cache keeps its contents.
    if (newActive == active) {
      return;
    }
    active = newActive;
    clear();
  }

  @Override
  protected void finalize() throws Throwable {
    clear();
    super.finalize();
  }
}
