package com.app.strim.fenrelio.main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;

import stub.host.Device;
import stub.server.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class TicketFragmentTest {
	private SurveyServer server;

	@Before
	public void startServer() throws Exception {
		server = SurveyServer.startDefault();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static ListView list(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { ListView l = list(((ViewGroup) v).getChildAt(i)); if (l != null) return l; }
		return null;
	}

	@Test
	public void explore() {
		Device d = Agent.loggedIn().run(3000);
		System.out.println("SVC " + server.received("spring/service"));
		MainActivityTest.drawer(d).pick("left_drawer", 7).run(1000);
		System.out.println(d.dump());
		d.menu("menu_search_ticket");
		d.type("txtSearch", "floor").click("btnSearchTicket");
		System.out.println(d.dump());
		MainActivityTest.drawer(d).pick("left_drawer", 8).run(1000);
		d.menu("menu_refresh").run(2000);
		System.out.println(d.dump());
		MainActivityTest.drawer(d).pick("left_drawer", 9).run(1000);
		d.menu("menu_create_trx").run(1000);
		d.click("btnPoi");
		System.out.println(d.dump());
		org.robolectric.Shadows.shadowOf(list(d.dialog().getWindow().getDecorView())).performItemClick(0);
		d.run(2000);
		System.out.println(d.dump());
		d.click("btnTicket");
		System.out.println(d.dump());
		org.robolectric.Shadows.shadowOf(list(d.dialog().getWindow().getDecorView())).performItemClick(0);
		d.click("btnPart");
		org.robolectric.Shadows.shadowOf(list(d.dialog().getWindow().getDecorView())).performItemClick(1);
		d.type("partQty", "2").menu("action_save").run(500);
		System.out.println(d.dump());
		d.menu("action_send").button("positive").run(3000);
		System.out.println(d.dump());
		System.out.println("SVC " + server.received("spring/service"));
		d.menu("action_back").run(1000);
		System.out.println(d.dump());
		System.out.println("TRACK " + server.received("location/track"));
	}
}
