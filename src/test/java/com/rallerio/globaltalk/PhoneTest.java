package com.rallerio.globaltalk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import apiserver.ApiServer;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays the phone around the app: the API server stand-in on loopback with the setting pointed at
 * it, the install-time permissions granted, a device id and a Google account, and background work
 * that can be waited for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
	protected static final String GOOGLE_ACCOUNT = "owner@gmail.com";
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final AtomicInteger RUNNING = new AtomicInteger();
	/** Background tasks wait here until the main thread settles, as a phone's UI thread goes idle. */
	private static final Queue<Runnable> PENDING = new ConcurrentLinkedQueue<Runnable>();

	protected ApiServer server;
	protected Application app;

	@Before
	public void startPhone() throws IOException {
		server = ApiServer.start(0);
		System.setProperty("globaltalk.api_server", server.url());
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.GET_ACCOUNTS, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		shadowOf(AccountManager.get(app)).addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			RUNNING.incrementAndGet();
			PENDING.add(() -> {
				try {
					task.run();
				} finally {
					RUNNING.decrementAndGet();
				}
			});
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the background tasks that are waiting run. */
	protected static void runBackground() {
		for (Runnable task; (task = PENDING.poll()) != null;) {
			POOL.execute(task);
		}
	}

	/** Runs the main looper until no background task is left and nothing is queued on it. */
	protected static void settle() {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			runBackground();
			shadowOf(Looper.getMainLooper()).idle();
			if (RUNNING.get() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				if (RUNNING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) return;
			}
			Thread.yield();
		}
		throw new AssertionError("background work did not finish");
	}

	/** Starts the app as the launcher does and lets its background work finish. */
	protected ActivityController<GlobalTalk> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<GlobalTalk> controller = Robolectric.buildActivity(GlobalTalk.class, launcher).setup();
		settle();
		return controller;
	}

	/** Opens a screen of the app the way another screen's intent does. */
	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}
}
