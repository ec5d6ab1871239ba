/*
 * Checks on a background thread whether a fixed HTTPS address answers with status 200, then passes
 * the result to a callback on the main thread. Callers go through checkConnection, which makes a
 * new task and runs it. Any exception counts as no connection.
 */
package com.zalteno.socialhub.b;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ConnectivityChecker extends AsyncTask<Void, Void, Boolean> {
    private final String url = "https://www.google.co.in";
    public interface ConnectionCallback {
        void onResult(boolean result);
    }

    private ConnectionCallback callback;

    /**
     * Private so each check goes through checkConnection, which builds a new task, as an AsyncTask can
     * run only once.
     */
    private ConnectivityChecker(ConnectionCallback callback)
    {
        this.callback = callback;
    }

    public static void checkConnection(ConnectionCallback callback) {
        new ConnectivityChecker(callback).execute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            URL urlServer = new URL(url);
            URLConnection urlConn = urlServer.openConnection();
            // Connecting may take up to 4000 ms; no read timeout is set.
            urlConn.setConnectTimeout(1000 * 4);
            HttpURLConnection httpURLConnection   = (HttpURLConnection)urlConn;
            int responseCode = -1;
            try {
                responseCode = httpURLConnection.getResponseCode();
            } catch (Exception e) { httpURLConnection.disconnect(); throw e; }

            // Only 200 counts as connected; a redirect or any other status returns false.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //can connect to google
                httpURLConnection.disconnect();
                return true;
            } else {
                //cannot connect to google
                httpURLConnection.disconnect();
                return false;
            }
        } catch (Exception e) {//no connection
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean data) {
        super.onPostExecute(data);
        // A null callback is allowed and simply gets no result.
        if (callback != null)
            callback.onResult(data);
    }
}
