package com.jaltatia.apas.access.level;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Connecting two or more access levels by logical or.
 * <h1>!!! DO NOT USE THIS CLASS DIRECTLY !!!</h1>
 * .
 */
public class Or extends AbstractSetLevel<BasicLevel> implements Manipulator {

	/**
	 * Prefix that identifies OR in string representation.
	 * Generated strings may start with other words, so this is just
	 * a simplified version.
	 */
	final static String LEVEL_PREFIX = "OR";

	/**
	 * Just a package visible constructor that takes the list of values.
	 * Please use {@link #create(Collection, boolean)} or {@link #compact(Collection)}
	 * as replacements; otherwise duplicate instances of levels may appear.
	 * @param values - a collection of values
	 */
	Or(final Collection<BasicLevel> values) {
		// The stored set is flattened. Plain Or members, and the Ors extracted from And members,
		// contribute their own values instead of nesting.
		super(removeInternalOrs(values));
	}

	/**
	 * Helps the consturctor to remove result of And as values
	 * @param values collection of values to inspect
	 * @return the same values with extracted Ors from ANDs, with the values of OR elements flattened in
	 */
	private static Collection<BasicLevel> removeInternalOrs(final Collection<BasicLevel> values) {
		final HashSet<BasicLevel> levels = new HashSet<BasicLevel>();
		for (BasicLevel value: values) {
			if (value instanceof And) {
				value = ((And) value).extractOr();
			}
			// This is an exact class test, so subclasses of Or stay single members and are not
			// flattened.
			if (value.getClass() == Or.class) {
				levels.addAll(((Or) value).getValueSet());
			} else {
				levels.add(value);
			}
		}
		return levels;
	}

	@Override
	public BasicLevel preOr(final BasicLevel otherLevel) {
		if (otherLevel instanceof Or) {
			return addAll((Or) otherLevel);
		}
		// A member that is the inversion of the new level makes the union EVERYTHING.
		if (this.contains(otherLevel.preInvert())) {
			return EVERYTHING;
		}
		if (contains(otherLevel)) {
			return this;
		}
		final Collection<BasicLevel> newValueSet = new HashSet<BasicLevel>();
		final Collection<BasicLevel> content = getValueSetCopy();
		boolean compartible = false;
		// Each member is tried for a merge with the new level. A null result means the pair has no
		// merged form, and the member is kept as it is.
		for (final BasicLevel level: content) {
			final BasicLevel updatedValue = level.preOr(otherLevel);
			if (updatedValue == null) {
				newValueSet.add(level);
			} else {
				newValueSet.add(updatedValue);
				compartible = true;
			}
		}
		if (compartible) {
			return create(newValueSet);
		} else {
			// Only a plain Or appends the level as a new member and marks the result compacted.
			// Subclasses return null so the caller can choose another form.
			if (this.getClass() == Or.class) {
				content.add(otherLevel);
				return create(content, true);
			} else {
				return null;
			}
		}
	}

	@Override
	public BasicLevel preAnd(final BasicLevel otherLevel) {
		// A and (A or B) is A.
		if (contains(otherLevel)) {
			return otherLevel;
		}
		final BasicLevel andVersion = extractAnd();
		if (otherLevel instanceof And) {
			return otherLevel.preAnd(andVersion);
		}
		// (C or X) and (C or Y) equals C or (X and Y), where C holds the shared members. Without
		// shared members there is no simpler form.
		if (otherLevel instanceof Or) {
			final Or otherClassLevel = (Or) otherLevel;
			final BasicLevel common = intersect(otherClassLevel);
			if (common == AccessLevel.NOTHING) {
				return null;
			}
			final BasicLevel cleanThis = removeAll(otherClassLevel);
			if (cleanThis == AccessLevel.NOTHING) {
				return common;
			}
			final BasicLevel cleanOther = otherClassLevel.removeAll(this);
			if (cleanOther == AccessLevel.NOTHING) {
				return common;
			}
			final BasicLevel andPart = And.compact(Arrays.asList(cleanThis, cleanOther));
			if (andPart.equals(NOTHING)) {
				return common;
			} else {
				return create(Arrays.asList(common, andPart));
			}
		}
		final Collection<BasicLevel> newValueSet = new HashSet<BasicLevel>();
		final Collection<BasicLevel> content = getValueSet();
		boolean compartible = false;
		// AND is distributed over the members, and NOTHING parts are dropped. If no member
		// combines directly with the level, the method returns null.
		for (final BasicLevel value: content) {
			final BasicLevel updatedValue = (BasicLevel) otherLevel.and(value);
			if (otherLevel.preAnd(value) != null) {
				compartible = true;
			}
			if (updatedValue != AccessLevel.NOTHING) {
				newValueSet.add(updatedValue);
			}
		}
		if (! compartible) {
			return null;
		}
		return create(newValueSet);
	}

