/*
 * Performs one HTTP GET or POST with HttpURLConnection inside a support-library AsyncTaskLoader
 * and wraps the status code and the decoded body in a RESTResponse. The params bundle is encoded
 * once by encodeParams and is either appended to the URI as a query or written as a UTF-8 form
 * body. The response body is decoded with the charset named in Content-Type. The loader keeps the
 * last delivered response, so a restart redelivers it without a new request until onReset clears
 * it.
 */
package com.lantadex.apps.android.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/*
* Loads a ressource over HTTP in the background.
* The string values of the params bundle are sent as the query (GET)
* or as a form-encoded body (POST).
 */
public class RESTLoader extends AsyncTaskLoader<RESTLoader.RESTResponse> {

    private static final String LOG_TAG = "RESTLoader";

    /**
     * Used when the response has no Content-Type or names no charset that Charset knows.
     */
    private static final String DEFAULT_CHARSET = "ISO-8859-1";

    public enum HTTPVerb {
        GET,
        POST
    }

    public static class RESTResponse {
        private final String mData;
        private final int mCode;

        // code 0 means the request failed
        public RESTResponse(String data, int code) {
            mData = data;
            mCode = code;
        }

        public String getData() {
            return mData;
        }

        public int getCode() {
            return mCode;
        }

        @Override
        public String toString() {
            return "RESTResponse(" + mCode + ")";
        }
    }

    private final HTTPVerb mVerb;
    private final Uri mAction;
    private final Bundle mParams;
    /**
     * The last response passed to deliverResult; null before the first load and after onReset.
     */
    private RESTResponse mRestResponse;

    public RESTLoader(Context context, HTTPVerb verb, Uri action, Bundle params) {
        super(context);
        mVerb = verb;
        mAction = action;
        mParams = params;
    }

    @Override
    public RESTResponse loadInBackground() {
        HttpURLConnection conn = null;
        try {
            String query = encodeParams(mParams);
            String url = mAction.toString();
            if (mVerb == HTTPVerb.GET && query.length() > 0) {
                // Uses & when the action URI already carries a query, so list?a=1 plus b=2 gives
                // list?a=1&b=2.
                url += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);

            if (mVerb == HTTPVerb.POST) {
                byte[] body = query.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Sets Content-Length to the UTF-8 byte count, not the string length, so a body
                // with accented characters is not cut short.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }

            int code = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null when the
            // server sent no body; the data is then empty but the code is kept.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String data = in == null ? "" : read(in, charset(conn.getContentType()));
            return new RESTResponse(data, code);
        } catch (IOException e) {
            Log.e(LOG_TAG, "request failed: " + mAction, e);
            // An unreachable host, a timeout or any other I/O failure yields code 0 and empty data
            // instead of an exception, so callers must check the code.
            return new RESTResponse("", 0);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void deliverResult(RESTResponse data) {
        mRestResponse = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (mRestResponse != null) {
            deliverResult(mRestResponse);
        } else {
            // No cached result, so loadInBackground is started on the loader's executor.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mRestResponse = null;
    }

    // only String values are sent: the bundle also carries the HTTPVerb
    private static String encodeParams(Bundle params) throws IOException {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Pairs follow the bundle's key set order, which Bundle does not define.
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof String) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode((String) value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    // Quotes are stripped, so charset="UTF-8" yields UTF-8; an unknown name is
                    // only logged, and later parts are still examined.
                    String name = part.substring(8).replace("\"", "").trim();
                    try {
                        // Returns the canonical name, so utf8 becomes UTF-8.
                        return Charset.forName(name).name();
                    } catch (IllegalArgumentException e) {
                        Log.w(LOG_TAG, "unknown charset: " + name);
                    }
                }
            }
        }
        return DEFAULT_CHARSET;
    }

    private static String read(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decodes only after every byte has been read, so a multibyte character split across two
        // buffer reads stays intact.
        return new String(bytes.toByteArray(), charset);
    }

}
