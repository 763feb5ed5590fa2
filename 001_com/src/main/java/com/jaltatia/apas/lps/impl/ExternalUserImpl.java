/*
 * Represents a user known only by a URI string, as opposed to an internal user with a directory
 * id. Presence queries and subscriptions are forwarded to a PresenceConsumerImpl that is bound to
 * this object as the watcher and shares the given PresenceManager. IM subscribe and unsubscribe
 * calls go to the shared ImManager, with this object passed as the subscriber. Name, id, string
 * form, equality and hash code all come from the URI alone, so two instances built for the same
 * URI compare equal.
 */
package com.jaltatia.apas.lps.impl;

import com.jaltatia.apas.lps.api.ExternalUser;
import com.jaltatia.apas.lps.api.ImManager;
import com.jaltatia.apas.lps.api.Level;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.apas.lps.api.consumer.ListSubscription;
import com.jaltatia.apas.lps.api.consumer.PresenceConsumer;
import com.jaltatia.apas.lps.api.consumer.PresenceListListener;
import com.jaltatia.apas.lps.api.consumer.PresenceListener;
import com.jaltatia.apas.lps.api.consumer.PresenceResponse;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.api.exceptions.InvalidIdentityException;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.exceptions.ServiceException;
import com.jaltatia.apas.lps.api.supplier.ImSupplier;
import com.jaltatia.apas.lps.impl.consumer.PresenceConsumerImpl;
import com.jaltatia.apas.lps.impl.consumer.PresenceManager;
import com.jaltatia.apas.lps.impl.im.ImSupplierImpl;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * This represents external user (public im)
 *
 */
public class ExternalUserImpl implements ExternalUser {
  /**
   * The URI given to the constructor, used as name, id and string form, and the only value
   * compared in equals and hashCode.
   */
  private final String uuid;
  private final PresenceConsumer presenceConsumer;
  private final ImManager imManager;
  private final ImSupplier imSupplier;

  public ExternalUserImpl(String uri, ImManager imManager, PresenceManager presenceManager) {
    uuid = uri;
    // The consumer receives this user as its watcher, so every subscription or presence query made
    // here is issued on behalf of this URI.
    presenceConsumer = new PresenceConsumerImpl(this, presenceManager);
    this.imManager = imManager;
    // One supplier per user, built on the same ImManager; getImSupplier returns this same instance
    // on every call.
    imSupplier = new ImSupplierImpl(imManager);
  }

  @Override
  public String getName() {
    return uuid;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public boolean isInternal() {
    // Always false for this type, which is how callers tell an external user from an internal one.
    return false;
  }

  @Override
  public ListSubscription createListSubscription(String listName, Level level,
      PresenceListListener listener) throws ServiceException, InvalidIdentityException {
    return presenceConsumer.createListSubscription(listName, level, listener);
  }

  @Override
  public Subscription createSubscription(User presentity, Level level, PresenceListener listener)
      throws ServiceException, InvalidIdentityException {
    return presenceConsumer.createSubscription(presentity, level, listener);
  }

  @Override
  public Subscription createSubscription(User presentity, Level level, PresenceListener listener,
      boolean isPrivilegedWatcher) throws ServiceException, InvalidIdentityException {
    return presenceConsumer.createSubscription(presentity, level, listener, isPrivilegedWatcher);
  }

  @Override
  public List<PresenceResponse> getPresence(List<User> presentityIds, Level level, boolean isPrivilegedWatcher)
      throws ServiceException {
    return presenceConsumer.getPresence(presentityIds, level, isPrivilegedWatcher);
  }

  @Override
  public List<PresenceResponse> getPresence(List<User> presentityIds, Level level) 
      throws ServiceException {
    // The two-argument form delegates with isPrivilegedWatcher set to false.
    return getPresence(presentityIds, level, false);
  }

  @Override
  public ImSupplier getImSupplier() throws InvalidStatusException {
    return imSupplier;
  }

  @Override
  public void subscribeForIm(ImListener listener) throws InvalidStatusException {
    // A null listener is rejected here with IllegalArgumentException, before the ImManager is
    // reached.
    if (listener == null) {
      throw new IllegalArgumentException("subscribeForIm() consumer cannot be null");
    }

    // The user object itself is the key passed to the ImManager, and unSubscribeForIm passes the
    // same object.
    imManager.subscribeForIm(this, listener);
  }

  @Override
  public void unSubscribeForIm() throws InvalidStatusException {
    imManager.unSubscribeForIm(this);
  }

  @Override
  public String toString() {
    return uuid;
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(uuid).hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class match, so an instance of any subclass never equals an ExternalUserImpl.
    if (getClass() != obj.getClass()) {
      return false;
    }
    ExternalUserImpl other = (ExternalUserImpl) obj;

    // Compares only the URI strings; EqualsBuilder treats two null URIs as equal.
    return new EqualsBuilder().append(uuid, other.getUuid()).isEquals();
  }
}
