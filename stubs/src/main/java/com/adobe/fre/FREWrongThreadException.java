/*
 * Stand-in for the Adobe AIR runtime's Java extension API (com.adobe.fre), which no registry serves: only
 * what the Pelvario extension and the runtime's part in its tests call. The AIR runtime itself is a host
 * program and is not rebuilt.
 */
package com.adobe.fre;

/** An FRE object was used outside the thread of the call. */
public class FREWrongThreadException extends Exception {
	public FREWrongThreadException(String message) {
		super(message);
	}
}
