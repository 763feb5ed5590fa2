package com.jaltatia.apas.lps.api.consumer;

import com.jaltatia.apas.lps.api.ImSession;
import com.jaltatia.presence.dataobject.constants.MessageType;

/**
 * Interface implemented by watchers that wish to receive enterprise IM events.
 *
 * @ingroup LPS_consumer_classes
 */
public interface ImListener {

    /**
     * Receive an enterprise instant message
     *
     * @param session the session the message was received on
     * @param userId Identifier of the user associated to the enterprise
     * @param message Text message that was received
     */
    void onImReceived(ImSession session, String userId, String message);

    /**
     * Receive an enterprise instant message error
     *
     * @param session the session the message was received on
     * @param userId Identifier of the user associated to the enterprise
     * @param message the error message
     * @param msgType the message type
     */
    public abstract void onImErrorReceived( ImSession session,
                                            String userId,
                                            String message,
                                            MessageType msgType );

    /**
     * Receive an indication that the user at the enterprise is messaging
     *
     * @param session ID of the session the message was received on
     * @param userId Identifier of the user associated to the enterprise
     */
    void onImComposing(ImSession session, String userId);

    /**
     * Receive an indication that the user at the enterprise is not messaging
     *
     * @param session ID of the session the message was received on
     * @param userId Identifier of the user associated to the enterprise
     */
    void onImPause(ImSession session, String userId);

    /**
     * Receive an indication that the user at the enterprise is no longer available
     *
     * @param session ID of the session the message was received on
     * @param userId Identifier of the user associated to the enterprise
     */
    void onImGone(ImSession session, String userId);
}
