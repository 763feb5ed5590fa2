/*
 * Implements the publication contract over a PublishTransportManager. Each transport publication
 * is wrapped in an inner class, so supplier listeners set on it pass through an async factory
 * bound to this object's single worker. The publish exception listener passes through the same
 * kind of factory. publish unwraps the wrapper and turns transport failures into ServiceException,
 * while start configures and starts the worker and stop stops it.
 */
package com.jaltatia.apas.lps.impl.publisher;

import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.api.supplier.SupplierListener;
import com.jaltatia.apas.lps.impl.transport.PublishTransportException;
import com.jaltatia.apas.lps.impl.transport.PublishTransportManager;
import com.jaltatia.apas.lps.impl.transport.TransportExceptionListener;
import com.jaltatia.apas.lps.impl.utils.AsyncFactory;
import com.jaltatia.apas.lps.impl.utils.LPSWorkManager;

public class PresencePublisherManagerImpl implements PresencePublisherManager {

	static final AsyncFactory<SupplierListener> SUPPLIER_ASYNC_FACTORY = AsyncFactory.getAsyncFactory(SupplierListener.class);

	static final AsyncFactory<TransportExceptionListener> EXCEPTION_ASYNC_FACTORY = AsyncFactory.getAsyncFactory(TransportExceptionListener.class);

	private static final int MAX_QUEUE_SIZE = 100;

	private final PublishTransportManager pubTransportManager;

	private final LPSWorkManager executor = new LPSWorkManager("PublishWorker");

	public PresencePublisherManagerImpl(PublishTransportManager pubTransportManager) {

		if (pubTransportManager == null)
			throw new IllegalArgumentException();

		this.pubTransportManager = pubTransportManager;
	}

	/**
	 * The class is inner (non-static) so that setListener can reach the enclosing manager's
	 * executor; its equality and hash code follow the wrapped transport publication.
	 */
	private class PublicationImpl implements Publication {

		private final Publication ref;
		
		public PublicationImpl(Publication ref) {
			this.ref = ref;
		}
		
		Publication unwrap() {
			return ref;
		}
		
		@Override
		public void setEntityTag(String tag) {

			ref.setEntityTag(tag);
		}

		@Override
		public void setListener(SupplierListener listener) {

			// The transport keeps the factory's copy bound to the worker, not the caller's
			// listener.
			ref.setListener(SUPPLIER_ASYNC_FACTORY.createAsyncCopy(listener, executor));
		}

		@Override
		public int hashCode() {

			final int prime = 31;
			int result = 1;
			// Example: a wrapped publication with hash 5 gives 31 * 1 + 5 = 36, so equal wrapped
			// publications give equal hashes, matching equals.
			result = prime * result + ref.hashCode();
			return result;
		}

		@Override
		public boolean equals(Object obj) {

			// The instanceof test also rejects null; wrappers created by another manager instance
			// still pass it.
			if (obj == null || !(obj instanceof PublicationImpl)) {
				return false;
			}

			PublicationImpl other = (PublicationImpl) obj;

			return ref.equals(other.ref);
		}
	}
	
	@Override
	public Publication getPublication(Object publisher, String presentityID) {
		// Each call creates a new wrapper, so two calls yield distinct objects that are still
		// equal when the transport returns equal publications.
		return new PublicationImpl(pubTransportManager.getPublication(publisher, presentityID));
	}

	@Override
	public void publish(Publication publication, String doc, int expiration)
			throws ServiceException, InvalidStatusException {

		try {
			// Precondition: the publication must come from getPublication of this class; any other
			// Publication implementation fails the cast with ClassCastException.
			pubTransportManager.publish(((PublicationImpl)publication).unwrap(), doc, expiration);
		} catch (PublishTransportException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public void setPublishExceptionListener(TransportExceptionListener exceptionListener) {

		pubTransportManager.setExceptionListener(EXCEPTION_ASYNC_FACTORY.createAsyncCopy(exceptionListener, executor));
	}

	@Override
	public void start() {

		executor.setConfig(1, 1, MAX_QUEUE_SIZE);
		executor.start();
	}

	@Override
	public void stop() {

		executor.stop();
	}
}
