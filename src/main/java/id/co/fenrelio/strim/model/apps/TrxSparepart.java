/*
 * A mutable bean with one getter and one setter per field and no logic. Every field is a boxed
 * type or a String, so a value that was never set reads as null rather than 0 or false, and
 * callers must check for that before unboxing.
 */
package id.co.fenrelio.strim.model.apps;

/**
 * Transaksi pemakaian sparepart (tabel trx_sparepart). poiName, partName, partUnit dan partMerk
 * hanya terisi dari join saat dibaca dari database. Latitude dan longitude disimpan sebagai teks.
 */
public class TrxSparepart {

    /**
     * The boxed ids trxId, partId, agentId, poiId and ticketId stay null until set, so a caller
     * can tell an id that was never assigned from an id of 0.
     */
    private Long trxId;
    private Long partId;
    /**
     * Quantity is fractional (Double) while price is whole (Integer). The class multiplies
     * nothing, so it computes no total from these two values.
     */
    private Double qty;
    private Integer price;
    /**
     * The date is kept as text in whatever form the caller supplies; nothing here parses it or
     * checks its format.
     */
    private String createdDate;
    private Long agentId;
    private Long poiId;
    private String poiName;
    /**
     * wsid is held as free text with no format rule in this class.
     */
    private String wsid;
    /**
     * status is free text, and no values are checked or listed here.
     */
    private String status;
    private String partName;
    private String partUnit;
    private String partMerk;
    private Long ticketId;
    private String ticketDesc;
    /**
     * A caller that needs numbers from these coordinates must parse them itself. This class
     * rejects neither a null nor a malformed value.
     */
    private String latitude;
    private String longitude;

    public Long getTrxId() {
        return trxId;
    }

    public void setTrxId(Long trxId) {
        this.trxId = trxId;
    }

    public Long getPartId() {
        return partId;
    }

    public void setPartId(Long partId) {
        this.partId = partId;
    }

    public Double getQty() {
        return qty;
    }

    public void setQty(Double qty) {
        this.qty = qty;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    public Long getPoiId() {
        return poiId;
    }

    public void setPoiId(Long poiId) {
        this.poiId = poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getWsid() {
        return wsid;
    }

    public void setWsid(String wsid) {
        this.wsid = wsid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPartUnit() {
        return partUnit;
    }

    public void setPartUnit(String partUnit) {
        this.partUnit = partUnit;
    }

    public String getPartMerk() {
        return partMerk;
    }

    public void setPartMerk(String partMerk) {
        this.partMerk = partMerk;
    }

    public Long getTicketId() {
        return ticketId;
    }

    public void setTicketId(Long ticketId) {
        this.ticketId = ticketId;
    }

    public String getTicketDesc() {
        return ticketDesc;
    }

    public void setTicketDesc(String ticketDesc) {
        this.ticketDesc = ticketDesc;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
