/*
 * Wraps a level so that isAllowed gives the opposite of the wrapped level's answer. preAnd, preOr
 * and preAndNot rewrite combinations with the negation into operations on the wrapped level by De
 * Morgan's rules, passing null up when the inner call gives no combined level. create keeps
 * inversions in a shared synchronized map keyed by the original level, so repeated inversions can
 * return the same instance. The string form is "/" followed by the wrapped level's string.
 */
package com.jaltatia.apas.access.level;

import java.util.HashMap;
import java.util.Map;

/**
 * Inverting an access level.
 * <h1>!!! DO NOT USE THIS CLASS DIRECTLY !!!</h1>
 * .
 */
public final class Not extends BasicLevel implements Manipulator {

	private final BasicLevel originalLevel;
	private final int hashCode;

	private Not(final BasicLevel originalLevel) {
		super();
		this.originalLevel = originalLevel;
		// Bitwise complement of the wrapped hash, so equal Not instances share a hash while a Not
		// usually differs from its original.
		this.hashCode = ~originalLevel.hashCode();
	}

	final static String LEVEL_PREFIX = "/";

	private final static Map<BasicLevel, BasicLevel> EXISTING_LEVELS = new HashMap<BasicLevel, BasicLevel>();

	static BasicLevel create(final BasicLevel level) {
		// Double negation gives back the wrapped level, and NOTHING and EVERYTHING swap through
		// their own preInvert, so none of these gets a Not wrapper.
		if (level instanceof Not || level == NOTHING || level == EVERYTHING) {
			return level.preInvert();
		}
		BasicLevel result;
		synchronized (EXISTING_LEVELS) {
			result = EXISTING_LEVELS.get(level);
		}
		if (result != null) {
			return result;
		}
		// The inversion is computed outside the lock, then the map is checked again under the lock
		// so an entry stored meanwhile wins.
		BasicLevel toPut = null;
		if (level instanceof Manipulator) {
			toPut = level.preInvert();
		}
		synchronized (EXISTING_LEVELS) {
			result = EXISTING_LEVELS.get(level);
			if (result == null) {
				if (toPut != null) {
					result = toPut;
				} else {
					result = new Not(level);
				}
				// Uncompacted And or Or results are returned without caching, so a later call may
				// still store a compacted form.
				if (result instanceof And) {
					if (!((And) result).isCompacted()) {
						return result;
					}
				} else if (result instanceof Or) {
					if (!((Or) result).isCompacted()) {
						return result;
					}
				}
				EXISTING_LEVELS.put(level, result);
			}
			return result;
		}
	}

	@Override
	protected BasicLevel preAnd(final BasicLevel otherLevel) {
		// X and not X is NOTHING.
		if (originalLevel.equals(otherLevel)) {
			return NOTHING;
		}
		if (otherLevel instanceof Not) {
			// not A and not B equals not (A or B).
			final BasicLevel invResult = originalLevel.preOr(otherLevel.preInvert());
			if (invResult == null) {
				return invResult;
			}
			return invResult.preInvert();
		}
		if (otherLevel instanceof Manipulator) {
			return otherLevel.preAnd(this);
		}
		return otherLevel.preAndNot(originalLevel);
	}

	@Override
	protected BasicLevel preAndNot(final BasicLevel otherLevel) {
		if (originalLevel.equals(otherLevel)) {
			return this;
		}
		if (otherLevel instanceof Not) {
			return otherLevel.preInvert().preAndNot(originalLevel);
		}
		return otherLevel.preOr(originalLevel).preInvert();
	}

	@Override
	protected BasicLevel preOr(final BasicLevel otherLevel) {
		if (originalLevel.equals(otherLevel)) {
			// not A or A is EVERYTHING.
			return EVERYTHING;
		}
		if (otherLevel instanceof Not) {
			final BasicLevel invResult = otherLevel.preInvert().preAnd(originalLevel);
			if (invResult == null) {
				return null;
			}
			return invResult.preInvert();
		}
		if (otherLevel instanceof Manipulator) {
			return otherLevel.preOr(this);
		}
		// not A or B equals not (A and not B).
		final BasicLevel invResult = originalLevel.preAndNot(otherLevel);
		if (invResult == null) {
			return null;
		}
		return invResult.preInvert();
	}

	@Override
	protected BasicLevel preInvert() {
		return originalLevel;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof Not) {
			final Not otherLevel = (Not) obj;
			return originalLevel.equals(otherLevel.originalLevel);
		}
		return false;
	}

	@Override
	public String toString() {
		return LEVEL_PREFIX + originalLevel.toString();
	}

	@Override
	public boolean isImplying(final AccessLevel otherLevel) {
		if (otherLevel instanceof Not) {
			// not A implies not B exactly when B implies A.
			return otherLevel.invert().isImplying(originalLevel);
		}
		return super.isImplying(otherLevel);
	}

	@Override
	public boolean isAllowed(final Object checkIt) {
		return ! originalLevel.isAllowed(checkIt);
	}

}
