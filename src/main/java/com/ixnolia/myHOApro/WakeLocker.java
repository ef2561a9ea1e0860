package com.ixnolia.myHOApro;

import android.content.Context;
import android.os.PowerManager;

/**
 * 
 * This class takes care of WakeLock <br/>
 * 
 * The lock is acquired to turn the device on and released afterwards
 * 
 */
public abstract class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        // Any earlier lock is released first, so at most one is held.
        if (wakeLock != null)
            wakeLock.release();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Turns the screen on when acquired and keeps it on briefly after release.
        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null)
            wakeLock.release();
        // Cleared so that a second release() does nothing.
        wakeLock = null;
    }
}
