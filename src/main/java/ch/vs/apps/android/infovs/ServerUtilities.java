package ch.vs.apps.android.infovs;

import android.content.Context;
import android.util.Log;

import ch.vs.apps.android.infovs.application.Constants;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers the device's GCM registration id with the app server.
 */
public final class ServerUtilities {

    private static final String LOG_TAG = "ServerUtilities";

    /**
     * Posts the id as form parameter regId; runs the request on the calling thread.
     */
    public static void register(Context context, String regId) {
        HttpURLConnection conn = null;
        try {
            byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(Constants.GCM_SERVER_URL).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int status = conn.getResponseCode();
            if (status == 200) {
                GCMRegistrar.setRegisteredOnServer(context, true);
            } else {
                Log.w(LOG_TAG, "register: server answered " + status);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "register failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
