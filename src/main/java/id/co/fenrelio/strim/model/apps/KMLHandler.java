/*
 * SAX handler that fills a Road as the parser streams a KML document. startElement clears the text
 * buffer and opens Placemark or LineString state, and characters collects text. endElement acts on
 * each finished element through the shared placemark, inLine and flag fields, so elements must
 * arrive in normal nesting order. mRoad is updated as each element closes, so it holds usable
 * partial data at any point, including after an aborted parse.
 */
package id.co.fenrelio.strim.model.apps;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a KML directions document into mRoad. A Placemark with a Point becomes one of
 * mRoad.mPoints; the coordinates of every LineString, in document order, make up mRoad.mRoute as
 * {latitude, longitude} pairs, and the name and description of the Placemark holding them become
 * the road's. The LineStyle color (KML aabbggrr) and width give mColor (ARGB) and mWidth. A
 * malformed number stops the parse with a SAXException; mRoad keeps what was read before it.
 */
public class KMLHandler extends DefaultHandler {
    /**
     * Package-private, so callers in this package read the result directly after parsing.
     */
    Road mRoad = new Road();

    /**
     * The buffer is cleared at every start tag, so at an end tag it holds only the text after the
     * last opening tag, which is the full content of a leaf element.
     */
    private final StringBuilder text = new StringBuilder();
    private final ArrayList<Point> points = new ArrayList<Point>();
    private final ArrayList<double[]> route = new ArrayList<double[]>();
    private Point placemark;
    private boolean inLine, placemarkIsPoint, placemarkIsLine;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The namespace prefix is dropped, so "kml:name" and "name" are handled alike.
        String name = qName.substring(qName.indexOf(':') + 1);
        text.setLength(0);
        if (name.equals("Placemark")) {
            placemark = new Point();
            placemarkIsPoint = placemarkIsLine = false;
        } else if (name.equals("LineString")) {
            inLine = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = qName.substring(qName.indexOf(':') + 1);
        String value = text.toString().trim();
        try {
            if (name.equals("name")) {
                // A name or description outside any Placemark belongs to the road itself; inside
                // one, it belongs to that placemark.
                if (placemark != null) placemark.mName = value;
                else mRoad.mName = value;
            } else if (name.equals("description")) {
                if (placemark != null) placemark.mDescription = value;
                else mRoad.mDescription = value;
            } else if (name.equals("href") && placemark != null) {
                placemark.mIconUrl = value;
            } else if (name.equals("color")) {
                // Parsing as long keeps eight hex digits above 0x7fffffff from overflowing.
                long c = Long.parseLong(value, 16);
                // Alpha and green stay in place while the low and high colour bytes swap. For
                // example, "ff0000ff" (alpha ff, blue 00, green 00, red ff) becomes 0xffff0000,
                // opaque red in ARGB.
                mRoad.mColor = (int) ((c & 0xff000000L) | (c & 0xff) << 16 | (c & 0xff00) | (c >> 16 & 0xff));
            } else if (name.equals("width")) {
                // The width is truncated, so "2.5" gives 2.
                mRoad.mWidth = (int) Double.parseDouble(value);
            } else if (name.equals("coordinates")) {
                // Tuples are separated by whitespace and written "lon,lat[,alt]"; altitude is
                // ignored, and each tuple is stored as latitude first.
                for (String tuple : value.split("\\s+")) {
                    if (tuple.length() == 0) continue;
                    // A tuple without a comma throws an index error, which the catch below turns
                    // into a SAXException.
                    String[] lonLat = tuple.split(",");
                    double[] position = {Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0])};
                    if (inLine) {
                        route.add(position);
                        placemarkIsLine = true;
                    } else if (placemark != null) {
                        // A Point with several tuples keeps only the last one.
                        placemark.mLatitude = position[0];
                        placemark.mLongitude = position[1];
                        placemarkIsPoint = true;
                    }
                }
                // The array is rebuilt after every coordinates element, so mRoute always holds
                // every line point read so far.
                mRoad.mRoute = route.toArray(new double[0][]);
            } else if (name.equals("LineString")) {
                inLine = false;
            } else if (name.equals("Placemark")) {
                // A Placemark holding both a Point and a LineString is added as a point and does
                // not rename the road.
                if (placemarkIsPoint) {
                    points.add(placemark);
                    mRoad.mPoints = points.toArray(new Point[0]);
                } else if (placemarkIsLine) {
                    mRoad.mName = placemark.mName;
                    mRoad.mDescription = placemark.mDescription;
                }
                // Clearing the placemark sends any later name or description back to the road.
                placemark = null;
            }
        } catch (RuntimeException e) {
            throw new SAXException("Bad KML value in <" + name + ">: " + value, e);
        }
    }
}
