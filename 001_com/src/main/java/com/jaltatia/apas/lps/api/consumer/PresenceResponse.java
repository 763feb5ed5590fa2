package com.jaltatia.apas.lps.api.consumer;

import com.jaltatia.apas.lps.api.User;

/**
 * Response to a Presence get request. Applications use the presence responses
 * to track the presence information for a given user.
 *
 * @see PresenceConsumer#getPresence(List, Level)
 *
 * @javadoc.completed
 */
public interface PresenceResponse {

    /**
     * Result codes for the presence response.
     *
     * @javadoc.completed
     */
    enum ResultCode {
        /**
         * Declaration order fixes ordinal() and compareTo(). New codes should go at the end if
         * ordinals are stored or compared anywhere.
         */
        OK,             // Document is OK
        INVALID_ID,     // The identity was invalid
        NOT_AVAILABLE,  // The identity has no presence available
        ACCESS_BLOCKED, // The access to the presentity is blocked
        ERROR           // An error occurred
    }

    /**
     * Get the presentity from the response.
     *
     * @return the Presentity of the request.
     */
    User getPresentityId();

    /**
     * Get the document from the response.
     *
     * @return the string representation of the presence document.
     */
    String getPresenceDocument();

    /**
     * Get the result code from the response.
     *
     * @return the result code of the response.
     */
    ResultCode getResultCode();
}
