/*
 * Tests of spare-part transactions. newTransaction loads the parts at drawer entry 8 and then
 * opens the create screen at entry 9, where a POI, an optional ticket and a part with its quantity
 * are saved and sent. transactions reads what the server recorded under the server's lock and
 * returns a deep copy, so the test can read it while the server thread keeps writing. Other tests
 * check that each ticket answer is handled once, that a failed refresh keeps the stored parts,
 * that a new POI drops the chosen ticket, and that the add fragment survives a rebuilt view.
 */
package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import id.co.fenrelio.strim.model.apps.TrxSparepart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;

@RunWith(RobolectricTestRunner.class)
public class SparepartTest extends Agent {
	private JsonArray transactions() {
		synchronized (server) {
			// Until the server has recorded a transaction there is no "transactions" key, and the
			// method returns an empty array.
			return server.data().has("transactions") ? server.data().getAsJsonArray("transactions").deepCopy() : new JsonArray();
		}
	}

	/** Loads the spare parts, then opens the screen that records a transaction. */
	private static Device newTransaction() {
		Device d = Agent.loggedIn();
		MainActivityTest.drawer(d).pick("left_drawer", 8).run(500).menu("menu_refresh");
		// The wait for "Door hinge" shows that the refresh stored the parts before the create
		// screen needs them.
		assertTrue(d.until(() -> d.dump().contains("\"Door hinge\""), 10000));
		return MainActivityTest.drawer(d).pick("left_drawer", 9).run(500).menu("menu_create_trx");
	}

	@Test
	public void sparePartRecordedForATicketIsSentAndShowsAsSentWhileARefusedOneStaysInProgress() {
		Device d = newTransaction();
		d.click("btnPoi").choose("Sinar Jaya Store").run(2000).click("btnTicket").choose("Dirty floor");
		d.click("btnPart").choose("Water pump").type("partQty", "2").menu("action_save");
		// A quantity of 0 is still saved to the list, but only one transaction reaches the server.
		d.click("btnPart").choose("Door hinge").type("partQty", "0").menu("action_save");
		assertEquals(2, ((ListView) d.find("contentList")).getCount());
		d.menu("action_send").button("positive");
		assertTrue(d.until(() -> transactions().size() == 1, 10000));
		JsonObject sent = transactions().get(0).getAsJsonObject();
		assertEquals(1, sent.get("agentId").getAsInt());
		assertEquals(1, sent.get("partId").getAsInt());
		// 5001 is the ticket chosen above as "Dirty floor", the same one a search for floor finds
		// on the ticket screen.
		assertEquals(5001, sent.get("ticketId").getAsInt());
		assertEquals(2, sent.get("partQty").getAsInt());
		d.run(1000).menu("action_back").run(500);
		ListView list = (ListView) d.find("contentList");
		assertEquals(2, list.getCount());
		for (int i = 0; i < 2; i++) {
			TrxSparepart trx = (TrxSparepart) list.getItemAtPosition(i);
			// Status follows quantity: the part sent with 2 shows SENT and the one with 0 stays
			// INPROGRESS. The part name is the failure message.
			assertEquals(trx.getPartName(), trx.getQty() > 0 ? "SENT" : "INPROGRESS", trx.getStatus());
		}
	}

	/** Each ticket list from the server is handled once: one pass over the pending spare parts each. */
	@Test
	public void eachTicketAnswerIsHandledOnce() {
		Agent.loggedIn().run(3000);
		// Counts the spring/service requests whose body names ACTION_GET_TICKET, then the
		// SEND_TRX_SPAREPART broadcasts. Equal counts mean every ticket answer starts exactly one
		// send pass.
		long asked = server.received("spring/service").stream().filter(r -> r.body().contains("ACTION_GET_TICKET")).count();
		long handled = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(i -> "SEND_TRX_SPAREPART".equals(i.getAction())).count();
		assertTrue(asked > 0);
		assertEquals(asked, handled);
	}

	/** A refresh that finds no server takes nothing from the last answer of another request. */
	@Test
	public void sparePartsStayWhenARefreshAfterATicketRefreshFindsNoServer() {
		Device d = Agent.loggedIn();
		MainActivityTest.drawer(d).pick("left_drawer", 8).run(500).menu("menu_refresh");
		assertTrue(d.until(() -> d.dump().contains("\"Door hinge\""), 10000));
		MainActivityTest.drawer(d).pick("left_drawer", 7).run(500).menu("menu_refresh_ticket").run(3000);
		// The server stops, so the next parts refresh fails. Moving to tickets and back then
		// rebuilds the parts screen, which must still list the parts stored earlier.
		server.stop();
		MainActivityTest.drawer(d).pick("left_drawer", 8).run(500).menu("menu_refresh").run(3000);
		MainActivityTest.drawer(d).pick("left_drawer", 7).run(500);
		MainActivityTest.drawer(d).pick("left_drawer", 8).run(500);
		assertTrue(d.dump().contains("\"Door hinge\""));
	}

	@Test
	public void anotherPoiDropsTheTicketChosenForTheFirst() {
		Device d = newTransaction();
		d.click("btnPoi").choose("Sinar Jaya Store").run(2000).click("btnTicket").choose("Dirty floor");
		d.click("btnPoi").choose("Maju Mart").run(2000);
		d.click("btnPart").choose("Water pump").type("partQty", "1").menu("action_save");
		// After the POI changed, the toast reports ticketId null and the saved entry's ticket
		// description is empty.
		assertEquals("ticketId : null Data Sukses tersimpan", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TrxSparepart) ((ListView) d.find("contentList")).getItemAtPosition(0)).getTicketDesc());
	}

	/** The add screen as a fragment: its view built again (back from another screen) lists each part once, and Save stores the entry. */
	@Test
	public void theAddFragmentListsEachPartOnceAfterItsViewIsRebuiltAndSaves() {
		Device d = newTransaction().menu("action_back");
		MainActivity main = (MainActivity) d.top();
		main.replaceContent(new AddSparepartFragment());
		main.replaceContent(new BeritaFragment());
		// The add fragment is shown, covered by Berita and brought back with back, so its view is
		// built twice. The text after the dialog marker in the dump is the part picker.
		String picker = d.run(500).back().click("btnPart").dump().split("\ndialog\n")[1];
		// Splitting on " row " gives one more piece than there are rows, so 2 rows means each of
		// the two parts appears once.
		assertEquals(2, picker.split(" row ").length - 1);
		d.choose("Door hinge").click("btnPoi").choose("Sinar Jaya Store").type("partQty", "3").menu("action_save");
		assertEquals("Data Sukses tersimpan", ShadowToast.getTextOfLatestToast());
		assertEquals("Door hinge", ((TrxSparepart) ((ListView) d.find("contentList")).getItemAtPosition(0)).getPartName());
	}
}
