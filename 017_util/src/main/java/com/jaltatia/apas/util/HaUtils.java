/*
 * Resolves the backup node's address and reads the HA settings from the environment once, when the
 * class is first loaded. The static getters then return these stored values. DNS or environment
 * changes made after loading are never seen.
 */
package com.jaltatia.apas.util;

import com.jaltatia.apas.logging.codes.APASCode;
import com.jaltatia.apas.logging.log.Log;
import com.jaltatia.apas.util.data.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class HaUtils {

	private static final String ENV_SERVER_TYPE = "SERVER_TYPE";

	private static final String PRIMARY_SERVER = "primary"; 

	private static final String BACKUP_SERVER = "backup"; 

	private static final String BACKUP_SERVER_NODE_NAME = "backupserver"; 

	private static boolean HaEnabled;

	private static InetAddress backupServerAddress = null;

	private static String backupServerHostAddress = "";

	private static boolean isBackupServer = Boolean.FALSE;

	private static final Log operLog = Log.getOperationalLogger("com.jaltatia.presence.server", "HA_Utils");

	static {
		try {
			backupServerAddress= InetAddress.getByName(BACKUP_SERVER_NODE_NAME);
			backupServerHostAddress = backupServerAddress.getHostAddress();

			// Read only after the name resolves, so a failed lookup leaves HA disabled whatever
			// HA_ENABLED says; the value match ignores case.
			HaEnabled = "true".equalsIgnoreCase(System.getenv("HA_ENABLED"));

		} catch (UnknownHostException e) {
			operLog.info(APASCode.HA_NOT_CONFIGURED);
		} catch (SecurityException e) {
			operLog.info(APASCode.HA_NOT_CONFIGURED, "Caught security exception");
		}

		// Outside the try, so it is set even when the lookup fails; the match on "backup" is
		// case-sensitive.
		isBackupServer = BACKUP_SERVER.equals(System.getenv(ENV_SERVER_TYPE));

		if (HaEnabled) {
			operLog.info(APASCode.HA_CONFIGURATION, "HA enabled");
			operLog.info(APASCode.HA_CONFIGURATION, "Server type = " + System.getenv(ENV_SERVER_TYPE));

			if (PRIMARY_SERVER.equals(System.getenv(ENV_SERVER_TYPE)))
				operLog.info(APASCode.HA_CONFIGURATION, "Backup server IP = " + backupServerHostAddress); 
		} else {
			operLog.info(APASCode.HA_NOT_CONFIGURED, "HA not enabled.");
		}
	}

	public static boolean isHAEnabled(){
		return HaEnabled;
	}

	public static String getBackupServerHostAddress() {
		return backupServerHostAddress;
	}

	public static InetAddress getBackupServerAddress() {
		return backupServerAddress;
	}

	public static boolean isBackupServer() {
		return isBackupServer;
	}

	public  static boolean validateBackupServerIp() {

		// False when the lookup failed and the address is still the empty string, or when it
		// resolved to the wildcard or IPv4 loopback address.
		return ((!StringUtils.isBlank(backupServerHostAddress))
				&& (!backupServerHostAddress.equals("0.0.0.0")) && (!backupServerHostAddress.equals("127.0.0.1")));
	}

}
