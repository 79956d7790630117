package com.rallerio.globaltalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.TextView;

import apiserver.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class DIDInfoTest extends PhoneTest {

	private static AlertDialog answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void showsTheDidRechargesAndCancelsIt() {
		launch();
		assertTrue(new Client(app).didPurchase("12125550101", "did_month", "balance"));
		launch();
		ApiServer.Account account = server.accounts.values().iterator().next();

		DIDInfo info = open(DIDInfo.class, new Intent(app, DIDInfo.class));
		String shown = ((TextView) info.findViewById(R.id.did_info_detail)).getText().toString();
		assertEquals("Your DID number: 12125550101\nPlan: DID, one month", shown);

		info.findViewById(R.id.cancel_did).performClick();
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("12125550101", account.didNumber);

		info.findViewById(R.id.cancel_did).performClick();
		AlertDialog result = answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Cancel DID Service Success!!", shadowOf(result).getTitle());
		assertEquals("", account.didNumber);
		assertEquals(account.modified, app.getSharedPreferences("client_info", 0).getString("modified", null));

		info.findViewById(R.id.cancel_did).performClick();
		result = answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.cancel_did_fail_title), shadowOf(result).getTitle());

		info.findViewById(R.id.recharge).performClick();
		Intent shop = shadowOf(info).getNextStartedActivity();
		assertEquals(Shop.class.getName(), shop.getComponent().getClassName());
		assertEquals("recharge", shop.getStringExtra("type"));
		assertTrue(info.isFinishing());
	}

	@Test
	public void cancelShowsItsResultAfterARotation() {
		launch();
		assertTrue(new Client(app).didPurchase("12125550101", "did_month", "balance"));
		launch();
		ActivityController<DIDInfo> info = Robolectric.buildActivity(DIDInfo.class, new Intent(app, DIDInfo.class)).setup();
		info.get().findViewById(R.id.cancel_did).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Configuration turned = new Configuration(app.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		info.configurationChange(turned);
		settle();
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cancel DID Service Success!!", shadowOf(result).getTitle());
		assertTrue(result.isShowing());
		assertSame(info.get(), result.getOwnerActivity());
	}
}
