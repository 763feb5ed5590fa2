/*
 * Holds fixed string constants used when building loggers: status markers for method and action
 * boundaries, product type identifiers, and process names that may carry a dot-separated interface
 * suffix. The product type and process name strings are meant to be passed together to the Log
 * factory methods. There they are joined into a logger name, and the process name is also stored
 * with its dots and dashes turned into '0'. The class cannot be instantiated and has no state
 * beyond these constants.
 */
package com.jaltatia.apas.logging.log;

/**
 * The below definitions are used in log messages to specify what happens at that point:
 * ENTER - Will be used to indicate we started executing a method
 * EXIT - Will be used to indicate we ended executing a method
 * START - will be used to indicate that an action started execution (start thread, message)
 * STOP - will be used to indicate that an action stopped execution (thread stopped, message)
 */
public final class APASLogConstants
{
	public static final String ENTER = "ENTER";
	public static final String EXIT = "EXIT";
	public static final String START = "START";
	public static final String STOP = "STOP";

	/**
	 * The private constructor, together with the final class and static-only members, stops anyone
	 * from creating or subclassing instances.
	 */
	private APASLogConstants() {}

	// Product types
	public static final String PT_PRES_SERV = "com.jaltatia.presence.server";
	/**
	 * When used as a product type, the value goes into the logger name and the product type field
	 * unchanged. Only process names pass through the dot and dash replacement, so the dashes here
	 * stay as they are.
	 */
	public static final String PT_AVAIL_CALC_SERVICE = "com.jaltatia.presence.availablility-calc-service";
	public static final String PT_STAT_SERV = "com.jaltatia.presence.status-service";
	public static final String PS_COMMPROFILE_EP = "com.jaltatia.presence.pscommprofile-ep";
	public static final String PT_PRES_CONF_SERVICE = "com.jaltatia.presence.presence-config-service";
	public static final String PT_PRES_CLASSES_SERVICE = "com.jaltatia.presence.presence-classes-service";
	public static final String PT_INFO_TYPE_SERVICE = "com.jaltatia.presence.presence-infotype-service";
	/**
	 * This value is the common prefix of the other product types. A logger built with it, for
	 * example "events.operational.com...presence.X", sits as a name prefix above those built with
	 * the longer types.
	 */
	public static final String PT_PRESENCE = "com.jaltatia.presence";

	// Process names, optionally followed by an interface name
	public static final String PN_FW = "FW";
	/**
	 * A plain process name has no dot, so the '0' replacement in Log leaves it unchanged.
	 */
	public static final String PN_AES_COL = "AESCollector";
	public static final String PN_SES_COL = "SESCollector";
	/**
	 * An interface suffix follows a dot. Passed to Log.getOperationalLogger, this value stays
	 * dotted in the logger name ("events.operational.<type>.SESCollector.SIP"), but the stored
	 * process name becomes "SESCollector0SIP".
	 */
	public static final String PN_SES_COL_IF_SIP = "SESCollector.SIP";
	public static final String PN_SES_COL_IF_CORE = "SESCollector.Core";
	/**
	 * Three levels deep, this becomes "SESCollector0Core0ProcessTimer" as a stored process name.
	 */
	public static final String PN_SES_COL_IF_CORE_PROCESS_TIMER = "SESCollector.Core.ProcessTimer";
	public static final String PN_SES_COL_IF_LIFE_CYCLE = "SESCollector.LifeCycle";
	public static final String PN_IST_COL = "ISTCollector";
	public static final String PN_IST_DIST = "ISTDistributor";
	public static final String PN_IST_COMMON = "ISTCommon";

	public static final String PN_IST_COL_IF_IST = "ISTCollector.IST";
	public static final String PN_IST_COL_IF_CORE = "ISTCollector.Core";
	public static final String PN_RTC_COL = "RTCCollector";
	public static final String PN_XMPP_COL = "XMPPCollector";
	public static final String PN_XMPP_COL_IF_XMPP = "XMPPCollector.XMPP";
	public static final String PN_XMPP_COL_IF_CORE = "XMPPCollector.Core";
	public static final String PN_LOG_HARVESTER = "LogHarvester";
	public static final String PN_ALARM_MANAGER = "AlarmManager";
	public static final String PN_CONFIG_UPDATER = "ConfigUpdater";
	public static final String PN_IM_TRANS_SERVICE = "IMTranscripts";
	public static final String PN_LICENSING = "Licensing";
	public static final String PN_UMC = "UMC";
	public static final String PN_REGIONALISATION = "Regionalisation";
	public static final String PN_SDNS = "SDNS";
	public static final String PN_SDNS_CORE = "SDNS.Core";
	public static final String PN_JABBER = "Jabber";
	public static final String PN_EJB = "EJB";
	public static final String PN_WEB = "Web";

