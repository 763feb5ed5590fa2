package com.jaltatia.apas.util;

import java.util.AbstractMap;

/**
 * A key and value pair that stands on its own, outside of any map.
 */
public class MapEntry<K, V> extends AbstractMap.SimpleEntry<K, V> {

	/**
	 * A fixed serialVersionUID; changing it breaks reading entries serialized before the change.
	 */
	private static final long serialVersionUID = 3305624196530215407L;

	public MapEntry(K key, V value) {
		super(key, value);
	}
}
