/*
 * Holds permission name strings as constants: one app-specific push-message permission and two SIP
 * permissions.
 */
package com.rallerio.globaltalk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.rallerio.globaltalk.permission.C2D_MESSAGE";
        public static final String CONFIGURE_SIP="android.permission.CONFIGURE_SIP";
        public static final String USE_SIP="android.permission.USE_SIP";
    }
}
