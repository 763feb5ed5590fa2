/*
 * Builds class-name access levels through a shared cache, so equal value sets yield the same
 * instance. A null or empty input, or one holding only nulls, gives NOTHING. One name gives a
 * SingleClassLevel and several give a MultiClassLevel.
 */
package com.jaltatia.apas.access.level;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public abstract class ClassLevel extends BasicLevel
{
	private static HashMap<Collection<String>, BasicLevel> existingClassLevels = new HashMap<Collection<String>, BasicLevel>();

	static final String LEVEL_PREFIX = "CLASS";

	public static BasicLevel create(Collection<String> values)
	{
		if (values == null || values.isEmpty())
			return AccessLevel.NOTHING;

		// not defined values are always removed
		HashSet<String> key = new HashSet<String>(values);
		// Example: create("a", null) reduces to the key {"a"} and returns a SingleClassLevel for
		// "a".
		key.remove(null);
		if (key.isEmpty()) return AccessLevel.NOTHING;
		
		BasicLevel result;
		// The lock is reentrant, so MultiClassLevel's constructor can call create for each value
		// while this block is still running.
		synchronized (existingClassLevels)
		{
			result = existingClassLevels.get(key);
			if (result == null)
			{

				if (key.size() == 1)
				{
					result = new SingleClassLevel(key.iterator().next());
				}
				else
				{
					result = new MultiClassLevel(key);
				}
				existingClassLevels.put(key, result);
			}
		}
		return result;
	}

	public static BasicLevel create(String... values)
	{
		return create(Arrays.asList(values));
	}

}
