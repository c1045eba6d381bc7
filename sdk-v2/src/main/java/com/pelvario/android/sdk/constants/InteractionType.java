package com.pelvario.android.sdk.constants;

/**
 * The outcome a basic interaction records, matched in lower case.
 */
public enum InteractionType {
	/**
	 * The names stay lower case because callers pass them as written, e.g. "success".
	 */
	success,
	error,
	none
}
