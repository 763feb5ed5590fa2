package com.jaltatia.apas.lps.impl.transport.s2s.utils;

import java.util.Map;

import org.apache.log4j.Logger;

/** Helper class to manage throttling parameter.
 *
 */

public final class ThrottleHandler {

    /** Logger.
     */
    private static final Logger LOG = Logger.getLogger(ThrottleHandler.class);

    /** Minimum value for list throttle value after processing.
    */
    static final double MINIMUM_THROTTLE_VALUE = 0.01;

    /** Name of throttle parameter in properties.
    */
    static final String THROTTLE_PARAM = "throttle";

    /**  'Real' throttle value after processing.
     */
    private double configuredThrottleValue = 0;

    /** Set throttle value from properties.
    *
    * @param propertiesMap Map storing properties
    */
    public void readThrottleValue(final Map<String, String> propertiesMap) {
        try {
            // The reset comes first, so a missing, too-small or unparsable value leaves 0. Since 0
            // is below the minimum, it never equals an accepted value.
            configuredThrottleValue = 0;
            if (propertiesMap.get(THROTTLE_PARAM) != null) {
                LOG.info("Properties read throttle value: " + propertiesMap.get(THROTTLE_PARAM));
                // Double.parseDouble trims surrounding whitespace and accepts "NaN" and
                // "Infinity". NaN fails the comparison below and is rejected; Infinity passes.
                final double value = Double.parseDouble(propertiesMap.get(THROTTLE_PARAM));
                // The bound is inclusive, so exactly 0.01 is accepted.
                if (value >= MINIMUM_THROTTLE_VALUE) {
                    configuredThrottleValue = value;
                } else {
                    LOG.warn("Throttle value is too small: " + value + ", minimum value is: " + MINIMUM_THROTTLE_VALUE);
                }
            } else {
                LOG.info("Throttle value in properties map is null");
            }
        } catch (final NumberFormatException nfe) {
            LOG.error("Invalid throttle value value set in properties.", nfe);
        }
    }

    /**
     * Returns minimal possible configured throttle value.
     *
     * @return Minimal throttle value.
     */
    public static double getMinimunValue() {
        return MINIMUM_THROTTLE_VALUE;
    }

    /** Getter method.
    *
    *@return Throttle value
    */
    public double getConfiguredThrottleValue() {
        return configuredThrottleValue;
    }

}
