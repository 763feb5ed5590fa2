package com.jaltatia.apas.access.filter;

import org.jdom.Element;

/**
 * Converts a presence document into another based on the access level of the document.
 *
 */
public interface AccessFilter {
    /**
     * Given a JDOM document, an XML [PIDF] w/ all the information available (Presence)
     * will be returned based on the access level requested.
     * 
     * @param orig
     * @return the filtered element
     */

    Element filter(Element orig);
}
