/*
 * Callbacks for a publication's outcome: success with tag and expiry, failure, or expiry.
 */
package com.jaltatia.apas.lps.api.supplier;

import java.util.Date;

public interface SupplierListener
{
	void publishedOK(String entityTag, Date expiration);
	void publishError(Exception e);

	void expired();
}
