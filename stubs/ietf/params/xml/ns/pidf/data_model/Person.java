/*
 * Stand-in for the PIDF data-model binding class of <person> (urn:ietf:params:xml:ns:pidf:data-model), which no
 * registry serves: holds the person as a JDOM element.
 */
package ietf.params.xml.ns.pidf.data_model;

import org.jdom.Element;

public class Person {
    private final Element element;

    public Person(Element element) {
        this.element = element;
    }

    public Element getElement() {
        return element;
    }
}
