package com.pelvario.android.sdk.constants;

/**
 * Boxed Boolean fields are not compile-time constants, so callers read their values at runtime.
 * SERVER ("beta" for development, "api" for production) and D (debug logging) are set by the v2
 * facade's getPelvarioSDK(context, server, debug).
 */
public class Conf {
    public static String SERVER = "beta";
    public static Boolean D = true;
    public final static Boolean resumeAndPauseDeactivated = false;
}
