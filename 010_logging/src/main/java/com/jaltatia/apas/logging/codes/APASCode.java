package com.jaltatia.apas.logging.codes;

import com.jaltatia.common.logging.helper.EventCode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds the event codes used for presence logging, one static constant per message. The text in
 * each constant's Javadoc is the message pattern, with {0}, {1} and so on as argument positions.
 * Constructing an instance also registers it in a class-wide lookup map, so getAllSupportedCodes
 * and valueOf see every constant once the class is initialised. The class is final, so
 * registration in the constructor never hands out a partially built subclass instance.
 */
public final class APASCode extends EventCode  {

    /**
     * Namespace for all presence logging messages.
     */
    public static final String PRES_NAMESPACE = "com.jaltatia.presence";
    /**
     * This map must stay declared above every constant below. Static fields are initialised in
     * textual order, and each constant's constructor writes into this map. If the declaration
     * moved below the first constant, class initialisation would fail with a NullPointerException
     * at that constructor. The key is the code string alone; the namespace is not part of it.
     */
    private static final Map<String, APASCode> instances = new HashMap<String, APASCode>();
    
    /**
     * Returns a set of the string codes for all APASCode instances that have 
     * been created.
     * @return a set of all codes 
     */
    public static Set<String> getAllSupportedCodes() { 
        // The returned set is a live view of the registry map, not a copy. Codes registered after
        // the call show up in it. Removing an element through the set also removes that code from
        // the map, and valueOf then returns null for it. HashMap views are fail-fast, so iterating
        // while another constructor registers a code can throw ConcurrentModificationException.
        // The iteration order follows HashMap hashing, not declaration order.
        return instances.keySet();
    }
    
    /**
     * Look up a predefined log code.
     * 
     * @param code
     *            the string code
     * @return the predefined log code, or <code>null</code> if not found.
     */
    public static APASCode valueOf(String code) {
        // Calling this static method first triggers class initialisation, so every constant
        // declared in this class is registered before the lookup runs. An unknown code yields
        // null, as documented. A null argument is accepted by HashMap and also yields null, unless
        // an instance was constructed with a null code. The result is typed APASCode, while the
        // constants below are typed EventCode.
        return instances.get(code);
    }
    /**
     * Constructs an <code>APASCode</code> object.
     * 
     * @param code
     *            the string code.
     */
    public APASCode(String code) {
        // Every instance made through this public constructor is placed in PRES_NAMESPACE.
        // Construction outside this class also adds to the shared registry, under the same
        // replace-on-duplicate rule.
        super(code, PRES_NAMESPACE);
        // Registration happens on every construction, so the map holds one entry for each distinct
        // code string. A later instance with an already registered code replaces the earlier
        // entry, and valueOf then returns the later object. Any constant that was assigned the
        // earlier object still holds it, so comparing a constant with a looked-up value by
        // identity can fail for a repeated code.
        instances.put(code, this);
    }
    
    /**
     * Instances built here share the one map and the code-only key with the public constructor. A
     * code given here under another namespace therefore replaces any presence code with the same
     * string, and the reverse is also true.
     */
    private APASCode(String code, String namespace) {
        // The superclass constructor runs before the registry insert below, so the map never holds
        // an instance whose superclass state is unset.
        super(code, namespace);
        // An instance from this constructor keeps its own namespace in the superclass, but the
        // static getNamespace below still reports PRES_NAMESPACE for it.
        instances.put(code, this);
    }

    /**
     * Returns the namespace of this event code enumeration.
     * 
     * @return the namespace of this <code>EventCode</code> enumeration
     */
    public static String getNamespace() {
        // This always returns PRES_NAMESPACE, whatever namespace individual instances were built
        // with. PRES_NAMESPACE is a compile-time constant, so reading the field directly does not
        // initialise the class. Calling this method does initialise it.
        return PRES_NAMESPACE;
    }
    
    /**
     * Jaltatia Presence Framework Component failed to start     
     */    
    public final static EventCode FW_COMPONENT_LAUNCH_FAILED = new APASCode("LPRES01000");
    
    /**
     * Configuration updated - updating architecture reflection
     */    
    public final static EventCode FW_CONFIG_UPDATED_ERROR = new APASCode("OP_FW_001");


    /**
     * Collector now in service
     */    
    public final static EventCode PROVIDER_IN_SERVICE = new APASCode("LPRES02000");

    /**
     * Collector now out of service
     */    
    public final static EventCode PROVIDER_OUT_OF_SERVICE = new APASCode("LPRES02001");

    /**
     * Observation ended
     */    
    public final static EventCode PROVIDER_OBSERVATION_ENDED = new APASCode("LPRES02002");

    /**
     * Collector is shutting down
     */    
    public final static EventCode PROVIDER_SHUT_DOWN = new APASCode("LPRES02003");

    /**
     * All devices re-observed - reason: {0}
     */    
    public final static EventCode OBSERVATION_RESTART = new APASCode("LPRES02004");

    /**
     * OUT_OF_SERVICE state exited
     */    
    public final static EventCode IN_SERVICE_RESTART = new APASCode("LPRES02005");

    /**
     * JTAPI: Connection event delivery thread... interrupted
     */    
    public final static EventCode CONNECTION_THREAD_INTERRUPTED1 = new APASCode("LPRES02006");

    /**
     * JTAPI: Connection event delivery thread... interrupted with javax.jtapi.ProviderUnavailableException
     */    
    public final static EventCode CONNECTION_THREAD_INTERRUPTED2 = new APASCode("LPRES02007");

    /**
     * JTAPI: waitFor: received InterruptedException
     */    
    public final static EventCode WAITFOR_INTERRUPTED = new APASCode("LPRES02008");

    /**
     * JTAPI: ffm returned null class AddressImpl
     */    
    public final static EventCode NULL_JTAPIPEER_CLASS = new APASCode("LPRES02010");

    /**
     * JTAPI: no such address class AddressImpl 
     */    
    public final static EventCode NO_JTAPIPEER_CLASS = new APASCode("LPRES02011");

    /**
     * JTAPI: no peer object for service = {0} code = [{1}]; message = [{2}]; severity = [{3}]; component = [{4}] 
     */    
    public final static EventCode NO_PEER_OBJECT1 = new APASCode("LPRES02013");

    /**
     * JTAPI: no peer object for service = {0} code = 0; message = \'\'; severity = 0; component = 0 
     */    
    public final static EventCode NO_PEER_OBJECT2 = new APASCode("LPRES02014");

    /**
     * JTAPI: cant get peer object for service {0} - {1} 
     */    
    public final static EventCode NO_PEER_OBJECT3 = new APASCode("LPRES02015");

    /**
     * JTAPI: No service array from provider.
     */    
    public final static EventCode NO_SERVICE_ARRAY = new APASCode("LPRES02016");

    /**
     * JTAPI: No service data;
     */    
    public final static EventCode NO_SERVICE = new APASCode("LPRES02017");

    /**
     * JTAPI: No service definition, class={0}, version={1}
     */    
    public final static EventCode SERVICE_NOT_FOUND = new APASCode("LPRES02018");

    /**
     * JTAPI: Service not contacted, class={0}, version={1}
     */    
    public final static EventCode SERVICE_NOT_CONTACTED = new APASCode("LPRES02019");

    /**
     * JTAPI: PlatformException on {0} [{1},{2}]: [{3}; {4};{5}] \'{6}\'
     */    
    public final static EventCode PLATFORM_EXCEPTION = new APASCode("LPRES02020");

    /**
     * JTAPI: caught {0} in Provider observer RUE
     */    
    public final static EventCode PROVIDER_OBSERVER_RUE = new APASCode("LPRES02021");

    /**
     * JTAPI: caught {0} in Provider observer MNSE
     */    
    public final static EventCode PROVIDER_OBSERVER_MNSE = new APASCode("LPRES02022");

    /**
     * JTAPI: abandoning watch(terminal)
     */    
    public final static EventCode ABANDONING_WATCH = new APASCode("LPRES02023");

    /**
     * JTAPI: invalid extension {0}
     */    
    public final static EventCode INVALID_EXTENSION = new APASCode("LPRES02024");

    /**
     * JTAPI: caught {0} in Address observer RUE
     */    
    public final static EventCode ADDRESS_OBSERVER_RUE = new APASCode("LPRES02026");

    /**
     * JTAPI: caught {0} in Address observer MNSE
     */    
    public final static EventCode ADDRESS_OBSERVER_MNSE = new APASCode("LPRES02027");

    /**
     * JTAPI: caught {0} in Call observer RUE
     */    
    public final static EventCode CALL_OBSERVER_RUE = new APASCode("LPRES02028");

    /**
     * JTAPI: caught {0} in Call observer MNSE
     */    
    public final static EventCode CALL_OBSERVER_MNSE = new APASCode("LPRES02029");

    /**
     * JTAPI: connection state: {0}
     */    
    public final static EventCode CONNECTION_STATE_IS = new APASCode("OP_AES030");

    /**
     * JTAPI: caught {0} in TLinkThread.serviceCgsi()
     */    
    public final static EventCode CAUGHT_IN_TLINK_THREAD = new APASCode("OP_AES031");

    /**
     * JTAPI: got: {0}
     */    
    public final static EventCode GOT_A_PEER = new APASCode("OP_AES032");

    /**
     * JTAPI: JTAPI VERSION is [{0}]
     */    
    public final static EventCode JTAPI_VERSION_IS = new APASCode("OP_AES033");

    /**
     * JTAPI: cant get JTAPI version; caught: {0}
     */    
    public final static EventCode CANT_GET_JTAPI_VERSION = new APASCode("OP_AES034");

    /**
     * found {0} service
     */    
    public final static EventCode FOUND_N_SERVICES = new APASCode("OP_AES036");

    /**
     * MNS event for extension {0} indicates that we are observing it
     */    
    public final static EventCode EXTENSION_IS_OBSERVABLE = new APASCode("OP_AES038");

    /**
     * AES connection failure
     */    
    public final static EventCode AES_CONNECTION_FAILURE = new APASCode("LPRES02200");

    /**
     * CM connection failure
     */    
    public final static EventCode CM_CONNECTION_FAILURE = new APASCode("LPRES02201");

    /**
     * Endpoint observation failure. Extension: {0}
     */    
    public final static EventCode ENDPOINT_OBSERVATION_FAILURE = new APASCode("LPRES02202");

    /**
     * Freezing reliable endpoint presence for endpoint
     */    
    public final static EventCode FREEZING_UNRELIABLE_ENDPOINT = new APASCode("LPRES02240");

    /**
     * Missing required system property: {0}
     */    
    public final static EventCode MISSING_TRUST_STORE_VARIABLE = new APASCode("OP_AES303");

    /**
     * Lost {0} events, extension affected: {1}
     */    
    public final static EventCode CALL_EVENTS_LOST = new APASCode("LPRES02400");

    /**
     * Lost {0} events, extension affected: {1}
     */    
    public final static EventCode ADDRESS_EVENTS_LOST = new APASCode("LPRES02401");

    /**
     * DNS resolving for IP SIP Endpoints failed. Reason: {0}
     */    
    public final static EventCode RTC_SUBSCRIPTION_FAILURE = new APASCode("LPRES03000");

    /**
     * Inactive SIP domain: {0}
     */    
    public final static EventCode RTC_SIP_DOMAIN_DOWN = new APASCode("LPRES03001");

    /**
     * SIP Stack initialized and running
     */    
    public final static EventCode RTC_SIP_STACK_INITIALIZED = new APASCode("LPRES03100");

    /**
     * Subscription to extension {0} doesn\'t exist
     */    
    public final static EventCode RTC_NO_SUBSCRIPTION = new APASCode("LPRES03101");

    /**
     * Subscribe for anonymous user ignored
     */    
    public final static EventCode RTC_IGNORED_SUBSCRIBE_REQUEST = new APASCode("LPRES03102");

    /**
     * Unexpected request received
     */    
    public final static EventCode RTC_UNEXPECTED_REQUEST = new APASCode("LPRES03103");

    /**
     * {0}
     */    
    public final static EventCode RTC_ONE_PARAM = new APASCode("LPRES03104");

    /**
     * Invalid content-type of {0}
     */    
    public final static EventCode RTC_INVALID_CONTENT_TYPE = new APASCode("LPRES03200");

    /**
     * Multiple activities with same activity id: {0}, rejecting current packet.
     */    
    public final static EventCode RTC_MULTIPLE_ACTIVITIES = new APASCode("LPRES03300");

    /**
     * Starting RTC Collector
     */    
    public final static EventCode RTC_COLLECTOR_START_UP = new APASCode("LPRES03400");

    /**
     * Initializing UA and subscription config objects
     */    
    public final static EventCode RTC_CONFIG_OBJECT = new APASCode("LPRES03401");

    /**
     * Shutting down RTC Collector
     */    
    public final static EventCode RTC_COLLECTOR_SHUT_DOWN = new APASCode("LPRES03402");

    /**
     * RTC Collector already up
     */    
    public final static EventCode RTC_COLLECTOR_ALREADY_UP = new APASCode("LPRES03403");

    /**
     * RTC Collector already down
     */    
    public final static EventCode RTC_COLLECTOR_ALREADY_DOWN = new APASCode("LPRES03404");

    /**
     * Badly formatted URI {0} sent by AddressMappingService
     */    
    public final static EventCode RTC_BADLY_FORMATTED_URI = new APASCode("LPRES03500");

    /**
     * Unable to parse static routes configuration
     */    
    public final static EventCode RTC_UNABLE_PARSE_STATIC_ROUTES = new APASCode("LPRES03600");

    /**
     * Unable to connect to database
     */    
    public final static EventCode IM_UNABLE_TO_CONNECT_DB = new APASCode("LPRES04000");

    /**
     * Invalid configuration: {0}
     */    
    public final static EventCode IM_INVALID_CONFIG = new APASCode("LPRES04001");

    /**
     * Web container error: {0}
     */    
    public final static EventCode IM_WEB_CONTAINER_ERROR = new APASCode("LPRES04002");

    /**
     * StatusWSThread interrupted status checker interrupted. Calling stop() to stop the thread...
     */    
    public final static EventCode STATUS_WS_STATUS_INTERRUPTED = new APASCode("LPRES04200");

    /**
     * StatusWSThread interrupted status checker, error closing process stream. Calling stop() to stop the thread...
     */    
    public final static EventCode STATUS_WS_ERROR_CLOSING_PROCESS_STREAM = new APASCode("LPRES04201");

    /**
     * StatusWSThread interrupted status checker, PRESENCE_HOME not set. Calling stop() to stop the thread...
     */    
    public final static EventCode STATUS_WS_PRES_HOME_NOT_SET = new APASCode("LPRES04202");

    /**
     * SES component already started
     */    
    public final static EventCode SES_COLLECTOR_STARTED = new APASCode("LPRES05000");

    /**
     * SES Component shut down
     */    
    public final static EventCode SES_COLLECTOR_SHUTDOWN = new APASCode("LPRES05001");

    /**
     * SES \'{0}" message received, processing...
     */    
    public final static EventCode SES_COLLECTOR_PROCESS_PRESENCE = new APASCode("LPRES05002");

    /**
     * SES: Invalid JNDI coordinates. SES will not process any requests
     */    
    public final static EventCode SES_CONFIG_FAILURE = new APASCode("LPRES05003");

