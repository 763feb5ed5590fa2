package com.jaltatia.apas.replica;

import com.jaltatia.apas.exceptions.InvalidConfigurationException;
import com.jaltatia.apas.fw.api.configmanager.Configurable;
import com.jaltatia.apas.introspect.JDOMParser;
import com.jaltatia.apas.logging.util.LogUtils;
import com.jaltatia.apas.replica.rmi.RemoteReplica;
import com.jaltatia.apas.util.NullSafe;
import com.jaltatia.apas.util.SimpleClone;

import java.util.Arrays;

import org.jdom.Element;

/**
 * Replication settings, filled from the XML element by JDOMParser. Equality and hash cover all
 * four fields, so two configs with the same settings compare equal.
 */
public class ReplicatorConfig extends SimpleClone<ReplicatorConfig> implements Configurable {

    private String regHost = null;    // hostname/IP of the Presence Server hosting the Registry service
    private int exportPort = 0;   // port where the RMI service from "this" Presence Server's Replicator component will be exported
    /**
     * Fields missing from the configuration keep these defaults: regPort
     * RemoteReplica.DEFAULT_REG_PORT, regHost null, exportPort 0, ssl off.
     */
    private int regPort =RemoteReplica.DEFAULT_REG_PORT;  // port where the RMI Registry service from the Presence Server will be available (used to create Registry "locator" object)
    private boolean sslOn = false;

    public boolean isSslOn() {
        return sslOn;
    }

    public void setSslOn(boolean sslOn) {
        this.sslOn = sslOn;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals; add any new field to both.
        return Arrays.hashCode(new Object[]{regHost, exportPort, regPort, sslOn});
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || !(obj instanceof ReplicatorConfig)) {
            return false;
        }

        ReplicatorConfig other = (ReplicatorConfig) obj;
        // regHost stays null until configured, so it is compared through NullSafe rather than
        // String.equals.
        return NullSafe.equals(other.regHost, regHost)
                && other.regPort == regPort
                && other.exportPort == exportPort
                && other.sslOn == sslOn;
    }

    @Override
    public String toString() {
        return "{Replication Config: " + LogUtils.paramsToString(new Object[]{
                "exportPort", exportPort,
                "regPort", regPort,
                "regHost", regHost,
                "ssl", sslOn
        }) + "}";
    }

    @Override
    public void setConfig(Element configuration) throws InvalidConfigurationException {
        try {
            JDOMParser parser = new JDOMParser();
            parser.parse(this, configuration);
        } catch (Exception ex) {
            // Every parse failure, runtime ones included, is rethrown as
            // InvalidConfigurationException with the cause kept.
            throw new InvalidConfigurationException("Failed to parse System Manager configuration", ex);
        }
    }

    /**
     * @return the regHost
     */
    public String getRegHost() {
        return regHost;
    }

    /**
     * @param regHost the regHost to set
     */
    public void setRegHost(String regHost) {
        this.regHost = regHost;
    }

    /**
     * @return the exportPort
     */
    public int getExportPort() {
        return exportPort;
    }

    /**
     * @param exportPort the exportPort to set
     */
    public void setExportPort(int exportPort) {
        this.exportPort = exportPort;
    }

    /**
     * @return the regPort
     */
    public int getRegPort() {
        return regPort;
    }

    /**
     * @param regPort the regPort to set
     */
    public void setRegPort(int regPort) {
        this.regPort = regPort;
    }
}
