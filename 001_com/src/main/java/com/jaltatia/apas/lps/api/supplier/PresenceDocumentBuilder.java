/*
 * Builds a PIDF presence XML document with JDOM for one entity URI, which the constructor checks
 * first. Each addTuple call appends a new tuple for a channel and activity, while addNote and
 * addManualDisposition each keep a single tuple that is created on the first call and emptied and
 * refilled on later calls. Every tuple gets a basic status, activities, class, vClass, contact and
 * timestamp from shared private helpers. Phone tuples also get an extended state, whose namespace
 * is declared on the root only when one is built. generate returns pretty-printed XML, and
 * toString hands the same document to JDomUtils.
 */
package com.jaltatia.apas.lps.api.supplier;

import com.jaltatia.apas.lps.api.Activity;
import com.jaltatia.apas.lps.api.JaltatiaPIDF;
import com.jaltatia.apas.lps.api.Channel;
import com.jaltatia.apas.lps.impl.utils.JDomUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class PresenceDocumentBuilder
{
	private static final String DATE_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	private final Document doc;
	private final Element presence;
	/**
	 * Shared by all channels and incremented on every addTuple call, so tuple ids end in lps_0,
	 * lps_1, lps_2 in call order and stay distinct within one builder.
	 */
	private int tupleCount = 0;
	/**
	 * Stays null until the first addNote call, which creates and attaches it; later calls clear
	 * and refill the same element.
	 */
	private Element noteTuple;
	/**
	 * Stays null until the first addManualDisposition call, after which it is reused in the same
	 * way as noteTuple.
	 */
	private Element manualTuple;

	/**
	 * Throws IllegalArgumentException when isValidEntity rejects the URI, so a builder always
	 * holds a prefixed URI that contains an '@'.
	 */
	public PresenceDocumentBuilder(String entityUri)
	{
		if (!isValidEntity(entityUri))
			throw new IllegalArgumentException("Entity URI must be a valid URI with schema sip: sips: or pres:" );

		presence = new Element("presence", JaltatiaPIDF.PIDF_NS);
		presence.addNamespaceDeclaration(JaltatiaPIDF.RPID_NS);
		presence.addNamespaceDeclaration(JaltatiaPIDF.AVCL_NS);
		presence.addNamespaceDeclaration(JaltatiaPIDF.AVAV_NS);
		presence.setAttribute("entity", entityUri);

		doc = new Document(presence);
	}

	public Element addTuple(Channel channel, Activity activity, String contact, String vclass)
	{
		// The channel decides which activities it accepts; a rejected pair fails before any
		// element is created, so the document is left unchanged.
		if (!channel.isValid(activity))
			throw new IllegalArgumentException("Activity [" + activity.name() + "] is not valid for channel [" + channel.name() + "]");

		Element tuple = new Element("tuple", JaltatiaPIDF.PIDF_NS);
		tuple.setAttribute("id", channel.getTupleId() + "lps_" + (tupleCount++));

		// Basic status is closed for OFFLINE and also for a video channel reporting ON_THE_PHONE;
		// every other pair is open.
		if (activity == Activity.OFFLINE || (channel == Channel.VIDEO && activity == Activity.ON_THE_PHONE))
			tuple.addContent(getBasicStatus(false));
		else
			tuple.addContent(getBasicStatus(true));

		Element activities = new Element("activities", JaltatiaPIDF.RPID_NS);
		activities.addContent(new Element(activity.getActivity(), activity.getNamespace()));
		tuple.addContent(activities);

		// When Phone State is used for disposition we need to specify the state to be used.
		// Otherwise, activities are enough to define the phone state disposition.
		if (channel == Channel.PHONE)
		{
			tuple.addContent(getExtendedState(activity == Activity.ON_THE_PHONE));
		}

		Element classElem = new Element("class", JaltatiaPIDF.RPID_NS);
		classElem.setText(channel.getClassName());
		tuple.addContent(classElem);

		tuple.addContent(getVClass(vclass));

		Element contactElem = new Element("contact", JaltatiaPIDF.PIDF_NS);
		contactElem.setText(contact);
		tuple.addContent(contactElem);
		tuple.addContent(getTimeStamp());

		// Tuples are appended in call order, and the returned element is the one attached to the
		// document, so later changes to it show up in the output.
		presence.addContent(tuple);

		return tuple;
	}

	public Element addNote(String note, String vclass)
	{
		// Generate or clear note tuple
		if (noteTuple == null)
		{
			noteTuple = new Element("tuple", JaltatiaPIDF.PIDF_NS);
			noteTuple.setAttribute("id", "jaltatia-application_note");

			presence.addContent(noteTuple);
		}
		else
		{
			// removeContent drops only the children, so the tuple keeps its id attribute and its
			// place among the presence children.
			noteTuple.removeContent();
		}

		noteTuple.addContent(getBasicStatus(true));

		Element activities = new Element("activities", JaltatiaPIDF.RPID_NS);
		// The note tuple always carries the OFFLINE activity; only the retention attribute and the
		// note element depend on the note text.
		activities.addContent(new Element(Activity.OFFLINE.getActivity(), Activity.OFFLINE.getNamespace()));

		// A null or empty note produces retention remove with no note element, while any other
		// text produces retention retain plus the note.
		if (note != null && note.length() != 0)
		{
			activities.setAttribute("retention", "retain", JaltatiaPIDF.AVAV_NS);

			Element noteElem = new Element("note", JaltatiaPIDF.PIDF_NS);
			noteElem.setText(note);
			noteTuple.addContent(noteElem);
		}
		else // Delete the note
		{
			activities.setAttribute("retention", "remove", JaltatiaPIDF.AVAV_NS);
		}
		noteTuple.addContent(activities);

		Element classElem = new Element("class", JaltatiaPIDF.RPID_NS);
		classElem.setText("Jaltatia Application");
		noteTuple.addContent(classElem);

		noteTuple.addContent(getVClass(vclass));

		Element contactElem = new Element("contact", JaltatiaPIDF.PIDF_NS);
		contactElem.setText("Note");
		noteTuple.addContent(contactElem);
		noteTuple.addContent(getTimeStamp());

		return noteTuple;
	}

	public Element addManualDisposition(Activity activity, String vclass)
	{
		// A null activity is allowed and means removal; activities flagged as channel-only are
		// refused.
		if (activity != null && activity.isChannelOnly())
			throw new IllegalArgumentException("Activity [" + activity.name() + "] cannot be used for manual disposition");

		// Generate or clear manual disposition tuple
		if (manualTuple == null)
		{
			manualTuple = new Element("tuple", JaltatiaPIDF.PIDF_NS);
			manualTuple.setAttribute("id", "jaltatia-application_manual-disposition");

			presence.addContent(manualTuple);
		}
		else
		{
			manualTuple.removeContent();
		}

		manualTuple.addContent(getBasicStatus(true));

		Element activities = new Element("activities", JaltatiaPIDF.RPID_NS);
		if (activity != null)
		{
			activities.setAttribute("retention", "retain", JaltatiaPIDF.AVAV_NS);
			activities.setAttribute("disposition", "manual", JaltatiaPIDF.AVAV_NS);

			activities.addContent(new Element(activity.getActivity(), activity.getNamespace()));
		}
		else // Remove the manual disposition
		{
			// Removal is written as retention remove, disposition standard and the AVAILABLE
			// activity.
			activities.setAttribute("retention", "remove", JaltatiaPIDF.AVAV_NS);
			activities.setAttribute("disposition", "standard", JaltatiaPIDF.AVAV_NS);

			activities.addContent(new Element(Activity.AVAILABLE.getActivity(), Activity.AVAILABLE.getNamespace()));
		}

		manualTuple.addContent(activities);

		Element classElem = new Element("class", JaltatiaPIDF.RPID_NS);
		classElem.setText("Jaltatia Application");
		manualTuple.addContent(classElem);

		manualTuple.addContent(getVClass(vclass));

		Element contactElem = new Element("contact", JaltatiaPIDF.PIDF_NS);
		contactElem.setText("Manual Disposition");
		manualTuple.addContent(contactElem);
		manualTuple.addContent(getTimeStamp());

		return manualTuple;
	}

	@Override
	public String toString()
	{
		return JDomUtils.toString(doc);
	}

	public String generate()
	{
		// Pretty format puts elements on separate indented lines, unlike toString, which leaves
		// formatting to JDomUtils.
		final XMLOutputter xmloutputter = new XMLOutputter(Format.getPrettyFormat());

		return xmloutputter.outputString(doc);
	}

	/**
	 * Checks the scheme prefix and the presence of an '@'. For example, "sip:alice@host" passes,
	 * "sip:alice" fails the '@' split, and "sip:alice@" also fails because split drops the
	 * trailing empty token.
	 */
	public static boolean isValidEntity(String entityUri)
	{
		if (entityUri == null)
			return false;

		if (!entityUri.startsWith("sip:") && !entityUri.startsWith("sips:") && !entityUri.startsWith("pres:"))
			return false;

		String[] tokens = entityUri.split(":");
		if (tokens.length < 2)
			return false;

		tokens = entityUri.split("@");
		if (tokens.length < 2)
			return false;

		return true;
	}

	private Element getExtendedState(boolean isOnCall)
	{
		// Declaring the namespace here means documents without phone tuples never carry it.
		presence.addNamespaceDeclaration(JaltatiaPIDF.APAS_NS);

		Element extendedState = new Element("extended-state", JaltatiaPIDF.APAS_NS);
		Element phoneState = new Element("phonestate", JaltatiaPIDF.APAS_NS);
		Element phoneActivity;

		if (isOnCall)
			phoneActivity = new Element("on-a-call", JaltatiaPIDF.APAS_NS);
		else
			phoneActivity = new Element("onhook", JaltatiaPIDF.APAS_NS);

		phoneState.addContent(phoneActivity);
		extendedState.addContent(phoneState);

		return extendedState;
	}

	private Element getVClass(String vclass)
	{
		Element vclassElem = new Element("vClass", JaltatiaPIDF.AVCL_NS);
		if (vclass == null)
		{
			// Only null falls back to the default; an empty string is written as given.
			vclassElem.setText("Jaltatia.LPS");
		}
		else
		{
			vclassElem.setText(vclass);
		}
		return vclassElem;
	}

	private Element getBasicStatus(boolean isOpen)
	{
		Element status = new Element("status", JaltatiaPIDF.PIDF_NS);
		Element basic = new Element("basic", JaltatiaPIDF.PIDF_NS);
		if (isOpen)
			basic.setText("open");
		else
			basic.setText("closed");

		status.addContent(basic);

		return status;
	}

	private Element getTimeStamp()
	{
		Element timestamp = new Element("timestamp", JaltatiaPIDF.PIDF_NS);
		// The format ends in 'Z', so the time must be written in UTC
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STRING);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		timestamp.setText(dateFormat.format(Calendar.getInstance().getTime()));
		return timestamp;
	}
}