    /**
     * SES component not shut down properly
     */    
    public final static EventCode SES_STARTUP_FAILURE_NOT_STOPPED = new APASCode("LPRES05004");

    /**
     * Problem starting SES component. No subscription messages accepted
     */    
    public final static EventCode SES_STARTUP_FAILURE = new APASCode("LPRES05005");

    /**
     * Problem stopping SES component
     */    
    public final static EventCode SES_SHUT_DOWN_FAILURE = new APASCode("LPRES05006");

    /**
     * XMPP Connection interrupted: {0}
     */    
    public final static EventCode SES_SHUT_DOW_FAILURE_EXTERNAL_INTERRUPTION = new APASCode("LPRES05007");

    /**
     * Unable to initialize XMPP connector
     */    
    public final static EventCode SES_LISTENER_INIT_ERROR = new APASCode("LPRES05010");

    /**
     * Unexpected XMPP request type
     */    
    public final static EventCode SES_UNEXPECTED_REQUEST = new APASCode("LPRES05011");

    /**
     * Illegal XMPP subscription request: {0}
     */    
    public final static EventCode SES_INVALID_REQUEST = new APASCode("LPRES05012");

    /**
     * Unable to send subscription response: {0}, activity {1}
     */    
    public final static EventCode SES_RESPONSE_FAILURE = new APASCode("LPRES05013");

    /**
     * Unknown user {0}
     */    
    public final static EventCode SES_USER_UNKNOWN = new APASCode("LPRES05020");

    /**
     * Message \'{0}\' processed
     */    
    public final static EventCode SES_MESSAGE_PROCESSED = new APASCode("LPRES05021");

    /**
     * {0} : JID={1}
     */    
    public final static EventCode SES_MESSAGE_PROCESSING_ERROR = new APASCode("LPRES05022");

    /**
     * Attempting to create XMPP Collector
     */    
    public final static EventCode XMPP_CREATING = new APASCode("LPRES05800");

    /**
     * XMPP Collector instantiated
     */    
    public final static EventCode XMPP_CREATED = new APASCode("LPRES05801");

    /**
     * Starting XMPP Collector
     */    
    public final static EventCode XMPP_STARTING = new APASCode("LPRES05802");

    /**
     * RLMS XMPP Collector instantiated
     */    
    public final static EventCode XMPP_STARTED = new APASCode("LPRES05803");

    /**
     * Subscription handle is null
     */    
    public final static EventCode XMPP_NULL_HANDLE = new APASCode("LPRES05804");

    /**
     * Invalid subscription handle type passed in to {0}
     */    
    public final static EventCode XMPP_INVALID_HANDLE = new APASCode("LPRES05805");

    /**
     * XMPP Collector now in service
     */    
    public final static EventCode XMPP_SUBSCRIBE = new APASCode("LPRES05806");

    /**
     * Unknow Domain for CDRL entries : {0}
     */    
    public final static EventCode XMPP_UNKNOWN_DOMAIN = new APASCode("LPRES05807");

    /**
     * Exception trying to perform subscribe.
     */    
    public final static EventCode XMPP_SUBSCRIBE_EXCEPTION = new APASCode("LPRES05808");

    /**
     * Exception trying to perform unsubscribe.
     */    
    public final static EventCode XMPP_UNSUBSCRIBE_EXCEPTION = new APASCode("LPRES05809");

    /**
     * Configuration document: {0}
     */    
    public final static EventCode XMPP_CONFIG_DOCUMENT = new APASCode("LPRES05810");

    /**
     * Connected to XMPP Server {0}
     */    
    public final static EventCode XMPP_SERVER_CONNECT = new APASCode("LPRES05811");

    /**
     * Disconnected from XMPP Server {0}
     */    
    public final static EventCode XMPP_SERVER_DISCONNECT = new APASCode("LPRES05812");

    /**
     * Entering XMPP Collector in reconnect mode with null configuration!
     */    
    public final static EventCode XMPP_NULL_CONFIGURATION = new APASCode("LPRES05813");

    /**
     * Starting Reconnection to Failed Presence Presence Servers
     */    
    public final static EventCode XMPP_RECONNECT = new APASCode("LPRES05814");

    /**
     * Connected to Jabber Server
     */    
    public final static EventCode XMPP_CONNECT = new APASCode("LPRES05815");

    /**
     * Updating Roster Ref File.
     */    
    public final static EventCode XMPP_ROSTER_UPDATED = new APASCode("LPRES05816");

    /**
     * Performing Roster deletes.
     */    
    public final static EventCode XMPP_ROSTER_DELETE = new APASCode("LPRES05817");

    /**
     * Performing Roster adds.
     */    
    public final static EventCode XMPP_ROSTER_ADD = new APASCode("LPRES05818");

    /**
     * Disconnected from Jabber Server
     */    
    public final static EventCode XMPP_DISCONNECT = new APASCode("LPRES05819");

    /**
     * {0} User entries have been added to {1} Contact Lists
     */    
    public final static EventCode XMPP_NUM_ENTRIES_ADDED = new APASCode("LPRES05820");

    /**
     * {0} User entries have been removed from {1} Contact Lists
     */    
    public final static EventCode XMPP_NUM_ENTRIES_DELETED = new APASCode("LPRES05821");

    /**
     * {0} User entries have been updated in {1} Contact Lists
     */    
    public final static EventCode XMPP_NUM_ENTRIES_UPDATED = new APASCode("LPRES05822");

    /**
     * Presence of {0} has changed to {1}
     */    
    public final static EventCode XMPP_PRESENCE_CHANGE = new APASCode("LPRES05823");

    /**
     * Connection to XMPP server has been closed.
     */    
    public final static EventCode XMPP_CONNECTION_CLOSED = new APASCode("LPRES05824");

    /**
     * Connection to XMPP server has been closed on error. Will attempt to reconnect in {0} milliseconds.
     */    
    public final static EventCode XMPP_CONNECTION_CLOSED_ONERROR = new APASCode("LPRES05825");

    /**
     * Starting scheduled reconnection task in {0} milliseconds.
     */    
    public final static EventCode XMPP_RECONNECT_IN = new APASCode("LPRES05826");

    /**
     * Reconnection failed try number {0}.
     */    
    public final static EventCode XMPP_RECONNECT_FAILED = new APASCode("LPRES05827");

    /**
     * Reconnection successful after {0} attempts.
     */    
    public final static EventCode XMPP_RECONNECT_SUCCESSFUL = new APASCode("LPRES05828");

    /**
     * Connection Thread Interrupted
     */    
    public final static EventCode XMPP_CONNECTION_INTERRUPT = new APASCode("LPRES05829");

    /**
     * Connection uninitalized
     */    
    public final static EventCode XMPP_CONNECTION_UNINITIALIZED = new APASCode("LPRES05830");

    /**
     * XMPP connection not ready
     */    
    public final static EventCode XMPP_CONNECTION_NOT_READY = new APASCode("LPRES05831");

    /**
     * Clear already running reconnect task.
     */    
    public final static EventCode XMPP_RECONNECT_CLR = new APASCode("LPRES05832");

    /**
     * Problem starting XMPP Collector
     */    
    public final static EventCode XMPP_STARTUP_EXCEPTION = new APASCode("OP_XMPP001");

    /**
     * Stopping XMPP Collector
     */    
    public final static EventCode XMPP_STOPPING = new APASCode("OP_XMPP002");

    /**
     * XMPP Collector now out of service
     */    
    public final static EventCode XMPP_STOPPED = new APASCode("OP_XMPP003");

    /**
     * Exception stopping XMPP Collector
     */    
    public final static EventCode XMPP_STOP_EXCEPTION = new APASCode("OP_XMPP004");

    /**
     * Unable to add XMPP subscription handle. Error flushing AIM config doc.
     */    
    public final static EventCode XMPP_HANDLE_ADDED_EXCEPTION = new APASCode("OP_XMPP005");

    /**
     * Removing XMPP Presence Fragment from Notification manager
     */    
    public final static EventCode XMPP_FRAGMENT_DESTROY = new APASCode("OP_XMPP006");

    /**
     * Failed to remove XMPP Fragment from Notification manager
     */    
    public final static EventCode XMPP_FRAGMENT_EXCEPTION = new APASCode("OP_XMPP007");

    /**
     * XMPP Collector: configuration added
     */    
    public final static EventCode XMPP_HANDLE_ADDED = new APASCode("OP_XMPP008");

    /**
     * Failed to perform local update of AIM API Config file.
     */    
    public final static EventCode XMPP_CONFIG_UPDATE = new APASCode("OP_XMPP009");

    /**
     * Subscribed {0}
     */    
    public final static EventCode XMPP_SUBSCRIBED = new APASCode("OP_XMPP010");

    /**
     * Deleting XMPP subscription handle
     */    
    public final static EventCode XMPP_HANDLE_DELETING = new APASCode("OP_XMPP011");

    /**
     * XMPP Collector: configuration deleted
     */    
    public final static EventCode XMPP_HANDLE_DELETED = new APASCode("OP_XMPP012");

    /**
     * Unable to delete XMPP subscription handle. Error flushing AIM config doc.
     */    
    public final static EventCode XMPP_HANDLE_DELETED_EXCEPTION = new APASCode("OP_XMPP013");

    /**
     * Invalid XMPP subscription handle {0} in delete presence event
     */    
    public final static EventCode XMPP_INVALID_HANDLE_DELETE = new APASCode("OP_XMPP014");

    /**
     * XMPP Presence servers empty
     */    
    public final static EventCode XMPP_EMPTY_CONFIG = new APASCode("OP_XMPP015");

    /**
     * Exception trying to perform subscribe.
     */    
    public final static EventCode XMPP_SUBSCRIBE_EXCEPTION_COMPRESSED = new APASCode("OP_XMPP016");

    /**
     * Exception trying to perform unsubscribe
     */    
    public final static EventCode XMPP_UNSUBSCRIBE_EXCEPTION_COMPRESSED = new APASCode("OP_XMPP017");

    /**
     * Successfully commited the presence events fragments.
     */    
    public final static EventCode XMPP_FRAGMENT_COMMIT = new APASCode("OP_XMPP018");

    /**
     * XMPP: no active publisher for {0}
     */    
    public final static EventCode XMPP_NO_ACTIVE_PUBLISHER = new APASCode("OP_XMPP019");

    /**
     * Reconnection successful after {0} attempts.
     */    
    public final static EventCode XMPP_RECONNECT_SUCCESSFUL_ERROR = new APASCode("OP_XMPP020");

    /**
     * Reconnection failed try number {0}.
     */    
    public final static EventCode XMPP_RECONNECT_FAILED_ERROR = new APASCode("OP_XMPP021");

    /**
     * Starting scheduled reconnection task in {0} milliseconds.
     */    
    public final static EventCode XMPP_RECONNECT_IN_ERROR = new APASCode("OP_XMPP022");

    /**
     * Connection to XMPP server has been closed on error. Will attempt to reconnect in {0} milliseconds.
     */    
    public final static EventCode XMPP_CONNECTION_CLOSED_ONERROR_ERROR = new APASCode("OP_XMPP023");

    /**
     * Connection to XMPP server has been closed.
     */    
    public final static EventCode XMPP_CONNECTION_CLOSED_ERROR = new APASCode("OP_XMPP024");

    /**
     * Error occurred on XMPP Thread : {0}
     */    
    public final static EventCode XMPP_PRESENCE_CHANGE_ERROR = new APASCode("OP_XMPP025");

    /**
     * Failed to perform local roster updates. IOException: {0} 
     */    
    public final static EventCode XMPP_ROSTER_UPDATE_ERROR = new APASCode("OP_XMPP026");

    /**
     * Failed to update local roster for delete updates. IOException: {0}
     */    
    public final static EventCode XMPP_ROSTER_DELETE_ERROR = new APASCode("OP_XMPP027");

    /**
     * XMPP Roster Add Error: {0}
     */    
    public final static EventCode XMPP_ROSTER_ADD_ERROR = new APASCode("OP_XMPP028");

    /**
     * Received failure from XMPPConnectionEvent : {0}
     */    
    public final static EventCode XMPP_CONNECTION_INFO = new APASCode("OP_XMPP028");

    /**
     * IST Community Collector starting up
     */    
    public final static EventCode IST_COLLECTOR_STARTING_UP = new APASCode("LPRES05900");

    /**
     * IST Community Collector started up
     */    
    public final static EventCode IST_COLLECTOR_STARTED_UP = new APASCode("LPRES05901");

    /**
     * IST Community Collector failed to startup: {0}
     */    
    public final static EventCode IST_COLLECTOR_FAILED_STARTUP = new APASCode("LPRES05902");

    /**
     * IST Community Collector shutting down
     */    
    public final static EventCode IST_COLLECTOR_SHUTTING_DOWN = new APASCode("LPRES05903");

    /**
     * IST Community Collector shutdown
     */    
    public final static EventCode IST_COLLECTOR_SHUTDOWN = new APASCode("LPRES05904");

    /**
     * IST Community Collector failed to shutdown: {0}
     */    
    public final static EventCode IST_COLLECTOR_FAILED_SHUTDOWN = new APASCode("LPRES05905");

    /**
     * IST Community Collector disabled; no server configured
     */    
    public final static EventCode IST_COLLECTOR_DISABLED_NO_SERVERS = new APASCode("LPRES05906");

    /**
     * IST Community Collector configuration changed
     */    
    public final static EventCode IST_COLLECTOR_CONFIG_CHANGED = new APASCode("LPRES05907");

    /**
     * {0} server added
     */    
    public final static EventCode IST_SERVER_CACHE_SERVER_ADDED = new APASCode("LPRES05912");

    /**
     * Client {0} already started for {1} servers has already started!
     */    
    public final static EventCode IST_SERVER_CACHE_CLIENT_ALREADY_STARTED = new APASCode("LPRES05913");

    /**
     * Attempt to add a server cache with an empty server name.  Will attempt to use current user\'s default server name
     */    
    public final static EventCode IST_SERVER_CACHE_EMPTY_SERVER_NAME = new APASCode("LPRES05914");

    /**
     * Unknown SametimeHandle received: {0}
     */    
    public final static EventCode IST_SERVER_CACHE_UNKNOWN_HANDLE = new APASCode("LPRES05915");

    /**
     * Cannot delete server handle: Community Collector Stopped
     */    
    public final static EventCode IST_SERVER_CACHE_HANDLE_DELTED_COLLECTOR_STOPPED = new APASCode("LPRES05916");

    /**
     * Could not add handle to the locked cache
     */    
    public final static EventCode IST_CLIENT_PRESENCE_CACHE_ADD_HANDLE_LOCKED = new APASCode("OP_ISTC001");

    /**
     * Added handle to the locked cache
     */    
    public final static EventCode IST_CLIENT_PRESENCE_CACHE_HANDLE_ADDED = new APASCode("OP_ISTC002");

    /**
     * Could not update handle status to the locked cache
     */    
    public final static EventCode IST_CLIENT_PRESENCE_CACHE_UPDATE_HANDLE_LOCKED = new APASCode("OP_ISTC003");

