package com.jaltatia.apas.access.level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Container class for list of AccessLevels to be interpreted as AND.
 * 
 * 
 */
public class And extends AbstractSetLevel<BasicLevel> implements Manipulator
{
	static final String LEVEL_PREFIX = "AND";

	And(Collection<BasicLevel> values)
	{
		// Members are flattened: AND(a, AND(b,c)) is stored as {a,b,c}. An Or is first passed
		// through extractAnd, so an Or that reduces to an And is flattened too.
		super(removeInternalAnds(values));
	}

	private static Collection<BasicLevel> removeInternalAnds(Collection<BasicLevel> values)
	{
		HashSet<BasicLevel> levels = new HashSet<BasicLevel>();
		for (BasicLevel value : values)
		{
			if (value instanceof Or)
			{
				value = ((Or) value).extractAnd();
			}
			if (value instanceof And)
			{
				levels.addAll(((And) value).getValueSet());
			}
			else
			{
				levels.add(value);
			}
		}
		return levels;
	}

	/**
	 * @param otherLevel
	 * @return
	 * @see com.jaltatia.apas.access.level.AccessLevel#or(com.jaltatia.apas.access.level.AccessLevel)
	 */
	@Override
	public BasicLevel preOr(BasicLevel otherLevel)
	{
		// container for new set of values, build from OR between AND self and otherLevel
		HashSet<BasicLevel> newValueSet;

		// contains
		if (contains(otherLevel))
			return otherLevel;

		// other is Or >> extract Or from this and let the other Or handle it
		if (otherLevel instanceof Or)
		{
			// This And is rewritten through extractOr and handed to the Or, so the distribution
			// logic lives in one place.
			return otherLevel.preOr(extractOr());
		}

		if (otherLevel instanceof And)
		{
			And otherAndLevel = (And) otherLevel;
			// Common members are factored out: (a∧b)∨(a∧c) becomes a∧(b∨c). If one side holds
			// nothing beyond the common part, absorption returns that side: a∨(a∧c) is a.
			Collection<BasicLevel> common = getValueSetCopy();
			common.retainAll(otherAndLevel.getValueSet());
			if (!common.isEmpty())
			{
				Collection<BasicLevel> thisValues = getValueSetCopy();
				thisValues.removeAll(common);
				if (thisValues.isEmpty()) return this;
				Collection<BasicLevel> otherValues = otherAndLevel.getValueSetCopy();
				otherValues.removeAll(common);
				if (otherValues.isEmpty()) return otherLevel;
				
				BasicLevel orPart = Or.compact(Arrays.asList(new BasicLevel[]{And.create(thisValues, true), And.create(otherValues, true)}));
				BasicLevel commonPart = And.create(common, true);
				// When b∨c collapses to EVERYTHING (for example b∨NOT b), only the common part
				// remains.
				if (orPart.equals(AccessLevel.EVERYTHING)) return commonPart;
				
				return And.create(Arrays.asList(new BasicLevel[]{ commonPart, orPart }), true);
			}
		}

		// initialize value set for new level
		newValueSet = new HashSet<BasicLevel>();

		// at least one value of set need to be compartible with other
		// otherwise, there is no reason to have any compaction
		boolean compartible = false;

		// now, we go through current set > we do not need to go recursive,
		// because we assume, that external container would call compaction mechanism.
		Collection<BasicLevel> content = getValueSet();
		// The Or is distributed over the members: x∨(a∧b) becomes (x∨a)∧(x∨b).
		for (BasicLevel value : content)
		{

			newValueSet.add((BasicLevel) otherLevel.or(value));
			// The distributed form is worth keeping only if at least one member really merges with
			// otherLevel. Otherwise null is returned and the caller builds a plain Or.
			if (otherLevel.preOr(value) != null)
			{
				compartible = true;
			}
		}

		if (!compartible)
			return null;

		// compact level value set collection and return
		BasicLevel retLevel = compact(newValueSet);

		if (retLevel.getClass() ==  And.class)
		{
			retLevel = ((And) retLevel).extractOr();
		}
		
		
		// The exact class check leaves MultiClassLevel results alone.
		if (retLevel.getClass() == Or.class)
		{
			Or retOrLevel = (Or) retLevel;
			// Both operands surviving unchanged means no simplification happened.
			if (retOrLevel.contains(this) && retOrLevel.contains(otherLevel))
			{
				// we can not simplify the level
				return null;
			}
		}
		return retLevel;

	}

