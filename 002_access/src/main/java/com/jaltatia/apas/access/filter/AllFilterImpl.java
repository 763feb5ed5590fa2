/*
 * Grants full access: filter returns the given element itself, uncopied, and toString reports ALL.
 */
package com.jaltatia.apas.access.filter;

import org.jdom.Element;

/**
 * Implementation that allows everything.
 *
 */
class AllFilterImpl implements AccessFilter {
    @Override
    public Element filter(Element orig) {
        return orig;
    }
    @Override
    public String toString() {
        return "ALL";
    }
}
