/*
 * Stand-in for the maker's presence server constant RetentionType, which no registry serves: whether a published
 * tuple outlives the next publication (RETAIN) or removes the tuple retained under its id (REMOVE); the PIDF
 * attribute avav:retention.
 */
package com.jaltatia.presence.dataobject.constants;

public enum RetentionType {
    RETAIN, REMOVE;

    /** The type of a retention attribute value ("retain", "remove"), null for none or another. */
    public static RetentionType fromValue(String value) {
        for (RetentionType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
