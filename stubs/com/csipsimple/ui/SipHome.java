/*
 * Stand-in for the SIP stack's home screen (that library is not served by any registry): the plain
 * screen that GlobalTalk hands over to. It lists the app's own screens that nothing else opens and
 * opens the one picked.
 */
package com.csipsimple.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rallerio.globaltalk.DIDInfo;
import com.rallerio.globaltalk.DialUpHabit;
import com.rallerio.globaltalk.Feedback;
import com.rallerio.globaltalk.R;

/**
 * The library's home is a tabbed screen with its dialer and call log, but this stub shows only a
 * list.
 */
public class SipHome extends ListActivity {
	private static final Class<?>[] SCREENS = { DIDInfo.class, DialUpHabit.class, Feedback.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] labels = { getString(R.string.did_info), getString(R.string.dial_up_habit),
				getString(R.string.feed_back) };
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent(this, SCREENS[position]));
	}
}
