package com.jaltatia.apas.access.level;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Abstract class, the ancestor of And and Or. Allow to share functionality.
 */
public abstract class AbstractSetLevel<T> extends BasicLevel implements Cloneable
{
	private final HashSet<T> valueSet;

	private final int hashCode;

	protected AbstractSetLevel(Collection<T> values)
	{
		valueSet = new HashSet<T>(values);
		// The hash is computed once from the members and the concrete class, so an And and an Or
		// with the same members hash differently. The member set must never change after
		// construction.
		hashCode = valueSet.hashCode() ^ getClass().hashCode();
	}

	@Override
	public boolean equals(Object otherLevel)
	{
		if (otherLevel == null)
			return false;
		// Only an exact class match compares members, so an And never equals an Or or a
		// MultiClassLevel with the same members. Any other object falls back to identity.
		if (otherLevel.getClass() == getClass())
		{
			AbstractSetLevel<T> otherSetLevel = (AbstractSetLevel<T>) otherLevel;
			return valueSet.equals(otherSetLevel.valueSet);
		}
		return super.equals(otherLevel);
	}

	/**
	 * Get AND and OR elements
	 * 
	 * @return the valueSet
	 */
	protected final Set<T> getValueSet()
	{
		// This is a read-only view. Callers that need to edit the members must use
		// getValueSetCopy.
		return Collections.unmodifiableSet(valueSet);
	}

	/**
	 * Get a copy of AND and OR elements
	 * 
	 * @return copy of the valueSet
	 */
	protected final Set<T> getValueSetCopy()
	{
		return (Set<T>) valueSet.clone();
	}


	@Override
	public int hashCode()
	{
		return hashCode;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("(");
		Iterator<T> it = valueSet.iterator();
		while (it.hasNext())
		{
			sb.append(it.next().toString());
			if (it.hasNext())
			{
				sb.append(";");
			}
		}
		sb.append(")");
		return sb.toString();
	}
	
	public int getSize()
	{
		return valueSet.size();
	}
	
	boolean contains(T o)
	{
		return valueSet.contains(o);
	}
}
