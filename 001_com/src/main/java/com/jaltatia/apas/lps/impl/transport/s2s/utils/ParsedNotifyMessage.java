package com.jaltatia.apas.lps.impl.transport.s2s.utils;

import com.jaltatia.apas.lps.impl.transport.NotificationEvent;

import java.util.Map;
import java.util.Set;

/**
 * Interface to represent parsed out Notify data.
 *
 */
public interface ParsedNotifyMessage {

	/** Getter method.
	 *
	 *@return Added uris
	 */
	Set<String> getAddedUris();

	/**  Getter method.
	 *
	 *@return Terminated uris
	 */
	Map<String, String> getTerminatedUris();

	/** Indicates if RLMI XML is present in Notify.
	 */
	boolean isRlmiPresent();

	/** Getter method.
	 *
	 * @return Notification events extracted from Notify
	 */
	Set<NotificationEvent> getNotificationEvents();

}
