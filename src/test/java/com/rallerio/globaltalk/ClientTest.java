package com.rallerio.globaltalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import org.junit.Test;

public class ClientTest extends PhoneTest {

	private Client provisioned() {
		launch();
		return new Client(app);
	}

	@Test
	public void buysADidFromTheBalanceAndReportsTheOrder() {
		Client client = provisioned();
		assertEquals("$20.00", client.getBalance());

		assertTrue(client.didPurchase("12125550102", "did_month", "balance"));
		assertTrue(client.updateBasicInfo(true));
		assertEquals("12125550102", client.did_number);
		assertEquals("DID, one month", client.did_plan);
		assertEquals("$15.00", client.balance);
		assertEquals(1, client.notifyOrders.size());
		Security.VerifiedPurchase order = client.notifyOrders.get(0);
		assertEquals(Consts.PurchaseState.PURCHASED, order.purchaseState);
		assertEquals("did_month", order.productId);
		assertEquals("12125550102", order.DIDnumber);
		assertEquals(15.0, order.balance, 0.001);

		assertTrue(client.didPurchaseResponse("payload-1", "0"));
		ApiServer.Account account = server.accounts.get(client.auth_user);
		assertEquals("payload-1", account.purchaseResponses.get(0).get("develop_payload"));
		assertTrue(client.getVerifyOrder("{\"orders\":[]}", "signature").isEmpty());
	}

	@Test
	public void purchaseWithTooLowABalanceFailsWithTheServersReason() {
		server.startingBalance = 1.00;
		Client client = provisioned();
		assertFalse(client.didPurchase("12125550102", "did_month", "balance"));
		assertEquals(app.getString(R.string.webapi_error_code_40201), client.apiResponseError);
	}

	@Test
	public void loadsProductsAndFreeNumbersByType() {
		Client client = new Client(app);
		assertTrue(client.getProducts("recharge"));
		assertEquals("recharge_10", client.CATALOG.get(0).sku);
		assertTrue(client.getProducts("did"));
		assertEquals("did_month", client.CATALOG.get(0).sku);
		assertEquals("12125550101", client.DID.get(0).name);
		assertFalse(client.getProducts("minutes"));
	}

	@Test
	public void rewritesNumbersByTheDialUpHabit() {
		Client client = provisioned();
		assertEquals("18005551234", client.replaceCalled("0018005551234"));
		assertEquals("011442071234567", client.replaceCalled("00442071234567"));
		assertEquals("12125551234", client.replaceCalled("12125551234"));
		assertEquals("911", client.replaceCalled("911"));
		assertEquals("2125551234", client.reformatNumber("12125551234"));

		client.updateDialupHabit("GB");
		assertEquals("011442071234567", client.replaceCalled("02071234567"));
		assertEquals("01133123456789", client.replaceCalled("01133123456789"));
		assertEquals("2071234567", client.reformatNumber("011442071234567"));
		assertEquals("00861012345678", client.reformatNumber("011861012345678"));
		assertEquals("0012125551234", client.reformatNumber("12125551234"));

		client.updateDialupHabit("XX");
		assertEquals("02071234567", client.replaceCalled("02071234567"));
	}
}
