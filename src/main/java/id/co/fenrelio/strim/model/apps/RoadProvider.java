/*
 * Parses a KML input stream into a Road through a SAX handler, and builds a maps directions URL
 * that asks for KML output between two coordinates.
 */
package id.co.fenrelio.strim.model.apps;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class RoadProvider {

    /**
     * Returns handler.mRoad even when parsing fails: SAX, configuration and I/O errors are only
     * printed, so the caller gets whatever the handler held at that point, while other runtime
     * exceptions propagate.
     */
    public static Road getRoute(InputStream is) {
        KMLHandler handler = new KMLHandler();
        try {
         SAXParserFactory spf = SAXParserFactory.newInstance();
         // Do not resolve external entities; ignored where the parser lacks these features
         try {
             spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
             spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         } catch (Exception ignored) {
         }

         SAXParser sp = spf.newSAXParser();
         sp.parse(is, handler);
         } catch (SAXException e){
               e.printStackTrace();
         } catch (ParserConfigurationException e){
               e.printStackTrace();
         } catch (IOException e){
               e.printStackTrace();
         }

         return handler.mRoad;
    }

    /**
     * Coordinates go in through Double.toString, so (1.5, 2.0, 3.0, 4.25) gives
     * saddr=1.5,2.0&daddr=3.0,4.25, and magnitudes below 0.001 come out in exponent form such as
     * 1.0E-4.
     */
    public static String getUrl(double fromLat, double fromLon, double toLat, double toLon) {
        StringBuffer urlString = new StringBuffer();
        urlString.append("http://maps.google.com/maps?f=d&hl=en");
        urlString.append("&saddr=");
        urlString.append(Double.toString(fromLat));
        urlString.append(",");
        urlString.append(Double.toString(fromLon));
        urlString.append("&daddr=");
        urlString.append(Double.toString(toLat));
        urlString.append(",");
        urlString.append(Double.toString(toLon));
        urlString.append("&ie=UTF8&0&om=0&output=kml");
        return urlString.toString();
    }

}
