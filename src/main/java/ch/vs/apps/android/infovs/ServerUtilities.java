package ch.vs.apps.android.infovs;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import ch.vs.apps.android.infovs.application.Constants;

import com.google.android.gcm.GCMRegistrar;
import com.lantadex.apps.android.utils.RESTLoader;

/**
 * Registers the device's GCM registration id with the app server.
 */
public final class ServerUtilities {

    private static final String LOG_TAG = "ServerUtilities";

    /**
     * Posts the id as form parameter regId; runs the request on the calling thread.
     */
    public static void register(Context context, String regId) {
        Bundle params = new Bundle();
        params.putString("regId", regId);
        RESTLoader.RESTResponse response = new RESTLoader(context, RESTLoader.HTTPVerb.POST,
                Uri.parse(Constants.GCM_SERVER_URL), params).loadInBackground();
        if (response.getCode() == 200) {
            GCMRegistrar.setRegisteredOnServer(context, true);
        } else {
            Log.w(LOG_TAG, "register: server answered " + response.getCode());
        }
    }

}
