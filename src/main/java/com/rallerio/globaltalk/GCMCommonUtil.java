package com.rallerio.globaltalk;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public class GCMCommonUtil {

    /**
     * Google API project id registered to use GCM.
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMCommonUtil";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "KOKIGCM";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "GCM";
    
    /**
     * Attempts run back to back, with no delay between them.
     */
    private static final int MAX_ATTEMPTS = 5;
    
    private static Client client;

    /**
     * Does nothing.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
    }

    /**
    * Send the regId to the server, trying up to 5 times.
    * 
    * @param context application's context.
    * @param regId registration id to send.
    * @return true if the server accepted the registration.
    */
    static boolean register(Context context , String regId){
    	// The shared static client is replaced on every call.
    	client = new Client(context);
    	Boolean res = false;
        Log.i(TAG, "registering device (regId = " + regId + ")");
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");
        	res = client.gcmregister(regId);
        	// Stops at the first success. The registered-on-server flag lets GCMHandler.reg skip
        	// sending this id again.
        	if (res){
        		GCMRegistrar.setRegisteredOnServer(context, true);
        		return true;
        	}
        }
        // Reached only after every attempt failed; the caller then unregisters from GCM.
        return false;
    }
}
