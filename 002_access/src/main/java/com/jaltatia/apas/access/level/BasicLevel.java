/*
 * Defines the shared algebra for access levels. The public final and, andNot, or and invert first
 * handle the EVERYTHING, NOTHING, equal and complement shortcuts. They then call a protected pre*
 * hook that returns a simpler level, or null when it knows no rule. A non-null result is passed
 * through compactResuilt. A null result falls back to building a plain And or Or of both operands,
 * marked compacted. Subclasses override the hooks, and any Manipulator operand is handed the hook
 * call with the operands swapped.
 */
package com.jaltatia.apas.access.level;

import java.util.Arrays;

public abstract class BasicLevel implements AccessLevel
{
	protected BasicLevel()
	{
	}

	/**
	 * Returns true when and(other) comes back equal to other, so the other level adds no
	 * restriction to this one; for example, EVERYTHING.and(B) is B. A null argument gives false.
	 */
	@Override
	public boolean isImplying(AccessLevel otherLevel)
	{
		if (otherLevel == null) return false;
		
		return and(otherLevel).equals(otherLevel);
	}

	/**
	 * Returns null when no simplification is known. A Manipulator operand such as And or
	 * Everything gets the call with the operands swapped, which is how those classes supply their
	 * own rules.
	 */
	protected BasicLevel preAnd(BasicLevel otherLevel)
	{
		if (AccessLevel.EVERYTHING.equals(otherLevel) || equals(otherLevel))
			return this;
		if (AccessLevel.NOTHING.equals(otherLevel) || (otherLevel instanceof Not && equals(otherLevel.invert())))
			return NOTHING;
		if (otherLevel instanceof Manipulator)
			return otherLevel.preAnd(this);

		// nothing found
		return null;
	}

	@Override
	public final AccessLevel and(AccessLevel otherLevel)
	{
		if (AccessLevel.EVERYTHING.equals(otherLevel) || this.equals(otherLevel))
			return this;
		if (AccessLevel.NOTHING.equals(otherLevel) || (otherLevel instanceof Not && equals(otherLevel.invert())))
			return NOTHING;
		
		// A Not operand is routed to andNot, using the level that the Not's preInvert yields.
		if (otherLevel instanceof Not)
			return this.andNot(((Not) otherLevel).preInvert());
		
		if (otherLevel instanceof BasicLevel)
		{
			BasicLevel result = preAnd((BasicLevel) otherLevel);
			if (result != null)
				return compactResuilt(result);
		}
		
		// nothing could be done, so we just create new set of values
		return And.create(Arrays.asList(new BasicLevel[] {this, (BasicLevel) otherLevel}), true);
	}
	
	/**
	 * For a Manipulator operand, A andNot B is computed as (inverse of B) preAnd A.
	 */
	protected BasicLevel preAndNot(BasicLevel otherLevel)
	{
		if (AccessLevel.EVERYTHING.equals(otherLevel) || equals(otherLevel))
			return NOTHING;
		if (AccessLevel.NOTHING.equals(otherLevel) || (otherLevel instanceof Not && equals(otherLevel.preInvert())))
			return this;
		if (otherLevel instanceof Manipulator)
			return otherLevel.preInvert().preAnd(this);

		// nothing found
		return null;
	}
	
	
	@Override
	public final AccessLevel andNot(AccessLevel otherLevel)
	{
		if (AccessLevel.EVERYTHING.equals(otherLevel) || this.equals(otherLevel))
			return NOTHING;
		if (AccessLevel.NOTHING.equals(otherLevel) || (otherLevel instanceof Not && equals(otherLevel.invert())))
			return this;
		
		if (otherLevel instanceof BasicLevel)
		{
			BasicLevel result = preAndNot((BasicLevel) otherLevel);
			if (result != null)
				return compactResuilt(result);
		}
		
		// nothing could be done, so we just create new set of values
		return And.create(Arrays.asList(new BasicLevel[] {this, ((BasicLevel) otherLevel).preInvert()}), true);
	}

	protected BasicLevel preOr(BasicLevel otherLevel)
	{
		if (AccessLevel.NOTHING.equals(otherLevel) || equals(otherLevel))
			return this;
		if (AccessLevel.EVERYTHING.equals(otherLevel) || (otherLevel instanceof Not && equals(otherLevel.invert())))
			return AccessLevel.EVERYTHING;
		if (otherLevel instanceof Manipulator)
			return otherLevel.preOr(this);

		// nothing found
		return null;
	}
	
	@Override
	public final AccessLevel or(AccessLevel otherLevel)
	{
		if (AccessLevel.NOTHING.equals(otherLevel) || this.equals(otherLevel))
			return this;
		if (AccessLevel.EVERYTHING.equals(otherLevel) || (otherLevel instanceof Not && equals(otherLevel.invert())))
			return AccessLevel.EVERYTHING;
		
		if (otherLevel instanceof BasicLevel)
		{
			BasicLevel result = preOr((BasicLevel) otherLevel);
			if (result != null)
				return compactResuilt(result);
		}
		
		// nothing could be done, so we just create new set of values
		return Or.create(Arrays.asList(new BasicLevel[] {this, (BasicLevel) otherLevel}), true);
	}
	
	/**
	 * The default inverse is a Not wrapper; Everything and And override this.
	 */
	protected BasicLevel preInvert()
	{
		return Not.create(this);
	}
	
	@Override
	public final AccessLevel invert()
	{
		return compactResuilt(preInvert());
	}

	/**
	 * Compares exact classes, so subclasses such as MultiClassLevel are returned unchanged. Only a
	 * plain Or or And whose compacted flag is false is rebuilt, through its compact method, from a
	 * copy of its values.
	 */
	private static AccessLevel compactResuilt(BasicLevel result)
	{
		if (result.getClass() == Or.class && !((Or) result).isCompacted())
		{
			return Or.compact(((Or) result).getValueSetCopy());
		}
		if (result.getClass() == And.class && !((And) result).isCompacted())
		{
			return And.compact(((And) result).getValueSetCopy());
		}
		return result;
	}

}
