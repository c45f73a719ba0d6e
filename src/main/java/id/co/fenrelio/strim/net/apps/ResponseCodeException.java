/*
 * Checked exception that carries the HTTP status code and the server's message text from a reply
 * that was not 200 OK.
 */
package id.co.fenrelio.strim.net.apps;

/**
 * Excepsi dilempar jika server mengembalikan kode selain 200 OK
 * pada saat melakukan koneksi http.
 *
 */
public class ResponseCodeException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public int responseCode;
	public String responseMessage;
	
	public ResponseCodeException(int responseCode, String responseMessage) {
	    super();
	    this.responseCode = responseCode;
	    this.responseMessage = responseMessage;
    }

	/**
	 * Gives back the server's message rather than the superclass message, which no constructor
	 * sets.
	 */
	@Override
	public String getMessage() {
		return responseMessage;
	}

	@Override
	public String toString() {
		// Joins code and message, so 404 with "Not Found" gives "404 : Not Found".
		return responseCode + " : " + responseMessage;
	}

	
	
}
