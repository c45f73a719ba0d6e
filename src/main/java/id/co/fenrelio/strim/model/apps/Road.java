/*
 * Holds a route as coordinate rows plus points; both arrays start empty rather than null.
 */
package id.co.fenrelio.strim.model.apps;

/**
 * Road object, containing locations.
 */

public class Road {
    public double[][] mRoute = new double[0][];

    public Point[] mPoints = new Point[0];

    public int mColor;
    public int mWidth;
    public String mName;
    public String mDescription;
}
