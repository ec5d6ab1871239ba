/*
 * Drives the notification service under Robolectric on a simulated clock. The main screen must
 * start the service, and the service must be declared in the manifest. Once running, it fetches a
 * page with the stored cookies, logs one entry under its tag per item found and posts a
 * notification per item on a five-second cycle. Advancing the main looper stands in for elapsed
 * time, and log entries under the service's tag serve as the item counter.
 */
package com.zalteno.socialhub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.zalteno.services.NotificationService;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

public class NotificationServiceTest extends AppTest {

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    private static int items() {
        // Counts every entry logged under the service's tag since the test began, so the expected
        // values below are running totals, not per-poll counts.
        return ShadowLog.getLogsForTag("NotificationService").size();
    }

    @Test
    public void mainScreenStartsTheDeclaredService() throws Exception {
        startMain();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // getServiceInfo throws NameNotFoundException when the component is absent from the
        // manifest, so reaching the assertion proves the service is declared.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager()
                .getServiceInfo(new ComponentName(RuntimeEnvironment.getApplication(), NotificationService.class), 0));
    }

    @Test
    public void postsANotificationPerItemEveryFiveSeconds() throws Exception {
        CookieManager.getInstance().setCookie("https://touch.facebook.com", "c_user=1");
        CookieManager.getInstance().setCookie("https://touch.facebook.com", "xs=2");
        Internet.serve("https://touch.facebook.com", "facebook.html");
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        idle();
        // The Cookie header is split on "; " and compared as sets because the two cookies may be
        // sent in either order.
        assertEquals(new HashSet<>(Arrays.asList("c_user=1", "xs=2")),
                new HashSet<>(Arrays.asList(Internet.cookies.get("https://touch.facebook.com").split("; "))));
        assertEquals(3, items());
        // Posted notifications are looked up by the hash code of their text, so this id finds the
        // notification for that one message.
        Notification last = shadowOf(notifications()).getNotification("Carol: see you".hashCode());
        assertEquals("Carol: see you", shadowOf(last).getContentText());
        // Reading one byte proves the notification's sound URI resolves to readable content.
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(last.sound).read() >= 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(last.contentIntent).getSavedIntent().getComponent().getClassName());

        // Five more seconds take the count from 3 to 6, one further round of three items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(6, items());

        // A second start command while running, followed by five seconds, adds six entries (6 to
        // 12), that is two rounds of three.
        service.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(12, items());
        service.destroy();
        // Ten seconds after destroy add nothing, so destroy cancels every pending poll, including
        // the extra one from the second start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(12, items());
    }

    @Test
    public void nothingIsPostedWithoutAPage() {
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        idle();
        // The service is running but the network is offline, so setting a cookie alone yields no
        // log entries and no notifications.
        Internet.offline();
        CookieManager.getInstance().setCookie("https://touch.facebook.com", "c_user=1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, items());
        assertEquals(0, shadowOf(notifications()).size());

        // A page served from the partial fixture still yields zero items.
        Internet.serve("https://touch.facebook.com", "facebook_partial.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, items());
    }
}
