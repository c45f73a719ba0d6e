/*
 * A shared base for the Robolectric UI tests. A SurveyServer is started before each test and
 * stopped after it. The static helpers reset the app's static singletons and then drive a Device
 * through launch and login. loggedIn builds on atLogin, which resets state before it launches, so
 * every test that calls either one starts at the login screen with no cached database or tracking
 * objects.
 */
package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;

import id.co.fenrelio.strim.apps.SubmitDataThread;
import id.co.fenrelio.strim.data.apps.PendingReportDB;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.net.apps.WebEngine;
import id.co.fenrelio.strim.util.apps.TrackingManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stub.host.Device;
import stub.server.SurveyServer;

/**
 * The agent of stubs/server-data.json on the device, at the place of its first POI. Base of the tests:
 * the server stand-in runs for each test.
 */
public abstract class Agent {
	protected final Context app = RuntimeEnvironment.getApplication();
	protected SurveyServer server;
	/** The device of the test, closed after it so that nothing of it runs into the next test. */
	private static Device device;

	@Before
	public void startServer() throws Exception {
		server = SurveyServer.startDefault();
	}

	@After
	public void stopServer() {
		// The device is closed before the server stops, then cleared so that the next test's After
		// does not close it a second time.
		if (device != null) device.close();
		device = null;
		server.stop();
	}

	static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/** Starts as a new process does: the app's singletons keep the context of their first caller. */
	static void freshProcess() {
		try {
			// Each pair names a class and a static field, which is set to null through reflection
			// so that the next getInstance builds a new object with the current test's context. A
			// renamed field throws, which becomes an AssertionError.
			for (Object[] f : new Object[][] {{SubmitDataThread.class, "classInstance"}, {StorageDB.class, "keyDb"},
					{PendingReportDB.class, "keyDb"}, {TrackingManager.class, "trackingManager"}}) {
				Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
			// FileProvider keeps the storage folders of the first caller (here: an earlier test's).
			Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
			roots.setAccessible(true);
			((java.util.Map<?, ?>) roots.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// This static flag would otherwise carry one test's login into the next test.
		WebEngine.isLoggedIn = false;
	}

	static Device atLogin() {
		freshProcess();
		// Permissions and the position are set before launch, so the login screen finds them from
		// its first start.
		return device = new Device().grant(PERMISSIONS).location(-6.2000, 106.8166).launch();
	}

	/** Logs in through the login screen and waits for the main screen. */
	public static Device loggedIn() {
		Device d = atLogin().type("editUsername", "agent1").type("editPassword", "secret1").click("btnLogin");
		// until returns false when the 20 seconds run out, and assertTrue turns that into a test
		// failure.
		assertTrue(d.until(() -> d.top() instanceof MainActivity, 20000));
		return d;
	}
}