    /**
     * Updated handle in the locked cache
     */    
    public final static EventCode IST_CLIENT_PRESENCE_CACHE_HANDLE_UPDATED = new APASCode("OP_ISTC004");

    /**
     * Handle removed from client cache: {0}
     */    
    public final static EventCode IST_CLIENT_PRESENCE_CACHE_HANDLE_REMOVED = new APASCode("OP_ISTC005");

    /**
     * Failed to add handle {0} to the locked cache: {1}
     */    
    public final static EventCode IST_CLIENT_PRESENCE_CACHE_ADD_HANDLE_FAILED = new APASCode("OP_ISTC006");

    /**
     * Failed to add handle {0} to the locked cache: {1}
     */    
    public final static EventCode IST_CLIENT_PRESENCE_CACHE_UPDATE_HANDLE_FAILED = new APASCode("OP_ISTC007");

    /**
     * {0}  create service was not called successfully before attempting to use the distributor.
     */    
    public final static EventCode IST_SERVER_CACHE_DISTRIBUTOR_NULL = new APASCode("OP_ISTC008");

    /**
     * {0}  STSession not available
     */    
    public final static EventCode IST_SERVER_CACHE_SESSION_NULL = new APASCode("OP_ISTC009");

    /**
     * IST Distributor is disabled
     */    
    public final static EventCode IST_COLLECTOR_DISABLED = new APASCode("OP_ISTC010");

    /**
     * Calling stop since, {0} STSession is not available.
     */    
    public final static EventCode IST_SERVER_CACHE_SESSION_NOT_AVAILABLE_SCHEDULE_STOP = new APASCode("OP_ISTC011");

    /**
     * {0} Re-logging in
     */    
    public final static EventCode IST_SERVER_CACHE_RELOGIN = new APASCode("OP_ISTC012");

    /**
     * {0} Fragment not available
     */    
    public final static EventCode IST_CLIENT_PRESENCE_CACHE_FRAGMENT_NULL = new APASCode("OP_ISTC013");

    /**
     * {0} STClient stop finished
     */    
    public final static EventCode IST_SAMETIME_CLIENT_STOP_FINISHED = new APASCode("LPRES05932");

    /**
     * {0} STClient stop failed: {1}
     */    
    public final static EventCode IST_SAMETIME_CLIENT_STOP_FAILED = new APASCode("LPRES05933");

    /**
     * {0} STClient status has changed for unknown user {2}
     */    
    public final static EventCode IST_SAMETIME_CLIENT_STATUS_CHANGED_UNKNOWN_USER = new APASCode("LPRES05934");

    /**
     * {0} Login failed
     */    
    public final static EventCode IST_SAMETIME_CLIENT_LOGIN_FAILED = new APASCode("LPRES05935");

    /**
     * {0} Logged in
     */    
    public final static EventCode IST_SAMETIME_CLIENT_LOGGED_IN = new APASCode("LPRES05936");

    /**
     * {0} Logged out(auto relogin)
     */    
    public final static EventCode IST_SAMETIME_CLIENT_LOGGED_OUT_WILL_RETRY = new APASCode("LPRES05937");

    /**
     * {0}  now available which will trigger synchronization with UMC
     */    
    public final static EventCode IST_SAMETIME_CLIENT_SERVICE_AVAILABLE = new APASCode("LPRES05938");

    /**
     * {0} now unavailable
     */    
    public final static EventCode IST_SAMETIME_CLIENT_SERVICE_UNAVAILABLE = new APASCode("LPRES05939");

    /**
     * {0}  Re-login failed: {1}
     */    
    public final static EventCode IST_SAMETIME_CLIENT_RELOGIN_FAILED = new APASCode("LPRES05940");

    /**
     * {0} Invalid parameter in User status change event, user=\"{1}\", status code=\"{2}\", status text=\"{3}\"
     */    
    public final static EventCode IST_SAMETIME_CLIENT_USER_STATUS_CHANGED_INVALID_PARAMETER = new APASCode("LPRES05941");

    /**
     * {0} Login failed, will retry
     */    
    public final static EventCode IST_SAMETIME_CLIENT_LOGIN_FAILED_WILL_RETRY = new APASCode("LPRES05942");

    /**
     * {0} Logged out(auto relogin, will retry)
     */    
    public final static EventCode IST_SAMETIME_CLIENT_LOGIN_FAILED_LOGGED_OUT_WILL_RETRY = new APASCode("LPRES05943");

    /**
     * Distributor for server {0} start called
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_START_CALLED = new APASCode("OP_IST_DIST001");

    /**
     * Distributor for server {0} started
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_START_FINISHED = new APASCode("OP_IST_DIST002");

    /**
     * Distributor for server {0} stop called
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_STOP_CALLED = new APASCode("OP_IST_DIST003");

    /**
     * Distributor for server {0} stopped
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_STOP_FINISHED = new APASCode("OP_IST_DIST004");

    /**
     * Distributor for server {0} stop failed: {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_STOP_FAILED = new APASCode("OP_IST_DIST005");

    /**
     * Distributor for server {0} login failed: {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_LOGIN_FAILED = new APASCode("OP_IST_DIST006");

    /**
     * Distributor for server {0} logged in
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_LOGGED_IN = new APASCode("OP_IST_DIST007");

    /**
     * Distributor for server {0} initUsers failed {1}
     */    
    public final static EventCode IST_DISTRIBUTOR_INIT_USERS_FAILED = new APASCode("OP_IST_DIST008");

    /**
     * Distributor for server {0} added user {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_USER_ADDED = new APASCode("OP_IST_DIST009");

    /**
     * Distributor for server {0} subscription failed {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_SUBSCRIPTION_FAILED = new APASCode("OP_IST_DIST010");

    /**
     * Distributor for server {0} unsubscription failed {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_UNSUBSCRIPTION_FAILED = new APASCode("OP_IST_DIST011");

    /**
     * Distributor for server {0} presence change for user {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_PRESENCE_CHANGED = new APASCode("OP_IST_DIST012");

    /**
     * Distributor for server {0} status changed for user {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_PRESENCE_STATUS_CHANGED = new APASCode("OP_IST_DIST013");

    /**
     * Synchronization with UMC requested for distributor for server {0}
     */    
    public final static EventCode IST_DISTRIBUTOR_SYNCHRONIZATION_WITH_UMC_REQUESTED = new APASCode("OP_IST_DIST014");

    /**
     * IST Community Collector starting up
     */    
    public final static EventCode IST_DISTRIBUTOR_MANAGER_STARTING_UP = new APASCode("OP_IST_DIST015");

    /**
     * IST Community Collector shutdown
     */    
    public final static EventCode IST_DISTRIBUTOR_MANAGER_SHUTDOWN = new APASCode("OP_IST_DIST016");

    /**
     * IST Community Collector disabled; no server configured
     */    
    public final static EventCode IST_DISTRIBUTOR_DISABLED_NO_SERVERS = new APASCode("OP_IST_DIST017");

    /**
     * Distributor for server {0} start failed: {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_STARTUP_FAILED = new APASCode("OP_IST_DIST018");

    /**
     * IST Community Collector shutting down
     */    
    public final static EventCode IST_DISTRIBUTOR_MANAGER_SHUTTING_DOWN = new APASCode("OP_IST_DIST019");

    /**
     * IST Community Collector failed to shutdown: {0}
     */    
    public final static EventCode IST_DISTRIBUTOR_MANAGER_FAILED_SHUTDOWN = new APASCode("OP_IST_DIST020");

    /**
     * IST Community Collector started up
     */    
    public final static EventCode IST_DISTRIBUTOR_MANAGER_STARTED_UP = new APASCode("OP_IST_DIST021");

    /**
     * IST Community Collector configuration change received
     */    
    public final static EventCode IST_DISTRIBUTOR_MANAGER_CONFIG_CHANGED = new APASCode("OP_IST_DIST022");

    /**
     * Distributor for server {0} failed to convert the presence object {1}: {2}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_CONVERSION_FAILED = new APASCode("OP_IST_DIST023");

    /**
     * Distributor for server {0} failed to create+start user {1}: {2}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_CREATE_START_FAILED = new APASCode("OP_IST_DIST024");

    /**
     * Distributor for server {0} failed to start servers {1}: {2}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_MANAGER_START_FAILED = new APASCode("OP_IST_DIST025");

    /**
     * Distributor for server {0} user {1} already added
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_ALREADY_ADDED = new APASCode("OP_IST_DIST026");

    /**
     * {0} community available
     */    
    public final static EventCode IST_SAMETIME_COMMUNITY_AVAILABLE = new APASCode("OP_IST_DIST027");

    /**
     * {0} community not available
     */    
    public final static EventCode IST_SAMETIME_COMMUNITY_NOT_AVAILABLE = new APASCode("OP_IST_DIST028");

    /**
     * {0} community: Invalid parameter in presence change event, user=\"{1}\", availability code=\"{2}\", status text=\"{3}\"
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_CONVERSION_EXCEPTION = new APASCode("OP_IST_DIST029");

    /**
     * {0} community telephone error event
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_TELEPHONY_ERROR_EVENT = new APASCode("OP_IST_DIST030");

    /**
     * {0} community user deleted{1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_USER_DELETED = new APASCode("OP_IST_DIST031");

    /**
     * {0} community logged in
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_LOGIN_FAILED_WILL_RETRY = new APASCode("OP_IST_DIST032");

    /**
     * {0} community started+logged in
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_LPS_START_FAILED = new APASCode("OP_IST_DIST033");

    /**
     * {0} community failed to initiate TA: {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_INITIATE_TA_FAILED = new APASCode("OP_IST_DIST034");

    /**
     * {0} community user \"{1}\" already added
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_USER_ALREADY_ADDED = new APASCode("OP_IST_DIST035");

    /**
     * {0} community user \"{1}\" does not exist
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_USER_DOES_NOT_EXIST = new APASCode("OP_IST_DIST036");

    /**
     * {0} community user \"{1}\" caused a session exception: {2}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_SESSION_EXCEPTION = new APASCode("OP_IST_DIST037");

    /**
     * {0} community user \"{1}\" caused a presence class not found exception: {2}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_PRESENCE_CLASS_NOT_FOUND = new APASCode("OP_IST_DIST038");

    /**
     * {0} community distributor is disabled
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_DISABLED = new APASCode("OP_IST_DIST039");

    /**
     * {0} PIDF is null for user {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_PIDF_NULL = new APASCode("OP_IST_DIST040");

    /**
     * {0} community distributor failed the exception: {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_LPS_GET_USER_FAILED = new APASCode("OP_IST_DIST041");

    /**
     * Temporary Subscription error in {0}: {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_TMP_SUB_ERROR = new APASCode("OP_IST_DIST042");

    /**
     * Temporary Subscription ready to subscribe for {0} on server {1}.
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_TMP_SUB_READY = new APASCode("OP_IST_DIST043");

    /**
     * Temporary Subscription - subscribing for {0} on server {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_TMP_SUB_SUBSCRIBING = new APASCode("OP_IST_DIST044");

    /**
     * Temporary Subscription - subscribed for {0} on server {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_TMP_SUB_SUBSCRIBED = new APASCode("OP_IST_DIST045");

    /**
     * Temporary Subscription - unsubscribing for {0} on server {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_TMP_SUB_UNSUBSCRIBING = new APASCode("OP_IST_DIST046");

    /**
     * Temporary Subscription - Unsubscribed for {0} on server {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_TMP_SUB_UNSUBSCRIBED = new APASCode("OP_IST_DIST047");

    /**
     * Temporary Subscription - Exception while creating {0} on server {1}: {2}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_TMP_SUB_CREATE_EXCEPTION = new APASCode("OP_IST_DIST048");

    /**
     * Temporary Subscription - session was destroyed, user {0}, server {1}
     */    
    public final static EventCode IST_SAMETIME_DISTRIBUTOR_TMP_SUB_SESSION_DESTROYED = new APASCode("OP_IST_DIST049");

    /**
     * Presence handle added for server {0}, user {1} failed: {2}
     */    
    public final static EventCode IST_UMC_SYNCHRONIZER_HANDLE_ADDED_EXCEPTION = new APASCode("OP_IST_DIST050");

    /**
     * Presence handle added for server {0}, user {1} failed: {2}
     */    
    public final static EventCode IST_UMC_SYNCHRONIZER_HANDLE_DELETED_EXCEPTION = new APASCode("OP_IST_DIST051");

    /**
     * UMC Complete for server {0}, user {1} failed: {2}
     */    
    public final static EventCode IST_UMC_SYNCHRONIZER_UMC_COMPLETED_EXCEPTION = new APASCode("OP_IST_DIST052");

    /**
     * Presence unregister for server {0}, user {1} failed: {2}
     */    
    public final static EventCode IST_UMC_SYNCHRONIZER_UNREGISTER_HANDLE_EXCEPTION = new APASCode("OP_IST_DIST053");

    /**
     * UMC Complete for server {0}, user {1} failed: {2}
     */    
    public final static EventCode IST_UMC_SYNCHRONIZER_UNREGISTER_SYNCH_COMPLETION_EXCEPTION = new APASCode("OP_IST_DIST054");

    /**
     * Community {0} presence change handle {1} but distributor is stopped
     */    
    public final static EventCode IST_SAMETIME_PRESENCE_CHANGED_IGNORED_DISTRIBUTOR_STOPPED = new APASCode("OP_IST_DIST055");

    /**
     * IST Community Collector manager for server {0} shutting down
     */    
    public final static EventCode IST_SAMETIME_MANAGER_SHUTTING_DOWN = new APASCode("OP_IST_COMM01");

    /**
     * IST Community Collector manager for server {0} shutdown
     */    
    public final static EventCode IST_SAMETIME_MANAGER_SHUTDOWN = new APASCode("OP_IST_COMM02");

    /**
     * IST Community Collector manager for server {0} failed to shutdown: {1}
     */    
    public final static EventCode IST_SAMETIME_MANAGER_FAILED_SHUTDOWN = new APASCode("OP_IST_COMM03");

    /**
     * IST Community Collector manager for server {0} starting up
     */    
    public final static EventCode IST_SAMETIME_MANAGER_STARTING_UP = new APASCode("OP_IST_COMM04");

    /**
     * IST Community Collector for server {0} disabled; no server configured
     */    
    public final static EventCode IST_SAMETIME_DISABLED_NO_SERVER = new APASCode("OP_IST_COMM05");

    /**
     * IST Community Collector for server {0} started up
     */    
    public final static EventCode IST_SAMETIME_MANAGER_STARTED_UP = new APASCode("OP_IST_COMM06");

    /**
     * IST Community Collector for server {0} failed to startup: {1}
     */    
    public final static EventCode IST_SAMETIME_MANAGER_STARTUP_FAILED = new APASCode("OP_IST_COMM07");

    /**
     * IST Community Collector for server {0} configuration change received
     */    
    public final static EventCode IST_SAMETIME_MANAGER_CONFIG_CHANGED = new APASCode("OP_IST_COMM08");

    /**
     * Exception from LocalPantherDatabase
     */    
    public final static EventCode UMC_EXCEPTION_FROM_LOCALPANTHERDATABASE = new APASCode("OP_LOG_UMC01");

    /**
     * Exception from DownloadInitiator
     */    
    public final static EventCode UMC_EXCEPTION_FROM_DOWNOAD_INIT = new APASCode("OP_LOG_UMC02");

