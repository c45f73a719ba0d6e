/*
 * A plain bean linking an agent to an office under its own mapBranchId; all three ids are boxed
 * Longs, so each reads as null until its setter is called.
 */
package id.co.fenrelio.strim.model.apps;

/**
 * Mapping kantor cabang untuk agent (tabel office)
 *
 */
public class MappingOfficeAgent {

	private Long mapBranchId;
	private Long agentId;
	private Long officeId;
	
	public Long getMapBranchId() {
		return mapBranchId;
	}
	public void setMapBranchId(Long mapBranchId) {
		this.mapBranchId = mapBranchId;
	}
	public Long getAgentId() {
		return agentId;
	}
	public void setAgentId(Long agentId) {
		this.agentId = agentId;
	}
	public Long getOfficeId() {
		return officeId;
	}
	public void setOfficeId(Long officeId) {
		this.officeId = officeId;
	}
	
}
