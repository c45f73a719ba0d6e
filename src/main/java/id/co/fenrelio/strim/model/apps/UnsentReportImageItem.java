/*
 * Holds one image file record for a report that has not yet been sent, with its name, file path,
 * status code and extra and survey text. Name and file location are set only in the constructor,
 * while status, extra and survey can change later.
 */
package id.co.fenrelio.strim.model.apps;

/**
 * untuk unsent_report_image
 *
 */
public class UnsentReportImageItem
{
	private String name;
	private String fileLocation;
	/**
	 * Plain int status code whose values are not defined here, so callers must agree on them.
	 */
	private int status;
	private String extra;
	private String survey;
	
	public UnsentReportImageItem(String name, String fileLocation, int status, String extra, String survey) {
		this.name = name;
		this.fileLocation = fileLocation;
		this.status = status;
		this.extra = extra;
		this.survey = survey;
	}

	
	//getters dan setters
	public String getName() {
    	return name;
    }
	public String getFileLocation() {
    	return fileLocation;
    }
	public int getStatus() {
    	return status;
    }
	public void setStatus(int status) {
    	this.status = status;
    }
	public String getExtra() {
    	return extra;
    }
	public void setExtra(String extra) {
    	this.extra = extra;
    }
	public String getSurvey() {
    	return survey;
    }
	public void setSurvey(String survey) {
    	this.survey = survey;
    }
	
	
}
