package com.jaltatia.apas.lps.impl.transport.s2s.utils;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Helper class to manage batch size parameter.  If batch size is below the minimum, value will be replaced
 * by MINIMUM_BATCH_SIZE.
 *
 */
public final class BatchHandler {

	/** Logger.
	 */
	private static final Logger LOG = Logger.getLogger(BatchHandler.class);


	/** Minimum value for list batch size after processing.
	 */
	static final int MINIMUM_BATCH_SIZE = 256;

	/** Name of batch size parameter in properties.
	 */
	private static final String BATCH_SIZE = "batch";

	/**  'Real' batch-size value after processing.
	 */
	private int batchSize = 0;

	/** Batch size parameter, as set up in properties before processing.
	 */
	private int configuredBatchSize = 0;

	/** Setter method.
	 *
	 *@param newBatchSize New batch size
	 */
	public void setBatchSize(final int newBatchSize) {
		// Zero leaves batchSize at its current value, which is 0 on a new instance. Negative
		// values fall into the next branch and are raised to 256.
		if (newBatchSize == 0) {
			LOG.error("Batch size not specified or set to 0:  "
			            + newBatchSize + "\n Un-setting the value instead");
		} else if (newBatchSize < MINIMUM_BATCH_SIZE) {
			// For example, 100 or -5 both become 256.
			this.batchSize = MINIMUM_BATCH_SIZE;
			LOG.error("Attempt to set batch size to less than the minimum "
				+ "allowed value:  " + newBatchSize
				+ "\n Setting to default minimum value instead: "  + MINIMUM_BATCH_SIZE);
		} else {
			this.batchSize = newBatchSize;
		}
		LOG.info("Batch size set to: " + this.batchSize);
	}

	/** Getter method.
	 *
	 * @return batch size
	 */
	public int getBatchSize() {
		return this.batchSize;
	}

	/** Set batch size from properties.
	 *
	 * @param propertiesMap - map storing properties.
	 *
	 */
	public void readBatchSize(final Map<String, String> propertiesMap) {
		try {
			// The reset comes first, so a missing, too-small or unparsable value leaves 0 rather
			// than a value from an earlier read.
			configuredBatchSize = 0;
			final String strSize = propertiesMap.get(BATCH_SIZE);
			if (strSize != null) {
				final int value = Integer.parseInt(strSize);
				// Unlike setBatchSize, a value below 256 is not raised to the minimum here;
				// configuredBatchSize stays 0. This method never touches batchSize.
				if (value >= MINIMUM_BATCH_SIZE) {
					configuredBatchSize = value;
				} else {
					LOG.warn("Configured value is too small. Batch size is not set: "
							+ value + ", minimum is " + MINIMUM_BATCH_SIZE);
				}
			} else {
				LOG.info("Batch size is not set");
			}
		} catch (final NumberFormatException nfe) {
			LOG.error("Invalid batch size value set in properties.", nfe);
		}
	}

	/**
	 * Returns minimal possible configured batch-size.
	 * 
	 * @return Minimal batch-size value.
	 */
	public static long getMinBatchSize() {
		return MINIMUM_BATCH_SIZE;
	}
	
	/**  Returns batch size parameter, as set up in properties before processing.
	 *
	 *@return  Batch size parameter, as set up in properties before processing
	 */
	public int getConfiguredBatchSize() {
		return configuredBatchSize;
	}

}
