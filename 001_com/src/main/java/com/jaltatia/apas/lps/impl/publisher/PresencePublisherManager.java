/*
 * Contract for publishing presence documents: callers obtain a Publication for a publisher and
 * presentity id, then publish documents with an expiration through it; start and stop control the
 * manager.
 */
package com.jaltatia.apas.lps.impl.publisher;

import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.impl.transport.TransportExceptionListener;

public interface PresencePublisherManager {

	void publish(Publication publication, String doc, int expiration)
			throws ServiceException, InvalidStatusException;

	void setPublishExceptionListener(TransportExceptionListener exceptionListener);

	Publication getPublication(Object publisher, String presentityID);

	void start();

	void stop();

}
