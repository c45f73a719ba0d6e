/*
 * Adds no state to PoIItem. The five-argument constructor passes its values on to PoIItem's
 * six-argument constructor, with a fixed 0 after the id.
 */
package id.co.fenrelio.strim.model.apps;

/**
 * Data master POI (tabel master_poi): POI yang dicari per kantor, tanpa rute. Konstruktor lima
 * argumen memberi location placeholder 360,360 seperti PoIItem; konstruktor tanpa argumen
 * membiarkannya null.
 */
public class MasterPoi extends PoIItem {

    public MasterPoi() {
    }

    public MasterPoi(long id, String name, String subDistrict, String city, String attribute1) {
        super(id, 0, name, subDistrict, city, attribute1);
    }
}
