package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.app.strim.fenrelio.Apps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void loginWithEmptyUserNameShowsItsError() {
		Device d = new Device().grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
				.location(-6.2000, 106.8166).launch();
		assertTrue(RuntimeEnvironment.getApplication() instanceof Apps);
		assertTrue(d.top() instanceof LoginActivity);
		d.type("editPassword", "secret1").click("btnLogin");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_username_password_empty), ShadowToast.getTextOfLatestToast());
	}
}
