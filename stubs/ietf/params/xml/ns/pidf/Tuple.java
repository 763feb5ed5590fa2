/*
 * Stand-in for the PIDF binding class of <tuple>, which no registry serves: holds the tuple as a JDOM element,
 * whatever its content.
 */
package ietf.params.xml.ns.pidf;

import org.jdom.Element;

public class Tuple {
    private final Element element;

    public Tuple(Element element) {
        this.element = element;
    }

    public String getId() {
        return element.getAttributeValue("id");
    }

    public Element getElement() {
        return element;
    }
}
