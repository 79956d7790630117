package com.rallerio.globaltalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import apiserver.ApiServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends PhoneTest {
	private ApiServer.Account account;

	@Before
	public void provision() {
		launch();
		account = server.accounts.values().iterator().next();
	}

	private static Feedback send(String email, String body) {
		Feedback feedback = open(Feedback.class, new Intent());
		((EditText) feedback.findViewById(R.id.email)).setText(email);
		((EditText) feedback.findViewById(R.id.body)).setText(body);
		feedback.findViewById(R.id.submit).performClick();
		settle();
		return feedback;
	}

	@Test
	public void sendsTheTextAndCloses() {
		Feedback feedback = send("me@example.com", "Calls drop after a minute");
		assertEquals(Map.of("contact_email", "me@example.com", "content", "Calls drop after a minute"),
				account.feedback.get(0));
		assertEquals(app.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void blankTextSendsNothingAndBlankEmailFallsBackToTheGoogleAccount() {
		send("me@example.com", "   ");
		assertTrue(account.feedback.isEmpty());
		assertEquals(app.getString(R.string.description) + app.getString(R.string.no_null),
				ShadowToast.getTextOfLatestToast());

		send(" ", "Great app");
		assertEquals(GOOGLE_ACCOUNT, account.feedback.get(0).get("contact_email"));
	}

	@Test
	public void refusalKeepsTheScreenAndSaysWhy() {
		app.getSharedPreferences("client_info", 0).edit().putString("auth_password", "wrong").commit();
		Feedback feedback = send("me@example.com", "Hello");
		assertEquals(app.getString(R.string.webapi_error_code_40101), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals("Hello", ((EditText) feedback.findViewById(R.id.body)).getText().toString());
	}
}
