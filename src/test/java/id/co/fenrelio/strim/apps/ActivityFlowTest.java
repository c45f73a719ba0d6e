/*
 * End-to-end flows through the route, survey list, survey, route search and news screens after a
 * login, all driven through Device. List contents are checked against `dump()` text, where a row
 * appears as "row N:" followed by each visible text of that row in quotes. Results are checked
 * through the top activity, toasts, the external requests the app makes (map links), and the
 * requests the test server received. Some tests change the server's data under its lock before or
 * during a flow.
 */
package id.co.fenrelio.strim.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.strim.fenrelio.main.Agent;
import com.app.strim.fenrelio.main.MainActivity;
import com.app.strim.fenrelio.main.R;
import com.app.strim.fenrelio.main.SurveyFragmentTest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.host.Device;

@RunWith(RobolectricTestRunner.class)
public class ActivityFlowTest extends Agent {
	private static String lastRequest(Device d) {
		// The data URI of the newest request made to another app. This throws
		// IndexOutOfBoundsException if no such request has been made.
		return d.external.get(d.external.size() - 1).intent.getDataString();
	}

	@Test
	public void routeActivityOpensTheSurveysOfAPoiAndSurveyActivitySendsOne() throws Exception {
		Device d = Agent.loggedIn().start("id.co.fenrelio.strim.apps.RouteActivity");
		// The trailing ", " inside the address is part of the expected row text, so the check
		// depends on it.
		assertTrue(d.dump().contains("row 2: \"Harapan Kiosk\" \"Jl. Gajah Mada 20, Gambir, Central Jakarta, \""));
		d.pick("contentListLayout", 0);
		assertTrue(d.top() instanceof SurveyListActivity);
		assertEquals("Sinar Jaya Store", ((TextView) d.find("textSubtitle")).getText().toString());
		// The forms of the POI's type, without the ticket forms, and the POI's location.
		assertTrue(d.dump().contains("row 0: \"Outlet Visit\"\n          row 1: \"POI Update\"\n          row 2: \"POI Location\"\n"));
		// Row 2 is "POI Location". It opens a map request whose saddr and daddr are the start and
		// destination coordinate pairs.
		d.pick("contentListLayout", 2);
		assertEquals("http://maps.google.com/maps?&saddr=-6.2,106.8166&daddr=-6.2003,106.8168", lastRequest(d));
		d.back().pick("contentListLayout", 1);
		assertTrue(d.until(() -> d.top() instanceof SurveyActivity, 10000));
		// `type` treats its first argument as the target, so this finds the view showing "Jl.
		// Sudirman 1" (or the field after a label with that text) and replaces its text with "Jl.
		// Sudirman 2".
		d.type("Jl. Sudirman 1", "Jl. Sudirman 2").click("btnSubmit");
		assertTrue(d.until(() -> server.received("survey/saveNew").size() == 1, 10000));
		// The new form is sent as JSON in the "json" parameter, and the street answer must carry
		// the typed value.
		assertTrue(server.received("survey/saveNew").get(0).params().get("json").contains("\"ans_street\":\"Jl. Sudirman 2\""));
	}

	@Test
	public void theOutletVisitOfAPoiTheAgentStandsAtOpens() throws Exception {
		Device d = Agent.loggedIn().start("id.co.fenrelio.strim.apps.RouteActivity").pick("contentListLayout", 0);
		d.pick("contentListLayout", 0);
		assertTrue(d.until(() -> d.top() instanceof SurveyActivity, 10000));
		// Finds the view whose text is "Ambil Foto", clicks it, then answers the camera request it
		// raised with the test photo file.
		d.click("Ambil Foto").answer(SurveyFragmentTest.photo());
		SurveyFragmentTest.viewPhoto(d);
	}

	@Test
	public void routeActivityOpenedWithoutRoutesListsThemAfterARefresh() throws Exception {
		JsonElement routes;
		synchronized (server) {
			routes = server.data().remove("routes");
		}
		Device d = Agent.loggedIn().start("id.co.fenrelio.strim.apps.RouteActivity");
		// `find` throws when nothing matches, so finding the empty-route label already proves it
		// is shown.
		assertNotNull(d.find(app.getString(R.string.empty_route_label)));
		synchronized (server) {
			server.data().add("routes", routes);
		}
		d.click("btnReload").run(2000);
		assertEquals(View.GONE, d.top().findViewById(R.id.textEmptyList).getVisibility());
		d.pick("contentListLayout", 0);
		assertTrue(d.top() instanceof SurveyListActivity);
	}

