package com.talsafen.sfly;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.talsafen.sfly.vpn.LocalVpnService;

import localserver.LocalServer;

/** Starts the local server once per JVM and points the app at it before the application is created. */
public abstract class AppTestBase {

	protected static LocalServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Checked against null so only one server runs per JVM, even though @BeforeClass runs once
		// for each class.
		if (server == null) {
			// Port 0 lets the system choose a free port; baseUrl carries the chosen one.
			server = LocalServer.start(0);
			System.setProperty("sfly.host", server.baseUrl());
		}
	}

	/** The app's services that the host has created, by class: started intents are delivered to them. */
	protected static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/**
	 * The device as the app expects it: its SD card mounted, and binding the VPN service creates
	 * the service and hands back its binder, as Android does.
	 */
	@Before
	public void device() throws Exception {
		// Every case starts with no services, so no controller from an earlier case is reused.
		services.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent bind = new Intent(app(), LocalVpnService.class);
		// Creates the VPN service now, so a bind from the app gets the binder of the instance that
		// later starts also reach through service().
		Shadows.shadowOf(app()).setComponentNameAndServiceForBindService(bind.getComponent(),
				service(bind).get().onBind(bind));
	}

	/** The running service for the intent's component, created on first use. */
	@SuppressWarnings("unchecked")
	protected static ServiceController<? extends Service> service(Intent intent) throws ClassNotFoundException {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			// Only created; start commands arrive later through runStartedServices.
			controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			services.put(name, controller);
		}
		return controller;
	}

	/** Delivers each intent that the app started a service with, as Android would. */
	protected static void runStartedServices() throws ClassNotFoundException {
		// Drains the queue, taking each started intent until none are left.
		for (Intent intent; (intent = Shadows.shadowOf(app()).getNextStartedService()) != null; ) {
			// Intents with no component or for another package are dropped.
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
				// Every start is delivered with flags 0 and start id 1.
				service(intent).withIntent(intent).startCommand(0, 1);
			}
		}
	}

	protected static void grantPermissions() {
		Shadows.shadowOf(app()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@SuppressWarnings("unchecked")
	protected static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper for up to millis of real time, launching each activity the current one starts. */
	protected static Activity follow(Activity activity, long millis) throws Exception {
		return follow(activity, null, millis);
	}

	/** As follow, stopping early once an activity of the type until is running. */
	protected static Activity follow(Activity activity, Class<? extends Activity> until, long millis) throws Exception {
		// The deadline is wall-clock time, because idle moves the looper clock, which cannot bound
		// the loop.
		long end = System.currentTimeMillis() + millis;
		// With until null the loop runs for the whole time.
		while (System.currentTimeMillis() < end && activity.getClass() != until) {
			idle(100);
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(activity.getPackageName())) {
				activity = launch(next);
				System.out.println("started: " + activity.getClass().getName());
			}
		}
		return activity;
	}

	/** Lets background replies arrive, then runs the main looper's due work, moving its clock on. */
	protected static void idle(long millis) throws Exception {
		// Real sleep for replies from other threads, capped at 500 ms: idle(100) sleeps 50 ms,
		// idle(3000) sleeps 500 ms.
		Thread.sleep(Math.min(millis / 2, 500));
		// Runs everything due within millis of looper time, so delayed posts in that span fire.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// Services that this work started receive their intents in the same call.
		runStartedServices();
	}

	protected static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view hides its whole subtree, so its children are skipped as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
