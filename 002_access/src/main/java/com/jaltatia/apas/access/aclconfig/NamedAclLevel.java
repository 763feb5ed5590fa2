package com.jaltatia.apas.access.aclconfig;

import com.jaltatia.apas.access.level.AccessLevel;

/**
 * An access level under the label of its info type (or of the rule kind). Named levels are equal when their
 * labels are, so that a level can be looked up by its label alone.
 */
public class NamedAclLevel {

    private final String label;
    private final AccessLevel level;

    public NamedAclLevel(String label, AccessLevel level) {
        this.label = label;
        this.level = level;
    }

    public String getLabel() {
        return label;
    }

    public AccessLevel getLevel() {
        return level;
    }

    /**
     * Only the label counts. Two named levels with the same label but different levels are equal,
     * so a map keeps one per label. A null label throws here and in hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof NamedAclLevel && label.equals(((NamedAclLevel) obj).label);
    }

    @Override
    public int hashCode() {
        return label.hashCode();
    }

    @Override
    public String toString() {
        return label + "=" + level;
    }
}