	/**
	 * @param otherLevel
	 * @return
	 * @see com.jaltatia.apas.access.level.AccessLevel#and(com.jaltatia.apas.access.level.AccessLevel)
	 */
	@Override
	public BasicLevel preAnd(BasicLevel otherLevel)
	{
		// Absorption: a∧(a∧b) is a∧b.
		if (contains(otherLevel)) return this;
		// A member contradicts otherLevel, and x∧NOT x is empty.
		if (this.contains((BasicLevel) otherLevel.invert())) return NOTHING;
		
		if (otherLevel instanceof And)
		{
			Collection<BasicLevel> newValueSet = getValueSetCopy();
			newValueSet.addAll(((And) otherLevel).getValueSet());
			// The member sets are merged but not compacted. The result is flagged not compacted,
			// so compactResuilt finishes the work.
			return create(newValueSet);
		}
		Collection<BasicLevel> newValueSet = new HashSet<BasicLevel>();
		boolean compartible = false;
		for (BasicLevel level : getValueSet())
		{
			// A null from preAnd means this member and otherLevel cannot merge, so the member is
			// kept as it is.
			BasicLevel updatedValue = level.preAnd(otherLevel);
			if (updatedValue == null)
				newValueSet.add(level);
			else
			{
				newValueSet.add(updatedValue);
				compartible = true;
			}
		}
		if (!compartible)
			return null;
		return create(newValueSet);
	}

	/**
	 * @return
	 * @see com.jaltatia.apas.access.level.AccessLevel#invert()
	 */
	@Override
	public BasicLevel preInvert()
	{
		HashSet<BasicLevel> newValueSet = new HashSet<BasicLevel>();
		for (BasicLevel value : getValueSet())
		{
			newValueSet.add(value.preInvert());
		}
		// De Morgan: NOT(a∧b) is NOT a ∨ NOT b.
		return Or.create(newValueSet);
	}

	@Override
	public String toString()
	{
		return LEVEL_PREFIX + super.toString();
	}

	/*
	 * Merge compartible levels of the collection with each other until nothing changes.
	 */
	private static BasicLevel removeCompartible(Collection<BasicLevel> levels)
	{
		// After each successful merge the whole scan restarts on the new set. It stops at one
		// element or when a full pass merges nothing.
		List<BasicLevel> myLevels = new ArrayList<BasicLevel>(levels);

		// value set changed flag > when value set will be changed, we need to redo
		boolean levelsChanged;
		// result set
		Collection<BasicLevel> newLevels;
		// loop until we have less than two elements in set, or if in last loop we did not changa anything
		while (myLevels.size() > 1)
		{
			// values allready checked
			Collection<BasicLevel> passedLevels = new HashSet<BasicLevel>();
			levelsChanged = false;
			for (int i = 0; i < myLevels.size() - 1; i++)
			{
				boolean oneCompartible = false;
				BasicLevel level = myLevels.get(i);
				passedLevels.add(level);
				newLevels = new HashSet<BasicLevel>(myLevels);
				for (int j = i + 1; j < myLevels.size(); j++)
				{
					BasicLevel value = myLevels.get(j);

					if (value.equals(level))
					{
						continue;
					}
					if (passedLevels.contains(value))
					{
						// this value was allready tested, no need to do it again
						newLevels.add(value);
						continue;
					}

					BasicLevel updatedValue = value.preAnd(level);
					if (updatedValue != null)
					{
						newLevels.remove(level);
						newLevels.remove(value);
						// One empty pair makes the whole conjunction empty.
						if (updatedValue.equals(NOTHING)) return NOTHING;
						// With exactly two levels an Or result is final. With more, it is
						// flattened so its parts can merge with the rest.
						if (updatedValue instanceof Or && myLevels.size() != 2)
							updatedValue = ((Or) updatedValue).extractAnd();
						if (updatedValue instanceof And)
						{
							// A merge that only returns both operands counts as no merge, so the
							// loop does not repeat forever.
							if (((And) updatedValue).contains(value) && ((And) updatedValue).contains(level))
							{
								newLevels.add(value);
								continue;
							}
							newLevels.addAll(((And) updatedValue).getValueSet());
						}
						else
							newLevels.add(updatedValue);
						oneCompartible = true;
					}
				}
				// if one compartible value set is found, leave for- loop and start again
				if (oneCompartible)
				{
					levelsChanged = true;
					// The list is rebuilt from the merged set. Indices into the old list are no
					// longer valid.
					myLevels = new ArrayList<BasicLevel>(newLevels);
					break;
				}
			}
			// no compartibles found
			if (!levelsChanged)
			{
				break;
			}
		}
		return create(myLevels, true);
	}

	/**
	 * Equal member collections share one instance. The caller's collection is stored as the key,
	 * so it must not change after the call. Under the Collection equality rules, a List key and a
	 * Set key never match.
	 */
	private static final Map<Collection<BasicLevel>, BasicLevel> EXISTING_LEVELS = Collections
			.synchronizedMap(new HashMap<Collection<BasicLevel>, BasicLevel>());

	/**
	 * Flag, that And is correcty compacted.
	 */
	private boolean compacted;

