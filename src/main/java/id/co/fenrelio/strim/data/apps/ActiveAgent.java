/*
 * Holds the signed-in agent's identity, office, geofence setting and password hash, and turns a
 * JSON array of module names into integer module ids that isModuleActive searches. One instance at
 * a time is published through the static setActiveAgent and read back with getActiveAgent; that
 * field stays null until a caller sets it.
 */
package id.co.fenrelio.strim.data.apps;

import org.json.JSONArray;
import org.json.JSONException;

public class ActiveAgent {

    public static final int TRACKING_MODULE_ID = 1;
    private final String TRACKING_MODULE_STRING = "tracking";

    public static final int ROUTE_MODULE_ID = 2;
    private final String ROUTE_MODULE_STRING = "route";

    public static final int SURVEY_MODULE_ID = 3;
    private final String SURVEY_MODULE_STRING = "survey";

    /**
     * Current agent shared by all callers; null until setActiveAgent is called, and replaced by
     * each later call.
     */
    private static ActiveAgent agent;

    private long id;
    
    private String userId;
	private String name;
    /**
     * Indexed like the JSON array it came from; stays null when that array is null or empty.
     */
    private int[] activeModules = null;
    private String enabledGeofence;
    private String passwordSha;

    public String getPasswordSha() {
        return passwordSha;
    }

    public void setPasswordSha(String passwordSha) {
        this.passwordSha = passwordSha;
    }

    public Long getOfficeId() {
        return officeId;
    }

    public void setOfficeId(Long officeId) {
        this.officeId = officeId;
    }

    private Long officeId;

    public String getEnabledGeofence() {
        return enabledGeofence;
    }

    public void setEnabledGeofence(String enabledGeofence) {
        this.enabledGeofence = enabledGeofence;
    }

    public static ActiveAgent getActiveAgent() {
        return agent;
    }

    public static void setActiveAgent(ActiveAgent agent) {
        ActiveAgent.agent = agent;
    }

    public ActiveAgent(long id, String userId, String name, JSONArray array_modules, String enabledGeofence, Long officeId, String passwordSha) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.enabledGeofence = enabledGeofence;
        this.officeId = officeId;
        this.passwordSha = passwordSha;

        // Each slot maps one name: "route" to 2, "tracking" to 1 and "survey" to 3. A name
        // matching none of these leaves the slot at the int default 0, and a read error stores -1,
        // so ["tracking","x"] gives {1, 0}.
        if(array_modules != null){
	        if(array_modules.length() > 0){
	        	int size = array_modules.length();
	        	activeModules = new int[size];
	        	for(int loop = 0; loop < size; ++loop){
					try {
						String moduleName = array_modules.getString(loop);
						
						if(moduleName.equals(ROUTE_MODULE_STRING)){
							activeModules[loop] = ROUTE_MODULE_ID;
						}
						else if(moduleName.equals(TRACKING_MODULE_STRING)){
							activeModules[loop] = TRACKING_MODULE_ID;
						}
						else if(moduleName.equals(SURVEY_MODULE_STRING)){
	                        activeModules[loop] = SURVEY_MODULE_ID;
						}
					} catch (JSONException e) {
						activeModules[loop] = -1;
					}
	        	}
	        }
        }
    }
    
    /**
     * Linear search that stops at the first match; returns false when activeModules is null, so an
     * agent built with no modules has none active.
     */
    public boolean isModuleActive(int moduleId){
    	if(activeModules != null){
	    	for(int loop = 0; loop < activeModules.length; ++loop){
	    		if(activeModules[loop] == moduleId){
	    			return true;
	    		}
	    	}
    	}
    	return false;
    }

    public long getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