    /**
     * Exception from UMCPlugin implementation
     */    
    public final static EventCode UMC_EXCEPTION_FROM_PLUGIN = new APASCode("OP_LOG_UMC03");

    /**
     * User Model Collector successfully started.
     */    
    public final static EventCode UMC_STARTED_UP = new APASCode("OP_LOG_UMC04");

    /**
     * Shutting Down User Model Collector.
     */    
    public final static EventCode UMC_SHUTDING_DOWN = new APASCode("OP_LOG_UMC05");

    /**
     * User Model Collector has been shutdown.
     */    
    public final static EventCode UMC_HAS_BEEN_SHUTDOWN = new APASCode("OP_LOG_UMC06");

    /**
     * Exception from RegionInterface
     */    
    public final static EventCode UMC_EXCEPTION_FROM_REGION_INTERFACE = new APASCode("OP_LOG_UMC07");

    /**
     * UMC: Unknown Server class {0}
     */    
    public final static EventCode UMC_UNKNOWN_SERVER_CLASS = new APASCode("LPRES07001");

    /**
     * UMC: Unknown Handle class {0}
     */    
    public final static EventCode UMC_UNKNOWN_HANDLE_CLASS = new APASCode("LPRES07002");

    /**
     * UMC retrieved servers: {0}
     */    
    public final static EventCode UMC_RETRIEVED_SERVERS = new APASCode("LPRES07003");

    /**
     * Exception while applying update
     */    
    public final static EventCode UMC_EXCEPTION_WHILE_APPLYING_UPDATE = new APASCode("OP_LOG_UMC08");

    /**
     * UMC got pre and post commit events that don\'t match. {0} vs. {1}
     */    
    public final static EventCode UMC_GOT_NOT_SIMILAR_PRE_POST_COMMIT_EVENTS = new APASCode("OP_LOG_UMC09");

    /**
     * Exception while decrypting UMC Synchronization password
     */    
    public final static EventCode UMC_PASSWORD_DECRYPT_EXCEPTION = new APASCode("OP_LOG_UMC10");

    /**
     * APAS Starting - version {0}. Log level: {1}.
     */    
    public final static EventCode APAS_STARTING = new APASCode("LPRES06000");

    /**
     * Scheduled collector failed to start when using the guice context: {0}
     */    
    public final static EventCode GUICE_CONTAINER_ERROR = new APASCode("LPRES08001");

    /**
     * IPS configuration error {0}
     */    
    public final static EventCode IPS_CONFIGURATION_ERROR = new APASCode("LPRES08002");

    /**
     * Error enabling Jabber component logging for file {0}
     */    
    public final static EventCode JABBER_LOG_FILE_ERROR = new APASCode("LPRES08003");

    /**
     * Error executing Jabber component CLI command class {0}
     */    
    public final static EventCode JABBER_CLI_CLASS_ERROR = new APASCode("LPRES08100");

    /**
     * Exception while initializing SVN, {0}
     */    
    public final static EventCode JABBER_INIT_EXCEPTION = new APASCode("LPRES08097");

    /**
     * The {0} could not be started - config error(s): {1}
     */    
    public final static EventCode JABBER_APAS_COLLECTOR_FAIL_START = new APASCode("LPRES08098");

    /**
     * Called method {0}.
     */    
    public final static EventCode JABBER_METHOD_CALL = new APASCode("LPRES08099");

    /**
     * THE IPS IS IN THE ALWAYS AWAY STATE
     */    
    public final static EventCode TEST_MSG_0 = new APASCode("LPRES09000");

    /**
     * THE IPS IS IN THE NORMAL MODE
     */    
    public final static EventCode TEST_MSG_1 = new APASCode("LPRES09001");

    /**
     * THE IPS IS IN THE ALWAYS ONLINE STATE
     */    
    public final static EventCode TEST_MSG_2 = new APASCode("LPRES09002");

    /**
     * The {0} could not be started - config error(s): {1}{2}
     */    
    public final static EventCode TEST_MSG_3 = new APASCode("LPRES09003");

    /**
     * STSAPIMethodFailed.getAppSystemsByType
     */    
    public final static EventCode STS_FAILED_GET_APPSYSTEMS_BY_TYPE = new APASCode("OP_STS001");

    /**
     * STSAPIMethodFailed.getAppSystem
     */    
    public final static EventCode STS_FAILED_GET_APPSYSTEM = new APASCode("OP_STS002");

    /**
     * STSAPIMethodFailed.addAppSystem
     */    
    public final static EventCode STS_FAILED_ADD_APPSYSTEM = new APASCode("OP_STS003");

    /**
     * STSAPIMethodFailed.updateAppSystem
     */    
    public final static EventCode STS_FAILED_UPDATE_APPSYSTEM = new APASCode("OP_STS004");

    /**
     * STSAPIMethodFailed.deleteAppSystem
     */    
    public final static EventCode STS_FAILED_DELETE_APPSYSTEM = new APASCode("OP_STS005");

    /**
     * STSAPIMethodFailed.getAppSystemAssignsByTypePair
     */    
    public final static EventCode STS_FAILED_GET_APPSYSTEM_ASSIGNS_BY_TYPE_PAIR = new APASCode("OP_STS006");

    /**
     * STSAPIMethodFailed.addAppSystemAssign
     */    
    public final static EventCode STS_FAILED_ADD_APPSYSTEM_ASSIGN = new APASCode("OP_STS007");

    /**
     * STSAPIMethodFailed.deleteAppSystemAssign
     */    
    public final static EventCode STS_FAILED_DELETE_APPSYSTEM_ASSIGN = new APASCode("OP_STS008");

    /**
     * PCSAPIMethodFailed.getAttributeByName
     */    
    public final static EventCode PCS_FAILED_GET_ATTRIBUTE_BY_NAME = new APASCode("OP_PCS001");

    /**
     * PCSAPIMethodFailed.getAttributesByName
     */    
    public final static EventCode PCS_FAILED_GET_ATTRIBUTES_BY_NAME = new APASCode("OP_PCS002");

    /**
     * PCSAPIMethodFailed.updateAttribute
     */    
    public final static EventCode PCS_FAILED_UPDATE_ATTRIBUTE = new APASCode("OP_PCS003");

    /**
     * Subscribed to JMS for topics {0}, received {1} messages
     */    
    public final static EventCode JMS_SUBSCRIBED = new APASCode("OP_JMS001");

    /**
     * Failed to subscribe to JMS for topics {0}, will retry in {1} milliseconds
     */    
    public final static EventCode JMS_FAILED_SUBSCRIBE_WILL_RETRY = new APASCode("OP_JMS002");

    /**
     * JMS subscription terminated for topics {0}, will retry in {1} milliseconds
     */    
    public final static EventCode JMS_SUBSCRIPTION_TERMINATED_WILL_RETRY = new APASCode("OP_JMS003");

    /**
     * Invalid jabber user id: {0}, {1}
     */    
    public final static EventCode AUTHZ_INVALID_USERID = new APASCode("OP_AUTHZ001");

    /**
     * Access Denied: Authorization check returned deny: action={0} userA={1} userB={2} result={3} reason={4}
     */    
    public final static EventCode AUTHZ_ACCESS_DENIED = new APASCode("OP_AUTHZ002");

    /**
     * AuthZModule starting up
     */    
    public final static EventCode AUTHZMOD_STARTING_UP = new APASCode("OP_AUTHZMOD001");

    /**
     * AuthZModule started up
     */    
    public final static EventCode AUTHZMOD_STARTED_UP = new APASCode("OP_AUTHZMOD002");

    /**
     * AuthZModule failed to startup: {0}
     */    
    public final static EventCode AUTHZMOD_FAILED_STARTUP = new APASCode("OP_AUTHZMOD003");

    /**
     * AuthZModule shutting down
     */    
    public final static EventCode AUTHZMOD_SHUTTING_DOWN = new APASCode("OP_AUTHZMOD004");

    /**
     * AuthZModule shutdown
     */    
    public final static EventCode AUTHZMOD_SHUTDOWN = new APASCode("OP_AUTHZMOD005");

    /**
     * AuthZModule failed to shutdown: {0}
     */    
    public final static EventCode AUTHZMOD_FAILED_SHUTDOWN = new APASCode("OP_AUTHZMOD006");

    /**
     * Access Granted: Authorization check granted superuser privilege: action={0} userA={1} userB={2} result={3}
     */    
    public final static EventCode AUTHZMOD_GRANTED_SUPERUSER = new APASCode("OP_AUTHZMOD007");

    /**
     * Access Denied: A timeout occurred in handling this request; this is an error condition - /n action={0} userA={1} userB={2} result={3} timeoutMillis={4} reason={5}
     */    
    public final static EventCode AUTHZMOD_DENIED_TIMEOUT = new APASCode("OP_AUTHZMOD008");

    /**
     * Access Denied: A request for authz info has failed or timed out; this is an error condition - /n action={0} userA={1} userB={2} result={3} reason={4}
     */    
    public final static EventCode AUTHZMOD_DENIED_FAILURE = new APASCode("OP_AUTHZMOD009");

    /**
     * Access Denied: Failure in authz decision processing; this is an error condition - /n action={0} userA={1} userB={2} result={3} reason={4}
     */    
    public final static EventCode AUTHZMOD_DECISION_FAILURE = new APASCode("OP_AUTHZMOD010");

    /**
     * Access Granted: {0}
     */    
    public final static EventCode AUTHZMOD_GRANTED = new APASCode("OP_AUTHZMOD011");

    /**
     * Access Denied: {0}
     */    
    public final static EventCode AUTHZMOD_DENIED = new APASCode("OP_AUTHZMOD012");

    /**
     * Access Pending: {0}
     */    
    public final static EventCode AUTHZMOD_GRANTED_PENDING = new APASCode("OP_AUTHZMOD013");

    /**
     * AuthZ requires a 2-n args in s:u:u array. this is an error condition. returning unknown/deny s:u:u "{0}" with {1} args
     */    
    public final static EventCode AUTHZMOD_PACKET_FAILURE = new APASCode("OP_AUTHZMOD014");

    /**
     * Failed to add pending update: {0}
     */    
    public final static EventCode AUTHZMOD_ADD_PENDING_FAILED = new APASCode("OP_AUTHZMOD015");

    /**
     * Failed to remove pending update: {0}
     */    
    public final static EventCode AUTHZMOD_REMOVE_PENDING_FAILED = new APASCode("OP_AUTHZMOD016");

    /**
     * Failed to update notification id: {0}
     */    
    public final static EventCode AUTHZMOD_UPDATE_NOTIF_FAILED = new APASCode("OP_AUTHZMOD017");

    /**
     * Updating notification id: {0}
     */    
    public final static EventCode AUTHZMOD_UPDATE_NOTIF = new APASCode("OP_AUTHZMOD018");

    /**
     * Send subscribe-like PendingUpdate to the CM; this is an error condition. contactApprovalInitiator={0} contactApprovalApprover={1}
     */    
    public final static EventCode AUTHZMOD_SUB_UPDATE = new APASCode("OP_AUTHZMOD019");

    /**
     * Failed to update Panther ACLs: {0}
     */    
    public final static EventCode AUTHZ_FAILED_TO_UPDATE_PANTHER_ACLS = new APASCode("OP_AUTHZMOD020");

    /**
     * AuthZModule - starting up
     */    
    public final static EventCode AUTHZMOD_START = new APASCode("OP_AUTHZMOD021");

    /**
     * AuthZMod Manager starting up
     */    
    public final static EventCode AUTHZMODJ_STARTING_UP = new APASCode("OP_AUTHZMOD501");

    /**
     * AuthZMod Manager started up
     */    
    public final static EventCode AUTHZMODJ_STARTED_UP = new APASCode("OP_AUTHZMOD502");

    /**
     * AuthZMod Manager failed to startup: {0}
     */    
    public final static EventCode AUTHZMODJ_FAILED_STARTUP = new APASCode("OP_AUTHZMOD503");

    /**
     * AuthZMod Manager shutting down
     */    
    public final static EventCode AUTHZMODJ_SHUTTING_DOWN = new APASCode("OP_AUTHZMOD504");

    /**
     * AuthZMod Manager shutdown
     */    
    public final static EventCode AUTHZMODJ_SHUTDOWN = new APASCode("OP_AUTHZMOD505");

    /**
     * AuthZMod Manager failed to shutdown: {0}
     */    
    public final static EventCode AUTHZMODJ_FAILED_SHUTDOWN = new APASCode("OP_AUTHZMOD506");

    /**
     * AuthZMod Manager stopped before it could finish shutting down
     */    
    public final static EventCode AUTHZMODJ_INTERRUPTED_SHUTTING_DOWN = new APASCode("OP_AUTHZMOD507");

    /**
     * AuthZMod Manager overloaded by Panther responses: max queue length exceeded
     */    
    public final static EventCode AUTHZMODJ_PANTHER_Q_OVERLOAD = new APASCode("OP_AUTHZMOD508");

    /**
     * AuthZMod Manager stopped swallowing unexpected queue failure: {0}: {1}
     */    
    public final static EventCode AUTHZMODJ_UNEXPECTED_PANTHER_Q_FAILURE = new APASCode("OP_AUTHZMOD509");

    /**
     * Synching ID_MAP failed
     */    
    public final static EventCode ID_MAP_SYNC_FAILED = new APASCode("OP_IDMAPP001");

    /**
     * Failed to to use database - {0}
     */    
    public final static EventCode ID_MAP_DB_FAILED = new APASCode("OP_IDMAPP002");

    /**
     * Failed to to activate the system - {0}
     */    
    public final static EventCode ID_MAP_ACTIVATE_FAILED = new APASCode("OP_IDMAPP003");

    /**
     * Could not deactivate the id map database
     */    
    public final static EventCode ID_MAP_SHUTDOWN_ERROR = new APASCode("OP_IDMAPP004");

    /**
     * RLMS starting up
     */    
    public final static EventCode RLMS_MODULE_START = new APASCode("OP_RLMS001");

    /**
     * Startup failed: {0}
     */    
    public final static EventCode RLMS_MODULE_START_FAILURE = new APASCode("OP_RLMS002");

    /**
     * RLMS shutting down
     */    
    public final static EventCode RLMS_MODULE_STOP = new APASCode("OP_RLMS003");

    /**
     * Activating DB 
     */    
    public final static EventCode RLMS_MODULE_START_LOCAL_DB = new APASCode("OP_RLMS004");

    /**
     * Stopping DB 
     */    
    public final static EventCode RLMS_MODULE_STOP_LOCAL_DB = new APASCode("OP_RLMS005");

    /**
     * Stopping DB failed: {0}
     */    
    public final static EventCode RLMS_MODULE_STOP_ERROR_LOCAL_DB = new APASCode("OP_RLMS006");

    /**
     * Shutdown failed: {0}
     */    
    public final static EventCode RLMS_MODULE_STOP_ERROR = new APASCode("OP_RLMS007");

    /**
     * Activating PSCore connection
     */    
    public final static EventCode RLMS_MODULE_START_PS_CORE_CONNECTION = new APASCode("OP_RLMS008");

    /**
     * Stopping PSCore connection
     */    
    public final static EventCode RLMS_MODULE_STOP_PS_CORE_CONNECTION = new APASCode("OP_RLMS009");

