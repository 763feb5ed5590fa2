/*
 * Declares sending IM content with a chat state, either inside an existing session or from a user
 * to a list of recipients under a thread ID; both forms throw the checked InvalidStatusException.
 */
package com.jaltatia.apas.lps.impl.transport;

import com.jaltatia.apas.lps.api.ImEntity;
import com.jaltatia.apas.lps.api.ImSession;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.impl.ExceptionNotifier;
import com.jaltatia.apas.lps.impl.lifecycle.LpsLifecycleUser;
import com.jaltatia.presence.dataobject.constants.ChatState;

import java.util.List;

public interface ImTransportManager extends LpsLifecycleUser, ExceptionNotifier {

	public void send(ImSession session, ImEntity user, ChatState state, String data) throws InvalidStatusException;

	public void send(ImEntity user, List<String> recipients, String threadId, ChatState state, String data) throws InvalidStatusException;
}
