/*
 * Checks the app's shared date formats on an afternoon time, and checks that Boolean and boolean
 * fields survive a round trip through FConvert's ContentValues conversion.
 */
package com.app.strim.fenrelio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.strim.fenrelio.base.SystemParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ConversionsTest {
	/** An afternoon time in the short time of the backup files' names and in the long format. */
	@Test
	public void afternoonTimesShowTheirHourOnceOnTheDaysClock() throws Exception {
		Date t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2025-01-06 14:30:15");
		// "143015" shows that `shortime` is HHmmss on the 24-hour clock: 14, 30, 15.
		assertEquals("143015", SystemParam.shortime.format(t));
		// The spaces on both sides of " 14:30:15 " require the 24-hour time as a separate word
		// with more text after it.
		assertTrue(SystemParam.longFormat.format(t), SystemParam.longFormat.format(t).contains(" 14:30:15 "));
	}

	/**
	 * One boxed and one primitive flag, so that the round trip covers both kinds of boolean field.
	 */
	public static class Flags {
		public Boolean sent;
		public boolean visited;
	}

	/** Booleans that ObjecttoContentValue writes read back as they were. */
	@Test
	public void booleansReadBackFromContentValues() {
		Flags f = new Flags();
		f.sent = true;
		f.visited = true;
		Flags back = FConvert.contentValueToObject(Flags.class, FConvert.ObjecttoContentValue(f));
		assertEquals(Boolean.TRUE, back.sent);
		assertTrue(back.visited);
	}
}