	@Override
	public BasicLevel preAndNot(final BasicLevel otherLevel) {
		final Collection<BasicLevel> values = getValueSetCopy();
		boolean compartible = false;
		for (final Iterator<BasicLevel> it = values.iterator(); it.hasNext();) {
			final BasicLevel value = it.next();
			// A member that otherLevel implies vanishes under "and not otherLevel", so it is
			// removed first. If none is removed, this falls back to AND with the inverted level.
			if (otherLevel.isImplying(value)) {
				it.remove();
				compartible = true;
			}
		}
		if (!compartible) {
			return preAnd(otherLevel.preInvert());
		}
		return (BasicLevel) create(values).andNot(otherLevel);
	}

	@Override
	public BasicLevel preInvert() {
		// De Morgan: not (A or B) equals not A and not B. Nested And results are flattened into
		// one set.
		final HashSet<BasicLevel> newValueSet = new HashSet<BasicLevel>();
		for (final BasicLevel value: super.getValueSet()) {
			final BasicLevel inverted = value.preInvert();
			if (inverted instanceof And) {
				newValueSet.addAll(((And) inverted).getValueSet());
			} else {
				newValueSet.add(inverted);
			}
		}
		return And.create(newValueSet);
	}

	@Override
	public String toString() {
		return LEVEL_PREFIX + super.toString();
	}

	@Override
	public boolean isImplying(final AccessLevel otherLevel) {
		if (this.contains((BasicLevel)otherLevel)) {
			return true;
		}
		return super.isImplying(otherLevel);
	}

	/**
	 * Checks the union of the given levels.
	 * If there are two levels that can be connected into one more
	 * soft level, this level will be returned. The process is
	 * repeated until there are no any compartible pairs of levels.
	 *
	 * During the process EVERYTHING and NOTHING can be found.
	 *
	 * @param levels - collection of levels to process
	 * @return level that is simplified result of union of the given levels
	 */
	private static BasicLevel removeCompartible(final Collection<BasicLevel> levels) {
		// Merges one pair through preOr and restarts the scan until a full pass merges nothing.
		// EVERYTHING ends the process at once.
		Collection<BasicLevel> myLevels = levels;
		while (myLevels.size() > 1) {
			final Collection<BasicLevel> passedLevels = new HashSet<BasicLevel>();
			for (final BasicLevel level: myLevels) {
				boolean oneCompartible = false;
				passedLevels.add(level);
				final HashSet<BasicLevel> newLevels = new HashSet<BasicLevel>();
				for (final BasicLevel value: myLevels) {
					if (value.equals(level)) {
						continue;
					}
					if (passedLevels.contains(value)) {
						newLevels.add(value);
						continue;
					}
					BasicLevel updatedValue = value.preOr(level);
					if (updatedValue != null) {
						if (updatedValue.equals(AccessLevel.EVERYTHING)) {
							return AccessLevel.EVERYTHING;
						}
						if (updatedValue instanceof And) {
							updatedValue = ((And)updatedValue).extractOr();
						}
						if (updatedValue.getClass() == Or.class) {
							final Collection<BasicLevel> orValueSet = ((Or) updatedValue).getValueSet();
							// A merged Or that still holds both inputs merged nothing, so the
							// value is kept unchanged.
							if (orValueSet.contains(value) && orValueSet.contains(level)) {
								newLevels.add(value);
								continue;
							}
							newLevels.addAll(orValueSet);
						} else if (!updatedValue.equals(AccessLevel.NOTHING)) {
							newLevels.add(updatedValue);
						}
						oneCompartible = true;
					} else {
						newLevels.add(value);
					}
				}
				if (oneCompartible) {
					myLevels = newLevels;
					break;
				}
			}
			// All levels were passed without a merge, so the set is final.
			if (passedLevels.equals(myLevels)) {
				break;
			}
		}
		return create(myLevels, true);
	}

