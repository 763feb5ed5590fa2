/*
 * Stand-in for the PIDF binding class of <presence> (urn:ietf:params:xml:ns:pidf), which no registry serves: the
 * entity, its tuples and the other elements (such as a data-model Person).
 */
package ietf.params.xml.ns.pidf;

import java.util.ArrayList;
import java.util.List;

public class Presence {
    private String entity;
    private final List<Tuple> tuple = new ArrayList<>();
    private final List<Object> any = new ArrayList<>();

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public List<Tuple> getTuple() {
        return tuple;
    }

    public List<Object> getAny() {
        return any;
    }
}
