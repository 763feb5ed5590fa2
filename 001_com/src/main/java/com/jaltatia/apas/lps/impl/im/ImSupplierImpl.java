/*
 * Adapts the supplier-side messaging interface onto an ImManager without adding checks: both
 * sendMessage overloads end in the manager's addressed send, and the shorter one fills in
 * ChatState.ACTIVE.
 */
package com.jaltatia.apas.lps.impl.im;

import com.jaltatia.apas.lps.api.ImEntity;
import com.jaltatia.apas.lps.api.ImManager;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.api.supplier.ImSupplier;
import com.jaltatia.commons.lang.ArgAssert;
import com.jaltatia.presence.dataobject.constants.ChatState;

import java.util.List;

public class ImSupplierImpl implements ImSupplier {

	private final ImManager manager;

	public ImSupplierImpl(ImManager manager) {
		ArgAssert.assertNotNull(manager, "<init> manager is null");
		this.manager = manager;
	}

	@Override
	public void sendMessage(ImEntity sender, List<String> receivers,
			String threadId, String message) throws InvalidStatusException {
		
		// ACTIVE is the chat state used when the caller supplies none.
		sendMessage(sender, receivers, threadId, ChatState.ACTIVE, message);
	}

	@Override
	public void sendMessage(ImEntity user,
			List<String> recipients, String threadId, ChatState chatState,
			String message) throws InvalidStatusException {
		
		manager.sendMessage(user, recipients, threadId, chatState, message);
	}
	

}
