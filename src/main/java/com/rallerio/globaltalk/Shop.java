package com.rallerio.globaltalk;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the products of the type in the intent's "type" extra, as the server gives them.
 */
public class Shop extends ListActivity {

	Client client;

	/**
	 * One product, or for DID numbers one number, as WebAPI reads it from the server.
	 */
	public static class CatalogEntry {
		public String sku;
		public String name;
		public double price;
		public double rmbPrice;

		public CatalogEntry(String sku, String name, double price, double rmbPrice) {
			this.sku = sku;
			this.name = name;
			this.price = price;
			this.rmbPrice = rmbPrice;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);
		client = new Client(getApplicationContext());
		new ProductsTask().execute(getIntent().getStringExtra("type"));
	}

	/**
	 * getProducts runs off the UI thread; the list, or the failure, is shown on the UI thread.
	 */
	class ProductsTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... type) {
			return client.getProducts(type[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				NumberFormat nt = NumberFormat.getCurrencyInstance(Locale.US);
				ArrayList<String> rows = new ArrayList<String>();
				for (CatalogEntry entry : client.CATALOG) {
					rows.add(entry.name + "  " + nt.format(entry.price));
				}
				setListAdapter(new ArrayAdapter<String>(Shop.this, R.layout.modify_country, rows));
			} else {
				((TextView) findViewById(android.R.id.empty)).setText(R.string.webapi_error_code_000);
			}
		}
	}
}
