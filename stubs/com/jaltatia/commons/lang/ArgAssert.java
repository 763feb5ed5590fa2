/*
 * Stand-in for the maker's commons library (com.jaltatia.commons.lang), which no registry serves:
 * argument checks that throw IllegalArgumentException naming the argument.
 */
package com.jaltatia.commons.lang;

public final class ArgAssert {

    private ArgAssert() {
    }

    public static void assertNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static void assertNotBlank(String value, String name) {
        if (value == null || value.trim().length() == 0) {
            throw new IllegalArgumentException(name + " must not be blank");
        }
    }
}
