/*
 * Returns the current time as epoch milliseconds, written as a decimal string.
 */
package com.zalteno.socialhub.b;

import android.text.format.Time;

public class TimeUtil {
    public static String currentTimestamp() {
        Time now = new Time();
        now.setToNow();
        return now.toMillis(true) + "";
    }
}
