package com.jaltatia.apas.lps.impl.transport.s2s.datagrid;

import com.jaltatia.apas.lps.api.LpsProvider;
import com.jaltatia.presence.dataobject.space.ExternalApplicationEntry;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This is responsible for making sure LPS application is up in PS cloud.
 */
public final class ServerPresenceAsserter implements Runnable {

    private static final Logger LOG = Logger.getLogger(ServerPresenceAsserter.class);

    /**
     * The entry expires 30 s after its last write, so run() has to be scheduled more often than
     * that.
     */
    private static final int LEASE_DURATION_IN_MILLISECONDS = 30 * 1000;


    /**
     * One entry, keyed by the application id, is reused for every write.
     */
    private final ExternalApplicationEntry appEntry = new ExternalApplicationEntry(LpsApplicationId.getApplicationId());
    private final LpsDataGridImpl dataGrid;
    private final LpsProvider lpsProvider;

    /**
     * Constructor.
     * @param dataGridInput data grid
     */
    public ServerPresenceAsserter(LpsDataGridImpl dataGridInput) {

        // The address is resolved once at construction; loopback is used when the host name cannot
        // be resolved.
        String localHostIp = "127.0.0.1";

        try {
            localHostIp = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            LOG.warn("ServerPresenceAsserter <init> failed to get local host IP, use loopback instead", e);
        }

        this.appEntry.setIpAddress(localHostIp);
        this.dataGrid = dataGridInput;
        this.lpsProvider = LpsProvider.getLpsProvider();
    }

    /**
     * Here we are updating PS cloud about status of LPS server.
     * 
     * If the status is not updated then the LPS entity will expire in 30s and it will be removed from the space.
     */
    @Override
    public void run() {

        try {

            this.appEntry.setAppDetail(this.lpsProvider.getApplicationDetail());
            this.appEntry.setLastUpdated(new Date());
            LOG.debug("writing appEntry " + this.appEntry);
            dataGrid.updateOrWrite(this.appEntry, LEASE_DURATION_IN_MILLISECONDS);

        } catch (Exception e) {
            // Exceptions are caught so a scheduled executor keeps running this task.
            LOG.warn("run() - Error while updating the PsEnabledAppEntry entry lease...", e);
        }
    }

    /**
     * Removes the LPS application entry from the space.
     */
    public void removeAppEntry() {

        try {
            // A fresh template holding only the application id, so the delete does not depend on
            // the detail fields set in run().
            ExternalApplicationEntry template = new ExternalApplicationEntry(LpsApplicationId.getApplicationId());
            dataGrid.delete(template);
            LOG.info("removeAppEntry() done");
        } catch (Exception e) {
            LOG.warn("removeAppEntry() error", e);
        }
    }
}
