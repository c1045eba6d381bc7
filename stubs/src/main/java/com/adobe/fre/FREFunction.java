/*
 * Stand-in for the Adobe AIR runtime's Java extension API (com.adobe.fre), which no registry serves: only
 * what the Pelvario extension and the runtime's part in its tests call. The AIR runtime itself is a host
 * program and is not rebuilt.
 */
package com.adobe.fre;

/** A native function that ActionScript calls through a context. */
public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
