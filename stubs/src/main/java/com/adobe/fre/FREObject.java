/*
 * Stand-in for the Adobe AIR runtime's Java extension API (com.adobe.fre), which no registry serves: only
 * what the Pelvario extension and the runtime's part in its tests call. The AIR runtime itself is a host
 * program and is not rebuilt.
 */
package com.adobe.fre;

/** An ActionScript value passed to or returned by a native function: a String, an int or a Boolean. */
public class FREObject {

	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(String.class);
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(Integer.class);
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return as(Boolean.class);
	}

	private <T> T as(Class<T> type) throws FRETypeMismatchException {
		if (!type.isInstance(value)) {
			throw new FRETypeMismatchException("The object holds " + value + ", not a " + type.getSimpleName());
		}
		return type.cast(value);
	}
}
