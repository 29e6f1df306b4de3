/*
 * Stand-in for GCMRegistrar of the Google Cloud Messaging client library, which no package
 * registry serves. Only the calls the app makes. There is no push service: register() answers at
 * once by starting the app's GCMIntentService with a registration intent carrying a new id.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    // the app's own contract: GCMIntentService.onRegistered stores the id here
    private static final String PREFS = "GCMPref";
    private static final String KEY_REGISTRATION_ID = "GCMRegistrationKey";
    private static final String KEY_ON_SERVER = "GCMOnServer";

    private GCMRegistrar() {
    }

    // the stand-in device always supports push
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        context.startService(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

}
