/*
 * Exercises MainActivity end to end under Robolectric. It covers which tab pages load and show,
 * how AppSettings values shape the screen at start and on resume, the Facebook bars, floating
 * buttons and count badges, back and exit handling, and the WebView clients' link, location, file
 * and error handling. Screen state is read through views and, where no accessor exists, through
 * private fields by reflection. Page content enters only through the JavaScript interface
 * registered as android, and client callbacks are fired by hand because the shadow WebView only
 * records loads.
 */
package com.zalteno.socialhub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.karumi.dexter.DexterActivity;
import com.zalteno.socialhub.Custom.FAB;
import com.zalteno.socialhub.Custom.FontLoader;
import com.zalteno.socialhub.b.AppLockSetting;
import com.zalteno.socialhub.b.BrandColors;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class MainActivityTest extends AppTest {

    /**
     * The screen starts with the drawer open. Choosing the Facebook tab closes it, and settling
     * lets the close listener run, since several actions behave differently while the drawer is
     * open.
     */
    private static MainActivity withDrawerClosed() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.tb_fb).performClick();
        settleDrawer(activity);
        return activity;
    }

    private static int count(View view) throws Exception {
        return (int) field(view, "count");
    }

    /**
     * Reads a private field of a view by reflection; count is the badge number that the bar boxes
     * and floating buttons hold.
     */
    private static Object field(View view, String name) throws Exception {
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    /**
     * Builds the page markup the bridge parses: one span per count, in the order home, friends,
     * messages, notifications, search, settings.
     */
    private static String spans(String... counts) {
        StringBuilder html = new StringBuilder("<html>");
        for (String count : counts)
            html.append("<span class='_59tg'>").append(count).append("</span>");
        return html.append("</html>").toString();
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void launcherListsTheServicesAndShowsFacebook() {
        MainActivity activity = startMain();
        // A first start opens the drawer with all fourteen service tabs and loads only the
        // Facebook page, in its touch form.
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawerlayout)).isDrawerOpen(activity.findViewById(R.id.drawer)));
        int[] tabs = {R.id.tb_fb, R.id.tb_twitter, R.id.tb_linkedin, R.id.tb_messenger, R.id.tb_gplus, R.id.tb_quora,
                R.id.tb_instagram, R.id.tb_tumblr, R.id.tb_pinterest, R.id.tb_reddit, R.id.tb_tweetdeck, R.id.tb_flickr,
                R.id.tb_9gag, R.id.tb_telegram};
        for (int tab : tabs)
            assertEquals(View.VISIBLE, visibility(activity, tab));
        assertEquals(View.VISIBLE, visibility(activity, R.id.webV_fb));
        assertEquals(View.GONE, visibility(activity, R.id.webV_twitter));
        assertEquals("https://touch.facebook.com", loaded(activity, R.id.webV_fb));
    }

    @Test
    public void introShowsOnFirstStartOnly() {
        MainActivity activity = startMain();
        // Each of the three intro overlays hides when tapped; the second launch shows none, so the
        // shown state is kept beyond the activity.
        for (int id : new int[]{R.id.intro_1, R.id.intro_2, R.id.intro_3}) {
            assertEquals(View.VISIBLE, visibility(activity, id));
            activity.findViewById(id).performClick();
            assertEquals(View.GONE, visibility(activity, id));
        }
        assertEquals(View.GONE, visibility(startMain(), R.id.intro_1));
    }

    @Test
    public void openingATabLoadsItOnceAndShowsItAlone() {
        MainActivity activity = startMain();
        // Clicking the tab twice still loads it only once, so the page has no history to go back
        // to.
        activity.findViewById(R.id.tb_twitter).performClick();
        activity.findViewById(R.id.tb_twitter).performClick();
        settleDrawer(activity);
        ShadowWebView twitter = shadowOf(web(activity, R.id.webV_twitter));
        assertEquals("https://mobile.twitter.com/", twitter.getLastLoadedUrl());
        // The tab request carries an Accept-Language header, and the brand colour is applied to
        // the status bar, the tab text and the main button tint.
        assertEquals("en_en", twitter.getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertFalse(web(activity, R.id.webV_twitter).canGoBack());
        assertEquals(View.VISIBLE, visibility(activity, R.id.webV_twitter));
        assertEquals(View.GONE, visibility(activity, R.id.webV_fb));
        assertEquals(BrandColors.twitter, activity.getWindow().getStatusBarColor());
        assertEquals(BrandColors.twitter, ((TextView) activity.findViewById(R.id.tb_twitter)).getCurrentTextColor());
        assertEquals(BrandColors.twitter, activity.findViewById(R.id.fab_main).getBackgroundTintList().getDefaultColor());
        assertFalse(activity.drawerOpen);
        assertTrue(((SwipeRefreshLayout) activity.findViewById(R.id.srl_refresh)).isEnabled());

        // Swipe-to-refresh stays on for this tab but is switched off for Telegram.
        activity.findViewById(R.id.tb_telegram).performClick();
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.srl_refresh)).isEnabled());
    }

    @Test
    public void offlineShowsTheErrorPage() {
        Internet.offline();
        MainActivity activity = startMain();
        // With the connectivity check unanswered, the error page shows and the Facebook page is
        // never asked to load.
        assertEquals(View.VISIBLE, visibility(activity, R.id.error_page));
        assertNull(loaded(activity, R.id.webV_fb));
    }

    @Test
    public void settingsShapeTheTabsAtStartAndOnResume() {
        // Tab indices are one-based in drawer order: 2 is Twitter, 3 LinkedIn, 9 Pinterest, 10
        // Reddit. Auto-loading 3 loads LinkedIn at start, and moving the initial tab from 1 to 9
        // shows Pinterest while Facebook stays unloaded.
        settings().setAuto(3, true);
        settings().setInitial(1, false);
        settings().setInitial(9, true);
        ActivityController<MainActivity> controller = main(null);
        MainActivity activity = controller.get();
        assertEquals("https://www.linkedin.com/", loaded(activity, R.id.webV_linkedin));
        assertEquals(View.VISIBLE, visibility(activity, R.id.webV_pinterest));
        assertNull(loaded(activity, R.id.webV_fb));

        // Tab visibility is read again on resume, so hiding index 2 takes effect after a pause and
        // resume, without a new launch.
        settings().setShow(2, false);
        controller.pause().resume();
        assertEquals(View.GONE, visibility(activity, R.id.tb_twitter));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tb_reddit));
    }

    @Test
    public void refreshAndPageUp() throws Exception {
        MainActivity activity = withDrawerClosed();
        WebView page = web(activity, R.id.webV_fb);
        page.scrollTo(0, 300);
        // With the drawer closed the main button scrolls the page to the top. On a fresh start
        // with the drawer open, the same click finishes the screen, as exitFinishesTheScreen
        // shows.
        activity.findViewById(R.id.fab_main).performClick();
        assertEquals(0, page.getScrollY());
        // The swipe listener sits in a private field of SwipeRefreshLayout and is called directly.
        // The reload count of four covers every reload since start, not only the three refresh
        // controls used here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.srl_refresh))).onRefresh();
        activity.findViewById(R.id.tb_refresh_2).performClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertEquals(4, shadowOf(page).getReloadInvocations());

        page.scrollTo(0, 300);
        activity.findViewById(R.id.page_up).performClick();
        assertEquals(0, page.getScrollY());
    }

    @Test
    public void exitFinishesTheScreen() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.fab_main).performClick();
        assertTrue(activity.isFinishing());
        activity = startMain();
        activity.findViewById(R.id.tb_exit).performClick();
        assertTrue(activity.isFinishing());
        activity = startMain();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
        assertTrue(activity.isFinishing());
        activity = withDrawerClosed();
        // Back on the Facebook tab, with no history and the exit dialog off, finishes the screen
        // at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogAsksFirst() {
        // With the exit dialog on, back only shows the question; the negative button leaves the
        // screen running and the positive one finishes it.
        settings().setExitDialogOn(true);
        MainActivity activity = withDrawerClosed();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackInHistory() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.tb_twitter).performClick();
        // Back first closes an open drawer; only once the drawer is closed does it step the
        // current page back in its history, without finishing.
        activity.findViewById(R.id.tb_drawer_handle).performClick();
        settleDrawer(activity);
        assertTrue(activity.drawerOpen);
        activity.onBackPressed();
        settleDrawer(activity);
        assertFalse(activity.drawerOpen);
        shadowOf(web(activity, R.id.webV_twitter)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web(activity, R.id.webV_twitter)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnFacebookSelectsTheBarBox() {
        // Each row pairs a Facebook layout with its home and friends box ids. Going back from the
        // messages entry to the friends entry selects the friends box in white and resets the home
        // box, painted red beforehand, to alpha_white.
        int[][] boxes = {{1, R.id.tb_home, R.id.tb_friend}, {2, R.id.tb_home_2, R.id.tb_friend_2}};
        for (int[] layout : boxes) {
            settings().setFacebookLayout(layout[0]);
            MainActivity activity = withDrawerClosed();
            TextView home = activity.findViewById(layout[1]);
            home.setTextColor(Color.RED);
            TextView friends = activity.findViewById(layout[2]);
            shadowOf(web(activity, R.id.webV_fb)).pushEntryToHistory("https://touch.facebook.com/friends");
            shadowOf(web(activity, R.id.webV_fb)).pushEntryToHistory("https://touch.facebook.com/messages");
            activity.onBackPressed();
            assertEquals(1, shadowOf(web(activity, R.id.webV_fb)).getGoBackInvocations());
            assertEquals(activity.getResources().getColor(R.color.alpha_white), home.getCurrentTextColor());
            assertEquals(Color.WHITE, friends.getCurrentTextColor());
        }
    }

    @Test
    public void facebookLayoutsShowTheirBars() {
        int[][] expected = { // rl_fb_views, fb_top_bar, fb_bottom_bar, fb_bottom_bar_2, fab_main
                {View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE},
                {View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE},
                {View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE}};
        int[] ids = {R.id.rl_fb_views, R.id.fb_top_bar, R.id.fb_bottom_bar, R.id.fb_bottom_bar_2, R.id.fab_main};
        // Layout 0 uses the top views alone, layout 1 both bars and the main button, and layout 2
        // the second bottom bar with the main button hidden.
        for (int layout = 0; layout < 3; layout++) {
            settings().setFacebookLayout(layout);
            MainActivity activity = withDrawerClosed();
            for (int i = 0; i < ids.length; i++)
                assertEquals("layout " + layout + " view " + i, expected[layout][i], visibility(activity, ids[i]));
        }
    }

    @Test
    public void facebookFabMenuBarBoxesAndShare() {
        MainActivity activity = withDrawerClosed();
        View menu = activity.findViewById(R.id.fab_fb_main);
        // The menu button toggles the sub-buttons. The sub-button's parent must be visible too,
        // since a visible child inside a hidden container is not seen.
        menu.performClick();
        settleDrawer(activity);
        assertEquals(View.VISIBLE, visibility(activity, R.id.fab_fb_setting));
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.fab_fb_setting).getParent()).getVisibility());
        menu.performClick();
        settleDrawer(activity);
        assertEquals(View.GONE, visibility(activity, R.id.fab_fb_setting));

        // The message sub-button and the notification box act through scripts loaded into the
        // page, told apart by the element index they dispatch to.
        activity.findViewById(R.id.fab_fb_message).performClick();
        assertTrue(loaded(activity, R.id.webV_fb).contains("l[2].dispatchEvent"));
        activity.findViewById(R.id.tb_notif).performClick();
        assertTrue(loaded(activity, R.id.webV_fb).contains("l[3].dispatchEvent"));

        WebView facebook = web(activity, R.id.webV_fb);
        // The share button follows the current page URL, which is checked as resources load: it
        // shows on the sharer dialog, posts the share through a script, and hides on any other
        // page.
        facebook.loadUrl("https://touch.facebook.com/sharer-dialog.php?u=x");
        shadowOf(facebook).getWebViewClient().onLoadResource(facebook, "https://touch.facebook.com/a.js");
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_share));
        activity.findViewById(R.id.btn_share).performClick();
        assertTrue(loaded(activity, R.id.webV_fb).contains("share_submit"));
        facebook.loadUrl("https://touch.facebook.com/home.php");
        shadowOf(facebook).getWebViewClient().onLoadResource(facebook, "https://touch.facebook.com/a.js");
        assertEquals(View.GONE, visibility(activity, R.id.btn_share));
    }

    @Test
    public void countsFromThePageReachBoxesAndFabs() throws Exception {
        MainActivity activity = startMain();
        ((MainActivity.JsBridge) shadowOf(web(activity, R.id.webV_fb)).getJavascriptInterface("android"))
                .processHTML(spans("1", "undefined", "3", "120", "5", "6"));
        idle();
        int[][] views = {{R.id.tb_home, R.id.tb_home_2, R.id.fab_fb_home}, {R.id.tb_friend, R.id.tb_friend_2, R.id.fab_fb_friend},
                {R.id.tb_msg, R.id.tb_msg_2, R.id.fab_fb_message}, {R.id.tb_notif, R.id.tb_notif_2, R.id.fab_fb_notification},
                {R.id.tb_search, R.id.fab_fb_search}, {R.id.tb_set, R.id.tb_set_2, R.id.fab_fb_setting}};
        // Trace: the text undefined counts as 0, and 120 is stored in full while the notification
        // button displays 99+. Every box and button of a kind gets the same count, and the boxes
        // use the shared icon typeface.
        int[] counts = {1, 0, 3, 120, 5, 6};
        for (int i = 0; i < views.length; i++)
            for (int id : views[i])
                assertEquals(counts[i], count(activity.findViewById(id)));
        Field text = FAB.class.getDeclaredField("countText");
        text.setAccessible(true);
        assertEquals("99+", text.get(activity.findViewById(R.id.fab_fb_notification)));
        assertSame(FontLoader.getInstance(activity).getTypeface(), ((TextView) activity.findViewById(R.id.tb_home)).getTypeface());
    }

    @Test
    public void badgesAnimateAwayAndTakeTheBackgroundColour() throws Exception {
        settings().setFacebookLayout(1);
        MainActivity activity = withDrawerClosed();
        MainActivity.JsBridge bridge = (MainActivity.JsBridge) shadowOf(web(activity, R.id.webV_fb)).getJavascriptInterface("android");
        // A badge that goes from 3 to 0 animates its scale down to 0 within a second. A page with
        // only two spans changes no count, so home stays at 0.
        bridge.processHTML(spans("3", "0", "0", "0", "0", "0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bridge.processHTML(spans("0", "0", "0", "0", "0", "0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, (float) field(activity.findViewById(R.id.tb_home), "scale"), 0f);
        bridge.processHTML(spans("4", "4"));
        idle();
        assertEquals(0, count(activity.findViewById(R.id.tb_home)));
        assertEquals(0x80000000, ((Paint) field(activity.findViewById(R.id.tb_drawer_handle), "backgroundPaint")).getColor());
    }

    @Test
    public void fabDrawsItsTextInItsColourAndSize() {
        FAB fab = startMain().findViewById(R.id.fab_main);
        // The image is drawn from the current text, colour and size. With 40 px text the bitmap is
        // taller than 40 and has red pixels, and a later colour change redraws it at the same
        // width.
        fab.setText("");
        fab.setTextColor(Color.RED);
        fab.setTextSize(40f);
        fab.setText("WW");
        Bitmap image = ((BitmapDrawable) fab.getDrawable()).getBitmap();
        assertTrue(image.getHeight() > 40);
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.RED));
        fab.setTextColor(Color.BLUE);
        assertEquals(image.getWidth(), ((BitmapDrawable) fab.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void linksStayOrOpenOutside() {
        MainActivity activity = startMain();
        WebView facebook = web(activity, R.id.webV_fb);
        WebViewClient client = shadowOf(facebook).getWebViewClient();
        // Reddit links stay in the WebView. A link whose text merely contains the Facebook domain
        // opens PopupActivity with the URL extra, and once external links are on, another site
        // goes to a plain VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(facebook, "https://www.reddit.com/r/x"));
        assertTrue(client.shouldOverrideUrlLoading(facebook, "https://example.com/www.facebook.com/a"));
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("https://example.com/www.facebook.com/a", popup.getStringExtra("URL"));

        settings().setExternalLinkOn(true);
        assertTrue(client.shouldOverrideUrlLoading(facebook, "https://example.com/b"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://example.com/b"), outside.getData());
    }

    @Test
    public void locationOnlyWhenTheUserAllows() {
        WebView facebook = web(startMain(), R.id.webV_fb);
        StringBuilder answers = new StringBuilder();
        // The callback records origin, allow and retain. It is not called until the dialog is
        // answered, and neither answer asks to retain the choice.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.append(origin).append(allow).append(retain).append(' ');
        shadowOf(facebook).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.facebook.com", callback);
        assertEquals("", answers.toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        shadowOf(facebook).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://m.facebook.com", callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://m.facebook.comfalsefalse https://m.facebook.comtruefalse ", answers.toString());
    }

    @Test
    public void longPressedImageShowsItsUrl() {
        MainActivity activity = startMain();
        WebView facebook = web(activity, R.id.webV_fb);
        // A long press on an image shows a toast with the image URL; this path does not touch the
        // menu or menu info, which are passed as null.
        shadowOf(facebook).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://x.com/a.jpg"));
        activity.onCreateContextMenu(null, facebook, null);
        assertEquals("https://x.com/a.jpg", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserResultReachesThePage() {
        MainActivity activity = startMain();
        WebView facebook = web(activity, R.id.webV_fb);
        Uri[][] received = new Uri[1][];
        // The chooser is started for a result, and that result's data URI reaches the page's
        // callback as a one-element array. Once Robolectric refuses intents that resolve to no
        // activity, opening the chooser fails with a toast and returns false.
        assertTrue(shadowOf(facebook).getWebChromeClient().onShowFileChooser(facebook, value -> received[0] = value, chooserParams()));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://files/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://files/1")}, received[0]);

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(shadowOf(facebook).getWebChromeClient().onShowFileChooser(facebook, value -> { }, chooserParams()));
        assertEquals("Cannot Open File Chooser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appLockAtStartAndByTheIcon() {
        AppLockSetting.APP_LOCK_ENABLED.setValue(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = startMain();
        // With the lock on, start launches AppLockActivity in DO_LOCK for a result and shows the
        // lock icon, which launches it again; result 1001 keeps the screen and 1002 finishes it.
        assertNotEquals(View.GONE, visibility(activity, R.id.img_lock));
        Intent lock = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppLockActivity.LockMode.DO_LOCK, lock.getSerializableExtra("type"));
        activity.findViewById(R.id.img_lock).performClick();
        lock = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        shadowOf(activity).receiveResult(lock, 1001, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(lock, 1002, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeAppliesDisplaySettings() {
        settings().setFullscreen(true);
        settings().setShowFab(false);
        settings().setScreenFilter(true);
        settings().setScreenFilterIntensity(0.5f);
        MainActivity activity = startMain();
        // Display settings apply on start: the fullscreen flag is set, the main button is gone so
        // the drawer shows its exit entry and not its restore entry, the screen filter shows at
        // the set alpha, and the status bar is black.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, visibility(activity, R.id.fab_main));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tb_exit));
        assertEquals(View.GONE, visibility(activity, R.id.tb_restorefab));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ll_filter));
        assertEquals(0.5f, activity.findViewById(R.id.ll_filter).getAlpha(), 0.001f);
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void mainFabHidesOnLongPressAndComesBack() {
        MainActivity activity = withDrawerClosed();
        View fab = activity.findViewById(R.id.fab_main);
        // A long press hides the main button; the drawer's restore entry and the menu item each
        // bring it back.
        assertEquals(View.VISIBLE, visibility(activity, R.id.tb_restorefab));
        fab.performLongClick();
        settleDrawer(activity);
        assertEquals(View.GONE, fab.getVisibility());
        activity.findViewById(R.id.tb_restorefab).performClick();
        settleDrawer(activity);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performLongClick();
        settleDrawer(activity);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.restoreFab));
        settleDrawer(activity);
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void deepLinksOpenTheirTab() {
        // Each link opens in its own tab, which is shown; only the Facebook host is rewritten to
        // the touch site, and the path is kept.
        String[][] links = {{"https://www.facebook.com/zuck", "https://touch.facebook.com/zuck"},
                {"https://www.linkedin.com/in/x", "https://www.linkedin.com/in/x"},
                {"https://plus.google.com/u/0", "https://plus.google.com/u/0"},
                {"https://twitter.com/x", "https://twitter.com/x"}};
        int[] pages = {R.id.webV_fb, R.id.webV_linkedin, R.id.webV_gplus, R.id.webV_twitter};
        for (int i = 0; i < links.length; i++) {
            MainActivity activity = main(new Intent(Intent.ACTION_VIEW, Uri.parse(links[i][0]))).get();
            assertEquals(links[i][1], loaded(activity, pages[i]));
            assertEquals(View.VISIBLE, visibility(activity, pages[i]));
        }
    }

    @Test
    public void settingsOpenFromDrawerAndMenu() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.tb_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionsAreRequestedAtStart() {
        // Denying storage makes the start request permissions, which Dexter does by starting its
        // own activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = startMain();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
    }

    @Test
    public void drawerStateSurvivesRecreation() throws Exception {
        // The open drawer and the badge counts 4 and 7 survive recreation through the saved state.
        ActivityController<MainActivity> controller = main(null);
        ((MainActivity.JsBridge) shadowOf(web(controller.get(), R.id.webV_fb)).getJavascriptInterface("android"))
                .processHTML(spans("4", "7", "0", "0", "0", "0"));
        idle();
        controller.recreate();
        MainActivity activity = controller.get();
        assertTrue(activity.drawerOpen);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawerlayout)).isDrawerOpen(activity.findViewById(R.id.drawer)));
        assertEquals(4, count(activity.findViewById(R.id.tb_home)));
        assertEquals(7, count(activity.findViewById(R.id.fab_fb_friend)));
    }

    @Test
    public void googlePlusLinkedInAndMessengerClients() {
        MainActivity activity = startMain();
        for (int id : new int[]{R.id.webV_gplus, R.id.webV_linkedin, R.id.webV_messenger}) {
            // The error page is hidden before each case, so its showing again proves that this
            // tab's client reacted to the connection error.
            activity.findViewById(R.id.error_page).setVisibility(View.GONE);
            WebView page = web(activity, id);
            shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "down", "https://x");
            assertEquals(View.VISIBLE, visibility(activity, R.id.error_page));
        }
        WebView gplus = web(activity, R.id.webV_gplus);
        WebViewClient client = shadowOf(gplus).getWebViewClient();
        // The isGplusFirst flag in the conf preferences is set when a logout page finishes and
        // cleared when a collection page starts.
        client.onPageFinished(gplus, "http://www.google.co.in/accounts/Logout");
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("conf", 0).getBoolean("isGplusFirst", false));
        client.onPageStarted(gplus, "https://plus.google.com/collection/1", null);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("conf", 0).getBoolean("isGplusFirst", true));

        activity.findViewById(R.id.tb_gplus).performClick();
        gplus.loadUrl("https://plus.google.com/collection/1");
        // After Google Plus is chosen, a finished collection page is expected to set the status
        // bar to the Telegram brand colour.
        client.onPageFinished(gplus, "https://plus.google.com/collection/1");
        assertEquals(BrandColors.telegram, activity.getWindow().getStatusBarColor());
    }
}
