/*
 * Drives the app's request jobs inside a Robolectric test. It resets shared app state, hands each
 * started service intent to a service created once per class, and idles the main looper so work
 * posted there runs. run executes one request and polls until a listener callback fires. until and
 * settle both loop over the same step and sleep 10 ms between passes, so work on other threads can
 * progress. backend or fresh must come first in each test, because they empty the service cache
 * and the request log that step fills.
 */
package com.talrivan.vcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.foxykeep.datadroid.service.RequestService;
import com.talrivan.vcard.data.provider.VCardProvider;
import com.talrivan.vcard.data.requestmanager.VCardRequestManager;
import com.talrivan.vcard.ui.activity.ShareWeiboActivity;
import com.talrivan.vcard.ui.activity.cardview.CardSendActivity;
import com.talrivan.vcard.ui.activity.cardview.CategoryCardListActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsCategoryActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsLatestActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

/** Runs the app's jobs under Robolectric: the backend stand-in, started services, the main looper. */
public final class Jobs {

	/**
	 * Keyed by service class name, so later intents for the same service reach the instance
	 * already created.
	 */
	private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Grows with every start command, so each start gets a distinct startId.
	 */
	private static int sStartId;

	private Jobs() {
	}

	/** Starts the backend stand-in with its seed state and forgets the state of an earlier test. */
	public static void backend() throws Exception {
		Backend.start();
		Backend.reset();
		// fresh runs last, so no app handle is left over from before the reset.
		fresh();
	}

	/** Forgets the request manager, database and screens of an earlier test: one process holds them in the app. */
	public static void fresh() throws Exception {
		// Clearing the static sInstance by reflection makes the next VCardRequestManager.from
		// build a new manager. The field name must match the class, or getDeclaredField throws
		// NoSuchFieldException.
		Field instance = VCardRequestManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// the provider's shared database and the raw-query loaders' helper still hold an earlier test's files
		for (String name : new String[] { "mDatabase", "helpInstance" }) {
			Field field = VCardProvider.class.getDeclaredField(name);
			field.setAccessible(true);
			// Each held object is closed before its field is nulled, so its handle is not left
			// open. A null field is skipped.
			AutoCloseable old = (AutoCloseable) field.get(null);
			if (old != null) {
				old.close();
			}
			field.set(null, null);
		}
		// an earlier test's screens stay resumed, so syncs would reload (and reopen the database) through them
		MainTabActivity.instance = null;
		MainTabsLatestActivity.instance = null;
		MainTabsCategoryActivity.instance = null;
		CategoryCardListActivity.instance = null;
		CardSendActivity.instance = null;
		ShareWeiboActivity.instance = null;
		// The service controllers are dropped too, so the next intent creates a new service
		// instance.
		sServices.clear();
		requests.clear();
	}

	/** The requests handed to the request service since fresh(), in order. */
	public static final List<Request> requests = new ArrayList<Request>();

	/** The result Bundle of the last request run, when it finished or failed with a custom error. */
	public static Bundle result;

	/** Runs a request through the app's request manager: "finished", "connection error N", "data error" or "custom error". */
	public static String run(Request request) throws Exception {
		// A one-slot array is used because the anonymous listener can only capture effectively
		// final locals but must still write the outcome.
		final String[] outcome = new String[1];
		// Cleared first so that a request ending in a connection or data error, which never sets
		// result, does not expose an earlier run's Bundle.
		result = null;
		VCardRequestManager.from(RuntimeEnvironment.getApplication()).execute(request, new RequestManager.RequestListener() {
			public void onRequestFinished(Request r, Bundle b) { result = b; outcome[0] = "finished"; }
			public void onRequestConnectionError(Request r, int status) { outcome[0] = "connection error " + status; }
			public void onRequestDataError(Request r) { outcome[0] = "data error"; }
			public void onRequestCustomError(Request r, Bundle b) { result = b; outcome[0] = "custom error"; }
		});
		// Blocks until one of the four callbacks has set the outcome, or fails after 20 s.
		until(() -> outcome[0] != null);
		return outcome[0];
	}

	/** Runs started services and the main looper until done says so, for at most 20 s. */
	public static void until(Callable<Boolean> done) throws Exception {
		// The deadline is 20000 ms of wall-clock time. The condition is checked before each step,
		// so a condition that is already true runs only the final step.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("job did not finish");
			}
			step();
			Thread.sleep(10);
		}
		// One more step after the condition holds, so work queued by the last callback also runs.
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

	/** A finger's tap at (x, y) inside the view, given to the window: whichever view is on top there takes it. */
	public static void tap(View view, int x, int y) throws Exception {
		int[] at = new int[2];
		// Coordinates become window-relative. With the view at (100, 200) in its window, a tap at
		// (5, 5) is sent to (105, 205) on the root view.
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// DOWN and UP share the time t, so the pair reads as one instant tap.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0));
		}
		// Gives click handlers, and anything they post, 50 ms to run.
		settle(50);
	}

	@SuppressWarnings("unchecked")
	private static void step() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Drains every intent started since the last step, including intents a service starts
		// while handling an earlier one in this same loop.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			// Only intents that carry a request are logged, so requests lists request-service work
			// in start order.
			if (intent.hasExtra(RequestService.INTENT_EXTRA_REQUEST)) {
				requests.add((Request) intent.getParcelableExtra(RequestService.INTENT_EXTRA_REQUEST));
			}
			ServiceController<? extends Service> controller = sServices.get(component.getClassName());
			if (controller == null) {
				// The first start of a class builds the service and runs its create step. Later
				// starts reuse that controller.
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent).create();
				sServices.put(component.getClassName(), controller);
			}
			controller.withIntent(intent).startCommand(0, ++sStartId);
		}
		// Runs every task posted to the main looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
