/*
 * Stand-in for GigaSpaces' com.j_spaces.core.client.UpdateModifiers: how GigaSpace.write treats an entry whose id
 * is already in the space (see the in-JVM GigaSpace stand-in).
 */
package com.j_spaces.core.client;

public final class UpdateModifiers {
    public static final int UPDATE_OR_WRITE = 0;
    /** Updates only the non-null fields of an entry that must be in the space. */
    public static final int PARTIAL_UPDATE = 2;

    private UpdateModifiers() {
    }
}
