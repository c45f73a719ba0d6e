/*
 * Checked exception for a web service call made while the user is not logged in or the session has
 * ended.
 */
package id.co.fenrelio.strim.net.apps;

/**
 * Dipakai jika pada saat web service melakukan koneksi, 
 * user belum melakukan login atau session login sudah expired.
 *
 */
public class NotAuthenticatedException extends Exception
{
	private static final long serialVersionUID = 10230494L;

	@Override
	public String toString() {
		// No constructor passes a message, so getMessage gives null and only toString carries this
		// text.
		return "Not authenticated or session expired";
	}
	
}
