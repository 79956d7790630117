package com.rallerio.globaltalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import apiserver.ApiServer;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class GCMTest extends PhoneTest {

	/** Plays the push service: delivers its intent to the app's GCMIntentService. */
	private static void deliver(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private static Intent registration(String regId) {
		return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", regId);
	}

	@Test
	public void registersTheDeviceWithTheServerOnce() {
		launch();
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals(GCMCommonUtil.SENDER_ID, request.getStringExtra("sender"));

		deliver(registration("reg-1"));
		ApiServer.Account account = server.accounts.values().iterator().next();
		assertEquals("reg-1", account.regId);
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		account.regId = null;
		shadowOf(app).clearStartedServices();
		launch();
		assertTrue(shadowOf(app).getAllStartedServices().stream().allMatch(i -> i.getAction() == null));
		assertNull(account.regId);
	}

	@Test
	public void refusedRegistrationIsTriedFiveTimesThenDropped() {
		launch();
		shadowOf(app).clearStartedServices();
		app.getSharedPreferences("client_info", 0).edit().putString("auth_password", "wrong").commit();
		deliver(registration("reg-2"));
		ShadowLog.clear();

		new GCMHandler(app).reg();
		assertEquals(5, ShadowLog.getLogsForTag("GCMCommonUtil").stream().filter(l -> l.msg.startsWith("Attempt")).count());
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void messageShowsANotificationThatOpensTheApp() {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Global Talk", "Your DID is ready"));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("Your DID is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(GlobalTalk.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
