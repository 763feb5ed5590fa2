package com.jaltatia.apas.pantherclient;

import com.jaltatia.apas.exceptions.InvalidConfigurationException;
import com.jaltatia.apas.fw.api.configmanager.Configurable;
import com.jaltatia.apas.introspect.JDOMParser;
import com.jaltatia.apas.util.NullSafe;
import com.jaltatia.apas.util.SimpleClone;

import java.util.Arrays;

import org.jdom.Element;

/**
 *
 * Config data class that holds config properties for the Panther client.
 *
 */
public class PantherClientConfig extends SimpleClone<PantherClientConfig> implements Configurable {

    private static final String DEFAULT_HOST = "localhost";
    /**
     * wsPort is used for web URLs, namingPort for the JNDI lookup in PantherUPMClient.init.
     */
    private static final int DEFAULT_WS_PORT = 443;
    private static final int DEFAULT_NAMIG_PORT = 1399;
    private String host = DEFAULT_HOST;
    private int wsPort = DEFAULT_WS_PORT;
    private int namingPort = DEFAULT_NAMIG_PORT;
    /**
     * Secure by default, so getFullUrl builds https URLs unless this is switched off.
     */
    private boolean isSecure = true;
    private String login;
    private String password;


    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * @param host the host to set
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * @return the wsPort
     */
    public int getWsPort() {
        return wsPort;
    }

    /**
     * @param wsPort the wsPort to set
     */
    public void setWsPort(int wsPort) {
        this.wsPort = wsPort;
    }

    /**
     * @return the namingPort
     */
    public int getNamingPort() {
        return namingPort;
    }

    /**
     * @param namingPort the namingPort to set
     */
    public void setNamingPort(int namingPort) {
        this.namingPort = namingPort;
    }

    /**
     * @return the isSecure
     */
    public boolean isSecure() {
        return isSecure;
    }

    /**
     * @param isSecure the isSecure to set
     */
    public void setSecure(boolean isSecure) {
        this.isSecure = isSecure;
    }

    /**
     * @return the login
     */
    public String getLogin() {
        return login;
    }

    /**
     * @param login the login to set
     */
    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Gets the full url
     * @param urlSuffix the url suffix, which should start with a /
     * @return the url using the protocol, host, port and suffix passed in.
     */
    public String getFullUrl(String urlSuffix) {
        String protocol = isSecure() ? "https" : "http";
        return protocol + "://" + getHost() + ":" + getWsPort() + urlSuffix;
    }

    @Override
    public int hashCode() {
       // Uses the same six fields as equals, so equal configs always hash alike. The int and
       // boolean fields are autoboxed.
       return Arrays.hashCode(new Object[] { host, wsPort, namingPort, isSecure, login, password });
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        // The instanceof check alone already rejects null. Subclass instances are accepted.
        if(obj == null || !(obj instanceof PantherClientConfig)) {
            return false;
        }
        PantherClientConfig other = (PantherClientConfig) obj;

        return NullSafe.equals(other.host, host) &&
               other.wsPort == wsPort &&
               other.namingPort == namingPort &&
               other.isSecure == isSecure &&
               NullSafe.equals(other.login, login) &&
               NullSafe.equals(other.password, password);
    }

    @Override
    public void setConfig(Element element) throws InvalidConfigurationException {
        try {
            // JDOMParser fills this object's fields from the element. Any failure is wrapped so
            // callers only see InvalidConfigurationException.
            new JDOMParser().parse(this, element);
        }
        catch(Exception ex) {
            throw new InvalidConfigurationException("Failed to parse System Manager configuration", ex);
        }
    }

    @Override
    public PantherClientConfig clone() {
        // Narrows the return type so callers need no cast.
        return super.clone();
    }

}
