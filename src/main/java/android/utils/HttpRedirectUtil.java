/*
 * Probes whether a URL answers with a temporary HTTP redirect, using the Apache HttpClient bundled
 * with Android and not following the redirect.
 */
package android.utils;

import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class HttpRedirectUtil {
    private static final String TAG = "HttpRedirectUtil";
    public static boolean checkRedirectUrl(String url) {
        boolean ret = false;
        HttpGet httpGet = new HttpGet(url);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpParams params = new BasicHttpParams();
            // With redirect handling off, execute returns the 302 response itself instead of the
            // page it points to.
            params.setParameter(ClientPNames.HANDLE_REDIRECTS,false);
            httpGet.setParams(params);
            HttpResponse response = httpClient.execute(httpGet);
            int code = response.getStatusLine().getStatusCode();
            Log.d(TAG, "checkRedirectUrl:" + code);
            // Only a 302 with a Location header counts; 301, 303 and 307 give false.
            if (code == HttpStatus.SC_MOVED_TEMPORARILY) {
                Header locationHeader = response.getFirstHeader("Location");
                if (locationHeader != null) {
                    ret = true;
                }

            }
        } catch (Exception e) {
            // Any failure yields false, including a bad URL, a network error, or
            // NetworkOnMainThreadException when called on the UI thread.
            Log.d(TAG, "checkRedirectUrl:" + e);
            ret = false;
        }

        return ret;
    }

    /**
     * Set on a client with setRedirectHandler, this handler refuses every redirect, which is
     * another way to stop them.
     */
    public static class WifiRedirectHandler extends DefaultRedirectHandler {
        @Override
        public boolean isRedirectRequested(final HttpResponse response, HttpContext context) {
            // do not trigger redirect
            return false;
        }
    }
}
