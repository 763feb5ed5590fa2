/*
 * Publishes presence for one presentity through a shared manager, holding the Publication that the
 * manager returns for the source and the presentity's name. Before each publish it checks whether
 * the presentity's name has changed since that publication was fetched. If it has, it publishes an
 * empty presence with zero expiration on the old publication and fetches a new one for the new
 * name. Entity tags and listeners go to whichever publication is current.
 */
package com.jaltatia.apas.lps.impl.publisher;

import com.jaltatia.apas.lps.api.consumer.Presentity;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.api.supplier.PresenceSupplier;
import com.jaltatia.apas.lps.api.supplier.SupplierListener;

public class PresencePublisherImpl implements PresenceSupplier {

	private final PresencePublisherManager manager;
	private Publication publication;
	private final Presentity presentity;
	private final Object source;
	/**
	 * Name the current publication was fetched for; each publish compares it with the presentity's
	 * name to detect a rename.
	 */
	private String oldPresentityName;

	public PresencePublisherImpl(Presentity presentity, Object source,
			PresencePublisherManager manager) {

		if (presentity == null || manager == null || source == null)
			throw new IllegalArgumentException();
		this.manager = manager;
		this.presentity = presentity;
		this.source = source;
		this.oldPresentityName = presentity.getName();
		this.publication = manager.getPublication(this.source, oldPresentityName);
	}

	@Override
	public void publish(String presence, int expiration)
			throws ServiceException, InvalidStatusException {

		if (presence == null) {
			throw new IllegalArgumentException();

		}

		// Holding the manager's lock keeps the rename check and publication swap atomic against
		// other instances sharing this manager.
		synchronized (manager) {
			String currentPresentityName = presentity.getName();
			if (!currentPresentityName.equals(oldPresentityName)) {
				manager.publish(publication, "", 0);
				publication = manager.getPublication(source, currentPresentityName);
				oldPresentityName = currentPresentityName;
			}
		}

		// Runs outside the lock, using whichever publication the swap above left in place.
		manager.publish(publication, presence, expiration);
	}

	@Override
	public void setEntityTag(String tag) {

		// Sets the tag on the current publication only; after a rename, the next publish swaps in
		// the publication the manager returns for the new name.
		publication.setEntityTag(tag);
	}

	@Override
	public void setPublisherListener(SupplierListener listener) {

		publication.setListener(listener);
	}

	@Override
	public int hashCode() {

		final int prime = 31;
		int result = 1;
		// Hashes only the publication, matching equals, so instances holding equal publications
		// behave as the same key.
		result = prime * result + ((publication == null) ? 0 : publication.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (obj == null || !(obj instanceof PresencePublisherImpl)) {
			return false;
		}

		PresencePublisherImpl other = (PresencePublisherImpl) obj;

		if (publication == null) {
			if (other.publication != null) {
				return false;
			}
		} else if (!publication.equals(other.publication)) {
			return false;
		}

		return true;
	}

}
