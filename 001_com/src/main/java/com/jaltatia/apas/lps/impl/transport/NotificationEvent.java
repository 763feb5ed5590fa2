/*
 * Immutable carrier for one presence notification: the presentity URI, an RPID XML element and a
 * reason string.
 */
package com.jaltatia.apas.lps.impl.transport;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class NotificationEvent {

	private final static Logger LOG = Logger.getLogger(NotificationEvent.class);

	private final Element rpid;
	private final String presentityURI;
	private final String reason;

	public NotificationEvent(String presentityURI, Element rpid, String reason) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("<init> " + presentityURI + " = " + rpid);
		}
		this.rpid = rpid;
		// Adds the pres: prefix only when it is missing, so "user1" and "pres:user1" both become
		// "pres:user1"; a null URI throws NullPointerException.
		this.presentityURI = presentityURI.startsWith("pres:") ? presentityURI : "pres:" + presentityURI;
		this.reason = reason;
	}

	public Element getRpid() {
		return this.rpid;
	}

	public String getReason() {
		return this.reason;
	}

	public String getPresentityURI() {
		return this.presentityURI;
	}
}
