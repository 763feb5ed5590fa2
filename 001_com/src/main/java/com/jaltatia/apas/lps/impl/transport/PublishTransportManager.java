/*
 * Declares publishing a presence document for a publication with an expiry value, looking up a
 * publication by an ID object and an entity URI, and accepting a domain converter.
 */
package com.jaltatia.apas.lps.impl.transport;

import com.jaltatia.apas.domainconverter.DomainConverter;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.impl.ExceptionNotifier;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycleUser;
import com.jaltatia.apas.lps.impl.publisher.Publication;

public interface PublishTransportManager extends LpsLifecycleUser, ExceptionNotifier {

	public void publish(Publication pub, String presenceDoc, int expires) throws PublishTransportException, InvalidStatusException;

	public Publication getPublication(Object id, String entityUri);

	public void setDomainConverter(DomainConverter domainConverter);

}
