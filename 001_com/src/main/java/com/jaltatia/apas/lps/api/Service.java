package com.jaltatia.apas.lps.api;

/**
 * This interface represents service life cycle.
 * LPS to be started should have prepared a set of instances of this class which are applied one by one to LPS instance.
 * Life cycle is STOPED -> STARTED or ERROR.
 * 
 */

public interface Service {

	/**
	 * Returns the ID of current Service object.
	 * 
	 * @return SERVICE_ID
	 */
	String getID();

	/**
	 * Returns current state of this service.
	 * 
	 * @return STARTED / STOPPED / ERROR / INPROGRESS / LIMITED
	 */
	Status getStatus();

	/**
	 * Last error thrown by this service.
	 * 
	 * @return Error object if such was thrown during service run time.
	 */
	Throwable getLastError();

	/**
	 * Sets the listener for status and errors changes for this instance of
	 * Service.
	 * 
	 * @param listener
	 */
	void setServiceListener(ServiceListener listener);

	/**
	 * Status of this service:<br>
	 * -STARTED - this service is completely started<br>
	 * -LIMITED - this service is partially started, but some functionality impairments can occur with this service<br>
	 * - STOPPED - this service is stopped. It can not connect to some server, some other failure happened during the
	 * start..<br>
	 * - ERROR - this service was started and after some work it is unable to continue its work because some unrecoverable
	 * error <br>
	 * - INPROGRESS - the service is starting now <br>
	 * For the particular cases value of {@link Service#getLastError()} specifies what exactly happened.
	 *
	 */
	enum Status {
		/**
		 * getLastError explains STOPPED, ERROR and LIMITED. INPROGRESS appears only while the
		 * service starts.
		 */
		STARTED, STOPPED, ERROR, INPROGRESS, LIMITED;
	}

}
