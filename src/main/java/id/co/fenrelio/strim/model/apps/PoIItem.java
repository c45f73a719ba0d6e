/*
 * Models one point of interest on a route: identifiers, address parts, position, visit flag, type,
 * ticket and route date. Six overloaded constructors fill different subsets; skipped fields keep
 * Java defaults, 0 for ticketId and routeStatus, false for isVisited, null for strings and for
 * location in the no-argument form. Every constructor except the no-argument one copies attribute1
 * into poi_type as well, but the setters for those two fields are independent, so a later change
 * to one leaves the other as it was. Position is kept twice, in location and in lat and lon, with
 * no link between them.
 */
package id.co.fenrelio.strim.model.apps;

public class PoIItem{
    private long id;
    private long routeId;
    private String address;
    private String name;
    private String city;
    private String village;
    private String province;
    private String subDistrict;
    /**
     * The three short constructors set this to Geoposition(360.0, 360.0); 360 lies outside both
     * the latitude range of -90 to 90 and the longitude range of -180 to 180.
     */
    private Geoposition location;
    /**
     * Read through isVisited() as a primitive or getIsVisited() boxed; written by both setVisited
     * and setIsVisited.
     */
    private boolean isVisited = false;
    private String attribute1;
    private String poi_type;
    private long ticketId;
    private String routeDate;
    private int routeStatus;

    /**
     * Boxed, so null until setLat or setLon is called; no constructor sets them and nothing copies
     * them into or out of location.
     */
    private Double lat;
    private Double lon;

    public String getRouteDate() {
        return routeDate;
    }

    public void setRouteDate(String routeDate) {
        this.routeDate = routeDate;
    }

    public long getTicketId() {
        return ticketId;
    }

    public void setTicketId(long ticketId) {
        this.ticketId = ticketId;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public PoIItem(){

    }

    /**
     * Leaves address, village, province and routeDate null and ticketId 0; location gets the 360,
     * 360 position.
     */
    public PoIItem(long id,
                   long routeId,
                   String name,
                   String subDistrict,
                   String city,
                   String attribute1) {
        this.id = id;
        this.routeId = routeId;
        this.name = name;
        this.subDistrict = subDistrict;
        this.city = city;
        this.attribute1 = attribute1;
        this.poi_type = attribute1;
        this.location = new Geoposition(360.0, 360.0);
    }

    /**
     * Same as the six-argument form plus ticketId.
     */
    public PoIItem(long id,
                   long routeId,
                   String name,
                   String subDistrict,
                   String city,
                   String attribute1,
                   long ticketId) {
        this.id = id;
        this.routeId = routeId;
        this.name = name;
        this.subDistrict = subDistrict;
        this.city = city;
        this.attribute1 = attribute1;
        this.poi_type = attribute1;
        this.ticketId = ticketId;
        this.location = new Geoposition(360.0, 360.0);
    }

    /**
     * Adds routeDate on top of the seven-argument form.
     */
    public PoIItem(long id,
                   long routeId,
                   String name,
                   String subDistrict,
                   String city,
                   String attribute1,
                   long ticketId,
                   String routeDate) {
        this.id = id;
        this.routeId = routeId;
        this.name = name;
        this.subDistrict = subDistrict;
        this.city = city;
        this.attribute1 = attribute1;
        this.poi_type = attribute1;
        this.ticketId = ticketId;
        this.routeDate = routeDate;
        this.location = new Geoposition(360.0, 360.0);
    }

    /**
     * Takes location as given, so it may be null; ticketId stays 0 and routeDate null.
     */
    public PoIItem(long id,
                   long routeId,
                   String name,
                   String address,
                   String village,
                   String subDistrict,
                   String city,
                   String province,
                   Geoposition location,
                   boolean isVisited,
                   String attribute1) {
        this.id = id;
        this.routeId = routeId;
        this.name = name;
        this.address = address;
        this.village = village;
        this.subDistrict = subDistrict;
        this.city = city;
        this.province = province;
        this.location = location;
        this.isVisited = isVisited;
        this.attribute1 = attribute1;
        this.poi_type = attribute1;
    }


    /**
     * Differs from the next constructor only in the type of its last parameter, long ticket
     * against String routeDate; a long argument such as 5L picks this one, while a String or a
     * null last argument can only match the next one.
     */
    public PoIItem(long id,
                   long routeId,
                   String name,
                   String address,
                   String village,
                   String subDistrict,
                   String city,
                   String province,
                   Geoposition location,
                   boolean isVisited,
                   String attribute1,
                   long ticket) {
        this.id = id;
        this.routeId = routeId;
        this.name = name;
        this.address = address;
        this.village = village;
        this.subDistrict = subDistrict;
        this.city = city;
        this.province = province;
        this.location = location;
        this.isVisited = isVisited;
        this.attribute1 = attribute1;
        this.poi_type = attribute1;
        this.ticketId = ticket;
    }

    /**
     * Sets routeDate but leaves ticketId 0; no constructor sets both together with the full
     * address.
     */
    public PoIItem(long id, long routeId, String name, String address, String village,
                   String subDistrict,
                   String city,
                   String province,
                   Geoposition location,
                   boolean isVisited,
                   String attribute1,
                   String routeDate) {
        this.id = id;
        this.routeId = routeId;
        this.name = name;
        this.address = address;
        this.village = village;
        this.subDistrict = subDistrict;
        this.city = city;
        this.province = province;
        this.location = location;
        this.isVisited = isVisited;
        this.attribute1 = attribute1;
        this.poi_type = attribute1;
        this.routeDate = routeDate;
    }

    /**
     * Boxes the primitive flag, so it never returns null.
     */
    public Boolean getIsVisited() {
        return isVisited;
    }

    public int getRouteStatus() {
        return routeStatus;
    }

    /**
     * routeStatus is set only here; constructors leave it 0.
     */
    public void setRouteStatus(int routeStatus) {
        this.routeStatus = routeStatus;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVisited() {
        return isVisited;
    }

    public void setVisited(boolean isVisited) {
        this.isVisited = isVisited;
    }

    public void setIsVisited(boolean isVisited) {
        this.isVisited = isVisited;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getSubDistrict() {
        return subDistrict;
    }

    public void setSubDistrict(String subDistrict) {
        this.subDistrict = subDistrict;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public Geoposition getLocation() {
        return location;
    }

    public void setLocation(Geoposition location) {
        this.location = location;
    }

    public String getAttribute1() {
        return attribute1;
    }

    /**
     * Does not update poi_type, which keeps the value the constructor copied in.
     */
    public void setAttribute1(String attribute1) {
        this.attribute1 = attribute1;
    }

    public String getPoi_type() {
        return poi_type;
    }

    /**
     * Changes only poi_type; attribute1 keeps its value.
     */
    public void setPoi_type(String poi_type) {
        this.poi_type = poi_type;
    }

}
