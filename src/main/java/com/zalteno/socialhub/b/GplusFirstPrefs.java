/*
 * Writes an "isGplusFirst" flag to the same "conf" preferences file that AppSettings uses. commit
 * writes it to disk synchronously.
 */
package com.zalteno.socialhub.b;

import android.content.Context;
import android.content.SharedPreferences;

public class GplusFirstPrefs {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public static void disableGplusFirst(Context context)
    {
        prefs = context.getSharedPreferences("conf", Context.MODE_PRIVATE);
        editor = prefs.edit();

        editor.putBoolean("isGplusFirst", false);

        editor.commit();
    }

    public static void enableGplusFirst(Context context)
    {
        prefs = context.getSharedPreferences("conf", Context.MODE_PRIVATE);
        editor = prefs.edit();

        editor.putBoolean("isGplusFirst", true);

        editor.commit();
    }
}
