/*
 * Base class that every screen test extends. Before each test it clears static singletons by
 * reflection, returns the fake network to the online state with only the connectivity check
 * answered, runs AsyncTasks inline, and grants location and storage permissions. The static
 * helpers then start MainActivity and run the main looper, let drawer animations finish, and read
 * what the WebViews and DownloadManager recorded.
 */
package com.zalteno.socialhub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.karumi.dexter.Dexter;
import com.zalteno.socialhub.b.AppSettings;
import com.zalteno.socialhub.b.SelectedApps;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: resets the process-wide state before each test and starts the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetApp() throws Exception {
        // Static fields outlive a single test, so the cached AppSettings and Dexter instances are
        // nulled to keep settings and permission state from leaking out of the previous test.
        setStatic(AppSettings.class, "instance", null);
        setStatic(Dexter.class, "instance", null);
        SelectedApps.apps.clear();
        Internet.online();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The fingerprint permission is left ungranted; the app lock tests rely on this to reach
        // the disabled case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static AppSettings settings() {
        return AppSettings.getInstance(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<MainActivity> main(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static MainActivity startMain() {
        return main(null).get();
    }

    /** Lets the drawer's slide finish, so its open or close listener runs. */
    static void settleDrawer(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawerlayout);
        // Ten steps of 100 ms cover the slide. Each computeScroll call moves the drawer one step,
        // since no frames are drawn here to drive it.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
    }

    static WebView web(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static WebChromeClient.FileChooserParams chooserParams() {
        // Minimal chooser parameters that accept any type; createIntent returns a plain
        // GET_CONTENT intent.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
    }

    /** The requests enqueued to DownloadManager, in order: [uri, destination path]. */
    @SuppressWarnings("unchecked")
    static List<String[]> downloads() throws Exception {
        // Reads the shadow's private static map of enqueued requests; copying it into a TreeMap
        // orders the requests by their download id.
        Field field = ShadowDownloadManager.class.getDeclaredField("requestMap");
        field.setAccessible(true);
        List<String[]> out = new ArrayList<>();
        for (DownloadManager.Request request : new TreeMap<>((Map<Long, DownloadManager.Request>) field.get(null)).values())
            out.add(new String[]{shadowOf(request).getUri().toString(), shadowOf(request).getDestination().getPath()});
        return out;
    }

    static String loaded(Activity activity, int id) {
        return shadowOf(web(activity, id)).getLastLoadedUrl();
    }
}
