/*
 * Fixed brand and grey colours as packed ARGB ints, parsed once when the class loads. Callers read
 * them as constants by name.
 */
package com.zalteno.socialhub.b;

import android.graphics.Color;

public class BrandColors {

    /**
     * Color.parseColor turns "#RRGGBB" into an int with full alpha; for example, "#000000" becomes
     * 0xFF000000. A malformed string would throw while the class loads.
     */
    public static final int facebook = Color.parseColor("#3b5998");
    public static final int twitter = Color.parseColor("#1ca1f0");
    public static final int linkedIn = Color.parseColor("#026ea1");
    public static final int messenger = Color.parseColor("#0084ff");
    public static final int googlePlus = Color.parseColor("#db4437");
    public static final int telegram = Color.parseColor("#04a8f6");
    public static final int whatsapp = Color.parseColor("#119c5a");
    public static final int lightGrey = Color.parseColor("#dddddd");
    public static final int grey = Color.parseColor("#bbbbbb");
    public static final int black = Color.parseColor("#000000");
    public static final int tweetdeck = Color.parseColor("#2b7bb9");
    public static final int darkGrey = Color.parseColor("#232125");
    public static final int black2 = Color.parseColor("#000000");
    public static final int nineGag = Color.parseColor("#ba2a28");
    public static final int reddit = Color.parseColor("#fe4403");
    public static final int black3 = Color.parseColor("#000000");
    public static final int flickr = Color.parseColor("#b80e21");
    public static final int tumblr = Color.parseColor("#567DA3");


}
