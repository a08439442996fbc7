package com.talrivan.vcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.talrivan.vcard.data.requestmanager.VCardRequestManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

/** Runs the app's jobs under Robolectric: the backend stand-in, started services, the main looper. */
public final class Jobs {

	private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<String, ServiceController<? extends Service>>();
	private static int sStartId;

	private Jobs() {
	}

	/** Starts the backend stand-in with its seed state and forgets the request manager of an earlier test. */
	public static void backend() throws Exception {
		Backend.start();
		Backend.reset();
		Field instance = VCardRequestManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		sServices.clear();
	}

	/** Runs started services and the main looper until done says so, for at most 20 s. */
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("job did not finish");
			}
			step();
			Thread.sleep(10);
		}
		step();
	}

	/** Lets started services and posted work run for the given time. */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
			Thread.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	private static void step() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			ServiceController<? extends Service> controller = sServices.get(component.getClassName());
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent).create();
				sServices.put(component.getClassName(), controller);
			}
			controller.withIntent(intent).startCommand(0, ++sStartId);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
