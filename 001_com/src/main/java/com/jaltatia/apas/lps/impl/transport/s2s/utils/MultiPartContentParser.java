package com.jaltatia.apas.lps.impl.transport.s2s.utils;

import org.apache.log4j.Logger;

/**
 * Utility class to parse the multipart section of the message.
 */
public final class MultiPartContentParser {

    /**
     * Singleton for logging.
     */
    private static final Logger LOG = Logger.getLogger(MultiPartContentParser.class);

    /**
     * Cannot be instantiated.
     */
    private MultiPartContentParser() {
    }

    /**
     * This method does the parsing of the multipart section of the MIME message.
     *
     * @param multiPartContentStr The string to be parsed.
     * @return xml corresponding to notify partial document or notification.
     */
    public static String parse(final String multiPartContentStr) {

        LOG.debug("Entering MultiPartContentParser::parseBoundary");

        // A limit of 2 splits only at the first blank line, separating part headers from the body,
        // so blank lines inside the body stay intact. The blank line may hold whitespace, which
        // covers CRLF: "Type: x\r\n\r\n<presence/>" gives ["Type: x\r", "<presence/>"].
        final String[] arrayOfXmlMessages = multiPartContentStr.split("\\n\\s*\\n", 2);

        String xmlContent = "";

        // With no blank line the whole part, headers included, is returned. With an empty body the
        // trailing "" is skipped and the header text is returned.
        for (final String arrayOfXmlMessage : arrayOfXmlMessages) {

            // there are multiple parts to the message, but all we are interested in is the
            // content.  The blank line separating the parts may contain whitespace,
            // so we always keep the last non-empty part.
            if (arrayOfXmlMessage.length() != 0) {
                xmlContent = arrayOfXmlMessage;
            }
        }
        LOG.debug("Exiting MultiPartContentParser::parseBoundary");
        return xmlContent;
    }

}
