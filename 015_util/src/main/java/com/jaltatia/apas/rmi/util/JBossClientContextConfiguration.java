/*
 * Supplies a JAAS login configuration that answers the client login name with one required JBoss
 * client login module and forwards every other name to the configuration installed before it. init
 * installs it process-wide around that earlier configuration, holding the Configuration class lock
 * so the check and the replacement happen together.
 */
package com.jaltatia.apas.rmi.util;

import java.util.HashMap;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public final class JBossClientContextConfiguration extends Configuration {
	
	public static final String CLIENT_LOGIN_CONFIG_NAME = "client-login";
	
	private static final String JBOSS_CLIENT_LOGIN_MODULE_CLASS = "org.jboss.security.ClientLoginModule";
	
	/**
	 * One shared array with an empty option map, returned to every caller.
	 */
	private static final AppConfigurationEntry[] CLIENT_LOGIN = new AppConfigurationEntry[] {
			new AppConfigurationEntry(
					JBOSS_CLIENT_LOGIN_MODULE_CLASS, 
					AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, 
					new HashMap<String, String>()) };
	
	private final Configuration preExistingConfig;
	
	// Installs this configuration globally unless the current one already maps
	// the client login name to the JBoss client login module.
	static void init() {
		synchronized (Configuration.class) {
			Configuration conf;
			try {
				conf = Configuration.getConfiguration();
			}
			catch (SecurityException ignored) {
				// A denied read counts as no configuration, so the wrapper gets no fallback.
				conf = null;
			}
			if (conf != null){
				AppConfigurationEntry[] entry = conf.getAppConfigurationEntry(CLIENT_LOGIN_CONFIG_NAME);
				// Only the first entry is checked.
				if (entry != null && entry.length > 0 && JBOSS_CLIENT_LOGIN_MODULE_CLASS.equals(entry[0].getLoginModuleName())) {
					return;
				}
			}
			Configuration.setConfiguration(new JBossClientContextConfiguration(conf));
		}
	}

	private JBossClientContextConfiguration(Configuration preExistingConfig){
		this.preExistingConfig = preExistingConfig;
	}
	
	public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
		// Matched case-insensitively, so such names never reach the wrapped configuration.
		if (CLIENT_LOGIN_CONFIG_NAME.equalsIgnoreCase(name))
			return CLIENT_LOGIN;
		return preExistingConfig == null ? null : preExistingConfig.getAppConfigurationEntry(name);
	}

	public void refresh() {
		if (preExistingConfig != null)
			preExistingConfig.refresh();
	}
}
