/*
 * Shows the page from the "URL" extra in a WebView, in a window slightly smaller than the screen
 * with a transparent background. The page can run JavaScript, call showToast through the object
 * exposed as "android", and open the system file chooser, whose result comes back through
 * onActivityResult to the callback held in filePathCallback. Long-pressing an image offers "Save
 * Image", which queues that image with DownloadManager into the public Downloads folder. Back
 * first walks the WebView's history, and the lifecycle methods pause, resume and destroy the
 * WebView along with the activity.
 */
package com.zalteno.socialhub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalteno.socialhub.b.TimeUtil;

public class PopupActivity extends Activity {
   WebView webView;
   /**
    * Holds the page's file-chooser callback from onShowFileChooser until onActivityResult; each
    * callback is answered once and the field is then set back to null.
    */
   public ValueCallback<Uri[]> filePathCallback;
    ImageView closeButton;
    /**
     * Set when the context menu is built and read when its item is clicked, so it always holds the
     * most recently long-pressed image.
     */
    String pendingDownloadUrl;
    @Override
    public void onBackPressed() {
        // Steps back through the page history while there is any; only then closes the popup.
        if (webView.canGoBack()) webView.goBack(); else { finish();webView.onPause(); }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        int height = getWindowManager().getDefaultDisplay().getHeight();
        // The window is 50 px narrower and 100 px shorter than the display, e.g. 1030 by 1820 on a
        // 1080 by 1920 screen.
        int width = getWindowManager().getDefaultDisplay().getWidth();getWindow().setLayout(width-50,height-100);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The caller must supply the "URL" extra; with no extras at all getExtras() returns null
        // and this line throws.
        String url = getIntent().getExtras().getString("URL");
        closeButton = (ImageView) findViewById(R.id.popup_close);
        webView = (WebView) findViewById(R.id.popup_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        // Pages reach the bridge as window.android, e.g. android.showToast("Saved").
        webView.addJavascriptInterface(new JsBridge(getApplicationContext()),"android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A new chooser request while one is pending first answers the older callback with
                // null, so that page is not left waiting.
                if(PopupActivity.this.filePathCallback != null) {
                    PopupActivity.this.filePathCallback.onReceiveValue(null);
                    PopupActivity.this.filePathCallback = null;
                }

                PopupActivity.this.filePathCallback = filePathCallback;
                // The intent follows the file types and multiple-selection setting the page asked
                // for.
                Intent intent = fileChooserParams.createIntent();

                try {
                    PopupActivity.this.startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                    PopupActivity.this.filePathCallback = null;
                    Toast.makeText(PopupActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    // The field is cleared and false returned because no chooser was shown.
                    return false;
                }

                return true;
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                findViewById(R.id.progress1).setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                findViewById(R.id.progress1).setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps the default behaviour, so followed links load inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(url);
        registerForContextMenu(webView);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showToast(String m) {
            Toast.makeText(this.context, m, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v instanceof WebView) {
            WebView.HitTestResult result = ((WebView) v).getHitTestResult();
            MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only http and https URLs are handed to DownloadManager; data URLs, other
                    // schemes and a null URL get a toast instead.
                    if (!URLUtil.isNetworkUrl(pendingDownloadUrl)) {
                        Toast.makeText(PopupActivity.this, "Cannot save this image", Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    DownloadManager dm = (DownloadManager) getApplication().getSystemService(DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(pendingDownloadUrl);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    //restrict the types of networks over which this download may proceed
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);
                    //set whether this download may proceed over a roaming connection.
                    request.setAllowedOverRoaming(false);
                    //set the title of this download, to be displayed in notifications
                    request.setTitle("Demo");
                    //set a description of this download, to be displayed in notifications
                    request.setDescription("Something useful. No, really.");
                    //set the local destination for the downloaded file to a path within the public external storage directory
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, TimeUtil.currentTimestamp() + ".jpg");
                    //enqueue this request
                    dm.enqueue(request);
                    return true;
                }
            };
            if (result != null) {
                int type = result.getType();
                // Only image hits and image links get the menu item, and only then is
                // pendingDownloadUrl updated.
                if (type==WebView.HitTestResult.IMAGE_TYPE || type==WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    menu.add(0, 0, 0, "Save Image").setOnMenuItemClickListener(handler);
                    this.pendingDownloadUrl = result.getExtra();
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Pauses and then destroys the WebView, which releases it once the activity is gone.
        super.onDestroy();webView.onPause();webView.destroy();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 100 matches onShowFileChooser; parseResult gives null on cancel, which
        // still answers the pending callback.
        if (requestCode == 100 && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            filePathCallback = null;
        }
    }

    @Override
    protected void onResume() {
        // Resumes the WebView together with the activity; onStop pauses it again.
        super.onResume();webView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();webView.onPause();
    }
}
