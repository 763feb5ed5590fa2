package com.jaltatia.apas.access.level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Collection of methods to create complex events.
 * Instances of this class should not be used, this is just a list of functions.
 */
public abstract class Utils {

	/**
	 * Creates and checks OR of the given AccessLevels
	 * *
	 * @param levels Collection of AccessLevels to add.
	 * @return new level
	 */
	public static AccessLevel or(final Collection<AccessLevel> levels) {
		// Every element must be a BasicLevel, otherwise the cast fails. Duplicates collapse in the
		// set.
		final HashSet<BasicLevel> basicLevels = new HashSet<BasicLevel>(levels.size());
		for (final AccessLevel level: levels) {
			basicLevels.add((BasicLevel) level);
		}
		return Or.compact(basicLevels);
	}

	/**
	 * Creates and checks OR of the given AccessLevels
	 * *
	 * @param levels Collection of AccessLevels to add.
	 * @return new level
	 */
	public static AccessLevel or(final AccessLevel... levels) {
		return or(Arrays.asList(levels));
	}

	/**
	 * Creates and checks AND of the given AccessLevels
	 * *
	 * @param levels Collection of AccessLevels to add.
	 * @return new level
	 */
	public static AccessLevel and(final Collection<AccessLevel> levels) {
		final HashSet<BasicLevel> basicLevels = new HashSet<BasicLevel>(levels.size());
		for (final AccessLevel level: levels) {
			basicLevels.add((BasicLevel) level);
		}
		return And.compact(basicLevels);
	}

	/**
	 * Creates and checks AND of the given AccessLevels
	 * *
	 * @param levels Collection of AccessLevels to add.
	 * @return new level
	 */
	public static AccessLevel and(final AccessLevel... levels) {
		return and(Arrays.asList(levels));
	}

	/**
	 * Creates AccessLevel from its string representation.
	 * @param str - string representation of level
	 * @return created level
	 * @throws InvalidStringFormatException if the string does not have correct format
	 */
	public static AccessLevel createFromString(final String str) throws InvalidStringFormatException {
		final String trimmedStr = str.trim();
		// "/" is stripped and applied recursively, so "//X" inverts twice.
		if (trimmedStr.startsWith(Not.LEVEL_PREFIX)) {
			return createFromString(trimmedStr.substring(Not.LEVEL_PREFIX.length())).invert();
		}
		// BLOCK and ALL must match exactly, while the other keywords are matched only by prefix.
		if (Nothing.LEVEL_PREFIX.equals(trimmedStr)) {
			return AccessLevel.NOTHING;
		}
		if ("ALL".equals(trimmedStr)) {
			return AccessLevel.EVERYTHING;
		}
		if (trimmedStr.startsWith("CLASS")) {
			return ClassLevel.create(parseParameters(trimmedStr, "CLASS".length()));
		}
		if (trimmedStr.startsWith(Or.LEVEL_PREFIX)) {
			final Collection<String> levelList = parseParameters(trimmedStr, Or.LEVEL_PREFIX.length());
			final Collection<AccessLevel> levels = new ArrayList<AccessLevel>(levelList.size());
			for (String levelDef: levelList) {
				levels.add(createFromString(levelDef));
			}
			return or(levels);
		}
		if (trimmedStr.startsWith("AND")) {
			final Collection<String> levelList = parseParameters(trimmedStr, "AND".length());
			final Collection<AccessLevel> levels = new ArrayList<AccessLevel>(levelList.size());
			for (String levelDef: levelList) {
				levels.add(createFromString(levelDef));
			}
			return and(levels);
		}
		throw new InvalidStringFormatException("Unknown level: '" + str + "'");
	}

	/**
	 * Parses the given string (trimmed) and extracts all level' string representations.
	 * It starts parsing from the given position
	 * @param str place to find parameters. Cannot be null.
	 * @param startPosition place to start parsing. Cannot be negative or greater or equals to string.length()
	 * @return string representations of the parameters found between the brackets
	 * @throws InvalidStringFormatException when some exception with string format occurs
	 */
	private static Collection<String> parseParameters(final String str, final int startPosition)
			throws InvalidStringFormatException {
		// Splits only at ';' on bracket depth 1, so nested levels stay whole: "OR(A; AND(B; C))"
		// yields "A" and "AND(B; C)". Text before the first '(' is ignored. Input without brackets
		// yields an empty list, so "OR" becomes NOTHING.
		final LinkedList<String> result = new LinkedList<String>();
		final char[] array = str.toCharArray();
		int depth = 0;
		int fragmentStart = startPosition;
		final int endPosition = str.length();
		for (int i = startPosition; i < endPosition; i++) {
			if (array[i] == '(') {
				depth++;
				if (depth == 1) {
					fragmentStart = i + 1;
				}
			}
			if (array[i] == ')') {
				if (depth == 1) {
					// The outer ')' closes the last fragment, and any text after it is rejected.
					// "()" yields one empty fragment, which createFromString then rejects as
					// unknown.
					result.add(new String(array, fragmentStart, i - fragmentStart).trim());
					if (endPosition > i + 1) {
						throw new InvalidStringFormatException("Characters after end: '" + str + "'");
					}
				}
				depth--;
			}
			if (depth == 1 && array[i] == ';') {
				result.add(new String(array, fragmentStart, i - fragmentStart).trim());
				fragmentStart = i + 1;
			}
		}
		if (depth != 0) {
			throw new InvalidStringFormatException("No closing bracket: '" + str + "'");
		}
		return result;
	}

}
