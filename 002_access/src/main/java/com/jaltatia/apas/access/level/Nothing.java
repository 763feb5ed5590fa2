package com.jaltatia.apas.access.level;

/**
 * Representation of blocking any kind of access.
 * <h1>!!! DO NOT USE THIS CLASS DIRECTLY !!!</h1>
 * .
 */
final class Nothing extends BasicLevel implements Manipulator {

	/**
	 * The only instance of this class.
	 */
	public static final BasicLevel INSTANCE = new Nothing();

	/**
	 * Prefix that identifies Nothing in string representation.
	 * Generated strings may start with other words, so this is just
	 * a simplified version.
	 */
	final static String LEVEL_PREFIX = "BLOCK";

	/**
	 * Private constructor that allows only one instance of this class.
	 */
	private Nothing() {}

	/**
	 * NOTHING is neutral for OR, so the other level is returned unchanged.
	 */
	@Override
	public BasicLevel preOr(final BasicLevel otherLevel) {
		return otherLevel;
	}

	@Override
	public BasicLevel preAndNot(final BasicLevel otherLevel) {
		return this;
	}

	/**
	 * NOTHING absorbs AND, so the result stays NOTHING.
	 */
	@Override
	public BasicLevel preAnd(final BasicLevel otherLevel) {
		return this;
	}

	@Override
	public BasicLevel preInvert() {
		return EVERYTHING;
	}

	@Override
	public String toString() {
		return LEVEL_PREFIX;
	}

	/**
	 * Returns false for every level.
	 */
	@Override
	public boolean isImplying(final AccessLevel otherLevel) {
		return false;
	}

	@Override
	public boolean isAllowed(final Object checkIt) {
		return false;
	}

}
