package com.jaltatia.apas.util;

import java.util.Random;

/**
 * Generates random integer that gets initialized only once
 * 
 */
public final class RandomInt {

	private RandomInt() {
	}

	/**
	 * One shared Random for all callers; values span the whole int range, negatives included.
	 */
	private static Random random = new Random();

	public static int next() {

		return random.nextInt();
	}
}
