package com.jaltatia.apas.lps.impl.transport.s2s.utils;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

/**
 * Helper class for generation of Adhoclists.
 */
public final class AdhocListHelper {

	/** Name of element wrapping 'add' part of adhoc list.
	 */
	private static final String ADD_NODE_NAME = "add";
	/** Name of element wrapping 'delete' part of adhoc list
	 */
	private static final String DELETE_NODE_NAME = "delete";
	/**
	 * Name of element wrapping 'creation' part of adhoc list.
	 * */
	private static final String CREATE_NODE_NAME = "create";

	/**
	 * The self-closing elements are used only when a single-action method receives a null
	 * collection, so the list still carries an action element of the requested kind.
	 */
	private static final String EMPTY_CREATE_TAG = "<" + CREATE_NODE_NAME + "/>";
	private static final String EMPTY_ADD_TAG = "<" + ADD_NODE_NAME + "/>";
	private static final String EMPTY_DELETE_TAG = "<" + DELETE_NODE_NAME + "/>";

	/**
	 * Adhoc list template, with placeholders for list uri, list name,
	 * and the list contents - 'creates', 'adds', and 'deletes'.
	 *
	 * */
	private static final String ADHL_XML_TEMPLATE =
	"<?xml version=\"1.0\" ?><adhoclist uri=\"{0}\" name=\"{1}\">{2}</adhoclist>";

	/** No instantiation. */
	private AdhocListHelper() {
	}

	/**
	 * Create the xml representing a 'create' adhoc list, containing all of the presentity
	 * uris supplied.
	 * <p/>
	 *
	 * @param listUri          the uri for the adhoc list.
	 * @param name             the name for the adhoc list.
	 * @param presentityUris the collection of presentities to include in the adhoc list.
	 *
	 * @return the xml body for the 'creation' adhoc list.
	 */
	public static String getCreateAdhl(final String listUri,
	                                         final String name,
	                                         final Collection<String> presentityUris) {

		// A null collection gives "<create/>". An empty, non-null collection goes through
		// formatResourceList and gives "<create></create>" instead.
		if (presentityUris == null) {
			return MessageFormat.format(
				ADHL_XML_TEMPLATE, listUri, name, EMPTY_CREATE_TAG);
		} else {
			// For example, {"sip:a@x"} becomes <create><resource uri="sip:a@x"/></create>, which
			// fills placeholder {2} of the template.
			final String createAction = formatResourceList(CREATE_NODE_NAME, presentityUris);
			return MessageFormat.format(ADHL_XML_TEMPLATE, listUri, name, createAction);
		}
	}


	/**
	 * Create the xml representing an 'add' adhoclist.
	 *
	 * @param listUri          the uri for the adhoc list.
	 * @param name             the name for the adhoc list.
	 * @param presentityUris the collection of presentities to add to the adhoc list.
	 *
	 * @return the xml body for the 'add' adhoc list.
	 */
	public static String getAddAdhl(final String listUri, final String name,
	                                final Collection<String> presentityUris) {

		// A null collection gives "<add/>". An empty collection gives "<add></add>".
		if (presentityUris == null) {
			return MessageFormat.format(
				ADHL_XML_TEMPLATE, listUri, name, EMPTY_ADD_TAG);
		} else {
			final String addAction = formatResourceList(ADD_NODE_NAME, presentityUris);
			return MessageFormat.format(ADHL_XML_TEMPLATE, listUri, name, addAction);
		}
	}

	/**
	 * Create the xml representing a 'delete' adhoclist.
	 *
	 * @param listUri          the uri for the adhoc list.
	 * @param name             the name for the adhoc list.
	 * @param presentityUris the collection of presentities to delete from the adhoc list.
	 *
	 * @return the xml body for the 'delete' adhoc list.
	 */
	public static String getDeleteAdhl(final String listUri,
	                                    final String name, final Collection<String> presentityUris) {
		// A null collection gives "<delete/>". An empty collection gives "<delete></delete>".
		if (presentityUris == null) {
			return MessageFormat.format(
				ADHL_XML_TEMPLATE, listUri, name, EMPTY_DELETE_TAG);
		} else {
			final String deleteAction = formatResourceList(DELETE_NODE_NAME, presentityUris);
			return MessageFormat.format(ADHL_XML_TEMPLATE, listUri, name, deleteAction);
		}
	}

	/**
	 * Create the xml representing an adhoclist.  Can support deletes
	 * and adds.
	 *
	 * @param listUri          the uri for the adhoc list.
	 * @param name             the name for the adhoc list.
	 * @param addUris        the collection of presentities to add to the adhoc list.
	 * @param deleteUris     the collection of presentities to delete from the adhoc list.
	 *
	 * @return the xml body for the adhoc list.
	 */
	public static String getAdhl(
		final String listUri,
		final String name,
		final Collection<String> addUris,
		final Collection<String> deleteUris) {

		// Both collections must be non-null, because isEmpty is called on each. At least one must
		// be non-empty, or IllegalArgumentException is thrown.
		if (!addUris.isEmpty() || !deleteUris.isEmpty()) {
			final StringBuilder action = new StringBuilder();
			// The add block always comes before the delete block. An empty side is left out
			// entirely rather than written as an empty element.
			if (!addUris.isEmpty()) {
				action.append(formatResourceList(ADD_NODE_NAME, addUris));
			}
			if (!deleteUris.isEmpty()) {
				action.append(formatResourceList(DELETE_NODE_NAME, deleteUris));
			}
			return MessageFormat.format(ADHL_XML_TEMPLATE, listUri, name, action.toString());
		} else {
			throw new IllegalArgumentException("No values to create list");
		}
	}


	/**
	 * Generate a string representing the supplied adhoc list action node (e.g. add).
	 *
	 * @param actionName     the action - e.g. 'add'.
	 * @param presentityUris the uris to put in the action.
	 *
	 * @return the String representing the action.
	 */
	private static String formatResourceList(final String actionName,
	                                         final Collection<String> presentityUris) {
		final StringBuilder sb = new StringBuilder("<");
		sb.append(actionName);
		sb.append(">");
		// The size is read once to bound the loop. The iterator supplies the uris in the
		// collection's own iteration order, each written as given into its own resource element.
		final Iterator<String> it = presentityUris.iterator();
		final int numUris = presentityUris.size();
		for (int i = 0; i < numUris; i++) {
			sb.append("<resource uri=\"");
			sb.append(it.next());
			sb.append("\"/>");
		}
		sb.append("</");
		sb.append(actionName);
		sb.append(">");
		return sb.toString();
	}

}
