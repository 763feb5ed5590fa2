/*
 * Combines the watcher, presence consumer and IM entity roles in one type.
 */
package com.jaltatia.apas.lps.api;

import com.jaltatia.apas.lps.api.consumer.PresenceConsumer;
import com.jaltatia.apas.lps.api.consumer.Watcher;

public interface ExternalUser extends Watcher, PresenceConsumer, ImEntity {
}
