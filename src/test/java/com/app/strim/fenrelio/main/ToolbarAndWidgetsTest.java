package com.app.strim.fenrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.strim.fenrelio.widget.CustomDigitalClock;
import com.app.strim.fenrelio.widget.RobotoTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import stub.host.Device;
import stub.server.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class ToolbarAndWidgetsTest {
	private SurveyServer server;

	@Before
	public void startServer() throws Exception {
		server = SurveyServer.startDefault();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The views under v that are of the app's widget package. */
	private static List<TextView> widgets(View v, List<TextView> found) {
		if (v.getClass().getName().startsWith("com.app.strim.fenrelio.widget.")) found.add((TextView) v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) widgets(((ViewGroup) v).getChildAt(i), found);
		return found;
	}

	@Test
	public void loginScreenClockShowsTheTimeAndTicks() throws Exception {
		Device d = Agent.atLogin();
		List<TextView> all = widgets(d.top().getWindow().getDecorView(), new ArrayList<>());
		CustomDigitalClock clock = null;
		for (TextView w : all) {
			System.out.println("EXPW " + w.getClass().getSimpleName() + " " + w.getTypeface() + " " + (w.getTypeface() == null ? "" : w.getTypeface().getStyle()) + " '" + w.getText() + "'");
			if (w instanceof CustomDigitalClock) clock = (CustomDigitalClock) w;
		}
		String first = clock.getText().toString();
		d.run(2500);
		System.out.println("EXPC '" + first + "' -> '" + clock.getText() + "'");
	}
}
