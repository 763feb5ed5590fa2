package com.jaltatia.apas.access.level;

/**
 * Interface with methods to POC access levels.
 * It also represents Everything (EVERYTHING) and Nothing (NOTHING) classes
 */
public interface AccessLevel
{
	/**
	 * Sign Nothing as value of access level
	 */
	BasicLevel NOTHING = Nothing.INSTANCE;
	
	/**
	 * Sign everything as value of access level
	 */
	BasicLevel EVERYTHING = Everything.INSTANCE;
	
	/**
	 * Check if this access level implies another access level.
	 * 
	 * e.g. we have two access levels, A and B
	 * 
	 * A: presence, instant. message
	 * B: presence
	 * 
	 * A.isImplying(B) with return true, as where A implied, B is always implied.
	 * 
	 * @param otherLevel
	 * @return 
	 */
	boolean isImplying(AccessLevel otherLevel);
	
	/**
	 * Create new AccessLevel containing only content allowed by both 
	 * access levels.
	 * 
	 * @param otherLevel
	 * @return
	 */
	AccessLevel and(AccessLevel otherLevel);
	
	/**
	 * Subtract accesslevel
	 * 
	 * @param otherLevel
	 * @return
	 */
	AccessLevel andNot(AccessLevel otherLevel);

	/**
	 * Creates a new AccessLevel holding content allowed by either access level.
	 */
	AccessLevel or(AccessLevel otherLevel);

	/**
	 * Returns the complement. For example, EVERYTHING inverts to NOTHING.
	 */
	AccessLevel invert();
	
	/**
	 * Check if the level provided allows content.
	 * 
	 *  e.g.
	 *  classLevel would be XML element class:
	 *   <class xmlns=urn:ietf:params:xml:ns:pidf:rpid"> ... </class>
	 *  messageLevel would be Text message.
	 * 
	 * @param checkIt element to check
	 * @return true if this access level allows content
	 */
	boolean isAllowed(Object checkIt);
}
