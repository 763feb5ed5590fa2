/*
 * Stand-in for GigaSpaces' UrlSpaceConfigurer, which no registry serves. "/./name" starts (or joins) an embedded
 * space of that name in this JVM, as the presence server does; any other URL, such as the LPS's jini URL ending in
 * "/presence?locators=...", finds the running space by the name at the end of its path (locators and the other
 * parameters are not needed in one JVM) and fails when there is none.
 */
package org.openspaces.core.space;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.openspaces.core.GigaSpace;

public class UrlSpaceConfigurer {
    private static final Map<String, GigaSpace> EMBEDDED = new ConcurrentHashMap<>();

    private final String url;
    private String credentials;
    private GigaSpace space;

    public UrlSpaceConfigurer(String url) {
        this.url = url;
    }

    public UrlSpaceConfigurer userDetails(String userName, String password) {
        this.credentials = userName + ":" + password;
        return this;
    }

    /** The space of the URL (the real one hands out its IJSpace). */
    public synchronized GigaSpace space() {
        if (space == null) {
            // Any query is dropped, so parameters in an embedded URL have no effect in this stub,
            // unlike the real class, which applies them.
            String name = url.replaceFirst("\\?.*", "").replaceFirst(".*/", "");
            if (isEmbedded()) {
                space = EMBEDDED.computeIfAbsent(name, n -> new GigaSpace(n, credentials));
            } else {
                GigaSpace found = EMBEDDED.get(name);
                if (found == null) {
                    throw new IllegalStateException("CannotFindSpace: no space " + name + " for " + url);
                }
                if (!found.accepts(credentials)) {
                    throw new SecurityException("space " + name + " refuses the user details given");
                }
                space = found;
            }
        }
        return space;
    }

    /** Shuts an embedded space down; a proxy of a remote one is just let go. */
    public synchronized void close() {
        if (space != null && isEmbedded()) {
            EMBEDDED.remove(space.getName(), space);
            space.close();
        }
        space = null;
    }

    private boolean isEmbedded() {
        return url.startsWith("/./");
    }

    @Override
    public String toString() {
        return "UrlSpaceConfigurer[" + url + "]";
    }
}
