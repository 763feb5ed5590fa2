/*
 * Base class for authorization transports. It stores one listener per event kind and gives
 * subclasses protected fire methods that push authorization requests, ACL changes,
 * authorization-list changes and default-authorization changes to those listeners. Each setter
 * simply replaces its listener. Each fire method logs a warning and drops the event when its
 * listener is unset. The class registers itself with the LPS lifecycle and tracks service status
 * across start and stop, leaving resume and suspend as empty hooks for subclasses.
 */
package com.jaltatia.apas.lps.impl.transport.authorization;

import com.jaltatia.apas.access.api.EntityID;
import com.jaltatia.apas.access.api.UserID;
import com.jaltatia.apas.lps.api.AuthorizationChangeType;
import com.jaltatia.apas.lps.api.AuthorizationListChangeListener;
import com.jaltatia.apas.lps.api.DefaultAuthorization;
import com.jaltatia.apas.lps.api.DefaultAuthorizationChangeListener;
import com.jaltatia.apas.lps.api.LpsException;
import com.jaltatia.apas.lps.api.Service;
import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.api.WatcherAuthorization;
import com.jaltatia.apas.lps.impl.LpsProperties;
import com.jaltatia.apas.lps.impl.lifecycle.LifecycleException;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycle;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycleListener;
import com.jaltatia.apas.lps.impl.services.AbstractService;
import com.jaltatia.apas.lps.impl.transport.AuthorizationTransportManager;
import com.jaltatia.apas.lps.impl.transport.TransportExceptionListener;

import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractAuthorization extends AbstractService implements AuthorizationTransportManager, LpsLifecycleListener {
    
    public static final String ERROR_AUTHORIZATION_FAILURE              = "Authorization failure";

    private static final Logger LOG = Logger.getLogger(AbstractAuthorization.class);
    
    /**
     * Receives events from fireAuthorizationListChange and stays null until
     * setAuthorizationListChangeListener runs.
     */
    private AuthorizationListChangeListener authorisationListListener;
    /**
     * Read by both subscribeAuthorizationRequests and fireAuthorizationRequest; when it is null,
     * the first silently does nothing while the second logs a warning.
     */
    private TransportAuthorizationRequestListener transportAuthorizationRequestListener;
    private AuthorizationChangeListener changeListener;
    private DefaultAuthorizationChangeListener defaultAuthorizationListenr;
    /**
     * Optional, because exceptionThrown skips it when null but still reports the cause as an async
     * error.
     */
    private TransportExceptionListener exceptionListener;
    
    public AbstractAuthorization() {
        super("AbstractAuthorization");
    }

    @Override
    public void setAuthorizationChangeListener(AuthorizationChangeListener listener) {
        LOG.debug("setAuthorizationChangeListener");
        changeListener = listener;
    }

    @Override
    public void setDefaultAuthorizationChangeListener(DefaultAuthorizationChangeListener listener) {
        LOG.debug("setDefaultAuthorizationChangeListener");
        defaultAuthorizationListenr = listener;
    }
    
    /**
     * To be called by implementation subclasses when the authorization list of the given user has been changed
     * @param authorization Authorization that has changed
     */
    protected void fireAuthorizationListChange(WatcherAuthorization authorization, AuthorizationChangeType changeType) {
        // This null check turns firing before a listener is set into a logged no-op instead of a
        // NullPointerException; the other fire methods use the same pattern.
        if (authorisationListListener == null) {
            LOG.warn("No AuthorizationListChangeListener to handle the change");
            return;
        }
        authorisationListListener.onAuthorizationListChanged(authorization, changeType);
    }
    
    /**
     * To be called by implementation subclasses when there is an ACL change for  given user
     */
    protected void fireAuthorizationChange(UserID presentityID, EntityID watcherID) {
        if (changeListener == null) {
            LOG.warn("No authorization listener to handle the change");
            return;
        }
        LOG.debug("Fire authorization change");
        changeListener.onAuthorizationChange(new AuthorizationChangeEvent(presentityID, watcherID));        
    }
    
    /**
     * To be called by implementation subclasses when the default authorization of the given user has been changed
     */
    protected void fireDefaultAuthorizationChange(DefaultAuthorization auth, AuthorizationChangeType changeType) {
        if (defaultAuthorizationListenr == null) {
            LOG.warn("No default authorization listener to handle the change");
            return;
        }
        LOG.debug("Fire default authorization change");
        defaultAuthorizationListenr.onDefaultAuthorizationChanged(auth, changeType);
    }

    @Override
    public void setAuthorizationListChangeListener(AuthorizationListChangeListener listener) {
        LOG.debug("setAuthorizationListChangeListener");
        authorisationListListener = listener;
    }

    @Override
    public void setAuthorizationRequestListener(TransportAuthorizationRequestListener listener) {
        LOG.debug("setAuthorizationRequestListener");
        transportAuthorizationRequestListener = listener;
    }
    
    @Override
    public void subscribeAuthorizationRequests(UserID presentityID) {
        // Replays the presentity's current PENDING authorizations to the request listener one at a
        // time, so requests that already exist reach it without waiting for
        // fireAuthorizationRequest.
        LOG.debug("subscribeAuthorizationRequests: pres '" + presentityID  + "'");
        if (transportAuthorizationRequestListener != null) {
            List<WatcherAuthorization> list;
            // A transport failure while fetching the list is logged and swallowed, so the caller
            // gets no signal; a runtime exception thrown by the listener ends the loop and
            // propagates.
            try {
                list = getAuthorizationList(presentityID, User.AuthorizationListType.PENDING);
                for (WatcherAuthorization authorization : list) {
                    transportAuthorizationRequestListener.onAuthorizationRequest(authorization);
                }
            } catch (AuthorizationTransportException e) {
                LOG.warn("Can't get authorization list", e);
            }
        }
    }

    protected void fireAuthorizationRequest(WatcherAuthorization authorization) {
        if (transportAuthorizationRequestListener == null) {
            LOG.warn("No authorization request listener to handle the request");
            return;
        }
        LOG.debug("Fire authorization request");
        transportAuthorizationRequestListener.onAuthorizationRequest(authorization);
    }
    
    /// ------------------------ LPS Lifecycle
    
    @Override
    public void setLpsLifecycle(LpsLifecycle lifecycle) {
        // Registers this object so that it receives the LpsLifecycleListener callbacks below.
        lifecycle.addLpsLifecycleListener(this);
    }

    @Override
    public void onStart(LpsProperties properties) throws LifecycleException {
        // Status goes INPROGRESS, then the onResume hook runs, then STARTED; if onResume throws,
        // the exception propagates and the status stays INPROGRESS.
        setStatus(Service.Status.INPROGRESS);

        onResume();

        setStatus(Service.Status.STARTED);
    }
    
    @Override
    public void onStop() {
        // Stopping only changes the status and does not call onSuspend.
        setStatus(Service.Status.STOPPED);
    }
    
    /**
     * Empty hook, also called from onStart, so an override runs before the service is marked
     * STARTED.
     */
    @Override
    public void onResume() throws LifecycleException {
        
    }
    
    @Override
    public void onSuspend() throws LifecycleException {
        
    }
    
    @Override
    public void setExceptionListener(TransportExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    /**
     * Gives the optional listener the whole LpsException, then passes e.getCause() rather than e
     * to reportAsyncError; that second call happens even when no listener is set.
     */
    protected void exceptionThrown(LpsException e) {
        if (exceptionListener != null) {
            exceptionListener.exceptionThrown(e);
        }
        reportAsyncError(e.getCause());
    }
    
}
