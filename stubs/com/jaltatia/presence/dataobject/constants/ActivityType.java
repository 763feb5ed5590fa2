/*
 * Stand-in for the maker's presence server constant ActivityType, which no registry serves: a presence activity, as
 * the server aggregates a presentity's tuples into one. Each is a PIDF activity element of the RPID (r) or
 * availability (avav) namespace; they are declared from the one that wins aggregation to the one that loses it.
 */
package com.jaltatia.presence.dataobject.constants;

public enum ActivityType {
    RPID_ON_THE_PHONE("on-the-phone", true), RPID_BUSY("busy", true), AVAV_UNAVAILABLE("unavailable", false),
    AVAV_AVAILABLE("available", false), RPID_AWAY("away", true), RPID_VACATION("vacation", true),
    AVAV_OFFLINE("offline", false), AVAV_UNKNOWN("unknown", false);

    private final String elementName;
    private final boolean rpid;

    ActivityType(String elementName, boolean rpid) {
        this.elementName = elementName;
        this.rpid = rpid;
    }

    public String getElementName() {
        return elementName;
    }

    public boolean isRpid() {
        return rpid;
    }

    /** The type of an activity element name, AVAV_UNKNOWN for another. */
    public static ActivityType fromElementName(String name) {
        for (ActivityType type : values()) {
            if (type.elementName.equals(name)) {
                return type;
            }
        }
        return AVAV_UNKNOWN;
    }
}
