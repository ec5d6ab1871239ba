/*
 * Holds the state of one browser tab: its WebView, a title TextView, an index, and visibility,
 * tint and enabled values. Visibility, tint and enabled live only in fields and never touch the
 * views. loadUrl, setCurrentlyVisible and isShown call into the WebView, so setWebView must run
 * before them. getVisibility reports the stored value, while isShown reads the WebView itself, so
 * the two can differ.
 */
package com.zalteno.socialhub.a;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalteno.socialhub.R;

import java.util.Map;

public class BrowserTab {
    private TextView titleView;
    private int index;
    private WebView webView;
    private int visibility = View.VISIBLE;
    private int tint = Color.BLACK;
    private boolean enabled = true;


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    /**
     * WebView.loadUrl(String, Map) sends the map's entries as extra HTTP request headers.
     */
    public void loadUrl(String url, Map extraData) {
        getWebView().loadUrl(url, extraData);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }



    public WebView getWebView() {
        return webView;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setCurrentlyVisible(boolean currentlyVisible) {
        // Stores the flag on the WebView under a resource key, so code holding only the WebView
        // can read it back with getTag.
        this.webView.setTag(R.string.currently_visible, currentlyVisible);
    }

    public TextView getTitleView() {
        return titleView;
    }
    public void setTint(int tint) {
        this.tint = tint;
    }

    /**
     * @return
     * <code>View.VISIBLE</code>, <code>View.GONE</code> or <code>View.INVISIBLE</code>;
     * any other stored value is reported as <code>View.VISIBLE</code>
     */
    public int getVisibility() {
        // Any value other than these three falls back to VISIBLE; for example, setVisibility(42)
        // makes getVisibility return VISIBLE and isVisible return true.
        switch (visibility) {
            case View.VISIBLE:
                case View.GONE:
                case View.INVISIBLE:
                    return visibility;
            default:
                return View.VISIBLE;
        }
    }

    public int getTint() {
        return tint;
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     *
     * @return
     * <code>true</code> if the web view is <code>View.VISIBLE</code>
     */
    public boolean isShown() {
        return webView.getVisibility() == WebView.VISIBLE;
    }
}
