/*
 * Debounce for taps shared across the app through one static timestamp.
 */
package me.rai.dscloud.raifuncom.RaiBanner;

public class RaiUtils {
    private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
    	long delta = time - lastClickTime;
    	// A tap within one second of the last accepted one returns true without moving the
    	// timestamp, so rapid taps can't extend the block. A clock that went backwards (delta of 0
    	// or less) counts as a new tap.
    	if( 0 < delta && delta < 1000 ) {
    		return true;
    	}
		lastClickTime = time;
    	return false;
	}
}
