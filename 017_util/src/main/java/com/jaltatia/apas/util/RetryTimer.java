package com.jaltatia.apas.util;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The <code>RetryTimer</code> class implements a timer by means of which a task can be reschedule maintaining a predefined patten.
 * It can be used also as "sleep" timer. The default pattern is the following:
 * <ul>
 * <li>Start at 30 seconds</li>
 * <li>Double the sleep interval for every 2nd retry</li>
 * <li>Once the interval has reached 5 minutes it is kept and the last time flag is set</li>
 * </ul>
 * 
 */
public class RetryTimer extends Timer {
    private static final int ONE_SECOND = 1000;
    private static final int ZERO = 0;
	private static final int DEFAULT_START_VALUE = 30;
	private static final int DEFAULT_STOP_VALUE = 300;
	private static final int DEFAULT_RETRY_AT_GIVEN_LEVEL_VALUE = 2;
	private static final int DEFAULT_DELTA_MULTIPLER_VALUE = 2;
	private static final int MIN_PERCENTAGE = 0;
	private static final int MAX_PERCENTAGE = 100;

	private boolean firstTime = true;
	private boolean lastTime = false;
	private int startValue = DEFAULT_START_VALUE *ONE_SECOND ;
	private int stopValue = DEFAULT_STOP_VALUE *ONE_SECOND ;
	private int retryAtGivenLevelNumber = DEFAULT_RETRY_AT_GIVEN_LEVEL_VALUE;
	private int deltaMultipler = DEFAULT_DELTA_MULTIPLER_VALUE;
	private int counter = 0; 
	private int sleepTime = startValue; 
	private int randomizationDepth = 0;
	private boolean isRetryImmediately = false;

	
	/**
	 * Instantiates a new retry timer with default behaviour 
	 */
	public RetryTimer() {

		// Daemon timer thread, so pending retries do not keep the JVM alive.
		super(true);
	}

	/**
	 * Instantiates a new retry timer customizing the minimum and the maximum values (in seconds) for the sleep interval 
	 * @param min
	 *            the minimum sleep time [s]
	 * @param max
	 *            the maximum sleep time [s]
	 */
	public RetryTimer(int min, int max) {

		this();
		// Seconds are converted to milliseconds here, so max must stay below about 2,147,483
		// seconds or the int overflows.
		startValue = min*ONE_SECOND;
		stopValue = max*ONE_SECOND;
		sleepTime = startValue;
	}

	/**
	 * Instantiates a new retry timer customizing minimum, maximum and "number of times" a given sleep interval is used, for example for doubling
	 * 
	 * @param min
	 *            the minimum sleep time [s]
	 * @param max
	 *            the maximum sleep time [s]
	 * @param timesAtPeriod
	 *            the times at period
	 */
	public RetryTimer(int min, int max, int timesAtPeriod) {

		this(min, max);
		// This must be non-zero, because calc() takes counter modulo this value.
		retryAtGivenLevelNumber = timesAtPeriod;
	}

	/**
	 * Instantiates a new retry timer customizing minimum, maximum, times and the multiplier used to calculate the new sleep interval
	 * @param min
	 *            the minimum sleep time [s]
	 * @param max
	 *            the maximum sleep time [s]
	 * @param timesAtPeriod
	 *            the times at period
	 * @param multipler
	 *            the multiplier
	 */
	public RetryTimer(int min, int max, int timesAtPeriod, int multipler) {

		this(min, max, timesAtPeriod);
		deltaMultipler = multipler;
	}

	/**
	 * Instantiates a new retry timer customizing minimum, maximum, times, the multiplier used to calculate the new sleep interval and defining a random factor to be applied on the sleep time
	 * @param min
	 *            the minimum sleep time [s]
	 * @param max
	 *            the maximum sleep time [s]
	 * @param timesAtPeriod
	 *            the times at period
	 * @param multipler
	 *            the multiplier
	 * @param randomizationDepth
	 *            the randomization depth
	 */
	public RetryTimer(int min, int max, int timesAtPeriod, int multipler, int randomizationDepth) {

		this(min, max, timesAtPeriod, multipler);
		// Clamped to 0..100, which keeps the randomised delay non-negative for schedule().
		if (randomizationDepth > MAX_PERCENTAGE) {
			this.randomizationDepth = MAX_PERCENTAGE;
		} else if (randomizationDepth < MIN_PERCENTAGE) {
			this.randomizationDepth = MIN_PERCENTAGE;
		} else {
			this.randomizationDepth = randomizationDepth;
		}

	}

