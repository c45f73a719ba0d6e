package id.co.fenrelio.strim.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.app.strim.fenrelio.main.Agent;
import com.app.strim.fenrelio.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;

@RunWith(RobolectricTestRunner.class)
public class ActivityFlowTest extends Agent {
	@Test
	public void routeActivityOpensTheSurveysOfAPoiAndSurveyActivitySendsOne() throws Exception {
		Device d = Agent.loggedIn().start("id.co.fenrelio.strim.apps.RouteActivity");
		assertTrue(d.dump().contains("row 2: \"Harapan Kiosk\" \"Jl. Gajah Mada 20, Gambir, Central Jakarta, \""));
		d.pick("contentListLayout", 0);
		assertTrue(d.top() instanceof SurveyListActivity);
		assertEquals("Sinar Jaya Store", ((TextView) d.find("textSubtitle")).getText().toString());
		d.pick("contentListLayout", 2);
		assertTrue(d.until(() -> d.top() instanceof SurveyActivity, 10000));
		d.type("Jl. Sudirman 1", "Jl. Sudirman 2").click("btnSubmit");
		assertTrue(d.until(() -> server.received("survey/saveNew").size() == 1, 10000));
		assertTrue(server.received("survey/saveNew").get(0).params().get("json").contains("\"ans_street\":\"Jl. Sudirman 2\""));
	}

	@Test
	public void theCleaningTicketOfAPoiTheAgentStandsAtOpens() throws Exception {
		Device d = Agent.loggedIn().start("id.co.fenrelio.strim.apps.RouteActivity").pick("contentListLayout", 0);
		d.pick("contentListLayout", 1);
		assertTrue(d.until(() -> d.top() instanceof SurveyActivity, 10000));
	}

	@Test
	public void backAndHomeButtonsOfTheSurveyScreens() throws Exception {
		Device d = Agent.loggedIn().start("id.co.fenrelio.strim.apps.RouteActivity").pick("contentListLayout", 0);
		d.click("imgButtonBack");
		assertTrue(d.top() instanceof RouteActivity);
		d.pick("contentListLayout", 0).pick("contentListLayout", 2);
		assertTrue(d.until(() -> d.top() instanceof SurveyActivity, 10000));
		d.click("imgButtonHome");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.confirm_discard_survey_changes), ((TextView) d.find("message")).getText().toString());
		d.button("negative").click("imgButtonBack");
		assertFalse(d.top() instanceof SurveyActivity);
	}

	@Test
	public void aPoiFoundBySearchRouteActivityIsRefusedOutsideItsGeofence() throws Exception {
		Device d = Agent.loggedIn().start("id.co.fenrelio.strim.apps.SearchRouteActivity");
		d.type("txtSearch", "Harapan").click("btnLogin").run(2000);
		assertTrue(d.dump().contains("row 0: \"Harapan Kiosk\" \"Jl. Gajah Mada 20, Gambir, Central Jakarta, \""));
		d.pick("contentListLayout", 0).button("positive");
		assertEquals("Harapan Kiosk", ((TextView) d.find("textSubtitle")).getText().toString());
		d.pick("contentListLayout", 0).run(2000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_geofencing_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(d.top() instanceof SurveyListActivity);
	}
}
