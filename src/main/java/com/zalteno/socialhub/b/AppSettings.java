/*
 * Holds the app's settings in a private preferences file named "conf" and reaches them through one
 * shared instance. Per-service flags (initial, auto, show) are looked up by integer service id,
 * through SparseArrays from id to key name; these use the same ids 1 to 14 as ServiceInfo and
 * ServiceUrls. Each setter opens a fresh editor and applies it, which writes to memory at once and
 * to disk in the background. Each getter reads with its own default when the key is absent.
 */
package com.zalteno.socialhub.b;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

public class AppSettings {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppSettings instance;
    private SharedPreferences prefs;
    /**
     * Every setter overwrites this with a new editor before writing, so no edit carries over from
     * one call to the next.
     */
    private SharedPreferences.Editor editor;

    public void setScreenFilterIntensity(float intensity) {
        editor = prefs.edit();
        editor.putFloat("screen_filter_intensity", intensity);
        editor.apply();
    }

    /**
     * Service id to the key of that service's "initial" flag; an id missing from this map makes
     * SparseArray.get return null.
     */
    private SparseArray<String> initialKeys = new SparseArray<String>() {{
        put(1, "isFbInitial");
        put(2, "isTwitterInitial");
        put(3, "isLinkInitial");
        put(4, "isMessengerInitial");
        put(5, "isGPlusInitial");
        put(11, "isTweetdeckInitial");
        put(8, "isTumblrInitial");
        put(12, "isFlickrInitial");
        put(6, "isQuoraInitial");
        put(10, "isRedditInitial");
        put(13, "is9gagInitial");
        put(7, "isInstagramInitial");
        put(9, "isPinterestInitial");
        put(14, "isTelegramInitial");
    }};

    public void setInitial(int id, boolean value)
    {
        editor = prefs.edit();

        editor.putBoolean(initialKeys.get(id), value);

        editor.apply();
    }

    private SparseArray<String> autoKeys = new SparseArray<String>() {{
        put(1, "isFbAuto");
        put(2, "isTwitterAuto");
        put(3, "isLinkAuto");
        put(4, "isMessengerAuto");
        put(5, "isGPlusAuto");
        put(11, "isTweetdeckAuto");
        put(8, "isTumblrAuto");
        put(12, "isFlickrAuto");
        put(6, "isQuoraAuto");
        put(10, "isRedditAuto");
        put(13, "is9gagAuto");
        put(7, "isInstagramAuto");
        put(9, "isPinterestAuto");
        put(14, "isTelegramAuto");
    }};

    public void setBackApps(String apps)
    {
        editor = prefs.edit();

        editor.putString("back_apps", apps);

        editor.apply();
    }

    public void setExitDialogOn(boolean value)
    {
        editor = prefs.edit();

        editor.putBoolean("isExitDialogON", value);

        editor.apply();
    }

    public boolean isExitDialogOn()
    {
        return prefs.getBoolean("isExitDialogON", false);
    }

    public boolean isInitial(int id)
    {
        // Facebook (id 1) counts as initial until it is set otherwise; every other id defaults to
        // false.
        if (id == 1)
            return prefs.getBoolean(initialKeys.get(id), true);
        else
            return prefs.getBoolean(initialKeys.get(id), false);
    }

    public void setAuto(int id, boolean value)
    {
        editor = prefs.edit();

        editor.putBoolean(autoKeys.get(id), value);

        editor.apply();
    }

    public void setInitialApps(String apps)
    {
        editor = prefs.edit();

        editor.putString("initial_apps", apps);

        editor.apply();
    }

    public void setExternalLinkOn(boolean value)
    {
        editor = prefs.edit();

        editor.putBoolean("isExternalLinkON", value);

        editor.apply();
    }

    public boolean isExternalLinkOn()
    {
        return prefs.getBoolean("isExternalLinkON", false);
    }

    public boolean isAuto(int id)
    {
        return prefs.getBoolean(autoKeys.get(id), false);
    }

    /**
     * Service id to the key of that service's visibility flag; isShow defaults each key to true,
     * so every service shows until it is hidden.
     */
    private SparseArray<String> showKeys = new SparseArray<String>() {{
        put(1, "fb_show");
        put(2, "twitter_show");
        put(3, "linked_show");
        put(4, "messenger_show");
        put(5, "gplus_show");
        put(6, "quora_show");
        put(8, "tumblr_show");
        put(10, "reddit_show");
        put(11, "tweetdeck_show");
        put(12, "flickr_show");
        put(13, "9gag_show");
        put(7, "instagram_show");
        put(9, "pinterest_show");
        put(14, "telegram_show");
    }};

    /**
     * Only the context from the first call is used; later calls return the same instance whatever
     * context they pass.
     */
    public static AppSettings getInstance(Context context)
    {
        if (instance == null)
            instance = new AppSettings(context);

        return instance;
    }

    private AppSettings(Context context)
    {
        // GplusFirstPrefs writes to this same "conf" file.
        prefs = context.getSharedPreferences("conf", Context.MODE_PRIVATE);
    }

    public void setFullscreen(boolean value)
    {
        editor = prefs.edit();

        editor.putBoolean("isFullscreen", value);

        editor.apply();
    }

    public boolean isFullscreen()
    {
        return prefs.getBoolean("isFullscreen", false);
    }

    public void setShow(int id, boolean value)
    {
            editor = prefs.edit();

            editor.putBoolean(showKeys.get(id), value);

            editor.apply();

        }

    public boolean isShow(int id)
    {
        return prefs.getBoolean(showKeys.get(id), true);
    }

    public void setFacebookLayout(int layout)
    {
        editor = prefs.edit();

        editor.putInt("facebook_layout", layout);

        editor.apply();
    }

    public void setShowFab(boolean value)
    {
        editor = prefs.edit();

        editor.putBoolean("showFAB", value);

        editor.apply();
    }

    public boolean isScreenFilter()
    {
        return prefs.getBoolean("screen_filter", false);
    }

    public float getScreenFilterIntensity()
    {
        // When nothing is stored, the filter intensity is 0.3f.
        return prefs.getFloat("screen_filter_intensity", 0.3f);
    }

    public void setScreenFilter(boolean value)
    {
        editor = prefs.edit();

        editor.putBoolean("screen_filter", value);

        editor.apply();
    }

    public boolean isShowFab()
    {
        return prefs.getBoolean("showFAB", true);
    }

    public int getFacebookLayout()
    {
        return prefs.getInt("facebook_layout", 0);
    }

    public String getBackApps()
    {
        // Returns null until setBackApps has stored a value.
        return prefs.getString("back_apps", null);
    }

    public String getInitialApps()
    {
        // When nothing is stored, the default is the name stored under id 1 in
        // ServiceInfo.serviceNames, then a colon, then one fixed character.
        return prefs.getString("initial_apps", ServiceInfo.serviceNames.get(1)+":"+"\u1001");
    }

    public boolean isFirstTime() {
        // A missing key counts as a first run; once setNotFirstTime has stored false, this returns
        // false.
        if(prefs.contains("firstTime"))
            return prefs.getBoolean("firstTime", true);
        else
            return true;
    }

    public void setNotFirstTime()
    {
        editor = prefs.edit();

        editor.putBoolean("firstTime", false);

        editor.apply();
    }
}
