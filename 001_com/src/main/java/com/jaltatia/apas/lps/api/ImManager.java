package com.jaltatia.apas.lps.api;

import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.apas.lps.api.exceptions.InvalidStatusException;
import com.jaltatia.apas.lps.impl.transport.TransportExceptionListener;
import com.jaltatia.presence.dataobject.constants.ChatState;

import java.util.List;

/**
 * An instance manager of IM Sessions.
 */
public interface ImManager {

	/**
	 * Sends IM message in the scope of session
	 * 
	 * @param session
	 *            IMSession to be used
	 * @param sender
	 *            Against which the message sent
	 * @param state
	 *            -
	 * @param message
	 *            to send
	 * @throws InvalidStatusException
	 */
	public void sendMessage(ImSession session, ImEntity sender, ChatState state, String message) throws InvalidStatusException;

	/**
	 * Sends without an ImSession. The recipients are listed directly, and imThreadId groups the
	 * messages of one conversation.
	 */
	public void sendMessage(ImEntity sender, List<String> recipientList, String imThreadId, ChatState chatState, String imMessage)
			throws InvalidStatusException;

	public void setTransportExceptionListener(TransportExceptionListener exListener);

	/**
	 * Lifecycle of the manager itself, separate from subscription and sending.
	 */
	public void start();

	public void stop();

	/**
	 * Reports the outcome as a boolean instead of throwing.
	 */
	public boolean subscribeForIm(ImEntity imEntity, ImListener imListener);

	public boolean unSubscribeForIm(ImEntity imEntity);

	/**
	 * Subscribes by thread id instead of by entity, so a listener follows one conversation.
	 */
	public boolean subscribeForImWithThreadId(String threadId, ImListener imListener);

	public boolean unSubscribeForImWithThreadId(String threadId);

}