	@Test
	public void backAndHomeButtonsOfTheSurveyScreens() throws Exception {
		Device d = Agent.loggedIn().start("id.co.fenrelio.strim.apps.RouteActivity").pick("contentListLayout", 0);
		d.click("imgButtonBack");
		assertTrue(d.top() instanceof RouteActivity);
		d.pick("contentListLayout", 0).pick("contentListLayout", 1);
		assertTrue(d.until(() -> d.top() instanceof SurveyActivity, 10000));
		String question = RuntimeEnvironment.getApplication().getString(R.string.confirm_discard_survey_changes);
		d.click("imgButtonHome");
		assertEquals(question, ((TextView) d.find("message")).getText().toString());
		// Dismissing the dialog must keep the survey open. Pressing back must then ask the same
		// question again.
		d.button("negative").click("imgButtonBack");
		assertEquals(question, ((TextView) d.find("message")).getText().toString());
		assertTrue(d.top() instanceof SurveyActivity);
		d.button("positive");
		// Only the positive button leaves the survey screen.
		assertFalse(d.top() instanceof SurveyActivity);
	}

	@Test
	public void homeButtonsOfTheRouteAndNewsScreensLeadToTheMainScreen() throws Exception {
		Device d = Agent.loggedIn();
		// Each screen is started on top of the previous stack, and its home button must bring
		// MainActivity to the top.
		for (String screen : new String[] {"RouteActivity", "SearchRouteActivity", "NewsListActivity"}) {
			d.start("id.co.fenrelio.strim.apps." + screen).click("imgButtonHome");
			assertTrue(screen, d.top() instanceof MainActivity);
		}
	}

	@Test
	public void surveyListActivityWithoutAPoiRefusesItsMapAndFormsAndKeepsTheSurveys() throws Exception {
		// Started with no extras, so no POI is attached to the list.
		Device d = Agent.loggedIn().start("id.co.fenrelio.strim.apps.SurveyListActivity");
		// The last row is the list's own location entry, which is refused without a location.
		d.pick("contentListLayout", ((ListView) d.find("contentListLayout")).getCount() - 1);
		assertEquals(app.getString(R.string.error_no_user_location), ShadowToast.getTextOfLatestToast());
		d.pick("contentListLayout", 0).run(2000);
		assertEquals(app.getString(R.string.error_loading_survey), ShadowToast.getTextOfLatestToast());
		assertTrue(d.top() instanceof SurveyListActivity);
		// The list's own location entry did not join the stored surveys.
		d.click("imgButtonBack").pick("contentListLayout", 0);
		// Three surveys are still stored, so the location entry was never added to them.
		assertEquals(3, ((ListView) d.find("contentListLayout")).getCount());
	}

	@Test
	public void newsLoadedWhileNewsListActivityIsOpenIsListed() throws Exception {
		JsonElement news;
		synchronized (server) {
			news = server.data().remove("news");
			server.data().add("news", new JsonArray());
		}
		Device d = Agent.loggedIn().start("id.co.fenrelio.strim.apps.NewsListActivity");
		assertNotNull(d.find(app.getString(R.string.empty_news_label)));
		synchronized (server) {
			server.data().add("news", news);
		}
		// Starts a news refresh through the SubmitDataThread instance obtained for the top
		// activity, while the list screen stays open.
		SubmitDataThread.getInstance(d.top()).refreshNewsData();
		assertTrue(d.until(() -> d.top().findViewById(R.id.contentListLayout).getVisibility() == View.VISIBLE, 10000));
		assertEquals(2, ((ListView) d.find("contentListLayout")).getCount());
	}

	@Test
	public void aPoiFoundBySearchRouteActivityIsRefusedOutsideItsGeofence() throws Exception {
		Device d = Agent.loggedIn().start("id.co.fenrelio.strim.apps.SearchRouteActivity");
		// The search is started by clicking the view whose id is `btnLogin`.
		d.type("txtSearch", "Harapan").click("btnLogin").run(2000);
		assertTrue(d.dump().contains("row 0: \"Harapan Kiosk\" \"Jl. Gajah Mada 20, Gambir, Central Jakarta, \""));
		d.pick("contentListLayout", 0).button("positive");
		assertEquals("Harapan Kiosk", ((TextView) d.find("textSubtitle")).getText().toString());
		// The POI's first form is refused because the device is outside its geofence, and the
		// screen stays on the survey list.
		d.pick("contentListLayout", 0).run(2000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_geofencing_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(d.top() instanceof SurveyListActivity);
		d.pick("contentListLayout", 2);
		// The daddr here is the searched POI's coordinates, unlike the map request in the first
		// route test.
		assertEquals("http://maps.google.com/maps?&saddr=-6.2,106.8166&daddr=-6.175,106.827", lastRequest(d));
	}
}
