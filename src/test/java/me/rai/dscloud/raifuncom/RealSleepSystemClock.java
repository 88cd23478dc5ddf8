package me.rai.dscloud.raifuncom;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Host fidelity: on a device SystemClock.sleep blocks its thread, while Robolectric's only moves its
 * fake clock. The banner's timer thread (RaiAdBanner) would then post to the main looper without
 * pause and no idle would ever end, so here sleep also waits for real.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
