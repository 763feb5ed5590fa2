package com.jaltatia.apas.lps.api;

/**
 * Used in {@link LevelFactory#getNamedLevels()} for returning a set of named levels.
 * 
 */
public interface NamedLevel {

	/**
	 * Pairs a name with its level and serves as the key of authorization level maps.
	 */
	public String getName();

	public Level getLevel();

}