    /**
     * Stopping PSCore connection failed: {0}
     */    
    public final static EventCode RLMS_MODULE_STOP_ERROR_PS_CORE_CONNECTION = new APASCode("OP_RLMS010");

    /**
     * IPS Status Tool MBean exception:{0}
     */    
    public final static EventCode IPS_STATUS_TOOL_MBEAN_EXCEPTION = new APASCode("OP_IPS_STATUS_TOOL001");

    /**
     * IPS Status Tool report generation Exception:{0} 
     */    
    public final static EventCode IPS_STATUS_TOOL_REPORT_GENERATION_EXCEPTION = new APASCode("OP_IPS_STATUS_TOOL002");

    /**
     * Failed to initialize: {0}
     */    
    public final static EventCode INIT_FAILED = new APASCode("OP_INIT001");

    /**
     * Operation record: {0}, called
     */    
    public final static EventCode OPERATION_INVOKED = new APASCode("OP_IF001");

    /**
     * Operation : {0}() called
     */    
    public final static EventCode OPERATION_INVOKED_AT_STATE = new APASCode("OP_IF002");

    /**
     * Operation record: {0}, returning result
     */    
    public final static EventCode OPERATION_RETURNS = new APASCode("OP_IF003");

    /**
     * Operation record: {0}, throwing exception
     */    
    public final static EventCode OPERATION_THROWS_EXCEPTION = new APASCode("OP_IF004");

    /**
     * Operation : {0}({1})
     */    
    public final static EventCode OPERATION_INVOKED_ON_INST = new APASCode("OP_IF005");

    /**
     * MockUpManager Read and initialized mock data in {0} ms:
     */    
    public final static EventCode MOCKUPM_START = new APASCode("OP_MOCKUPM001");

    /**
     * MockUpManager is ready.
     */    
    public final static EventCode MOCKUPM_END = new APASCode("OP_MOCKUPM002");

    /**
     * MockUpManager encountered a problem in initialization stage: {0}
     */    
    public final static EventCode MOCKUPM_INIT_PROBLEM = new APASCode("OP_MOCKUPM003");

    /**
     * MockUpManager contact list data initialization problem: {0}
     */    
    public final static EventCode MOCKUPM_INIT_CONTACT_LIST_DATA_PROBLEM = new APASCode("OP_MOCKUPM004");

    /**
     * WebLM communication failure 
     */    
    public final static EventCode LICENSING_WEBLM_COMMUNICATION_FAIL = new APASCode("OP_LICENSING600");

    /**
     * Licensing Manager Initialisation Started
     */    
    public final static EventCode LICENSING_STARTUP = new APASCode("OP_LICENSING000");

    /**
     * Licensing Manager Initialisation Complete
     */    
    public final static EventCode LICENSING_STARTUP_COMPLETE = new APASCode("OP_LICENSING001");

    /**
     * Offline Licensing Manager Shutdown
     */    
    public final static EventCode LICENSING_SHUTDOWN = new APASCode("OP_LICENSING010");

    /**
     * IPSLicensingManager successfully initialised
     */    
    public final static EventCode LICENSING_IPSLICENSINGMANAGER_INITIALISE_START = new APASCode("OP_LICENSING100");

    /**
     * Grace period: Expiration Licensing
     */    
    public final static EventCode LICENSING_GRACE_EXPIRATION = new APASCode("OP_LICENSING200");

    /**
     * Grace period: Oversubscription Licensing
     */    
    public final static EventCode LICENSING_GRACE_OVERSUBSCRIPTION = new APASCode("OP_LICENSING201");

    /**
     * Grace period: Server Availability Licensing
     */    
    public final static EventCode LICENSING_GRACE_SERVERAVAILABILITY = new APASCode("OP_LICENSING202");

    /**
     * Grace period: Version Licensing
     */    
    public final static EventCode LICENSING_GRACE_VERSION = new APASCode("OP_LICENSING203");

    /**
     * Expired: Expiration Licensing
     */    
    public final static EventCode LICENSING_EXPIRE_EXPIRATION = new APASCode("OP_LICENSING210");

    /**
     * Expired: Oversubscription Licensing
     */    
    public final static EventCode LICENSING_EXPIRE_OVERSUBSCRIPTION = new APASCode("OP_LICENSING211");

    /**
     * Expired: Server Availability Licensing
     */    
    public final static EventCode LICENSING_EXPIRE_SERVERAVAILABILITY = new APASCode("OP_LICENSING212");

    /**
     * Expired: Version Licensing
     */    
    public final static EventCode LICENSING_EXPIRE_VERSION = new APASCode("OP_LICENSING213");

    /**
     * Valid: Expiration Licensing
     */    
    public final static EventCode LICENSING_VALID_EXPIRATION = new APASCode("OP_LICENSING220");

    /**
     * Valid: Oversubscription Licensing
     */    
    public final static EventCode LICENSING_VALID_OVERSUBSCRIPTION = new APASCode("OP_LICENSING221");

    /**
     * Valid: Server Availability Licensing
     */    
    public final static EventCode LICENSING_VALID_SERVERAVAILABILITY = new APASCode("OP_LICENSING222");

    /**
     * Valid: Version Licensing
     */    
    public final static EventCode LICENSING_VALID_VERSION = new APASCode("OP_LICENSING223");

    /**
     * Invalid argument count, not enough
     */    
    public final static EventCode CFG_UPDATER_ARG_COUNT = new APASCode("OP_CONFIG_UPDATER001");

    /**
     * No parent nodes with name {0} found in file {1}  
     */    
    public final static EventCode CFG_UPDATER_NO_PARENTS_FOUND = new APASCode("OP_CONFIG_UPDATER002");

    /**
     * Parent node count : {2} does not match the sibling count: {3} in file {1}. Only the first {2} occurrences of the tag {4} will be edited
     */    
    public final static EventCode CFG_UPDATER_DIF_PARENT_COUNT = new APASCode("OP_CONFIG_UPDATER003");

    /**
     * Could not write XML file {0}
     */    
    public final static EventCode CFG_UPDATER_COULD_NOT_WRITE_FILE = new APASCode("OP_CONFIG_UPDATER004");

    /**
     * XPath expression {1} in file {0} is not valid
     */    
    public final static EventCode CFG_UPDATER_EXPR_INVALID = new APASCode("OP_CONFIG_UPDATER005");

    /**
     * parse error in file {0}
     */    
    public final static EventCode CFG_UPDATER_PARSE_ERROR = new APASCode("OP_CONFIG_UPDATER006");

    /**
     * IO error in file {0}
     */    
    public final static EventCode CFG_UPDATER_IO_ERROR = new APASCode("OP_CONFIG_UPDATER007");

    /**
     * transform error in file {0}
     */    
    public final static EventCode CFG_UPDATER_TRANS_ERROR = new APASCode("OP_CONFIG_UPDATER008");

    /**
     * DOM exception in file {0}
     */    
    public final static EventCode CFG_DOM_EXCEPTION = new APASCode("OP_CONFIG_UPDATER009");

    /**
     * unparsable number in file {0}
     */    
    public final static EventCode CFG_NUMBER_FORMAT = new APASCode("OP_CONFIG_UPDATER010");

    /**
     * removed {0} nodes with tag {1} in file {2}
     */    
    public final static EventCode CFG_REMOVE_NODE = new APASCode("OP_CONFIG_UPDATER011");

    /**
     * added nodes with tags {1} in file {2}
     */    
    public final static EventCode CFG_ADD_NODE = new APASCode("OP_CONFIG_UPDATER012");

    /**
     * renamed {0} nodes to tag {1} in file {2}
     */    
    public final static EventCode CFG_RENAME_NODE = new APASCode("OP_CONFIG_UPDATER013");

    /**
     * edited {0} nodes with tag {1} in file {2}
     */    
    public final static EventCode CFG_EDIT_NODE = new APASCode("OP_CONFIG_UPDATER014");

    /**
     * error editing nodes in file {0}
     */    
    public final static EventCode CFG_UPDATE_ERROR = new APASCode("OP_CONFIG_UPDATER015");

    /**
     * Log File Harvester is starting ... 
     */    
    public final static EventCode LOG_HARVEST_STARTING = new APASCode("OP_LOG_HARVESTER001");

    /**
     * Log File Harvester has started.
     */    
    public final static EventCode LOG_HARVEST_STARTED = new APASCode("OP_LOG_HARVESTER002");

    /**
     * Moving to file location {0}
     */    
    public final static EventCode LOG_HARVEST_SEEKING = new APASCode("OP_LOG_HARVESTER003");

    /**
     * Error moving to file location {0}
     */    
    public final static EventCode LOG_HARVEST_SEEK_EXCEPTION = new APASCode("OP_LOG_HARVESTER004");

    /**
     * Error closing the file harvest stream.
     */    
    public final static EventCode LOG_HARVEST_CLOSE_EXCEPTION = new APASCode("OP_LOG_HARVESTER005");

    /**
     * Log file harvester thread interrupted.
     */    
    public final static EventCode LOG_HARVEST_INTERRUPT = new APASCode("OP_LOG_HARVESTER006");

    /**
     * Error reading line from the file harvest stream.
     */    
    public final static EventCode LOG_HARVEST_READ_LINE = new APASCode("OP_LOG_HARVESTER007");

    /**
     * The given message parser is not correct for this component.
     */    
    public final static EventCode LOG_HARVEST_NO_MESSAGE_PARSER = new APASCode("OP_LOG_HARVESTER008");

    /**
     * Failed to create the target output writer.
     */    
    public final static EventCode LOG_HARVEST_CREATE_WRITER = new APASCode("OP_LOG_HARVESTER009");

    /**
     * Failed to write the LogFileMessage into the target log file.
     */    
    public final static EventCode LOG_HARVEST_WRITE_LINE = new APASCode("OP_LOG_HARVESTER010");

    /**
     * An error closing the log file stream.
     */    
    public final static EventCode LOG_HARVEST_STOP_EXCEPTION = new APASCode("OP_LOG_HARVESTER011");

    /**
     * An error cleaning up the target log file writer.
     */    
    public final static EventCode LOG_HARVEST_CLEANUP_WRITER = new APASCode("OP_LOG_HARVESTER012");

    /**
     * Log File Harvester is shutting down.
     */    
    public final static EventCode LOG_HARVEST_STOPPING = new APASCode("OP_LOG_HARVESTER013");

    /**
     * Log File Harvester has been shutdown.
     */    
    public final static EventCode LOG_HARVEST_STOPPED = new APASCode("OP_LOG_HARVESTER014");

    /**
     * Could not parse the input line {0}.
     */    
    public final static EventCode LOG_HARVEST_PARSE_LINE = new APASCode("OP_LOG_HARVESTER015");

    /**
     * Error converting the value \"{0}\" read from the config "{1}".
     */    
    public final static EventCode LOG_HARVEST_CONVERT_EXEXPTION = new APASCode("OP_LOG_HARVESTER016");

    /**
     * Log file harvester starting from last saved location.
     */    
    public final static EventCode LOG_HARVEST_LOAD_FILEPOINTER = new APASCode("OP_LOG_HARVESTER017");

    /**
     * Updating the given property class with the resolved properties.
     */    
    public final static EventCode LOG_HARVEST_LOAD_CLASS_PROPS = new APASCode("OP_LOG_HARVESTER018");

    /**
     * The generic property : {0} value cannot be overwritten by the config.
     */    
    public final static EventCode LOG_HARVEST_GENERIC_CONFIG = new APASCode("OP_LOG_HARVESTER019");

    /**
     * "{0}" iT("{1}" "{2}(\"{3}\")")  
     */    
    public final static EventCode OP_PAN_IT_ADD_SUCCESS = new APASCode("AU_IT01");

    /**
     * "{0}" iT("{1}" "{2}(\"{3}\"") : updated value from \"{4}\" to \"{5}\" 
     */    
    public final static EventCode OP_PAN_IT_EDIT_SUCCESS = new APASCode("AU_IT02");

    /**
     * "{0}" iT("{1}" "{2}(\"{3}\")") 
     */    
    public final static EventCode OP_PAN_IT_DELETE_SUCCESS = new APASCode("AU_IT03");

    /**
     * "{0}" iT("{1}" "{2}(\"{3}\")") failed   
     */    
    public final static EventCode OP_PAN_IT_ADD_FAILURE = new APASCode("OP_IT01");

    /**
     * "{0}" iT("{1}" "{2}(\"{3}\") : to update value from \"{4}\" to \"{5}\" failed!
     */    
    public final static EventCode OP_PAN_IT_EDIT_FAILURE = new APASCode("OP_IT02");

    /**
     * "{0}" iT("{1}" "{2}(\"{3}\")") failed
     */    
    public final static EventCode OP_PAN_IT_DELETE_FAILURE = new APASCode("OP_IT03");

    /**
     * "{0}:{1}:{2}" iT browse failed
     */    
    public final static EventCode OP_PAN_IT_BROWSE_FAILURE = new APASCode("OP_IT04");

    /**
     * "{0}" pCONF(key:\"{1}\ {2}={3}")  
     */    
    public final static EventCode AU_PAN_PCONF_ADD_SUCCESS = new APASCode("AU_PC01");

    /**
     * "{0}" pCONF(key:"{1}" {2}={3}") : updated value from \"{4}\" to \"{5}\" 
     */    
    public final static EventCode AU_PAN_PCONF_UPDATE_SUCCESS = new APASCode("AU_PC02");

    /**
     * "{0}" pCONF(key:"{1}" {2}={3}")
     */    
    public final static EventCode AU_PAN_PCONF_DELETE_SUCCESS = new APASCode("AU_PC03");

    /**
     * "{0}" pCONF("{1}" "{2}") operation failed 
     */    
    public final static EventCode OP_PAN_PCONF_ADD_FAILURE = new APASCode("OP_PC01");

    /**
     * "{0}" pConfigurationKey:\"{1}\" with value {2} failed to update to value {3}
     */    
    public final static EventCode OP_PAN_PCONF_UPDATE_FAILURE = new APASCode("OP_PC02");

    /**
     * "{0}" pCONF("{1}" "{2}") failed
     */    
    public final static EventCode OP_PAN_PCONF_DELETE_FAILURE = new APASCode("OP_PC03");

    /**
     * "{0}" pCONF(\"{1}\") failed
     */    
    public final static EventCode OP_PAN_PCONF_READ_FAILURE = new APASCode("OP_PC04");

    /**
     * "{0}" pCLASS("{1}" "{2}(\"{3}\")") 
     */    
    public final static EventCode AU_PAN_PCLASSES_ADD_SUCCESS = new APASCode("AU_PCL01");

    /**
     * "{0}" pCLASS("{1}" "{2}(\"{3}\")") : updated value from \"{4}\" to \"{5}\"
     */    
    public final static EventCode AU_PAN_PCLASSES_UPDATE_SUCCESS = new APASCode("AU_PCL02");

    /**
     * "{0}" pCLASS("{1}" "{2}(\"{3}\")")
     */    
    public final static EventCode AU_PAN_PCLASSES_DELETE_SUCCESS = new APASCode("AU_PCL03");

