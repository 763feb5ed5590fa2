package com.jaltatia.apas.access.filter;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Filter that blocks all entries.
 *
 */
class BlockFilterImpl implements AccessFilter {
    
    private final BareContactStripper bareContactStripper;

    /**
     *  Blocks all access.
     */
    public BlockFilterImpl() {
        this.bareContactStripper = null;
    }

    /**
     * @param contactClassesHack - if we have a bare contact hack requested.
     */
    public BlockFilterImpl(List<String> contactClassesHack) {
        this.bareContactStripper = new BareContactStripper(contactClassesHack.toArray(new String[0]));
    }

    /*
     * Removes the XML content, or the relevant parts.
     */
    @Override
    public Element filter(Element orig) {
        // Works on a clone so the caller's document is left untouched.
        Element copy = (Element)orig.clone();
        for (Iterator<?> it = copy.getContent().iterator(); it.hasNext();) {
            Object child = it.next();
            // Without a stripper every child is removed. With one, only tuples it retains survive,
            // already reduced in place to their bare contact.
            if (bareContactStripper == null || !(child instanceof Element)
                    || !bareContactStripper.retainContact((Element) child)) {
                it.remove(); // Block completely, but for the bare contacts of the tuples
            }
        }
        return copy;
    }
    
    @Override
    public String toString() {
        return "BLOCK";
    }
}
