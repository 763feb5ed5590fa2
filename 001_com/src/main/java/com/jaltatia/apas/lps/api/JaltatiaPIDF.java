/*
 * Holds the JDOM namespaces, element and attribute names, and fixed values used for PIDF presence
 * documents and their RPID and vendor extensions. A private constructor blocks instantiation, so
 * members are used statically. Activity takes its namespaces from here, choosing RPID_NS or
 * AVAV_NS for each constant.
 */
package com.jaltatia.apas.lps.api;

import org.jdom.Namespace;

/**
 * Constants for tags/values used in PIDF / RPID structures.
 */
public class JaltatiaPIDF {

	/**
	 * PIDF_NS is created without a prefix, so its elements use the default namespace; each other
	 * namespace carries the prefix given as its first argument, such as "r" or "avav".
	 */
	public static final Namespace PIDF_NS = 
		Namespace.getNamespace("urn:ietf:params:xml:ns:pidf");
	public static final Namespace RPID_NS = 
		Namespace.getNamespace("r", "urn:ietf:params:xml:ns:pidf:rpid");
	public static final Namespace AVAV_NS = 
		Namespace.getNamespace("avav", "urn:jaltatia:com:presence:rpid:availability");
	public static final Namespace APAS_NS = Namespace.getNamespace("apas", "urn:com:jaltatia:pidf:rpid:extended");
	public static final Namespace AVCL_NS = Namespace
			.getNamespace("avcl", "urn:jaltatia:com:PS:rpid:vclass");
	public static final Namespace DM_NS = Namespace
			.getNamespace("d", "urn:ietf:params:xml:ns:pidf:data-model");

	// top level presence elements.
	public static final String PRESENCE_ELEM = "presence";
	public static final String PERSON_ELEM = "person";
	public static final String ACTIVITIES_ELEM = "activities";
	public static final String TUPLE_ELEM = "tuple";
	public static final String CONTACT_ELEM = "contact";
	public static final String CLASS_ELEM = "class";
	public static final String NOTE_ELEM = "note";
	public static final String VCLASS_ELEM = "vClass";
	public static final String TIMESTAMP_ELEM = "timestamp";

	// tuple elements
	public static final String STATUS_ELEM = "status";
	public static final String BASIC_ELEM = "basic";
	public static final String EXTENDED_STATE_ELEM = "extended-state";
	public static final String PHONE_STATE_ELEM = "phonestate";
	public static final String ON_A_CALL_ELEM = "on-a-call";
	public static final String ONHOOK_ELEM = "onhook";

	public static final String ENTITY_ATTR = "entity";
	public static final String RETENTION_ATTR = "retention";
	public static final String ID_ATTR = "id";
	public static final String DISPOSITION_ATTR = "disposition";

	public static final String RETAIN_VALUE = "retain";
	public static final String JALTATIA_APP = "Jaltatia Application";
	public static final String NOTE_CONTACT = "Note";
	public static final String MANUAL_DISPOSITION_CONTACT = "Manual Disposition";
	/**
	 * Values of the basic status element, which PIDF defines as open or closed.
	 */
	public static final String OPEN_VAL = "open";
	public static final String CLOSED_VAL = "closed";
	public static final String MANUAL_VALUE = "manual";
	public static final String STANDARD_VALUE = "standard";
	public static final String REMOVE_VALUE = "remove";

	public static final String NOTE_ID = "jaltatia-application_note";
	public static final String MANUAL_DISPOSITION_ID = "jaltatia-application_manual-disposition";

	public static final String VCLASS_LPS = "Jaltatia.LPS";

	private JaltatiaPIDF() {
	}

}
