/*
 * Maps two app lock settings to keys in the default shared preferences, each with a typed default.
 * Reads use getValue for the string PIN and getBoolean for the enabled flag. The getter has to
 * match the type of the default, because each getter casts the default to its own type.
 */
package com.zalteno.socialhub.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App lock settings stored in the default shared preferences.
 */
public enum AppLockSetting {
    /**
     * The app lock PIN; "0000" by default.
     */
    APP_LOCK_PIN("app_lock_pin", "0000"),

    /**
     * Whether the app lock is enabled; false by default.
     */
    APP_LOCK_ENABLED("app_lock_enabled", false);

    private final String key;
    private final Object defaultValue;

    AppLockSetting(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getValue(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is cast to String, so this read fits APP_LOCK_PIN; for example, an unset PIN
        // returns "0000".
        return sp.getString(key, (String) defaultValue);
    }

    public void setValue(Context context, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Only String and Boolean values are written; a value of any other type leaves the key as
        // it was, though apply still runs.
        if (value instanceof String)
            editor.putString(key, (String) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        editor.apply();
    }

    public boolean getBoolean(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is cast to Boolean, so this read fits APP_LOCK_ENABLED, which returns false
        // until it has been set.
        return sp.getBoolean(key, (Boolean) defaultValue);
    }
}