    /**
     * "{0}" pCLASS("{1}" "{2}") operation failed 
     */    
    public final static EventCode OP_PAN_PCLASSES_ADD_FAILURE = new APASCode("OP_PCL01");

    /**
     * "{0}" pCLASS("{1}" "{2}") failed to update to value "{3}"
     */    
    public final static EventCode OP_PAN_PCLASSES_UPDATE_FAILURE = new APASCode("OP_PCL02");

    /**
     * "{0}" pCLASS("{1}" "{2}") failed
     */    
    public final static EventCode OP_PAN_PCLASSES_DELETE_FAILURE = new APASCode("OP_PCL03");

    /**
     * "{0}" pCLASS(\"{1}\") failed 
     */    
    public final static EventCode OP_PAN_PCLASSES_READ_FAILURE = new APASCode("OP_PCL04");

    /**
     * Panther Status("{0}" read failed failed)
     */    
    public final static EventCode OP_PAN_STATUS_READ_FAILURE = new APASCode("OP_STA04");

    /**
     * Successfully connected to Apache Derby database
     */    
    public final static EventCode JDBC_CONNECTED = new APASCode("OP_JDBC001");

    /**
     * Failed to connect to the derby database: {0}.  Will try in: {1} ms.
     */    
    public final static EventCode JDBC_FAILED_WILL_RETRY = new APASCode("OP_JDBC002");

    /**
     * The recovery database leader is not properly configured.  Recovery will be disabled.
     */    
    public final static EventCode JDBC_INVALID_DB_CONFIGURATION = new APASCode("OP_JDBC003");

    /**
     * Device Capability Collector is starting ... 
     */    
    public final static EventCode DC_STARTING_UP = new APASCode("OP_DC001");

    /**
     * Device Capability Collector has started.
     */    
    public final static EventCode DC_STARTED_UP = new APASCode("OP_DC002");

    /**
     * Device Capability Collector failed to start.
     */    
    public final static EventCode DC_FAILED_STARTUP = new APASCode("OP_DC003");

    /**
     * Device Capability Collector is shutting down.
     */    
    public final static EventCode DC_SHUTTING_DOWN = new APASCode("OP_DC004");

    /**
     * Device Capability Collector has been shutdown.
     */    
    public final static EventCode DC_SHUTDOWN = new APASCode("OP_DC005");

    /**
     * Device Capability Collector failed to stop.
     */    
    public final static EventCode DC_FAILED_SHUTDOWN = new APASCode("OP_DC006");

    /**
     * Device Capability Collector has received a config update.
     */    
    public final static EventCode DC_CONFIG_CHANGED = new APASCode("OP_DC007");

    /**
     * Device Capability Collector has established WS connection to PS Core.
     */    
    public final static EventCode DC_WS_CONNECTED = new APASCode("OP_DC008");

    /**
     * Device Capability Collector has retrieved Device Capability Rules from the database.
     */    
    public final static EventCode DC_RETRIEVED_RULES = new APASCode("OP_DC009");

    /**
     * Received an invalid device capability rule type.
     */    
    public final static EventCode DC_INVALID_TYPE = new APASCode("OP_DC010");

    /**
     * Registrar starting up ... 
     */    
    public final static EventCode REG_STARTING_UP = new APASCode("OP_REG001");

    /**
     * Registrar successfully started.
     */    
    public final static EventCode REG_STARTED_UP = new APASCode("OP_REG002");

    /**
     * Registrar failed to startup - {0}.
     */    
    public final static EventCode REG_FAILED_STARTUP = new APASCode("OP_REG003");

    /**
     * Registrar is shutting down.
     */    
    public final static EventCode REG_SHUTTING_DOWN = new APASCode("OP_REG004");

    /**
     * Registrar has been shutdown.
     */    
    public final static EventCode REG_SHUTDOWN = new APASCode("OP_REG005");

    /**
     * Registrar failed to stop - {0}
     */    
    public final static EventCode REG_FAILED_SHUTDOWN = new APASCode("OP_REG006");

    /**
     * Config Changed.
     */    
    public final static EventCode REG_CONFIG_CHANGED = new APASCode("OP_REG007");

    /**
     * Registrar disabled; extension ranges for the local region not configured
     */    
    public final static EventCode REG_DISABLED = new APASCode("OP_REG008");

    /**
     * Registrar failed to narrow region reference for region {0} - {1}
     */    
    public final static EventCode REG_FAILED_NARROW = new APASCode("OP_REG009");

    /**
     * Registrar narrowed region reference for region {0}
     */    
    public final static EventCode REG_NARROWED = new APASCode("OP_REG010");

    /**
     * Registrar failed to determine if user is local - {0}
     */    
    public final static EventCode REG_FAILED_ISLOCAL = new APASCode("OP_REG011");

    /**
     * Registrar determined that user {0} is LOCAL.
     */    
    public final static EventCode REG_USER_LOCAL = new APASCode("OP_REG012");

    /**
     * Registrar determined that user {0} is NOT LOCAL, but IS a JSM IM domain
     */    
    public final static EventCode REG_USER_NONLOCAL_JSM = new APASCode("OP_REG013");

    /**
     * Registrar determined that user {0} is NOT LOCAL, but IS a local region
     */    
    public final static EventCode REG_USER_NONLOCAL_REGION = new APASCode("OP_REG014");

    /**
     * Registrar determined that user {0} is not local and was not found in any region
     */    
    public final static EventCode REG_USER_NONLOCAL_NOT_FOUND = new APASCode("OP_REG015");

    /**
     * Authorization Collector starting up ... 
     */    
    public final static EventCode AC_STARTING_UP = new APASCode("OP_AC001");

    /**
     * Authorization Collector successfully started.
     */    
    public final static EventCode AC_STARTED_UP = new APASCode("OP_AC002");

    /**
     * Authorization Collector failed to startup - {0}
     */    
    public final static EventCode AC_FAILED_STARTUP = new APASCode("OP_AC003");

    /**
     * Authorization Collector is shutting down.
     */    
    public final static EventCode AC_SHUTTING_DOWN = new APASCode("OP_AC004");

    /**
     * Authorization Collector has been shutdown.
     */    
    public final static EventCode AC_SHUTDOWN = new APASCode("OP_AC005");

    /**
     * Authorization Collector failed to stop - {0}
     */    
    public final static EventCode AC_FAILED_SHUTDOWN = new APASCode("OP_AC006");

    /**
     * Authorization Collector config updated.
     */    
    public final static EventCode AC_CONFIG_CHANGED = new APASCode("OP_AC007");

    /**
     * Authorization Collector failed to connect to the local ACLS JMS Topic: {0}
     */    
    public final static EventCode AC_UNABLE_TO_CONNECT_JMS = new APASCode("OP_AC010");

    /**
     * Authorization Collector failed to connect to the Authorization Web Service: {0}
     */    
    public final static EventCode AC_UNABLE_TO_CONNECT_WS = new APASCode("OP_AC011");

    /**
     * Composition Collector starting up ... 
     */    
    public final static EventCode COMPOSITION_STARTING_UP = new APASCode("OP_COMP001");

    /**
     * Composition Collector successfully started.
     */    
    public final static EventCode COMPOSITION_STARTED_UP = new APASCode("OP_COMP002");

    /**
     * Composition Collector failed to startup - {0}
     */    
    public final static EventCode COMPOSITION_FAILED_STARTUP = new APASCode("OP_COMP003");

    /**
     * Composition Collector is shutting down.
     */    
    public final static EventCode COMPOSITION_SHUTTING_DOWN = new APASCode("OP_COMP004");

    /**
     * Composition Collector has been shutdown.
     */    
    public final static EventCode COMPOSITION_SHUTDOWN = new APASCode("OP_COMP005");

    /**
     * Composition Collector failed to stop - {0}
     */    
    public final static EventCode COMPOSITION_FAILED_SHUTDOWN = new APASCode("OP_COMP006");

    /**
     * Composition Collector failed to start: Cannot access xdb content
     */    
    public final static EventCode COMPOSITION_CANNOT_ACCESS_XDB = new APASCode("OP_COMP007");

    /**
     * Composition Collector received a stanza: {0}
     */    
    public final static EventCode COMPOSITION_RECEIVED_STANZA = new APASCode("OP_COMP008");

    /**
     * Composition Collector received a non-xdb stanza: {0}
     */    
    public final static EventCode COMPOSITION_NON_XDB_STANZA = new APASCode("OP_COMP009");

    /**
     * Composition Collector sending\'{0}\' xdb stanza with{1} privacy for user {2}
     */    
    public final static EventCode COMPOSITION_SENDING_XDB = new APASCode("OP_COMP010");

    /**
     * Composition Collector merging{0} new fragments with existing {1} fragments.
     */    
    public final static EventCode COMPOSITION_FRAG_COUNT = new APASCode("OP_COMP011");

    /**
     * Composition Collector{0} fragments:
     */    
    public final static EventCode COMPOSITION_FRAGS = new APASCode("OP_COMP012");

    /**
     * Composition Collector received event: JMS is down
     */    
    public final static EventCode COMPOSITION_JMS_DOWN = new APASCode("OP_COMP013");

    /**
     * Composition Collector received event: JMS is ready to send on queue {0}
     */    
    public final static EventCode COMPOSITION_JMS_READY_SEND = new APASCode("OP_COMP014");

    /**
     * Composition Collector received event: JMS is ready to receive on queue {0}
     */    
    public final static EventCode COMPOSITION_JMS_READY_RECEIVE = new APASCode("OP_COMP015");

    /**
     * Composition Collector enabled privacy filter notifications
     */    
    public final static EventCode COMPOSITION_PRIVACY_FILTER_ENABLED = new APASCode("OP_COMP016");

    /**
     * Composition Collector disabled privacy filter notifications
     */    
    public final static EventCode COMPOSITION_PRIVACY_FILTER_DISABLED = new APASCode("OP_COMP017");

    /**
     * Composition Collector disabled device availability calculation
     */    
    public final static EventCode COMPOSITION_AVAILABILITY_CALC_DISABLED = new APASCode("OP_COMP018");

    /**
     * Composition Collector enabled device availability calculation
     */    
    public final static EventCode COMPOSITION_AVAILABILITY_CALC_ENABLED = new APASCode("OP_COMP019");

    /**
     * Composition Collector tried to calculate composition with zero fragments.
     */    
    public final static EventCode COMPOSITION_ZERO_FRAGS = new APASCode("OP_COMP020");

    /**
     * Failed to process composition request: {0}
     */    
    public final static EventCode COMPOSITION_FAILED_PROCESS_REQ = new APASCode("OP_COMP021");

    /**
     * Composition collector disabled
     */    
    public final static EventCode COMPOSITION_DISABLED = new APASCode("OP_COMP022");

    /**
     * Composition collector start interval: {0}(ms), stop interval:{1}(ms)
     */    
    public final static EventCode COMPOSITION_START_END = new APASCode("OP_COMP023");

    /**
     * Composition collector filter to start event {0}, filter to stop event {1}, display string: {2}
     */    
    public final static EventCode COMPOSITION_FILTER_START_END = new APASCode("OP_COMP024");

    /**
     * Composition collector got a pause event, pausing operation
     */    
    public final static EventCode COMPOSITION_PAUSE_RECEIVED = new APASCode("OP_COMP025");

    /**
     * Composition collector got a resume event, resuming operation
     */    
    public final static EventCode COMPOSITION_RESUME_RECEIVED = new APASCode("OP_COMP026");

    /**
     * MNS Filter Collector starting up ...
     */    
    public final static EventCode ACCFLT_STARTING_UP = new APASCode("OP_ACCFLT001");

    /**
     * MNS Filter Collector successfully started.
     */    
    public final static EventCode ACCFLT_STARTED_UP = new APASCode("OP_ACCFLT002");

    /**
     * MNS Filter Collector failed to startup - {0}
     */    
    public final static EventCode ACCFLT_FAILED_STARTUP = new APASCode("OP_ACCFLT003");

    /**
     * MNS Filter Collector is shutting down.
     */    
    public final static EventCode ACCFLT_SHUTTING_DOWN = new APASCode("OP_ACCFLT004");

    /**
     * MNS Filter Collector has been shutdown.
     */    
    public final static EventCode ACCFLT_SHUTDOWN = new APASCode("OP_ACCFLT005");

    /**
     * MNS Filter Collector failed to stop - {0}
     */    
    public final static EventCode ACCFLT_FAILED_SHUTDOWN = new APASCode("OP_ACCFLT006");

    /**
     * MNS Filter Collector config updated.
     */    
    public final static EventCode ACCFLT_CONFIG_CHANGED = new APASCode("OP_ACCFLT007");

    /**
     * SDNS starting up ...
     */    
    public final static EventCode SDNS_STARTING_UP = new APASCode("OP_SDNS001");

    /**
     * SDNS successfully started.
     */    
    public final static EventCode SDNS_STARTED_UP = new APASCode("OP_SDNS002");

    /**
     * SDNS failed to startup - {0}
     */    
    public final static EventCode SDNS_FAILED_STARTUP = new APASCode("OP_SDNS003");

    /**
     * SDNS is shutting down.
     */    
    public final static EventCode SDNS_SHUTTING_DOWN = new APASCode("OP_SDNS004");

    /**
     * SDNS has been shutdown.
     */    
    public final static EventCode SDNS_SHUTDOWN = new APASCode("OP_SDNS005");

    /**
     * SDNS failed to stop - {0}
     */    
    public final static EventCode SDNS_FAILED_SHUTDOWN = new APASCode("OP_SDNS006");

    /**
     * SDNS config updated.
     */    
    public final static EventCode SDNS_CONFIG_CHANGED = new APASCode("OP_SDNS007");

    /**
     * DNS Packet is not set to return, dropping packet
     */    
    public final static EventCode SDNS_PACKET_DROP = new APASCode("OP_SDNS008");

    /**
     * Unable to process the given DNS packet, returning error
     */    
    public final static EventCode SDNS_PACKET_ERROR = new APASCode("OP_SDNS009");

    /**
     * Unavailable to resolve the packet to a known server, returning the default server IP
     */    
    public final static EventCode SDNS_PACKET_DEFAULT = new APASCode("OP_SDNS010");

    /**
     * Redirecting requester\'{0}\' to the randomly determined target IP: {1}. Redirection will occur in {2} on the client\'s side.
     */    
    public final static EventCode SDNS_PACKET_REDIRECTED_RAND = new APASCode("OP_SDNS011");

    /**
     * Redirecting requester\'{0}\' to the registered target IP: {1}. Redirection will occur in {2} on the client\'s side.
     */    
    public final static EventCode SDNS_PACKET_REDIRECTED_REG = new APASCode("OP_SDNS012");

    /**
     * Returning the determined target IP: {0}.
     */    
    public final static EventCode SDNS_PACKET_RETURN = new APASCode("OP_SDNS013");

    /**
     * DB Replicator Starting...
     */    
    public final static EventCode REPLICATOR_STARTING = new APASCode("OP_REP_001");

    /**
     * DB Replicator Started.
     */    
    public final static EventCode REPLICATOR_STARTED = new APASCode("OP_REP_002");

    /**
     * Unable to start the Replicator. IOException: {0}
     */    
    public final static EventCode REPLICATOR_START_EXCEPTION = new APASCode("OP_REP_003");

