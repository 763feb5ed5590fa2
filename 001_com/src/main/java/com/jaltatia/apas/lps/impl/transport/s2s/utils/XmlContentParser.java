package com.jaltatia.apas.lps.impl.transport.s2s.utils;

import com.jaltatia.apas.lps.exceptions.PresenceParsingException;
import com.jaltatia.apas.lps.impl.transport.NotificationEvent;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Class to hold the results of parsing the xml partial notification.
 */
public final class XmlContentParser implements ParsedNotifyMessage {

	/** Logger.
	 */
	private static final Logger LOG =
			Logger.getLogger(XmlContentParser.class);

	/**
	 * Element containing the list information.
	 */
	private static final String LIST_ELEMENT = "list";

	/**
	 *  RLMI resource element.
	 */
	private static final String RESOURCE_ELEMENT = "resource";

	/**
	 * Root element of a presence document.
	 */
	private static final String PRESENCE_ELEMENT = "presence";

	/**
	 * Rlmi state attribute.
	 */
	private static final String STATE = "state";

	/**
	 * Name for instance elements.
	 */
	private static final String RLMI_INSTANCE = "instance";

	/**
	 * Name of entity attribute in cpim xml.
	 */
	private static final String ENTITY = "entity";

	/**
	 * Attribute name for content id.
	 */
	private static final String CID = "cid";

	/**
	 * The terminated state.
	 */
	private static final String TERMINATED  = "terminated";

	/**
	 * Name of reason attribute given when subscription has been terminated.
	 */
	private static final String REASON = "reason";

	/**
	 * RLMI uri attribute.
	 */
	private static final String URI = "uri";

	/**
	 * RLMI version attribute.
	 */
	private static final String VERSION = "version";

	/**
	 * Fullstate attribute name.
	 */
	private static final String FULL_STATE = "fullState";

	/**
	 * Jdom sax parser.
	 */
	private static final SAXBuilder BUILDER = new SAXBuilder(false);

