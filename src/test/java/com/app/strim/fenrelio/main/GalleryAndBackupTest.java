package com.app.strim.fenrelio.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Device;
import stub.server.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class GalleryAndBackupTest {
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
	public void explore() throws Exception {
		Device d = Agent.loggedIn();
		System.out.println("EXP1 " + d.dump());
		d.swipe("drawer_layout", 1, 400, 500, 400).run(1000);
		System.out.println("EXP2 " + d.dump());
		((androidx.drawerlayout.widget.DrawerLayout) d.find("drawer_layout")).openDrawer(android.view.Gravity.START);
		d.run(1000);
		d.pick("left_drawer", 0).run(500);
		d.pick("tasklist", 0).run(3000);
		System.out.println("EXP3 " + d.dump());
		d.pick("listview", 0).run(3000);
		System.out.println("EXP4 " + d.dump());
	}
}