    /**
     * DB Replicator cannot be started again. Call shutdown method first.
     */    
    public final static EventCode REPLICATOR_ALREADY_STARTED = new APASCode("OP_REP_004");

    /**
     * DB Replicator shutting down...
     */    
    public final static EventCode REPLICATOR_SHUTTING_DOWN = new APASCode("OP_REP_005");

    /**
     * DB Replicator shut down.
     */    
    public final static EventCode REPLICATOR_SHUT_DOWN = new APASCode("OP_REP_006");

    /**
     * Unable to shut down Replicator. Exception: {0}
     */    
    public final static EventCode REPLICATOR_SHUTDOWN_EXCEPTION = new APASCode("OP_REP_007");

    /**
     * The Replicator is already shutdown
     */    
    public final static EventCode REPLICATOR_ALREADY_SHUTDOWN = new APASCode("OP_REP_008");

    /**
     * The listener {0} is added to listen to changes in all tables
     */    
    public final static EventCode REPLICATOR_ADD_LISTENER_ALL_TABLES = new APASCode("OP_REP_009");

    /**
     * The listener {0} is added to listen to changes in the table {1}
     */    
    public final static EventCode REPLICATOR_ADD_LISTENER = new APASCode("OP_REP_010");

    /**
     * Filtering out delete from table  {0}
     */    
    public final static EventCode REPLICATOR_FILTER_DELETE = new APASCode("OP_REP_011");

    /**
     * Filtering out insert from table {0}
     */    
    public final static EventCode REPLICATOR_FILTER_INSERT = new APASCode("OP_REP_012");

    /**
     * Filtering out update from table {0}
     */    
    public final static EventCode REPLICATOR_FILTER_UPDATE = new APASCode("OP_REP_013");

    /**
     * Batch complete. Batch total duration: {0} ms
     */    
    public final static EventCode REPLICATOR_BATCH_COMPLETE = new APASCode("OP_REP_014");

    /**
     * Batch committed. Batch total duration: {0}.
     */    
    public final static EventCode REPLICATOR_BATCH_COMMITTED = new APASCode("OP_REP_015");

    /**
     * Unable to get MBean attribute. Attribute name: {0}, MBean name: {1}, Exception: {2}   
     */    
    public final static EventCode REPLICATOR_GET_MBEAN_ATTRIBUTE_ERROR = new APASCode("OP_REP_016");

    /**
     * Unable to create MBean name. Exception {0}
     */    
    public final static EventCode REPLICATOR_MBEAN_NAME_ERROR = new APASCode("OP_REP_017");

    /**
     * Unable to get MBean. MBean name : {0}, Exception: {1}
     */    
    public final static EventCode REPLICATOR_GET_MBEAN_ERROR = new APASCode("OP_REP_018");

    /**
     * Exception occurred during pre commit event: {0}
     */    
    public final static EventCode REPLICATOR_PRE_COMMIT_EXCEPTION = new APASCode("OP_REP_019");

    /**
     * Exception occurred during post commit event: {0}
     */    
    public final static EventCode REPLICATOR_POST_COMMIT_EXCEPTION = new APASCode("OP_REP_020");

    /**
     * Batch rolled-back. Batch total duration: {0}.
     */    
    public final static EventCode REPLICATOR_BATCH_ROLLBACK = new APASCode("OP_REP_021");

    /**
     * Database Replicator is active. Messages of actions will be sent through JMS
     */    
    public final static EventCode REPLICATOR_ACTIVE = new APASCode("OP_REP_022");

    /**
     * Database Replicator is not active.
     */    
    public final static EventCode REPLICATOR_INACTIVE = new APASCode("OP_REP_023");

    /**
     * Database Replicator is connected to the JMS
     */    
    public final static EventCode REPLICATOR_CONNECTED = new APASCode("OP_REP_024");

    /**
     * Replicator\'s Exception: {0}
     */    
    public final static EventCode REPLICATOR_CONNECTION_FAILED = new APASCode("OP_REP_025");

    /**
     * Connection between DB Replicator and JMS. The connection will be retried
     */    
    public final static EventCode REPLICATOR_CONNECTION_LOST = new APASCode("OP_REP_026");

    /**
     * The listener {0} is removed
     */    
    public final static EventCode REPLICATOR_REMOVE_LISTENER = new APASCode("OP_REP_027");

    /**
     * Subscribe request received {0}
     */    
    public final static EventCode TMP_SUB_SUBSCRIBE_REQUEST = new APASCode("OP_TMP_SUB_001");

    /**
     * Unable to send subscribe request to the Temporary Subscription Processor: {0} 
     */    
    public final static EventCode TMP_SUB_SUBSCRIBE_EXCEPTION = new APASCode("OP_TMP_SUB_002");

    /**
     * Unsubscribe request received {0}
     */    
    public final static EventCode TMP_SUB_UNSUBSCRIBE_REQUEST = new APASCode("OP_TMP_SUB_003");

    /**
     * Unable to send unsubscribe request to the Temporary Subscription Processor: {0}
     */    
    public final static EventCode TMP_SUB_UNSUBSCRIBE_EXCEPTION = new APASCode("OP_TMP_SUB_004");

    /**
     * Exception while processing AW request: {0}
     */    
    public final static EventCode TMP_SUB_RUN_EXCEPTION = new APASCode("OP_TMP_SUB_005");

    /**
     * Receiving notification for : {0}
     */    
    public final static EventCode TMP_SUB_ON_NOTIFY = new APASCode("OP_TMP_SUB_006");

    /**
     * Error subscribing to presence: {0}.
     */    
    public final static EventCode TMP_SUB_ON_SUBSCRIBE_ERROR = new APASCode("OP_TMP_SUB_007");

    /**
     * Session was destroyed, stopping Publisher for {0}
     */    
    public final static EventCode TMP_SUB_ON_SESSION_DESTROYED = new APASCode("OP_TMP_SUB_008");

    /**
     * Failed to quit Publisher: {0}
     */    
    public final static EventCode TMP_SUB_SESSION_SHUTDOWN_EXCEPTION = new APASCode("OP_TMP_SUB_009");

    /**
     * Receiving subscribed: {0}
     */    
    public final static EventCode TMP_SUB_ON_SUBSCRIBED = new APASCode("OP_TMP_SUB_010");

    /**
     * Receiving unsubscribed: {0}.
     */    
    public final static EventCode TMP_SUB_ON_UNSUBSCRIBED = new APASCode("OP_TMP_SUB_011");

    /**
     * Unable to close the connection to the Presence Server for {0}: {1}
     */    
    public final static EventCode TMP_SUB_CONNECTION_SHUTDOWN_EXCEPTION = new APASCode("OP_TMP_SUB_012");

    /**
     * Shutting down Presence connection for {0}
     */    
    public final static EventCode TMP_SUB_CONNECTION_SHUTTING_DOWN = new APASCode("OP_TMP_SUB_013");

    /**
     * ACL Storer Collector starting up ... 
     */    
    public final static EventCode ACLST_STARTING_UP = new APASCode("OP_ACLST001");

    /**
     * ACL Storer Collector successfully started.
     */    
    public final static EventCode ACLST_STARTED_UP = new APASCode("OP_ACLST002");

    /**
     * ACL Storer Collector failed to startup - {0}
     */    
    public final static EventCode ACLST_FAILED_STARTUP = new APASCode("OP_ACLST003");

    /**
     * ACL Storer Collector is shutting down.
     */    
    public final static EventCode ACLST_SHUTTING_DOWN = new APASCode("OP_ACLST004");

    /**
     * ACL Storer Collector has been shutdown.
     */    
    public final static EventCode ACLST_SHUTDOWN = new APASCode("OP_ACLST005");

    /**
     * ACL Storer Collector failed to stop - {0}
     */    
    public final static EventCode ACLST_FAILED_SHUTDOWN = new APASCode("OP_ACLST006");

    /**
     * {0} instantiated
     */    
    public final static EventCode COLLECTOR_CREATING = new APASCode("OP_COLLECTOR001");

    /**
     * {0} is created successfully
     */    
    public final static EventCode COLLECTOR_CREATED = new APASCode("OP_COLLECTOR002");

    /**
     * {0} is starting
     */    
    public final static EventCode COLLECTOR_STARTING = new APASCode("OP_COLLECTOR003");

    /**
     * {0} is a xdb client, no message will be sent to xdb implementation for this type of subscription
     */    
    public final static EventCode COLLECTOR_IGNORING_START = new APASCode("OP_COLLECTOR004");

    /**
     * {0} is started
     */    
    public final static EventCode COLLECTOR_STARTED = new APASCode("OP_COLLECTOR005");

    /**
     * Exception starting {0}: {1}.
     */    
    public final static EventCode COLLECTOR_STARTUP_EXCEPTION = new APASCode("OP_COLLECTOR006");

    /**
     * {0} has no active publishers. start is skipped.
     */    
    public final static EventCode COLLECTOR_NO_ACTIVE_PUBLISHER = new APASCode("OP_COLLECTOR007");

    /**
     * stopping {0}
     */    
    public final static EventCode COLLECTOR_STOPPING = new APASCode("OP_COLLECTOR008");

    /**
     * {0} is already stopped
     */    
    public final static EventCode COLLECTOR_ALREADY_STOPPED = new APASCode("OP_COLLECTOR009");

    /**
     * {0} is not ready to stop yet. Stop will occur 10 secs later
     */    
    public final static EventCode COLLECTOR_POSTPONE_SHUTDOWN = new APASCode("OP_COLLECTOR010");

    /**
     * shutdown interrupted for {0}
     */    
    public final static EventCode COLLECTOR_SHUTDOWN_INTERRUPTED = new APASCode("OP_COLLECTOR011");

    /**
     * {0} is already active
     */    
    public final static EventCode COLLECTOR_ALREADY_ACTIVE = new APASCode("OP_COLLECTOR012");

    /**
     * {0} is stopped
     */    
    public final static EventCode COLLECTOR_STOPPED = new APASCode("OP_COLLECTOR013");

    /**
     * Exception stopping {0}: {1}.
     */    
    public final static EventCode COLLECTOR_STOP_EXCEPTION = new APASCode("OP_COLLECTOR014");

    /**
     * {0} has received a new configration {1}
     */    
    public final static EventCode COLLECTOR_SETTING_CONFIG = new APASCode("OP_COLLECTOR015");

    /**
     * Model is setting configuration {0}
     */    
    public final static EventCode COLLECTOR_SET_CONFIG = new APASCode("OP_COLLECTOR016");

    /**
     * Cannot load {0} value for {1} attribute in {2}: {3}
     */    
    public final static EventCode PRESENCE_MODEL_DATATYPE_FACT_ERROR = new APASCode("OP_PRESENCE_MODEL001");

    /**
     * Cannot parse date for last-modified for {0}
     */    
    public final static EventCode PRESENCE_MODEL_PARSE_DATE_ERROR = new APASCode("OP_PRESENCE_MODEL002");

    /**
     * AC returned {0}
     */    
    public final static EventCode PRESENCE_MODEL_AC_RESULT = new APASCode("OP_PRESENCE_MODEL003");

    /**
     * AC did not return a result (exception calling WS?).
     */    
    public final static EventCode PRESENCE_MODEL_NO_AC_RESULT = new APASCode("OP_PRESENCE_MODEL004");

    /**
     * Composition constructed with uid {0}, autz priority {1}, {2} xdb frags
     */    
    public final static EventCode PRESENCE_MODEL_CONSTRUCTING = new APASCode("OP_PRESENCE_MODEL005");

    /**
     * Composition construction complete
     */    
    public final static EventCode PRESENCE_MODEL_CONSTRUCTED = new APASCode("OP_PRESENCE_MODEL006");

    /**
     * XMPP received subscribe or subscribed from {0}
     */    
    public final static EventCode PRESENCE_MODEL_FILTER_IN = new APASCode("OP_PRESENCE_MODEL007");

    /**
     * PCS is filtering for {0}, sending {1} out with direction {2}
     */    
    public final static EventCode PRESENCE_MODEL_FILTER_OUT = new APASCode("OP_PRESENCE_MODEL008");

    /**
     * Subscription notification received from {0}
     */    
    public final static EventCode PRESENCE_MODEL_STANZA_IN = new APASCode("OP_PRESENCE_MODEL009");

    /**
     * Received notification from {0}, ignoring.
     */    
    public final static EventCode PRESENCE_MODEL_STANZA_IGNORE = new APASCode("OP_PRESENCE_MODEL010");

    /**
     * (TM) {0} about to send: {1}
     */    
    public final static EventCode PRESENCE_MODEL_STANZA_OUT = new APASCode("OP_PRESENCE_MODEL011");

    /**
     * Exception found in destroyForSession {0}
     */    
    public final static EventCode PRESENCE_MODEL_EXCEPTION = new APASCode("OP_PRESENCE_MODEL012");

    /**
     * Filter received illegal packet {0}
     */    
    public final static EventCode PRESENCE_MODEL_ILLEGAL_STANZA = new APASCode("OP_PRESENCE_MODEL013");

    /**
     * PCS is loading AC for uid: {0}, autz priority: {1}
     */    
    public final static EventCode PRESENCE_MODEL_LOAD_AC_ERROR = new APASCode("OP_PRESENCE_MODEL014");

    /**
     * Cannot load AC for user \'{0}\', no reply.
     */    
    public final static EventCode PRESENCE_MODEL_NO_AC = new APASCode("OP_PRESENCE_MODEL015");

    /**
     * {0} received {1} AutzModDomainPresResponses, using first one
     */    
    public final static EventCode PRESENCE_MODEL_MULTIPLE_AC = new APASCode("OP_PRESENCE_MODEL016");

    /**
     * {0} in PCS SUBSCRIBE from unknown contact {1}, Will Retain until the xdb entry is deleted.
     */    
    public final static EventCode PRESENCE_MODEL_NO_CONTACT_FOR_RETAIN = new APASCode("OP_PRESENCE_MODEL017");

    /**
     * {0} in PCS Ignoring subscription of presence from {1} - cannot retain this request
     */    
    public final static EventCode PRESENCE_MODEL_ILLEGAL_RETAIN = new APASCode("OP_PRESENCE_MODEL018");

    /**
     * Xdb retrieved {0} retained SUBSCRIBE requests for uid \'{1}\'
     */    
    public final static EventCode PRESENCE_MODEL_RETRIEVE_RETAIN = new APASCode("OP_PRESENCE_MODEL019");

    /**
     * Removing {0} retained subscribe requests for xdb item {1}
     */    
    public final static EventCode PRESENCE_MODEL_REMOVE_RETAINED = new APASCode("OP_PRESENCE_MODEL020");

    /**
     * Retaining request for {0}
     */    
    public final static EventCode PRESENCE_MODEL_RETAIN = new APASCode("OP_PRESENCE_MODEL021");

    /**
     * Filter received illegal fragment {0}
     */    
    public final static EventCode PRESENCE_MODEL_ILLEGAL_FRAGMENT = new APASCode("OP_PRESENCE_MODEL022");

    /**
     * Filter received unexpected fragment type: {0}
     */    
    public final static EventCode PRESENCE_MODEL_UNEXPECTED_FRAG_TYPE = new APASCode("OP_PRESENCE_MODEL023");

