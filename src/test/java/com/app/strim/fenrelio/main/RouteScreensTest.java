/*
 * Tests of the route list and the screens it leads to. A POI's surveys open only inside that POI's
 * geofence; outside it, a toast refuses and the map link gives directions. Rotating during a
 * refresh still ends the refresh, and with GPS off the list warns and points to the location
 * settings. A missing stored configuration does not block the form, and a search passes the found
 * POI's coordinates on to its survey. titled polls the title for up to 10 seconds because the
 * screens load in the background.
 */
package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import id.co.fenrelio.strim.data.apps.StorageDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import id.co.fenrelio.strim.model.apps.PoIItem;

import stub.host.Device;

@RunWith(RobolectricTestRunner.class)
public class RouteScreensTest extends Agent {
	private static boolean titled(Device d, String title) {
		return d.until(() -> title.contentEquals(((TextView) d.find("textTitle")).getText()), 10000);
	}

	@Test
	public void routesListTheirPoisAndAPoiInsideItsGeofenceOpensTheSurvey() {
		Device d = Agent.loggedIn();
		// The dump is passed as the failure message, so a mismatch prints the whole screen.
		assertTrue(d.dump(), d.dump().contains("row 0: \"Sinar Jaya Store\" \"Jl. Sudirman 1, Setiabudi, South Jakarta, \" \"2025-01-06\""));
		// A row reused for a POI without a route date shows none.
		ListView list = (ListView) d.find("tasklist");
		((PoIItem) list.getItemAtPosition(2)).setRouteDate(null);
		// Passing row 0's view as the recycled view makes the adapter reuse it, so the route date
		// must be cleared and not left over from row 0.
		View row = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
		assertEquals("", ((TextView) row.findViewById(R.id.routeDate)).getText().toString());
		d.pick("tasklist", 0);
		assertTrue(d.dump().contains("row 0: \"Outlet Visit\""));
		d.pick("listview", 0);
		assertTrue(titled(d, "Outlet Visit"));
		assertEquals("Sinar Jaya Store", ((TextView) d.find("textSubtitle")).getText().toString());
	}

	@Test
	public void aPoiOutsideItsGeofenceIsRefusedAndItsMapLinkShowsTheWay() {
		// This location lies outside the first POI's geofence, so opening its survey is refused.
		Device d = Agent.loggedIn().location(-6.30, 106.90);
		d.pick("tasklist", 0).pick("listview", 0).run(3000);
		assertEquals(app.getString(R.string.error_geofencing_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(titled(d, app.getString(R.string.title_survey)));
		d.pick("listview", 2);
		Intent map = d.external.get(d.external.size() - 1).intent;
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map intent starts at the device's location, written as -6.3,106.9, and ends at the
		// POI's coordinates.
		assertEquals("http://maps.google.com/maps?&saddr=-6.3,106.9&daddr=-6.2003,106.8168", map.getDataString());
	}

	@Test
	public void turningThePhoneWhileTheRoutesRefreshEndsTheRefresh() {
		Device d = Agent.loggedIn();
		synchronized (server) { // the server answers once the phone has turned
			d.menu("action_refresh").rotate();
		}
		d.run(3000);
		// The finished-refresh toast appears even though the answer came only after the rotation
		// recreated the activity.
		assertEquals("Refresh route selesai", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withGpsOffTheListWarnsAndWithoutAFixTheSurveyWaits() {
		Device d = Agent.loggedIn();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With both providers' last known locations cleared there is no fix, so the survey waits
		// and says so in a toast instead of opening.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		d.pick("tasklist", 0);
		assertEquals(app.getString(R.string.error_gps_disabled), shadowOf((AlertDialog) d.dialog()).getMessage().toString());
		d.button("positive");
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, d.external.get(d.external.size() - 1).intent.getAction());
		d.pick("listview", 0).run(2000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Anda baru merubah ke System GPS"));
	}

	@Test
	public void withoutAStoredConfigurationTheSurveyOpens() {
		Device d = Agent.loggedIn();
		// The configuration is deleted after login, which checks that the form opens from the
		// route without it.
		StorageDB.getInstance(app).deleteAllConfig();
		d.pick("tasklist", 0).pick("listview", 0);
		assertTrue(titled(d, "Outlet Visit"));
	}

	@Test
	public void searchFindsAPoiAndOpensItsSurveys() {
		Device d = MainActivityTest.drawer(Agent.loggedIn()).pick("left_drawer", 1);
		assertTrue(d.until(() -> d.dump().contains("row 3: \"Bintang Depot\""), 10000));
		// STRIM loads the POIs from the server again
		d.type("txtSearch", "STRIM").click("btnLogin").run(2000);
		// btnLogin is the id of the search button on this screen.
		d.type("txtSearch", "Maju").click("btnLogin");
		assertTrue(d.dump().contains("row 0: \"Maju Mart\" \"Jl. Thamrin 9, Menteng, Central Jakarta, \"\n"));
		assertEquals(1, ((ListView) d.find("contentListLayout")).getCount());
		d.pick("contentListLayout", 0).button("positive");
		assertTrue(titled(d, app.getString(R.string.title_survey)));
		d.pick("listview", 1);
		assertTrue(titled(d, "POI Update"));
		// The survey receives the searched POI's coordinates in its POI bundle, compared to within
		// 1e-9.
		Bundle poi = ((Fragment) MainActivityTest.shown(d)).getArguments().getBundle("id.co.fenrelio.strim.POI_BUNDLE");
		assertEquals(-6.21, poi.getDouble("LATITUDE"), 1e-9);
		assertEquals(106.82, poi.getDouble("LONGITUDE"), 1e-9);
	}
}
