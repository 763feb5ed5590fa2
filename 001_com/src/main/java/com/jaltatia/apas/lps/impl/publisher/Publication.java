/*
 * Handle on one publication that accepts an entity tag and a supplier listener.
 */
package com.jaltatia.apas.lps.impl.publisher;

import com.jaltatia.apas.lps.api.supplier.SupplierListener;

public interface Publication {

	public void setEntityTag(String tag);

	public void setListener(SupplierListener listener);

}
