package com.pelvario.android.sdk.constants;

/**
 * Boxed Boolean fields are not compile-time constants, so callers read their values at runtime.
 */
public class Conf {
    public final static String SERVER = "beta";
    public final static Boolean D = true;
    public final static Boolean resumeAndPauseDeactivated = false;
}
