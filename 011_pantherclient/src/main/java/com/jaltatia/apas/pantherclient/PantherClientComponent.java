/*
 * Registers a component that keeps no state: startup and shutdown do nothing, and getStatus
 * returns null.
 */
package com.jaltatia.apas.pantherclient;

import com.jaltatia.apas.fw.api.component.Component;
import com.jaltatia.apas.fw.api.status.ComponentStatus;
import com.google.inject.Singleton;

@Singleton
public class PantherClientComponent implements Component {

    @Override
    public void startup() {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public ComponentStatus getStatus() {
        return null;
    }
}
