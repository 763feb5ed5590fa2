/*
 * Stand-in for GigaSpaces' GigaSpaceConfigurer: gives the GigaSpace of a configured space URL.
 */
package org.openspaces.core;

import org.openspaces.core.space.UrlSpaceConfigurer;

public class GigaSpaceConfigurer {
    private final UrlSpaceConfigurer spaceConfigurer;

    public GigaSpaceConfigurer(UrlSpaceConfigurer spaceConfigurer) {
        this.spaceConfigurer = spaceConfigurer;
    }

    public GigaSpace gigaSpace() {
        return spaceConfigurer.space();
    }
}
