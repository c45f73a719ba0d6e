package com.app.strim.fenrelio.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Device;
import stub.server.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest {
	private SurveyServer server;

	@Before
	public void startServer() throws Exception {
		server = SurveyServer.startDefault();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void explore() {
		Device d = Agent.loggedIn();
		d.run(3000);
		org.robolectric.shadows.ShadowLog.stream = System.out;
		System.out.println("DUMP1\n" + d.dump());
		d.pick("tasklist", 0).run(2000);
		System.out.println("DUMP2\n" + d.dump());
		d.pick("listview", 0).run(5000);
		System.out.println("DUMP3\n" + d.dump());
	}
}
