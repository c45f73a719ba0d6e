/*
 * Holds one spare part's name, barcode, id, SLA, unit, price and partMerk, with plain accessors.
 * The numeric fields are boxed, so each stays null until set, and assigning an unset getter result
 * to a primitive int or long throws NullPointerException.
 */
package id.co.fenrelio.strim.model.apps;

public class Sparepart {

    private String partName;
    private String partBarcode;
    private Long partId;
    private Integer partSla;
    private String partUnit;
    /**
     * Integer caps the price at 2,147,483,647; larger values can't be stored here.
     */
    private Integer partPrice;
    private String partMerk;

    public String getPartBarcode() {
        return partBarcode;
    }

    public void setPartBarcode(String partBarcode) {
        this.partBarcode = partBarcode;
    }

    public String getPartMerk() {
        return partMerk;
    }

    public void setPartMerk(String partMerk) {
        this.partMerk = partMerk;
    }

    public Long getPartId() {
        return partId;
    }

    public void setPartId(Long partId) {
        this.partId = partId;
    }

    public Integer getPartSla() {
        return partSla;
    }

    public void setPartSla(Integer partSla) {
        this.partSla = partSla;
    }

    public Integer getPartPrice() {
        return partPrice;
    }

    public void setPartPrice(Integer partPrice) {
        this.partPrice = partPrice;
    }

    public String getPartUnit() {
        return partUnit;
    }

    public void setPartUnit(String partUnit) {
        this.partUnit = partUnit;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }
}
