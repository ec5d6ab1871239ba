/*
 * Two static TreeMaps keyed by service ids 1 to 14: icon string resource ids and display names.
 * Being TreeMaps, both iterate in ascending id order. AppSettings and ServiceUrls use the same
 * ids, and AppSettings builds its default initial apps from the name under id 1.
 */
package com.zalteno.socialhub.b;

import com.zalteno.socialhub.R;

import java.util.Map;
import java.util.TreeMap;

public class ServiceInfo {

    public static Map<Integer , Integer> iconResIds;
    static {
        // Double-brace initialisation creates an anonymous TreeMap subclass and fills it in its
        // instance initialiser.
        iconResIds = new TreeMap<Integer, Integer>() {{
            put(1, R.string.ic_facebook);
            put(2, R.string.ic_twitter);
            put(3, R.string.ic_linked_in);
            put(4, R.string.ic_messenger);
            put(5, R.string.ic_google_plus);
            put(6, R.string.ic_quora);
            put(7, R.string.ic_instagram);
            put(8, R.string.ic_tumblr);
            put(9, R.string.ic_pinterest);
            put(10, R.string.ic_reddit);
            put(11, R.string.ic_tweetdeck);
            put(12, R.string.ic_flickr);
            put(13, R.string.ic_9gag);
            put(14, R.string.ic_telegram);
        }};
    }

    public static Map<Integer, String> serviceNames;
    static { serviceNames = new TreeMap<Integer, String>() {{
        put(1, "Facebook");
        put(2, "Twitter");
        put(3, "LinkedIn");
        put(4, "Messenger");
        put(5, "Google Plus");
        put(6, "Quora");
        put(7, "Instagram");
        put(8, "Tumblr");
        put(9, "Pinterest");
        put(10, "Reddit");
        put(11, "Tweetdeck");
        put(12, "Flickr");
        put(13, "9gag");
        put(14, "Telegram");
    }};};

}
