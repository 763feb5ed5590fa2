/*
 * Represents the single top level that admits all content. It absorbs or, returns the other
 * operand for and, inverts to NOTHING, and implies any non-null level. As a Manipulator, it
 * receives BasicLevel's delegated pre* calls.
 */
package com.jaltatia.apas.access.level;

final class Everything extends BasicLevel implements Manipulator
{
	static final String LEVEL_PREFIX = "ALL";

	public static final BasicLevel INSTANCE = new Everything();

	private Everything()
	{
	}

	@Override
	public BasicLevel preOr(BasicLevel otherLevel)
	{
		return this;
	}

	@Override
	public BasicLevel preAndNot(BasicLevel otherLevel)
	{
		return Not.create(otherLevel);
	}

	@Override
	public BasicLevel preAnd(BasicLevel otherLevel)
	{
		return otherLevel;
	}

	@Override
	public BasicLevel preInvert()
	{
		return NOTHING;
	}

	@Override
	public String toString()
	{
		return LEVEL_PREFIX;
	}

	@Override
	public boolean isImplying(AccessLevel otherLevel)
	{
		return otherLevel != null;
	}

	@Override
	public boolean isAllowed(Object checkIt)
	{
		return true;
	}
}
