package com.jaltatia.apas.lps.impl.transport.s2s.utils;

import com.jaltatia.apas.lps.exceptions.PresenceParsingException;

import java.io.UnsupportedEncodingException;

import javax.sip.header.ContentTypeHeader;
import javax.sip.message.Request;

import org.apache.log4j.Logger;

/**
 * Class to parse the message.
 */
public final class MessageParser {

        /**
         * Singleton for logging.
         */
        private static final Logger LOG = Logger.getLogger(MessageParser.class);

        /**
         * String denoting a boundary parameter in the Content-Type header.
         */
        private static final String BOUNDARY = "boundary";

        /**
         * cannot be instantiated.
         */
        private MessageParser() {
        }

        /**
         * This method does the parsing of the xml message and the extraction primary
         * information required.
         *
         * @param notify - the SIP Notify message that has been received
         *
         * @return the parsed notify data, or null if there is no content or no boundary string
         * @throws com.jaltatia.apas.lps.exceptions.PresenceParsingException
         *          - can be thrown out of any of the
         *          actual parsing routines.
         */
        public static ParsedNotifyMessage parseNotify(final Request notify)
                throws PresenceParsingException {

                LOG.debug("Entering MessageParser::parseNotify");

                // Callers must handle a null return as well as the exception: no body gives null
                // here.
                final Object contents = notify.getContent();
    		if (contents == null) {
    			LOG.debug("No content in Notify body.");
    			return null;
    		}

                // Get Content-Type specifier (this should include the boundary string).
                final ContentTypeHeader contentTypeHeader =
                        (ContentTypeHeader) notify.getHeader(ContentTypeHeader.NAME);

                // We get the boundary string from the Content-Type parameter.
                String boundaryString = contentTypeHeader.getParameter(BOUNDARY);

                // A Content-Type without a boundary parameter also returns null rather than
                // throwing.
                if (boundaryString == null) {
                    LOG.error("No boundary string present. Invalid notify.");
            	    return null;
           	}

                // In MIME, delimiter lines are the boundary prefixed by two hyphens; boundary
                // "abc" is split on "--abc".
                boundaryString = "--" + boundaryString;

    		// Content that is neither String nor byte[] leaves this empty string. Splitting ""
    		// gives one element, so BoundaryParser reports that no boundary is present.
    		String msgToParse = "";

                if (contents instanceof String) {
                    msgToParse = (String) contents;
                } else if (contents instanceof byte[]) {
                    try {
                        // The bytes are always decoded as UTF-8, whatever charset the header
                        // names. UTF-8 is a charset every Java runtime must support.
                        msgToParse = new String((byte[]) contents, "UTF-8");
                    } catch (final UnsupportedEncodingException e) {
                        throw new PresenceParsingException(e);
                    }
                }

                final ParsedNotifyMessage parsedMessage = BoundaryParser.parseBoundary(
        		    msgToParse,
        		    boundaryString);
        	LOG.debug("Exiting MessageParser::parseNotify");
        	return parsedMessage;
        }
}
