package id.co.fenrelio.strim.model.apps;

/**
 * Data master POI (tabel master_poi). Konstruktor lima argumen memberi location placeholder
 * 360,360 seperti PoIItem; konstruktor tanpa argumen membiarkannya null.
 * lat dan lon diisi terpisah (dari database) dan tidak terikat dengan location.
 */
public class MasterPoi {
    private long id;
    private String name;
    private String address;
    private String village;
    private String subDistrict;
    private String city;
    private String province;
    private Geoposition location;
    private String attribute1;
    private Double lat;
    private Double lon;

    public MasterPoi() {
    }

    public MasterPoi(long id, String name, String subDistrict, String city, String attribute1) {
        this.id = id;
        this.name = name;
        this.subDistrict = subDistrict;
        this.city = city;
        this.attribute1 = attribute1;
        this.location = new Geoposition(360.0, 360.0);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setAttribute1(String attribute1) {
        this.attribute1 = attribute1;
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
}
