package com.jaltatia.apas.lps.impl.lifecycle;

import com.jaltatia.apas.lps.impl.LpsProperties;

public interface LpsLifecycleListener {
	/**
	 * Notification that the LPS is starting.
	 * @param lpsProperties to be used on start.
	 */
	void onStart(LpsProperties lpsProperties) throws LifecycleException;
	/**
	 * LpsLifecycle logs failures here; the remaining listeners are still stopped.
	 */
	void onStop() throws LifecycleException;
	void onSuspend() throws LifecycleException;
	void onResume() throws LifecycleException;
}
