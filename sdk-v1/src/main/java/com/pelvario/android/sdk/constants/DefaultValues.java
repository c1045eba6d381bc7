package com.pelvario.android.sdk.constants;

public class DefaultValues {
    /**
     * All three share -1, so the value alone cannot tell them apart.
     */
    public final static int unstarted_rawdata = -1;
    public final static int unstarted_dragging = -1;
    public final static int unstarted_animation = -1;
    /**
     * A long, so that a Long timestamp compared with equals matches it.
     */
    public final static long unstarted_multiple_add = -1;
}
