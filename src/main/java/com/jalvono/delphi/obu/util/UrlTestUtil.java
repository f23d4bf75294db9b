/*
 * Probes URLs and hostnames. checkUrlActive sends an HTTP HEAD request and treats only a 200
 * response as active. DNSResolver is a Runnable that resolves a hostname and stores the address
 * under the object's lock.
 */
package com.jalvono.delphi.obu.util;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class UrlTestUtil {

    protected static final String LOG_TAG = UrlTestUtil.class.getSimpleName();

    /**
     * Any failure returns false and writes the same log line, whether it is a malformed URL, a
     * network error or a non-200 code such as 404.
     */
    public static boolean checkUrlActive(String url) {
        HttpURLConnection connection;
        boolean result;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = true;
                Log.i(LOG_TAG, "Successfully resolved hostname " + url);
            } else {
                result = false;
                showUnknownHostExceptionMessage(url);
            }
        } catch (Exception e) {
            result = false;
            showUnknownHostExceptionMessage(url);
        }

        return result;
    }

    public static void showUnknownHostExceptionMessage(String url) {
        Log.i(LOG_TAG, "UnknownHostException: Could not resolve URL (" + url + ").");
    }

    public static class DNSResolver implements Runnable {

        private String domain;
        private InetAddress inetAddr;

        @Override
        public void run() {
            InetAddress addr;
            try {
                // On failure the earlier stored address is kept and only a log line is written.
                addr = InetAddress.getByName(domain);

                set(addr);
            } catch (UnknownHostException e) {
                showUnknownHostExceptionMessage(domain);
            }
        }

        public synchronized void set(final InetAddress inetAddr) {
            this.inetAddr = inetAddr;
        }
    }
}
