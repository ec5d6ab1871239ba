package com.zalteno.socialhub.b;

import android.text.format.Time;

public class TimeUtil {
    private static String timestamp;
    public static String currentTimestamp() {
        Time now = new Time();
        now.setToNow();
        // Current time in epoch milliseconds, as decimal text.
        timestamp = now.toMillis(true) + "";
        return timestamp;
    }
}
