/*
 * Unit of work run by ParallelTaskExecutor, with a failure callback.
 */
package com.jaltatia.apas.replica;

import java.rmi.RemoteException;

public interface ParallelTask  {
	void execute() throws RemoteException;
	
	void processError(Throwable e);
}
