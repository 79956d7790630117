/*
 * Stand-in for the push client library's registrar (the library is not served by any registry).
 * The push service itself is not rebuilt: register and unregister send its request intents, and its
 * answers reach GCMBaseIntentService. The registration id and the registered-on-server flag live
 * in the app's preferences.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";
	static final String GSF_PACKAGE = "com.google.android.gsf";

	private GCMRegistrar() {
	}

	/** Push needs API level 8 or later. */
	public static void checkDevice(Context context) {
		// Only the API level is checked here, while the library also throws when GSF_PACKAGE is
		// not installed.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/** The manifest must declare the app's C2D_MESSAGE permission and its GCMIntentService. */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		try {
			pm.getServiceInfo(new ComponentName(packageName, packageName + ".GCMIntentService"), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not declare service " + packageName
					+ ".GCMIntentService");
		}
	}

	public static void register(Context context, String senderId) {
		// The library also adds an app PendingIntent extra so that the push service can identify
		// the caller.
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.setPackage(GSF_PACKAGE);
		intent.putExtra("sender", senderId);
		context.startService(intent);
	}

	public static void unregister(Context context) {
		Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		intent.setPackage(GSF_PACKAGE);
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		// The library also clears the id once the app's version changes, but this stub never does.
		return prefs(context).getString("regId", "");
	}

	/** A new id is not yet known to the app's server. */
	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).putBoolean("onServer", false).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
