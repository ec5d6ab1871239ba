/*
 * Replaces the JVM's http and https handling with a map from exact URL strings to resource file
 * names. Tests call offline or online in setup and then serve individual URLs. Each connection
 * looks its URL up in the map when it connects and records the Cookie request header it carried.
 * It then reads the named file with a fixed status and a content type set by the file's extension.
 */
package com.zalteno.socialhub;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper that stands in for the internet: http(s) URLs that a test serves are answered with
 * status 200 and a test data file from src/test/resources/web; any other URL fails as offline.
 */
public final class Internet {

    private static final Map<String, String> pages = new HashMap<>();
    /** The Cookie header of the last request, by URL. */
    public static final Map<String, String> cookies = new HashMap<>();
    private static boolean installed;

    /** Installs the stand-in (once per JVM) and starts offline. */
    public static void offline() {
        if (!installed) {
            // URL lets its handler factory be set only once per JVM, hence the flag; returning
            // null for other protocols keeps their built-in handlers.
            URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new Handler() : null);
            installed = true;
        }
        pages.clear();
        cookies.clear();
    }

    /** Answers url with the data file web/name. */
    public static void serve(String url, String name) {
        pages.put(url, name);
    }

    /** Online: the connectivity check's site answers. */
    public static void online() {
        offline();
        serve("https://www.google.co.in", "empty.html");
    }

    private static class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            return new HttpURLConnection(url) {
                @Override
                public void connect() throws IOException {
                    if (connected)
                        return;
                    // Lookup uses the whole URL string, so a query string or trailing slash must
                    // match exactly what the app requests.
                    if (!pages.containsKey(url.toString()))
                        throw new IOException("offline: " + url);
                    // The header is stored at connect time, so the map holds what the app set on
                    // the request before connecting; a header that was never set is stored as
                    // null.
                    cookies.put(url.toString(), getRequestProperty("Cookie"));
                    connected = true;
                }

                @Override
                public int getResponseCode() throws IOException {
                    connect();
                    return HTTP_OK;
                }

                @Override
                public String getHeaderFieldKey(int n) {
                    // Only header index 0 exists. It is Content-Type, chosen from the served
                    // file's extension: .json files are JSON, anything else is UTF-8 HTML.
                    return n == 0 ? "Content-Type" : null;
                }

                @Override
                public String getHeaderField(int n) {
                    return n == 0 ? getContentType() : null;
                }

                @Override
                public String getContentType() {
                    return pages.get(url.toString()).endsWith(".json") ? "application/json" : "text/html; charset=UTF-8";
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    connect();
                    return Internet.class.getResourceAsStream("/web/" + pages.get(url.toString()));
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }
            };
        }
    }
}
