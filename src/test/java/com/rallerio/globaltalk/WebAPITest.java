package com.rallerio.globaltalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class WebAPITest extends PhoneTest {

	@Test
	public void postsTheActionAndReadsTheAnswer() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("unique_id", "device-1");
		WebAPI init = new WebAPI("init", data);
		assertTrue(init.result(app));
		assertEquals("", init.responseError);
		assertEquals(server.accounts.get(init.get("ProvisionAuth", "auth_user")).authPassword,
				init.get("ProvisionAuth", "auth_password"));
		assertNull(init.get("balance"));
	}

	@Test
	public void mapsEachFailureToItsMessage() {
		HashMap<String, String> wrong = new HashMap<String, String>();
		wrong.put("auth_user", "nobody");
		wrong.put("auth_password", "x");
		wrong.put("auth_client_id", "x");
		WebAPI refused = new WebAPI("getBalance", wrong);
		assertFalse(refused.result(app));
		assertEquals(app.getString(R.string.webapi_error_code_40101), refused.responseError);
		assertNull(refused.get("balance"));

		WebAPI unknown = new WebAPI("transfer", wrong);
		assertFalse(unknown.result(app));
		assertEquals(app.getString(R.string.webapi_error_code_608), unknown.responseError);

		server.stop();
		WebAPI down = new WebAPI("getBalance", wrong);
		assertFalse(down.result(app));
		assertEquals(app.getString(R.string.webapi_error_code_000), down.responseError);
	}
}
