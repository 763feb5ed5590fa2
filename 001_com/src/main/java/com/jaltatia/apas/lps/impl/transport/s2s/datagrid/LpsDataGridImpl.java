package com.jaltatia.apas.lps.impl.transport.s2s.datagrid;

import com.jaltatia.apas.lps.api.User;
import com.jaltatia.apas.lps.impl.LpsProperties;
import com.jaltatia.presence.datagrid.PresenceDataGridImpl;
import com.jaltatia.presence.dataobject.constants.HandleSubType;
import com.jaltatia.presence.dataobject.space.DomainEntry;
import com.jaltatia.presence.dataobject.space.HandleEntry;
import com.jaltatia.presence.dataobject.space.UserEntry;
import com.gigaspaces.lrmi.TemporaryLRMIExtension;
import com.google.common.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.openspaces.core.GigaSpace;
import org.openspaces.core.GigaSpaceConfigurer;
import org.openspaces.core.space.UrlSpaceConfigurer;
import org.openspaces.events.SpaceDataEventListener;

/**
 * This class is responsible creating and maintaining PS cloud.
 */
public final class LpsDataGridImpl extends PresenceDataGridImpl implements LeaseListener {

    /**
     * Property key whose value, when it parses as true, makes stop() also shut down LRMI
     * resources.
     */
    private static final String PS_DATAGRID_FORCE_CLEANUP = "ps.datagrid.force.cleanup";
    private static final Logger LOG = Logger.getLogger(LpsDataGridImpl.class);
    /**
     * JVM-wide property that LRMI uses for its local bind port; getInstance writes it only when it
     * is blank, so a value already set on the JVM wins.
     */
    private static final String GS_LRMI_PORT_BIND_PROPERTY = "com.gs.transport_protocol.lrmi.bind-port";
    private static final String GS_LRMI_FILTER_FACTORY_PROPERTY = "com.gs.lrmi.filter.factory";
    private static final String GS_LRMI_FILTER_SECURITY_PROTOCOL = "com.gs.lrmi.filter.security.protocol";

    /**
     * Singleton guarded by the synchronized getInstance and stop; it is null until the first
     * getInstance and again after stop.
     */
    private static LpsDataGridImpl INSTANCE = null;
    /**
     * Not final because notify replaces it with a fresh proxy, and every lookup reads it through
     * getGigaSpace.
     */
    private GigaSpace gigaSpace;
    /**
     * Kept so that notify can rebuild the connection from the same settings.
     */
    private final LpsProperties lpsProps;

    // The URL of the remote space to connect to.
    private static String spaceURL;

    /**
     * Overwritten by every connectToSpace call, including reconnects from notify, so stop closes
     * whichever configurer was built last.
     */
    private static UrlSpaceConfigurer spaceConfigurer;

    /**
     * Reassigned when a new instance is created and left unchanged by stop, which reads it after
     * clearing the other static state.
     */
    private static boolean isForceCleanupGSResources;

    /**
     * This event bus is used to post lease renewal events.
     */
    private final EventBus leaseRenewalEventBus = new EventBus();


    /**
     * Constructor.
     */
    private LpsDataGridImpl(LpsProperties lpsProps, GigaSpace gigaSpace) {

        // The superclass receives the initial proxy.
        super(gigaSpace);

        this.gigaSpace = gigaSpace;
        this.lpsProps = lpsProps;

    }

    /**
     * @return GigaSpace object
     */
    public GigaSpace getGigaSpace() {
        // Returns the current proxy, which notify may have replaced since construction.
        return gigaSpace;
    }

    /**
     * Gets instance of the data grid.
     *
     * @return data grid instance
     */
    public static synchronized LpsDataGridImpl getInstance(LpsProperties lpsProps) {

        // lazy instantiate
        if (INSTANCE == null) {

            // Set before connecting, so the connection is created with either the existing value
            // or the default range 7000-7199.
            String systemLrmiPort = System.getProperty(GS_LRMI_PORT_BIND_PROPERTY);
            if (StringUtils.isBlank(systemLrmiPort)) {
                String lrmiPortRange = lpsProps.getStringProperty("ps.datagrid.lrmi.port", "7000-7199");
                System.setProperty(GS_LRMI_PORT_BIND_PROPERTY, lrmiPortRange);
            }

            // As side effects, connectToSpace also fills the static spaceConfigurer and spaceURL
            // that the log line below prints.
            GigaSpace space = connectToSpace(lpsProps);

            String propForceCleanupGSResources = lpsProps.getStringProperty(PS_DATAGRID_FORCE_CLEANUP);
            // Missing or blank gives false; otherwise Boolean.valueOf is true only for "true" in
            // any case, so "yes" gives false.
            isForceCleanupGSResources = StringUtils.isBlank(propForceCleanupGSResources) ? 
                    false : Boolean.valueOf(propForceCleanupGSResources).booleanValue();

            LOG.info("getInstance() new instance spaceUrl=" 
                    + spaceURL + ", spaceConfigurer=" + spaceConfigurer 
                    + ", space=" + space + ", instance=" + INSTANCE 
                    + ", isForceCleanupGSResources=" + isForceCleanupGSResources);

            // The constructor is private, so this is the only place an instance is created.
            INSTANCE = new LpsDataGridImpl(lpsProps, space);
        }

        return INSTANCE;
    }

