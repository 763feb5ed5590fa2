package com.jaltatia.apas.access.filter;

import com.jaltatia.apas.access.level.AccessLevel;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Text;

/**
 * A filter implementation that learns which elements to retain based on an access level
 * implementation. 
 *
 */
class ElementFilter implements AccessFilter {
    
    private final AccessLevel level;

    private final BareContactStripper bareContactStripper;
    
    /**
     * "Magic" bypass element. This presence with this namespace merits to be kept.
     */
    static final String BYPASS_ELEMENT_NS = "urn:ietf:params:xml:ns:pidf:data-model";
    /**
     * The checks below use the same literals directly, so a change here must be made there too.
     */
    static final String BYPASS_ELEMENT = "person";
    
    /**
     * With no classes given, the stripper retains nothing.
     */
    ElementFilter(AccessLevel level, String... contactClassesHack) {
        this.level = level;
        this.bareContactStripper = new BareContactStripper(contactClassesHack);
    }

    /**
     * A new copy of the XML is created - with just the elements required.
     * If the incoming JDOM tree has nothing to remove, it is returned as is!
     * 
     * @param orig
     * @return filtered version.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Element filter(Element orig) {
        // When nothing would be removed the original is returned without cloning, so callers may
        // receive the input itself.
        if (!isGoingToChange(orig)) {
            return orig;
        }
        Element copy = (Element)orig.clone();
        Iterator<Object> contentIt = (Iterator<Object>)copy.getContent().iterator();
        while (contentIt.hasNext()) {
            Object child = contentIt.next();
            if (child instanceof Element) {
                if (elementShouldBeRemoved((Element)child)) {
                    contentIt.remove();
                }
            } else if (child instanceof Text) {
                // Whitespace-only text left between elements is dropped; text with content is
                // kept.
                String txt = ((Text)child).getTextTrim();
                if (txt.length() == 0) {
                    contentIt.remove();                    
                }
            }
            
        }
        
        return copy;
    }

    /**
     * @param orig
     * @return true if we have some element to remove.
     */
    private boolean isGoingToChange(Element orig) {
        // EVERYTHING allows all content, so the document never changes.
        if (level == AccessLevel.EVERYTHING) {
            return false;
        }
        
        // Moving through the tree, and see that everything OK.
        List<?> content = orig.getChildren();
        for (Object child : content) {
            if (child instanceof Element) {
                Element element = (Element) child;

                // Because && binds tighter than ||, this keeps person elements in the data-model
                // namespace at every level, as well as anything the level allows.
                if ("person".equals(element.getName())
                        && "urn:ietf:params:xml:ns:pidf:data-model".equals(element.getNamespaceURI())
                        || level.isAllowed(child)) {
                    // Pass
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param element
     * @return true if the element is to be removed.
     */
    private boolean elementShouldBeRemoved(Element element) {
        boolean shouldRemove = false;
        if (!("person".equals(element.getName())
                && "urn:ietf:params:xml:ns:pidf:data-model".equals(element.getNamespaceURI()))
                &&
            !level.isAllowed(element)) {
            // A disallowed element is still kept if the stripper retains it. In that case it is
            // reduced in place within the copy.
            shouldRemove = !bareContactStripper.retainContact(element);
        }
        return shouldRemove;
    }

    @Override
    public String toString() {        
        return level.toString();
    }
}
