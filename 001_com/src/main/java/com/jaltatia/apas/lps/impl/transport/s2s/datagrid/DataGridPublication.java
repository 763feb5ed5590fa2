package com.jaltatia.apas.lps.impl.transport.s2s.datagrid;

import com.jaltatia.apas.lps.api.supplier.SupplierListener;
import com.jaltatia.apas.lps.impl.publisher.Publication;
import com.jaltatia.presence.dataobject.constants.PublishState;

import java.util.Date;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.log4j.Logger;

/**
 * One publication per publisher and presentity. It tracks the current and previous etag, the
 * publish state and the expiry time that the transport manager writes to the data grid.
 */
final class DataGridPublication implements Publication {
    private static final Logger LOG = Logger.getLogger(DataGridPublication.class);

    private static final long MILLISECONDS_PER_SECOND = 1000L;
    private static final int ETAG_LENGTH = 12;


    private final Object publisher;
    private final String presentityUUID;
    private final String presentityID;
    private String currentEtag;    // will be set on first publish receipt
    private String previousEtag;
    private int expiration;
    private String presence;
    /**
     * Stays ERROR until the first republish that carries a body.
     */
    private PublishState state = PublishState.ERROR;     // data-grid specific
    private SupplierListener listener;
    private long expiresTime;


    /**
     * Constructor.  Not public -- use {@link DataGridPublishTransportManager#getPublication(Object, String)} to construct a publication object.
     *
     * @param publisher An opaque handle.
     * @param presentityID The identity of the presentity publishing presence.
     */
    DataGridPublication(Object publisher, String presentityUUID, String presentityID) {
        if (presentityID == null) {
            throw new IllegalArgumentException("presentity cannot be null");    //$NON-NLS-1$
        }

        this.publisher = publisher;
        this.presentityID = presentityID;
        this.presentityUUID = presentityUUID;
    }


    /**
     * Get the presence from this publication.
     *
     * @return the presence
     */
    public String getPresence() {
        // A zero expiration marks a removed or failed publication, so no body is handed out.
        if (expiration == 0) {
            return null;
        }
        return presence;
    }


    /* Getters */

    /**
     * Get the identity associated with this publication
     *
     * @return the presentityID
     */
    public String getPresentityId() {
        return presentityID;
    }


    public String getPresentityUUID() {
        return presentityUUID;
    }

    /**
     * Get the expiration of this publication.
     *
     * @return the expiration
     */
    public int getExpiration() {
        return expiration;
    }


    /**
     * Change the publication.  Re-publish the presence leading to an expiry update.
     */
    public void republish(String newPresence, int newExpiration) {
        // A null etag means nothing has been accepted yet, or the last one expired (reportExpiry
        // clears it). Either way this call starts over as an initial publish with a fresh etag.
        if (currentEtag == null) {
            // initial publish
            if (newPresence == null) {
                LOG.warn("validate() initial: publish with no body; rejecting");    //$NON-NLS-1$
                state = PublishState.ERROR;
            } else {
                // The long constant keeps the multiply in long arithmetic. For example, 3600 s
                // gives now + 3,600,000 ms.
                expiresTime = System.currentTimeMillis() + (newExpiration * MILLISECONDS_PER_SECOND);
                expiration = newExpiration;
                currentEtag = generateEtag();
                presence = newPresence;
                state = PublishState.INITIAL;
            }
        } else {
            // republish for existing
            if (newExpiration == 0) {
                state = PublishState.REMOVE;
            } else {
                expiresTime = System.currentTimeMillis() + (newExpiration * MILLISECONDS_PER_SECOND);
                expiration = newExpiration;
                // The old tag is kept so the grid entries written under it can be found and
                // replaced.
                previousEtag = currentEtag;
                currentEtag = generateEtag();

                // A null or unchanged body counts as a refresh and keeps the stored presence.
                if (newPresence != null && !newPresence.equals(presence)) {
                    state = PublishState.MODIFY;
                    presence = newPresence;
                } else {
                    state = PublishState.REFRESH;
                }
            }
        }
    }

