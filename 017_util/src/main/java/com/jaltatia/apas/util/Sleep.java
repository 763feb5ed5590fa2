/*
 * Blocks the calling thread for the given milliseconds.
 */
package com.jaltatia.apas.util;

/**
* A convenient utility used to deploy sleeps.
* <p>
*
*/
public final class Sleep {
	
	public static final int ONE_SECOND = 1000;


	private Sleep(){

	}

	public static void sleep(long time) {
		
		try {
			// Zero or negative sleeps in one-second steps until interrupted; an interrupt is
			// printed and swallowed, ending the call.
			if(time <= 0)
				while(true){
					
					Thread.sleep(ONE_SECOND);
				}
			else		
				Thread.sleep(time);
		} catch (InterruptedException ex) {

        	System.out.println("sleep interrupted" + ex);
        }
	}
}
