package com.jaltatia.apas.lps.impl.transport.s2s.utils;

import com.jaltatia.apas.lps.exceptions.PresenceParsingException;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Class to parse the message.
 */
public final class BoundaryParser {

	/**
	 * Singleton for logging.
	 */
	private static final Logger LOG = Logger.getLogger(BoundaryParser.class);


	/** Don't allow instantiation.
	 */
	private BoundaryParser() {
	}


	/**
	 * This method does the actual parsing of the xml message.
	 *
	 * @param msgToParse     - the message body of the SIP Notify we have received.
	 * @param boundaryString - the boundary string associated with this Notify.
	 *
	 * @return the parsed notify data
	 * @throws com.jaltatia.apas.lps.exceptions.PresenceParsingException
	 *          - if the boundary string is missing, nothing but the boundary
	 *          string is present, or parsing of a body part fails.
	 */
	public static ParsedNotifyMessage parseBoundary(final String msgToParse,
		final String boundaryString)
	throws PresenceParsingException {

			LOG.debug("Entering BoundaryParser::parseBoundary");
			LOG.debug("Boundary string: " + boundaryString);

			final String[] arrayOfBoundaryContents;

			// LITERAL keeps characters in the boundary from being read as regular-expression
			// syntax.
			final Pattern pattern = Pattern.compile(boundaryString, Pattern.LITERAL);
			// Java's split drops trailing empty strings, so a message made only of boundaries
			// gives length 0. Text before the first boundary, empty if the message starts with
			// one, becomes element 0.
			arrayOfBoundaryContents = pattern.split(msgToParse);

			if (arrayOfBoundaryContents.length == 0) {
				throw new PresenceParsingException(
					"Invalid content - boundary String present but nothing else");
			}
			if (arrayOfBoundaryContents.length == 1) {
				throw new PresenceParsingException("Invalid content - No boundary String present");
			}
			// Element 0, the text before the first boundary, is skipped. The "--" after the
			// closing boundary ends up in the last part, which XmlContentParser skips because it
			// has no '<'.
			final String[] xmlBodyParts = new String[arrayOfBoundaryContents.length - 1];
			for (int i = 1; i < arrayOfBoundaryContents.length; i++) {
				xmlBodyParts[i - 1] = MultiPartContentParser.parse(arrayOfBoundaryContents[i]);
			}

			try {
				final XmlContentParser xmlContentParser = new XmlContentParser();
				xmlContentParser.parse(xmlBodyParts);

				return xmlContentParser;
			} catch (final PresenceParsingException ex) {
				LOG.debug("Exception caught: " + ex);
				throw ex;
			}
			finally {
				LOG.debug("Exiting BoundaryParser::parseBoundary");
			}

	}
}
