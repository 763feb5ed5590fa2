/*
 * Lists presence activities, each pairing the token used in presence XML with the JDOM namespace
 * it belongs to. The static getActivity(String) maps a token back to its constant.
 */
package com.jaltatia.apas.lps.api;

import org.jdom.Namespace;

public enum Activity {
	AVAILABLE("available", JaltatiaPIDF.AVAV_NS), 
	BUSY("busy", JaltatiaPIDF.RPID_NS),
	AWAY("away", JaltatiaPIDF.RPID_NS),
	DO_NOT_DISTURB("unavailable", JaltatiaPIDF.AVAV_NS),
	ON_THE_PHONE("on-the-phone", JaltatiaPIDF.RPID_NS, true),
	OFFLINE("offline", JaltatiaPIDF.AVAV_NS),
	OUT_OF_OFFICE("vacation", JaltatiaPIDF.RPID_NS);
	
	private Activity(String activity, Namespace ns) {
		this.activity = activity;
		this.ns = ns;
	}
	
	private Activity(String activity, Namespace ns, boolean isChannelOnly) {
		this(activity, ns);
		this.isChannelOnly = isChannelOnly;
	}
	
	public String getActivity() {
		return activity;
	}

	public Namespace getNamespace() {
		return ns;
	}
	
	public boolean isChannelOnly() {
		return isChannelOnly;
	}

	/**
	 * Linear, case-sensitive match on the token, so "vacation" gives OUT_OF_OFFICE; an unknown
	 * token or null gives null.
	 */
	public static Activity getActivity(String activityName) {
		for(Activity item : Activity.values()) {
			if(item.getActivity().equals(activityName)) {
				return item;
			}
		}
		return null;
	}
	
	private String  activity;
	private Namespace ns;
	/**
	 * Defaults to false, and only ON_THE_PHONE sets it true.
	 */
	private boolean isChannelOnly = false;
}
