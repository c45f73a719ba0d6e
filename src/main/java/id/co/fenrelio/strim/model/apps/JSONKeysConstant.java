/*
 * Collects the string keys used to read and write JSON fields for tasks, points of interest,
 * master configuration, survey sections, questions, forms, options and news. Each constant is a
 * compile-time String, so its value is inlined into every class that uses it, and changing a value
 * needs a rebuild of those classes, not just this one. Several constants share one value, so one
 * key string can serve more than one group.
 */
package id.co.fenrelio.strim.model.apps;

/**
 * Has only static constants and no instance state.
 */
public class JSONKeysConstant {

    // Task
    public static final String KEY_WSID_NAME = "wsid";
    public static final String KEY_WSID_LASTUPDATE = "last_update";
    public static final String KEY_WSID_STATUS = "status";
    /**
     * Same value as COMP_ID below; changing one without the other makes the two keys diverge.
     */
    public static final String KEY_WSID_COMP_ID = "comp_id";

    /**
     * Same value as POI_NAME in the PoI group.
     */
    public static final String KEY_WSID_POI_NAME = "poi_name";
    public static final String KEY_WSID_POI_ID = "poi_id";
    public static final String KEY_WSID_MAP_ID = "map_poi_id";
    public static final String OFFICE_ID = "office_id";
    public static final String AGENT_NAME = "agent_name";
    public static final String AGENT_ID = "agent_id";
    public static final String AGENT_MODULES = "modules";
    public static final String TICKET_ID = "ticketId";
    public static final String COMP_ID = "comp_id";
    public static final String PASSWORD_SHA = "passwordSha";
    /**
     * Task keys mix snake_case values such as poi_id with camelCase ones such as ticketId; string
     * keys compare exactly, so case matters.
     */
    public static final String ROUTE_DATE = "routeDate";


    // PoI
    public static final String POI_ID = "id";
    public static final String POI_NAME = "poi_name";
    /**
     * Constant names don't mirror the values here: POI_ADDRESS holds street, POI_DISTRICT holds
     * subdistrict and POI_CITY holds district.
     */
    public static final String POI_ADDRESS = "street";
    public static final String POI_VILLAGE = "village";
    public static final String POI_DISTRICT = "subdistrict";
    public static final String POI_CITY = "district";
    public static final String POI_PROVINCE = "province";
    public static final String POI_LATITUDE = "latitude";
    public static final String POI_LONGITUDE = "longitude";
    public static final String POI_VISITED = "visited";
    /**
     * last_updated differs from the task key last_update by its final d.
     */
    public static final String POI_LAST_UPDATE = "last_updated";

    public static final String POI_ROUTE_ID = "route_id";
    public static final String POI_ZIP_CODE = "zip_code";
    public static final String POI_PHONE = "poi_phone";
    public static final String POI_PIC_NAME = "pic_name";
    public static final String POI_PIC_PHONE = "pic_phone";
    public static final String POI_PIC_EMAIL = "pic_email";
    public static final String POI_PIC_POSITION = "pic_position";
    public static final String POI_IMAGE = "poi_image";

    // Attribute 1
    public static final String POI_ATTRIBUTE1 = "attributes1";

    // Master Config
    public static final String CONFIG_OFFICE_ID = "officeId";
    public static final String CONFIG_MULTI_BRANCH = "multiBranch";
    public static final String CONFIG_MAX_GEOFENCE = "maxGeofence";
    public static final String CONFIG_MAX_RANGE = "maxRange";
    /**
     * AGENT_ENABLE_GEOFENCE (enableGeofence) and CONFIG_ENABLE_GEOFENCING (enableGeoFancing) are
     * distinct strings, so a lookup with one never finds a value stored under the other.
     */
    public static final String AGENT_ENABLE_GEOFENCE  = "enableGeofence";
    public static final String CONFIG_ENABLE_GEOFENCING = "enableGeoFancing";
    public static final String CONFIG_ARCHIVE_PERIOD = "archivePeriod";
    public static final String CONFIG_PICTURES_PERIOD = "picturesPeriod";
    public static final String CONFIG_UPDATE_POI = "updatePoi";
    public static final String CONFIG_PENDING_SEND_PERIOD = "sendingPeriod";
    public static final String CONFIG_TRACKING_PERIOD = "trackingPeriod";
    public static final String CONFIG_UPDATE_POI_LATLONG = "updatePoiLatLong";
    public static final String CONFIG_LANGUAGE = "enableLanguage";
    public static final String CONFIG_DELTA_LATEST_POSITION = "deltaLatestPosition";

    // Section
    public static final String SURVEY_VERSION = "version";
    public static final String SURVEY_TYPE = "type";
    /**
     * Differs in casing from FORM_TABLE_NAME, which holds tableName.
     */
    public static final String SURVEY_TABLE_NAME = "table_name";
    /**
     * sla_type is shared by SURVEY_SLA_TYPE, QUESTION_SLA_TYPE, FORM_SLA_TYPE and SLA_TYPE.
     */
    public static final String SURVEY_SLA_TYPE = "sla_type";
    public static final String SURVEY_QUESTION_LIST = "question_list";
    public static final String SURVEY_DESCRIPTION = "description";
    public static final String SURVEY_ID = "id";
    // Question
    public static final String QUESTION_ID = "id";
    public static final String QUESTION_NAME = "name";
    public static final String QUESTION_LABEL = "label";
    public static final String QUESTION_SEQUENCE = "n_order";
    public static final String QUESTION_MAX_LENGTH = "max_length";
    public static final String QUESTION_SLA_TYPE = "sla_type";
    public static final String QUESTION_COMP_TYPE = "component_type_id";
    public static final String QUESTION_DATA_TYPE = "data_type_id";
    public static final String QUESTION_OPTIONS_URL = "svc_source";
    public static final String QUESTION_OPTIONS = "option_list";
    public static final String QUESTION_MANDATORY = "mandatory";
    public static final String QUESTION_READ_ONLY = "read_only";
    // Form
    public static final String FORM_ATTRIBUTE = "attribute";
    public static final String FORM_SLA_TYPE = "sla_type";
    public static final String FORM_TABLE_NAME = "tableName";
    // Option
    public static final String OPTION_VALUE = "val";
    public static final String OPTION_LABEL = "lbl";
    public static final String OPTION_ID = "id";

    public static final String NEWS_ID = "news_id";
    public static final String NEWS_CREATION_DATE = "creation_date";
    public static final String NEWS_DESCRIPTION = "description";
    public static final String NEWS_SOURCE = "source";
    public static final String SLA_TYPE = "sla_type";
}
