/*
 * Shadows the static FileChooserParams.parseResult under Robolectric, so a chooser result
 * delivered in a test comes back as a Uri array.
 */
package com.zalteno.socialhub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test helper: Robolectric has no WebView provider to parse a file chooser's result; this does. */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

    @Implementation
    public static Uri[] parseResult(int resultCode, Intent data) {
        // Only RESULT_OK with a data Uri gives a one-element array; a cancel, a null intent or an
        // intent without data gives null, and ClipData selections are not read.
        return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
    }
}
