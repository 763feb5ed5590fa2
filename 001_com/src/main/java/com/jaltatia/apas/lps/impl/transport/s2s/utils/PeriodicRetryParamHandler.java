package com.jaltatia.apas.lps.impl.transport.s2s.utils;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Helper class to manage periodic retry parameters of transport layer.
 * A zero or invalid value is replaced by the default value.
 *
 */
public final class PeriodicRetryParamHandler {

	/** Logger.
	 */
	private static final Logger LOG = Logger.getLogger(PeriodicRetryParamHandler.class);

	/**
     * Default value for reconnect period.
     */
    static final int DEFAULT_ATTEMPT_RECONNECT_PERIOD = 60000;

    /** Name of reconnect period parameter in properties.
	 */
	private static final String RECONNECT_PERIOD = "reconnectAttemptPeriod";

	/**  'Real' reconnect period value after processing.
	 */
	private int reconnectPeriod = DEFAULT_ATTEMPT_RECONNECT_PERIOD;


	/** Setter method.
	 *
	 *@param newReconnectPeriod New reconnect period
	 */
	public void setReconnectAttemptPeriod(final int newReconnectPeriod) {
		// Only exactly zero is replaced by the default; negative values are stored as given.
		if (newReconnectPeriod == 0) {
			this.reconnectPeriod = DEFAULT_ATTEMPT_RECONNECT_PERIOD;
			LOG.error("Reconnect attempt period  not specified or set to 0:  "
			            + newReconnectPeriod + "\n Setting to default value instead: "
			             + DEFAULT_ATTEMPT_RECONNECT_PERIOD);
		} else {
			this.reconnectPeriod = newReconnectPeriod;
		}
		LOG.info("Reconnect period set to: " + this.reconnectPeriod);
	}

	/** Getter method.
	 *
	 * @return reconnect period
	 */
	public int getReconnectPeriod() {
		return this.reconnectPeriod;
	}

	/** Set reconnect period from properties.
	 *
	 * @param propertiesMap - map storing properties.
	 *
	 */
	public void readReconnectPeriod(final Map<String, String> propertiesMap) {
		try {
            // A missing key resets the period to the default through the setter, overwriting any
            // earlier value.
            if(propertiesMap.get(RECONNECT_PERIOD) != null) {
                setReconnectAttemptPeriod(Integer.parseInt(propertiesMap.get(RECONNECT_PERIOD)));
            } else {
                setReconnectAttemptPeriod(DEFAULT_ATTEMPT_RECONNECT_PERIOD);
            }
		}  catch (final NumberFormatException nfe) {
			LOG.error("Invalid reconnect period value set in properties.", nfe);
			// An unparsable value also falls back to the default. BatchHandler and ThrottleHandler
			// leave 0 in this case.
			setReconnectAttemptPeriod(DEFAULT_ATTEMPT_RECONNECT_PERIOD);
		}
	}

}
