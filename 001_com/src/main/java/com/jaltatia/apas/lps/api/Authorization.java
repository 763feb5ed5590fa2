package com.jaltatia.apas.lps.api;

import java.util.Map;

/**
 * Maps each named level to the state this authorization gives it.
 */
public interface Authorization {
	
	public Map<NamedLevel, LevelState> getLevels();
	
	
	/**
	 * The state a single named level holds in an authorization.
	 */
	public enum LevelState {
		/**
		 * level state ALLOWED on the xml's conversion
		 */
		ALLOWED, 
		
		/**
		 * level state  BLOCKED on the xml's conversion
		 */
		BLOCKED,
		/**
		 * level state CONFIRM on the xml's conversion
		 */
		CONFIRM,
		
		/**
		 * level state PENDING on the xml's conversion
		 */
		PENDING, 
		/**
		 * level state UNDEFINED on the xml's conversion
		 */
		UNDEFINED}
}