	/**
	 * The parent part here is "Web", which is the value of PN_WEB, not a collector name.
	 */
	public static final String PN_IF_WEB_WS = "Web.Ws";
	public static final String PN_RLMS = "ResourceListManagementService";
	public static final String PN_RLMS_IF_LOCAL_DB = "ResourceListManagementService.LocalDB";
	public static final String PN_RLMS_IF_CORE = "ResourceListManagementService.Core";
	public static final String PN_RLMS_IF_LIFE_CYCLE = "ResourceListManagementService.LifeCycle";
	/**
	 * Nested lifecycle interfaces stack a further dot-separated level on the service name. After
	 * replacement the stored name is "ResourceListManagementService0LifeCycle0LocalDB".
	 */
	public static final String PN_RLMS_IF_LIFE_CYCLE_LOCAL_DB = "ResourceListManagementService.LifeCycle.LocalDB";
	public static final String PN_RLMS_IF_LIFE_CYCLE_JABBER_CONNECTION = "ResourceListManagementService.LifeCycle.JabberConnector";
	public static final String PN_RLMS_IF_LIFE_CYCLE_MAIN = "ResourceListManagementService.LifeCycle.Main";

	public static final String PN_AUTHZ = "AuthzClient";
	public static final String PN_ID_MAPPING_MOD = "Idmapper";
	public static final String PN_ID_MAPPING_MOD_XDB = "Idmapper.xdb";
	public static final String PN_ID_MAPPING_MOD_TABLE = "Idmapper.table";
	public static final String PN_AUTHZ_MOD = "AuthzManager";
	public static final String PN_AUTHZ_MOD_CORE = "AuthzManager.Core";
	public static final String PN_AUTHZ_MOD_PERF_XDB = "AuthzManager.Perf.XDB";
	public static final String PN_AUTHZ_MOD_PERF_DB = "AuthzManager.Perf.DB";
	public static final String PN_ID_PRESENCE_TRANSFORMER_MOD = "PresenceTransformer";
	public static final String PN_PRESENCE_MODEL = "PresenceModel";
	public static final String PN_PRESENCE_DB_REPLICATION = "DBReplication";
	/**
	 * This value has no dot and no parent prefix, so it is stored as is and does not sit under the
	 * replication name.
	 */
	public static final String PN_PRESENCE_DB_REPLICATION_TRANSACTION = "Transactions";
	public static final String PN_STAT_WS = "StatusWebService";
	public static final String PN_EXCHANGE_COL = "ExchangeCollector";
	public static final String PN_DOMAIN_CONVERTER = "DomainConverter";
	public static final String PN_REPLICATOR = "Replicator";
	public static final String PN_REPLICATOR_IF_SM = "Replicator.SM";
	public static final String PN_TMP_SUB = "TempSubscriber";
	public static final String PN_ACL_STORAGE = "AclStorage";
	public static final String PN_PERFORMANCE = "Performance";
	public static final String PN_PROVISIONING_MGR = "ProvisioningManager";
	public static final String PN_UPM_CLIENT = "UPMClient";
	public static final String PN_ACCESS_FILTER_MOD = "AccessFiltering";
	public static final String PN_ID_AVAIL_MOD = "Availability";
	public static final String PN_IF_EJB_JMS = "EJB.Jms";
	public static final String PN_LPS = "LPS";
	public static final String PN_LW_S2S = "lwS2S";
	public static final String PN_MOCK_UPM = "MockUPM";
	public static final String PN_PLUGIN_MAN = "PluginManager";
	public static final String PN_PRESENCE_CONTAINER = "PresenceContainer";
	public static final String PN_PRESENCE_MODEL_IF_CORE = "PresenceModel.Core";
	public static final String PN_PUBLISH_FW = "PresencePublisher";
	public static final String PN_PRESENCE_SERVER = "PresenceServer";
	public static final String PN_CALENDAR_COL = "CalendarCollector";
	public static final String PN_DOMINO_COL = "DominoCollector";
	/**
	 * Only dots and dashes are replaced, so the underscore in this value survives into the stored
	 * process name.
	 */
	public static final String HA_UTILS = "HA_Utils";
}