	/**
	 * Create new And object.
	 * 
	 * @param levelList
	 *            set of values
	 * @return And object
	 */
	static BasicLevel create(Collection<BasicLevel> levelList, boolean compacted)
	{
		// An empty conjunction means no restriction. EVERYTHING is the neutral element of and and
		// is removed from the passed collection when other members exist.
		if (levelList.isEmpty()) return EVERYTHING;
		if (levelList.size() >  1) levelList.remove(AccessLevel.EVERYTHING);
		// A single member is returned as itself, without a wrapper.
		if (levelList.size() == 1) return levelList.iterator().next();
		
		synchronized (EXISTING_LEVELS)
		{
			BasicLevel result = EXISTING_LEVELS.get(levelList);
			if (result != null) return result;

			And andResult = new And(levelList);
			// The flag is set only when the instance is first created. A later cache hit returns
			// the earlier instance with its own flag.
			andResult.compacted = compacted;
			EXISTING_LEVELS.put(levelList, andResult);
			return andResult;
		}
	}

	/**
	 * Create new And object.
	 * 
	 * @param levelList
	 *            set of values
	 * @return And object
	 */
	static BasicLevel create(Collection<BasicLevel> levelList)
	{
		return create(levelList, false);
	}
	
	/**
	 * Create compacted level from set of values.
	 * 
	 * @param levelList
	 *            set of values
	 * @return compacted level
	 */
	static BasicLevel compact(Collection<BasicLevel> levelList)
	{
		if (levelList == null || levelList.isEmpty()) return EVERYTHING;
		if (levelList.size() >  1) levelList.remove(AccessLevel.EVERYTHING);
		if (levelList.size() == 1) return levelList.iterator().next();
		
		BasicLevel result = EXISTING_LEVELS.get(levelList);
		// The set is recomputed when nothing is cached or the cached And is not yet compacted.
		if (result == null || (result instanceof And && !((And) result).compacted))
		{
			Collection<BasicLevel> levels = new HashSet<BasicLevel>();
			for (BasicLevel level : levelList)
			{
				// Null members are skipped.
				if (level == null) continue;
				if (level instanceof Or)
				{
					level = ((Or) level).extractAnd();
				}
				if (level instanceof And)
				{
					levels.addAll(((And) level).getValueSet());
				}
				else
				{
					levels.add(level);
				}
			}
			result = removeCompartible(levels);
			// The result is stored under the original, uncompacted key, so compacting the same set
			// again is a single lookup.
			EXISTING_LEVELS.put(levelList, result);
		}
		return result;
	}

	@Override
	public boolean isAllowed(Object checkIt)
	{
		// Every member must allow the content.
		for (AccessLevel level : getValueSet())
		{
			if (!level.isAllowed(checkIt))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Rewrites an And of Ors as an Or. If all members are Ors with shared members, (a∨b)∧(a∨c)
	 * becomes a∨(b∧c). Otherwise the first Or is distributed: (a∨b)∧x becomes (a∧x)∨(b∧x). With no
	 * Or, this is returned.
	 */
	BasicLevel extractOr()
	{
		Collection<BasicLevel> values = getValueSetCopy();
		Collection<BasicLevel> commonOr = null;
		for (BasicLevel level : values)
		{
			if (!(level instanceof Or))
			{
				// Any non-Or member rules out the shared-member path.
				commonOr = null;
				break;
			}
			if (commonOr == null)
			{
				commonOr = ((Or) level).getValueSetCopy();
			}
			else
			{
				commonOr.retainAll(((Or) level).getValueSet());
				if (commonOr.isEmpty())
				{
					commonOr = null;
					break;
				}
			}
		}
		if (commonOr != null)
		{
			HashSet<BasicLevel> andLevels = new HashSet<BasicLevel>();
			for (BasicLevel level : values)
			{
				Collection<BasicLevel> orSet = ((Or) level).getValueSetCopy();
				if (orSet.removeAll(commonOr))
				{
					andLevels.add(Or.create(orSet));
				}
				else
				{
					andLevels.add(level);
				}
			}
			return Or.create(Arrays.asList(new BasicLevel[]{ Or.create(commonOr), compact(andLevels) }));
		}
		
		// just extract first Or
		Iterator<BasicLevel> it = values.iterator();
		while (it.hasNext())
		{
			BasicLevel level = it.next();
			if (level instanceof Or)
			{
				it.remove();
				// The rest keeps this And's compacted flag.
				AccessLevel theRest = create(values, compacted);

				Collection<BasicLevel> orComponents = ((Or) level).getValueSet();
				Collection<BasicLevel> orContent = new HashSet<BasicLevel>();
				for (BasicLevel component : orComponents)
				{
					orContent.add((BasicLevel) component.and(theRest));
				}
				return Or.create(orContent);
			}
		}
		
		// no Or was found
		return this;
	}

	boolean isCompacted()
	{
		return compacted;
	}
}
