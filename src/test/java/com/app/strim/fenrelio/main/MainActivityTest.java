/*
 * Robolectric tests of the main activity's navigation. A logged-in device starts on the task
 * fragment, and the drawer lists twelve screens with counts. Picking a drawer entry swaps the
 * fragment in the content frame or starts another activity. Back pops the fragment stack before it
 * finishes the activity. Other tests in this package reuse the static helpers shown and drawer.
 */
package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.Device;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Agent {
	/**
	 * Returns the fragment that the top activity holds in its content frame. Callers test it with
	 * instanceof, so a null result fails those checks.
	 */
	static Object shown(Device d) {
		return d.top().getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Swipes the drawer open from the left edge, as a person would. */
	static Device drawer(Device d) {
		return d.swipe("drawer_layout", 1, 300, 600, 300).run(500);
	}

	@Test
	public void drawerListsTheScreensWithCountsAndOpensThem() {
		Device d = Agent.loggedIn();
		assertTrue(shown(d) instanceof TaskFragment);
		ListView list = (ListView) drawer(d).find("left_drawer");
		assertEquals(12, list.getCount());
		assertEquals("Rute (3)", list.getItemAtPosition(0));
		assertEquals("Kirim Backup Foto", list.getItemAtPosition(11));
		// Picking entry 5 shows Berita and also closes the drawer, as the isDrawerOpen check below
		// confirms.
		d.pick("left_drawer", 5).run(1000);
		assertTrue(shown(d) instanceof BeritaFragment);
		assertEquals("Berita", d.top().getTitle());
		assertFalse(((DrawerLayout) d.find("drawer_layout")).isDrawerOpen(list));
		// Entry 10 starts an activity instead of swapping a fragment, so the check is made on the
		// top activity.
		drawer(d).pick("left_drawer", 10);
		assertTrue(d.top() instanceof BackupSenderActivity);
	}

	@Test
	public void backReturnsToThePreviousFragmentThenLeaves() {
		Device d = Agent.loggedIn();
		d.pick("tasklist", 0);
		assertTrue(shown(d) instanceof SurveyListFragment);
		d.back();
		assertTrue(shown(d) instanceof TaskFragment);
		assertEquals("Rute", d.top().getTitle());
		MainActivity main = (MainActivity) d.top();
		d.back();
		assertTrue(main.isFinishing());
	}
}
