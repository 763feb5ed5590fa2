/*
 * Keeps a reduced form of a presence tuple when its RPID class is in a configured set of allowed
 * classes. retainContact checks that the tuple has a PIDF contact child and an allowed class. It
 * then empties the PIDF status down to a single empty note and strips every other child, and it
 * returns whether the tuple was kept. Changes are made in place on the element passed in.
 */
package com.jaltatia.apas.access.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.Filter;

public class BareContactStripper {

    private static final Namespace RPID_NS = Namespace.getNamespace("urn:ietf:params:xml:ns:pidf:rpid");
    private static final String CLASS = "class";
    private static final String CONTACT = "contact";
    private static final String STATUS = "status";
    private static final Namespace PIDF_NS = Namespace.getNamespace("urn:ietf:params:xml:ns:pidf");
    /**
     * This is a shared template; each status gets its own clone, because a JDOM element can have
     * only one parent.
     */
    private static final Element EMPTY_NOTE = new Element("note", PIDF_NS);
    /**
     * The filter keeps no state, so one instance serves all strippers.
     */
    private static final Filter BARE_CONTACT_FILTER = new BareContactFilter();
    
    private final Set<String> allowedContactClasses;

    public BareContactStripper(String[] contactClassesHack) {
        // With no allowed classes, retainContact always returns false.
        if (contactClassesHack == null || contactClassesHack.length == 0) {
            this.allowedContactClasses = Collections.emptySet();
        } else {
            this.allowedContactClasses = new HashSet<String>(Arrays.asList(contactClassesHack));
        }
    }
    
    public boolean retainContact(Element tuple) {
        boolean keepContact = false;
        Element contact = tuple.getChild(CONTACT, PIDF_NS);
        // Example: with allowed classes {work}, a tuple with a contact and RPID class 'work' is
        // reduced and kept, while one with 'home' or no class is left untouched and gets false.
        if (contact != null && allowedContactClasses.contains(getRpidClass(tuple))) {
    
            // Remove all elements except for contact, class and status. 
            // For status, we empty it, and insert an EMPTY NOTE element.
            Element status = tuple.getChild(STATUS, PIDF_NS);
            if (status != null) {
                // removeContent drops text as well as child elements, so the status ends up
                // holding only the fresh note clone.
                status.removeContent();
                status.addContent((Element)EMPTY_NOTE.clone());
            }
    
            // This removes everything the filter matches: all non-element content such as
            // whitespace text, and every element other than PIDF contact, RPID class and PIDF
            // status.
            tuple.removeContent(BARE_CONTACT_FILTER);
            keepContact = true;
        }
        return keepContact;
    }
    
    /**
     * In the hack for bare contact. This finds the rpid class, if available.
     * 
     * @param presenceChild
     * @return the class declaration found on the given element.
     */
    private String getRpidClass(Element presenceChild) {
        // Whitespace is normalized, so ' work ' matches 'work', and null comes back when the tuple
        // has no RPID class child.
        return presenceChild.getChildTextNormalize(CLASS, RPID_NS);
    }

    private static class BareContactFilter implements Filter {
        public boolean matches(Object obj) {
            if (obj instanceof Element) {
                Element element = (Element) obj;
                // True means the child is removed; contact, class and status are recognized by
                // both local name and namespace.
                return !isContact(element) && !isClass(element) && !isStatus(element);
            }
            return true;
        }

        private boolean isContact(Element element) {
            return CONTACT.equals(element.getName()) && PIDF_NS.equals(element.getNamespace());
        }

        private boolean isClass(Element element) {
            return CLASS.equals(element.getName()) && RPID_NS.equals(element.getNamespace());
        }

        private boolean isStatus(Element element) {
            return STATUS.equals(element.getName()) && PIDF_NS.equals(element.getNamespace());
        }
    }
}
