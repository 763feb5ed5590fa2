/*
 * Stand-in for the UPM handle subtype enumeration (com.jaltatia.coreservice.persistence.comm), which no registry
 * serves: a row of cshandlesubtypeenum.
 */
package com.jaltatia.coreservice.persistence.comm;

public class CsHandleSubTypeEnum {

    private final long id;
    private final String name;

    public CsHandleSubTypeEnum(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return id + ":" + name;
    }
}
