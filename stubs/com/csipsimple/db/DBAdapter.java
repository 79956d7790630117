/*
 * Stand-in for the SIP stack's account database (that library is not served by any registry): a
 * SQLite table of accounts with a column for each field that Client.provision sets.
 */
package com.csipsimple.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.csipsimple.api.SipProfile;

public class DBAdapter {
	public static final String ACCOUNTS_TABLE = "accounts";

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		helper = new SQLiteOpenHelper(context, "com.csipsimple.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + ACCOUNTS_TABLE + " (id INTEGER PRIMARY KEY,"
						+ " display_name TEXT, wizard TEXT, acc_id TEXT, reg_uri TEXT, realm TEXT,"
						+ " username TEXT, data TEXT, scheme TEXT, datatype INTEGER, transport INTEGER,"
						+ " proxies TEXT, contact_rewrite_method INTEGER, reg_timeout INTEGER)");
			}

			// Upgrades do nothing in this stub, while the library's helper migrates its accounts
			// table between schema versions.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public DBAdapter open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	public boolean removeAllAccounts() {
		return db.delete(ACCOUNTS_TABLE, null, null) > 0;
	}

	public long insertAccount(SipProfile account) {
		ContentValues values = new ContentValues();
		values.put("id", account.id);
		values.put("display_name", account.display_name);
		values.put("wizard", account.wizard);
		values.put("acc_id", account.acc_id);
		values.put("reg_uri", account.reg_uri);
		values.put("realm", account.realm);
		values.put("username", account.username);
		values.put("data", account.data);
		values.put("scheme", account.scheme);
		values.put("datatype", account.datatype);
		values.put("transport", account.transport);
		values.put("proxies", account.proxies == null ? null : TextUtils.join("|", account.proxies));
		values.put("contact_rewrite_method", account.contact_rewrite_method);
		values.put("reg_timeout", account.reg_timeout);
		return db.insert(ACCOUNTS_TABLE, null, values);
	}
}
