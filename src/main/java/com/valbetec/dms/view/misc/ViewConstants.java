package com.valbetec.dms.view.misc;

/**
 * Shared view timings; 3000 means the app bar stays three seconds.
 */
public class ViewConstants {
    /**
     * The default time for which the app bar has to visible in millis
     */
    public static final int APPBAR_VISIBILITY_TIME_MILLIS = 3000;
    /**
     * Splash screen delay
     */
    public static final int SPLASH_DURATION = 1000;
}
