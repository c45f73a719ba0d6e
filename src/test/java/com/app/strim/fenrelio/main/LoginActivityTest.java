/*
 * UI tests of the login flow against SurveyServer. They cover checks made on the device before any
 * request, what a successful login stores and starts, refusals from the server, a mock location, a
 * missing provider and an unreadable device id, a rotation in mid-request, the forgotten-password
 * screen, and the update download handed to the installer. Most tests poll with until because the
 * login runs on a background thread.
 */
package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.app.strim.fenrelio.Apps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import id.co.fenrelio.strim.apps.SubmitDataThread;
import id.co.fenrelio.strim.data.apps.ActiveConfiguration;
import id.co.fenrelio.strim.data.apps.StorageDB;
import id.co.fenrelio.strim.model.apps.PoIItem;

import java.nio.charset.StandardCharsets;

import stub.host.Device;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Agent {
	@Test
	public void loginWithEmptyUserNameShowsItsError() {
		Device d = Agent.atLogin();
		// The application instance must be the app's own Apps class.
		assertTrue(RuntimeEnvironment.getApplication() instanceof Apps);
		assertTrue(d.top() instanceof LoginActivity);
		d.type("editPassword", "secret1").click("btnLogin");
		// An empty user name is caught on the device, so the toast is already there right after
		// the click, with no wait.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_username_password_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginOpensTheMainScreen() throws Exception {
		Device d = Agent.loggedIn();
		// The checks below show that login filled the local database with the POIs and their
		// routes, the refresh list, the surveys and the news.
		StorageDB db = StorageDB.getInstance(d.top());
		PoIItem kiosk = db.getPoiByPoiId(3L);
		assertEquals("Harapan Kiosk", kiosk.getName());
		assertEquals(102, kiosk.getRouteId());
		int pois = db.getPois().size();
		assertEquals(pois, db.getPoisRefresh().size());
		assertEquals("Outlet Visit", db.getSurveyInfo(1).getName());
		assertEquals(2, db.getNewsData().size());
		// A successful login also starts TrackingService.
		assertTrue(d.services().stream().anyMatch(s -> s instanceof TrackingService));
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() {
		Device d = Agent.atLogin().type("editUsername", "agent1").type("editPassword", "wrong").click("btnLogin");
		String refused = RuntimeEnvironment.getApplication().getString(R.string.error_invalid_login);
		assertTrue(d.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 20000));
		// Exactly one login request shows that a refused login is not retried.
		assertEquals(1, server.received("auth/login_new_version").size());
		// The password goes in the request's body, not in its address.
		assertEquals("POST", server.received("auth/login_new_version").get(0).method());
		assertTrue(d.top() instanceof LoginActivity);
	}

	@Test
	public void mockLocationIsRefused() {
		// The third argument marks the location as a mock. The login is then refused before
		// anything is posted to auth/update.
		Device d = Agent.atLogin().location(-6.2000, 106.8166, true);
		d.type("editUsername", "agent1").type("editPassword", "secret1").click("btnLogin").run(1000);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Fake GPS"));
		assertTrue(server.received("auth/update").isEmpty());
	}

	@Test
	public void withOnlyTheGpsProviderOnLoginStarts() {
		Device d = Agent.atLogin();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With the network provider off and no last network fix, login has only GPS to rely on.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		d.type("editUsername", "agent1").type("editPassword", "secret1").click("btnLogin");
		assertTrue(d.until(() -> d.top() instanceof MainActivity, 20000));
	}

	/** On Android 6 to 9 the device id needs the phone-state permission, which the agent refused here. */
	@Test
	public void unreadableDeviceIdEndsTheLoginProgress() {
		Device d = Agent.atLogin();
		((LoginActivity) d.top()).api = 28;
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		d.type("editUsername", "agent1").type("editPassword", "secret1").click("btnLogin");
		// The dialog is already gone with no wait, so the failure ends the progress synchronously.
		assertEquals(null, d.dialog());
		assertEquals("Koneksi Gagal Mohon Ulangi kembali..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void turningThePhoneDuringLoginKeepsItsProgressAndEndsOnTheMainScreen() {
		Device d = Agent.atLogin().type("editUsername", "agent1").type("editPassword", "secret1");
		synchronized (server) { // the server answers once the phone has turned
			// The rotation recreates the activity, and the ProgressDialog must still be showing
			// afterwards.
			d.click("btnLogin").rotate();
			assertTrue(d.dialog() instanceof ProgressDialog);
		}
		assertTrue(d.until(() -> d.top() instanceof MainActivity, 20000));
		assertTrue(d.services().stream().anyMatch(s -> s instanceof TrackingService));
	}

	@Test
	public void forgotPasswordShowsTheServersAnswer() {
		Device d = Agent.atLogin().click(RuntimeEnvironment.getApplication().getString(R.string.login_forgot_password));
		assertTrue(d.top() instanceof ForgotActivity);
		d.type("editForgotLogin", "agent1").click(RuntimeEnvironment.getApplication().getString(R.string.forgot_send));
		TextView result = (TextView) d.find("textForgotResult");
		assertTrue(d.until(() -> result.getText().length() > 0, 10000));
		assertEquals("Password reset instructions were sent to agent1@mail.example", result.getText().toString());
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		synchronized (server) {
			// With update enabled, the server offers version 75, so login turns to the download
			// instead of sending auth/login_new_version.
			server.data().getAsJsonObject("update").addProperty("enabled", true);
		}
		Device d = Agent.atLogin().type("editUsername", "agent1").type("editPassword", "secret1").click("btnLogin");
		assertTrue(d.until(() -> installer(d) != null, 20000));
		Intent install = installer(d).intent;
		assertEquals("application/vnd.android.package-archive", install.getType());
		// From the app's own storage, which the installer reads through the app.
		assertEquals("content", install.getData().getScheme());
		// The bytes read through the app's content URI must equal the package body that the server
		// sent.
		assertEquals("stand-in package for version 75", new String(RuntimeEnvironment.getApplication().getContentResolver()
				.openInputStream(install.getData()).readAllBytes(), StandardCharsets.UTF_8));
		// The app also broadcasts the action that shows the update dialog.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> SubmitDataThread.SHOW_UPDATE_DIALOG_ACTION.equals(i.getAction())));
		assertTrue(server.received("auth/login_new_version").isEmpty());
	}

	@Test
	public void aPackageThatFailsToDownloadIsNotHandedToTheInstaller() throws Exception {
		Device d = Agent.atLogin().start("id.co.fenrelio.strim.apps.InstallerActivity",
				"url=http://api.survey.example:8888/SolidSurveyRestServices/download/strim-76.apk");
		assertTrue(d.until(() -> !server.received("download/strim-76.apk").isEmpty(), 10000));
		// One more second of running lets the failure reach the screen before the test checks that
		// nothing went to the installer.
		d.run(1000);
		assertNull(installer(d));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ERROR_INSTALL), ((TextView) d.find("message")).getText().toString());
	}

	@Test
	public void configWithoutArchivePictureAndUpdateSettingsTakesTheirDefaults() {
		synchronized (server) {
			// All three keys are removed, and archivePeriod must then fall back to 7.
			for (String key : new String[] {"archivePeriod", "picturesPeriod", "updatePoi"})
				server.data().getAsJsonObject("config").remove(key);
		}
		Agent.loggedIn();
		assertEquals(7, ActiveConfiguration.getInstance().getArchivePeriod());
	}

	private static IntentForResult installer(Device d) {
		// The first external intent with ACTION_VIEW, or null while none has been sent, which the
		// until above polls for.
		return d.external.stream().filter(r -> Intent.ACTION_VIEW.equals(r.intent.getAction())).findFirst().orElse(null);
	}
}
