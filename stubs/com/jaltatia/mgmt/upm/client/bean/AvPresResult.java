/*
 * Stand-in for the UPM client's result of one presence ACL rule request (com.jaltatia.mgmt.upm.client.bean),
 * which no registry serves: success, or failure with its errors.
 */
package com.jaltatia.mgmt.upm.client.bean;

import com.jaltatia.coreservice.um.domain.exceptions.UPMErrorDetails;

import java.util.Collection;
import java.util.Collections;

public class AvPresResult {

    private final Collection<UPMErrorDetails> errors;

    /** @param errors the errors; none for success */
    public AvPresResult(Collection<UPMErrorDetails> errors) {
        this.errors = errors == null ? Collections.<UPMErrorDetails>emptyList() : errors;
    }

    public boolean getResult() {
        return errors.isEmpty();
    }

    public Collection<UPMErrorDetails> getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return getResult() ? "OK" : errors.toString();
    }
}
