/*
 * Represents a set of two or more class names. It acts as an Or of one SingleClassLevel per name
 * and also keeps the raw names. Those names drive the element check in isAllowed and let preOr
 * merge other class levels into one new set through ClassLevel.create.
 */
package com.jaltatia.apas.access.level;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public final class MultiClassLevel extends Or
{
	static final String LEVEL_PREFIX = ClassLevel.LEVEL_PREFIX;

	/**
	 * A copy of the constructor's names; ClassLevel.create has already stripped nulls from them.
	 */
	private final Collection<String> classValues;

	MultiClassLevel(Collection<String> values)
	{
		super(createLevels(values));
		classValues = new HashSet<String>(values);
	}

	private static Collection<BasicLevel> createLevels(Collection<String> values)
	{
		HashSet<BasicLevel> splitLevels = new HashSet<BasicLevel>();
		for (String value : values)
		{
			splitLevels.add(ClassLevel.create(value));
		}
		return splitLevels;
	}

	@Override
	public boolean isAllowed(Object checkIt)
	{
		// Only a PIDF tuple element can match. It is allowed when any child class element in
		// SingleClassLevel's namespace has text that is one of the stored names. Any other object
		// gives false.
		if (checkIt instanceof Element)
		{
			Element element = (Element) checkIt;
			if (element.getName().equals("tuple")
					&& element.getNamespaceURI().equals("urn:ietf:params:xml:ns:pidf"))
			{
				List<Element> classes = element.getChildren("class", SingleClassLevel.CLASS_NAMESPACE);
				for (Element subelement : classes)
				{
					if (classValues.contains(subelement.getValue()))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public BasicLevel preOr(BasicLevel otherLevel)
	{
		// Example: {a,b} or the single level c yields ClassLevel.create({a,b,c}). If c is already
		// present, add returns false and this level is returned unchanged.
		if (otherLevel instanceof SingleClassLevel)
		{
			Collection<String> currentValues = new HashSet<String>(classValues);
			if (currentValues.add(((SingleClassLevel) otherLevel).getClassValue()))
			{
				return ClassLevel.create(currentValues);
			}
			else
			{
				return this;
			}
		}

		// The same merge for two sets: a union that adds nothing returns this level. Other level
		// types fall through to Or's own rules.
		if (otherLevel instanceof MultiClassLevel)
		{
			Collection<String> currentValues = new HashSet<String>(classValues);
			if (currentValues.addAll(((MultiClassLevel) otherLevel).classValues))
			{
				return ClassLevel.create(currentValues);
			}
			else
			{
				return this;
			}

		}
		return super.preOr(otherLevel);

	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(LEVEL_PREFIX);
		sb.append("(");
		// Prints, for example, CLASS(a;b), in HashSet iteration order, which is not fixed.
		Iterator<String> it = classValues.iterator();
		while (it.hasNext())
		{
			sb.append(it.next());
			if (it.hasNext())
			{
				sb.append(";");
			}
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * Reports itself as already compacted.
	 */
	@Override
	boolean isCompacted()
	{
		return true;
	}
}
