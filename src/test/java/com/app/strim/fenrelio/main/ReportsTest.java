/*
 * End-to-end tests of the report lifecycle. An Outlet Visit saved as a draft is counted under
 * Draft, reopened with its values, sent, and then moved through Dalam Proses to Arsip. A draft
 * whose form no longer matches shows an error. A report submitted while the server is down stays
 * unsent until it can be resent, and a CSV backup that cannot be written leaves it in place.
 * Drawer positions 2, 3 and 4 are the Draft, Dalam Proses and Arsip entries, read through
 * drawerEntry and row.
 */
package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.strim.valuequest.main.InprogressFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import id.co.fenrelio.strim.data.apps.PendingReportDB;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.Constants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Device;
import stub.server.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends Agent {
	/**
	 * Reads the label at position n as the list holds it, for example "Draft (1)". The bracketed
	 * count is left out once it reaches zero, as the plain "Draft" after the submit shows.
	 */
	private static Object drawerEntry(Device d, int n) {
		return ((ListView) d.find("left_drawer")).getItemAtPosition(n);
	}

	/**
	 * Builds row n's view straight from the adapter with no recycled view and returns its name
	 * text, so it also works for rows that are not laid out on screen.
	 */
	private static String row(Device d, int n) {
		ListView list = (ListView) d.find("listview");
		return ((TextView) list.getAdapter().getView(n, null, list).findViewById(R.id.onprogress_name_txt)).getText().toString();
	}

	@Test
	public void draftIsListedReopenedSentAndArchived() throws Exception {
		Device d = SurveyFragmentTest.outletVisit();
		SurveyFragmentTest.field(d, "Stock quantity").setText("7");
		d.click("btnDraft").button("positive");
		// The draft's pictures: those of the form's photo and signature fields.
		assertEquals(2, PendingReportDB.getInstance(app).getDraftPictures("").size());
		// Reopening checks the geofence against the phone's POI list, downloaded after the login.
		assertEquals("Draft (1)", drawerEntry(MainActivityTest.drawer(d), 2));
		d.pick("left_drawer", 2).run(1000);
		assertEquals("Sinar Jaya Store - Setiabudi, South Jakarta", row(d, 0));

		// Only the route, search and ticket screens set the ticket description; a draft saved in the
		// activity flow is reopened without it.
		AppMain.secPref.remove("ticketDesc");
		d.pick("listview", 0).run(2000);
		assertEquals("7", SurveyFragmentTest.field(d, "Stock quantity").getText().toString());
		// Counts the timer threads while the reopened form runs, so its teardown can later be
		// checked as exactly one fewer.
		long ticking = SurveyFragmentTest.timers();
		// Android recreates the form from its class and arguments after the app's process ended.
		Fragment form = (Fragment) MainActivityTest.shown(d);
		((MainActivity) d.top()).replaceContent(Fragment.instantiate(app, form.getClass().getName(), form.getArguments()));
		// The form was just replaced by one built from its class name and arguments alone, so the
		// value 7 must come back from the arguments and not from the old instance's fields.
		assertEquals("7", SurveyFragmentTest.field(d.run(1000), "Stock quantity").getText().toString());
		d.click("imgButtonBack");
		assertEquals(app.getString(R.string.confirm_discard_survey_changes), ((TextView) d.find("message")).getText().toString());
		d.button("positive");
		assertTrue(MainActivityTest.shown(d) instanceof DraftFragment);
		// Discarding the reopened form must end its timer thread; the wait allows up to 5 seconds
		// for that.
		assertTrue(d.until(() -> SurveyFragmentTest.timers() == ticking - 1, 5000));

		d.pick("listview", 0).run(2000);
		SurveyFragmentTest.field(d, "Stock quantity").setText("38");
		d.click("Scan").scan("8991234567890");
		d.click("Ambil Foto").answer(SurveyFragmentTest.photo());
		SurveyFragmentTest.viewPhoto(d);
		d.click("btnSubmit").button("positive");
		// The only draft was used by the submit, so the draft list hides its list view.
		assertEquals(View.GONE, ((DraftFragment) MainActivityTest.shown(d)).getView().findViewById(R.id.listview).getVisibility());
		assertEquals("Dalam Proses (1)", drawerEntry(MainActivityTest.drawer(d), 3));
		assertEquals("Draft", drawerEntry(d, 2));

		// Sending runs in the background, so this waits up to 60 s for one sent report before it
		// reads the answer from the server.
		assertTrue(d.until(() -> PendingReportDB.getInstance(app).countSentReports("") == 1, 60000));
		JsonObject at = SurveyFragmentTest.sent(d, server, 38);
		assertEquals("8991234567890", at.get("ans_product_barcode").getAsString());
		byte[] photo = server.picture(at.get("ans_outlet_photo").getAsString());
		// The 40 by 30 photo reaches the server still 40 pixels wide, so it was not scaled down.
		assertEquals(40, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
		d.pick("left_drawer", 4).run(1000);
		assertEquals("Sinar Jaya Store - Setiabudi, South Jakarta", row(d, 0));
		assertEquals("Arsip (1)", drawerEntry(MainActivityTest.drawer(d), 4));
	}

	@Test
	public void draftWhoseFormCannotBeBuiltAgainSaysSo() {
		// A text field whose name is not an ans_ one: the draft keeps no value for it.
		JsonObject extra = JsonParser.parseString("{\"id\": 120, \"name\": \"remark\", \"label\": \"Remark\", \"component_type_id\": 1, \"data_type_id\": 1, \"n_order\": 20}").getAsJsonObject();
		synchronized (server) {
			server.data().getAsJsonArray("surveys").get(0).getAsJsonObject().getAsJsonArray("question_list").add(extra);
		}
		Device d = SurveyFragmentTest.outletVisit();
		SurveyFragmentTest.field(d, "Stock quantity").setText("7");
		d.click("btnDraft").button("positive");
		MainActivityTest.drawer(d).pick("left_drawer", 2).run(1000).pick("listview", 0).run(2000);
		// The field added to the server's form makes the saved draft fail to rebuild, so reopening
		// shows the invalid-survey message, and confirming it returns to the draft list.
		assertEquals(app.getString(R.string.error_invalid_survey), ((TextView) d.find("message")).getText().toString());
		d.button("positive");
		assertTrue(MainActivityTest.shown(d) instanceof DraftFragment);
	}

	@Test
	public void poiUpdateDraftReopensWithWhatWasSavedAndIsSent() {
		// The second route POI's second survey is the POI Update form, whose Street field comes
		// filled in from the POI.
		Device d = Agent.loggedIn().pick("tasklist", 1).run(1000).pick("listview", 1).run(1000);
		assertEquals("Jl. Thamrin 9", SurveyFragmentTest.field(d, "Street").getText().toString());
		SurveyFragmentTest.field(d, "Name").setText("Maju Mart 2");
		d.click("btnDraft").button("positive");
		// A search for STRIM empties the phone's POI list, which stays empty while the server can't
		// be reached: the draft then takes its POI from the route.
		StorageDB.getInstance(app).deleteAllMasterPoI();
		MainActivityTest.drawer(d).pick("left_drawer", 2).run(1000).pick("listview", 0).run(2000);
		assertEquals("Maju Mart 2", SurveyFragmentTest.field(d, "Name").getText().toString());
		d.click("btnSubmit").button("positive");
		assertTrue(d.until(() -> PendingReportDB.getInstance(app).countSentReports("") == 1, 60000));
		synchronized (server) {
			// The server's second POI now carries the new name, so the update went to the POI the
			// form was opened for.
			assertEquals("Maju Mart 2", server.data().getAsJsonArray("pois").get(1).getAsJsonObject().get("poi_name").getAsString());
		}
		MainActivityTest.drawer(d).pick("left_drawer", 4).run(1000);
		// The archive row shows the name the POI had when the form was opened, not the updated
		// one.
		assertEquals("Maju Mart - Menteng, Central Jakarta", row(d, 0));
	}

	/** Sends an Outlet Visit with this stock quantity while the server is down. */
	private Device sentWithoutServer(String stock) {
		Device d = SurveyFragmentTest.outletVisit();
		SurveyFragmentTest.field(d, "Stock quantity").setText(stock);
		// Stopping the server before the submit makes the background send fail, so the report
		// stays unsent.
		server.stop();
		return d.click("btnSubmit").button("positive");
	}

	@Test
	public void reportThatFailedToSendStaysInProgressAndIsResent() throws Exception {
		Device d = sentWithoutServer("35");
		// Running 25 s gives the background send time to fail before the in-progress list is read.
		MainActivityTest.drawer(d).pick("left_drawer", 3).run(25000);
		assertTrue(MainActivityTest.shown(d) instanceof InprogressFragment);
		assertEquals("Sinar Jaya Store - Setiabudi, South Jakarta", row(d, 0));

		// A fresh default server replaces the stopped one; the resend reaches it, and sent waits
		// there for the answer with stock 35.
		server = SurveyServer.startDefault();
		SurveyFragmentTest.sent(d, server, 35);
		assertTrue(d.until(() -> PendingReportDB.getInstance(app).countUnsentReports("") == 0, 10000));
		// Refresh reloads the in-progress list, which hides its list view once no report is left
		// unsent.
		d.menu("action_refresh").run(500);
		assertEquals(View.GONE, ((InprogressFragment) MainActivityTest.shown(d)).getView().findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void csvBackupThatCannotBeWrittenLeavesTheReportInProgress() throws Exception {
		Device d = sentWithoutServer("36");
		assertTrue(d.until(() -> PendingReportDB.getInstance(app).countUnsentReports("") == 1, 60000));
		// A file where the backup folder goes: nothing can be written in it.
		File folder = new File(Constants.imageStoragePath);
		folder.getParentFile().mkdirs();
		// createNewFile returns false when something already exists at that path, so this assert
		// makes sure the blocking file is the one this test made.
		assertTrue(folder.createNewFile());
		try {
			// The CSV action, once confirmed, cannot write its backup and must keep the report
			// unsent instead of removing it.
			MainActivityTest.drawer(d).pick("left_drawer", 3).run(1000).menu("action_generate_csv").button("positive");
			assertEquals(1, PendingReportDB.getInstance(app).countUnsentReports(""));
		} finally {
			// The blocking file is removed even when an assert fails, so the backup folder can be
			// created again later.
			folder.delete();
		}
	}
}
