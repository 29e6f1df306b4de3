/*
 * Receives push messages through the GCM helper base service and turns each one into a status-bar
 * notification in the user's chosen language. onMessage selects the French or German text from the
 * message extras and passes it to generateNotification. That method builds a notification that
 * reopens HomeActivity_ with the text attached. onRegistered saves the registration id in private
 * preferences; the other callbacks only log.
 */
package ch.vs.apps.android.infovs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;

import ch.vs.apps.android.infovs.activities.HomeActivity_;
import ch.vs.apps.android.infovs.application.Constants;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	
	public static String LOG_TAG = "GCMIntentService";
	
	
    public GCMIntentService() {
            super("YOUR_GCM_SENDER_ID");
            
            Log.d(LOG_TAG, "GCMIntentService: " + "YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

    	Log.d(LOG_TAG, "onMessage: " + intent);
    	String message;
    	
    	// Any language other than "fr" falls back to the German text, so "de" and any unexpected
    	// value both read message_de.
    	if(Constants.language(context).equals("fr"))
	    	message = intent.getExtras().getString("message_fr");
    	else
    		message = intent.getExtras().getString("message_de");
    	
    	// A message that lacks the extra for the selected language yields null and is dropped
    	// without a notification.
    	if (message != null)
    		generateNotification(context, message);
    }

    @Override
    protected void onRegistered(Context context, String regId) {
            Log.d(LOG_TAG, "onRegistered: "+ regId);
            
            
            // The id is saved under GCMRegistrationKey in the private GCMPref file, and commit
            // writes it synchronously before the callback returns.
            SharedPreferences.Editor editor =
                    getSharedPreferences("GCMPref", Context.MODE_PRIVATE).edit();
            editor.putString("GCMRegistrationKey", regId);
            editor.commit();
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
            Log.d(LOG_TAG, "onUnregistered: "+ regId);
    }

    @Override
    protected void onError(Context context, String errorId) {
            Log.d(LOG_TAG, "onError: "+ errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
            Log.d(LOG_TAG, "onRecoverableError: "+ errorId);

            // Returning false tells the base service not to retry the failed operation.
            return false;
    }

    
    
    
    
    private static void generateNotification(Context context, String message) {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        String title = context.getString(R.string.app_name);

        Intent notificationIntent = new Intent(context, HomeActivity_.class);

        // The text travels as the "message" extra so the opened activity can read it.
        notificationIntent.putExtra("message", message);

        // With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity_ at the top of the task receives
        // this intent instead of a new instance being created.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap always delivers the latest message.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,
                                           PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(NOTIFICATION_SERVICE);

        
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(intent)
    	.setSmallIcon(icon)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification))
        .setTicker(null)
        .setWhen(when)
        .setAutoCancel(true)
        .setContentTitle(title)
        .setContentText(message);

        Notification notification = builder.build();
        
        // Sound and vibration are added to the built notification's defaults after build.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // The fixed id 0 makes each new message replace the previous notification rather than
        // stack beside it.
        notificationManager.notify(0, notification); 
    }
}
