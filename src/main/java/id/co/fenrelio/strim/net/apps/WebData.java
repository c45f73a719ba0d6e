/*
 * Pairs a reply body stream with its HttpResponse, so callers can read the HTTP status code and
 * declared content length. Both getters return -1 when the needed part is missing.
 */
package id.co.fenrelio.strim.net.apps;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/**
 * Data balikan dari web service yang terdiri dari
 * InputStream data, dan HttpResponse.
 * Informasi yang tersimpan dalam HttpResponse dapat berupa
 * kode http, header text http, dst.
 *
 */
public class WebData
{
	public InputStream is;
	public HttpResponse response;
	
	public WebData(InputStream is, HttpResponse response) {
	    super();
	    this.is = is;
	    this.response = response;
    }
	
	/**
	 * Returns -1 when either the response or its status line is null.
	 */
	public int getResponseCode(){
		if(response != null){
			StatusLine status = response.getStatusLine();
			if ( status != null ){
				return status.getStatusCode();
			}
		}
		return -1;
	}
	
	/**
	 * Returns -1 when there is no response or no Content-Length header; a header value that is not
	 * a number makes Long.parseLong throw NumberFormatException.
	 */
	public long getContentSize() {
		if( response != null ) {
			Header firstHeader = response.getFirstHeader("Content-Length");
			if ( firstHeader != null ) {
				return Long.parseLong(firstHeader.getValue());
			}
		}
		return -1;
	}
	
}
