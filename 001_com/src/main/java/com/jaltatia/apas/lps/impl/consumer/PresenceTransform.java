package com.jaltatia.apas.lps.impl.consumer;

import org.jdom.Element;

/**
 * Transforms an incoming presence document.
 * 
 */
public interface PresenceTransform {

    /**
     * The element represents the xml document that can be transformed, and a new document is returned.
     */
    public Element transform(Element body);

}
