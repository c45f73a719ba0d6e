/*
 * Plain holder linking a ticket to one visit and its agent, with the visit date kept as text.
 */
package id.co.fenrelio.strim.model.apps;

/**
 * detail tiket
 */
public class TicketDetail {
    public String ticketHeader;
    public String ticketDetail;
    public long ticketId;
    public long visitId;
    public String visitDate;
    public long agentId;
    public String agentName;
}
