/*
 * Holds a WSID record linking a WSID string to a point of interest, a company, a mapped point id,
 * a status and a last-updated value. Every field starts null and is filled only through its
 * setter.
 */
package id.co.fenrelio.strim.model.apps;

/**
 * For WSID
 *
 */
public class Wsid {

	private Long comp_id;
	private Long poi_id;
	/**
	 * Kept as a boxed Long, so it stays null until set and callers must check for null before
	 * unboxing.
	 */
	private Long last_updated;
	private String status;
	private String poi_name;
	private String wsid;
	private Long map_poi_id;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Long getLast_updated() {
		return last_updated;
	}
	public void setLast_updated(Long last_updated) {
		this.last_updated = last_updated;
	}
	public String getPoi_name() {
		return poi_name;
	}
	public void setPoi_name(String poi_name) {
		this.poi_name = poi_name;
	}
	public String getWsid() {
		return wsid;
	}
	public void setWsid(String wsid) {
		this.wsid = wsid;
	}
	public Long getMap_poi_id() {
		return map_poi_id;
	}
	public void setMap_poi_id(Long map_poi_id) {
		this.map_poi_id = map_poi_id;
	}
	public Long getPoi_id() {
		return poi_id;
	}
	public void setPoi_id(Long poi_id) {
		this.poi_id = poi_id;
	}
	public Long getComp_id() {
		return comp_id;
	}
	public void setComp_id(Long comp_id) {
		this.comp_id = comp_id;
	}
	
}
