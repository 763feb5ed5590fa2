/*
 * Declares creation of the consumer, authorization, publish and IM transport managers and of
 * domain converters, together with release of a converter and access to a publish manager.
 */
package com.jaltatia.apas.lps.impl.transport;

import com.jaltatia.apas.domainconverter.DomainConverter;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;
import com.jaltatia.apas.lps.impl.LpsProperties;

public interface TransportManagerFactory {

	public ConsumerTransportManager createConsumerTransportManager();
	public AuthorizationTransportManager createAuthorizationTransportManager(String protocol, LPSProviderImpl provider);
	public PublishTransportManager createPublishTransportManager();
	public PublishTransportManager getPublishTransportManager();

	public DomainConverter createDomainConverter(LpsProperties lpsProperties);
	public void releaseDomanConverter(DomainConverter domainConverter);
	public ImTransportManager createImTransportManager();
}
