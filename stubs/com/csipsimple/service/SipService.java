/*
 * Stand-in for the SIP stack's background service (that library is not served by any registry).
 * The SIP stack itself is not rebuilt: a restart only logs that it ran.
 */
package com.csipsimple.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.csipsimple.api.ISipService;

public class SipService extends Service {
	private static final String THIS_FILE = "SipService";

	private final ISipService.Stub binder = new ISipService.Stub() {
		public void askThreadedRestart() {
			Log.i(THIS_FILE, "SIP stack restarted with the new account");
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
