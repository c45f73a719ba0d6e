package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.strim.valuequest.main.InprogressFragment;

import id.co.fenrelio.strim.data.apps.PendingReportDB;
import id.co.fenrelio.strim.model.apps.Constants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Device;
import stub.server.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends Agent {
	private static Object drawerEntry(Device d, int n) {
		return ((ListView) d.find("left_drawer")).getItemAtPosition(n);
	}

	private static String row(Device d, int n) {
		ListView list = (ListView) d.find("listview");
		return ((TextView) list.getAdapter().getView(n, null, list).findViewById(R.id.onprogress_name_txt)).getText().toString();
	}

	@Test
	public void draftIsListedReopenedSentAndArchived() {
		Device d = SurveyFragmentTest.outletVisit();
		SurveyFragmentTest.field(d, "Stock quantity").setText("7");
		d.click("btnDraft").button("positive");
		// The draft's pictures: those of the form's photo and signature fields.
		assertEquals(2, PendingReportDB.getInstance(app).getDraftPictures("").size());
		// Reopening checks the geofence against the phone's POI list, downloaded after the login.
		assertEquals("Draft (1)", drawerEntry(MainActivityTest.drawer(d), 2));
		d.pick("left_drawer", 2).run(1000);
		assertEquals("Sinar Jaya Store - Setiabudi, South Jakarta", row(d, 0));

		d.pick("listview", 0).run(2000);
		assertEquals("7", SurveyFragmentTest.field(d, "Stock quantity").getText().toString());
		d.click("imgButtonBack");
		assertEquals(app.getString(R.string.confirm_discard_survey_changes), ((TextView) d.find("message")).getText().toString());
		d.button("positive");
		assertTrue(MainActivityTest.shown(d) instanceof DraftFragment);

		d.pick("listview", 0).run(2000);
		SurveyFragmentTest.field(d, "Stock quantity").setText("38");
		d.click("Scan").scan("8991234567890");
		d.click("btnSubmit").button("positive");
		assertEquals(View.GONE, ((DraftFragment) MainActivityTest.shown(d)).getView().findViewById(R.id.listview).getVisibility());
		assertEquals("Dalam Proses (1)", drawerEntry(MainActivityTest.drawer(d), 3));
		assertEquals("Draft", drawerEntry(d, 2));

		assertTrue(d.until(() -> PendingReportDB.getInstance(app).countSentReports("") == 1, 60000));
		assertEquals("8991234567890", SurveyFragmentTest.sent(d, server, 38).get("ans_product_barcode").getAsString());
		d.pick("left_drawer", 4).run(1000);
		assertEquals("Sinar Jaya Store - Setiabudi, South Jakarta", row(d, 0));
		assertEquals("Arsip (1)", drawerEntry(MainActivityTest.drawer(d), 4));
	}

	@Test
	public void poiUpdateDraftReopensWithWhatWasSavedAndIsSent() {
		Device d = Agent.loggedIn().pick("tasklist", 1).run(1000).pick("listview", 1).run(1000);
		assertEquals("Jl. Thamrin 9", SurveyFragmentTest.field(d, "Street").getText().toString());
		SurveyFragmentTest.field(d, "Name").setText("Maju Mart 2");
		d.click("btnDraft").button("positive");
		MainActivityTest.drawer(d).pick("left_drawer", 2).run(1000).pick("listview", 0).run(2000);
		assertEquals("Maju Mart 2", SurveyFragmentTest.field(d, "Name").getText().toString());
		d.click("btnSubmit").button("positive");
		assertTrue(d.until(() -> PendingReportDB.getInstance(app).countSentReports("") == 1, 60000));
		synchronized (server) {
			assertEquals("Maju Mart 2", server.data().getAsJsonArray("pois").get(1).getAsJsonObject().get("poi_name").getAsString());
		}
		MainActivityTest.drawer(d).pick("left_drawer", 4).run(1000);
		assertEquals("Maju Mart - Menteng, Central Jakarta", row(d, 0));
	}

	/** Sends an Outlet Visit with this stock quantity while the server is down. */
	private Device sentWithoutServer(String stock) {
		Device d = SurveyFragmentTest.outletVisit();
		SurveyFragmentTest.field(d, "Stock quantity").setText(stock);
		server.stop();
		return d.click("btnSubmit").button("positive");
	}

	@Test
	public void reportThatFailedToSendStaysInProgressAndIsResent() throws Exception {
		Device d = sentWithoutServer("35");
		MainActivityTest.drawer(d).pick("left_drawer", 3).run(25000);
		assertTrue(MainActivityTest.shown(d) instanceof InprogressFragment);
		assertEquals("Sinar Jaya Store - Setiabudi, South Jakarta", row(d, 0));

		server = SurveyServer.startDefault();
		SurveyFragmentTest.sent(d, server, 35);
		assertTrue(d.until(() -> PendingReportDB.getInstance(app).countUnsentReports("") == 0, 10000));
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
		assertTrue(folder.createNewFile());
		try {
			MainActivityTest.drawer(d).pick("left_drawer", 3).run(1000).menu("action_generate_csv").button("positive");
			assertEquals(1, PendingReportDB.getInstance(app).countUnsentReports(""));
		} finally {
			folder.delete();
		}
	}
}
