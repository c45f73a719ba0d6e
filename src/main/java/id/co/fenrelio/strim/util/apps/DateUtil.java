/*
 * Static date helpers that build a new SimpleDateFormat on every call, because that class is not
 * thread-safe. Locale.US keeps the digits ASCII whatever the device's language, and the device's
 * default time zone applies to every format and parse.
 */
package id.co.fenrelio.strim.util.apps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String DATE_TIME_SECONDS_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The day as yyyy-MM-dd, the form kept as the last route download date.
	 */
	public static String toDateString(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss with seconds (values sent to the server), yyyy-MM-dd HH:mm without.
	 */
	public static String toDateTimeString(Date date, boolean withSeconds) {
		return new SimpleDateFormat(withSeconds ? DATE_TIME_SECONDS_FORMAT : DATE_TIME_FORMAT, Locale.US).format(date);
	}

	/**
	 * Epoch milliseconds, the form the report and image time columns hold.
	 */
	public static Long toDateTimeLong(Date date) {
		// Works in epoch milliseconds, so it is unaffected by time zone. A null date throws
		// NullPointerException.
		return date.getTime();
	}

	/**
	 * Parses a yyyy-MM-dd HH:mm:ss timestamp such as a news creation_date.
	 */
	public static Date parsePrintableDateTimeString(String value) throws ParseException {
		// Throws ParseException when the start of the text does not match the pattern. NewsItem
		// catches that exception and falls back to the raw text.
		return new SimpleDateFormat(DATE_TIME_SECONDS_FORMAT, Locale.US).parse(value);
	}
}
