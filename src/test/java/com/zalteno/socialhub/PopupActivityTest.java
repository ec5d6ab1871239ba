/*
 * Exercises the popup screen, which loads the URL passed in the "URL" extra into a WebView and
 * wires up its clients, back handling, file chooser and image context menu. No real page loads, so
 * each test builds a fresh activity through popup() and plays the WebView's callbacks by hand
 * through Robolectric shadows. Toasts, started intents, the finishing flag and queued downloads
 * are the results checked.
 */
package com.zalteno.socialhub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class PopupActivityTest extends AppTest {

    /**
     * Every test starts from the same URL, so the last-loaded URL can be compared directly.
     */
    private static PopupActivity popup() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupActivity.class).putExtra("URL", "https://example.com/a");
        return Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlWithProgressAndCloses() {
        PopupActivity activity = popup();
        WebView page = web(activity, R.id.popup_web);
        assertEquals("https://example.com/a", shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The client callbacks are called directly: onPageStarted shows the progress view and
        // onPageFinished hides it again.
        client.onPageStarted(page, "https://example.com/a", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress1).getVisibility());
        client.onPageFinished(page, "https://example.com/a");
        assertEquals(View.GONE, activity.findViewById(R.id.progress1).getVisibility());
        ((PopupActivity.JsBridge) shadowOf(page).getJavascriptInterface("android")).showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.popup_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackThenFinishes() {
        PopupActivity activity = popup();
        ShadowWebView page = shadowOf(web(activity, R.id.popup_web));
        page.setCanGoBack(true);
        // With history available, back calls goBack once and keeps the screen open; once the page
        // cannot go back, back finishes the activity.
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        page.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooser() {
        PopupActivity activity = popup();
        WebView page = web(activity, R.id.popup_web);
        // A one-element array lets the lambda store the callback's value, because lambdas may only
        // capture effectively final locals.
        Uri[][] received = new Uri[1][];
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, value -> received[0] = value, chooserParams()));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // The picked content URI reaches the callback wrapped in a one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/2")));
        assertArrayEquals(new Uri[]{Uri.parse("content://files/2")}, received[0]);
        // With activity checking on and nothing registered for ACTION_GET_CONTENT, starting the
        // chooser fails, so the handler returns false and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(shadowOf(page).getWebChromeClient().onShowFileChooser(page, value -> { }, chooserParams()));
        assertEquals("Cannot Open File Chooser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageDownloadsIt() throws Exception {
        PopupActivity activity = popup();
        WebView page = web(activity, R.id.popup_web);
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://example.com/cat.png"));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, page, null);
        MenuItem save = menu.getItem(0);
        assertEquals("Save Image", save.getTitle());
        menu.performItemAction(save, 0);
        List<String[]> downloads = downloads();
        assertEquals(1, downloads.size());
        assertEquals("https://example.com/cat.png", downloads.get(0)[0]);
        // The target is a digits-only file name with a .jpg suffix under a Download directory,
        // even though the source was a .png.
        assertTrue(downloads.get(0)[1].matches(".*/Download/\\d+\\.jpg"));

        // An inline data URI is not downloadable: choosing the item shows a toast and the download
        // count stays at one.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,AA=="));
        activity.onCreateContextMenu(menu, page, null);
        menu.performItemAction(save, 0);
        assertEquals("Cannot save this image", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().size());
    }
}
