package com.jaltatia.apas.util;

/**
 * Comparisons that accept {@code null} on either side.
 */
public final class NullSafe {

	private NullSafe() {
	}

	/**
	 * @return true if both are null or if {@code a.equals(b)}
	 */
	public static boolean equals(Object a, Object b) {
		// When a is null, b's equals is never called, so only a's equals decides.
		return a == null ? b == null : a.equals(b);
	}
}
