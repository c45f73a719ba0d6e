/*
 * Mutable pair of coordinates with plain getters and setters; the protected fields are open to
 * subclasses and the package.
 */
package id.co.fenrelio.strim.model.apps;

/**
 * Posisi geografis (latitude, longitude).
 * 360 pada salah satunya menandakan posisi yang belum diketahui.
 */
public class Geoposition
{
	/**
	 * No range checks are made: any double, including the 360 marker, is stored as given.
	 */
	protected double latitude;
	protected double longitude;
	
	public Geoposition(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	//getters dan setters
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
