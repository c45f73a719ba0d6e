/*
 * Tests the background location tracking and the `TrackLog` time format. Before each test, the
 * server's tracking period is set to 2 s, so the app picks it up when it logs in. A fix set on the
 * device must then appear in the server's stored "tracks" under the agent's id. A fix's log time
 * is formatted from its own timestamp. An agent whose modules leave out tracking starts no service
 * and sends nothing. The `tracked` helper scans the server's data for a matching record.
 */
package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import id.co.fenrelio.strim.model.apps.TrackLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Device;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest extends Agent {
	@Before
	public void trackEveryTwoSeconds() {
		// Takes the server's lock, as every read and write of `server.data()` in these tests does.
		synchronized (server) {
			// Every 2 s instead of every minute.
			server.data().getAsJsonObject("config").addProperty("trackingPeriod", "2");
		}
	}

	private boolean tracked(long agentId, double lat, double lon) {
		synchronized (server) {
			// Server data with no "tracks" member is treated as an empty list, so the helper
			// returns false rather than throwing.
			for (JsonElement e : server.data().has("tracks") ? server.data().getAsJsonArray("tracks") : new JsonArray()) {
				JsonObject t = e.getAsJsonObject();
				// Coordinates are compared within 1e-5 degrees rather than exactly. For example,
				// -6.2105 matches a stored -6.210504, but not -6.2106.
				if (t.get("agentId").getAsLong() == agentId && Math.abs(t.get("latitude").getAsDouble() - lat) < 1e-5
						&& Math.abs(t.get("longitude").getAsDouble() - lon) < 1e-5)
					return true;
			}
			return false;
		}
	}

	@Test
	public void aLocationSetAfterLoginReachesTheServerWithTheAgentsId() {
		Device d = Agent.loggedIn();
		// The only service the device holds right after login must be the tracking service, at
		// index 0.
		assertTrue(d.services().get(0) instanceof TrackingService);
		d.run(1000).location(-6.2105, 106.8201);
		// Polls for up to 15 s, which allows several of the 2 s tracking periods set in the
		// @Before method.
		assertTrue(d.until(() -> tracked(1, -6.2105, 106.8201), 15000));
	}

	@Test
	public void trackLogTimeIsTheTimeOfTheFix() {
		TrackLog log = new TrackLog(-6.2105, 106.8201, 1700000000000L);
		// 1700000000000 ms is 22:13:20 UTC, so with true the log time is written in UTC with
		// seconds dropped. With false it follows the default time zone, as the next line checks.
		assertEquals("2023-11-14 22:13", log.getLogtimeString(true));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1700000000000L)), log.getLogtimeString(false));
	}

	@Test
	public void withoutTheTrackingModuleNothingIsTracked() {
		synchronized (server) {
			JsonArray modules = new JsonArray();
			modules.add("route");
			modules.add("survey");
			// Replaces the first agent's module list with route and survey only, before login, so
			// the app never sees a tracking module.
			server.data().getAsJsonArray("agents").get(0).getAsJsonObject().add("modules", modules);
		}
		Device d = Agent.loggedIn();
		// Waits 5 s after the fix, at least two of the 2 s tracking periods, before checking that
		// nothing was sent.
		d.run(1000).location(-6.2105, 106.8201).run(5000);
		assertTrue(d.services().isEmpty());
		assertTrue(server.received("location/track").isEmpty());
	}
}
