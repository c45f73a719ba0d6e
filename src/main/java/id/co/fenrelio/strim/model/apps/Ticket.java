/*
 * Plain holder for one ticket's fields, read and written directly through public fields. Ids are
 * boxed Longs that stay null until assigned, and dates are kept as strings.
 */
package id.co.fenrelio.strim.model.apps;

/**
 * data tiket
 */
public class Ticket {
    public Long ticketId;
    public Long masterId;
    public String remark;
    public String remark_agent;
    public Long agentId;
    public String agentName;
    public Long compId;
    public String compName;
    public Long poiId;
    public String poiName;
    public String createdDate;
    public String createdName;
    public String updatedDate;
    public String updatedName;
    public String ticketType;
    public String ticketStatus;
    public String ticketDesc;
    public Long routeId;
    public String answerType;
    public Long surveyId;

}