    private static GigaSpace connectToSpace(LpsProperties lpsProps) {

        spaceConfigurer = getSpaceConfigurer(lpsProps);
        return new GigaSpaceConfigurer(spaceConfigurer).gigaSpace();
    }

    private static UrlSpaceConfigurer getSpaceConfigurer(LpsProperties lpsProps) {

        String locators = getLocators(lpsProps);

        String strLocator = "jini://*/*/presence?locators=" + locators + "&schema=default";
        spaceURL = strLocator;

        LOG.info("getSpaceConfigurer() connecting with space URL " 
                + spaceURL + ", local notification port " + System.getProperty(GS_LRMI_PORT_BIND_PROPERTY));

        // Enabling this writes the SSL filter factory and protocol as system properties, which
        // apply to the whole JVM rather than to this connection alone.
        boolean useSecureDataGrid = lpsProps.getBooleanProperty("ps.datagrid.secureAccessOn", false);

        if (useSecureDataGrid) {
            String sslFilterFactory = lpsProps.getStringProperty("ps.datagrid.SSLFilterFactory", "com.gigaspaces.lrmi.nio.filters.SSLFilterFactory");
            System.setProperty(GS_LRMI_FILTER_FACTORY_PROPERTY, sslFilterFactory);

            String sslFilterProtocol = lpsProps.getStringProperty("ps.datagrid.security.protocol", "TLSv1.1");
            System.setProperty(GS_LRMI_FILTER_SECURITY_PROTOCOL, sslFilterProtocol);

            LOG.info("getSpaceConfigurer() SSL setup: " + GS_LRMI_FILTER_FACTORY_PROPERTY 
                    + "=" + System.getProperty(GS_LRMI_FILTER_FACTORY_PROPERTY)
                    + ", " + GS_LRMI_FILTER_SECURITY_PROTOCOL 
                    + "=" + System.getProperty(GS_LRMI_FILTER_SECURITY_PROTOCOL));

            String userName = lpsProps.getStringRequiredProperty("ps.datagrid.userName");
            String password = lpsProps.getStringRequiredProperty("ps.datagrid.password");

            LOG.info("getSpaceConfigurer() connecting to secure datagrid with user " + userName);

            // Only the user name is logged; the password goes only to userDetails.
            return new UrlSpaceConfigurer(strLocator).userDetails(userName, password);
        }

        // Without secure access, no credentials are attached.
        return new UrlSpaceConfigurer(strLocator);
    }

    private static String getLocators(LpsProperties lpsProps) {

        String lusIp1 = convertIpV4ToIpV6Address(lpsProps.getStringProperty("ps.datagrid.lus1.ip"));
        // lus1 is mandatory: a blank value throws here, which aborts getInstance before INSTANCE
        // is assigned.
        if (StringUtils.isBlank(lusIp1)) {
            throw new IllegalArgumentException("property ps.datagrid.lus1.ip cannot be empty");
        }

        // lus2 is optional; when it is blank, the second locator is left out below.
        String lusIp2 = convertIpV4ToIpV6Address(lpsProps.getStringProperty("ps.datagrid.lus2.ip"));

        int tmpPort = lpsProps.getIntegerProperty("ps.datagrid.lus1.port");
        // A port read as 0 maps to 7000.
        int lusPort1 = tmpPort == 0 ? 7000 : tmpPort;

        tmpPort = lpsProps.getIntegerProperty("ps.datagrid.lus2.port");
        int lusPort2 = tmpPort == 0 ? 7000 : tmpPort;

        // Example: lus1 "lus-a" with port 0 and lus2 "lus-b" with port 7101 give
        // "lus-a:7000,lus-b:7101"; with lus2 blank the result is "lus-a:7000".
        return StringUtils.isBlank(lusIp2) ? lusIp1 + ":" + lusPort1 : lusIp1 + ":" + lusPort1 + "," + lusIp2 + ":" + lusPort2;
    }

    /**
     * A dotted IPv4 literal is wrapped as a bracketed IPv4-mapped IPv6 address, "a.b.c.d" becoming
     * "[::ffff:a.b.c.d]"; host names, other strings, blank and null values pass through unchanged.
     */
    private static String convertIpV4ToIpV6Address(String address) {
        
        if (StringUtils.isNotBlank(address) && isIpV4Address(address)) {
            return "[::ffff:" + address + "]";
        }
        
        return address;
    }
    