	/**
	 * All already existing not basic levels (interesting) contained by this class.
	 */
	private static final Map<Collection<BasicLevel>, BasicLevel> EXISTING_LEVELS
			= Collections.synchronizedMap(new HashMap<Collection<BasicLevel>, BasicLevel>());

	/**
	 * Set only when the instance is created with compacted true. compact() recomputes a cached
	 * uncompacted Or.
	 */
	private boolean compacted;

	/**
	 * Creates instance of Or with given collection of levels.
	 * And also uses static cache to return always the same instance for the same set of levels.
	 * @param levelList the collection of levels to use as levels to join by OR
	 * @param compacted - whether you want to keep the use-as-is level
	 * @return NOTHING for an empty collection, the only element if the given collection
	 *  contains one element, otherwise the cached Or instance for the given set of levels.
	 */
	static BasicLevel create(final Collection<BasicLevel> levelList, final boolean compacted) {
		// The cache is keyed by the given collection, so its equals decides reuse: a List and a
		// Set with the same members are different keys. The compacted flag of the first creation
		// is kept for later calls.
		if (levelList.isEmpty()) {
			return NOTHING;
		}
		if (levelList.size() == 1) {
			return levelList.iterator().next();
		}
		synchronized (EXISTING_LEVELS) {
			final BasicLevel result = EXISTING_LEVELS.get(levelList);
			if (result != null) {
				return result;
			}
			final Or orResult = new Or(levelList);
			orResult.compacted = compacted;
			EXISTING_LEVELS.put(levelList, orResult);
			return orResult;
		}
	}

	static BasicLevel create(final Collection<BasicLevel> levelList) {
		return create(levelList, false);
	}

	/**
	 * Like {@link #create(Collection)}, but the result will be simplified.
	 * This is slower way to create an Or instance.
	 *
	 * @param levelList the collection of levels to use as levels to join by OR
	 * @return the correct compacted level for the given set of levels.
	 */
	static BasicLevel compact(final Collection<BasicLevel> levelList) {
		if (levelList == null || levelList.isEmpty()) {
			return AccessLevel.NOTHING;
		}
		if (levelList.size() == 1) {
			return levelList.iterator().next();
		}
		// A cached uncompacted Or is recomputed. The result then replaces the entry under the same
		// key. Null elements are skipped.
		BasicLevel result = EXISTING_LEVELS.get(levelList);
		if (result == null || (result instanceof Or && !((Or)result).compacted)) {
			final Collection<BasicLevel> levels = new HashSet<BasicLevel>();
			for (BasicLevel level: levelList) {
				if (level == null) {
					continue;
				}
				if (level instanceof And) {
					level = ((And) level).extractOr();
				}
				if (level instanceof Or) {
					levels.addAll(((Or)level).getValueSet());
				} else {
					levels.add(level);
				}
			}
			result = removeCompartible(levels);
		}
		EXISTING_LEVELS.put(levelList, result);
		return result;
	}

