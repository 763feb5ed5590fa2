/*
 * Maps user names between two naming domains by reading user records from a data grid that is
 * obtained from the LPS properties at construction. One direction goes from presence handle to
 * UUID to login name. The other reads a UserEntry by login name and takes its presence handle, and
 * a SIP handle is found the same way. Data grid failures surface as IllegalStateException, a name
 * with no UserEntry counts as external, and the converter always reports itself as federated and
 * ready.
 */
package com.jaltatia.apas.lps.impl.transport;

import com.jaltatia.apas.domainconverter.DomainConverter;
import com.jaltatia.apas.lps.impl.LpsProperties;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.DataGridUtils;
import com.jaltatia.apas.lps.impl.transport.s2s.datagrid.LpsDataGridImpl;
import com.jaltatia.presence.datagrid.common.DataGridException;
import com.jaltatia.presence.dataobject.constants.HandleSubType;
import com.jaltatia.presence.dataobject.space.UserEntry;

import org.apache.log4j.Logger;

public final class DataGridDomainConverter implements DomainConverter {

	private static final Logger LOG = Logger.getLogger(DataGridDomainConverter.class);

	private final LpsDataGridImpl dataGrid;

	public DataGridDomainConverter(LpsProperties lpsProperties) {

		dataGrid = DataGridUtils.getDataGrid(lpsProperties);
	}

	@Override
	public String convertToPanther(String ipsUsername) {
		String result = null;
		// Two grid lookups: the presence handle gives the UUID, and the UUID gives the login name.
		String uuid = this.dataGrid.getUuidByPresenceHandle(ipsUsername);
		result = this.dataGrid.getUserLoginName(uuid);
		if (LOG.isDebugEnabled()) {
			LOG.debug("convertToPanther() " + ipsUsername + " -> " + result);
		}
		return result;
	}

	@Override
	public String convertToIPS(String pantherUsername) {
		String result = null;
		// A UserEntry with only the login name set serves as the query template; read yields a
		// match or null.
		UserEntry template = new UserEntry();
		template.setLoginName(pantherUsername);
		try {
			UserEntry user = (UserEntry) this.dataGrid.read(template);
			// An unknown login name leaves the result null instead of throwing.
			if (user != null) {
				result = this.dataGrid.getPresenceHandle(user.getUserId());
			}
		} catch (DataGridException e) {
			throw new IllegalStateException("convertToIPS() failed with userName=" + pantherUsername, e);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("convertToIPS() " + pantherUsername + " -> " + result);
		}
		return result;
	}

	public String getSipHandle(String loginName) {
		UserEntry template = new UserEntry();
		template.setLoginName(loginName);
		try {
			UserEntry user = (UserEntry)this.dataGrid.read(template);
			if (user == null) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("getSipHandle(): failed to find user with loginName " + loginName);
				}
				return null;
			}
			// Picks the user's handle of the JALTATIA_SIP sub-type.
			return this.dataGrid.getHandleURI(user.getUserId(), HandleSubType.JALTATIA_SIP);
		} catch (DataGridException e) {
			throw new IllegalStateException("getSipHandle() failed with loginName=" + loginName, e);
		}
	}

	public void removeFromDomainConverterMap(String ipsUsername) {
		;
	}

	public boolean isFederatedSystem() {
		return true;
	}

	/**
	 * Membership in a federated domain uses the same test as isExternalUser.
	 */
	public boolean isFederatedDomainUser(String user) {
		return isExternalUser(user);
	}

	public boolean isExternalUser(String user){
		UserEntry template = new UserEntry();
		template.setLoginName(user);
		boolean result;
		try {
			UserEntry entry = (UserEntry) this.dataGrid.read(template);
			// A name is external exactly when the grid holds no UserEntry with that login name.
			result = entry == null;
		} catch (DataGridException e) {
			throw new IllegalStateException("isExternalUser() failed with userName=" + user, e);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("isExternalUser() " + user + " -> " + result);
		}
		return result;
	}

	public boolean isReady() {
		return true;
	}
}
