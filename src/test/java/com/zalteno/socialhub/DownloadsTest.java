/*
 * Checks how MainActivity turns web content into DownloadManager requests. It covers the WebView
 * download listener that saves into the public Download folder, the Instagram buttons whose
 * visibility follows the kind of page finished, and post and profile downloads built from JSON
 * served by the fake network. Each download helper starts a fresh screen and returns only the
 * requests enqueued after its button click.
 */
package com.zalteno.socialhub;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DownloadsTest extends AppTest {

    @Test
    public void webViewDownloadGoesToDownloads() throws Exception {
        MainActivity activity = startMain();
        shadowOf(web(activity, R.id.webV_fb)).getDownloadListener()
                .onDownloadStart("https://files.test/report", "agent", "", "application/pdf", 100);
        List<String[]> downloads = downloads();
        assertEquals("https://files.test/report", downloads.get(0)[0]);
        // The file name is digits plus an extension taken from the mime type, since the URL has
        // none: application/pdf ends in .pdf.
        assertTrue(downloads.get(0)[1].matches(".*/Download/\\d+\\.pdf"));
        // A data URL produces a toast and no request, so the count stays at one.
        shadowOf(web(activity, R.id.webV_fb)).getDownloadListener().onDownloadStart("data:text/plain,hi", "agent", "", "text/plain", 2);
        assertEquals("Cannot download this file", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().size());
    }

    private static void finish(MainActivity activity, String url) {
        WebView instagram = web(activity, R.id.webV_instagram);
        instagram.loadUrl(url);
        // loadUrl here only records the URL, so onPageFinished is fired by hand, and a second of
        // looper time lets delayed work run.
        shadowOf(instagram).getWebViewClient().onPageFinished(instagram, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void instagramButtonsFollowThePage() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.tb_instagram).performClick();
        // A post page shows the post download icon, a profile page shows the picture button, and
        // any other page hides both.
        finish(activity, "https://www.instagram.com/p/abc/");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_download).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_dwld_dp).getVisibility());
        finish(activity, "https://www.instagram.com/alice/");
        assertEquals(View.GONE, activity.findViewById(R.id.img_download).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_dwld_dp).getVisibility());
        finish(activity, "https://www.instagram.com/explore/");
        assertEquals(View.GONE, activity.findViewById(R.id.img_download).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_dwld_dp).getVisibility());
    }

    private static List<String[]> download(String page, int button) throws Exception {
        // A session cookie is set for the site first, so the profile test can check that it is
        // sent with the info request.
        CookieManager.getInstance().setCookie("https://www.instagram.com", "sessionid=1");
        MainActivity activity = startMain();
        activity.findViewById(R.id.tb_instagram).performClick();
        web(activity, R.id.webV_instagram).loadUrl(page);
        // Requests from earlier helper calls in the same test stay in the shadow's map, so only
        // those past this count are returned.
        int before = downloads().size();
        activity.findViewById(button).performClick();
        idle();
        List<String[]> downloads = downloads();
        return downloads.subList(before, downloads.size());
    }

    @Test
    public void instagramPostsDownloadEachMedia() throws Exception {
        // Data files are served for the JSON form of each post URL. A multi-item post yields one
        // request per item, each with its own extension, saved under Pictures/SocialHub with the
        // owner's name and digits.
        Internet.serve("https://www.instagram.com/p/abc/?__a=1", "post_sidecar.json");
        Internet.serve("https://www.instagram.com/p/one/?__a=1", "post_single.json");
        List<String[]> sidecar = download("https://www.instagram.com/p/abc/", R.id.img_download);
        assertEquals(2, sidecar.size());
        assertEquals("https://cdn.test/p/one.jpg", sidecar.get(0)[0]);
        assertTrue(sidecar.get(0)[1].matches(".*/Pictures/SocialHub/alice_\\d+\\.jpg"));
        assertEquals("https://cdn.test/p/two.mp4", sidecar.get(1)[0]);
        assertTrue(sidecar.get(1)[1].endsWith(".mp4"));
        List<String[]> single = download("https://www.instagram.com/p/one/", R.id.img_download);
        assertEquals(1, single.size());
        assertEquals("https://cdn.test/p/single.jpg", single.get(0)[0]);
    }

    @Test
    public void instagramProfileDownloadsTheHdPicture() throws Exception {
        Internet.serve("https://www.instagram.com/bob/?__a=1", "profile.json");
        // The profile response leads to an info request by user id. The larger picture from that
        // response is used, and when the response is empty the picture from the profile response
        // is used instead.
        Internet.serve("https://i.instagram.com/api/v1/users/42/info/", "profile_info.json");
        List<String[]> hd = download("https://www.instagram.com/bob/", R.id.btn_dwld_dp);
        assertEquals(1, hd.size());
        assertEquals("https://cdn.test/u/bob_1080.jpg", hd.get(0)[0]);
        assertTrue(hd.get(0)[1].matches(".*/Pictures/SocialHub/bob_\\d+\\.jpg"));
        assertEquals("sessionid=1", Internet.cookies.get("https://i.instagram.com/api/v1/users/42/info/"));

        Internet.serve("https://i.instagram.com/api/v1/users/42/info/", "profile_info_empty.json");
        List<String[]> fallback = download("https://www.instagram.com/bob/", R.id.btn_dwld_dp);
        assertEquals("https://cdn.test/u/bob_320.jpg", fallback.get(0)[0]);
    }
}
