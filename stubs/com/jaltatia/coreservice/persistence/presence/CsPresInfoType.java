/*
 * Stand-in for the UPM presence information type bean (com.jaltatia.coreservice.persistence.presence), which no
 * registry serves: a row of cspresinfotype (label and filter).
 */
package com.jaltatia.coreservice.persistence.presence;

import com.jaltatia.coreservice.persistence.CsPersistent;

public class CsPresInfoType extends CsPersistent {

    private String label;
    private String filter;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        updated();
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
        updated();
    }
}
