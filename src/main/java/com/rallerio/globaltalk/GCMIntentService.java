/*
 * Receives push-messaging callbacks from the GCM base service and turns each incoming message into
 * a status-bar notification. The constructor hands the sender ID to the base class. On
 * registration the new ID is passed on to GCMCommonUtil.register, while unregistration and errors
 * are only logged. onMessage pulls the text out of the intent and then always calls
 * generateNotification, which posts a single notification that opens GlobalTalk when tapped.
 */
package com.rallerio.globaltalk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super(GCMCommonUtil.SENDER_ID);
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        GCMCommonUtil.register(context, registrationId);
    }

    /**
     * Method called on device unregistered
     * */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
    }

    /**
     * Method called on receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // Defaults to empty so a notification is still posted when the action differs;
        // getStringExtra returns null when the extra is absent, so message can still end up null.
        String message = "";
        try
        {
        	// A null action throws here and lands in the catch, leaving message empty.
        	if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
        	{
              message = intent.getStringExtra("Global Talk");
        	}
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }

        generateNotification(context, message);
    }

    /**
     * Method called on error
     * */
    @Override
    protected void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    private static void generateNotification(Context context, String message) {
        int icon = R.drawable.ic_launcher_phone;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, message, when);
        
        String title = context.getString(R.string.app_name);
        
        Intent notificationIntent = new Intent(context, GlobalTalk.class);
        /**
         * FLAG_ACTIVITY_CLEAR_TOP - clear existing activities
         * FLAG_ACTIVITY_SINGLE_TOP - If an instance of the GlobalTalk 
         *                                    activity exists on top of the stack, 
         *                                    that activity will be recycled
         */
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and flags 0 are used; tapping the notification launches the GlobalTalk
        // intent built above.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        
        notification.setLatestEventInfo(context, title, message, intent);
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed ID 0 makes each new message replace the previous notification instead of
        // stacking a new one.
        notificationManager.notify(0, notification);      

    }

}
