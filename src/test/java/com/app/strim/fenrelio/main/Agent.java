package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertTrue;

import android.Manifest;

import stub.host.Device;

/** The agent of stubs/server-data.json on the device, at the place of its first POI. */
final class Agent {
	static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	static Device atLogin() {
		return new Device().grant(PERMISSIONS).location(-6.2000, 106.8166).launch();
	}

	/** Logs in through the login screen and waits for the main screen. */
	static Device loggedIn() {
		Device d = atLogin().type("editUsername", "agent1").type("editPassword", "secret1").click("btnLogin");
		assertTrue(d.until(() -> d.top() instanceof MainActivity, 20000));
		return d;
	}
}
