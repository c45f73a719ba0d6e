/*
 * A Jackson 1 (org.codehaus) bean. Because unknown JSON properties are skipped instead of failing
 * the read, only trxId and status are filled, and each stays null when the response leaves it out.
 */
package id.co.fenrelio.strim.model.apps;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Status per transaksi sparepart dari respon ACTION_SEND_SPAREPART. Field lain di respon
 * diabaikan.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketPartResponse {

    private Long trxId;
    private String status;

    public Long getTrxId() {
        return trxId;
    }

    public void setTrxId(Long trxId) {
        this.trxId = trxId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
