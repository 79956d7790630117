package com.rallerio.globaltalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;

public class DialUpHabitTest extends PhoneTest {

	private static String text(DialUpHabit screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheHomeCountryAndItsRules() {
		launch();
		DialUpHabit us = open(DialUpHabit.class, new Intent());
		assertTrue(text(us, R.id.dial_up_habit_info).contains("United States(1)"));
		assertTrue(text(us, R.id.long_distance_call_rule).endsWith(app.getString(R.string.long_distance_call_eg_us)));
		assertTrue(text(us, R.id.local_call_rule).endsWith(app.getString(R.string.local_call_eg_us)));
		us.findViewById(R.id.cancel).performClick();
		assertTrue(us.isFinishing());

		new Client(app).updateDialupHabit("GB");
		DialUpHabit gb = open(DialUpHabit.class, new Intent());
		assertTrue(text(gb, R.id.dial_up_habit_info).contains("United Kingdom(44)"));
		assertTrue(text(gb, R.id.long_distance_call_rule).endsWith(app.getString(R.string.long_distance_call_eg_other)));
		assertFalse(text(gb, R.id.local_call_rule).contains(app.getString(R.string.local_call_eg_us)));
	}

	@Test
	public void modifyChoosesAnotherHomeCountry() {
		launch();
		DialUpHabit habit = open(DialUpHabit.class, new Intent());
		habit.findViewById(R.id.modify).performClick();
		Intent modify = shadowOf(habit).getNextStartedActivity();
		assertEquals(ModifyCountry.class.getName(), modify.getComponent().getClassName());
		assertTrue(habit.isFinishing());

		ModifyCountry countries = open(ModifyCountry.class, modify);
		ListAdapter list = countries.myListView.getAdapter();
		int uk = 0;
		while (!"United Kingdom(44)-GB".equals(list.getItem(uk))) uk++;
		countries.myListView.performItemClick(null, uk, uk);
		assertTrue(countries.isFinishing());
		assertEquals("GB", app.getSharedPreferences("client_info", 0).getString("dial_up_habit", null));
		assertEquals("011442071234567", new Client(app).replaceCalled("02071234567"));
	}
}
