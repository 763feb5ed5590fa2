/*
 * Contract for sending instant messages from an originator to several destinations within a
 * thread, optionally with a chat state; either call can fail with InvalidStatusException.
 */
package com.jaltatia.apas.lps.api.supplier;

import com.jaltatia.apas.lps.api.ImEntity;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.presence.dataobject.constants.ChatState;

import java.util.List;

public interface ImSupplier
{
	void sendMessage(ImEntity originator, List<String> destination, String threadId, String message) throws InvalidStatusException;
	void sendMessage(ImEntity originator, List<String> destinations, String threadId, ChatState state, String message) throws InvalidStatusException;
}
