package me.rai.dscloud.raifuncom;

/**
 * Build flags, written by hand because the build does not generate this class.
 */
public final class BuildConfig {
    /**
     * When false, MainActivity refuses to run while USB debugging is on.
     */
    public static final boolean ADB = false;
}
