/*
 * Tests of the ticket screen at drawer entry 7. It lists the server's tickets, narrows them by
 * text or by id, fetches new ones on refresh, and opens a ticket's survey or POI. ticketList waits
 * for the POI download that login starts, so tickets of stored POIs open directly. The last test
 * empties the POI table to force the POI to be fetched.
 */
package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonObject;

import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.Survey;
import id.co.fenrelio.strim.model.apps.Ticket;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Device;

@RunWith(RobolectricTestRunner.class)
public class TicketFragmentTest extends Agent {
	/** Ids of the tickets the list shows. */
	static List<Long> tickets(Device d) {
		List<Long> ids = new ArrayList<>();
		ListView list = (ListView) d.find("contentList");
		// Ids are collected in list order, so List.of comparisons also check the order, with 5002
		// before 5001.
		for (int i = 0; i < list.getCount(); i++) ids.add(((Ticket) list.getItemAtPosition(i)).ticketId);
		return ids;
	}

	@Test
	public void ticketsFromTheServerAreListedAndASearchNarrowsThem() {
		Device d = Agent.loggedIn();
		MainActivityTest.drawer(d).pick("left_drawer", 7).run(2000);
		assertEquals(List.of(5002L, 5001L), tickets(d));
		d.menu("menu_search_ticket").type("txtSearch", "floor").click("btnSearchTicket");
		assertEquals(List.of(5001L), tickets(d));
		// With spSearch at position 1, typing 5002 finds only ticket 5002.
		d.pick("spSearch", 1).type("txtSearch", "5002").click("btnSearchTicket");
		assertEquals(List.of(5002L), tickets(d));
		d.pick("spSearch", 2).type("txtSearch", "kiosk").click("btnSearchTicket");
		// No ticket matches kiosk in the third search mode, so the info text is shown.
		assertTrue(d.find("tvInfo").isShown());
	}

	@Test
	public void refreshFetchesNewTicketsAndCreateTicketOffersTheTicketSurveysOfAPoi() {
		Device d = Agent.loggedIn();
		MainActivityTest.drawer(d).pick("left_drawer", 7).run(1000);
		synchronized (server) {
			// A deep copy of the first ticket with the new id 5003 is added under the server's
			// lock, so the refresh finds one more ticket.
			JsonObject t = server.data().getAsJsonArray("tickets").get(0).getAsJsonObject().deepCopy();
			t.addProperty("ticketId", 5003);
			server.data().getAsJsonArray("tickets").add(t);
		}
		d.menu("menu_refresh_ticket");
		assertTrue(d.until(() -> tickets(d).contains(5003L), 10000));
		d.menu("menu_create_ticket").run(2000).pick("contentListLayout", 1).button("positive").run(1000);
		ListView surveys = (ListView) d.find("listview");
		assertEquals(1, surveys.getCount());
		assertEquals("Cleaning Ticket", ((Survey) surveys.getItemAtPosition(0)).getName());
	}

	/** The ticket list once the agent's POIs are stored, which login starts in the background. */
	private Device ticketList() {
		Device d = Agent.loggedIn();
		StorageDB db = StorageDB.getInstance(app);
		// getMasterDataPoi may throw or return null until POI 4 is stored, and both cases count as
		// not yet stored.
		assertTrue(d.until(() -> { try { return db.getMasterDataPoi(4L) != null; } catch (Exception e) { return false; } }, 10000));
		return MainActivityTest.drawer(d).pick("left_drawer", 7).run(2000);
	}

	@Test
	public void aTicketWithASurveyOpensItsFormAlsoWithoutAStoredConfiguration() {
		Device d = ticketList().pick("contentList", 1).run(3000);
		assertTrue(MainActivityTest.shown(d) instanceof SurveyFragment);
		// The configuration is deleted and the same ticket is opened again, which checks that its
		// form needs no stored configuration.
		StorageDB.getInstance(app).deleteAllConfig();
		d.back().run(1000).pick("contentList", 1).run(3000);
		assertTrue(MainActivityTest.shown(d) instanceof SurveyFragment);
	}

	@Test
	public void aTicketOfAPoiNotYetStoredFetchesItWithItsPlace() throws Exception {
		Device d = ticketList();
		StorageDB db = StorageDB.getInstance(app);
		db.deleteAllMasterPoI();
		d.pick("contentList", 0).run(3000);
		assertTrue(MainActivityTest.shown(d) instanceof SurveyListFragment);
		// The POI fetched for the ticket is stored with its coordinates -6.21 and 106.82.
		assertEquals(-6.21, db.getMasterDataPoi(2L).getLat(), 1e-9);
		assertEquals(106.82, db.getMasterDataPoi(2L).getLon(), 1e-9);
	}
}