	@Override
	public boolean isAllowed(final Object checkIt) {
		for (final AccessLevel level: getValueSet()) {
			if (level.isAllowed(checkIt)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Extracts common parts of ANDs as sub-elements and makes OR of the rest elements.
	 * Always returns And element or this object if impossible to apply 
	 * @return One element or AND of more elements.
	 */
	BasicLevel extractAnd() {
		// If every member is an And sharing common parts, these are factored out: (C and X) or (C
		// and Y) becomes C and (X or Y). Otherwise the first And is distributed: (A and B) or R
		// becomes (A or R) and (B or R).
		final Collection<BasicLevel> values = getValueSetCopy();
		Collection<BasicLevel> commonAnd = null;
		for (final BasicLevel level: values) {
			if (!(level instanceof And)) {
				commonAnd = null;
				break;
			}
			if (commonAnd == null) {
				commonAnd = ((And) level).getValueSetCopy();
			} else {
				commonAnd.retainAll(((And) level).getValueSet());
				if (commonAnd.isEmpty()) {
					commonAnd = null;
					break;
				}
			}
		}
		if (commonAnd != null) {
			final HashSet<BasicLevel> orLevels = new HashSet<BasicLevel>();
			for (final BasicLevel level: values) {
				final Collection<BasicLevel> andSet = ((And) level).getValueSetCopy();
				if (andSet.removeAll(commonAnd)) {
					orLevels.add(And.create(andSet));
				}
				else {
					orLevels.add(level);
				}
			}
			final HashSet<BasicLevel> andLevels = new HashSet<BasicLevel>();
			andLevels.addAll(commonAnd);
			andLevels.add(compact(orLevels));
			return And.create(andLevels);
		}
		for (final BasicLevel level: values) {
			if (level instanceof And) {
				// The method returns right after this removal, so the iterator is never advanced
				// again.
				values.remove(level);
				final BasicLevel theRest = create(values, compacted);
				final Collection<BasicLevel> andContent = new HashSet<BasicLevel>();
				for (final BasicLevel andComponent: ((And)level).getValueSet()) {
					andContent.add((BasicLevel)andComponent.or(theRest));
				}
				return And.create(andContent);
			}
		}
		return this;
	}

	@Override
	boolean contains(final BasicLevel level) {
		// An Or whose members are all members of this Or counts as contained.
		if (level instanceof Or) {
			final boolean containsAll = getValueSet().containsAll(((Or)level).getValueSet());
			if (containsAll) {
				return true;
			}
		}
		return super.contains(level);
	}

	/**
	 * Removes all values from the given Or level
	 * @param otherLevel the base collection of value to substract.
	 * @return substracted level or this object if no removed values
	 */
	protected BasicLevel removeAll(final Or otherLevel) {
		// Keeps this instance's compacted flag. An empty remainder gives NOTHING.
		final Collection<BasicLevel> newset = getValueSetCopy();
		if (newset.removeAll(otherLevel.getValueSet())) {
			return create(newset, compacted);
		}
		return this;
	}

	/**
	 * Removes all values that are not contained by the given Or level
	 * @param otherLevel the base collection of value to substract.
	 * @return substracted level or this object if no removed values
	 */
	protected BasicLevel intersect(final Or otherLevel) {
		final Collection<BasicLevel> newset = getValueSetCopy();
		if (newset.retainAll(otherLevel.getValueSet())) {
			return create(newset, compacted);
		}
		return this;
	}

	/**
	 * Adds all values from the given Or level
	 * @param otherLevel the additional collection of value to add.
	 * @return joined level or this object if no added values
	 */
	protected BasicLevel addAll(final Or otherLevel) {
		final Collection<BasicLevel> newset = getValueSetCopy();
		// A real union is compacted, so new pairs may merge.
		if (newset.addAll(otherLevel.getValueSet())) {
			return compact(newset);
		}
		return this;
	}

	boolean isCompacted() {
		return compacted;
	}

}
