package com.jaltatia.apas.fw.api.component;

import com.jaltatia.apas.fw.api.status.ComponentStatus;

/**
 * All framework implemented components must extend/implement this interface
 *
 */
public interface Component {
	/**
	 * Lifecycle pair: startup brings the component up and shutdown takes it down.
	 */
	void startup();
	
	void shutdown();
	
	public ComponentStatus getStatus();
}