    public int getTimeLeft() {
        // Rounds up and never goes below 0. For example, 1500 ms left gives 2 and -300 ms gives 0.
        int value = (int)Math.ceil((expiresTime - System.currentTimeMillis())/(double) MILLISECONDS_PER_SECOND);
        return value < 0 ? 0 : value;
    }

    /**
     * Only presentityID and publisher take part, matching equals. The hash therefore stays stable
     * while etags, state and expiry change, including while the publication is a key in the expiry
     * timer.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((presentityID == null) ? 0 : presentityID.hashCode());
        result = prime * result
                + ((publisher == null) ? 0 : publisher.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DataGridPublication other = (DataGridPublication) obj;

        String otherPresentityID = other.presentityID;
        if (presentityID == null) {
            if (otherPresentityID != null) {
                return false;
            }
        } else if (!presentityID.equals(otherPresentityID)) {
            return false;
        }

        if (publisher == null) {
            if (other.publisher != null) {
                return false;
            }
        } else if (!publisher.equals(other.publisher)) {
            return false;
        }

        return true;
    }


    /**
     * Set a new entity tag, keeping the current one as the previous one.
     *
     * @param eTag the new entity tag
     */
    @Override
    public void setEntityTag(String eTag) {
        previousEtag = currentEtag;
        currentEtag = eTag;
    }


    /**
     * Report that the publish completed OK.
     */
    public void reportPublishOk(Date expiry) {
        LOG.debug("reportPublishOk " + this);    //$NON-NLS-1$
        // The listener hears nothing while there is no etag.
        if (currentEtag != null && listener != null) {
            listener.publishedOK(currentEtag, expiry);
        }
    }


    /**
     * Report an error during publish.
     *
     * @param ex the exception
     */
    public void reportError(Exception ex) {
        LOG.debug("reportError " + this + " msg: " + ex.toString());    //$NON-NLS-1$ //$NON-NLS-2$
        // Clearing both makes getPresence return null until the next republish.
        presence = null;
        expiration = 0;
        if (listener != null) {
            listener.publishError(ex);
        }
    }

    /**
     * Report expiration of the publication.
     */
    public void reportExpiry() {
        LOG.debug("reportExpiry " + this);    //$NON-NLS-1$
        // The next republish is then treated as an initial publish.
        currentEtag = null;
        if (listener != null) {
            listener.expired();
        }
    }


    /**
     * Get the current entity tag of this publication.
     *
     * @return the entityTag
     */
    public String getCurrentEtag() {
        // must return the current one even if it has expired
        // if return the previous one when expired this may be picked up and used in refresh causing a wrong trigger
        return currentEtag;
    }

    /**
     * Set the entity tag for this publication.
     *
     * @param entityTag the entityTag to set
     */
    public void setCurrentEtag(String entityTag) {
        this.currentEtag = entityTag;
    }

    /**
     * Get the previous entity tag from this publication.
     *
     * @return the entityTag
     */
    public String getPreviousEtag() {
        return previousEtag;
    }


    public void setPreviousEtag(String previousEtag) {
        this.previousEtag = previousEtag;
    }

    /**
     * Clear the expiration.
     */
    void clearExpiration() {
        expiration = 0;
        // Sets the expiry to now, so getTimeLeft returns 0.
        expiresTime = System.currentTimeMillis();
    }


    /**
     * Clear the presence.
     */
    void clearPresence() {
        presence = null;
    }


    /**
     * Set the listener for this publication.
     *
     * @param listener the listener
     */
    @Override
    public void setListener(SupplierListener listener) {
        this.listener = listener;
    }


    /**
     * Adjust the expiration
     */
    void adjustExpiration() {
        // A cleared expiration stays 0. Otherwise it shrinks to the whole seconds still left.
        if (expiration == 0) {
            return;
        }

        expiration = getTimeLeft();
    }


    /**
     * Get the state.
     *
     * @return the state
     */
    public PublishState getState() {
        return state;
    }


    /**
     * Set the state.
     */
    public void setState(PublishState state) {
        this.state = state;
    }

    /**
     * 12 random alphanumeric characters per call.
     */
    private String generateEtag() {
        return RandomStringUtils.randomAlphanumeric(ETAG_LENGTH);
    }

}
