/*
 * Checked exception thrown by WristbandSDK's command methods when no band service is bound or its
 * connection state is not 2.
 */
package com.selmemex.band.main;

public class NoConnectException extends Exception{
	private static final long serialVersionUID = 1L;

	public NoConnectException (){
	}
	
	public NoConnectException (String msg){
		super(msg);
	}
	
	public NoConnectException (String msg, Throwable cause){
		super(msg,cause);
	}
	
	public NoConnectException (Throwable cause){
		super(cause);
	}
}
