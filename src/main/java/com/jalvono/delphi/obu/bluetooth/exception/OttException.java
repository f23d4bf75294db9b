package com.jalvono.delphi.obu.bluetooth.exception;

/*
 * Class acts as the top-level exception to be thrown by the OTT SDK, in order to
 * identify exceptions originating from the SDK.
 */
public class OttException extends Exception {

	/**
	 * Only a message is kept; no underlying cause is attached here.
	 */
	public OttException(String msg) {
		super(msg);
	}
	
	
}
