/*
 * Maps each service id to the start URL for that service. getUrl returns null for an id that was
 * never put. SparseArray keeps keys sorted, so the order of the puts does not matter.
 */
package com.zalteno.socialhub.b;

import android.util.SparseArray;

public class ServiceUrls
{
    public static SparseArray<String> urls;

    static {
        urls = new SparseArray<>();
        urls.put(1, "https://touch.facebook.com");
        urls.put(2, "https://mobile.twitter.com/");
        urls.put(3, "https://www.linkedin.com/");
        urls.put(13, "https://m.9gag.com/");
        urls.put(12, "https://www.flickr.com/");
        urls.put(5, "https://accounts.google.com/ServiceLogin?service=oz&passive=1209600&continue=https://plus.google.com/app/basic/stream?gpsrc%3Dgpmobile:ios&btmpl=mobile_tier2&ltmpl=tier2gplus#password");
        urls.put(7, "https://www.instagram.com");
        urls.put(4, "https://messenger.com/");
        urls.put(9, "https://in.pinterest.com");
        urls.put(6, "https://www.quora.com/");
        urls.put(8, "https://www.tumblr.com/");
        urls.put(11, "https://tweetdeck.twitter.com/");
        urls.put(10, "https://m.reddit.com/");
        urls.put(14, "https://web.telegram.org/#/login");
    }

    public static String getUrl(int serviceId){ return urls.get(serviceId); }
}
