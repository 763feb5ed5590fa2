/*
 * Exposes a data-grid backend through S2SClientInterface, delegating presence subscriptions to a
 * composed-document listener, external presence to a directed-document listener and instant
 * messages to an egress-message listener. start stores the properties and runs init. init connects
 * each listener to the grid and schedules a ServerPresenceAsserter every 20 seconds on a
 * single-thread scheduler. suspend and stop cancel the asserter, remove its application entry and
 * stop all three listeners; resume repeats init, creating a new scheduler if the old one was shut
 * down. suspend needs a prior start or resume, because it uses the asserter and future set there.
 */
package com.jaltatia.apas.lps.impl.transport.s2s.datagrid;

import com.jaltatia.apas.lps.api.ImEntity;
import com.jaltatia.apas.lps.api.consumer.ImListener;
import com.jaltatia.apas.lps.api.consumer.Subscription;
import com.jaltatia.apas.lps.exceptions.S2SException;
import com.jaltatia.apas.lps.impl.LpsProperties;
import com.jaltatia.apas.lps.impl.transport.NotifyListener;
import com.jaltatia.apas.lps.impl.transport.S2SClientInterface;
import com.jaltatia.apas.lps.impl.transport.S2SExceptionListener;

import java.util.Collection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public final class DataGridClient implements S2SClientInterface {
	private static final Logger LOG = Logger.getLogger(DataGridClient.class);
	/**
	 * Fixed delay between asserter runs, counted from the end of one run to the start of the next.
	 */
	private static final int LEASE_RENEWAL_TIME_IN_SECONDS = 20;
	private S2SExceptionListener s2sExceptionListener;
	
	private LpsProperties properties;
	
	private final DataGridComposedDocumentEntryListener	presenceEventListener;
	private final DataGridDirectedDocumentEntryListener	externalPresenceEventListener;
	private final DataGridEgressMessageEntryListener	imEventListener;

	private ScheduledExecutorService scheduler;
	private ScheduledFuture<?> appAsserterThread;
	private ServerPresenceAsserter appAsserter;
	
	
	public DataGridClient() {
		LOG.debug ("<init>");
		this.presenceEventListener			= new DataGridComposedDocumentEntryListener();
		this.externalPresenceEventListener	= new DataGridDirectedDocumentEntryListener();
		this.imEventListener				= new DataGridEgressMessageEntryListener();
		// Created here so the first init can schedule on it; cancelAppAsserter shuts it down and
		// the next init replaces it.
		this.scheduler = Executors.newSingleThreadScheduledExecutor ();
		LOG.debug ("<init> done");
	}


	@Override
	public void setS2SExceptionListener(final S2SExceptionListener listener) {
		LOG.debug (toString() + " : setS2SExceptionListener : " + listener);
		this.s2sExceptionListener = listener;
	}
	/**
	 * Only the two presence listeners receive it; the IM listener gets an ImListener per
	 * subscription instead.
	 */
	@Override
	public void setNotifyListener(final NotifyListener listener) {
		presenceEventListener.setNotifyListener(listener);
		externalPresenceEventListener.setNotifyListener(listener);
	}

	@Override
	public void start(final LpsProperties properties) throws S2SException {
		LOG.debug ("start : ENTER");
		this.properties = properties;
		resume ();
		LOG.debug ("start : EXIT");
	}

	@Override
	public void stop() {
		suspend ();
	}

	@Override
	public void suspend() {
		cancelAppAsserter ();
		presenceEventListener.stop();
		externalPresenceEventListener.stop();
		imEventListener.stop();
	}
	
	private void cancelAppAsserter () {
		LOG.debug ("cancelAppAsserter()");
		// shutdownNow interrupts a running asserter and discards the pending run, then up to 5
		// seconds are allowed for termination.
		scheduler.shutdownNow ();
		
		try {
			scheduler.awaitTermination (5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			LOG.warn ("cancelAppAsserter() waiting terminationg of scheduler", e);
		}
		
		appAsserterThread.cancel (true);
		
		// With maxCount 0 the loop body runs exactly once: one second of sleep, then a single
		// isDone check whose result is only logged.
		int count = 0;
		final int oneSecondInMSec = 1000;
		final int maxCount = 0;
		do {
			count++;
			try {
				Thread.sleep (oneSecondInMSec);
			} catch (InterruptedException e) {
				LOG.warn ("cancelAppAsserter() interrupted");
				break;
			}	
			if (appAsserterThread.isDone ()) {
				LOG.info ("cancelAppAsserter() done successfully");
				break;
			}			
		} while (count <= maxCount);
		
		// Runs whether or not the asserter finished within the wait above.
		appAsserter.removeAppEntry ();
		LOG.debug ("cancelAppAsserter() done");
	}
	
	@Override
	public void resume () throws S2SException {
		LOG.debug ("resuming");
		init();
		LOG.debug ("resumed");

	}

	private void init () throws S2SException {
		// properties is set only by start, so a resume before any start passes null here.
		final LpsDataGridImpl dataGrid = DataGridUtils.getDataGrid (properties);
		DataGridUtils.setDefaultDataGrid (dataGrid);
		presenceEventListener.init(dataGrid);
		externalPresenceEventListener.init (dataGrid);
		imEventListener.init (dataGrid);
		// A new asserter is made on every init, so removeAppEntry later acts on the one tied to
		// the current grid.
		appAsserter	= new ServerPresenceAsserter (dataGrid);		
		if (scheduler.isShutdown ()) scheduler = Executors.newSingleThreadScheduledExecutor ();
		// An initial delay of 0 runs the first assertion at once.
		appAsserterThread = scheduler.scheduleWithFixedDelay (appAsserter, 0, LEASE_RENEWAL_TIME_IN_SECONDS, TimeUnit.SECONDS);
	}

	
    @Override
	public void subscribePresence(final Collection<String> presentityUris) {

        if (LOG.isDebugEnabled()) {
        	LOG.debug ("subscribePresence() subscribing for " + presentityUris.toString());
        }
        presenceEventListener.addPresentities(presentityUris);
    }
    @Override
	public void unsubscribePresence(final Collection<String> presentityUris) {

        if (LOG.isDebugEnabled()) {
        	LOG.debug ("unsubscribe : Unsubscribing for " + presentityUris.toString());
        }
        presenceEventListener.removePresentities(presentityUris);
    }
    @Override
	public void subscribeIm(final ImEntity user, final ImListener listener) {
		imEventListener.subscribeForIm (user, listener);

	}
    @Override
	public void unsubscribeIm(final ImEntity user) {
		imEventListener.unsubscribeForIm (user);

	}
    @Override
	public void subscribeForImWithThreadId(final String threadId, final ImListener listener) {
		imEventListener.subscribeForImWithThreadId (threadId, listener);

	}
    @Override
	public void unsubscribeForImWithThreadId(final String threadId) {
		imEventListener.unsubscribeForImWithThreadId (threadId);

	}

	/* (non-Javadoc)
	 * @see com.jaltatia.apas.lps.impl.transport.S2SClientInterface#subscribeForExternalPresence(long, java.lang.String, com.jaltatia.apas.lps.api.consumer.Subscription)
	 */
	@Override
	public void subscribeForExternalPresence(final long watcherId, final String presentityUri, final Subscription sub) {
        if (LOG.isDebugEnabled()) {
        	LOG.debug ("subscribeForExternalPresence() w=" + watcherId + ", p=" + presentityUri + ", s=" + sub);
        }
        externalPresenceEventListener.subscribe(watcherId, presentityUri, sub);
	}


	/* (non-Javadoc)
	 * @see com.jaltatia.apas.lps.impl.transport.S2SClientInterface#unsubscribeForExternalPresence(long, java.lang.String, com.jaltatia.apas.lps.api.consumer.Subscription)
	 */
	@Override
	public void unsubscribeForExternalPresence(final long watcherId, final String presentityUri, final Subscription sub) {
        if (LOG.isDebugEnabled()) {
        	LOG.debug ("unsubscribeForExternalPresence() w=" + watcherId + ", p=" + presentityUri + ", s=" + sub);
        }
        externalPresenceEventListener.unsubscribe(watcherId, presentityUri, sub);
		
	}
}
