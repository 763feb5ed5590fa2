package com.jaltatia.apas.util.thread;

/**
 * A Runnable carrying a sequence key; tasks sharing a key are run one at a time
 * by a {@link SequencedThreadPoolExecutor}
 *
 */

public interface SequencedRunnable extends Runnable {

  /**
   * Return the sequence key.
   *
   * @return String sequence key
   */
  String getSequenceKey();
}
