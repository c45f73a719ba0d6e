package id.co.fenrelio.strim.model.apps;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Merupakan data track log
 * yang diekstend dari class Geoposition.
 * 
 */
public class TrackLog extends Geoposition
{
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
	
	// Mengembalikan waktu saat ini (bukan logtime), untuk kedua nilai toGMT.
	public String getLogtimeString(boolean toGMT) {
		String dateString;
		DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    if (toGMT) {
	    	
			Calendar calendar = Calendar.getInstance();
			Date curDate = new Date();
			
			curDate = new Date(curDate.getTime());

			calendar.setTimeInMillis(logtime);
			dateString = f.format(curDate);
		} else {
			Calendar calendar = Calendar.getInstance();
			Date curDate = new Date();
			curDate = new Date(curDate.getTime());
			calendar.setTimeInMillis(logtime);

			dateString = f.format(curDate);
		}
				
		return dateString;
	}
}
