/*
 * Tests of the app's custom widgets and the toolbar template under Robolectric, each test driving
 * its own Device. On the login screen, every view from the app's widget package must use a
 * non-default typeface, and the clock must show today's date and change as time passes. The clock
 * must drop its Settings.System content observer when detached, register again when reattached,
 * and keep ticking normally. Time-server initialisation must return even when the test server's
 * socket is closed. `TemplateToolbarActivity` must set up its action bar, title, Indonesian locale
 * and loading overlay. The `widgets` helper walks the decor view tree and collects the app's own
 * widgets for the first two tests.
 */
package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.strim.fenrelio.util.FTimeProvider;
import com.app.strim.fenrelio.widget.CustomDigitalClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stub.host.Device;
import stub.server.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class ToolbarAndWidgetsTest extends Agent {
	/** The views under v that are of the app's widget package. */
	private static List<TextView> widgets(View v, List<TextView> found) {
		// Views are matched by the package prefix of their runtime class, so app widgets that
		// subclass a platform widget are found. Anything found here is cast to TextView; a view
		// from that package that is not a TextView would throw ClassCastException.
		if (v.getClass().getName().startsWith("com.app.strim.fenrelio.widget.")) found.add((TextView) v);
		// Depth-first recursion that shares one list, so matches come out in layout order. Callers
		// pass a fresh empty list and get the same list back.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) widgets(((ViewGroup) v).getChildAt(i), found);
		return found;
	}

	/** The login screen's widgets show in their asset fonts; its clock (NTP unreachable here) shows the phone's time and ticks. */
	@Test
	public void loginScreenWidgetsShowInTheirFontsAndTheClockTicks() {
		Device d = Agent.atLogin();
		CustomDigitalClock clock = null;
		for (TextView w : widgets(d.top().getWindow().getDecorView(), new ArrayList<>())) {
			if (w instanceof CustomDigitalClock) clock = (CustomDigitalClock) w;
			else assertNotEquals(w.getClass().getSimpleName(), Typeface.DEFAULT, w.getTypeface());
		}
		String shown = clock.getText().toString();
		// Only the date prefix is checked, formatted in the default locale and time zone (for
		// example "06-01-2025"), because the time that follows changes from second to second.
		assertTrue(shown, shown.startsWith(new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
		// `run(2500)` spends about 2.5 s of real time and idles the main looper 50 ms per round,
		// so the looper moves on by well over a second. The clock's text, which shows seconds,
		// must therefore differ afterwards.
		d.run(2500);
		assertNotEquals(shown, clock.getText().toString());
	}

	/** The time the clock shows, in ms. */
	private static long shown(CustomDigitalClock clock) throws Exception {
		// Parses text such as "06-01-2025 2:30:15 PM" in the default time zone. Callers only
		// subtract two results, so the zone cancels out. Text that does not fit the pattern throws
		// ParseException and fails the test.
		return new SimpleDateFormat("dd-MM-yyyy h:mm:ss aa", Locale.US).parse(clock.getText().toString()).getTime();
	}

	/** A clock taken off the screen stops observing the settings; put back at once, it ticks one second a second. */
	@Test
	public void clockTakenOffAndPutBackTicksOnce() throws Exception {
		Device d = Agent.atLogin();
		CustomDigitalClock clock = null;
		for (TextView w : widgets(d.top().getWindow().getDecorView(), new ArrayList<>())) if (w instanceof CustomDigitalClock) clock = (CustomDigitalClock) w;
		ViewGroup parent = (ViewGroup) clock.getParent();
		// The clock's slot is remembered so it can be put back in the same place. The observer
		// count on Settings.System.CONTENT_URI is the baseline for the two checks that follow.
		int at = parent.indexOfChild(clock), observers = shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size();
		long before = shown(clock);
		parent.removeView(clock);
		assertEquals(observers - 1, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
		parent.addView(clock, at);
		assertEquals(observers, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
		// Advances the main looper's virtual clock by 10 s and runs everything posted in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The shown time must have moved by exactly 11 s over that 10 s idle. A clock ticking
		// twice per second after reattachment would be far past this.
		assertEquals(11000, shown(clock) - before);
	}

	/** A time server that doesn't answer holds the clock's time request up for a while only. */
	@Test
	public void silentTimeServerHoldsTheClocksRequestUpForAWhileOnly() throws Exception {
		// Reaches the test server's private `ntp` socket by reflection and closes it, so no time
		// server can answer.
		Field ntp = SurveyServer.class.getDeclaredField("ntp");
		ntp.setAccessible(true);
		((DatagramSocket) ntp.get(server)).close();
		// `init` runs on its own thread because it may block while waiting for the server. Daemon
		// status keeps a thread that never returns from holding the JVM open after the tests.
		Thread asking = new Thread(() -> FTimeProvider.init(app));
		asking.setDaemon(true);
		asking.start();
		// Waits at most 20 s. An exception thrown inside `init` also ends the thread, so the test
		// checks only that the call finishes within that time.
		asking.join(20000);
		assertFalse(asking.isAlive());
	}

	@Test
	public void templateToolbarOpensWithItsTitleAndLoadingOverlay() throws Exception {
		// Started on a fresh Device rather than through Agent, so no login comes first.
		TemplateToolbarActivity a = (TemplateToolbarActivity) new Device().start(TemplateToolbarActivity.class.getName()).top();
		assertNotNull(a.getSupportActionBar());
		// The title TextView must sit directly inside the toolbar view, not somewhere else in the
		// layout.
		assertSame(a.toolbar, a.tvTitle.getParent());
		assertNotEquals(Typeface.DEFAULT, a.tvTitle.getTypeface());
		assertEquals("Indonesian", a.getResources().getConfiguration().getLocales().get(0).getDisplayLanguage(Locale.ENGLISH));
		// As the two checks that follow show, a first argument of 1 shows the backdrop with the
		// given message and 0 hides it again. The message is checked as a prefix only, so extra
		// text may follow it.
		a.showLoading(1, "Memuat data");
		assertEquals(View.VISIBLE, a.findViewById(R.id.loadingBackdrop).getVisibility());
		assertTrue(((TextView) a.findViewById(R.id.tvLoading)).getText().toString().startsWith("Memuat data"));
		a.showLoading(0);
		assertEquals(View.GONE, a.findViewById(R.id.loadingBackdrop).getVisibility());
	}
}
