package com.rallerio.globaltalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start, run by the README's start command: the API server stand-in on loopback,
 * GlobalTalk launched as the phone's launcher does, and what each screen shows printed.
 */
public class Start extends PhoneTest {

	@Test
	public void start() {
		System.out.println("API server stand-in at " + server.url());
		ActivityController<GlobalTalk> controller = launch();
		show(controller.get());
		List<Intent> started = new ArrayList<Intent>();
		for (Intent next; (next = shadowOf(controller.get()).getNextStartedActivity()) != null;) {
			started.add(0, next);
		}
		for (Intent service : shadowOf(app).getAllStartedServices()) {
			System.out.println("-> asks the push service: " + service.getAction());
		}
		for (Intent next : started) {
			System.out.println("-> starts " + next.getComponent().getClassName());
			try {
				show(open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		System.out.println("GlobalTalk finished: " + controller.get().isFinishing());
	}

	private static void show(Activity activity) {
		System.out.println("[" + activity.getClass().getSimpleName() + "] " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("    " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