    private static boolean isIpV4Address(String address) {
        
        // Each of the four octets matches 0 to 255, leading zeros allowed, as in "010". matches()
        // needs the whole string, so "a.b.c.d:7000" does not count as IPv4 and is not wrapped.
        final String ipv4PatternStr = "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
        
        Pattern ipv4Pattern = Pattern.compile(ipv4PatternStr, Pattern.CASE_INSENSITIVE);
        
        Matcher matcher = ipv4Pattern.matcher(address);
        
        return matcher.matches();
    }


    /**
     * {@inheritDoc}
     */
    public HandleEntry getHandleEntryTemplate(final String xmppHandleUri) {

        HandleEntry template = new HandleEntry();
        // The full URI is stored first, so every fallback return yields a template matching the
        // whole string with no domain id.
        template.setHandle(xmppHandleUri);

        // Any count other than two parts falls back: no "@" gives one part, "a@b@c" gives three,
        // and "user@" gives one because split drops trailing empty strings.
        String[] uriParts = xmppHandleUri.split("@");
        if (uriParts.length != 2) {
            LOG.warn("getHandleEntryTemplate() : not in URI format, using default name" + xmppHandleUri);
            return template;
        }

        String user = uriParts[0];
        String domainName = uriParts[1];

        try {
            DomainEntry domainTemplate = new DomainEntry();
            domainTemplate.setDomainName(domainName);
            // Turns the domain name into a domain id; an unknown domain returns the fallback
            // template.
            DomainEntry domainEntry = getGigaSpace().read(domainTemplate);
            if (domainEntry == null) {
                return template;
            }

            template.setHandle(user);
            template.setDomainId(domainEntry.getDomainId());

            return template;
        } catch (Exception e) {
            LOG.warn("getHandleEntryTemplate() : failed for " + xmppHandleUri, e);
            return template;
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getUuid(final String presentityUri) {

        // presentity is given as a string id like "sip:user@domain"
        String[] parts = presentityUri.split(":");
        // Takes the text after the first colon: "sip:u@d" gives "u@d", input without a colon is
        // used whole, and "sip:u@d:5060" also gives "u@d".
        String presentity = parts.length<2 ? presentityUri : parts[1];
        
        return getUuidByPresenceHandle(presentity);
    }

    /**
     * {@inheritDoc}
     */
    public String getUuidByPresenceHandle(final String presenceHandle) {

        // presenceHandle is given as a string handle like user@domain

        String[] uriParts = presenceHandle.split("@");
        if (uriParts.length != 2) {
            LOG.warn("getUuidByPresenceHandle() : failed, invalid presentityUri " + presenceHandle);
            // Every failure path in this method returns the input handle, so callers get either a
            // user id or their own string back.
            return presenceHandle;
        }

        String handleName = uriParts[0];
        String domainName = uriParts[1];

        try {
            DomainEntry domainTemplate = new DomainEntry();
            domainTemplate.setDomainName(domainName);
            DomainEntry domainEntry = getGigaSpace().read(domainTemplate);
            if (domainEntry == null) {
                return presenceHandle;
            }

            HandleEntry template = new HandleEntry();
            template.setHandle(handleName);
            template.setDomainId(domainEntry.getDomainId());
            // Restricts the match to the JALTATIA_XMPP sub-type, so handles of other sub-types
            // with the same name and domain are ignored.
            template.setHandleSubType(HandleSubType.JALTATIA_XMPP);
            HandleEntry handle = getGigaSpace().read(template);
            return ((handle != null) ? handle.getUserId() : presenceHandle);

        } catch (Exception e) {
            LOG.warn("getUuidByPresenceHandle() : failed for " + presenceHandle, e);
            return presenceHandle;
        }

    }

    /**
     * {@inheritDoc}
     */
    public String getPresenceHandle(final String uuid) {

        // Returns null when the uuid has no XMPP handle.
        return getHandleURI(uuid, HandleSubType.JALTATIA_XMPP);
    }

    /**
     * {@inheritDoc}
     */
    public String getHandleURI(String uuid, HandleSubType handleSubType) {

        HandleEntry template = new HandleEntry();
        template.setUserId(uuid);
        template.setHandleSubType(handleSubType);

        // An exception from either read or from building the string is caught and leads to the
        // null return.
        try {
            HandleEntry handleEntry = getGigaSpace().read(template);
            if (handleEntry != null) {
                DomainEntry domainTemplate = new DomainEntry();
                domainTemplate.setDomainId(handleEntry.getDomainId());
                DomainEntry domain = getGigaSpace().read(domainTemplate);

                return new StringBuilder(handleEntry.getHandle()).append("@").append(domain.getDomainName()).toString();
            }
        } catch (Exception e) {
            LOG.warn("getHandleURI() : failed for " + uuid, e);
        }

        // Reached both when no handle entry exists and after a caught exception.
        LOG.warn("getHandleURI() done " + uuid + " does not have presenceHandle defined. use uuid instead");

        return null;
    }

    /**
     * Returns the login name, or the uuid itself when no user entry exists or the read fails.
     */
    public String getUserLoginName(final String uuid) {

        UserEntry template = new UserEntry();
        template.setUserId(uuid);

        try {
            UserEntry user = getGigaSpace().read(template);
            if (user != null) {
                return user.getLoginName();
            } else {
                LOG.warn("getUserLoginName() done " + uuid + " does not exist, use uuid instead");
            }
        } catch (Exception e) {
            LOG.warn("getUserLoginName() : failed for " + uuid, e);
        }

        return uuid;
    }

    /**
     * A read failure here is thrown as IllegalStateException rather than logged, and no match
     * returns null.
     */
    public String getUuid(User user) {

        String result = null;
        UserEntry template = new UserEntry();
        template.setLoginName(user.getName());

        try {
            UserEntry entry = getGigaSpace().read(template);
            if (entry != null) {
                result = entry.getUserId();
            }
        } catch (Exception e) {
            throw new IllegalStateException("getUuid() failed for user" + user, e);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("getUuid() " + user + " -> " + result);
        }

        return result;
    }

    /**
     * No match returns the login name unchanged, while a read failure throws
     * IllegalStateException.
     */
    public String getUuidByLoginName(String loginName) {

        String result = null;
        UserEntry template = new UserEntry();
        template.setLoginName(loginName);

        try {
            UserEntry entry = getGigaSpace().read(template);
            if (entry != null) {
                result = entry.getUserId();
            } else {
                result = loginName;
            }
        } catch (Exception e) {
            throw new IllegalStateException("getUuidByLoginName() failed for user" + loginName, e);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("getUuidByLoginName() " + loginName + " -> " + result);
        }

        return result;
    }

    /**
     * Resolves login name to uuid to XMPP handle; the result is null if either step finds nothing,
     * and a failed uuid read propagates.
     */
    public String getPresenceHandle(User user) {

        String uuid = getUuid(user);
        String result = uuid == null ? null : getPresenceHandle(uuid);
        if (LOG.isDebugEnabled()) {
            LOG.debug("getPresenceHandle() " + user + " -> " + result);
        }

        return result;
    }

    @Override
    public void notify(LeaseRenewalEvent event) {
        LOG.info("notify() lease renewal event, notify listeners " + event.getExpiration() + " " + event.getLease() + " total listeners ");

        // Reconnect to the space before notifying the listeners
        try {
            gigaSpace = connectToSpace(lpsProps);
            // Posts only when the reconnect succeeds; if it throws, the event is logged and no
            // listener sees it.
            leaseRenewalEventBus.post(event);
        } catch (Exception e) {
            LOG.warn("notify() failed to connect to space " + e);
        }
    }

    /**
     * Register the given listener.
     * @param listener
     */
    public void register(final SpaceDataEventListener<?> listener) {

        // A null listener is logged and ignored, since Guava's register rejects null.
        if (listener != null) {
            leaseRenewalEventBus.register(listener);
        } else {

            LOG.error("register() invalid listener");
        }
    }

    /**
     * Unregister the given listener.
     * @param listener
     */
    public void unregister(final SpaceDataEventListener<?> listener) {
        // Unlike register, this does not screen out null.
        leaseRenewalEventBus.unregister(listener);
    }


    /**
     * Synchronized on the class like getInstance, so the two cannot interleave; afterwards
     * getInstance rereads the properties and connects again.
     */
    public static synchronized void stop() {

        if (spaceConfigurer != null) {
            spaceConfigurer.close();
        }

        // Cleared even when the configurer was already null, so a second call only logs and
        // repeats the optional LRMI shutdown.
        spaceConfigurer = null;
        spaceURL = null;
        INSTANCE = null;

        if (LOG.isDebugEnabled()) { 
            LOG.debug("LpsDataGridImpl stop() current LRMI details: " 
                    + TemporaryLRMIExtension.getMonitoringDetails() );
            LOG.debug("LpsDataGridImpl stop() isForceCleanupGSResources=" + isForceCleanupGSResources);
        }        
        // The flag comes from the last getInstance call and is not reset here.
        if (isForceCleanupGSResources) {
            TemporaryLRMIExtension.shutdown();
        }

        LOG.info("LpsDataGridImpl stop() done");

    }
}
