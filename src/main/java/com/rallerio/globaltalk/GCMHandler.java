/*
 * Registers the device for GCM push after checking the sender id, the device and the manifest.
 * With no stored registration id, it starts GCM registration. With a stored id not yet marked on
 * the server, it sends the id there through GCMCommonUtil.register.
 */
package com.rallerio.globaltalk;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class GCMHandler {
	private static final String THIS_FILE = "GCMHandler";
	private Context context;	
	
	 public GCMHandler(Context ctx) {
		 context=ctx;
		 Log.d(THIS_FILE,"Context is "+ctx);
	 } 
	 
	 public void reg() {
		 checkNotNull(GCMCommonUtil.SENDER_ID, "SENDER_ID");
	     GCMRegistrar.checkDevice(context);
	     GCMRegistrar.checkManifest(context);
	     Log.d(THIS_FILE, "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
	    final String regId = GCMRegistrar.getRegistrationId(context);
	    // GCMRegistrar returns an empty string, not null, when there is no registration id.
	    if (regId.equals("")){
	    	Log.d(THIS_FILE, "register id is null");
	    	GCMRegistrar.register(context, GCMCommonUtil.SENDER_ID);
	    }
	    else {
	        if(GCMRegistrar.isRegisteredOnServer(context)){
	            // Skips registration.              
	        	Log.d(THIS_FILE, "already registed");
	        } else {
	        	Log.d(THIS_FILE, "send register message "+regId);
	        	boolean res = GCMCommonUtil.register(context, regId);
	        	if (!res){
	        		// After all server attempts fail, the GCM registration is dropped, so no id is
	        		// kept stored without being known to the server.
	        		GCMRegistrar.unregister(context);   
	        	}       
	        }
	    }
	 }
	 private void checkNotNull(Object reference, String name) {
		    // Only null fails; any non-null sender id passes.
		    if (reference == null) {
		      throw new NullPointerException(
		    	      "Please check your gcm configuration!!!");
		    }
	}
}
