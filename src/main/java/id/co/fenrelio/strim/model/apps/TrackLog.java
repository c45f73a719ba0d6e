/*
 * Holds a geographic point together with the time it was logged, and formats that time as text
 * either in GMT or in the device's default time zone.
 */
package id.co.fenrelio.strim.model.apps;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Merupakan data track log
 * yang diekstend dari class Geoposition.
 * 
 */
public class TrackLog extends Geoposition
{
	/**
	 * Epoch time in milliseconds, as passed to Calendar.setTimeInMillis.
	 */
	private long logtime;
	
	public TrackLog(double latitude, double longitude, long logtime) {
	    super(latitude, longitude);
	    this.logtime = logtime;
    }

	public long getLogtime() {
    	return logtime;
    }

	public void setLogtime(long logtime) {
    	this.logtime = logtime;
    }
	
	// Mengembalikan logtime, dalam GMT bila toGMT, selain itu dalam zona waktu perangkat.
	public String getLogtimeString(boolean toGMT) {
		String dateString;
		// Minute precision only, so two log times within the same minute give the same text.
		DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    if (toGMT) {
	    	
			// In the GMT branch the formatter takes the GMT zone, so 0 gives "1970-01-01 00:00";
			// the other branch keeps the formatter's default device zone.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			f.setTimeZone(calendar.getTimeZone());

			calendar.setTimeInMillis(logtime);
			dateString = f.format(calendar.getTime());
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(logtime);

			dateString = f.format(calendar.getTime());
		}
				
		return dateString;
	}
}
