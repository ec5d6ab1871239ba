/*
 * Hosts many social web services in one screen, each a BrowserTab wrapping its own WebView, chosen
 * from a side drawer. onCreate builds the tabs through setupTab, then configureWebViews swaps in
 * dedicated clients for tabs 3 to 5, then bindViews wires the Facebook bars and FABs that drive
 * tab 1 through injected JavaScript. Tab 1's HTML is pulled back through JsBridge every few
 * seconds to refresh badge counts, and Instagram pages in tab 7 offer media download through
 * MediaFetchTask and DownloadManager. Shared flags such as drawerOpen, fabVisible and errorVisible
 * steer the back button, main FAB and error page, and onResume reapplies stored settings.
 */
package com.zalteno.socialhub;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.zalteno.services.NotificationService;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zalteno.socialhub.Custom.FAB;
import com.zalteno.socialhub.Custom.TextBox;
import com.zalteno.socialhub.a.BrowserTab;
import com.zalteno.socialhub.a.Post;
import com.zalteno.socialhub.a.PostContent;
import com.zalteno.socialhub.b.AnimationHelper;
import com.zalteno.socialhub.b.AppLockSetting;
import com.zalteno.socialhub.b.AppSettings;
import com.zalteno.socialhub.b.BrandColors;
import com.zalteno.socialhub.b.ConnectivityChecker;
import com.zalteno.socialhub.b.GplusFirstPrefs;
import com.zalteno.socialhub.b.SelectedApps;
import com.zalteno.socialhub.b.ServiceInfo;
import com.zalteno.socialhub.b.ServiceUrls;
import com.zalteno.socialhub.b.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MainActivity extends BaseActivity {

    /**
     * Kept in a field so onStop can remove the same listener instance that onStart registered; a
     * new anonymous listener would not match and the old one would stay attached.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    RelativeLayout rootLayout, loadingLayout;
    /**
     * Tabs keyed by the index passed to setupTab, 1 to 14; getTab and getTabWebView look them up
     * by that index, and index-specific behaviour (1 for the Facebook scripting, 5 for status
     * colours, 7 for Instagram downloads, 14 for no pull-to-refresh) keys off these numbers.
     */
    HashMap<Integer, BrowserTab> tabs = new HashMap<>();
    /**
     * Whether the main FAB should be on screen; the drawer callbacks only animate the FAB while
     * this is true, and tab clicks, layout changes and settings rewrite it.
     */
    boolean fabVisible = true;
    InterstitialAd interstitialAd;

    TextBox homeBox, searchBox, settingsBox, messagesBox, friendsBox, notificationsBox, homeBox2, friendsBox2, messagesBox2, notificationsBox2, settingsBox2, refreshBox2;
    LinearLayout filterLayout;
    DrawerLayout drawerLayout;
    LinearLayout drawerContent;
    ImageView downloadImage, pageUpButton, lockImage;
    /**
     * refreshAnimation spins the main FAB during reloads and is cancelled in onPageFinished;
     * changeButtonAnimation swaps the FAB icon when the drawer opens or closes.
     */
    Animation refreshAnimation, changeButtonAnimation;
    Button downloadDpButton;
    Window window;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Single-URI callback answered for request code 1 in onActivityResult and then cleared.
     */
    ValueCallback<Uri> fileCallback;
    /**
     * Pending file chooser callback from onShowFileChooser; it is answered once in
     * onActivityResult for request 100 and then set to null so it is never answered twice.
     */
    ValueCallback<Uri[]> fileCallbackArray;
    int screenHeight, screenWidth;
    /**
     * Mirrors the error page's visibility through setErrorPageVisible; onBackPressed uses it to
     * skip history and go straight to exiting.
     */
    boolean errorVisible = false;
    AlphaAnimation fadeAnimation;
    /**
     * Extra headers sent with each tab's start page load from createTabClickListener and
     * loadSavedTabs.
     */
    Map<String, String> headers = new HashMap<String, String>() {{
        put("Accept-Language", "en_en");
    }};
    /**
     * Latest HTML of tab 1 delivered by JsBridge.processHTML; updateCountsFromHtml reads it and
     * does nothing while it is still null.
     */
    String pageHtml;
    boolean drawerOpen = false;
    /**
     * Gate for the 5-second HTML poll in tab 1's onLoadResource: false while a poll is scheduled,
     * so a burst of resource loads schedules only one.
     */
    boolean htmlReady = true;
    /**
     * Must match the whole URL because classifyInstagramUrl calls matches(), so the leading and
     * trailing .* admit any scheme, host prefix and post id.
     */
    Pattern instagramPattern = Pattern.compile(".*instagram.com/p/.*");
    int pendingCount = 0;

    Button shareButton;

    TextBox drawerHandle, exitBox, settingBox, restoreFabBox, wrapperLogo;
    TextView wrapperName;
    FAB homeFab, friendsFab, messagesFab, notificationsFab, mainFbFab, settingsFab, searchFab, mainFab;


    /**
     * Created lazily by getTabClickListener and shared by every Facebook bar box and sub-FAB,
     * which tell themselves apart by their view tag.
     */
    private OnClickListener tabClickListener;

    /**
     * True while the six Facebook sub-FABs are expanded; mainFbFab's click toggles it.
     */
    boolean fabExpanded = false;

    LinearLayout errorLayout;

    /**
     * Reapplies each tab's show setting: a hidden tab is disabled and its drawer entry set to GONE
     * so it takes no layout space. Called from onResume so changes made in SettingActivity take
     * effect on return.
     */
    private void updateTabVisibility() {
        for (BrowserTab tab : tabs.values()) {
            if (AppSettings.getInstance(this).isShow(tab.getIndex())) {
                tab.setEnabled(true);
                tab.getTitleView().setVisibility(View.VISIBLE);
            } else {
                tab.setEnabled(false);
                tab.getTitleView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Downloads Instagram media for the page URL it is given: onPreExecute toasts, doInBackground
     * fetches and parses JSON off the UI thread, and onPostExecute passes the list to
     * downloadMediaList on the UI thread. A null result means some step failed.
     */
    @SuppressLint("StaticFieldLeak")
    private class MediaFetchTask extends AsyncTask<String, String, List<Post>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(MainActivity.this, "Preparing for Download", Toast.LENGTH_LONG).show();
        }

        @Override
        protected List<Post> doInBackground(String... strings) {
            return fetchMedia(strings);
        }

        /**
         * Expects withUrl[0] to be a page URL with ?__a=1 appended, as built in
         * startProfileDownload, and returns one Post per media item. Fields are reused: the Post
         * title holds the media URL, while the PostContent holds the owner id as title, username
         * as body and full name as url. Any exception, including the NullPointerException that
         * follows when optJSONObject finds no such key and returns null, lands in the outer catch
         * and yields null.
         */
        protected List<Post> fetchMedia(String... withUrl) {
            try {
                List<Post> postMediaList = new ArrayList<>();
                // The cookies the WebViews hold for instagram.com are copied into the request so
                // it carries the same session; the request gives up after 4000 ms.
                String json = Jsoup.connect(withUrl[0]).ignoreContentType(true)
                        .header("Cookie", CookieManager.getInstance().getCookie("https://www.instagram.com"))
                        .timeout(4000).execute().body();
                // Everything below reads from the graphql object; a user key marks a profile page,
                // otherwise the response is read as a single post.
                JSONObject jsonData = new JSONObject(json).optJSONObject("graphql");

                if (jsonData.has("user")) {
                    JSONObject user = jsonData.optJSONObject("user");
                    String key = user.optString("id");
                    // Second request for the profile's info by numeric id; it sits outside the
                    // inner try, so a network failure here skips the fallback and returns null
                    // through the outer catch.
                    String profileHdJson = Jsoup.connect(String.format("https://i.instagram.com/api/v1/users/%s/info/", key))
                            .ignoreContentType(true)
                            .header("Cookie", CookieManager.getInstance().getCookie("https://www.instagram.com"))
                            .timeout(4000).execute().body();
                    // If the info response cannot be parsed or lacks the HD picture object, the
                    // catch below builds the same Post from the first response's
                    // profile_pic_url_hd instead.
                    try {
                        // An empty body adds nothing, so the list comes back empty and
                        // onPostExecute still reports Downloading with nothing enqueued.
                        if (!profileHdJson.isEmpty()) {
                            JSONObject profileObject = new JSONObject(profileHdJson).optJSONObject("user");
                            String hdProfileUrl = profileObject.optJSONObject("hd_profile_pic_url_info").optString("url");
                            String fullName = profileObject.optString("full_name");
                            String userName = profileObject.optString("username");

                            Post media = new Post();
                            PostContent post = new PostContent();
                            post.setTitle(key);
                            post.setBody(userName);
                            post.setUrl(fullName);
                            media.setContent(post);
                            media.setType(Post.MediaType.IMAGE);
                            media.setTitle(hdProfileUrl);
                            postMediaList.add(media);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String profilePic = user.optString("profile_pic_url_hd");
                        String userName = user.optString("username");
                        String fullName = user.optString("full_name");

                        Post media = new Post();
                        PostContent post = new PostContent();
                        post.setTitle(key);
                        post.setBody(userName);
                        post.setUrl(fullName);
                        media.setContent(post);
                        media.setType(Post.MediaType.IMAGE);
                        media.setTitle(profilePic);
                        postMediaList.add(media);
                    }
                } else {
                    // Post page: owner details are read once into a single PostContent that every
                    // media item of the post shares.
                    JSONObject shortcodeMedia = jsonData.optJSONObject("shortcode_media");
                    JSONObject ownerNode = shortcodeMedia.optJSONObject("owner");
                    PostContent post = new PostContent();
                    post.setBody(ownerNode.optString("username"));
                    post.setTitle(ownerNode.optString("id"));
                    post.setUrl(ownerNode.optString("full_name"));

                    // A carousel post lists its children under edges; each node becomes its own
                    // Post, taking video_url or display_url depending on is_video.
                    if (shortcodeMedia.has("edge_sidecar_to_children")) {
                        JSONArray dataArray = shortcodeMedia.optJSONObject("edge_sidecar_to_children").optJSONArray("edges");

                        for (int i = 0; i < dataArray.length(); i++) {
                            Post media = new Post();
                            JSONObject node = dataArray.optJSONObject(i).optJSONObject("node");
                            if (node.optBoolean("is_video")) {
                                media.setType(Post.MediaType.VIDEO);
                                media.setTitle(node.optString("video_url"));
                            } else {
                                media.setType(Post.MediaType.IMAGE);
                                media.setTitle(node.optString("display_url"));
                            }
                            media.setContent(post);
                            postMediaList.add(media);
                        }
                    } else {
                        // Single-item post: the same video-or-image choice, made on the post
                        // object itself.
                        Post media = new Post();
                        if (shortcodeMedia.optBoolean("is_video")) {
                            media.setType(Post.MediaType.VIDEO);
                            media.setTitle(shortcodeMedia.optString("video_url"));
                        } else {
                            media.setType(Post.MediaType.IMAGE);
                            media.setTitle(shortcodeMedia.optString("display_url"));
                        }
                        media.setContent(post);
                        postMediaList.add(media);
                    }
                }

                return postMediaList;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the UI thread, so toasts and DownloadManager calls are allowed here; a null list
         * from fetchMedia is reported as a failure and nothing is enqueued.
         */
        @Override
        protected void onPostExecute(List<Post> postMediaList) {
            super.onPostExecute(postMediaList);
            try {
                if (postMediaList == null) {
                    Toast.makeText(MainActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(MainActivity.this, "Downloading...", Toast.LENGTH_SHORT).show();
                downloadMediaList(postMediaList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the interstitial only if it has finished loading, then calls the base class's
     * onBackPressed directly, bypassing this class's override so its history and dialog checks are
     * not run again.
     */
    private void closeApp() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        super.onBackPressed();

    }

    /**
     * Re-highlights the Facebook bar box matching tab 1's URL after a back step, which can change
     * section without any box being clicked. Keywords are tested in order, so a URL containing
     * both friends and messages selects friends; under layout 2 a URL with messages tints
     * messagesBox2, and one ending in # tints the settings box. Layout 0 has no bar and returns
     * without tinting.
     */
    private void selectTabForUrl() {
        String currentUrl = getTabWebView(1).getOriginalUrl();
        TextBox targetTab = null;

        if (AppSettings.getInstance(MainActivity.this).getFacebookLayout() == 1) {
            if (currentUrl.contains("friends"))
                targetTab = friendsBox;
            else if (currentUrl.contains("messages"))
                targetTab = messagesBox;
            else if (currentUrl.contains("notifications"))
                targetTab = notificationsBox;
            else if (currentUrl.contains("search"))
                targetTab = searchBox;
            else if (currentUrl.endsWith("#"))
                targetTab = settingsBox;
            else
                targetTab = homeBox;
        } else if (AppSettings.getInstance(MainActivity.this).getFacebookLayout() == 2) {

            if (currentUrl.contains("friends"))
                targetTab = friendsBox2;
            else if (currentUrl.contains("messages"))
                targetTab = messagesBox2;
            else if (currentUrl.contains("notifications"))
                targetTab = notificationsBox2;
            else if (currentUrl.contains("search"))
                targetTab = searchBox;
            else if (currentUrl.endsWith("#"))
                targetTab = settingsBox2;
            else
                targetTab = homeBox2;
        } else {
            return;
        }
        tintTabBoxes(targetTab);
    }


    /**
     * Requests a fresh interstitial; closeApp only shows it once isLoaded reports it ready.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Asks for location and storage at launch; the outcome is not acted on here, and
     * startProfileDownload checks storage again before any download. A rationale request just
     * continues the prompt, and onSameThread delivers the callbacks on the calling thread.
     */
    private void requestStoragePermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                    }


                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        error.name();
                    }
                })
                .onSameThread()
                .check();
    }

    private int classifyInstagramUrl(String url) {
        // returns 1 for image post
        // returns 2 for profile
        // returns 0 for unknown others

        if (TextUtils.isEmpty(url)) {
            return 0;
        } else if (instagramPattern.matcher(url).matches()) {
            return 1;
        } else if (
                url.contains("/explore/") ||
                        url.contains("/accounts/") ||
                        url.contains("/stories/") ||
                        url.contains("/create/") ||
                        url.contains("/followers/") ||
                        url.contains("/following/") ||
                        url.endsWith("instagram.com/")
        ) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Builds the BrowserTab for one service, registers it in tabs under index and configures its
     * WebView; index also selects behaviour inside the callbacks below. Must run before
     * configureWebViews, which replaces the WebViewClient set here for tabs 3, 4 and 5, and before
     * any getTab lookup.
     */
    private void setupTab(int index, int webViewId, int tabId, int tint, int visibility) {
        WebView webView = (WebView) findViewById(webViewId);
        TextBox titleView = (TextBox) findViewById(tabId);

        BrowserTab tab = new BrowserTab();
        tab.setIndex(index);
        tab.setWebView(webView);
        tab.setTitleView(titleView);
        tab.setTint(tint);
        tab.setVisibility(visibility);
        // The enabled state starts from the stored show setting; updateTabVisibility refreshes it
        // on every resume.
        tab.setEnabled(AppSettings.getInstance(MainActivity.this).isShow(index));
        tab.setCurrentlyVisible(false);

        tabs.put(index, tab);

        // Each drawer entry gets its own listener bound to this index.
        titleView.setOnClickListener(createTabClickListener(index));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are switched per WebView on Lollipop and later; older versions
            // have no per-WebView switch.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Exposes JsBridge to page scripts as window.android; the script in requestPageHtml
        // depends on this name.
        webView.addJavascriptInterface(new JsBridge(getApplicationContext()), "android");
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Only http and https URLs are passed to DownloadManager, which handles only those
                // schemes; anything else just shows a toast.
                if (!URLUtil.isNetworkUrl(url)) {
                    Toast.makeText(MainActivity.this, "Cannot download this file", Toast.LENGTH_SHORT).show();
                    return;
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The extension is whatever follows the first slash of the MIME type: image/png
                // gives png. Without a slash indexOf returns -1 and the whole MIME type is used.
                int last = mimeType.indexOf("/");
                String extension = mimeType.substring(last + 1, mimeType.length());
                Log.e("extension", extension);
                // Saved in the public Downloads folder as a timestamp plus that extension, with
                // slashes replaced so the name cannot reach into subfolders.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, TimeUtil.currentTimestamp() + "." + toFileNamePart(extension));
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                if (dm != null) {
                    dm.enqueue(request);
                }
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {

            // Asks the user for each request; the false third argument tells the WebView not to
            // retain the answer for this origin.
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One listener serves both buttons, so which decides the answer: only the
                        // positive button grants access.
                        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                    }
                };
                new AlertDialog.Builder(MainActivity.this).
                        setMessage(origin + " wants to use your location").
                        setPositiveButton("Allow", answer).
                        setNegativeButton("Deny", answer).
                        show();
            }

            // Tab 5 recolours the status bar on every progress step from its URL keywords;
            // reaching 100 also hides the error page and stops the pull-to-refresh spinner.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                if (5 == index) {
                    if (view.getUrl().contains("collection"))
                        setStatusBarColor(BrandColors.telegram);
                    else if (view.getUrl().contains("communities"))
                        setStatusBarColor(BrandColors.whatsapp);
                    else
                        setStatusBarColor(BrandColors.googlePlus);
                }


                if (newProgress == 100) {

                    setErrorPageVisible(false);
                    errorLayout.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);


                }
            }

            // Stores the WebView's callback and launches the chooser for request 100, answered
            // later in onActivityResult. On failure the field is cleared so onActivityResult will
            // not answer it, and false tells the WebView no chooser was shown.
            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
                // Double check that we don't have any existing callbacks
                if (fileCallbackArray != null) {
                    // An older pending request is answered with null first so it ends before being
                    // replaced.
                    fileCallbackArray.onReceiveValue(null);
                    fileCallbackArray = null;
                }
                fileCallbackArray = filePath;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                    fileCallbackArray = null;
                    Toast.makeText(MainActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Fires once for every loaded resource, so everything here runs many times per page.
            @Override
            public void onLoadResource(WebView view, String url) {

                super.onLoadResource(view, url);
                if (index == 1) {

                    // Tab 1 polls its own HTML at most once per 5 seconds: the flag drops before
                    // scheduling and is restored only when the delayed run fires, and each run
                    // feeds the badge counts through requestPageHtml and JsBridge.
                    if (htmlReady) {
                        htmlReady = false;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                requestPageHtml();
                                htmlReady = true;
                            }
                        }, 5000);
                    }


                    // The share button appears only while tab 1 shows a sharer-dialog page; once
                    // it is visible the early return skips the rest.
                    if (view.getUrl().contains("sharer-dialog")) {
                        if (shareButton.getVisibility() != View.GONE)
                            return;
                        shareButton.setVisibility(View.VISIBLE);
                    } else {
                        shareButton.setVisibility(View.GONE);
                    }
                }

                if (index == 7) {

                    // Tab 7 only adjusts the download buttons during in-page navigation when one
                    // is already showing; onPageFinished makes the first decision for a page.
                    if (downloadImage.isShown() || downloadDpButton.isShown()) {

                        if (classifyInstagramUrl(view.getUrl()) == 0) {
                            downloadImage.setVisibility(View.GONE);
                            downloadDpButton.setVisibility(View.GONE);
                        } else if (classifyInstagramUrl(view.getUrl()) == 2) {
                            downloadImage.setVisibility(View.GONE);
                            downloadDpButton.setVisibility(View.VISIBLE);
                        } else if (classifyInstagramUrl(view.getUrl()) == 1) {
                            downloadDpButton.setVisibility(View.GONE);
                            downloadImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Links within the wrapped services stay in the WebView and anything else leaves it.
            // The host gets a leading dot so subdomains and bare domains both match:
            // m.facebook.com becomes .m.facebook.com and ends with .facebook.com, while
            // notfacebook.com becomes .notfacebook.com and does not. A null URL or one equal to
            // the current page returns true, so no load happens.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url != null && !view.getUrl().equals(url)) {
                    String host = "." + Uri.parse(url).getHost();
                    if (host.endsWith(".facebook.com") || host.endsWith(".linkedin.com") || host.endsWith(".twitter.com") || host.endsWith(".tumblr.com")
                            || host.endsWith(".flickr.com") || host.endsWith(".quora.com") || host.endsWith(".reddit.com") || host.endsWith(".9gag.com")
                            || host.endsWith(".instagram.com") || host.endsWith(".pinterest.com") || host.endsWith(".telegram.org")) {
                        return false;
                    }
                    // In tab 1 the current page is stepped back before the external link is
                    // opened.
                    if (index == 1) {
                        view.goBack();
                    }
                    Intent intent;
                    // External links go to the system handler when that setting is on, otherwise
                    // to PopupActivity with the address in the URL extra.
                    if (AppSettings.getInstance(MainActivity.this).isExternalLinkOn()) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } else {
                        intent = new Intent(MainActivity.this, PopupActivity.class);
                        intent.putExtra("URL", url);
                    }
                    startActivity(intent);
                    return true;
                } else
                    return true;
            }

            // Stops the refresh spin, fades out the loading overlay if it is up, and for Instagram
            // pages decides which download button to offer.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshAnimation.cancel();

                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.startAnimation(fadeAnimation);
                }

                setErrorPageVisible(false);
                if (url.contains("instagram.com")) {

                    if (classifyInstagramUrl(url) == 0) {
                        downloadImage.setVisibility(View.GONE);
                        downloadDpButton.setVisibility(View.GONE);
                    } else if (classifyInstagramUrl(url) == 2) {
                        downloadImage.setVisibility(View.GONE);

                        // Both download buttons are revealed one second after the page finishes,
                        // while the hide branches act at once, so a kind-0 URL hides both
                        // immediately.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                downloadDpButton.setVisibility(View.VISIBLE);
                            }
                        }, 1000);
                    } else if (classifyInstagramUrl(url) == 1) {

                        downloadDpButton.setVisibility(View.GONE);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                downloadImage.setVisibility(View.VISIBLE);
                            }
                        }, 1000);
                    }

                }
                Log.e("url", url);
                swipeRefresh.setRefreshing(false);
            }

            // Only a visible WebView covers the screen with the loading overlay, tinted and
            // labelled for this tab; tabs preloading in the background through loadSavedTabs do
            // not.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (view.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(tab.getTint());

                    wrapperLogo.setText(ServiceInfo.iconResIds.get(index));
                    wrapperName.setText(ServiceInfo.serviceNames.get(index));

                }
            }
        });

        // Needed so long-presses on the WebView reach onCreateContextMenu.
        registerForContextMenu(webView);

    }

    /**
     * Resets the current layout's boxes and the search box to the semi-transparent white, then
     * marks targetTab pure white. The instanceof check lets it take any View from the shared click
     * listener; a target that is not a TextView leaves every box dimmed.
     */
    private void tintTabBoxes(View targetTab) {

        int tint = getResources().getColor(R.color.alpha_white);
        if (AppSettings.getInstance(MainActivity.this).getFacebookLayout() == 1) {
            friendsBox.setTextColor(tint);
            messagesBox.setTextColor(tint);
            notificationsBox.setTextColor(tint);
            settingsBox.setTextColor(tint);
            homeBox.setTextColor(tint);
            Log.e("layout  ", "1");
        } else if (AppSettings.getInstance(MainActivity.this).getFacebookLayout() == 2) {
            homeBox2.setTextColor(tint);
            friendsBox2.setTextColor(tint);
            messagesBox2.setTextColor(tint);
            notificationsBox2.setTextColor(tint);
            settingsBox2.setTextColor(tint);
            Log.e("layout  ", "2");
        }
        searchBox.setTextColor(tint);
        if (targetTab instanceof TextView) ((TextView) targetTab).setTextColor(Color.WHITE);
    }

    /**
     * Enqueues one media file into Pictures/SocialHub, named from the username in the content
     * body, the current time in milliseconds and the extension found in the URL. Example: a title
     * ending in x.jpg with body someuser gives SocialHub/someuser_ followed by the millisecond
     * count and .jpg.
     */
    private void downloadMedia(Post post) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(post.getTitle()));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        String extension = MimeTypeMap.getFileExtensionFromUrl(post.getTitle());

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "SocialHub/" + toFileNamePart(post.getContent().getBody()).concat("_") + System.currentTimeMillis() + ".".concat(toFileNamePart(extension)));
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        if (dm != null) {
            dm.enqueue(request);
        }
    }

    /**
     * Replaces forward and back slashes with underscores so a value cannot add directory levels:
     * a/b\c becomes a_b_c.
     */
    private static String toFileNamePart(String value) {
        return value.replaceAll("[/\\\\]", "_");
    }

    /**
     * Hides every tab's WebView and then shows only the chosen one, so exactly one WebView is
     * visible; the visibility checks in the page callbacks rely on that.
     */
    private void showTab(BrowserTab tab) {

        for (BrowserTab t : tabs.values()) {
            View currentWebView = t.getWebView();
            currentWebView.setVisibility(View.GONE);
        }
        View webView = tab.getWebView();
        webView.setVisibility(View.VISIBLE);

    }

    /**
     * Enqueues each item in list order; an empty list enqueues nothing.
     */
    private void downloadMediaList(List<Post> postMediaList) {
        for (Post media : postMediaList)
            downloadMedia(media);

    }

    /**
     * The one place that keeps errorVisible in step with the error page.
     */
    private void setErrorPageVisible(boolean visible) {
        errorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        errorVisible = visible;
    }

    /**
     * Resets every drawer entry to white with grey text, then marks the selected one with a light
     * grey background and its own tint.
     */
    private void highlightTab(BrowserTab selectedTab) {
        for (BrowserTab tab : tabs.values()) {
            tab.getTitleView().setBackgroundColor(Color.WHITE);
            tab.getTitleView().setTextColor(BrandColors.grey);
        }
        selectedTab.getTitleView().setBackgroundColor(BrandColors.lightGrey);
        selectedTab.getTitleView().setTextColor(selectedTab.getTint());
    }

    /**
     * Opens AppLockActivity in lock mode for result 1001, only when the lock setting is on. With
     * animation on Lollipop and later, lockImage is the shared element under both transition
     * names; otherwise it is a plain start. onActivityResult finishes this activity when the lock
     * returns result code 1002.
     */
    private void showAppLockScreen(boolean withAnimation) {

        if (AppLockSetting.APP_LOCK_ENABLED.getBoolean(this)) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    Pair.create((View) lockImage, "app_lock_icon"),
                    Pair.create((View) lockImage, "background")
            );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && withAnimation)
                startActivityForResult(new Intent(this, AppLockActivity.class)
                                .putExtra("type", AppLockActivity.LockMode.DO_LOCK),
                        1001, options.toBundle());
            else
                startActivityForResult(new Intent(this, AppLockActivity.class)
                        .putExtra("type", AppLockActivity.LockMode.DO_LOCK), 1001);
        }
    }

    /**
     * Builds the drawer-entry click for one tab index. The first click on a tab whose WebView has
     * no URL yet loads its start page if the connection check passes and shows the error page if
     * not; later clicks only switch. The tab is then shown, tinted and highlighted, and the FAB,
     * refresh colours and drawer follow.
     */
    private View.OnClickListener createTabClickListener(final int tabId) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BrowserTab tab = getTab(tabId);
                // first open of a tab: load its page if online
                if (TextUtils.isEmpty(tab.getWebView().getUrl())) {
                    ConnectivityChecker.checkConnection(new ConnectivityChecker.ConnectionCallback() {
                        @Override
                        public void onResult(boolean connected) {
                            if (connected) {
                                tab.loadUrl(ServiceUrls.getUrl(tabId), headers);
                            } else {
                                setErrorPageVisible(true);
                            }
                        }
                    });

                }

                showTab(tab);
                setStatusBarColor(tab.getTint());
                highlightTab(tab);
                // The visibility value given to setupTab decides whether the main FAB shows for
                // this tab.
                updateMainFabState(tab.getVisibility());
                fabVisible = tab.isVisible();

                mainFab.setBackgroundTintList(ColorStateList.valueOf(tab.getTint()));
                swipeRefresh.setColorSchemeColors(tab.getTint());
                drawerLayout.closeDrawers();

                // Tab 14 never allows pull-to-refresh; onScrollChanged also skips tab 14, so
                // nothing re-enables it there.
                if (tabId == 14)
                    swipeRefresh.setEnabled(false);
                else
                    swipeRefresh.setEnabled(true);
            }
        };
    }

    /**
     * Shows or hides the main FAB only when the FAB setting is on; otherwise the call changes
     * nothing, and onResume keeps the FAB gone.
     */
    private void updateMainFabState(int state) {
        if (AppSettings.getInstance(this).isShowFab()) {
            if (state == View.VISIBLE) {
                mainFab.show();
            } else {
                mainFab.hide();
            }

        }
    }

    /**
     * Falls back to tab 1's WebView when the index is not registered, so callers get a WebView as
     * long as setupTab(1) has run.
     */
    private WebView getTabWebView(int index) {
        BrowserTab tab = tabs.get(index);
        if (tab != null)
            return tab.getWebView();
        tab = tabs.get(1);
        return tab.getWebView();
    }

    /**
     * Plain lookup; returns null for an index that was never registered.
     */
    private BrowserTab getTab(int index) {
        return tabs.get(index);
    }

    /**
     * Script run in tab 1 that dispatches a synthetic click on the element at position index among
     * those with the given class names; the index comes from the clicked view's tag.
     */
    private String buildClickScript(int index) {
        return "javascript:(function(){l=document.getElementsByClassName('_19no touchable');e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l[" + index + "].dispatchEvent(e);})()";
    }


    private void startProfileDownload() {
        Dexter.withActivity(this).
                withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                new MediaFetchTask().execute(getActiveWebView().getUrl().concat("?__a=1"));
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                Toast.makeText(MainActivity.this, "This action requires Storage permission. Please allow it to save the media.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Shows three intro overlays in turn: each tap hides the current one and reveals the next, and
     * the last tap stores that the intro was seen, so onCreate skips it next time.
     */
    private void showIntro() {
        findViewById(R.id.intro_1).setVisibility(View.VISIBLE);
        findViewById(R.id.intro_2).setVisibility(View.INVISIBLE);
        findViewById(R.id.intro_3).setVisibility(View.INVISIBLE);
        findViewById(R.id.intro_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                findViewById(R.id.intro_2).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.intro_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                findViewById(R.id.intro_3).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.intro_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                AppSettings.getInstance(MainActivity.this).setNotFirstTime();
            }
        });
    }

    /**
     * Returns the WebView of the first tab reporting isShown; when none does, it falls back to the
     * first entry of the HashMap, whose iteration order the map does not guarantee. Throws if no
     * tab has been registered yet.
     */
    private WebView getActiveWebView() {
        for (BrowserTab tab : tabs.values()) {
            if (tab.isShown())
                return tab.getWebView();
        }
        return tabs.values().iterator().next().getWebView();
    }

    /**
     * Same search as getActiveWebView, returning the tab itself.
     */
    private BrowserTab getActiveTab() {
        for (BrowserTab tab : tabs.values()) {
            if (tab.isShown())
                return tab;
        }
        return tabs.values().iterator().next();
    }

    /**
     * Injects a script into tab 1 that passes the inner HTML of the html element, wrapped again in
     * html tags, to JsBridge.processHTML.
     */
    private void requestPageHtml() {
        getTabWebView(1).loadUrl("javascript:window.android.processHTML('<html>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</html>');");
    }

    /**
     * Applies per-service overrides after setupTab: user agents for tabs 1 and 4, viewport and
     * zoom for tab 4, DOM storage off for tab 3. The new WebViewClients on tabs 3, 4 and 5 replace
     * those from setupTab, so these tabs lose its link routing and download-button logic and use
     * the error handling and loading overlay defined here instead.
     */
    private void configureWebViews() {
        // Tab 1 presents a desktop Linux browser identity.
        getTabWebView(1).getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.3 Safari/534.24");
        WebSettings settings = getTabWebView(4).getSettings();
        // Tab 4 presents a desktop browser identity, turns off the wide viewport and enables pinch
        // zoom without on-screen zoom buttons.
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:41.0) Gecko/20100101 Firefox/41.0");
        settings.setUseWideViewPort(false);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(true);
        WebSettings settingsLinkedIn = getTabWebView(3).getSettings();
        settingsLinkedIn.setDomStorageEnabled(false);
        settingsLinkedIn.setUseWideViewPort(false);
        getTabWebView(3).setWebViewClient(new WebViewClient() {

            // Any load error shows the error page and closes the drawer so the page can be seen.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.e("ErrorCode", "" + errorCode);
                setErrorPageVisible(true);
                drawerLayout.closeDrawers();
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // The status bar takes tab 3's tint only while this WebView is on screen.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (view.getVisibility() == View.VISIBLE) {
                    setStatusBarColor(getTab(3).getTint());
                }
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.startAnimation(fadeAnimation);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (view.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(getTab(3).getTint());

                    wrapperLogo.setText(ServiceInfo.iconResIds.get(3));
                    wrapperName.setText(ServiceInfo.serviceNames.get(3));

                }
            }
        });

        getTabWebView(4).setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.e("ErrorCode", "" + errorCode);
                setErrorPageVisible(true);
                drawerLayout.closeDrawers();
            }

            // Tab 4 also shows the error page for HTTP error responses, which WebView reports for
            // subresources as well as the main page.
            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
                setErrorPageVisible(true);
                drawerLayout.closeDrawers();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view.getVisibility() == View.VISIBLE) {
                    setStatusBarColor(getTab(1).getTint());
                }
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.startAnimation(fadeAnimation);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (view.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(getTab(4).getTint());

                    wrapperLogo.setText(ServiceInfo.iconResIds.get(4));
                    wrapperName.setText(ServiceInfo.serviceNames.get(4));

                }
            }
        });

        getTabWebView(5).setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.e("ErrorCode", "" + errorCode);
                setErrorPageVisible(true);
                drawerLayout.closeDrawers();
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse response) {
                setErrorPageVisible(true);
                drawerLayout.closeDrawers();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Landing on the logout URL sets the GplusFirstPrefs flag and sends the WebView to the
            // sign-in URL.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (url.contains("http://www.google.co.in/accounts/Logout")) {
                    GplusFirstPrefs.enableGplusFirst(MainActivity.this);
                    view.loadUrl("https://accounts.google.com/ServiceLogin?service=oz&passive=1209600&continue=https://plus.google.com/app/basic/stream?gpsrc%3Dgpmobile:ios&btmpl=mobile_tier2&ltmpl=tier2gplus#password");
                }

                // A visible tab 5 picks its status colour from URL keywords, collection first,
                // then communities, else the tab's default colour.
                if (view.getVisibility() == View.VISIBLE) {
                    if (view.getUrl().contains("collection"))
                        setStatusBarColor(BrandColors.telegram);
                    else if (view.getUrl().contains("communities"))
                        setStatusBarColor(BrandColors.whatsapp);
                    else
                        setStatusBarColor(BrandColors.googlePlus);
                }
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.startAnimation(fadeAnimation);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("starting url", url);
                // Every page start except the sign-in URL clears the flag, and the logout check
                // right after sets it again, so the order of these two checks matters.
                if (!url.equals("https://accounts.google.com/ServiceLogin?service=oz&passive=1209600&continue=https://plus.google.com/app/basic/stream?gpsrc%3Dgpmobile:ios&btmpl=mobile_tier2&ltmpl=tier2gplus#password")) {
                    GplusFirstPrefs.disableGplusFirst(MainActivity.this);
                }
                if (url.contains("http://www.google.co.in/accounts/Logout")) {
                    GplusFirstPrefs.enableGplusFirst(MainActivity.this);
                }
                if (view.getVisibility() == View.VISIBLE) {
                    if (view.getUrl().contains("collection")) {
                        setStatusBarColor(BrandColors.telegram);
                    }
                    else if (view.getUrl().contains("communities")) {
                        setStatusBarColor(BrandColors.whatsapp);
                    }
                    else {
                        setStatusBarColor(BrandColors.googlePlus);
                    }

                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setBackgroundColor(getTab(5).getTint());

                    wrapperLogo.setText(ServiceInfo.iconResIds.get(5));
                    wrapperName.setText(ServiceInfo.serviceNames.get(5));

                }
            }
        });

    }


    /**
     * Preloads every tab marked auto and clicks the one marked initial so it becomes the shown
     * tab; if several are marked initial, the last in HashMap order wins. The initial click is
     * skipped when the activity was opened with a deep link, since onCreate has already clicked
     * that link's tab.
     */
    private void loadSavedTabs() {

        for (BrowserTab tab : tabs.values()) {
            if (AppSettings.getInstance(this).isAuto(tab.getIndex())) {
                tab.loadUrl(ServiceUrls.getUrl(tab.getIndex()), headers);
            }

            // a deep link opens its own tab instead of the initial one
            if (AppSettings.getInstance(this).isInitial(tab.getIndex()) && getIntent().getData() == null) {
                tab.getTitleView().performClick();
            }
        }
    }

    /**
     * Script run in tab 1 that dispatches a click on the element with id share_submit.
     */
    private String buildShareScript() {
        return "javascript:(function(){l=document.getElementById('share_submit');e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()";
    }

    /**
     * Lazily creates the one listener shared by all Facebook bar boxes and sub-FABs. Each view's
     * tag must be an integer string; it becomes the position passed to buildClickScript, and the
     * view is then highlighted.
     */
    private OnClickListener getTabClickListener() {
        if (tabClickListener == null) {
            tabClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getTabWebView(1).loadUrl(buildClickScript(Integer.parseInt(v.getTag().toString())));
                    tintTabBoxes(v);
                }
            };
        }
        return tabClickListener;
    }

    /**
     * Looks up the Facebook bars and sub-FABs, applies the bundled font to the header and attaches
     * the shared click listener. Runs after setupTab because refresh and share act on the tab
     * WebViews.
     */
    private void bindViews() {
        TextView headerTextView = ((TextView) findViewById(R.id.header_text));

        Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "facebook_font.ttf");
        headerTextView.setTypeface(typeFace);
        homeBox = (TextBox) findViewById(R.id.tb_home);
        friendsBox = (TextBox) findViewById(R.id.tb_friend);
        messagesBox = (TextBox) findViewById(R.id.tb_msg);
        notificationsBox = (TextBox) findViewById(R.id.tb_notif);
        searchBox = (TextBox) findViewById(R.id.tb_search);
        settingsBox = (TextBox) findViewById(R.id.tb_set);

        homeBox2 = (TextBox) findViewById(R.id.tb_home_2);
        friendsBox2 = (TextBox) findViewById(R.id.tb_friend_2);
        messagesBox2 = (TextBox) findViewById(R.id.tb_msg_2);
        notificationsBox2 = (TextBox) findViewById(R.id.tb_notif_2);
        settingsBox2 = (TextBox) findViewById(R.id.tb_set_2);
        refreshBox2 = (TextBox) findViewById(R.id.tb_refresh_2);

        mainFbFab = (FAB) findViewById(R.id.fab_fb_main);
        homeFab = (FAB) findViewById(R.id.fab_fb_home);
        friendsFab = (FAB) findViewById(R.id.fab_fb_friend);
        messagesFab = (FAB) findViewById(R.id.fab_fb_message);
        notificationsFab = (FAB) findViewById(R.id.fab_fb_notification);
        searchFab = (FAB) findViewById(R.id.fab_fb_search);
        settingsFab = (FAB) findViewById(R.id.fab_fb_setting);
        shareButton = (Button) findViewById(R.id.btn_share);


        homeBox.setOnClickListener(getTabClickListener());
        friendsBox.setOnClickListener(getTabClickListener());
        messagesBox.setOnClickListener(getTabClickListener());
        notificationsBox.setOnClickListener(getTabClickListener());
        searchBox.setOnClickListener(getTabClickListener());
        settingsBox.setOnClickListener(getTabClickListener());

        homeBox2.setOnClickListener(getTabClickListener());
        friendsBox2.setOnClickListener(getTabClickListener());
        messagesBox2.setOnClickListener(getTabClickListener());
        notificationsBox2.setOnClickListener(getTabClickListener());
        settingsBox2.setOnClickListener(getTabClickListener());

        // Reloads the tab on screen and jumps back to the top.
        refreshBox2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView targetWebView = getActiveWebView();
                if (targetWebView != null) {
                    targetWebView.reload();
                    targetWebView.scrollTo(0, 0);
                }

            }
        });
        homeFab.setOnClickListener(getTabClickListener());
        friendsFab.setOnClickListener(getTabClickListener());
        messagesFab.setOnClickListener(getTabClickListener());
        notificationsFab.setOnClickListener(getTabClickListener());
        searchFab.setOnClickListener(getTabClickListener());
        settingsFab.setOnClickListener(getTabClickListener());

        // The sub-FABs start collapsed, matching fabExpanded being false.
        homeFab.hide();

        messagesFab.hide();
        friendsFab.hide();
        notificationsFab.hide();
        searchFab.hide();
        settingsFab.hide();
        // Toggles all six sub-FABs together; expanding also makes each FAB's parent visible.
        mainFbFab.setOnClickListener(new OnClickListener() {
            private void collapse(FAB fab) {
                fab.hide();
            }

            private void expand(FAB fab) {
                fab.show();
                // the fab's container has to be visible as well
                ((ViewGroup) fab.getParent()).setVisibility(View.VISIBLE);
            }

            @Override
            public void onClick(View v) {
                if (fabExpanded) {
                    collapse(homeFab);
                    collapse(messagesFab);
                    collapse(friendsFab);
                    collapse(notificationsFab);
                    collapse(searchFab);
                    collapse(settingsFab);
                    fabExpanded = false;
                } else {
                    expand(homeFab);
                    expand(messagesFab);
                    expand(friendsFab);
                    expand(notificationsFab);
                    expand(searchFab);
                    expand(settingsFab);
                    fabExpanded = true;
                }
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getTabWebView(1).loadUrl(buildShareScript());
            }
        });
    }

    /**
     * Shows the chrome for the stored Facebook layout: 0 keeps rl_fb_views with no bars and shows
     * the FAB, 1 uses the top bar with fb_bottom_bar, 2 the top bar with fb_bottom_bar_2 and hides
     * the FAB. Any other layout value changes nothing.
     */
    private void updateBottomBars() {

        if (AppSettings.getInstance(MainActivity.this).getFacebookLayout() == 0) {
            findViewById(R.id.rl_fb_views).setVisibility(View.VISIBLE);
            findViewById(R.id.fb_bottom_bar_2).setVisibility(View.GONE);
            findViewById(R.id.fb_bottom_bar).setVisibility(View.GONE);
            findViewById(R.id.fb_top_bar).setVisibility(View.GONE);
            fabVisible = true;
            updateMainFabState(View.VISIBLE);
        } else if (AppSettings.getInstance(MainActivity.this).getFacebookLayout() == 1) {
            findViewById(R.id.fb_top_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.fb_bottom_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.fb_bottom_bar_2).setVisibility(View.GONE);
            findViewById(R.id.rl_fb_views).setVisibility(View.GONE);
            fabVisible = true;
            updateMainFabState(View.VISIBLE);
        } else if (AppSettings.getInstance(MainActivity.this).getFacebookLayout() == 2) {
            findViewById(R.id.fb_top_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.fb_bottom_bar_2).setVisibility(View.VISIBLE);
            findViewById(R.id.fb_bottom_bar).setVisibility(View.GONE);
            findViewById(R.id.rl_fb_views).setVisibility(View.GONE);
            fabVisible = false;
            updateMainFabState(View.GONE);
        }
    }

    /**
     * Parses the stored tab 1 HTML and puts the text of every span with that class into the shared
     * SelectedApps.apps list, writing 0 where the text reads undefined. Badges update only when at
     * least six values were found; positions 0 to 5 go to home, friends, messages, notifications,
     * search and settings on both bars and the FABs. With five or fewer the list is still
     * replaced, but the badges keep their old values.
     */
    private void updateCountsFromHtml() {
        if (null != pageHtml) {
            SelectedApps.apps.clear();
            Document doc = Jsoup.parse(pageHtml);
            Log.e("Count ", "Starts");
            for (Element element : doc.select("span._59tg")) {
                Log.e("tag", "" + element.text());
                if (element.text().equals("undefined")) {
                    SelectedApps.apps.add("0");
                } else {
                    SelectedApps.apps.add(element.text());
                }
            }
            if (SelectedApps.apps.size() > 5) {
                homeBox.setCount(SelectedApps.apps.get(0));
                homeBox2.setCount(SelectedApps.apps.get(0));
                friendsBox.setCount(SelectedApps.apps.get(1));
                friendsBox2.setCount(SelectedApps.apps.get(1));
                messagesBox2.setCount(SelectedApps.apps.get(2));
                messagesBox.setCount(SelectedApps.apps.get(2));
                notificationsBox.setCount(SelectedApps.apps.get(3));
                notificationsBox2.setCount(SelectedApps.apps.get(3));

                searchBox.setCount(SelectedApps.apps.get(4));
                settingsBox.setCount(SelectedApps.apps.get(5));
                settingsBox2.setCount(SelectedApps.apps.get(5));

                homeFab.setCount(SelectedApps.apps.get(0));
                friendsFab.setCount(SelectedApps.apps.get(1));
                messagesFab.setCount(SelectedApps.apps.get(2));
                notificationsFab.setCount(SelectedApps.apps.get(3));
                searchFab.setCount(SelectedApps.apps.get(4));
                settingsFab.setCount(SelectedApps.apps.get(5));
            }

        }
    }

    /**
     * The screen filter forces black. On Lollipop and later the window paints the status bar; on
     * KitKat the bars turn translucent and the root layout's background shows through instead.
     * Needs the window field set by setFullScreenFlag.
     */
    public void setStatusBarColor(int color) {
        if (AppSettings.getInstance(this).isScreenFilter())
            color = Color.BLACK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            rootLayout.setBackgroundColor(color);
        }
    }

    /**
     * Stores the window used by setStatusBarColor and onResume and starts in full screen; onResume
     * later adds or clears the flag from settings.
     */
    public void setFullScreenFlag() {
        window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Confirms before closeApp; No just dismisses the dialog.
     */
    public void showExitDialog() {

        new AlertDialog.Builder(this).
                setTitle("Exit").
                setMessage("Do you want to exit?").
                setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeApp();
                    }
                }).
                setNegativeButton("No", null).
                show();
    }


    /**
     * Routes results by request code: 100 answers the file chooser through parseResult, which
     * gives null on cancel; 1 answers the single-URI callback with the picked URI or null; 1001
     * with result 1002 from the lock screen finishes the activity. Each callback is cleared after
     * use so it is answered only once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (fileCallbackArray == null) return;
                fileCallbackArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                fileCallbackArray = null;
            }
        } else if (requestCode == 1) {
            if (fileCallback == null) return;
            Uri contentUri = null;
            if (intent != null && resultCode == RESULT_OK)
                contentUri = intent.getData();
            fileCallback.onReceiveValue(contentUri);
            fileCallback = null;
        } else if (requestCode == 1001 && resultCode == 1002) {
            finish();
        }


    }


    /**
     * Checks in order: close an open drawer; on the error page exit, with no history walk; step
     * back in tab 1 and re-highlight its bar; step back in the active tab; otherwise exit, with
     * the confirmation dialog if enabled. Tab 1 is checked before the general case so
     * selectTabForUrl runs for it. Any exception is logged and the press is ignored.
     */
    @Override
    public void onBackPressed() {

        try {
            if (drawerOpen) {
                drawerLayout.closeDrawers();
            } else if (errorVisible) {
                if (AppSettings.getInstance(this).isExitDialogOn())
                    showExitDialog();
                else
                    closeApp();
            } else if (getTab(1).isShown() && getTabWebView(1).canGoBack()) {
                getTabWebView(1).goBack();
                selectTabForUrl();
            } else if (getActiveWebView().canGoBack())
                getActiveWebView().goBack();
            else if (AppSettings.getInstance(this).isExitDialogOn())
                showExitDialog();
            else
                closeApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup order matters: setFullScreenFlag sets window before any status bar call, and the tabs
     * must exist before configureWebViews, deep-link handling, bindViews and loadSavedTabs use
     * them. refreshAnimation is loaded before any click can start it. The drawer opens at launch
     * with the FAB showing the exit icon.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The permission prompt, notification service and ad load all start before the UI is
        // built.
        requestStoragePermissions();
        startService(new Intent(this, NotificationService.class));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        loadAd();

        setFullScreenFlag();

        if (AppSettings.getInstance(this).isFirstTime()) {
            showIntro();
        }


        mainFab = (FAB) findViewById(R.id.fab_main);
        downloadImage = (ImageView) findViewById(R.id.img_download);
        downloadDpButton = (Button) findViewById(R.id.btn_dwld_dp);
        pageUpButton = (ImageView) findViewById(R.id.page_up);

        // Restores the drawer flag saved in onSaveInstanceState and sets the FAB to the exit icon
        // if the drawer was open.
        if (savedInstanceState != null) {
            drawerOpen = savedInstanceState.getBoolean("isSideDrawerOpen");

            if (drawerOpen)
                mainFab.setText(getString(R.string.ic_exit));
        }


        restoreFabBox = (TextBox) findViewById(R.id.tb_restorefab);
        settingBox = (TextBox) findViewById(R.id.tb_setting);
        wrapperLogo = (TextBox) findViewById(R.id.tb_wrapper_logo);
        wrapperName = (TextView) findViewById(R.id.tv_wrapper_name);

        exitBox = (TextBox) findViewById(R.id.tb_exit);

        lockImage = (ImageView) findViewById(R.id.img_lock);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading_view);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        filterLayout = (LinearLayout) findViewById(R.id.ll_filter);
        fadeAnimation = AnimationHelper.createFadeAnimation(loadingLayout, 1f, 0f, 300L);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        drawerContent = (LinearLayout) findViewById(R.id.drawer);
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        errorLayout = (LinearLayout) findViewById(R.id.error_page);
        drawerHandle = (TextBox) findViewById(R.id.tb_drawer_handle);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);

        // Keeps drawerOpen in step with the drawer and animates the FAB between its exit and
        // refresh icons; the icon itself changes in changeButtonAnimation's repeat callback.
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerOpen = true;

                if (fabVisible) {
                    mainFab.startAnimation(changeButtonAnimation);
                }

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerOpen = false;
                // When tab 1 is on screen after closing, its Facebook views come back and
                // updateBottomBars applies the stored layout, which sets rl_fb_views to GONE again
                // for layouts 1 and 2; layout 2 also hides the FAB.
                if (tabs.get(1).isShown()) {
                    findViewById(R.id.rl_fb_views).setVisibility(View.VISIBLE);
                    if (AppSettings.getInstance(MainActivity.this).getFacebookLayout() == 2) {
                        fabVisible = false;
                        mainFab.hide();
                    }
                    updateBottomBars();

                } else {
                    findViewById(R.id.rl_fb_views).setVisibility(View.GONE);
                }

                if (fabVisible) {
                    mainFab.startAnimation(changeButtonAnimation);
                }

            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

        drawerHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(drawerContent);
            }
        });

        // Empty listeners make the drawer and the loading overlay clickable, so taps on them are
        // consumed instead of reaching the views beneath.
        findViewById(R.id.drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        settingBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        // Brings the main FAB back after a long-press hid it, showing the exit icon.
        restoreFabBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFab.setText(getString(R.string.ic_exit));
                mainFab.show();
                fabVisible = true;

            }
        });

        exitBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeApp();
            }
        });

        lockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppLockScreen(true);
            }
        });

        // A long-press hides the main FAB until it is restored from the drawer or the menu.
        mainFab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mainFab.hide();
                fabVisible = false;
                return true;
            }
        });
        // The FAB's role follows drawerOpen: with the drawer open it exits, otherwise it spins and
        // reloads the tab on screen from the top.
        mainFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerOpen)
                    closeApp();
                else {
                    mainFab.startAnimation(refreshAnimation);

                    WebView targetWebView = getActiveWebView();
                    if (targetWebView != null) {
                        targetWebView.reload();
                        targetWebView.scrollTo(0, 0);
                    }
                }
            }
        });

        // Pull-to-refresh runs the same reload; the spinner stops in onPageFinished or at 100
        // percent progress.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mainFab.startAnimation(refreshAnimation);
                WebView targetWebView = getActiveWebView();
                if (targetWebView != null) {
                    targetWebView.reload();
                    targetWebView.scrollTo(0, 0);
                }
            }
        });

        // Scrolls the tab on screen back to the top without reloading.
        pageUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView targetWebView = getActiveWebView();
                if (targetWebView != null) {
                    targetWebView.scrollTo(0, 0);
                }
            }
        });

        refreshAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.refresh);
        changeButtonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.change_button);
        // The icon swap happens on repeat, midway through the animation, and reads drawerOpen at
        // that moment: refresh when closed, exit when open.
        changeButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (!drawerOpen)
                    mainFab.setText(getString(R.string.ic_refresh));
                else
                    mainFab.setText(getString(R.string.ic_exit));

            }
        });

        // Registers the 14 tabs; the index is the key used throughout, and the last argument is
        // the visibility later fed to updateMainFabState.
        setupTab(1, R.id.webV_fb, R.id.tb_fb, BrandColors.facebook, View.VISIBLE);
        setupTab(2, R.id.webV_twitter, R.id.tb_twitter, BrandColors.twitter, View.GONE);
        setupTab(3, R.id.webV_linkedin, R.id.tb_linkedin, BrandColors.linkedIn, View.GONE);
        setupTab(4, R.id.webV_messenger, R.id.tb_messenger, BrandColors.messenger, View.VISIBLE);
        setupTab(5, R.id.webV_gplus, R.id.tb_gplus, BrandColors.googlePlus, View.GONE);
        setupTab(6, R.id.webV_quora, R.id.tb_quora, BrandColors.nineGag, View.GONE);
        setupTab(7, R.id.webV_instagram, R.id.tb_instagram, BrandColors.black3, View.GONE);
        setupTab(8, R.id.webV_tumblr, R.id.tb_tumblr, BrandColors.black, View.VISIBLE);
        setupTab(9, R.id.webV_pinterest, R.id.tb_pinterest, BrandColors.flickr, View.VISIBLE);
        setupTab(10, R.id.webV_reddit, R.id.tb_reddit, BrandColors.reddit, View.VISIBLE);
        setupTab(11, R.id.webV_tweetdeck, R.id.tb_tweetdeck, BrandColors.tweetdeck, View.VISIBLE);
        setupTab(12, R.id.webV_flickr, R.id.tb_flickr, BrandColors.darkGrey, View.VISIBLE);
        setupTab(13, R.id.webV_9gag, R.id.tb_9gag, BrandColors.black2, View.VISIBLE);
        setupTab(14, R.id.webV_telegram, R.id.tb_telegram, BrandColors.tumblr, View.GONE);

        /*
        setting webView userAgent, scroll and otherSetting
         */
        configureWebViews();


        // If the device is offline at launch, the error page shows at once and the drawer closes
        // so the page can be seen.
        ConnectivityChecker.checkConnection(new ConnectivityChecker.ConnectionCallback() {
            @Override
            public void onResult(boolean connected) {
                if (!connected) {
                    setErrorPageVisible(true);
                    drawerLayout.closeDrawers();
                }
            }
        });


        // The app starts with the drawer open so a service is picked first.
        drawerLayout.openDrawer(drawerContent);
        drawerOpen = true;
        mainFab.setText(getString(R.string.ic_exit));

        Intent appLinkIntent = getIntent();

        Uri appLinkData = appLinkIntent.getData();
        if (appLinkData != null) {
            String scheme = appLinkData.getScheme();
            String host = appLinkData.getHost();
            String path = appLinkData.getPath();

            if (host.contains("facebook")) {

                String newUrl = "https://touch.facebook.com" + path;
                getTabWebView(1).loadUrl(newUrl);
                findViewById(R.id.tb_fb).performClick();

            } else if (host.contains("linkedin")) {

                String newUrl = scheme + "://" + host + path;
                getTabWebView(3).loadUrl(newUrl);
                findViewById(R.id.tb_linkedin).performClick();

            } else if (host.contains("google.com")) {
                String newUrl = scheme + "://" + host + path;
                getTabWebView(5).loadUrl(newUrl);
                findViewById(R.id.tb_gplus).performClick();

            } else if (host.contains("twitter.com")) {
                String newUrl = scheme + "://" + host + path;
                getTabWebView(2).loadUrl(newUrl);
                findViewById(R.id.tb_twitter).performClick();

            }
        }

        bindViews();

        loadSavedTabs();

        // Both download controls start the same permission check and fetch; which one is visible
        // depends on whether tab 7 shows a post or a profile.
        downloadImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfileDownload();
            }
        });
        downloadDpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfileDownload();
            }
        });


        // With the app lock on, the lock screen is posted to lockImage so it opens once that view
        // is attached, since the transition uses it as the shared element.
        if (AppLockSetting.APP_LOCK_ENABLED.getBoolean(this)) {
            lockImage.setVisibility(View.VISIBLE);
            lockImage.post(new Runnable() {
                @Override
                public void run() {
                    showAppLockScreen(true);
                }
            });
        } else {
            lockImage.setVisibility(View.GONE);
        }

    }


    /**
     * Long-pressing an image shows its URL in a toast; no items are added to the menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if (v instanceof WebView) {
            // show the url of a long-pressed image
            WebView.HitTestResult result = ((WebView) v).getHitTestResult();
            if (result != null) {
                int resultType = result.getType();
                if (resultType == WebView.HitTestResult.IMAGE_TYPE || resultType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    Toast.makeText(this, result.getExtra(), Toast.LENGTH_LONG).show();
                }
            }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Menu actions mirror the drawer: settings, restoring the FAB, reloading the active tab and
     * exiting.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
            case R.id.restoreFab:
                mainFab.setText(getString(R.string.ic_exit));
                updateMainFabState(View.VISIBLE);
                fabVisible = true;
                return true;
            case R.id.refresh:
                getActiveWebView().reload();
                return true;
            case R.id.exit:
                closeApp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reapplies settings that SettingActivity may have changed: full screen, FAB and exit entry,
     * tab visibility, the screen filter with its status bar colour, and the lock icon. Runs after
     * onCreate, so the tabs and window field are ready.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (AppSettings.getInstance(this).isFullscreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (AppSettings.getInstance(this).isShow(1)) {
            findViewById(R.id.tb_fb).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tb_fb).setVisibility(View.VISIBLE);
        }

        // With the FAB setting on, the drawer offers restore instead of exit; with it off, the FAB
        // is gone and the drawer offers exit.
        if (AppSettings.getInstance(this).isShowFab()) {
            fabVisible = true;
            exitBox.setVisibility(View.GONE);
            restoreFabBox.setVisibility(View.VISIBLE);
        } else {
            fabVisible = false;
            mainFab.setVisibility(View.GONE);
            exitBox.setVisibility(View.VISIBLE);
            restoreFabBox.setVisibility(View.GONE);
        }
        updateTabVisibility();
        if (AppSettings.getInstance(this).isScreenFilter()) {
            // Filter strength comes from settings as an alpha value, and the status bar turns
            // black to match.
            filterLayout.setAlpha(AppSettings.getInstance(this).getScreenFilterIntensity());
            filterLayout.setVisibility(View.VISIBLE);
            setStatusBarColor(Color.BLACK);
        } else {
            filterLayout.setVisibility(View.GONE);

            // without the filter the status bar takes the active tab's tint
            setStatusBarColor(getActiveTab().getTint());
        }

        if (AppLockSetting.APP_LOCK_ENABLED.getBoolean(this)) {
            lockImage.setVisibility(View.VISIBLE);
        } else {
            lockImage.setVisibility(View.GONE);
        }
    }

    /**
     * Saves only the drawer flag, read back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSideDrawerOpen", drawerOpen);

    }


    /**
     * Object exposed to page scripts as window.android in every tab. Its methods are called on a
     * WebView thread rather than the UI thread, so UI work is posted.
     */
    public class JsBridge {
        Context context;

        JsBridge(Context c) {
            context = c;
        }

        /**
         * Lets any page in a tab show a toast, using the application context given in setupTab.
         */
        @JavascriptInterface
        public void showToast(String toast) {

            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * Receives tab 1's HTML from requestPageHtml, stores it and updates the badges on the UI
         * thread.
         */
        @JavascriptInterface
        public void processHTML(String html) {
            pageHtml = html;
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() { // This block will be executed on UI thread
                    updateCountsFromHtml();
                }
            });

        }


    }

    /**
     * Enables pull-to-refresh only while the active WebView is scrolled to the top, so pulling
     * down mid-page scrolls rather than refreshing. Tab 14 is left as createTabClickListener set
     * it, disabled.
     */
    @Override
    protected void onStart() {
        super.onStart();
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (getActiveTab().getIndex() == 14)
                    return;
                swipeRefresh.setEnabled(getActiveWebView().getScrollY() == 0);

            }
        });
    }

    /**
     * Removes the listener registered in onStart before the activity stops.
     */
    @Override
    protected void onStop() {
        swipeRefresh.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onStop();
    }
}
