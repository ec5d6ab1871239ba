/*
 * Polls a fixed mobile web page every five seconds, sending the cookies stored for WebViews, reads
 * count values from it and posts a system notification for each matching item. onStart runs a
 * self-rescheduling Runnable on the Handler, and each run launches a FetchPageTask. The task
 * downloads the page off the main thread into pageHtml, then hands it to parseCounts on the main
 * thread. parseCounts refills the shared SelectedApps.apps list with the counts, and notifyItems
 * reads the counts at indexes 3 and 2 through countAt to decide how many items of two kinds to
 * notify. onDestroy clears the Handler so the polling stops.
 */
package com.zalteno.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.core.app.NotificationCompat;

import com.zalteno.socialhub.MainActivity;
import com.zalteno.socialhub.R;
import com.zalteno.socialhub.b.SelectedApps;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class NotificationService extends Service {
    /**
     * Written by FetchPageTask in the background and read in onPostExecute on the main thread;
     * null means the last fetch failed.
     */
    String pageHtml;
    private final String tag = getClass().getSimpleName();
    /**
     * Created while the service is built, so its Runnables run on the main thread; onStart and
     * onDestroy clear it so at most one polling chain runs.
     */
    private final Handler handler = new Handler();

    /**
     * Replaces every entry of SelectedApps.apps, in page order, with the text of each count span,
     * storing "0" where the page shows "undefined". A null html changes nothing, so a failed fetch
     * keeps the previous counts. Notifications are only posted when at least one count was found.
     */
    private void parseCounts(String html) {
        if (html != null) {
            SelectedApps.apps.clear();
            Document document = Jsoup.parse(html);
            Log.e("Count ", "Starts");
            for (Element element : document.select("span._59tg")) {
                Log.e("tag", "" + element.text());
                if (element.text().equals("undefined")) {
                    SelectedApps.apps.add("0");
                    continue;
                }
                SelectedApps.apps.add(element.text());
            }
            if (!SelectedApps.apps.isEmpty())
                notifyItems(html);
        }
    }

    /**
     * The notification id is text.hashCode(), so a later notification with the same text replaces
     * the earlier one instead of stacking.
     */
    private void showNotification(String title, String text, PendingIntent contentIntent, Uri sound) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher).setTicker(title).setWhen(0L).setAutoCancel(true).setContentTitle(title).setContentIntent(contentIntent).setSound(sound).setStyle(style).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher)).setContentText(text).build();
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(text.hashCode(), notification);
    }

    private void notifyItems(String html) {
        // Single-top plus clear-top brings an existing MainActivity to the front instead of
        // stacking a new one.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Uri uri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/raw/notification");
        Document document = Jsoup.parse(html);
        // At most countAt(3) items of the div.c kind are notified: with a count of "2" and five
        // matching divs, two notifications are posted; a missing or non-numeric count posts none.
        for (int i = 0; i < Math.min(countAt(3), document.select("div.c").size()); i++) {
            Element element = document.select("div.c").get(i);
            Log.e(this.tag, element.text());
            showNotification("SocialHub", element.text(), pendingIntent, uri);
        }
        // Same rule for thread titles, capped by the count at index 2.
        for (int j = 0; j < Math.min(countAt(2), document.select("div.title.thread-title.mfsl.fcl").size()); j++) {
            Element element = document.select("div.title.thread-title.mfsl.fcl").get(j);
            Log.e(this.tag, element.text());
            showNotification("SocialHub", element.text(), pendingIntent, uri);
        }
    }

    /** The page's count at index, 0 when the page has no such count or it is not a number. */
    private int countAt(int index) {
        try {
            // An entry "12" gives 12, while "9+" throws NumberFormatException and gives 0.
            return Integer.parseInt(SelectedApps.apps.get(index));
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            return 0;
        }
    }

    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when started.
        return null;
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Clears any earlier chain first, because each start would otherwise add another
        // five-second loop.
        handler.removeCallbacksAndMessages(null);
        (new Runnable() {
            public void run() {
                // Reschedules itself before starting the fetch, so the loop goes on even when a
                // fetch fails; the first run happens at once because run() is called directly.
                handler.postDelayed(this, 5000L);
                (new NotificationService.FetchPageTask()).execute();
            }
        }).run();
    }

    /**
     * Carries no result object; the page travels through pageHtml from doInBackground to
     * onPostExecute.
     */
    public class FetchPageTask extends AsyncTask {
        protected Object doInBackground(Object[] params) {
            try {
                // Sends the cookies the app's WebViews hold for the same address, together with a
                // fixed desktop user-agent string.
                Document document = Jsoup.connect("https://touch.facebook.com")
                        .userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.3 Safari/534.24")
                        .header("Cookie", CookieManager.getInstance().getCookie("https://touch.facebook.com"))
                        .get();
                NotificationService.this.pageHtml = document.html();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure leaves pageHtml null, which parseCounts ignores.
                NotificationService.this.pageHtml = null;
            }
            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            NotificationService.this.parseCounts(NotificationService.this.pageHtml);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
