/*
 * A news entry that is filled once by its constructor and has no setters. getPrintableTimestamp
 * shortens the stored seconds-precision text to minute precision by going through DateUtil.
 */
package id.co.fenrelio.strim.model.apps;

import id.co.fenrelio.strim.util.apps.DateUtil;

/**
 * Data berita. timestamp disimpan apa adanya dari server (creation_date).
 */
public class NewsItem
{
	private long id;
	private String timestamp;
	private String source;
	private String content;
	
	public NewsItem(long id, String timestamp, String source, String content) {
		this.id = id;
		this.timestamp = timestamp;
		this.source = source;
		this.content = content;
	}
	
	/**
	 * Me-return timestamp dalam format tampilan yang sama dengan waktu laporan.
	 * Jika timestamp tidak bisa dibaca, timestamp asli yang dikembalikan.
	 */
	public String getPrintableTimestamp() {
		// Parses with yyyy-MM-dd HH:mm:ss and formats without seconds, so 2025-01-07 09:00:00
		// becomes 2025-01-07 09:00. A null timestamp, or one that does not parse, ends in the
		// catch below.
		try {
			return DateUtil.toDateTimeString(DateUtil.parsePrintableDateTimeString(timestamp), false);
		} catch (Exception e) {
			return timestamp;
		}
	}
	
	//getters
	public long getId() {
		return id;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public String getSource() {
		return source;
	}
	public String getContent() {
		return content;
	}
}
