package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.strim.fenrelio.Apps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;
import stub.server.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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
	public void loginWithEmptyUserNameShowsItsError() {
		Device d = Agent.atLogin();
		assertTrue(RuntimeEnvironment.getApplication() instanceof Apps);
		assertTrue(d.top() instanceof LoginActivity);
		d.type("editPassword", "secret1").click("btnLogin");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_username_password_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginOpensTheMainScreen() {
		Agent.loggedIn();
	}
}
