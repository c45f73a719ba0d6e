/*
 * Checks the news screen against the server's news data. Drawer entry 5 opens the list, refresh
 * replaces it with what the server holds at that moment, an empty answer hides the list and shows
 * the empty label, and a stopped server leaves the stored items in place. The last test opens
 * NewsListActivity directly by name.
 */
package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import id.co.fenrelio.strim.model.apps.NewsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Device;

@RunWith(RobolectricTestRunner.class)
public class BeritaFragmentTest extends Agent {
	private static String content(ListView list, int row) {
		return ((NewsItem) list.getItemAtPosition(row)).getContent();
	}

	@Test
	public void beritaListsTheNewsAndRefreshFollowsTheServer() {
		Device d = MainActivityTest.drawer(Agent.loggedIn()).pick("left_drawer", 5).run(1000);
		ListView list = (ListView) d.find("listview");
		assertEquals(2, list.getCount());
		// The data is changed while holding the server's lock, so a request never sees a
		// half-changed news list.
		synchronized (server) {
			JsonArray news = server.data().getAsJsonArray("news");
			JsonObject item = new JsonObject();
			item.addProperty("news_id", 3);
			item.addProperty("creation_date", "2025-01-07 09:00:00");
			item.addProperty("description", "Stock count on Friday.");
			// Removing the first item and adding a new one keeps the count at 2, so only the
			// content and order below can show that the refresh took effect.
			news.remove(0);
			news.add(item);
		}
		d.menu("action_refresh");
		// A progress dialog must appear for the refresh and be gone within 10 seconds.
		assertNotNull(d.dialog());
		assertTrue(d.until(() -> d.dialog() == null, 10000));
		list = (ListView) d.find("listview");
		assertEquals(2, list.getCount());
		assertEquals("Stock count on Friday.", content(list, 0));
		assertEquals("Please send unsent reports before 5 pm.", content(list, 1));
		synchronized (server) {
			// add replaces the existing news array with an empty one.
			server.data().add("news", new JsonArray());
		}
		d.menu("action_refresh").until(() -> d.dialog() == null, 10000);
		assertEquals(View.GONE, d.top().findViewById(R.id.listview).getVisibility());
		assertNotNull(d.find(d.top().getString(R.string.empty_news_label)));
	}

	@Test
	public void refreshWithoutServerKeepsTheStoredNews() {
		Device d = MainActivityTest.drawer(Agent.loggedIn()).pick("left_drawer", 5).run(1000);
		// With the server stopped the refresh fails, yet its dialog still closes and the 2 stored
		// items remain.
		server.stop();
		assertTrue(d.menu("action_refresh").until(() -> d.dialog() == null, 10000));
		assertEquals(2, ((ListView) d.find("listview")).getCount());
	}

	@Test
	public void newsListActivityListsTheNewsAndGoesBackToTheMainScreen() throws Exception {
		// back leaves the main screen first, and the news activity is then started by its class
		// name.
		Device d = Agent.loggedIn().back().start("id.co.fenrelio.strim.apps.NewsListActivity");
		assertEquals(2, ((ListView) d.find("contentListLayout")).getCount());
		d.back();
		assertTrue(d.top() instanceof MainActivity);
	}
}
