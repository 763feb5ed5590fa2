/*
 * Stand-in for the maker's logging library (com.jaltatia.common.logging), which no registry serves.
 * An event message: its code, then its parameters, as one log line.
 */
package com.jaltatia.common.logging.helper;

import java.util.Arrays;

public class EventMsg {

    private final EventCode code;
    private final Object[] params;

    public EventMsg(EventCode code) {
        this(code, new Object[0]);
    }

    public EventMsg(EventCode code, Object... params) {
        this.code = code;
        this.params = params == null ? new Object[0] : params;
    }

    @Override
    public String toString() {
        return params.length == 0 ? code.toString() : code + " " + Arrays.toString(params);
    }
}
