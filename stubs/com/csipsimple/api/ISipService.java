/*
 * Stand-in for the SIP stack's service interface (that library is not served by any registry).
 * Only the restart that Client asks for is declared; Stub is the local binder that SipService
 * hands out.
 */
package com.csipsimple.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISipService extends IInterface {

	void askThreadedRestart() throws RemoteException;

	abstract class Stub extends Binder implements ISipService {
		private static final String DESCRIPTOR = "com.csipsimple.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service runs in the app's own process, so the binder is the Stub itself. */
		public static ISipService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder from another process gives null here, whereas a generated AIDL Stub wraps
			// it in a Proxy.
			return (ISipService) obj.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
