/*
 * Builds the data-grid kind of each transport manager and the data-grid domain converter. Each
 * create call returns a new object. Only the publish manager is also kept, so
 * getPublishTransportManager returns the one from the latest createPublishTransportManager call,
 * or null before any such call.
 */
package com.jaltatia.apas.lps.impl.transport;

import com.jaltatia.apas.domainconverter.DomainConverter;
import com.jaltatia.apas.domainconverter.PresenceHandleMapper;
import com.jaltatia.apas.lps.impl.LPSProviderImpl;
import com.jaltatia.apas.lps.impl.LpsProperties;
import com.jaltatia.apas.lps.impl.transport.authorization.DataGridAuthorization;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.DataGridImTransportManager;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.DataGridPublishTransportManager;

public class TransportManagerFactoryImpl implements TransportManagerFactory {

	private PublishTransportManager publishTransportManager;

	@Override
	public ConsumerTransportManager createConsumerTransportManager() {
		return new S2STransportManagerImpl();
	}

	@Override
	public AuthorizationTransportManager createAuthorizationTransportManager(
			String protocol, LPSProviderImpl provider) {

		// Returns a DataGridAuthorization for the provider whatever protocol string is given.
		return new DataGridAuthorization(provider);
	}

	@Override
	public PublishTransportManager createPublishTransportManager() {
		this.publishTransportManager = new DataGridPublishTransportManager();
		return this.publishTransportManager;
	}

	@Override
	public DomainConverter createDomainConverter(LpsProperties lpsProperties) {
		return new DataGridDomainConverter(lpsProperties);
	}

	@Override
	public void releaseDomanConverter(DomainConverter domainConverter) {
		// Only converters that are PresenceHandleMapper instances get closed; any other value,
		// including null, is left as is.
		if (domainConverter instanceof PresenceHandleMapper) {
			((PresenceHandleMapper) domainConverter).close();
		}
	}

	@Override
	public PublishTransportManager getPublishTransportManager() {
		return this.publishTransportManager;
	}

	@Override
	public ImTransportManager createImTransportManager() {
		return new DataGridImTransportManager();
	}
}
