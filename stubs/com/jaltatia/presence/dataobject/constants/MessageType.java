/*
 * Stand-in for the maker's presence server constant MessageType, which no registry serves: a chat message, or the
 * error the server gives back instead.
 */
package com.jaltatia.presence.dataobject.constants;

public enum MessageType {
    CHAT, ERROR_DND, ERROR_INTER_DOMAIN_BLOCKING, ERROR_MULTI_TENANCY_BLOCK, ERROR_OFFLINE, ERROR_SERVICE_UNAVAILABLE
}
