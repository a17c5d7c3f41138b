package com.pelbelia.common.utils;

import android.os.SystemClock;

public class ClickUtil {

    private static long sLastClickTime;

    /**
     * A second click within 500ms of the last accepted one is dropped.
     */
    public static boolean canClick() {
        long curTime = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so a wall-clock change cannot block clicks.
        if (curTime - sLastClickTime < 500) {
            return false;
        }
        sLastClickTime = curTime;
        return true;
    }
}