    /**
     * Filter got a runtime exception: {0}
     */    
    public final static EventCode PRESENCE_MODEL_RUNTIME_EXCEPTION = new APASCode("OP_PRESENCE_MODEL024");

    /**
     * Loading AC for {0} into trusted host {1}
     */    
    public final static EventCode PRESENCE_MODEL_LOAD_AC = new APASCode("OP_PRESENCE_MODEL025");

    /**
     * PresenceFilterAuzPres: exception of type \'{1}\' interacting with database, loading contact list for \'{0}\' - presence notifications will not flow to subscribers until this issue is corrected
     */    
    public final static EventCode PRESENCE_MODEL_AUTZ_DB_ERROR = new APASCode("OP_PRESENCE_MODEL026");

    /**
     * Filter received packet from xdb, but does not have config yet {0}
     */    
    public final static EventCode PRESENCE_MODEL_NO_CONFIG = new APASCode("OP_PRESENCE_MODEL027");

    /**
     * Filter received invalid PIDF from xdb {0}
     */    
    public final static EventCode PRESENCE_MODEL_INVALID_PIDF = new APASCode("OP_PRESENCE_MODEL028");

    /**
     * Filter model received configuration {0}
     */    
    public final static EventCode PRESENCE_MODEL_RECEIVE_CONFIG = new APASCode("OP_PRESENCE_MODEL029");

    /**
     * Filtering model has not received a filter for activity id {0}, cannot process request.
     */    
    public final static EventCode PRESENCE_MODEL_NO_FILTER = new APASCode("OP_PRESENCE_MODEL030");

    /**
     * Filtering model got a request for uid {0}, but AC has no record for it! Sending OOS status.
     */    
    public final static EventCode PRESENCE_MODEL_UNKNOWN_WATCHER = new APASCode("OP_PRESENCE_MODEL031");

    /**
     * Failed to acquire shared lock on batch collection. 
     */    
    public final static EventCode PRESENCE_MODEL_BATCH_ACCESS_INTERRUPT = new APASCode("OP_PRESENCE_MODEL032");

    /**
     * Illegal priority is coded. 
     */    
    public final static EventCode PRESENCE_MODEL_ILLEGAL_PRIORITY = new APASCode("OP_PRESENCE_MODEL033");

    /**
     * Rejected the added filtering batch. 
     */    
    public final static EventCode PRESENCE_MODEL_REJECTED_EXECUTION = new APASCode("OP_PRESENCE_MODEL034");

    /**
     * Disposition is illegal. 
     */    
    public final static EventCode PRESENCE_MODEL_ILLEGAL_DISPOSITION = new APASCode("OP_PRESENCE_MODEL035");

    /**
     * Filter for activity ID {0} processed a request for {1}, but does not have an updated fragment 
     */    
    public final static EventCode PRESENCE_MODEL_NO_CHANGED_FRAGMENT = new APASCode("OP_PRESENCE_MODEL036");

    /**
     * Create session received new inbound session, from {0} to {1}
     */    
    public final static EventCode PRESENCE_MODEL_CREATE_SESSION = new APASCode("OP_PRESENCE_MODEL037");

    /**
     * JSMClientManager has no session for {0} and is unable to delete xdb subscriptions with {1}
     */    
    public final static EventCode PRESENCE_MODEL_NULL_JSM_DELETE = new APASCode("OP_PRESENCE_MODEL038");

    /**
     * JSMClientManager has no session for {0} and is unable to create xdb subscriptions with {1}
     */    
    public final static EventCode PRESENCE_MODEL_NULL_JSM_CREATE = new APASCode("OP_PRESENCE_MODEL039");

    /**
     * PMS created session {0}
     */    
    public final static EventCode PRESENCE_MODEL_SESSION_CREATED = new APASCode("OP_PRESENCE_MODEL040");

    /**
     * XDB session destroyed for user \'{0}\' - no longer monitoring
     */    
    public final static EventCode PRESENCE_MODEL_SESSION_DESTROYED = new APASCode("OP_PRESENCE_MODEL041");

    /**
     * PCS got an Jaltatia ERROR stanza, possibly forwarding to subscriber
     */    
    public final static EventCode PRESENCE_MODEL_SESSION_ERROR = new APASCode("OP_PRESENCE_MODEL042");

    /**
     * Is error stanza across the PT because it was sent to a nonlocal user
     */    
    public final static EventCode PRESENCE_MODEL_SESSION_ERROR_STANZA = new APASCode("OP_PRESENCE_MODEL043");

    /**
     * Failed to destroy JSM session: {0}
     */    
    public final static EventCode PRESENCE_MODEL_SHUTDOWN_SESSION_EXCEPTION = new APASCode("OP_PRESENCE_MODEL044");

    /**
     * PCS sending user {0} a list of {1} allowed watchers
     */    
    public final static EventCode PRESENCE_MODEL_AUTZ_LIST = new APASCode("OP_PRESENCE_MODEL045");

    /**
     * PCS exception processing request: {0}
     */    
    public final static EventCode PRESENCE_MODEL_AUTZ_EXCEPTION = new APASCode("OP_PRESENCE_MODEL046");

    /**
     * PCS exception processing request: {0} Exception {1}
     */    
    public final static EventCode PRESENCE_MODEL_AUTZ_EXCEPTION_FULL = new APASCode("OP_PRESENCE_MODEL047");

    /**
     * Provisioning Manager starting up
     */    
    public final static EventCode PROVISIONING_MGR_STARTING_UP = new APASCode("OPT_PROV_MGR001");

    /**
     * Provisioning Manager is shutting down.
     */    
    public final static EventCode PROVISIONING_MGR_SHUTTING_DOWN = new APASCode("OPT_PROV_MGR002");

    /**
     * Provisioning Manager has been shutdown.
     */    
    public final static EventCode PROVISIONING_MGR_SHUTDOWN = new APASCode("OPT_PROV_MGR003");

    /**
     * Provisioning Manager started up.
     */    
    public final static EventCode PROVISIONING_MGR_STARTED_UP = new APASCode("OPT_PROV_MGR004");

    /**
     * Provisioning Manager could not start: no admin user defined.
     */    
    public final static EventCode PROVISIONING_MGR_NO_ADMIN_USER = new APASCode("OPT_PROV_MGR005");

    /**
     * Provisioning Manager failed to startup: {0}.
     */    
    public final static EventCode PROVISIONING_MGR_STARTUP_FAILED = new APASCode("OPT_PROV_MGR006");

    /**
     * Provisioning Manager failed to shutdown: {0}.
     */    
    public final static EventCode PROVISIONING_MGR_SHUTDOWN_FAILED = new APASCode("OPT_PROV_MGR007");

    /**
     * Exception while processing PMG request: {0}.
     */    
    public final static EventCode PROVISIONING_MGR_RUN_EXCEPTION = new APASCode("OPT_PROV_MGR008");

    /**
     * Unable to quit admin session: {0}.
     */    
    public final static EventCode PROVISIONING_MGR_SESSION_SHUTDOWN_EXCEPTION = new APASCode("OPT_PROV_MGR009");

    /**
     * Closing the connection to the Presence/IM Server.
     */    
    public final static EventCode PROVISIONING_MGR_CONNECTION_SHUTTING_DOWN = new APASCode("OPT_PROV_MGR010");

    /**
     * Unable to close the connection to the Presence/IM Server: {0}.
     */    
    public final static EventCode PROVISIONING_MGR_CONNECTION_SHUTDOWN_EXCEPTION = new APASCode("OPT_PROV_MGR011");

    /**
     * Invalid JID: apasUser={0} reqId={1} {2}.
     */    
    public final static EventCode PROVISIONING_MGR_INVALID_JID_EXCEPTION = new APASCode("OPT_PROV_MGR012");

    /**
     * Unable to create user: {0}.
     */    
    public final static EventCode PROVISIONING_MGR_CREATE_USER_EXCEPTION = new APASCode("OPT_PROV_MGR013");

    /**
     * Unable to delete user: {0}.
     */    
    public final static EventCode PROVISIONING_MGR_DELETE_USER_EXCEPTION = new APASCode("OPT_PROV_MGR014");

    /**
     * PMG destroyed admin session for the domain {0}.
     */    
    public final static EventCode PROVISIONING_MGR_SESSION_DESTROYED = new APASCode("OPT_PROV_MGR015");

    /**
     * PMG destroyed admin session: Max limit reached {0}.
     */    
    public final static EventCode PROVISIONING_MGR_SESSION_DESTROYED_LIMIT = new APASCode("OPT_PROV_MGR016");

    /**
     * Add Update user failed in storing/processing. Exception:{0} (apasuser={1} handleId={2}).
     */    
    public final static EventCode PROVISIONING_MGR_ADD_UPM_HANDLE_EXCEPTION = new APASCode("OPT_PROV_MGR017");

    /**
     * Received Update with invalid provision response {0}.
     */    
    public final static EventCode PROVISIONING_MGR_UNKNOWN_ACTION = new APASCode("OPT_PROV_MGR019");

    /**
     * Unable to change user password: {0}.
     */    
    public final static EventCode PROVISIONING_MGR_CHANGE_PASSWORD_EXCEPTION = new APASCode("OPT_PROV_MGR019");

    /**
     * Unable to login to the Presence/IM Server: {0}.
     */    
    public final static EventCode PROVISIONING_MGR_AUTHENTICATION_EXCEPTION = new APASCode("OPT_PROV_MGR020");

    /**
     * Sending authentication response to {0} Reason:{1} 
     */    
    public final static EventCode PROVISIONING_MGR_AUTHENTICATION_RESPONSE = new APASCode("OPT_PROV_MGR021");

    /**
     * Sending change password response to {0} Reason:{1} 
     */    
    public final static EventCode PROVISIONING_MGR_CHANGE_PASSWORD_RESPONSE = new APASCode("OPT_PROV_MGR022");

    /**
     * Error came from router node {0}, activity id {1} and error object {2}.
     */    
    public final static EventCode PROVISIONING_MGR_ERROR_FROM_ROUTER = new APASCode("OPT_PROV_MGR023");

    /**
     * Replicator Plugin starting ... 
     */    
    public final static EventCode REPLICA_PLUGIN_STARTING = new APASCode("OPT_REP_PLGN01");

    /**
     * Exporting DB Replicator on port {0}
     */    
    public final static EventCode REPLICA_PLUGIN_EXPORTING_PORT = new APASCode("OPT_REP_PLGN02");

    /**
     * Exception occurred while starting DB Replicator Plugin: {0}
     */    
    public final static EventCode REPLICA_PLUGIN_EXCEPTION = new APASCode("OPT_REP_PLGN03");

    /**
     * DB Replicator Plugin stopping ... 
     */    
    public final static EventCode REPLICA_PLUGIN_STOPPING = new APASCode("OPT_REP_PLGN04");

    /**
     * Replicator Plugin stopped.
     */    
    public final static EventCode REPLICA_PLUGIN_STOPPED = new APASCode("OPT_REP_PLGN05");

    /**
     * {0}
     */    
    public final static EventCode PARSE_EXCEPTION = new APASCode("LPRES10101");

    /**
     * Exchange Web Service Exception while attempting to retrieve user calendar for \"{0}\": {1}.
     */    
    public final static EventCode EXCHANGE_WEB_SERVICE_CALENDAR_EXCEPTION = new APASCode("LPRES10102");

    /**
     * Exchange Web Service Exception while attempting to retrieve user OOtO for user \"{0}\": {1}.
     */    
    public final static EventCode EXCHANGE_WEB_SERVICE_OOTO_EXCEPTION = new APASCode("LPRES10103");

    /**
     * The rate for the Exchange Calendar collector has been set improperly:{0}.  Rate set to the default value of {1} seconds
     */    
    public final static EventCode EXCHANGE_CALENDAR_IMPROPER_RATE = new APASCode("LPRES10104");

    /**
     * The rate for the Exchange OOtO collector has been set improperly:{0}.  Rate set to the default value of {1} seconds
     */    
    public final static EventCode EXCHANGE_OOTO_IMPROPER_RATE = new APASCode("LPRES10105");

    /**
     * Exception  retrieving url for Exchange Calendar collector: {0}
     */    
    public final static EventCode EXCHANGE_AUTODISCOVER_URL_EXCEPTION = new APASCode("LPRES10106");

    /**
     * Exception thrown while using the throttler: {0}
     */    
    public final static EventCode EXCHANGE_BATCH_THROTTLER_EXCEPTION = new APASCode("LPRES10107");

    /**
     * One or more calendar requests had to be temporarily blocked due to there being '0' requests allowed in the current epoch.
     */    
    public final static EventCode EXCHANGE_REQUEST_RATE_ZERO = new APASCode("LPRES10108");

    /**
     * The user {0} access to the mailbox {1}. 
     */    
    public final static EventCode EXCHANGE_MAILBOX_ACCESS_DENIED = new APASCode("LPRES10109");

    /**
     * Exchange HTTP Error Exception:{0}.
     */    
    public final static EventCode EXCHANGE_HTTP_ERROR_EXCEPTION = new APASCode("LPRES10110");

    /**
     * Error in parsing profile XML : {0}
     */    
    public final static EventCode PS_COM_PROFILE_ISSUE = new APASCode("SMGR_PS_CP_0001");

    /**
     * Error connecting to new calendar {0} for user {1}
     */    
    public final static EventCode DOMINO_CALENDAR_WEB_SERVICE_ERROR = new APASCode("LPRES10200");

    /**
     * Error connecting to new OOTO {0} for user {1}
     */    
    public final static EventCode DOMINO_OOTO_WEB_SERVICE_ERROR = new APASCode("LPRES10201");

    /**
     * Error scheduling new connection {0} for user {1}
     */    
    public final static EventCode DOMINO_THROTTLER_ERROR = new APASCode("LPRES10202");

    /**
     * The rate for the Domino {0} collector has been set improperly:{1}.Rate set to the default value of {2} seconds
     */    
    public final static EventCode DOMINO_IMPROPER_RATE = new APASCode("LPRES10203");

    /**
     * Failed to connect to Domino using URL:{0}
     */    
    public final static EventCode DOMINO_URL_ERROR = new APASCode("LPRES10204");

    /**
     * Database replication completed
     */    
    public final static EventCode HA_DB_REPLICATION = new APASCode("OP_HA11000");

    /**
     * Backup App systems DB is not reachable 
     */    
    public final static EventCode HA_BACKUP_SERVER_UNREACHABLE = new APASCode("OP_HA11001");

    /**
     * Primary App systems DB is not reachable 
     */    
    public final static EventCode HA_PRIMARY_SERVER_UNREACHABLE = new APASCode("OP_HA11002");

    /**
     * Perform PRIMARY App systems DB <-> BACKUP App systems DB replication
     */    
    public final static EventCode HA_CONFIGURATION = new APASCode("OP_HA11003");

    /**
     * App Systems DB not configured
     */    
    public final static EventCode HA_NOT_CONFIGURED = new APASCode("OP_HA11004");

    /**
     * Application replication exception: {0}
     */    
    public final static EventCode HA_DB_REPLICATION_EXCEPTION = new APASCode("OP_HA11005");

    /**
     * Application replication update error: {0}
     */    
    public final static EventCode HA_DB_REPLICATION_SYNC_ERROR = new APASCode("OP_HA11006");
    
}
