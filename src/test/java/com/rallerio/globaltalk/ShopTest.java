package com.rallerio.globaltalk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;

public class ShopTest extends PhoneTest {

	private static Shop shop(String type) {
		return open(Shop.class, new Intent().putExtra("type", type));
	}

	@Test
	public void listsTheProductsOfItsType() {
		ListAdapter products = shop("recharge").getListAdapter();
		assertEquals(2, products.getCount());
		assertEquals("Recharge $10  $10.00", products.getItem(0));
	}

	@Test
	public void saysSoWhenTheProductsCannotBeLoaded() {
		server.stop();
		Shop shop = shop("recharge");
		assertEquals(shop.getString(R.string.webapi_error_code_000),
				((TextView) shop.findViewById(android.R.id.empty)).getText().toString());
	}
}
