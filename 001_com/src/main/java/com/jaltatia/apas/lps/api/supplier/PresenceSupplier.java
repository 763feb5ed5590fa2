/*
 * Contract for publishing a presence document with an expiration, plus setters for the listener
 * that hears the outcome and for the entity tag.
 */
package com.jaltatia.apas.lps.api.supplier;

import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;

public interface PresenceSupplier
{
	/** Indicate presence information to LPS (Start the Publication) */
	void publish(String presence, int expiration) throws ServiceException, InvalidStatusException;

	void setPublisherListener(SupplierListener publisherListener);
	void setEntityTag(String entityTag);
}
