/*
 * Loads icon_font.ttf from the app's assets on the first getInstance call, then returns the same
 * FontLoader, and so the same Typeface, on every later call.
 */
package com.zalteno.socialhub.Custom;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Makes the app's icon typeface from assets once and hands out that one instance.
 */
public class FontLoader {

    private static FontLoader instance;
    /**
     * Created once in the constructor, so every caller gets the identical Typeface object; the
     * tests compare it by identity.
     */
    private final Typeface typeface;

    private FontLoader(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "icon_font.ttf");
    }

    public static FontLoader getInstance(Context context) {
        if (instance == null)
            instance = new FontLoader(context.getApplicationContext());
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
