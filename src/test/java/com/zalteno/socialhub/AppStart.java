/*
 * Runs the real launcher screen without network and prints a text report. The report gives the
 * launcher class, the visible texts of the drawer, each visible tab page with the URL it asked to
 * load, and whether the error page shows. AsyncTasks run inline, so their work has finished by the
 * time the main looper is idled and the screen is read.
 */
package com.zalteno.socialhub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start (README): launches the launcher activity that the manifest names under Robolectric,
 * the host here, and prints what the screen shows. Not part of the default test set.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Internet.offline(); // there is no internet here
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names the launcher only by class name; loading that class lets
        // Robolectric build it like any other activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + launcher.getName());
        StringBuilder drawer = new StringBuilder();
        collectTexts(activity.findViewById(R.id.drawer), drawer);
        System.out.println("Drawer:" + drawer);
        // The tab pages are found as the siblings of the Facebook page, and every child of that
        // parent is cast to WebView.
        ViewGroup pages = (ViewGroup) activity.findViewById(R.id.webV_fb).getParent();
        for (int i = 0; i < pages.getChildCount(); i++) {
            WebView page = (WebView) pages.getChildAt(i);
            if (page.getVisibility() == View.VISIBLE) {
                String load = shadowOf(page).getLastLoadedUrl();
                System.out.println("Open tab: " + activity.getResources().getResourceEntryName(page.getId())
                        + (load == null ? ", no page asked to load" : ", asked to load " + load));
            }
        }
        boolean offline = activity.findViewById(R.id.error_page).getVisibility() == View.VISIBLE;
        System.out.println(offline ? "Offline: the error page shows" : "The error page is hidden");
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Hidden subtrees are skipped entirely, and a TextView, buttons included, adds its text
        // without being searched further.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            out.append(" [").append(((TextView) view).getText()).append(']');
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
    }
}
