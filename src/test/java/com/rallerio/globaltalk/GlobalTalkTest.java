package com.rallerio.globaltalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import apiserver.ApiServer;

import com.csipsimple.service.SipService;
import com.csipsimple.ui.SipHome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class GlobalTalkTest extends PhoneTest {

	private String accounts() {
		SQLiteDatabase db = app.openOrCreateDatabase("com.csipsimple.db", 0, null);
		StringBuilder rows = new StringBuilder();
		try (Cursor c = db.rawQuery("SELECT id, username, reg_uri FROM accounts", null)) {
			while (c.moveToNext()) {
				rows.append(c.getLong(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append(';');
			}
		}
		db.close();
		return rows.toString();
	}

	@Test
	public void firstStartProvisionsTheAccountAndHandsOverToSipHome() {
		GlobalTalk start = launch().get();

		ApiServer.Account account = server.accounts.values().iterator().next();
		assertEquals("356938035643809", account.uniqueId);
		SharedPreferences info = app.getSharedPreferences("client_info", 0);
		assertEquals(account.authUser, info.getString("auth_user", null));
		assertEquals(account.authClientId, info.getString("auth_client_id", null));
		assertEquals("1997 " + account.authUser + " sip:sip.example:5060;", accounts());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertTrue(prefs.getBoolean("use_wifi_out", false));
		assertFalse(prefs.getBoolean("use_gprs_in", true));
		assertFalse(prefs.getBoolean("integrate_with_native_dialer", true));
		assertTrue(prefs.getBoolean("has_already_setup", false));
		assertEquals("$20.00", start.client.getBalance());
		assertEquals("011442071234567", start.client.replaceCalled("00442071234567"));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(account.authPassword) || item.msg.contains(account.sipPassword));
		}

		assertTrue(start.isFinishing());
		assertEquals(DialUpHabit.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertEquals(SipHome.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartOpensSipHomeAndRewritesTheAccountWhenTheServerChangedIt() throws InterruptedException {
		launch();
		shadowOf(app).clearNextStartedActivities();
		ApiServer.Account account = server.accounts.values().iterator().next();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class),
				Robolectric.setupService(SipService.class).onBind(null));

		GlobalTalk unchanged = Robolectric.buildActivity(GlobalTalk.class).setup().get();
		assertTrue(unchanged.isFinishing());
		assertEquals(SipHome.class.getName(), shadowOf(unchanged).getNextStartedActivity().getComponent().getClassName());
		settle();
		assertNull(shadowOf(unchanged).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("SipService").isEmpty());

		account.sipPort = "5070";
		server.touch(account);
		int bound = shadowOf(app).getBoundServiceConnections().size();
		// The binding reaches the UI thread while the server is busy, as it does over a real network.
		synchronized (server) {
			Robolectric.buildActivity(GlobalTalk.class).setup();
			runBackground();
			while (shadowOf(app).getBoundServiceConnections().size() == bound) {
				Thread.yield();
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
		assertEquals("1997 " + account.authUser + " sip:sip.example:5070;", accounts());
		assertEquals(1, ShadowLog.getLogsForTag("SipService").size());
	}

	@Test
	public void failedStartOffersCancelAndTryAgain() {
		server.stop();
		GlobalTalk cancelled = launch().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.init_fail), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(cancelled.isFinishing());
		assertNull(shadowOf(cancelled).getNextStartedActivity());

		GlobalTalk retried = launch().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(retried.isFinishing());
		Intent again = shadowOf(retried).getNextStartedActivity();
		assertEquals(GlobalTalk.class.getName(), again.getComponent().getClassName());
		assertFalse(app.getSharedPreferences("client_info", 0).getBoolean("has_init", false));
	}
}
