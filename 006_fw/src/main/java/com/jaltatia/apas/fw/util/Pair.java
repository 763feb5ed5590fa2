package com.jaltatia.apas.fw.util;

import java.util.Arrays;

/**
 * Two values kept together, equal to another pair holding equal values (usable as a map key).
 */
public final class Pair<A, B> {

	/**
	 * Together with second, compared element by element; either may be null.
	 */
	private final A first;

	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		// Arrays.equals compares nulls safely, so pairs holding null are equal and hash alike.
		return Arrays.equals(new Object[] { first, second }, new Object[] { other.first, other.second });
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { first, second });
	}
}
