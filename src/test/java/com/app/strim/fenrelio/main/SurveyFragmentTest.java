/*
 * Tests of the survey form, with helpers that the other test classes reuse to open the Outlet
 * Visit form, reach a field's input through its label, wait for an answer at the server, and make
 * or view a camera photo. The tests follow one form from opening until its answers and pictures
 * reach the server. They also check that an option keeps its id through a parcel, that a cancelled
 * scan changes nothing, that leaving asks first, and that a missing required field is refused.
 */
package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import id.co.fenrelio.strim.data.apps.PendingReportDB;
import id.co.fenrelio.strim.model.apps.OptionItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;
import stub.server.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyFragmentTest extends Agent {
	/** Logs in and opens the Outlet Visit form of the route's first POI (about 40 m away). */
	static Device outletVisit() {
		Device d = Agent.loggedIn().pick("tasklist", 0).run(1000).pick("listview", 0).run(1000);
		assertTrue(MainActivityTest.shown(d) instanceof SurveyFragment);
		return d;
	}

	static EditText field(Device d, String label) {
		// A field's label and input share a parent with the input second; the cast assumes that
		// input is an EditText.
		return (EditText) ((ViewGroup) d.find(label).getParent()).getChildAt(1);
	}

	/** Waits for the survey answer whose stock quantity is the given one to reach the server; returns its answers. */
	static JsonObject sent(Device d, SurveyServer server, int stock) {
		// The one-element array lets the lambda keep the matching json: map stores each request's
		// json before anyMatch tests it, and anyMatch stops at the first match, so json[0] holds
		// that one.
		String[] json = new String[1];
		// The trailing comma keeps a stock of 3 from matching 31 or 35, because "ans_stock_qty":3
		// followed by a comma appears only when the value is exactly 3.
		assertTrue(d.until(() -> server.received("survey/saveNew").stream().map(r -> json[0] = r.params().get("json"))
				.anyMatch(j -> j.contains("\"ans_stock_qty\":" + stock + ",")), 60000));
		return JsonParser.parseString(json[0]).getAsJsonObject().getAsJsonObject("attribute");
	}

	/** A camera's photo, 40 by 30 pixels, as a JPEG without EXIF orientation. */
	public static File photo() throws Exception {
		File shot = File.createTempFile("shot", ".jpg");
		try (FileOutputStream os = new FileOutputStream(shot)) {
			// The blank 40 by 30 bitmap is compressed as JPEG at quality 90; later checks decode
			// the width 40 back.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		return shot;
	}

	/** Taps the picture of the form's photo field and checks that the viewer it asks for can read it. */
	public static void viewPhoto(Device d) throws Exception {
		((ViewGroup) d.find("Outlet photo").getParent()).getChildAt(1).performClick();
		// run(0) lets the click's intent be recorded before the last external intent is read.
		Intent view = d.run(0).external.get(d.external.size() - 1).intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content", view.getData().getScheme());
		// Without the read grant flag, the viewer could not open the content URI.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream is = d.top().getContentResolver().openInputStream(view.getData())) {
			assertEquals(40, BitmapFactory.decodeStream(is).getWidth());
		}
	}

	/** The running threads of java.util.Timer, on which the forms' timer fields tick. */
	static long timers() {
		// Counts threads whose names start with "Timer-", the default name java.util.Timer gives
		// its threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void surveySentFromTheRouteReachesTheServerWithItsAnswersAndPictures() throws Exception {
		Device d = outletVisit();
		field(d, "Stock quantity").setText("31");
		d.click("Ambil Foto").answer(photo());
		viewPhoto(d);
		// The swipe draws a stroke on signArea, and Simpan saves it as the signature picture.
		d.click("Tanda Tangan").swipe("signArea", 10, 10, 200, 100).click("Simpan");
		d.click("Scan").scan("8991234567890");
		d.click("btnSubmit");
		assertEquals(app.getString(R.string.message_form_submit_success), ((TextView) d.find("message")).getText().toString());
		d.button("positive");
		assertTrue(MainActivityTest.shown(d) instanceof SurveyListFragment);

		JsonObject at = sent(d, server, 31);
		assertEquals(1, at.get("poi_id").getAsInt());
		// The test never picks a shelf condition, yet the server receives GOOD.
		assertEquals("GOOD", at.get("ans_shelf_condition").getAsString());
		assertEquals("8991234567890", at.get("ans_product_barcode").getAsString());
		byte[] photo = server.picture(at.get("ans_outlet_photo").getAsString());
		assertEquals(40, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
		byte[] sign = server.picture(at.get("ans_pic_signature").getAsString());
		assertTrue(BitmapFactory.decodeByteArray(sign, 0, sign.length).getWidth() > 0);
	}

	@Test
	public void optionCarriedInAParcelKeepsItsId() {
		Parcel p = Parcel.obtain();
		new OptionItem("GOOD", "Good", 11L).writeToParcel(p, 0);
		// Rewinding to position 0 makes createFromParcel read from the start of what writeToParcel
		// wrote.
		p.setDataPosition(0);
		OptionItem o = OptionItem.CREATOR.createFromParcel(p);
		assertEquals("Good", o.getLabel());
		assertEquals(Long.valueOf(11), o.getId());
	}

	@Test
	public void cancelledScanLeavesTheBarcodeFieldAsItWas() {
		Device d = outletVisit();
		d.click("Scan");
		assertEquals("com.google.zxing.client.android.SCAN", d.external.get(d.external.size() - 1).intent.getAction());
		d.back();
		assertTrue(MainActivityTest.shown(d) instanceof SurveyFragment);
		// The barcode text is the first child of the group beside the label, and it stays empty
		// after the scan was backed out of.
		assertEquals("", ((TextView) ((ViewGroup) ((ViewGroup) d.find("Product barcode").getParent()).getChildAt(1)).getChildAt(0)).getText().toString());
	}

	@Test
	public void backAndHomeAskBeforeTheFormIsLeft() {
		Device d = outletVisit();
		long ticking = timers();
		String question = app.getString(R.string.confirm_discard_survey_changes);
		d.click("imgButtonHome");
		assertEquals(question, ((TextView) d.find("message")).getText().toString());
		d.button("negative");
		assertTrue(MainActivityTest.shown(d) instanceof SurveyFragment);
		d.click("imgButtonBack");
		assertEquals(question, ((TextView) d.find("message")).getText().toString());
		d.button("positive");
		assertTrue(MainActivityTest.shown(d) instanceof SurveyListFragment);
		// the timer of the form's Visit duration stops with the form
		assertTrue(d.until(() -> timers() == ticking - 1, 5000));
	}

	@Test
	public void aReadOnlyChoiceCannotBeChanged() {
		synchronized (server) {
			// Question 8 of the first survey is marked read-only on the server before the form is
			// opened, so every radio button built from it is disabled.
			server.data().getAsJsonArray("surveys").get(0).getAsJsonObject().getAsJsonArray("question_list").get(8).getAsJsonObject().addProperty("read_only", 1);
		}
		RadioGroup group = (RadioGroup) ((ViewGroup) outletVisit().find("Shelf condition").getParent()).getChildAt(1);
		for (int i = 0; i < group.getChildCount(); i++)
			assertFalse(group.getChildAt(i).isEnabled());
	}

	@Test
	public void missingRequiredFieldIsRefused() {
		Device d = outletVisit();
		for (String button : new String[] {"btnSubmit", "btnDraft"}) {
			d.click(button);
			assertEquals(app.getString(R.string.error_mandatory_field, "Stock quantity"), ShadowToast.getTextOfLatestToast());
			// Neither button opens a confirm dialog, and nothing is stored, as the combined unsent
			// and draft count of 0 below shows.
			assertNull(d.dialog());
		}
		assertTrue(MainActivityTest.shown(d) instanceof SurveyFragment);
		PendingReportDB reports = PendingReportDB.getInstance(app);
		assertEquals(0, reports.countUnsentReports("") + reports.countDraftReports(""));
	}
}
