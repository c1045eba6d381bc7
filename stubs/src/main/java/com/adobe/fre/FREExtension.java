/*
 * Stand-in for the Adobe AIR runtime's Java extension API (com.adobe.fre), which no registry serves: only
 * what the Pelvario extension and the runtime's part in its tests call. The AIR runtime itself is a host
 * program and is not rebuilt.
 */
package com.adobe.fre;

/** What the runtime loads: it initializes the extension, asks it for contexts and disposes it. */
public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
