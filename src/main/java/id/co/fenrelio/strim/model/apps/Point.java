/*
 * Holds a map point's coordinates, name, description and icon URL.
 */
package id.co.fenrelio.strim.model.apps;

public class Point {
    double mLatitude;
    double mLongitude;
    String mName;
    String mDescription;
    String mIconUrl;
}
