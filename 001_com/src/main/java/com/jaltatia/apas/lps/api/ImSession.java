package com.jaltatia.apas.lps.api;

import com.jaltatia.commons.lang.ArgAssert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Represents IM session between two and many users
 */
public final class ImSession {
	/**
	 * This instance variable containing unique identifier of IM Session.
	 */
	private final String threadId;

	/**
	 * This instance variable containing URI of participant of IM session who
	 * originated IM Session.
	 */
	private final String owner;

	/**
	 * This instance variable containing list of URIs of participants of IM
	 * session, including the owner.
	 */
	private final List<String> participants;

	/**
	 * Instantiates an IM Session with an auto generated identifier.
	 * 
	 * @param theOwner
	 *            URI of participant who originated IM Session.
	 * @param theParticipant
	 *            URI of recipient of IM session, who is NOT the originator of
	 *            IM Session.
	 */
	public ImSession(final String theOwner, final String theParticipant) {
		// A null participant fails on toLowerCase in the full constructor.
		this(theOwner, Arrays.asList(theParticipant));
	}

	/**
	 * Instantiates an IM Session with an auto generated identifier.
	 * 
	 * @param theOwner
	 *            URI of participient who originated IM Session.
	 * @param theParticipants
	 *            List of URI of recipients of IM session, who is NOT the
	 *            originator of IM Session.
	 */
	public ImSession(final String theOwner, final List<String> theParticipants) {
		// Each call draws a fresh random thread id, so two sessions for the same users get
		// different ids.
		this(theOwner, theParticipants, UUID.randomUUID().toString());
	}

	/**
	 * Instantiates an IM Session with application's unique identifier.
	 * 
	 * @param theOwner
	 *            URI of participient who originated IM Session.
	 * @param theParticipants
	 *            List of URI of recipients of IM session, who is NOT the
	 *            originator of IM Session.
	 * @param theThreadId
	 *            application's unique identifier of IM Session.
	 */
	public ImSession(final String theOwner, final List<String> theParticipants, final String theThreadId) {
		// Only the owner is checked. A null participant list, or a null entry in it, fails in the
		// loop below.
		ArgAssert.assertNotBlank(theOwner, "owner");

		// Lower-casing makes URI matching case-insensitive, e.g. "Bob@x" and "bob@x" count as one
		// participant.
		this.owner = theOwner.toLowerCase();

		this.participants = new ArrayList<String>();
		for (final String participient : theParticipants) {
			participants.add(participient.toLowerCase());
		}

		// The owner is always a participant; it is appended only when the caller did not list it.
		// Duplicate participants are kept.
		if (!participants.contains(owner)) {
			participants.add(owner);
		}

		this.threadId = theThreadId;
	}

	/**
	 * Returns owner
	 * 
	 * @return
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * Returns recipient URI
	 * 
	 * @return
	 */
	public List<String> getRecipients() {
		final List<String> recipients = new ArrayList<String>(participants);
		// remove(Object) drops only the first occurrence of the owner.
		recipients.remove(owner);
		return recipients;
	}

	public List<String> getParticipants() {
		// Returns a copy, so callers cannot alter the session's participants.
		return new ArrayList<String>(participants);
	}

	public String getThreadId() {
		return threadId;
	}

	@Override
	public String toString() {
		return "[id=" + threadId + ", owner=" + owner + ", participients=" + participants + "]";
	}

	@Override
	public boolean equals(final Object other) {
		if ((other == null) || !(other instanceof ImSession)) {
			return false;

		}
		final ImSession otherSession = (ImSession) other;

		if (this == other)
			return true;
		// Equal when the owners match and either the thread ids match or the participant lists
		// match in the same order.
		return owner.equals(otherSession.owner) && (threadId.equals(otherSession.threadId) || participants.equals(otherSession.participants));
	}

	@Override
	public int hashCode() {
		// Hashes only the owner, the one field every equal pair is guaranteed to share.
		return new HashCodeBuilder().append(owner).toHashCode();
	}

}
