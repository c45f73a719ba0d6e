/*
 * A row of the unsent queues, built through one of three constructors of growing width. id, name
 * and request have no setters and are fixed at construction; extraInfo, survey and time can be set
 * afterwards.
 */
package id.co.fenrelio.strim.model.apps;

/**
 * untuk unsent_reports dan unsent_trackings.
 * Untuk tracking, name adalah pemilik (owner) dan request adalah URL yang dikirim.
 */
public class UnsentReportItem
{
	private long id;
	private String name;
	private String extraInfo;
	private String request;
	private String survey;
	/**
	 * time is a boxed Long and may be null, unlike id, which is a primitive and defaults to 0.
	 */
	private Long time;
	
	/**
	 * No id is given, so id stays 0, and extraInfo, survey and time stay null.
	 */
	public UnsentReportItem(String name, String request) {
		this.name = name;
		this.request = request;
	}
	
	public UnsentReportItem(long id, String name, String request) {
		this.id = id;
		this.name = name;
		this.request = request;
	}
	
	public UnsentReportItem(long id, String name, String extraInfo, String request, String survey, Long time) {
		this.id = id;
		this.name = name;
		this.extraInfo = extraInfo;
		this.request = request;
		this.survey = survey;
		this.time = time;
	}
	
	//getters dan setters
	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getRequest() {
		return request;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public String getSurvey() {
		return survey;
	}
	public void setSurvey(String survey) {
		this.survey = survey;
	}
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}
}
