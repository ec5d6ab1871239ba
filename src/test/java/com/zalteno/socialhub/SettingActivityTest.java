/*
 * Checks the settings screen end to end. open() reaches it the way a user does, by clicking the
 * drawer entry on the main screen and building the activity from the intent that click started.
 * Each test then changes a view and checks both the widget and the value read back through
 * settings(). Toggles, radios and dialog checkboxes store their value on each click. The screen
 * filter intensity is stored only when the screen is left, and the auto-load and initial-service
 * labels change only after OK. Services are addressed by numeric ids, which the assertions tie to
 * particular checkboxes.
 */
package com.zalteno.socialhub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalteno.socialhub.b.AppLockSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingActivityTest extends AppTest {

    /** Opens the settings as the app does: from the main screen's drawer. */
    private static SettingActivity open() {
        MainActivity main = startMain();
        main.findViewById(R.id.tb_setting).performClick();
        // The settings activity is built from the intent the drawer click actually started, so a
        // wrong target from that click fails here.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return settings;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Returns whichever AlertDialog was shown last, so it relies on the opener's click creating
     * one.
     */
    private static AlertDialog dialog(SettingActivity activity, int opener) {
        activity.findViewById(opener).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Presses OK; labels are checked only after this, while stored values already change on each
     * click inside the dialog.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsTheStoredValues() {
        // Values are stored before the screen opens, so the assertions show what it reads back on
        // creation; the other boxes show their defaults, with fullscreen and app lock off and the
        // floating button on.
        settings().setExitDialogOn(true);
        settings().setFacebookLayout(2);
        settings().setBackApps("\u1002");
        SettingActivity activity = open();
        assertTrue(((CheckedTextView) activity.findViewById(R.id.cb_exit_dialog)).isChecked());
        assertFalse(((CheckedTextView) activity.findViewById(R.id.cb_fullscreen)).isChecked());
        assertTrue(((CheckedTextView) activity.findViewById(R.id.cb_show_fab)).isChecked());
        assertFalse(((CheckedTextView) activity.findViewById(R.id.cb_app_lock)).isChecked());
        // Stored layout 2 checks the third radio, matching the mapping exercised in
        // facebookLayoutRadios.
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_layout_3)).isChecked());
        // With the screen filter off, the overlay view stays gone.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_filter).getVisibility());
        assertEquals("\u1002", text(activity.findViewById(R.id.tb_back_active)));
        // With no initial service stored by the test, the label shows Facebook along with its
        // icon.
        assertEquals("Facebook", text(activity.findViewById(R.id.tv_initial_active)));
        assertEquals(activity.getString(R.string.ic_facebook), text(activity.findViewById(R.id.tb_initial_active_icon)));
        assertEquals("v 3.3.1", text(activity.findViewById(R.id.tv_app_version)));
    }

    @Test
    public void checkBoxesToggleAndAreStored() {
        SettingActivity activity = open();
        // One click on each box flips its stored flag; show-fab starts on, so it ends off while
        // the other three end on.
        for (int id : new int[]{R.id.cb_external_link, R.id.cb_exit_dialog, R.id.cb_fullscreen, R.id.cb_show_fab})
            activity.findViewById(id).performClick();
        assertTrue(settings().isExternalLinkOn());
        assertTrue(settings().isExitDialogOn());
        assertTrue(settings().isFullscreen());
        assertFalse(settings().isShowFab());
        assertFalse(((CheckedTextView) activity.findViewById(R.id.cb_show_fab)).isChecked());
        // A second click turns fullscreen back off, so each click toggles the flag rather than
        // setting it.
        activity.findViewById(R.id.cb_fullscreen).performClick();
        assertFalse(settings().isFullscreen());
    }

    @Test
    public void screenFilterAndItsIntensity() {
        SettingActivity activity = open();
        View overlay = activity.findViewById(R.id.ll_filter);
        SeekBar slider = activity.findViewById(R.id.sb_filter_intensity);
        activity.findViewById(R.id.cb_filter).performClick();
        assertTrue(settings().isScreenFilter());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Turning the filter on shows the overlay at alpha 0.3 and makes the status bar black.
        assertEquals(0.3f, overlay.getAlpha(), 0.001f);
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        // Moving the slider changes the overlay at once (progress 50 gives 0.7), but the stored
        // intensity stays 0.3 until the screen is left.
        slider.setProgress(50);
        assertEquals(0.7f, overlay.getAlpha(), 0.001f);
        assertEquals(0.3f, settings().getScreenFilterIntensity(), 0.001f);
        // Leaving by back stores the slider's value, 0.7.
        activity.onBackPressed();
        assertEquals(0.7f, settings().getScreenFilterIntensity(), 0.001f);

        activity = open();
        slider = activity.findViewById(R.id.sb_filter_intensity);
        // Reopening restores progress 50 from the stored 0.7.
        assertEquals(50, slider.getProgress());
        slider.setProgress(0);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Progress 0 stores 0.2 when leaving through the toolbar's home item; with 50 giving 0.7,
        // each progress step is worth 0.01.
        assertEquals(0.2f, settings().getScreenFilterIntensity(), 0.001f);
        activity.findViewById(R.id.cb_filter).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_filter).getVisibility());
        // Turning the filter off hides the overlay and sets the status bar from black to a fixed
        // color.
        assertEquals(Color.parseColor("#008aff"), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void appLockGoesThroughTheLockScreen() {
        SettingActivity activity = open();
        CheckedTextView lock = activity.findViewById(R.id.cb_app_lock);
        lock.performClick();
        // Checking the lock does not tick the box; it first asks AppLockActivity, in SET_LOCK
        // mode, for a result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppLockActivity.LockMode.SET_LOCK, request.getSerializableExtra("type"));
        // Result code 1003 leaves the box unchecked and the stored lock flag false; result code
        // 1001 turns both on.
        shadowOf(activity).receiveResult(request, 1003, null);
        assertFalse(lock.isChecked());
        assertFalse(AppLockSetting.APP_LOCK_ENABLED.getBoolean(activity));
        shadowOf(activity).receiveResult(request, 1001, null);
        assertTrue(lock.isChecked());
        assertTrue(AppLockSetting.APP_LOCK_ENABLED.getBoolean(activity));
        // Turning the lock off needs no lock-screen round trip: the click clears the box and the
        // stored flag at once.
        lock.performClick();
        assertFalse(lock.isChecked());
        assertFalse(AppLockSetting.APP_LOCK_ENABLED.getBoolean(activity));
    }

    @Test
    public void facebookLayoutRadios() {
        SettingActivity activity = open();
        int[] radios = {R.id.radio_layout_2, R.id.radio_layout_3, R.id.radio_layout_1};
        // Stored indices per radio: the second radio stores 1, the third 2 and the first 0.
        int[] stored = {1, 2, 0};
        for (int i = 0; i < radios.length; i++) {
            activity.findViewById(radios[i]).performClick();
            assertEquals(stored[i], settings().getFacebookLayout());
        }
    }

    @Test
    public void shownServicesDialog() {
        // Hiding service 5 beforehand leaves the gplus box unchecked while reddit stays checked,
        // which ties id 5 to gplus and id 10 to reddit.
        settings().setShow(5, false);
        AlertDialog dialog = dialog(open(), R.id.btn_pages);
        CheckedTextView gplus = dialog.findViewById(R.id.cb_gplus);
        CheckedTextView reddit = dialog.findViewById(R.id.cb_reddit);
        assertFalse(gplus.isChecked());
        assertTrue(reddit.isChecked());
        reddit.performClick();
        gplus.performClick();
        // Each click in the dialog is stored at once; no OK is pressed in this test.
        assertFalse(settings().isShow(10));
        assertTrue(settings().isShow(5));
    }

    @Test
    public void autoLoadDialog() {
        // Id 12 corresponds to the flickr box in this dialog, so it opens checked.
        settings().setAuto(12, true);
        SettingActivity activity = open();
        AlertDialog dialog = dialog(activity, R.id.tb_edit_active_wrapper);
        assertTrue(((CheckedTextView) dialog.findViewById(R.id.cb_flickr)).isChecked());
        dialog.findViewById(R.id.cb_reddit).performClick();
        dialog.findViewById(R.id.cb_twitter).performClick();
        // The reddit click is already stored as auto-load id 10 before OK.
        assertTrue(settings().isAuto(10));
        ok(dialog);
        // After OK the label and the stored string list the icons as twitter, reddit, flickr, not
        // in click order, since reddit was clicked before twitter.
        String icons = activity.getString(R.string.ic_twitter) + activity.getString(R.string.ic_reddit) + activity.getString(R.string.ic_flickr);
        assertEquals(icons, text(activity.findViewById(R.id.tb_back_active)));
        assertEquals(icons, settings().getBackApps());
    }

    @Test
    public void initialServiceDialog() {
        SettingActivity activity = open();
        AlertDialog dialog = dialog(activity, R.id.tb_edit_initial);
        RadioButton facebook = dialog.findViewById(R.id.radio_fb);
        RadioButton reddit = dialog.findViewById(R.id.radio_reddit);
        assertTrue(facebook.isChecked());
        // Choosing reddit unchecks facebook, so only one initial service can be picked, and
        // storage moves from id 1 to id 10 before OK.
        reddit.performClick();
        assertFalse(facebook.isChecked());
        assertTrue(reddit.isChecked());
        assertFalse(settings().isInitial(1));
        assertTrue(settings().isInitial(10));
        ok(dialog);
        assertEquals("Reddit", text(activity.findViewById(R.id.tv_initial_active)));
        assertEquals(activity.getString(R.string.ic_reddit), text(activity.findViewById(R.id.tb_initial_active_icon)));
        // The stored initial value has the form name, colon, icon.
        assertEquals("Reddit:" + activity.getString(R.string.ic_reddit), settings().getInitialApps());
    }

    @Test
    public void initialServiceOkWithNothingChosenChangesNothing() {
        // Clearing id 1 leaves no service chosen when the dialog opens.
        settings().setInitial(1, false);
        SettingActivity activity = open();
        ok(dialog(activity, R.id.tb_edit_initial));
        // OK with nothing chosen keeps the stored string unchanged and does not select id 1 again.
        assertEquals("Facebook:\u1001", settings().getInitialApps());
        assertFalse(settings().isInitial(1));
    }

    @Test
    public void logOutRateAndAbout() {
        CookieManager.getInstance().setCookie("https://touch.facebook.com", "c_user=1");
        SettingActivity activity = open();
        activity.findViewById(R.id.btn_logout).performClick();
        // Log out removes the site's cookies, so getCookie returns null.
        assertNull(CookieManager.getInstance().getCookie("https://touch.facebook.com"));

        activity.findViewById(R.id.tv_rate).performClick();
        // The first rate click opens the store's market URI, while Robolectric does not yet check
        // that an activity can handle it.
        assertEquals(Uri.parse("market://details?id=com.zalteno.socialhub"), shadowOf(activity).getNextStartedActivity().getData());
        // With checking on, the market intent has no handler, so the second click falls back to
        // the store's web page, which resolves to the browser registered below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=com.zalteno.socialhub");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        activity.findViewById(R.id.tv_rate).performClick();
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());

        activity.findViewById(R.id.tv_about_me).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        AboutMeActivity screen = Robolectric.buildActivity(AboutMeActivity.class, about).setup().get();
        // The first child of the about screen's content root is shown, and its text is the
        // about_me string.
        View shown = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.isShown());
        assertEquals(screen.getString(R.string.about_me), text(shown));
    }
}