	static {
		// Incoming bodies come from the network; external entities are not resolved.
		BUILDER.setFeature("http://xml.org/sax/features/external-general-entities", false);
		BUILDER.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	/**
	 * Map keyed on resource uri, where values are content ids.
	 */
	private static final Map<String, String> NOTIFICATION_EVENT_MAP
			= Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Set of resource uris for which the subscription
	 * associated with this notify is still active.
	 */
	private final Set<String> addedUris = new HashSet<String>();

	/**
	 * Map of resource uris that are no longer subscribed, along with the
	 * reasons for termination.
	 */
	private final Map<String, String> terminatedUris =
			new HashMap<String, String>();

	/**
	 * Set containing all Notification Events represented in notify.
	 */
	private final Set<NotificationEvent> notificationEvents =
			new HashSet<NotificationEvent>();

	/**
	 * Flag for whether RLMI xml is present.
	 */
	private boolean rlmiPresent = false;


	/**
	 * Getter method.
	 *
	 * @return the set of uris for which there are active subscriptions.
	 */
	@Override
	public Set<String> getAddedUris() {
		// This returns the internal set itself, so changes made by the caller show up in this
		// object.
		return this.addedUris;
	}

	/**
	 * Getter method.
	 *
	 * @return the map of uris for which subscriptions should be considered
	 * terminated.  The keys of the map are the uris themselves, and the values
	 * are the reasons for the subscription having been terminated.
	 */
	@Override
	public Map<String, String> getTerminatedUris() {
		// This returns the internal map. A terminated uri without a reason maps to null, so use
		// containsKey, not get, to test membership.
		return this.terminatedUris;
	}


	/**
	 * This method does the parsing of the xml message body parts.
	 * Parts that contain no xml are skipped.
	 *
	 * @param xmlBodyParts the array of strings representing parts of the
	 *               xml body.
	 * @throws com.jaltatia.apas.lps.exceptions.PresenceParsingException
	 *          if parsing fails.
	 */
	public void parse(final String[] xmlBodyParts)
	throws PresenceParsingException {

		// Initiate document type.
		rlmiPresent = false;

		// Only the flag is reset. addedUris, terminatedUris and notificationEvents keep entries
		// from earlier calls on the same instance; BoundaryParser uses a new instance for each
		// message.
		LOG.debug("Entering XmlContentParser::parse");

		LOG.debug("Number of xml body parts to parse: " + xmlBodyParts.length);

		// Parts are handled in order, and the order matters. rlmiPresent is set by a list part and
		// read by later presence parts, so a presence part that comes before the list part is
		// treated as non-RLMI.
		for (final String xmlBodyPart : xmlBodyParts) {

			// Parts without '<' are skipped, such as the trailing "--" left after the closing
			// boundary, or an empty part.
			if (xmlBodyPart.indexOf('<') != -1) {
				parseMultiPart(xmlBodyPart);
			}
		}
		LOG.debug("Exiting XmlContentParser::parse");
	}

	/**
	 * Parse each mime body part.
	 *
	 * @param xmlBodyPart one of the mime body parts.
	 * @throws com.jaltatia.apas.lps.exceptions.PresenceParsingException
	 *          if parsing fails.
	 */
	private void parseMultiPart(final String xmlBodyPart)
	throws PresenceParsingException {
		Document doc = null;
		try {
			// Any build failure is wrapped in PresenceParsingException, and one bad part aborts
			// the whole message. Entries added by earlier parts stay in this instance.
			doc = BUILDER.build(new StringReader(xmlBodyPart));
		} catch (final Exception ex) {
			LOG.debug("Exception caught while creating document: "
			          + xmlBodyPart + ":");
			throw new PresenceParsingException(ex);
		}


		// A PresenceParsingException thrown by parseDocument is wrapped again, so callers see it
		// as the cause.
		try {
			final NotificationEvent ne = parseDocument(doc);
			if (ne != null) {
				notificationEvents.add(ne);
			}
		} catch (final Exception ex) {
			LOG.debug("Exception caught while parsing document: "
					+ xmlBodyPart + ":");
					throw new PresenceParsingException(ex);
		}
	}

	/**
	 * Simply retrieves the root of the document and delegates
	 * to list processor or presence processor depending on the content.
	 *
	 * @param doc the mimebody, represented as an xml document.
	 * @return an instance of NotificationEvent containing parsed out
	 * data.
	 * @throws com.jaltatia.apas.lps.exceptions.PresenceParsingException
	 *          if parsing of document fails.
	 */
	private NotificationEvent parseDocument(
			final Document doc) throws PresenceParsingException {
		LOG.debug("Entering XmlContentParser::parseDocument");

		final Element root = doc.getRootElement();
		if (root == null) {
			throw new PresenceParsingException("No root element present in document");
		} else {
			// The root name is compared case-insensitively with JDOM's local name, ignoring any
			// namespace prefix. A list root fills addedUris and terminatedUris and yields no
			// event. Any other root name is ignored and null is returned.
			if (root.getName().equalsIgnoreCase(LIST_ELEMENT)) {
				// Once set, the flag stays true for every later presence part in this parse.
				rlmiPresent = true;
				parseListElement(root);
			} else if (root.getName().equalsIgnoreCase(PRESENCE_ELEMENT)) {
				return parsePresenceElement(doc, root);
			}
		}
		LOG.debug("Exiting XmlContentParser::parseDocument");
		return null;
	}

	/**
	 * Delegate parsing to present processor.
	 *
	 * @param doc  thing being parsed
	 * @param root presence document root.
	 * @return  event created out of parsed out data.
	 * @throws com.jaltatia.apas.lps.exceptions.PresenceParsingException
	 *          if parsing fails.
	 */
	private NotificationEvent parsePresenceElement(
			final Document doc, final Element root)
			throws PresenceParsingException {
		// Process presence doc.
		try {
			final NotificationEvent ne = processPresenceDoc(root);
			if (ne != null) {
				LOG.debug("Returning notification event: " + ne.getPresentityURI());
				LOG.debug("Returning notification event: " + ne.getRpid());
			}
			return ne;
		} catch (final PresenceParsingException ex) {
			// Here we have encountered an error parsing at the xml document level.
			LOG.error("Error parsing presence doc: " + ex + ":" + doc + ":");
			throw ex;
		}
	}

	/**
	 * Retrieve the resource list node and pass the parsing off to the parser.
	 *
	 * @param root will be rlmi container element.
	 * @throws com.jaltatia.apas.lps.exceptions.PresenceParsingException
	 *          if parsing fails.
	 */
	private void parseListElement(final Element root)
	throws PresenceParsingException {
			try {
			// we are dealing with a list.  This should have a list containing
					// 1 or more resources elements.
					parseResourceList(root);

			} catch (final PresenceParsingException ex) {
				LOG.debug("Error parsing resource list");
				throw ex;
			}
	}

	/**
	 * Perform the actual parsing of the resource list element.
	 *
	 * @param resourceList the rlmi list container element.
	 * @throws com.jaltatia.apas.lps.exceptions.PresenceParsingException
	 *          if parsing fails.
	 */
	private void parseResourceList(
			final Element resourceList) throws
		                               PresenceParsingException {

		LOG.debug("Entering XmlContentParser::parseResourceList");

		// All three attributes must be present, but their values are never read.
		if (resourceList.getAttribute(URI) == null) {
			throw new PresenceParsingException("No list uri attribute present.");
		}

		if (resourceList.getAttribute(VERSION) == null) {
			throw new PresenceParsingException("No list version attribute present.");
		}

		if (resourceList.getAttribute(FULL_STATE) == null) {
			throw new PresenceParsingException("No list fullstate attribute present.");
		}

		// the uri should be the list destination, but we
		// dont check this.

		final List<Element> children = resourceList.getChildren();

		// Only children named "resource", in any case, are processed; other children are ignored.
		if (!children.isEmpty()) {
			for (int j = 0; j < children.size(); j++) {
				final Element child = children.get(j);
				if (child.getName().equalsIgnoreCase(RESOURCE_ELEMENT)) {
					parseResourceElement(child);
				}
			}
		} else {
			// no rlmi resources present in list - ignore notify.
			LOG.debug("No resources present in list - ignore notify");
		}

		LOG.debug("Exiting XmlContentParser::parseResourceList");
	}

	/**
	 * Method to parse the content of a resource list element.
	 *
	 * @param child the XML rlmi resource element
	 * @throws PresenceParsingException
	 */
	private void parseResourceElement(final Element child)
	throws PresenceParsingException {

		final List<Element> resourceChildren = child.getChildren();

		// A resource without a uri aborts parsing of the whole message.
		if (child.getAttribute(URI) == null) {
			throw new PresenceParsingException("No uri attribute present.");
		}

		final String resourceUri;
		resourceUri = child.getAttribute(URI).getValue();

		LOG.debug("Uri value: " + resourceUri);

		// for each instance, we need the state and the content
		// id that corresponds to our subscription.  If the child node
		// is not an instance, then it is probably a content node, and we
		// ignore it.

		for (int k = 0; k < resourceChildren.size(); k++) {

			final Element instance = resourceChildren.get(k);

			// Children other than instances are ignored. Each instance is handled separately, so
			// one uri whose instances differ in state can land in both addedUris and
			// terminatedUris.
			if (instance.getName().equalsIgnoreCase(RLMI_INSTANCE)) {
				parseRlmiElement(resourceUri, instance);
			}
		}
	}


	/**
	 * Parse contents of Rlmi instance node.
	 *
	 * @param resourceUri
	 * @param instance
	 * @throws PresenceParsingException
	 */
	private void parseRlmiElement(final String resourceUri,
		    final Element instance)
	throws PresenceParsingException {

		if (instance.getAttribute(STATE) == null) {
			throw new PresenceParsingException("No state attribute present.");
		}

		// Any state other than "terminated" (case-insensitive), for example "active" or "pending",
		// counts as added and requires a cid.
		if (!instance.getAttribute(STATE).getValue().equalsIgnoreCase(TERMINATED)) {
			// get the cid attribute.
			if (instance.getAttribute(CID) == null) {
				throw new PresenceParsingException("No cid attribute present.");
			}
			final String cid = instance.getAttribute(CID).getValue();

			// NOTIFICATION_EVENT_MAP is static and synchronized, and a later cid for the same uri
			// replaces the earlier one.
			NOTIFICATION_EVENT_MAP.put(resourceUri, cid);
			addedUris.add(resourceUri);
		} else {
			final Attribute reasonAttr = instance.getAttribute(REASON);
			// The reason is optional. The HashMap stores a null value for a missing reason, so the
			// uri is still recorded as terminated.
			terminatedUris.put(
				resourceUri, reasonAttr == null ? null : reasonAttr.getValue());
		}
	}


	/**
	 * @param presenceDoc presentity xml document.
	 * @return the notification event wrapping the parsed out data.
	 * @throws com.jaltatia.apas.lps.exceptions.PresenceParsingException
	 *          if parsing fails.
	 */
	private NotificationEvent processPresenceDoc(
			final Element presenceDoc)
			throws PresenceParsingException {

		LOG.debug("Entering XmlContentParser::parsePresenceDoc");

		if (presenceDoc == null) {
			throw new PresenceParsingException("No root element present in presence document");
		}

		final Attribute entity = presenceDoc.getAttribute(ENTITY);

		if (entity == null) {
			LOG.error("No entity attribute present");
			throw new PresenceParsingException("No entity attribute present");
		}

		final String presentityUri = entity.getValue();
		LOG.debug("Entity value: " + presentityUri);

		NotificationEvent ne = null;

		// Without RLMI, every presence document yields an event. With RLMI, an event is made only
		// if a cid is stored for the entity uri; the cid value itself is never compared. Otherwise
		// null is returned and parseMultiPart adds nothing.
		if (!rlmiPresent) {
			// presence doc sent without rlmi - single uri, so create
			// notification event using passed in xml body.
			// no content required.
			LOG.debug("No rlmi content in Notify");
			// The third constructor argument is always null in this class.
			ne = new NotificationEvent(presentityUri, presenceDoc, null);
		} else if (NOTIFICATION_EVENT_MAP.get(presentityUri) != null) {
			// associate presence document with notification event.
			// we stored a content id earlier, now we validate it
			ne = new NotificationEvent(presentityUri, presenceDoc, null);
		}
		LOG.debug("Exiting XmlContentParser::parsePresenceDoc");
		return ne;
	}

	/** Flag set if RLMI xml is present in Notify.
	 */
	@Override
	public boolean isRlmiPresent() {
		return rlmiPresent;
	}

	/** Getter method.
	 *
	 * @return Notification events extracted from Notify
	 */
	@Override
	public Set<NotificationEvent> getNotificationEvents() {
		return this.notificationEvents;
	}

}
