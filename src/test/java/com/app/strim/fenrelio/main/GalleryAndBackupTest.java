/*
 * UI tests for the photo gallery, the backup and photo mail senders, and the error mail that a
 * failed save sends. Test files are created in the app's storage folder with back-dated
 * modification times, and the senders are driven through their date pickers. The mail request they
 * hand out is then read back from the Device's external intents. The last test runs GreenMail as
 * an SMTP receiver and points AutoSendEmail at it through a system property.
 */
package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.app.strim.fenrelio.util.FUtils;
import com.app.strim.valuequest.main.ImageGalleryDetail;
import com.app.strim.valuequest.model.ImageItem;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.mail.internet.MimeMessage;

import stub.host.Device;

@RunWith(RobolectricTestRunner.class)
public class GalleryAndBackupTest extends Agent {
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, used to place file times a whole number of days back from
	 * now.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	/** Opens the drawer and picks entry n. */
	private static Device drawer(Device d, int n) {
		return MainActivityTest.drawer(d).pick("left_drawer", n).run(1000);
	}

	@Test
	public void galleryListsTheSurveyPhotoAndOpensIt() throws Exception {
		Device d = SurveyFragmentTest.outletVisit();
		SurveyFragmentTest.field(d, "Stock quantity").setText("12");
		// A real 40 x 30 JPEG, so the gallery has an image it can decode, which getImage below
		// relies on.
		File shot = File.createTempFile("shot", ".jpg");
		try (FileOutputStream os = new FileOutputStream(shot)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		// The photo request is answered with shot, and the positive button confirms the submit.
		d.click("Ambil Foto").answer(shot).click("btnSubmit").button("positive");
		GridView grid = (GridView) drawer(d, 6).find("gridView");
		ImageItem photo = (ImageItem) grid.getAdapter().getItem(0);
		// The saved photo must lie directly in the folder that FUtils.path gives.
		assertEquals(FUtils.path(RuntimeEnvironment.getApplication()), new File(photo.getFileName()).getParent());
		assertNotNull(photo.getImage());
		grid.getChildAt(0).performClick();
		d.run(500);
		assertTrue(d.top() instanceof ImageGalleryDetail);
		assertTrue(((TextView) d.find("gallery_txt_name")).getText().toString().startsWith("Sinar Jaya Store"));
		assertEquals(photo.getTitle(), ((TextView) d.find("gallery_txt_status")).getText().toString());
	}

	@Test
	public void resendThatTheServerRefusesIsReportedAsNotSent() throws Exception {
		File empty = File.createTempFile("empty", ".jpeg");
		// An empty file is sent, which the server refuses, so the screen shows its failure toast.
		Device d = Agent.atLogin().start(ImageGalleryDetail.class.getName(), "fileName=" + empty, "name=Sinar Jaya Store").click("btnSend");
		assertTrue(d.until(() -> server.received("spring/uploadBase64").size() == 1, 10000));
		assertTrue(d.until(() -> "Gambar gagal terkirim. Silahkan ulangi".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/**
	 * Creates an empty file in the app's storage folder and back-dates it, because the senders
	 * choose files by their last-modified day.
	 */
	private static void file(String name, long time) throws Exception {
		File f = new File(FUtils.path(RuntimeEnvironment.getApplication()), name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		f.setLastModified(time);
	}

	private static void pickDate(Device d, String button, long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		d.click(button);
		((DatePickerDialog) d.dialog()).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.button("positive");
	}

	/** The names of the files attached to the mail request that the sender screen handed to a mail app. */
	private static List<String> sent(Device d, String address) {
		d.type("etEmail", address).click("btnSend");
		// The newest external intent is the mail request that btnSend handed out.
		Intent mail = d.external.get(d.external.size() - 1).intent;
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals(address, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		List<String> names = new ArrayList<>();
		for (Uri uri : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
			assertEquals("content", uri.getScheme()); // readable by the mail app
			names.add(uri.getLastPathSegment());
		}
		return names;
	}

	@Test
	public void backupSenderMailsTheBackupsOfTheChosenDays() throws Exception {
		Device d = Agent.loggedIn();
		long now = System.currentTimeMillis();
		// The chosen range runs from 10 to 8 days ago, so only the 9-day-old files fall inside it.
		// Of those two, only the .zip is expected, which shows the type filter at work; the 13-day
		// and 2-day files lie outside the range.
		file("in-range.zip", now - 9 * DAY);
		file("in-range.txt", now - 9 * DAY);
		file("older.zip", now - 13 * DAY);
		file("newer.zip", now - 2 * DAY);
		drawer(d, 10);
		pickDate(d, "ivDate1", now - 10 * DAY);
		pickDate(d, "ivDate2", now - 8 * DAY);
		assertEquals(Arrays.asList("in-range.zip"), sent(d, "admin@office.example"));
	}

	@Test
	public void photoSenderMailsThePhotosOfTheChosenDay() throws Exception {
		Device d = Agent.loggedIn();
		long now = System.currentTimeMillis();
		// Only the .jpeg from the chosen day is expected. The .jpg from the same day is excluded
		// by its type, and the .jpeg from 9 days ago by its date.
		file("that-day.jpeg", now - 5 * DAY);
		file("that-day.jpg", now - 5 * DAY);
		file("older.jpeg", now - 9 * DAY);
		drawer(d, 11);
		pickDate(d, "ivDate1", now - 5 * DAY);
		assertEquals(Arrays.asList("that-day.jpeg"), sent(d, "admin@office.example"));
	}

	@Test
	public void withoutAMailAppBothSendersStayOpenAndSaySo() throws Exception {
		Device d = Agent.loggedIn();
		// With checkActivities on, Robolectric throws on startActivity when no activity resolves
		// the intent, as happens on a device with no mail app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (int entry : new int[] {10, 11}) {
			drawer(d, entry);
			pickDate(d, "ivDate1", System.currentTimeMillis());
			// Entry 10, the backup sender, needs both dates; entry 11 needs only one.
			if (entry == 10) pickDate(d, "ivDate2", System.currentTimeMillis());
			Activity sender = d.top();
			d.type("etEmail", "admin@office.example").click("btnSend");
			// The same activity still on top shows that the sender stayed open.
			assertSame(sender, d.top());
			assertEquals("Tidak ada aplikasi email untuk mengirim data.", ((TextView) d.find("textview")).getText().toString());
			// Goes back to the main screen so the next entry is opened from there.
			d.click("button").back();
		}
	}

	/** A lone minus sign in a signed number field makes the survey's save fail: the stack trace is mailed. */
	@Test
	public void failedSaveMailsAnErrorReport() throws Exception {
		// GreenMail listens on its test SMTP port, and the mail.smtp.port property sends
		// AutoSendEmail's connection to that port.
		GreenMail smtp = new GreenMail(ServerSetupTest.SMTP);
		smtp.start();
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		try {
			Device d = SurveyFragmentTest.outletVisit();
			// The text - is not a valid number, so the save throws NumberFormatException, whose
			// stack trace becomes the body of the mail.
			SurveyFragmentTest.field(d, "Stock quantity").setText("-");
			d.click("btnSubmit");
			assertTrue(d.until(() -> smtp.getReceivedMessages().length > 0, 20000));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			// The recipient is the EMAIL_ADDRESS that the app stored from the server's data.
			assertEquals("reports@mail.example", mail.getAllRecipients()[0].toString());
			assertEquals("StackTrace SaveDataToDB User : " + AppMain.secPref.getString("AGENT_NAME", ""), mail.getSubject());
			assertTrue(GreenMailUtil.getBody(mail).contains("NumberFormatException"));
		} finally {
			// finally clears the property and stops GreenMail, so a failing run does not leave the
			// port set for later tests.
			System.clearProperty("mail.smtp.port");
			smtp.stop();
		}
	}
}