	/**
	 * Sleep a time internally calculated according to the settings defined at object instantiation time
	 */
	public synchronized void sleep() { 

		try {
			Thread.sleep(calc());
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Reset internal status, ready to start again the sleep pattern
	 */
	public synchronized void reset() {

		// The counter is not cleared, so after a reset the doubling steps follow the running
		// count. The sleep time restarts from startValue on the next calc().
		firstTime = true;
		lastTime = false;

	}
	
	/**
	 * Schedules the task after the internally calculated interval.
	 * @param task
	 *            the task to be rescheduled
	 */
	public synchronized void scheduleRetry(TimerTask task) {

		schedule(task, calc());
	}

	/**
	 * Calc the new interval value according to the defined pattern:
	 * <ul>
	 * <li>if retry immediately is set, 0 is returned</li>
	 * <li>the first invocation returns the start value</li>
	 * <li>once the sleep time has reached the stop value it is kept and the last time flag is set</li>
	 * <li>otherwise the sleep time is multiplied by the multiplier whenever the counter is a multiple of the times at period</li>
	 * </ul>
	 * 
	 * A randomization can be applied on the final sleep_time: it adds or subtracts a random value which is based on the {@code randomizationDepth} property, assumed as percentage
	 * 
	 * @return the sleep time calculated according to the default behaviour
	 */
	
	protected int calc() {

		// Returns 0 without touching the counter or the pattern state.
		if (isRetryImmediately) {
			return ZERO;
		} else {
			// With defaults, successive calls return 30, 60, 60, 120, 120, 240, 240, 300 and then
			// 300 seconds. The lastTime flag is first set on the ninth call, the one after the cap
			// is reached.
			incrementCounter();

			// If the current invocation is the first time we start from the startVal
			if (isFirstTime()) {
				setFirstTime(Boolean.FALSE);

				// Initialize sleepTime with start value
				setSleepTime(getStartValue());

				return ramdomiseCalculation(getSleepTime());
			} // Once the stop value is reached the sleep time is kept and this is marked as the last time
				else if (getSleepTime() >= getStopValue()) {
					setLastTime(true);
	
					return ramdomiseCalculation(getSleepTime());
				} // If the current step is a multiple of the repetitions on a given level we multiply by delta value the given sleep time
				else if ((getCounter() % getRetryAtGivenLevelNumber()) == 0) {
					// The result is capped at stopValue, so the next call takes the branch above.
					setSleepTime(Math.min(getSleepTime() * getDeltaMultipler(), getStopValue()));
				} else {
					// Nothing to do here: only if all the above conditions are not true
					// the sleep time remains the same as the preceding one.
				}
	
				return ramdomiseCalculation(getSleepTime());
		}
	}
	
	
	

		public boolean isFirstTime() {
			return firstTime;
		}

		/**
		 * Increment the counter.
		 */
		protected void incrementCounter() {

			counter++;
		}

		/**
		 * Gets the randomization depth in percentage: 50 means that the random variation is max +-50% of the given sleep time.
		 * 
		 * @return the randomization depth in percentage
		 */
		public int getRandomizationDepth() {

			return randomizationDepth;
		}

		/**
		 * Specifies if the given <code>RetryTimer</code> has to be used the first time: normally it should be set as <b>true</b> at instantiation time, but in this way can be reused.
		 * 
		 * @param firstTime
		 *            the new first time
		 */
		protected void setFirstTime(boolean firstTime) {

			this.firstTime = firstTime;
		}

		/**
		 * Tells whether the sleep time has reached the stopValue.
		 * 
		 * @return true, if this is the last time to use this RetryTimer
		 */
		public boolean isLastTime() {

			return lastTime;
		}

		/**
		 * Sets the last time.
		 * 
		 * @param lastTime
		 *            the new last time
		 * @see {@link #lastTime}
		 */
		protected void setLastTime(boolean lastTime) {

			this.lastTime = lastTime;
		}

		/**
		 * Gets the current counter: every <code>calc</code> increment the counter by 1.
		 * 
		 * @return the counter
		 */
		public int getCounter() {

			return counter;
		}
		
		public boolean isRetryImmediately() {
			return isRetryImmediately;
		}

		public void setRetryImmediately(boolean isRetryImmediately) {
			this.isRetryImmediately = isRetryImmediately;
		}

		protected int getDeltaMultipler() {

			return deltaMultipler;
		}

		protected int getRetryAtGivenLevelNumber() {

			return retryAtGivenLevelNumber;
		}

		protected int getSleepTime() {

			return sleepTime;
		}

		protected void setSleepTime(int sleepTime) {

			this.sleepTime = sleepTime;
		}

		protected int getStartValue() {

			return startValue;
		}
		protected int getStopValue() {

			return stopValue;
		}

		protected int ramdomiseCalculation(int input) {

			if (randomizationDepth == 0) {
				return input;
			} else {
				int result = input;
				Random random = new Random();
				// nextInt returns 0..depth-1, so the variation is at most (depth-1)% of the input.
				// With depth 50 and 30000 ms, the result falls between 15300 and 44700 ms.
				int variation = input * random.nextInt(randomizationDepth) / MAX_PERCENTAGE;
				boolean deltaSign = random.nextBoolean();
				if (deltaSign) {
					result = result + variation;
				} else {
					result = result - variation;
				}
				return result;
			}
		}

	
}
